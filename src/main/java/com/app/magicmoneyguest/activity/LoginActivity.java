/*
 * Signs a guest in by email and password, by Facebook, or by Google, then logs in to the app's
 * server and routes to the next screen. Social sign-ins first obtain the provider ID, name and
 * email, sign out of the provider, and call the matching web-service method. Each request is
 * tagged with a request code; doBackGround uses it to pick which JSON wrapper to parse, and
 * onTaskComplete uses it to decide navigation. The parse step stores shouldReceiveEmailUpdates,
 * which onTaskComplete later reads to choose the screen. Google results return through
 * onActivityResult with RC_SIGN_IN, while every other result code is handed to the Facebook
 * callback manager.
 */
package com.app.magicmoneyguest.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.activity.scanreciept.EventsListActivity;
import com.app.magicmoneyguest.interfaces.KeyInterface;
import com.app.magicmoneyguest.network.AsyncTaskCompleteListener;
import com.app.magicmoneyguest.network.ClsNetworkResponse;
import com.app.magicmoneyguest.network.NetworkKey;
import com.app.magicmoneyguest.network.NetworkParam;
import com.app.magicmoneyguest.network.NetworkTask;
import com.app.magicmoneyguest.utilities.PreferenceData;
import com.app.magicmoneyguest.utilities.Utility;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FragmentActivity implements KeyInterface,
        View.OnClickListener, AsyncTaskCompleteListener, NetworkKey,
        GoogleApiClient.OnConnectionFailedListener {

    private EditText edtUsername = null;
    private EditText edtPassword = null;
    private ImageView imgClearPassword = null;
    private ImageView imgClearUsername = null;
    private Intent intent = null;
    private ImageView imgFbLogin = null;
    private ImageView imgGoogleLogin = null;
    private CallbackManager callbackManager;

    /**
     * Request codes passed to NetworkTask as strings and read back through getRequestCode, so
     * doBackGround and onTaskComplete can tell the three login calls apart.
     */
    private final static int REQUEST_LOGIN = 1;
    private final static int REQUEST_LOGIN_WITH_FACEBOOK = 2;
    private final static int REQUEST_LOGIN_WITH_GOOGLE = 3;

    /* Request code used to invoke sign in user interactions. */
    private static final int RC_SIGN_IN = 9001;
    /* Client used to interact with Google APIs. */
    private GoogleApiClient mGoogleApiClient = null;
    /**
     * Filled from the server's ShouldReceiveEmailUpdates field during parsing; an empty value
     * sends the user to EmailUpdatesActivity after login.
     */
    private String shouldReceiveEmailUpdates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK and callback manager are set up before the layout is built, so they
        // exist before any click can start a Facebook login.
        facebookLoginSetup();
        setContentView(R.layout.activity_log_in);
        initControls();
    }

    private void initControls() {
        edtUsername = (EditText) findViewById(R.id.edtUsername);
        edtUsername.addTextChangedListener(new GenericTextWatcher(
                edtUsername));
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        edtPassword.addTextChangedListener(new GenericTextWatcher(
                edtPassword));
        imgClearUsername = (ImageView) findViewById(R.id.imgClearUsername);
        imgClearUsername.setOnClickListener(this);
        imgClearPassword = (ImageView) findViewById(R.id.imgClearPassword);
        imgClearPassword.setOnClickListener(this);
        ((Button) findViewById(R.id.btnLogin)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txtForgotPassword))
                .setOnClickListener(this);
        imgGoogleLogin = (ImageView) findViewById(R.id.imgGoogleLogin);
        imgGoogleLogin.setOnClickListener(this);
        imgFbLogin = (ImageView) findViewById(R.id.imgFbLogin);
        imgFbLogin.setOnClickListener(this);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
                .build();

        // enableAutoManage ties the Google client's connect and disconnect to this activity's
        // lifecycle and routes unresolved connection errors to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
    }

    private void facebookLoginSetup() {
        // Initialize Facebook SDK and login callback
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d("Success", "Login");
                        // With the "email" permission granted, the profile is fetched by a Graph
                        // "me" request; without it the user is warned and asked again for email
                        // and public_profile, which re-enters this callback.
                        if (loginResult.getAccessToken().getPermissions().contains("email")) {
                            GraphRequest request = GraphRequest.newMeRequest(
                                    loginResult.getAccessToken(),
                                    new GraphRequest.GraphJSONObjectCallback() {
                                        @Override
                                        public void onCompleted(JSONObject jsonElement, GraphResponse response) {
                                            Utility.log("LoginActivity", "" + response.getRawResponse());

                                            Utility.log("Permissions", "" + AccessToken.getCurrentAccessToken().getPermissions());

                                            try {
                                                // The raw response text is parsed rather than the
                                                // passed JSONObject; optString returns "" for a
                                                // missing field, so an absent email reaches the
                                                // empty check below instead of throwing.
                                                JSONObject joUserInfo = new JSONObject(response.getRawResponse());
                                                String strFacebookID = joUserInfo.optString("id");
                                                String strUserName = joUserInfo.optString("name");
                                                String strEmail = joUserInfo.optString("email");

                                                if (Utility.isEmpty(strEmail)) {
                                                    Utility.toast(getString(R.string.please_allow_email_address_from_social_account_login), LoginActivity.this);
                                                } else {
                                                    // The Facebook session is ended before the server
                                                    // login, so the next Facebook tap starts a fresh
                                                    // login instead of reusing this account.
                                                    LoginManager.getInstance().logOut();
                                                    callFacebookLoginWebService(strFacebookID, strUserName, strEmail);
                                                }
                                            } catch (JSONException e) {
                                                Utility.toast(getString(R.string.something_went_wrong), LoginActivity.this);
                                                e.printStackTrace();
                                            } catch (Exception e) {
                                                Utility.toast(getString(R.string.something_went_wrong), LoginActivity.this);
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                            Bundle parameters = new Bundle();
                            // Requests the fields the callback reads, plus further profile fields
                            // the callback does not use.
                            parameters.putString("fields", "id,name,email,first_name,last_name,cover,picture.type(large)");
                            request.setParameters(parameters);
                            request.executeAsync();
                        } else {
                            Utility.toast(getString(R.string.please_provide_email_access_fb), LoginActivity.this);

                            LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this,
                                    Arrays.asList("email", "public_profile"));
                        }
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(LoginActivity.this, "Facebook login Cancelled.",
                                Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Toast.makeText(LoginActivity.this, e.getMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Google picker results are decoded here; every other request code goes to the Facebook
        // callback manager, which dispatches to the callback registered in facebookLoginSetup.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sends the trimmed email and password as a POST body built by loginRequestParams with the app
     * version name; the reply comes back through doBackGround and onTaskComplete tagged
     * REQUEST_LOGIN.
     */
    private void callLoginWebService() {
        Utility.showProgress(null, this);

        String strUsername = edtUsername.getText().toString().trim();
        String strPassword = edtPassword.getText().toString().trim();

        NetworkTask networkTask = new NetworkTask(this);
        networkTask.setmCallback(this);
        networkTask.setGet(false);

        NetworkParam networkParam = new NetworkParam();
        JSONObject objData = networkParam.loginRequestParams(strUsername,
                strPassword, "", Utility.getVersionName(this));

        networkTask.setRequest(objData.toString());

        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                networkParam.getMainUrl() + networkParam.getLogin(),
                String.valueOf(REQUEST_LOGIN));
    }

    /**
     * Same flow as callLoginWebService, but sends the Facebook ID, name and email to the Facebook
     * login endpoint, tagged REQUEST_LOGIN_WITH_FACEBOOK.
     */
    private void callFacebookLoginWebService(String strFacebookID, String strName, String strEmailId) {
        Utility.showProgress(null, this);

        NetworkTask networkTask = new NetworkTask(this);
        networkTask.setmCallback(this);
        networkTask.setGet(false);

        NetworkParam networkParam = new NetworkParam();
        JSONObject objData = networkParam.loginWithFacebookParams(strFacebookID, strName, strEmailId, "", Utility.getVersionName(this));

        networkTask.setRequest(objData.toString());

        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                networkParam.getMainUrl() + networkParam.getLoginWithFacebook(),
                String.valueOf(REQUEST_LOGIN_WITH_FACEBOOK));
    }

    /**
     * Same flow for Google, sending the Google account ID, display name and email to the Google
     * login endpoint, tagged REQUEST_LOGIN_WITH_GOOGLE.
     */
    private void callGoogleLoginWebService(String strGoogleID, String strName, String strEmailId) {
        Utility.showProgress(null, this);

        NetworkTask networkTask = new NetworkTask(this);
        networkTask.setmCallback(this);
        networkTask.setGet(false);

        NetworkParam networkParam = new NetworkParam();
        JSONObject objData = networkParam.loginWithGoogleParams(strGoogleID, strName, strEmailId, "", Utility.getVersionName(this));

        networkTask.setRequest(objData.toString());

        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                networkParam.getMainUrl() + networkParam.getLoginWithGoogle(),
                String.valueOf(REQUEST_LOGIN_WITH_GOOGLE));
    }

    /**
     * Successful responses for the three login codes are parsed; failed ones are passed through
     * unchanged with whatever message the network layer set, and any other request code returns
     * null.
     */
    @Override
    public ClsNetworkResponse doBackGround(
            ClsNetworkResponse clsNetworkResponse) {
        if (clsNetworkResponse.getRequestCode() == REQUEST_LOGIN) {
            if (clsNetworkResponse.isSuccess()) {
                return parsingLoginResponse(clsNetworkResponse, REQUEST_LOGIN);
            } else {
                return clsNetworkResponse;
            }
        } else if (clsNetworkResponse.getRequestCode() == REQUEST_LOGIN_WITH_FACEBOOK) {
            if (clsNetworkResponse.isSuccess()) {
                return parsingLoginResponse(clsNetworkResponse, REQUEST_LOGIN_WITH_FACEBOOK);
            } else {
                return clsNetworkResponse;
            }
        } else if (clsNetworkResponse.getRequestCode() == REQUEST_LOGIN_WITH_GOOGLE) {
            if (clsNetworkResponse.isSuccess()) {
                return parsingLoginResponse(clsNetworkResponse, REQUEST_LOGIN_WITH_GOOGLE);
            } else {
                return clsNetworkResponse;
            }
        }
        return null;
    }

    /**
     * Each endpoint wraps its reply in a differently named object (LoginResult,
     * LoginWithFacebookResult, LoginWithGoogleResult), each holding a resultStatus. For example
     * {"LoginResult":{"resultStatus":{"Status":0,"StatusMessage":"Invalid"}}} yields success false
     * with message "Invalid". A missing wrapper or resultStatus throws JSONException, and the
     * exception text becomes the display message.
     */
    private ClsNetworkResponse parsingLoginResponse(ClsNetworkResponse clsNetworkResponse, int requestCode) {
        if (clsNetworkResponse != null
                && (clsNetworkResponse.getResult_String() != null)) {

            try {
                JSONObject objResponse = new JSONObject(
                        clsNetworkResponse.getResult_String());

                JSONObject resultStatus;
                if (requestCode == REQUEST_LOGIN_WITH_FACEBOOK) {
                    resultStatus = objResponse.getJSONObject("LoginWithFacebookResult").getJSONObject("resultStatus");
                    objResponse = objResponse.getJSONObject("LoginWithFacebookResult");
                } else if (requestCode == REQUEST_LOGIN_WITH_GOOGLE) {
                    resultStatus = objResponse.getJSONObject("LoginWithGoogleResult").getJSONObject("resultStatus");
                    objResponse = objResponse.getJSONObject("LoginWithGoogleResult");
                } else {
                    resultStatus = objResponse.getJSONObject("LoginResult").getJSONObject(
                            "resultStatus");
                    objResponse = objResponse.getJSONObject("LoginResult");
                }

                // optInt gives 0 when Status is missing, so only an explicit 1 counts as success.
                if (resultStatus.optInt("Status") == 1) {

                    // On success the user record is nested one level deeper under getUserResult;
                    // Utility.parsingLoginResponse stores it, and the email-updates choice is kept
                    // in the field for onTaskComplete.
                    objResponse = objResponse.getJSONObject(
                            "getUserResult");

                    Utility.parsingLoginResponse(objResponse);
                    shouldReceiveEmailUpdates = objResponse.optString("ShouldReceiveEmailUpdates");

                    clsNetworkResponse.setSuccess(true);
                } else {
                    clsNetworkResponse.setDispMessage(resultStatus.optString("StatusMessage"));
                    clsNetworkResponse.setSuccess(false);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                clsNetworkResponse.setDispMessage(e.toString());
                clsNetworkResponse.setSuccess(false);
            } catch (Exception e) {
                e.printStackTrace();
                clsNetworkResponse.setDispMessage(e.toString());
                clsNetworkResponse.setSuccess(false);
            }
        } else {
            // With no response or no result text, a fresh response is built carrying the
            // connection-problem message; this code sets no request code on it.
            clsNetworkResponse = new ClsNetworkResponse();
            clsNetworkResponse.setSuccess(false);
            clsNetworkResponse
                    .setDispMessage(getResources().getString(
                            R.string.problem_in_connection));
        }

        return clsNetworkResponse;
    }

    @Override
    public void onTaskComplete(ClsNetworkResponse clsNetworkResponse) {
        // Any successful login, whichever method, marks the user logged in, starts the AWS token
        // request, and replaces the task with the next screen.
        if (clsNetworkResponse != null && clsNetworkResponse.isSuccess()) {
            if (clsNetworkResponse.getRequestCode() == REQUEST_LOGIN || clsNetworkResponse.getRequestCode() == REQUEST_LOGIN_WITH_FACEBOOK || clsNetworkResponse.getRequestCode() == REQUEST_LOGIN_WITH_GOOGLE) {
                Utility.cancelProgress();
                AppGuestMM.preferenceData.setValueBoolean(PreferenceData.IS_LOGGED_IN, true);
                new Utility().callGetAwsTokenWebService(this);
                // Routing: an empty email-updates value goes to EmailUpdatesActivity; otherwise a
                // stored band count of 1 or more goes to MainFragmentActivity, and 0 goes to
                // EventsListActivity.
                if (Utility.isEmpty(shouldReceiveEmailUpdates)) {
                    intent = new Intent(this, EmailUpdatesActivity.class);
                } else {
                    if (AppGuestMM.preferenceData.getValueIntFromKey(PreferenceData.NO_OF_BANDS) >= 1) {
                        intent = new Intent(this, MainFragmentActivity.class);
                    } else {
                        intent = new Intent(this, EventsListActivity.class);
                    }
                }
                // Clears the shared wristband list, so bands cached from an earlier session are
                // not shown to this login.
                AppGuestMM.myAllWristbandList.clear();
                // NEW_TASK with CLEAR_TASK drops this screen and everything beneath it, so Back
                // from the next screen cannot return to login.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        } else {
            // Failures show the message set by the parse step or the network layer.
            Utility.cancelProgress();
            Utility.toast(clsNetworkResponse.getDispMessage(), this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLogin:
                checkValidation();
                break;
            case R.id.imgClearPassword:
                edtPassword.setText("");
                break;
            case R.id.imgClearUsername:
                edtUsername.setText("");
                break;
            case R.id.imgFbLogin:
                LoginManager.getInstance().logInWithReadPermissions(this,
                        Arrays.asList("email", "public_profile"));
                break;
            case R.id.imgGoogleLogin:
                signInWithGoogle();
                break;
            case R.id.txtForgotPassword:
                intent = new Intent(this, ForgotPasswordActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Checks run in order, and the first failure shows a toast and stops: empty email, invalid
     * email format, empty password, then a trimmed password shorter than 6. The emptiness checks
     * use the untrimmed text, so a password of three spaces passes the empty check and then fails
     * the length check with trimmed length 0; "abc12" fails with length 5.
     */
    private void checkValidation() {
        if (Utility.isEmpty(edtUsername.getText().toString())) {
            Utility.toast(getString(R.string.please_enter_your_email), this);
        } else if (!Utility.isValidEmail(edtUsername.getText().toString()
                .trim())) {
            Utility.toast(getString(R.string.please_enter_a_valid_email_address), this);
        } else if (Utility.isEmpty(edtPassword.getText().toString())) {
            Utility.toast(getString(R.string.please_enter_your_password), this);
        } else if (edtPassword.getText().toString().trim().length() < 6) {
            Utility.toast(getString(R.string.password_minimum_six_characters), this);
        } else {
            callLoginWebService();
        }
    }

    /**
     * One watcher class serves both fields, keyed by the watched view's ID, and shows each field's
     * clear icon only while that field has text.
     */
    private class GenericTextWatcher implements TextWatcher {

        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        public void afterTextChanged(Editable editable) {
            String text = editable.toString();
            switch (view.getId()) {

                case R.id.edtUsername: {
                    if (text.equals("")) {
                        imgClearUsername.setVisibility(View.GONE);
                    } else {
                        imgClearUsername.setVisibility(View.VISIBLE);
                    }
                }
                break;
                case R.id.edtPassword: {
                    if (text.equals("")) {
                        imgClearPassword.setVisibility(View.GONE);
                    } else {
                        imgClearPassword.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

    }

    /**
     * A failed result does nothing here. On success the email, ID, display name and photo URL are
     * read; an empty email gets a toast, otherwise the server login starts. The Google session is
     * signed out either way, so a later sign-in cannot reuse it silently.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Utility.log("SignInResult", "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            // Signed in successfully, log in to the server with the Google account.
            GoogleSignInAccount acct = result.getSignInAccount();
            String strEmailID = acct.getEmail();
            String googleId = acct.getId();
            // The photo URL is only written to the log, never sent to the server.
            String strPhotoURL = Utility.isEmpty(acct.getPhotoUrl()) ? "" : acct.getPhotoUrl().toString().trim();
            String displayName = acct.getDisplayName();

            if (Utility.isEmpty(strEmailID)) {
                Utility.toast("Please allow email address from Social account to log in.", this);
            } else {
                callGoogleLoginWebService(googleId, displayName, strEmailID);
            }
            Utility.log("SignInResult", "  GPlusID : " + googleId
                    + "  UserName : " + displayName + "  Email : " + strEmailID + "  Photo : " + strPhotoURL);
            googleSignOut();
        }
    }

    private void googleSignOut() {
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        Utility.log("TAG", "SignOut successfully.");
                    }
                });
    }

    /**
     * Shows progress, then tries a silent sign-in before falling back to the account picker.
     */
    private void signInWithGoogle() {
        Utility.showProgress(null, this);
        silentSignIn();
    }

    private void startGoogleSignInPicker() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * If cached credentials resolve at once, a success is handled directly and a failure opens the
     * picker, whose result returns through onActivityResult with RC_SIGN_IN. Otherwise the result
     * callback clears the progress and makes the same choice.
     */
    private void silentSignIn() {
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        if (opr.isDone()) {
            // If the user's cached credentials are valid, the OptionalPendingResult will be "done"
            // and the GoogleSignInResult will be available instantly.
            Utility.log("TAG", "Got cached sign-in");
            GoogleSignInResult result = opr.get();
            if (result.isSuccess()) {
                handleSignInResult(result);
            } else {
                startGoogleSignInPicker();
            }
        } else {
            // Otherwise this asynchronous branch will attempt to sign in the user silently.
            if (!Utility.checkProgressOpen()) {
                // Guarded by checkProgressOpen, so the dialog already shown by signInWithGoogle is
                // not opened a second time.
                Utility.showProgress(null, this);
            }

            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult googleSignInResult) {
                    Utility.cancelProgress();
                    if (googleSignInResult.isSuccess()) {
                        handleSignInResult(googleSignInResult);
                    } else {
                        startGoogleSignInPicker();
                    }
                }
            });
        }
    }

    /**
     * Only logs the failure; the user gets no message, and later Google sign-in attempts go
     * through the same client.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
        Utility.log("TAG", "onConnectionFailed:" + connectionResult);
    }
}
