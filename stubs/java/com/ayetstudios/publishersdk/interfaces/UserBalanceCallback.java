// Stand-in for the Ayet offerwall SDK's balance callback.
package com.ayetstudios.publishersdk.interfaces;

import com.ayetstudios.publishersdk.messages.SdkUserBalance;

public interface UserBalanceCallback {
    void userBalanceChanged(SdkUserBalance balance);

    void userBalanceInitialized(SdkUserBalance balance);

    void initializationFailed();
}
