// Stand-in for Google sign-in: reads the account the sign-in screen returned as an activity result.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    /** Extras of the sign-in Intent. */
    public static final String EXTRA_SCOPES = "scopes";
    public static final String EXTRA_CALLING_PACKAGE = "callingPackage";
    /** Extras of the result Intent. */
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_PHOTO_URL = "photoUrl";
    /** Status code of a sign-in that was cancelled or returned no account. */
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        // Any result without an id becomes status 12501 here; Play services passes on the status
        // the sign-in returned, which can be another failure code.
        if (TextUtils.isEmpty(id)) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign-in cancelled")));
        }
        return Tasks.forResult(new GoogleSignInAccount(id, data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_PHOTO_URL)));
    }
}
