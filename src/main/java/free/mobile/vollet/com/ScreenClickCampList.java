/*
 * Shows click offers from the server in a RecyclerView and opens the tapped one in Custom_Browser
 * with its URL, id and pay amount. campList is the one list the adapter reads. ClickCampLoadTask
 * posts in the background, then clears and refills that list in onPostExecute and notifies the
 * adapter. When the load fails or yields no offers, the empty-state text replaces the list.
 */
package free.mobile.vollet.com;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pocketmoney.freerecharge.R;

import free.mobile.vollet.com.core.AppPrefs;
import free.mobile.vollet.com.helpers.AppUtils;
import free.mobile.vollet.com.utils.AppLogger;
import free.mobile.vollet.com.utils.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Click (CPC) offers from get_click_camp_list.php. A tap opens Custom_Browser, whose BACK credits
 * the offer; the list is reloaded on every resume, so a credited offer drops out.
 */
public class ScreenClickCampList extends BaseActivity {
    /**
     * Changed only in onPostExecute on the UI thread, so the adapter never reads it while it is
     * half filled.
     */
    private final List<ClickCamp> campList = new ArrayList<ClickCamp>();
    private RecyclerView recyclerView;
    private ProgressBar pb;
    private TextView tvDataNotAvailable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_click_camp_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        pb = findViewById(R.id.pb);
        tvDataNotAvailable = findViewById(R.id.tvDataNotAvailable);
        tvDataNotAvailable.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.rvClickCamp);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter is created once; each later load reuses it through notifyDataSetChanged.
        recyclerView.setAdapter(new ClickCampAdapter());
    }

    @Override
    protected void onResume() {
        super.onResume();
        new ClickCampLoadTask().execute();
    }

    /**
     * Every extra is a string: payCost is passed raw, not converted, and isFromList is the text
     * "1".
     */
    private void openCamp(ClickCamp camp) {
        Intent intent = new Intent(this, Custom_Browser.class);
        intent.putExtra("redirectUrl", camp.redirectUrl);
        intent.putExtra("campId", camp.campId);
        intent.putExtra("campPayAmount", camp.payCost);
        intent.putExtra("isFromList", "1");
        startActivity(intent);
    }

    /**
     * Holds one offer's fields exactly as read from the reply; optString makes a missing field an
     * empty string rather than null.
     */
    public static class ClickCamp {
        public String campId;
        public String name;
        public String iconUrl;
        public String redirectUrl;
        public String payCost;
    }

    private class ClickCampAdapter extends RecyclerView.Adapter<ClickCampAdapter.Holder> {

        @Override
        public int getItemCount() {
            return campList.size();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_click_camp, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final ClickCamp camp = campList.get(position);
            holder.tvCampName.setText(camp.name);
            // The raw payCost is kept as a fallback, so an amount that getConvertedAmount cannot
            // handle is still shown.
            String amount = camp.payCost;
            try {
                amount = getConvertedAmount(ScreenClickCampList.this, camp.payCost);
            } catch (Exception e) {
                AppLogger.log("ScreenClickCampList", "Amount not converted: " + camp.payCost);
            }
            holder.tvAmount.setText(getLABLE_AMOUNT(ScreenClickCampList.this) + amount);
            // The default icon is set first, so a recycled row drops the previous offer's image
            // and an offer without an icon URL keeps the default.
            holder.imgIcon.setImageResource(R.drawable.app_default_logo);
            if (!AppUtils.isNullOrEmpty(camp.iconUrl)) {
                ImageLoaderHelper.getInstance(ScreenClickCampList.this).displayImage(camp.iconUrl, holder.imgIcon);
            }
            // The listener is bound again on every bind so that it captures this row's current
            // offer.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCamp(camp);
                }
            });
        }

        class Holder extends RecyclerView.ViewHolder {
            TextView tvCampName, tvAmount;
            ImageView imgIcon;

            Holder(View view) {
                super(view);
                tvCampName = view.findViewById(R.id.tvCampName);
                tvAmount = view.findViewById(R.id.tvAmount);
                imgIcon = view.findViewById(R.id.imgIcon);
            }
        }
    }

    private class ClickCampLoadTask extends AsyncTask<String, Void, Boolean> {
        String response;

        @Override
        protected void onPreExecute() {
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            ArrayList<NameValuePair> params1 = new ArrayList<NameValuePair>();
            params1.add(new BasicNameValuePair("user_id", new AppPrefs(ScreenClickCampList.this).getString(AppPrefs.userId)));
            response = AppUtils.postRequest("get_click_camp_list.php", params1, ScreenClickCampList.this);
            AppLogger.log("Response", "Click Camp Response:::: " + response);
            // False both for an empty reply (postRequest's failure value) and for the invalid-user
            // reply; onPostExecute tells these apart by checking the text again.
            return !TextUtils.isEmpty(response) && !response.contains(getString(R.string.txt_InvalidUser));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            pb.setVisibility(View.GONE);
            if (isFinishing()) {
                return;
            }
            // After the invalid-user dialog the method goes on, so the list is still cleared and
            // the empty text shown.
            if (!result && response != null && response.contains(getString(R.string.txt_InvalidUser))) {
                AppUtils.showMessage(ScreenClickCampList.this, getString(R.string.txt_InvalidUserMessage), false);
            }
            // Clearing before parsing means a failed reload empties the list instead of keeping
            // old offers.
            campList.clear();
            if (result) {
                try {
                    JSONObject job = new JSONObject(response);
                    // Any result other than "true" leaves the list empty.
                    if ("true".equalsIgnoreCase(job.optString("result"))) {
                        JSONArray array = job.optJSONArray("camp_list");
                        // A missing camp_list array gives an empty list rather than an error.
                        for (int i = 0; array != null && i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            ClickCamp camp = new ClickCamp();
                            camp.campId = obj.optString("camp_id");
                            camp.name = obj.optString("camp_name");
                            camp.iconUrl = obj.optString("camp_img_link");
                            camp.redirectUrl = obj.optString("camp_redirect_link");
                            camp.payCost = obj.optString("camp_pay_cost");
                            campList.add(camp);
                        }
                    }
                } catch (Exception e) {
                    AppLogger.log("ScreenClickCampList", "Click camp reply not parsed: " + e);
                }
            }
            recyclerView.getAdapter().notifyDataSetChanged();
            // The empty text shows whenever nothing was added, whether the load failed, was
            // refused or returned no offers.
            tvDataNotAvailable.setVisibility(campList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
