// Stand-in for the Google sign-in client: makes the Intent that asks the sign-in screen for an account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    /** The result handed back to the caller carries the GoogleSignIn.EXTRA_* values. */
    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        intent.putExtra(GoogleSignIn.EXTRA_SCOPES, options.getScopes().toArray(new String[0]));
        intent.putExtra(GoogleSignIn.EXTRA_CALLING_PACKAGE, activity.getPackageName());
        return intent;
    }
}
