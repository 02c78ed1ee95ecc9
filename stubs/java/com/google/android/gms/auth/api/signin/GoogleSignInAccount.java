// Stand-in for a Google sign-in account: the values the sign-in screen handed back.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.text.TextUtils;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;
    private final String photoUrl;

    GoogleSignInAccount(String id, String email, String displayName, String photoUrl) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return TextUtils.isEmpty(photoUrl) ? null : Uri.parse(photoUrl);
    }
}
