/*
 * Hosts the two FragmentWallet instances in one container and switches between them with hide and
 * show rather than replace, so each keeps its views and data while hidden. onCreate either adds
 * both fragments or, after a restore, finds the ones the FragmentManager brought back. The tab
 * listener then drives showTab.
 */
package free.mobile.vollet.com;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.pocketmoney.freerecharge.R;

import free.mobile.vollet.com.Fragments.FragmentWallet;

/**
 * Wallet: the "Earnings" tab shows FragmentWallet.newInstance(0), the "Spends" tab
 * FragmentWallet.newInstance(1). Both are added once and the tabs show one and hide the other.
 */
public class MyWalletActivity extends BaseActivity {
    /**
     * The tags let a restored activity find the fragments the FragmentManager re-added.
     */
    private static final String TAG_EARNINGS = "FragmentWalletEarnings";
    private static final String TAG_SPENDS = "FragmentWalletSpends";
    private Fragment earningsFragment;
    private Fragment spendsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a restore the fragments already exist, so adding them again would put duplicates
        // in the container.
        if (savedInstanceState == null) {
            earningsFragment = FragmentWallet.newInstance(0);
            spendsFragment = FragmentWallet.newInstance(1);
            // The spends fragment starts hidden to match the first tab being selected.
            fragmentManager.beginTransaction()
                    .add(R.id.walletContainer, earningsFragment, TAG_EARNINGS)
                    .add(R.id.walletContainer, spendsFragment, TAG_SPENDS)
                    .hide(spendsFragment)
                    .commit();
        } else {
            // Either lookup may return null; showTab then does nothing.
            earningsFragment = fragmentManager.findFragmentByTag(TAG_EARNINGS);
            spendsFragment = fragmentManager.findFragmentByTag(TAG_SPENDS);
        }

        TabLayout tabLayout = findViewById(R.id.tabWallet);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 1 shows spends; any other position shows earnings.
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // A restored screen keeps the fragment it showed; the tab follows it.
        if (savedInstanceState != null && spendsFragment != null && !spendsFragment.isHidden()) {
            // The listener is already registered, so this selection also runs showTab(1), which
            // keeps the same fragment showing.
            tabLayout.selectTab(tabLayout.getTabAt(1));
        }
    }

    private void showTab(int position) {
        Fragment show = position == 1 ? spendsFragment : earningsFragment;
        Fragment hide = position == 1 ? earningsFragment : spendsFragment;
        // Both fragments are needed, since one is shown while the other is hidden.
        if (show == null || hide == null) {
            return;
        }
        // commitAllowingStateLoss lets a tab change go through after the state is saved instead of
        // throwing. The cost is that the change is not kept if the activity is later restored.
        getSupportFragmentManager().beginTransaction()
                .hide(hide)
                .show(show)
                .commitAllowingStateLoss();
    }
}
