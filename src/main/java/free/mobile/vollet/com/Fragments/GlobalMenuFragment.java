/*
 * Builds a navigation menu in which each row reports a fixed integer code to an
 * OnGlobalMenuItemSelectedListener; the menu also shows the user's name and wallet balance.
 * onCreateView inflates the layout on every call, and initializeComponents reads AppPrefs to fill
 * the name, balance and rate-us label. It also wires each row and shows or hides optional rows
 * according to stored flags. updateWalletAmount and visibleAyetOffers are public so the host can
 * refresh the balance or the Ayet row after setup; both act on the current rootView. The listener
 * is checked at click time, so it can be set before or after the view exists, and clicks do
 * nothing while it is null.
 */
package free.mobile.vollet.com.Fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ayetstudios.publishersdk.AyetSdk;
import com.pocketmoney.freerecharge.R;

import free.mobile.vollet.com.BaseActivity;
import free.mobile.vollet.com.helpers.AppUtils;
import free.mobile.vollet.com.core.AppPrefs;

public class GlobalMenuFragment extends Fragment{
    private static final String TAG = "GlobalMenuFragment";
    private Context mContext;
    private Resources mResources;
    private LayoutInflater mLayoutInflater;
    private OnGlobalMenuItemSelectedListener mOnGlobalMenuItemSelectedListener;
    /**
     * Created in initializeComponents, or lazily in updateWalletAmount; visibleAyetOffers needs it
     * to be set already.
     */
    AppPrefs sharedPref;
    /**
     * A fresh layout from each onCreateView; the public update methods act on whichever view was
     * inflated last.
     */
    View rootView;

    /**
     * Must run after rootView is inflated and while the fragment is attached, since it uses
     * getActivity() for preferences and labels.
     */
    private void initializeComponents() {
        sharedPref = new AppPrefs(getActivity());
        String needDisplayPlayNow = sharedPref.getString(AppPrefs.needDisplayPlayNow);
        // Called after sharedPref is assigned so that updateWalletAmount reuses the same instance.
        updateWalletAmount();

        TextView tvEmailId = rootView.findViewById(R.id.tvEmailId);
        String userName = sharedPref.getString(AppPrefs.userName);
        // An empty or missing stored name is shown as Unknown.
        if(TextUtils.isEmpty(userName)){
            userName = "Unknown";
        }
        tvEmailId.setText(userName);

        TextView tvOffers = rootView.findViewById(R.id.tvOffers);
        tvOffers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnGlobalMenuItemSelectedListener) {
                    mOnGlobalMenuItemSelectedListener.onGlobalMenuItemSelected(1, "");
                }
            }
        });

        // The offers row has a click listener but is always hidden here, so code 1 is never sent
        // from this view.
        tvOffers.setVisibility(View.GONE);

        TextView tvCouponOffers = rootView.findViewById(R.id.tvCouponOffers);
        tvCouponOffers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnGlobalMenuItemSelectedListener) {
                    mOnGlobalMenuItemSelectedListener.onGlobalMenuItemSelected(10, "");
                }
            }
        });

        rootView.findViewById(R.id.tvExploreGift).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnGlobalMenuItemSelectedListener) {
                    mOnGlobalMenuItemSelectedListener.onGlobalMenuItemSelected(11, "");
                }
            }
        });

        // Explore gift is visible exactly when this stored flag is true.
        boolean isMobventureOfferActive = sharedPref.getBoolean(AppPrefs.isMobvistaOfferActive);

        if(!isMobventureOfferActive){
            rootView.findViewById(R.id.tvExploreGift).setVisibility(View.GONE);
        }else{
            rootView.findViewById(R.id.tvExploreGift).setVisibility(View.VISIBLE);
        }

        // On phones, the navigation container's padding is removed; tablets keep the padding set
        // in the layout.
        if(!AppUtils.isTablet(getActivity())){
            ((LinearLayout)rootView.findViewById(R.id.llGlobalNavigation)).setPadding(0,0,0,0);
        }

        TextView tvClickOffers = rootView.findViewById(R.id.tvClickOffers);
        tvClickOffers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnGlobalMenuItemSelectedListener) {
                    mOnGlobalMenuItemSelectedListener.onGlobalMenuItemSelected(8, "");
                }
            }
        });

        TextView tvPlayNow = rootView.findViewById(R.id.tvPlayNow);

        // Play now is shown only for the exact lowercase string "true"; an empty, missing or any
        // other value hides it.
        if(!TextUtils.isEmpty(needDisplayPlayNow))
        {
            if(needDisplayPlayNow.equals("true")){
                tvPlayNow.setVisibility(View.VISIBLE);
            }else{
                tvPlayNow.setVisibility(View.GONE);
            }

        }else{
            tvPlayNow.setVisibility(View.GONE);
        }

        tvPlayNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnGlobalMenuItemSelectedListener) {
                    mOnGlobalMenuItemSelectedListener.onGlobalMenuItemSelected(2, "");
                }
            }
        });
        TextView tvRechargeNow = rootView.findViewById(R.id.tvRechargeNow);
        tvRechargeNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnGlobalMenuItemSelectedListener) {
                    mOnGlobalMenuItemSelectedListener.onGlobalMenuItemSelected(3, "");
                }
            }
        });

        TextView tvEarningAndSpends = rootView.findViewById(R.id.tvEarningAndSpends);
        tvEarningAndSpends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnGlobalMenuItemSelectedListener) {
                    mOnGlobalMenuItemSelectedListener.onGlobalMenuItemSelected(15, "");
                }
            }
        });

        TextView tvInviteFriends = rootView.findViewById(R.id.tvInviteFriends);
        tvInviteFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnGlobalMenuItemSelectedListener) {
                    mOnGlobalMenuItemSelectedListener.onGlobalMenuItemSelected(4, "");
                }
            }
        });
        TextView tvLeaderBoard = rootView.findViewById(R.id.tvLeaderBoard);
        tvLeaderBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnGlobalMenuItemSelectedListener) {
                    mOnGlobalMenuItemSelectedListener.onGlobalMenuItemSelected(5, "");
                }
            }
        });

        TextView tvPrivacyPolicy = rootView.findViewById(R.id.tvPrivacyPolicy);
        tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnGlobalMenuItemSelectedListener) {
                    mOnGlobalMenuItemSelectedListener.onGlobalMenuItemSelected(14, "");
                }
            }
        });

        TextView tvRateUs = rootView.findViewById(R.id.tvRateUs);

        String earnableString = sharedPref.getString(AppPrefs.rateAmount);
        // An empty value or "0" gives the plain label. Otherwise the amount follows the currency
        // label, so a stored "5" reads "Rate us & Get " followed by the label and 5.
        if(TextUtils.isEmpty(earnableString) || earnableString.equals("0")){
            tvRateUs.setText("Rate us");
        }else{
            tvRateUs.setText("Rate us " + "& Get "+BaseActivity.getLABLE_AMOUNT(getActivity())+earnableString);
        }

        tvRateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnGlobalMenuItemSelectedListener) {
                    mOnGlobalMenuItemSelectedListener.onGlobalMenuItemSelected(6, "");
                }
            }
        });
        TextView tvAboutUs = rootView.findViewById(R.id.tvAboutUs);
        tvAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnGlobalMenuItemSelectedListener) {
                    mOnGlobalMenuItemSelectedListener.onGlobalMenuItemSelected(7, "");
                }
            }
        });

        // The Ayet row is set up here only if the SDK is already initialized; otherwise the host
        // can call visibleAyetOffers later.
        if (AyetSdk.isInitialized()) {
            visibleAyetOffers();
        }

        View cvNonRewardedGames = rootView.findViewById(R.id.cvNonRewardedGames);
        String nonRewardGame = sharedPref.getString(AppPrefs.showNonRewardGame);

        // The non-rewarded games card is shown and clickable only when the stored value is the
        // string "1".
        if (!AppUtils.isEmpty(nonRewardGame) && nonRewardGame.equals("1")) {
            cvNonRewardedGames.setVisibility(View.VISIBLE);
            cvNonRewardedGames.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mOnGlobalMenuItemSelectedListener) {
                        mOnGlobalMenuItemSelectedListener.onGlobalMenuItemSelected(13, "");
                    }
                }
            });
        } else {
            cvNonRewardedGames.setVisibility(View.GONE);
        }
    }

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation, container, false);
        // Runs on every view creation, so listeners and visibility are rebuilt from the current
        // preferences each time.
        initializeComponents();
        return rootView;
    }

    public void setOnGlobalMenuItemSelectedListener(OnGlobalMenuItemSelectedListener onGlobalMenuItemSelectedListener) {
        mOnGlobalMenuItemSelectedListener = onGlobalMenuItemSelectedListener;
    }

    /**
     * Codes sent through menuItem: 1 offers, 2 play now, 3 recharge, 4 invite friends, 5
     * leaderboard, 6 rate us, 7 about us, 8 click offers, 10 coupon offers, 11 explore gift, 12
     * Ayet offers, 13 non-rewarded games, 14 privacy policy, 15 earnings and spends. itemName is
     * always empty in this class.
     */
    public static interface OnGlobalMenuItemSelectedListener {
        public void onGlobalMenuItemSelected(int menuItem, String itemName);
    }

    /**
     * Formats the stored balance through BaseActivity and prefixes it with the currency label. Any
     * exception, including one from a null rootView before onCreateView, is printed and leaves the
     * text unchanged.
     */
    public void updateWalletAmount() {
        try {
            if (sharedPref == null) {
                sharedPref = new AppPrefs(getActivity());
            }

            TextView tvWallet = rootView.findViewById(R.id.tvWallet);
            String userBalance = BaseActivity.getConvertedAmount(getActivity(),sharedPref.getCurrentBalance());
            tvWallet.setText(BaseActivity.getLABLE_AMOUNT(getActivity()) + userBalance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early when no view exists yet. Otherwise, when the Ayet flag is set, it shows the
     * row with the stored text and code 12; when the flag is not set, it hides the row.
     */
    public void visibleAyetOffers() {
        if (rootView == null) {
            return;
        }

        TextView tvAyetOffers = rootView.findViewById(R.id.tvAyetOffers);
        if (sharedPref.getBoolean(AppPrefs.isAyetOfferActive)) {
            String ayetOfferText = sharedPref.getString(AppPrefs.ayetOfferText);
            tvAyetOffers.setText(ayetOfferText);
            tvAyetOffers.setVisibility(View.VISIBLE);
            tvAyetOffers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != mOnGlobalMenuItemSelectedListener) {
                        mOnGlobalMenuItemSelectedListener.onGlobalMenuItemSelected(12, "");
                    }
                }
            });
        } else {
            tvAyetOffers.setVisibility(View.GONE);
        }
    }
}
