/*
 * Base activity that signs the user in with Google and passes the outcome to a SplashActivity.
 * onCreate builds sign-in options that ask for email and profile and uses them for both a
 * GoogleApiClient and a GoogleSignInClient. setClickListner needs a layout with sign_in_button and
 * cbAccept already set. It launches the sign-in intent when the button is clicked with the terms
 * box ticked, or by itself after one second when isFromSettings is non-empty. onActivityResult
 * turns the RC_SIGN_IN reply into an account, stores its name, photo URL, email and id in
 * AppPrefs, and calls splashActivity's success or failure callback.
 */
package free.mobile.vollet.com;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.pocketmoney.freerecharge.R;

import free.mobile.vollet.com.helpers.AppUtils;
import free.mobile.vollet.com.core.AppPrefs;

public class GooglePlusActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code shared by both startActivityForResult calls and the check in onActivityResult.
     */
    private int RC_SIGN_IN = 9987;
    private GoogleApiClient mGoogleApiClient;
    protected GoogleSignInAccount acct;
    private String TAG = "GooglePlusActivity";
    /**
     * May stay null; the success and failure callbacks are then skipped, but the account is still
     * stored.
     */
    protected SplashActivity splashActivity;
    /**
     * The photo URL is stored as an empty string when the account has none; name, email and id are
     * stored exactly as returned, even if null.
     */
    private void handleSignInResult(GoogleSignInAccount acct) {

        this.acct = acct;

        String displayName = acct.getDisplayName();
        Log.i("handleSignInResult", "displayName:" + displayName);
        String email = acct.getEmail();
        Log.i("handleSignInResult", "email:" + email);
        String userId = acct.getId();
        Log.i("handleSignInResult", "id:" + userId);
        String picURl = "";
        if (acct.getPhotoUrl() != null) {
            picURl = acct.getPhotoUrl().toString();
        }
        Log.i("handleSignInResult", "url:" + picURl);
        AppPrefs appPrefs = new AppPrefs(GooglePlusActivity.this);

        appPrefs.setString(AppPrefs.userName, displayName);
        appPrefs.setString(AppPrefs.userProfilePic, picURl);
        appPrefs.setString(AppPrefs.userGoogleEmailId, email);
        appPrefs.setString(AppPrefs.userGoogleId, userId);
        if (splashActivity != null) {
            splashActivity.onGooglePlusSuccess();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // getResult throws ApiException on cancellation or failure, which leads to
        // onGooglePlusFail; results with other request codes are only passed to super.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                handleSignInResult(account);

            } catch (ApiException e) {
                Log.w(TAG, "Google sign in failed", e);
                if (splashActivity != null) splashActivity.onGooglePlusFail();
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.i(TAG, "onConnected");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.i(TAG, "onConnectionFailed");
    }
    private GoogleSignInClient mGoogleSignInClient;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Configure sign-in to request the user's ID, email address, and basic
// profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .build();
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and reports unresolved connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this /* FragmentActivity */, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();


        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    protected Handler handle = new Handler();

    protected void setClickListner(String isFromSettings) {
        final CheckBox cbAccept = (CheckBox)findViewById(R.id.cbAccept);
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cbAccept.isChecked()){
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                }
                else{
                    AppUtils.showMessage(GooglePlusActivity.this, "Please accept Terms Of Use and Privacy policy", false);
                }
            }
        });
        // A non-empty isFromSettings opens sign-in after 1000 ms through the handler, without the
        // button and without the terms checkbox.
        if(!TextUtils.isEmpty(isFromSettings)){
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                }
            }, 1000);
        }
    }
}
