// Backend stand-in: a small replacement of the app's server for runs and tests (not the real server).
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * Keeps users, balances (in paise), campaigns and click offers (from stubs/backend/data.json),
 * earnings, spends, device tokens and deactivations, and answers the app's endpoints under /api/.
 */
public class Backend {
    public static int PORT = 80;
    private static final String DATA_FILE = "stubs/backend/data.json";
    /** When set, registration answers the force-update failure. */
    public static boolean forceUpdate;
    /** Google ids of accounts that are not valid: their registration answers "Invalid User". */
    public static final Set<String> blocked = new HashSet<>();
    /** The parameters of the last registration request. */
    public static Map<String, String> lastRegistration;

    private static HttpServer server;
    private static ExecutorService executor;
    private static Map<String, Object> data;
    private static final Map<String, User> users = new LinkedHashMap<>();
    /** All spends (recharges) of all users, oldest first. */
    private static final List<Map<String, Object>> spends = new ArrayList<>();
    private static final List<Map<String, Object>> deactivations = new ArrayList<>();
    private static int nextId;

    private static final class User {
        String id, gId = "", email = "", name = "", pic = "", referrer = "", session = "", device = "", token;
        long current, total;
        final List<Map<String, Object>> earnings = new ArrayList<>();
        final Set<String> done = new HashSet<>();
    }

    private record Reply(int code, String type, byte[] body) {
    }

    public static synchronized void start() {
        if (server != null && System.getProperties().get("stubs.backend.server") == server) {
            return;
        }
        if (data == null) {
            reset();
        }
        // Each Robolectric sandbox loads its own copy of this class; the copy that starts last takes
        // the port over from the one before (HttpServer is a JDK class, shared by all of them).
        Object previous = System.getProperties().get("stubs.backend.server");
        if (previous instanceof HttpServer) {
            ((HttpServer) previous).stop(0);
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            System.getProperties().put("stubs.backend.server", server);
        } catch (Exception e) {
            throw new IllegalStateException("Backend stand-in cannot listen on port " + PORT, e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.createContext("/", Backend::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The device token recorded for the user (update_device_token_new.php), null when none. */
    public static synchronized String token(String userId) {
        User u = users.get(userId);
        return u == null ? null : u.token;
    }

    /** Reloads the data file and clears all state; seed users and spends come back. */
    @SuppressWarnings("unchecked")
    public static synchronized void reset() {
        try {
            data = (Map<String, Object>) new Json(new String(Files.readAllBytes(Paths.get(DATA_FILE)),
                    StandardCharsets.UTF_8)).value();
        } catch (Exception e) {
            throw new IllegalStateException("Backend stand-in cannot read " + DATA_FILE, e);
        }
        forceUpdate = false;
        blocked.clear();
        lastRegistration = null;
        users.clear();
        spends.clear();
        deactivations.clear();
        nextId = 101;
        for (Map<String, Object> m : list("users")) {
            User u = new User();
            u.id = s(m, "id");
            u.name = s(m, "name");
            u.email = s(m, "email");
            u.pic = s(m, "img_url");
            u.current = cents(m.get("current"));
            u.total = cents(m.get("total"));
            u.token = "seed";
            users.put(u.id, u);
        }
        for (Map<String, Object> m : list("spends")) {
            addSpend(users.get(s(m, "user_id")), s(m, "mobile"), s(m, "operator_code"), cents(m.get("amount")),
                    s(m, "circle"), s(m, "date"));
        }
    }

    /** The deactivations recorded by deactivate_camp.php (user_id, camp_id, camp_name, url, date), oldest first. */
    public static synchronized List<Map<String, Object>> deactivations() {
        return new ArrayList<>(deactivations);
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            PORT = Integer.parseInt(args[0]);
        }
        start();
        System.out.println("Backend stand-in listening on port " + PORT);
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange ex) {
        try {
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            Reply r;
            try {
                synchronized (Backend.class) {
                    r = route(ex.getRequestURI().getPath(), p);
                }
            } catch (Exception e) {
                r = text(500, "Server error: " + e);
            }
            ex.getResponseHeaders().set("Content-Type", r.type());
            ex.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
            ex.getResponseBody().write(r.body());
        } catch (Exception ignored) {
            // client went away
        } finally {
            ex.close();
        }
    }

    private static Reply route(String path, Map<String, String> p) throws Exception {
        if (path.startsWith("/privacypolicy/") && path.endsWith("PrivacyPolicy.html")) {
            String app = path.substring(15, path.length() - 18);
            return html("Privacy Policy", "<p>This privacy policy applies to the app " + esc(app) + ".</p>"
                    + "<p>We store your name, e-mail address and profile picture from sign-in, your device details and"
                    + " the offers you complete, only to credit rewards and process recharges.</p>");
        }
        if (path.startsWith("/offer/") && path.length() > 7) {
            return offerPage(path.substring(7));
        }
        if (path.startsWith("/img/") && path.endsWith(".png")) {
            return image(path.substring(5, path.length() - 4));
        }
        String ep = path.startsWith("/api/") ? path.substring(5) : "";
        switch (ep) {
            case "user_registration_new.php":
                return register(p);
            case "get_recent_redeem_list.php":
                return json(recent());
            case "recharge/operator_list.php":
                return json(obj("operatorList", data.get("operators")));
            case "get_camp_list.php": case "submit_cpc_new.php": case "camp_callback_sharing.php":
            case "deactivate_camp.php": case "get_earning_list.php": case "get_spent_list.php":
            case "send_amount_to_user.php": case "update_device_token_new.php": case "get_next_camp.php":
            case "get_user_amount.php": case "submit_recharge.php": case "get_leaderboard.php":
            case "get_click_camp_list.php":
                User u = users.get(p.getOrDefault("user_id", ""));
                return u == null ? text(200, "Invalid User") : userEndpoint(ep, u, p);
            default:
                return text(404, "Not found");
        }
    }

    private static Reply userEndpoint(String ep, User u, Map<String, String> p) {
        String campId = p.getOrDefault("camp_id", "");
        switch (ep) {
            case "get_camp_list.php": {
                List<Object> open = new ArrayList<>();
                for (Map<String, Object> c : list("campaigns")) {
                    if (!u.done.contains("camp|" + s(c, "camp_id"))) {
                        open.add(c);
                    }
                }
                return json(obj("result", "true", "camp_list", open, "settings", data.get("settings")));
            }
            case "submit_cpc_new.php": {
                if ("1".equals(p.get("is_from_list"))) {
                    Map<String, Object> c = find("click_offers", "camp_id", campId);
                    if (c == null) {
                        return json(obj("result", "false", "error_msg", "Unknown offer"));
                    }
                    long add = 0;
                    if (u.done.add("click|" + campId)) {
                        add = cents(c.get("camp_pay_cost"));
                        credit(u, add, s(c, "camp_name"), "Click offer", s(c, "camp_img_link"));
                    }
                    return json(balances(u, "add_amount", add == 0 ? "0" : amount(add)));
                }
                // a visit of a browser campaign is its task: credited and completed once
                Map<String, Object> c = find("campaigns", "camp_id", campId);
                String type = c == null ? "" : s(c, "camp_type");
                if ((type.equals("chrome") || type.equals("web_preview")) && u.done.add("camp|" + campId)) {
                    credit(u, cents(c.get("camp_pay_cost")), s(c, "camp_name"), "Offer reward", s(c, "camp_img_link"));
                }
                return text(200, "true");
            }
            case "camp_callback_sharing.php": {
                String ref = p.getOrDefault("ref_value", "");
                for (Map<String, Object> c : list("campaigns")) {
                    String link = s(c, "camp_redirect_link");
                    int at = link.indexOf("ref=");
                    if (s(c, "camp_type").equals("share") && at >= 0 && !ref.isEmpty()
                            && link.substring(at + 4).equals(ref) && u.done.add("camp|" + s(c, "camp_id"))) {
                        credit(u, cents(c.get("camp_share_amount")), s(c, "camp_name"), "Share reward",
                                s(c, "camp_img_link"));
                        return text(200, "1");
                    }
                }
                return text(200, "0");
            }
            case "deactivate_camp.php":
                deactivations.add(obj("user_id", u.id, "camp_id", campId, "camp_name", p.get("camp_name"),
                        "url", p.get("param_camp_actual_redirect_url"), "date", now()));
                return json(obj("result", "true"));
            case "get_earning_list.php":
                return json(obj("result", "true", "spent_list", reversed(u.earnings)));
            case "get_spent_list.php": {
                List<Map<String, Object>> mine = new ArrayList<>();
                for (Map<String, Object> sp : spends) {
                    if (sp.get("user_id").equals(u.id)) {
                        mine.add(obj("title", "Recharge of " + sp.get("mobile"), "sub_title", sp.get("operator_name"),
                                "amount", sp.get("amount"), "img_url", ""));
                    }
                }
                return json(obj("result", "true", "spent_list", reversed(mine)));
            }
            case "send_amount_to_user.php": {
                String tracking = p.getOrDefault("camp_tracking_id", "");
                Map<String, Object> c = tracking.isEmpty() ? null : find("campaigns", "camp_tracking_param", tracking);
                if (c == null) {
                    return json(obj("result", "false", "error_msg", "Unknown campaign"));
                }
                if (u.done.add("instant|" + s(c, "camp_id"))) {
                    u.done.add("camp|" + s(c, "camp_id"));
                    credit(u, cents(c.get("camp_instant_amount")), s(c, "camp_name"), "Instant amount",
                            s(c, "camp_img_link"));
                }
                return json(balances(u));
            }
            case "update_device_token_new.php":
                u.token = p.getOrDefault("u_device_token", "");
                return text(200, "true");
            case "get_next_camp.php": {
                List<Map<String, Object>> camps = list("campaigns");
                int from = 0;
                for (int i = 0; i < camps.size(); i++) {
                    if (s(camps.get(i), "camp_id").equals(p.get("last_notify_offer_id"))) {
                        from = i + 1;
                    }
                }
                List<Object> next = new ArrayList<>();
                for (int i = from; i < camps.size() && next.isEmpty(); i++) {
                    if (!u.done.contains("camp|" + s(camps.get(i), "camp_id"))) {
                        next.add(camps.get(i));
                    }
                }
                return json(obj("msg_format", "Install NAME & Get AMOUNT", "camp_list", next));
            }
            case "get_user_amount.php":
                return json(balances(u));
            case "submit_recharge.php": {
                long amt = cents(p.get("amount"));
                String mobile = p.getOrDefault("mobile_number", "").trim();
                if (amt <= 0 || mobile.isEmpty()) {
                    return json(obj("result", "false", "error_msg", amt <= 0 ? "Invalid amount" : "Invalid mobile number"));
                }
                if (amt > u.current) {
                    return json(obj("result", "false", "error_msg", "Insufficient balance"));
                }
                u.current -= amt;
                addSpend(u, mobile, p.getOrDefault("operator_code", ""), amt, p.getOrDefault("circle", ""), now());
                return json(balances(u, "msg", "Recharge of Rs " + amount(amt) + " for " + mobile + " is being processed."));
            }
            case "get_leaderboard.php": {
                List<User> all = new ArrayList<>(users.values());
                all.sort((a, b) -> Long.compare(b.total, a.total));
                List<Object> rows = new ArrayList<>();
                for (User x : all.subList(0, Math.min(20, all.size()))) {
                    rows.add(obj("name", x.name, "img_url", x.pic, "amount", amount(x.total)));
                }
                return json(obj("result", "true", "leaderboard", rows));
            }
            default: { // get_click_camp_list.php
                List<Object> open = new ArrayList<>();
                for (Map<String, Object> c : list("click_offers")) {
                    if (!u.done.contains("click|" + s(c, "camp_id"))) {
                        open.add(obj("camp_id", c.get("camp_id"), "camp_name", c.get("camp_name"), "camp_img_link",
                                c.get("camp_img_link"), "camp_redirect_link", c.get("camp_redirect_link"),
                                "camp_pay_cost", c.get("camp_pay_cost"), "camp_desc", c.get("camp_desc")));
                    }
                }
                return json(obj("result", "true", "camp_list", open));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Reply register(Map<String, String> p) {
        Map<String, Object> reg = (Map<String, Object>) data.get("registration");
        lastRegistration = new HashMap<>(p);
        if (forceUpdate) {
            return json(obj("result", "false", "needToForceUpdate", "true", "error_msg", reg.get("force_update_msg"),
                    "redirect_link", reg.get("force_update_link")));
        }
        String gId = p.getOrDefault("user_g_id", "").trim();
        String email = p.getOrDefault("user_email", "").trim();
        if (blocked.contains(gId)) {
            return text(200, "Invalid User");
        }
        User u = null, byEmail = null;
        for (User x : users.values()) {
            u = !gId.isEmpty() && gId.equals(x.gId) ? x : u;
            byEmail = byEmail == null && !email.isEmpty() && email.equalsIgnoreCase(x.email) ? x : byEmail;
        }
        u = u == null ? byEmail : u;
        boolean isNew = u == null;
        if (isNew) {
            u = new User();
            u.id = String.valueOf(nextId++);
            u.referrer = p.getOrDefault("referrer_id", "");
            u.name = "User " + u.id;
            users.put(u.id, u);
        }
        u.gId = gId.isEmpty() ? u.gId : gId;
        u.email = email.isEmpty() ? u.email : email;
        u.name = p.getOrDefault("user_name", "").isEmpty() ? u.name : p.get("user_name");
        u.pic = p.getOrDefault("user_profile_pic", "").isEmpty() ? u.pic : p.get("user_profile_pic");
        u.device = p.getOrDefault("device_info", "");
        u.session = UUID.randomUUID().toString();
        String code = "FMR_" + u.id;
        return json(obj("result", "true", "u_id", u.id, "u_email", u.email, "u_referrer_id", code,
                "u_session_id", u.session, "numbers", data.get("numbers"), "currentTime", now(),
                "share_text", reg.get("share_text"), "referrer_link", s(reg, "referrer_link") + code,
                "payment_error_message", reg.get("payment_error_message"), "isNewUser", isNew,
                "need_to_send_token", u.token == null || u.token.isEmpty(), "rating_txt", reg.get("rating_txt"),
                "needToConvertAmount", false, "available_points", amount(u.current), "payout_ratio", 1));
    }

    private static List<Object> recent() {
        List<Map<String, Object>> all = reversed(spends); // newest first among equal dates
        all.sort((a, b) -> s(b, "recharge_request_date").compareTo(s(a, "recharge_request_date")));
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> sp : all.subList(0, Math.min(20, all.size()))) {
            User u = users.get(s(sp, "user_id"));
            rows.add(obj("title", u.name, "sub_title", sp.get("operator_name"), "amount", sp.get("amount"),
                    "img_url", u.pic, "recharge_request_date", sp.get("recharge_request_date"),
                    "circle", sp.get("circle"), "operator_name", sp.get("operator_name")));
        }
        return rows;
    }

    private static Reply offerPage(String id) {
        Map<String, Object> c = null;
        for (String kind : new String[]{"campaigns", "click_offers"}) {
            for (Map<String, Object> m : list(kind)) {
                String link = s(m, "camp_redirect_link");
                int q = link.indexOf('?');
                if ((q < 0 ? link : link.substring(0, q)).endsWith("/offer/" + id)) {
                    c = m;
                }
            }
        }
        if (c == null) {
            return html("Offer " + esc(id), "<p>Offer page " + esc(id) + ".</p>");
        }
        String pkg = s(c, "camp_pkg_name");
        String store = "install".equals(s(c, "camp_type")) ? "market://details?id=" + pkg : "";
        return html(esc(s(c, "camp_name")), "<img src=\"" + esc(s(c, "camp_img_link")) + "\" width=\"96\">"
                + "<p>" + esc(s(c, "camp_desc").replace("\\n", " ")) + "</p>"
                + (store.isEmpty() ? "" : "<p><a href=\"" + store + "\">Get the app</a></p>"
                + "<script>location.href='" + store + "';</script>"));
    }

    /** A plain placeholder picture: one solid square whose colour follows the name. */
    private static Reply image(String name) throws Exception {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    // ---- state helpers ----

    private static void credit(User u, long cents, String title, String subTitle, String img) {
        u.current += cents;
        u.total += cents;
        u.earnings.add(obj("title", title, "sub_title", subTitle, "amount", amount(cents), "img_url", img));
    }

    @SuppressWarnings("unchecked")
    private static void addSpend(User u, String mobile, String operatorCode, long cents, String circle, String date) {
        String operator = operatorCode;
        for (Object o : (List<Object>) data.get("operators")) {
            Map<String, Object> m = (Map<String, Object>) o;
            if (s(m, "code").equalsIgnoreCase(operatorCode)) {
                operator = s(m, "name");
            }
        }
        spends.add(obj("user_id", u.id, "mobile", mobile, "operator_name", operator, "amount", amount(cents),
                "circle", circle, "recharge_request_date", date));
    }

    private static Map<String, Object> balances(User u, Object... more) {
        Map<String, Object> m = obj("result", "true", "u_current_amount", amount(u.current),
                "u_total_amount", amount(u.total));
        m.putAll(obj(more));
        return m;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) (List<?>) data.get(key);
    }

    private static Map<String, Object> find(String listKey, String field, String value) {
        for (Map<String, Object> m : list(listKey)) {
            if (s(m, field).equals(value)) {
                return m;
            }
        }
        return null;
    }

    private static List<Map<String, Object>> reversed(List<Map<String, Object>> l) {
        List<Map<String, Object>> r = new ArrayList<>(l);
        java.util.Collections.reverse(r);
        return r;
    }

    private static String s(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    /** Amount text in paise; -1 when it is no number. */
    private static long cents(Object text) {
        try {
            return new BigDecimal(String.valueOf(text).trim()).setScale(2, RoundingMode.HALF_UP).unscaledValue()
                    .longValueExact();
        } catch (Exception e) {
            return -1;
        }
    }

    /** Balances and amounts are always sent with two decimals, e.g. "12.50". */
    private static String amount(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return m;
    }

    // ---- HTTP helpers ----

    private static void form(String body, Map<String, String> into) {
        if (body == null || body.isEmpty()) {
            return;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static Reply text(int code, String body) {
        return new Reply(code, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String title, String body) {
        return new Reply(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Reply json(Object o) {
        StringBuilder b = new StringBuilder();
        write(b, o);
        return new Reply(200, "application/json; charset=utf-8", b.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void write(StringBuilder b, Object o) {
        if (o instanceof Map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                b.append(sep);
                write(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (o instanceof List) {
            b.append('[');
            String sep = "";
            for (Object e : (List<?>) o) {
                b.append(sep);
                write(b, e);
                sep = ",";
            }
            b.append(']');
        } else if (o == null || o instanceof Number || o instanceof Boolean) {
            b.append(o);
        } else {
            b.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    b.append('\\').append(c);
                } else if (c < 0x20) {
                    b.append(String.format("\\u%04x", (int) c));
                } else {
                    b.append(c);
                }
            }
            b.append('"');
        }
    }

    /** Minimal JSON reader for the data file (objects, arrays, strings, numbers, literals, // comments). */
    private static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                boolean isMap = c == '{';
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == (isMap ? '}' : ']')) {
                    i++;
                } else {
                    do {
                        if (isMap) {
                            String k = (String) value();
                            skip();
                            i++; // ':'
                            m.put(k, value());
                        } else {
                            l.add(value());
                        }
                        skip();
                    } while (s.charAt(i++) == ',');
                }
                return isMap ? m : l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                i++;
                while ((c = s.charAt(i++)) != '"') {
                    if (c == '\\') {
                        c = s.charAt(i++);
                        if (c == 'u') {
                            c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                            i += 4;
                        } else {
                            int k = "nrtbf".indexOf(c);
                            c = k < 0 ? c : "\n\r\t\b\f".charAt(k);
                        }
                    }
                    b.append(c);
                }
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String w = s.substring(start, i);
            if (w.equals("true") || w.equals("false")) {
                return Boolean.valueOf(w);
            }
            if (w.equals("null")) {
                return null;
            }
            return w.matches("-?\\d+") ? (Object) Long.valueOf(w) : (Object) Double.valueOf(w);
        }

        private void skip() {
            while (i < s.length()) {
                if (Character.isWhitespace(s.charAt(i))) {
                    i++;
                } else if (s.startsWith("//", i)) {
                    while (i < s.length() && s.charAt(i) != '\n') {
                        i++;
                    }
                } else {
                    return;
                }
            }
        }
    }
}
