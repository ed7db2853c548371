/*
 * Wraps Google Sign-In for the SDK as one shared instance. init reads the web client id from a
 * string resource and builds a sign-in client that asks for email, ID token, server auth code and
 * profile. signIn stores the listener and launches the sign-in screen from a fragment with request
 * code 1000. The result only reaches the listener once the caller passes requestCode and data to
 * onActivityResult, which matches the code, reads the account and reports through the stored
 * listener. Errors are printed and uploaded to StatisticsReporter instead of being thrown.
 */
package com.jaltano.sdk.overseas.login.model;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.login.iapi.LoginListener;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;
import com.jaltano.sdk.overseas.view.res.UIManager;

/**
 * Google登录
 */
final public class GoogleLoginModel {
    /**
     * Tags the sign-in launch; onActivityResult ignores results carrying any other request code.
     */
    private int requestCode = 1000;
    private GoogleSignInClient signInClient;
    /**
     * Set by signIn and read later by onActivityResult, so a second signIn before the first result
     * arrives replaces it and only the latest caller hears back.
     */
    private LoginListener loginCallback;
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static GoogleLoginModel instance = new GoogleLoginModel();
    public String webClientId = "";

    public static GoogleLoginModel getInstance() {
        return instance;
    }

    /**
     * init reassigns webClientId from the string resource, so a value set here before init is
     * replaced.
     */
    public final void setWebClientId(String webClientId) {
        this.webClientId = webClientId;
    }

    /**
     * 初始化
     *
     * @param activity
     */
    public final void init(Activity activity) {
        try {
            // UIManager turns the resource name into an id, which getString then resolves to the
            // configured client id.
            webClientId = activity.getString(UIManager.getString(activity, "bn_google_web_client_id"));
            // The same client id is passed to both requestIdToken and requestServerAuthCode, so a
            // signed-in account carries an ID token and a server auth code for that one backend
            // client.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(webClientId)
                    .requestServerAuthCode(webClientId)
                    .requestProfile()
                    .build();
            // If anything above throws, signInClient stays null. signIn then fails inside its own
            // try and reports the failure to its listener.
            signInClient = GoogleSignIn.getClient(activity, gso);
        } catch (Throwable e) {
            // The caller is not told that init failed; the failure only becomes visible when
            // signIn later reports it.
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * 登录
     *
     * @param fragment
     * @param callback
     */
    public final void signIn(Fragment fragment, LoginListener callback) {
        try {
            // Stored before the intent is launched so that onActivityResult, which runs later, has
            // a listener to report to.
            loginCallback = callback;
            Intent intent = signInClient.getSignInIntent();
            // The result comes back through this fragment, not the activity.
            fragment.startActivityForResult(intent, requestCode);
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
            if (callback != null) {
                // Any failure here, whatever its cause, is reported with the generic data-parsing
                // text.
                callback.onLoginFail(UIManager.getText("bn_os_data_parsing_error"));
            }
        }
    }

    public final void signOut() {
        try {
            // signInClient stays null if init never ran or threw, and signing out then does
            // nothing.
            if (signInClient != null) {
                signInClient.signOut();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * Reads the account cached from an earlier sign-in without showing any UI, then reports it the
     * same way as onActivityResult.
     */
    private static void loginWithLastAccount(Activity activity, LoginListener callback) {
        try {
            GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(activity);
            // A null account means nothing is cached, so this is reported as missing login data
            // rather than as an error.
            if (googleSignInAccount == null) {
                if (callback != null) {
                    callback.onLoginFail("Google " + UIManager.getText("bn_os_login_data_not_exist"));
                }
                return;
            }
            String displayName = googleSignInAccount.getDisplayName();
            String givenName = googleSignInAccount.getGivenName();
            String familyName = googleSignInAccount.getFamilyName();
            String email = googleSignInAccount.getEmail();
            String userId = googleSignInAccount.getId();
            String serverAuthCode = googleSignInAccount.getServerAuthCode();
            String idToken = googleSignInAccount.getIdToken();
            // Fills the email slot when the account has none, e.g. display name "Player" and id
            // "123" give "Player(123)", and with no display name the result is just "123".
            if (TextUtils.isEmpty(email)) {
                if (!TextUtils.isEmpty(displayName)) {
                    email = displayName + "(" + userId + ")";
                } else {
                    email = userId;
                }
            }

            if (callback != null) {
                // The listener receives the ID token, the email or its fallback, the Google user
                // id and a success text; the server auth code is not passed on.
                callback.onLoginSuccess(
                        idToken
                        , email
                        , userId
                        , UIManager.getText("bn_os_login_success")
                );
            }
        } catch (Throwable e) {
            // An exception here reaches no listener callback.
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    public final void onActivityResult(int requestCode, Intent data) {
        try {
            // Results with any other request code are left alone, and the listener is not called.
            if (requestCode == this.requestCode) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    // getResult rethrows the task's failure as ApiException so its status code can
                    // be read; a cancelled sign-in also arrives as an ApiException and is reported
                    // through onLoginFail, never onLoginCancel.
                    GoogleSignInAccount googleSignInAccount = task.getResult(ApiException.class);

                    if (googleSignInAccount == null) {
                        if (loginCallback != null) {
                            loginCallback.onLoginFail(UIManager.getText("bn_os_data_parsing_error"));
                        }
                        return;
                    }
                    String displayName = googleSignInAccount.getDisplayName();
                    String givenName = googleSignInAccount.getGivenName();
                    String familyName = googleSignInAccount.getFamilyName();
                    String email = googleSignInAccount.getEmail();
                    String userId = googleSignInAccount.getId();
                    String serverAuthCode = googleSignInAccount.getServerAuthCode();
                    String idToken = googleSignInAccount.getIdToken();
                    if (TextUtils.isEmpty(email)) {
                        if (!TextUtils.isEmpty(displayName)) {
                            email = displayName + "(" + userId + ")";
                        } else {
                            email = userId;
                        }
                    }

                    if (loginCallback != null) {
                        loginCallback.onLoginSuccess(
                                idToken
                                , email
                                , userId
                                , UIManager.getText("bn_os_login_success")
                        );
                    }
                } catch (ApiException e) {
                    // The ApiException status code indicates the detailed failure reason.
                    Log.w("signInResult:failed code=" + e.getStatusCode());
                    if (loginCallback != null) {
                        // getStatusCodeString turns the numeric code into a readable status name,
                        // which becomes the failure message.
                        loginCallback.onLoginFail(GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode()));
                    }
                    StatisticsReporter.getInstance().uploadErrorInfo(e);
                }
            }
        } catch (Throwable e) {
            // Throwables other than ApiException reach no listener callback.
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }


    /**
     * Takes a sign-in Task instead of an Intent and applies the same account handling and failure
     * mapping as onActivityResult.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            GoogleSignInAccount googleSignInAccount = task.getResult(ApiException.class);

            if (googleSignInAccount == null) {
                if (loginCallback != null) {
                    loginCallback.onLoginFail(UIManager.getText("bn_os_data_parsing_error"));
                }
                return;
            }
            String displayName = googleSignInAccount.getDisplayName();
            String givenName = googleSignInAccount.getGivenName();
            String familyName = googleSignInAccount.getFamilyName();
            String email = googleSignInAccount.getEmail();
            String userId = googleSignInAccount.getId();
            String serverAuthCode = googleSignInAccount.getServerAuthCode();
            String idToken = googleSignInAccount.getIdToken();
            if (TextUtils.isEmpty(email)) {
                if (!TextUtils.isEmpty(displayName)) {
                    email = displayName + "(" + userId + ")";
                } else {
                    email = userId;
                }
            }

            if (loginCallback != null) {
                loginCallback.onLoginSuccess(
                        idToken
                        , email
                        , userId
                        , UIManager.getText("bn_os_login_success")
                );
            }
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w("signInResult:failed code=" + e.getStatusCode());
            if (loginCallback != null) {
                loginCallback.onLoginFail(GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode()));
            }
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

}
