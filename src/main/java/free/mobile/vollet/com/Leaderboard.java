/*
 * Loads the leaderboard once, from onCreate, through LeaderboardLoadTask. The reply is fetched on
 * a background thread and parsed in onPostExecute, which refills leaderList and refreshes
 * LeaderAdapter. Amounts are converted and labelled through BaseActivity helpers at bind time, and
 * a placeholder appears whenever the list ends up empty.
 */
package free.mobile.vollet.com;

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
 * Top earners from get_leaderboard.php, in the order the server sends them.
 */
public class Leaderboard extends BaseActivity {
    /**
     * Read by LeaderAdapter and written only in onPostExecute, so all access stays on the main
     * thread.
     */
    private final List<LeaderItem> leaderList = new ArrayList<LeaderItem>();
    private RecyclerView recyclerView;
    private ProgressBar pb;
    private TextView tvDataNotAvailable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        pb = findViewById(R.id.pb);
        tvDataNotAvailable = findViewById(R.id.tvDataNotAvailable);
        // Hidden until a load has finished, so it never shows while the progress bar is spinning.
        tvDataNotAvailable.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.rvLeaderboard);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new LeaderAdapter());
        // execute runs on AsyncTask's shared serial executor, so this load waits behind any other
        // task queued there.
        new LeaderboardLoadTask().execute();
    }

    /**
     * The fields hold the reply's strings unchanged; a missing key becomes "" through optString.
     */
    public static class LeaderItem {
        public String name;
        public String amount;
        public String imageUrl;
    }

    private class LeaderAdapter extends RecyclerView.Adapter<LeaderAdapter.Holder> {

        @Override
        public int getItemCount() {
            return leaderList.size();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leaderboard, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            LeaderItem item = leaderList.get(position);
            holder.tvName.setText(item.name);
            String amount = item.amount;
            try {
                // If conversion throws, the raw amount is shown and the label is still prefixed.
                amount = getConvertedAmount(Leaderboard.this, item.amount);
            } catch (Exception e) {
                AppLogger.log("Leaderboard", "Amount not converted: " + item.amount);
            }
            holder.tvAmount.setText(getLABLE_AMOUNT(Leaderboard.this) + amount);
            // Resetting to the default logo stops a recycled row from keeping the previous picture
            // when this item has no URL.
            holder.imgIcon.setImageResource(R.drawable.app_default_logo);
            if (!AppUtils.isNullOrEmpty(item.imageUrl)) {
                ImageLoaderHelper.getInstance(Leaderboard.this).displayImage(item.imageUrl, holder.imgIcon);
            }
        }

        class Holder extends RecyclerView.ViewHolder {
            TextView tvName, tvAmount;
            ImageView imgIcon;

            Holder(View view) {
                super(view);
                tvName = view.findViewById(R.id.tvName);
                tvAmount = view.findViewById(R.id.tvAmount);
                imgIcon = view.findViewById(R.id.imgIcon);
            }
        }
    }

    private class LeaderboardLoadTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background work completes.
         */
        String response;

        @Override
        protected void onPreExecute() {
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            ArrayList<NameValuePair> params1 = new ArrayList<NameValuePair>();
            params1.add(new BasicNameValuePair("user_id", new AppPrefs(Leaderboard.this).getString(AppPrefs.userId)));
            response = AppUtils.postRequest("get_leaderboard.php", params1, Leaderboard.this);
            AppLogger.log("Response", "Leaderboard Response:::: " + response);
            // False for an empty reply or one containing the invalid-user text. The JSON itself is
            // checked later, on the main thread.
            return !TextUtils.isEmpty(response) && !response.contains(getString(R.string.txt_InvalidUser));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The progress bar is hidden even when the activity is finishing.
            pb.setVisibility(View.GONE);
            if (isFinishing()) {
                return;
            }
            // Only the invalid-user case shows a message; an empty reply just ends with the
            // placeholder.
            if (!result && response != null && response.contains(getString(R.string.txt_InvalidUser))) {
                AppUtils.showMessage(Leaderboard.this, getString(R.string.txt_InvalidUserMessage), false);
            }
            // Cleared even on failure, so a failed load shows the placeholder rather than stale
            // rows.
            leaderList.clear();
            if (result) {
                try {
                    JSONObject job = new JSONObject(response);
                    // Any result other than "true" leaves the list empty.
                    if ("true".equalsIgnoreCase(job.optString("result"))) {
                        JSONArray array = job.optJSONArray("leaderboard");
                        for (int i = 0; array != null && i < array.length(); i++) {
                            // An element that is not an object throws and ends the loop. Rows
                            // parsed before it stay in the list and are shown.
                            JSONObject obj = array.getJSONObject(i);
                            LeaderItem item = new LeaderItem();
                            item.name = obj.optString("name");
                            item.amount = obj.optString("amount");
                            item.imageUrl = obj.optString("img_url");
                            leaderList.add(item);
                        }
                    }
                } catch (Exception e) {
                    AppLogger.log("Leaderboard", "Leaderboard reply not parsed: " + e);
                }
            }
            recyclerView.getAdapter().notifyDataSetChanged();
            tvDataNotAvailable.setVisibility(leaderList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
