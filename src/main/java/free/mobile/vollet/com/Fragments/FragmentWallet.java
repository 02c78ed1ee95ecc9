/*
 * Shows a scrolling list of wallet entries, either spent or earned, fetched from the server for
 * the stored user. newInstance puts a position into the arguments, and onCreateView inflates the
 * layout once. initView reads that position, sets up the RecyclerView with an empty CustomAdapter
 * and starts WalletLoadTask. The task posts the user id in the background, then on the UI thread
 * parses the JSON into WalletItem objects, appends them to walletList (which the adapter reads
 * directly) and calls displayData to refresh. When the load fails or yields no rows, a notice
 * appears with a button that finishes the host activity.
 */
package free.mobile.vollet.com.Fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pocketmoney.freerecharge.R;

import free.mobile.vollet.com.helpers.AppUtils;
import free.mobile.vollet.com.core.AppPrefs;
import free.mobile.vollet.com.utils.AppLogger;
import free.mobile.vollet.com.utils.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class FragmentWallet extends Fragment {
    /**
     * Host activity captured in onCreateView; initView, the image loader and the load task all use
     * it, so it must be set before initView runs.
     */
    private Activity activity = null;

    private CustomAdapter customAdapter;
    private View rootView;
    /**
     * Shared between the load task's onPostExecute, which appends rows on the UI thread, and the
     * adapter, which reads rows by position. Rows are only appended here; nothing in this class
     * clears the list.
     */
    private List<WalletItem> walletList = new ArrayList<WalletItem>();
    private ImageLoader imgLoader;
    private ProgressBar pb;
    private RecyclerView recycler_view;
    private TextView tvDataNotAvailable, tvContinue;
    /**
     * Read from the "pos" argument; 1 selects the spent-list endpoint and any other value selects
     * the earning-list endpoint.
     */
    int position;

    /**
     * The first call creates and attaches the adapter; later calls only tell the existing adapter
     * that walletList changed, so the list must already be updated when this is called.
     */
    private void displayData() {
        if (customAdapter == null) {
            customAdapter = new CustomAdapter();
            recycler_view.setAdapter(customAdapter);
        } else {
            customAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        pb = rootView.findViewById(R.id.pb);
        // A missing "pos" key falls back to 0, which selects the earning list.
        position = getArguments().getInt("pos", 0);

        tvDataNotAvailable = rootView.findViewById(R.id.tvDataNotAvailable);
        tvDataNotAvailable.setVisibility(View.GONE);
        tvContinue = rootView.findViewById(R.id.tvContinue);
        tvContinue.setVisibility(View.GONE);
        // The continue button finishes the host activity; it is made visible only together with
        // the no-data notice.
        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        imgLoader = ImageLoaderHelper.getInstance(activity);

        recycler_view = rootView.findViewById(R.id.walletList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recycler_view.setLayoutManager(mLayoutManager);
        // Attaches an adapter over the still-empty list so the RecyclerView has one before any
        // data arrives.
        displayData();

        final WalletLoadTask walletLoad = new WalletLoadTask();

        // From Honeycomb on, plain execute() runs AsyncTasks one at a time on a shared serial
        // executor; the thread pool lets this load run alongside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            walletLoad.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            walletLoad.execute();
        }

    }

    /**
     * Stores pos in the arguments bundle so it is kept across fragment re-creation and is read
     * back in initView.
     */
    public static FragmentWallet newInstance(int pos) {
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        FragmentWallet fragment = new FragmentWallet();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();

        // The view and the server load are created once per fragment instance; when the view is
        // requested again, the cached rootView is reused and no new request is sent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_wallet, container, false);
            initView();
        } else {
            // Do not inflate the layout again.
            // The returned View of onCreateView will be added into the fragment.
            // However it is not allowed to be added twice even if the parent is same.
            // So we must remove rootView from the existing parent view group
            // (it will be added back).
            ViewParent parent = rootView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        return rootView;
    }

    public class WalletItem {
        public String title;
        public String amount;
        public String imageUrl;
        public String subTitle;
    }

    public class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Every position reports this single view type, so one kind of holder is created for all
         * rows.
         */
        int TYPE_ITEM_TRACK = 2;
        private DisplayImageOptions options;

        public CustomAdapter() {
            // Images are cached in memory and on disk, rotated according to EXIF data, and decoded
            // as RGB_565. RGB_565 takes 2 bytes per pixel instead of the 4 that ARGB_8888 needs,
            // at the cost of transparency.
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            builder.considerExifParams(true);
            builder.bitmapConfig(Bitmap.Config.RGB_565);
            options = builder.build();
        }

        @Override
        public int getItemCount() {
            return walletList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_ITEM_TRACK;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            if (holder instanceof CustomAdapter.MyViewHolder) {
                final MyViewHolder viewHolder = (CustomAdapter.MyViewHolder) holder;
                // Guard for an empty list; otherwise the position indexes straight into
                // walletList.
                if (walletList.size() == 0) {
                    return;
                } else {
                    WalletItem item = walletList.get(position);
                    viewHolder.tvAmount.setText(item.amount);
                    viewHolder.tvAppName.setText(item.title);
                    viewHolder.tvSubText.setText(item.subTitle);

                    // The default logo is shown while loading and when loading is cancelled or
                    // fails; only a completed load replaces it with the fetched bitmap. The
                    // progress listener ignores updates.
                    imgLoader.displayImage(item.imageUrl, viewHolder.imgIcon, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            viewHolder.imgIcon.setImageResource(R.drawable.app_default_logo);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            viewHolder.imgIcon.setImageResource(R.drawable.app_default_logo);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            viewHolder.imgIcon.setImageResource(R.drawable.app_default_logo);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            viewHolder.imgIcon.setImageBitmap(loadedImage);
                        }
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        }
                    });
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallet_list, parent, false);
            return new CustomAdapter.MyViewHolder(view);
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            LinearLayout llCampItem;
            public TextView tvAppName, tvAmount, tvSubText;
            public ImageView imgIcon;

            public MyViewHolder(View view) {
                super(view);
                tvAppName = view.findViewById(R.id.tvAppName);
                tvAmount = view.findViewById(R.id.tvAmount);
                tvSubText = view.findViewById(R.id.tvSubText);
                imgIcon = view.findViewById(R.id.imgIcon);
                llCampItem = view.findViewById(R.id.llCampItem);
                // The icon starts hidden, and binding sets its image but not its visibility.
                imgIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs the request off the UI thread and parses the response on it. It uses the fragment's
     * activity, position, views and walletList, so initView must have set them first.
     */
    private class WalletLoadTask extends AsyncTask<String, Void, Boolean> {
        String response;
        /**
         * Stays false unless the response passes the checks below; doInBackground returns this
         * value.
         */
        boolean success = false;

        @Override
        protected Boolean doInBackground(String... params) {
            try {

                AppPrefs sharedPrefs = new AppPrefs(activity);
                String userId = sharedPrefs.getString(AppPrefs.userId);

                ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
                postParams.add(new BasicNameValuePair("user_id", userId));

                // position 1 shows the spent list, any other the earning list
                if (position == 1) {
                    response = AppUtils.postRequest("get_spent_list.php", postParams, activity);
                } else {
                    response = AppUtils.postRequest("get_earning_list.php", postParams, activity);
                }
                AppLogger.log("Response", "Response:::: " + response);
                // A response counts as success when it is non-null, non-empty and does not contain
                // the invalid-user text. An invalid-user reply, a null reply and an empty reply
                // all leave success false.
                if (response != null && !response.equals("") && !response.contains(activity.getResources().getString(R.string.txt_InvalidUser))) {
                    success = true;
                } else {
                    if (response != null && response.contains(activity.getResources().getString(R.string.txt_InvalidUser))) {
                        String errorMessage = activity.getResources().getString(R.string.txt_InvalidUserMessage);
                        success = false;
                    } else {
                        success = false;
                    }
                }
            } catch (Error e) {
                e.printStackTrace();
            }
            return success;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work, so the spinner shows for the whole
            // request.
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject job = new JSONObject(response);
                        // getString throws when "result" is missing, which is handled by the catch
                        // below. The list is filled only when the value equals "true", ignoring
                        // case.
                        String resultValue = job.getString("result");
                        if (!TextUtils.isEmpty(resultValue)) {
                            if (resultValue.toLowerCase().equals("true")) {
                                // Both endpoints are read through the "spent_list" key. When that
                                // key is absent, no rows are added and no notice is shown.
                                JSONArray items = job.optJSONArray("spent_list");
                                if (items != null) {
                                    // optString yields an empty string for a missing field. For
                                    // example,
                                    // {"result":"True","spent_list":[{"title":"A","amount":"10"}]}
                                    // appends one item with title A, amount 10, and empty
                                    // sub_title and img_url.
                                    for (int i = 0; i < items.length(); i++) {
                                        WalletItem item = new WalletItem();
                                        JSONObject itemJson = items.getJSONObject(i);
                                        item.title = itemJson.optString("title");
                                        item.subTitle = itemJson.optString("sub_title");
                                        item.amount = itemJson.optString("amount");
                                        item.imageUrl = itemJson.optString("img_url");
                                        walletList.add(item);
                                    }
                                    displayData();
                                    // The no-data notice appears only when the array was present
                                    // and walletList still has no rows after it.
                                    if (walletList == null || walletList.size() == 0) {
                                        tvDataNotAvailable.setVisibility(View.VISIBLE);
                                        tvContinue.setVisibility(View.VISIBLE);
                                    }
                                }

                            }
                        }
                    } catch (Exception jsonException) {
                        jsonException.printStackTrace();
                    }
                }
            } else {
                try {
                    // On failure, the notice and continue button are shown only if no rows were
                    // loaded before.
                    if (walletList == null || walletList.size() == 0) {
                        tvDataNotAvailable.setVisibility(View.VISIBLE);
                        tvContinue.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                    AppLogger.log(ex);
                }
            }
            // Reached on both branches, including after a caught JSON error, so the spinner hides
            // whenever onPostExecute runs.
            pb.setVisibility(View.GONE);
        }
    }
}
