// Stand-in for the Facebook SDK's com.facebook.login.LoginManager (not served here): a sign-in
// service. logInWithReadPermissions starts the Facebook login screen (an Intent of action
// ACTION_LOGIN, asking for EXTRA_PERMISSIONS) for a result under REQUEST_CODE; the app hands the
// result to its CallbackManager. The login screen's result Intent carries the account the user
// logged in with: EXTRA_PROFILE, the account's Graph "me" profile as JSON text (id, name, email...),
// and EXTRA_GRANTED_PERMISSIONS, the permissions the user allowed (all that were asked when it is
// missing). A test plays the user's choice by handing such an Intent back to the app's
// onActivityResult: RESULT_OK with a profile logs in (onSuccess), RESULT_CANCELED cancels, RESULT_OK
// without a profile is an error.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_PROFILE = "profile";
    public static final String EXTRA_GRANTED_PERMISSIONS = "granted_permissions";
    public static final int REQUEST_CODE = 0xface;

    private static final LoginManager INSTANCE = new LoginManager();

    private List<String> askedPermissions = new ArrayList<>();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                    return;
                }
                String profile = data == null ? null : data.getStringExtra(EXTRA_PROFILE);
                if (profile == null) {
                    callback.onError(new FacebookException("Facebook login returned no account."));
                    return;
                }
                String[] granted = data.getStringArrayExtra(EXTRA_GRANTED_PERMISSIONS);
                AccessToken accessToken;
                try {
                    accessToken = new AccessToken(new HashSet<>(granted == null ? askedPermissions : Arrays.asList(granted)),
                            new JSONObject(profile));
                } catch (JSONException e) {
                    callback.onError(new FacebookException(e.getMessage()));
                    return;
                }
                AccessToken.setCurrentAccessToken(accessToken);
                callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        askedPermissions = new ArrayList<>(permissions);
        Intent intent = new Intent(ACTION_LOGIN).setPackage(activity.getPackageName());
        intent.putExtra(EXTRA_PERMISSIONS, askedPermissions.toArray(new String[0]));
        // The SDK opens its own login screen or a browser; this Intent is aimed at the app's own
        // package, which must answer it.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
