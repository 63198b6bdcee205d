// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInApi (not
// served), reached as Auth.GoogleSignInApi: a sign-in service. getSignInIntent gives the Intent of
// the account picker (action ACTION_SIGN_IN), which the app starts for a result. The picker's result
// Intent carries the account the user picked as String extras EXTRA_ID, EXTRA_EMAIL,
// EXTRA_DISPLAY_NAME and EXTRA_PHOTO_URL (the last two optional); a test plays the user's choice by
// handing such an Intent back to the app's onActivityResult. getSignInResultFromIntent reads it: no
// Intent or no id means the user backed out. The account stays signed in (silentSignIn gives it at
// once) until signOut.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_PHOTO_URL = "photoUrl";

    private static final int SIGN_IN_REQUIRED = 4;
    private static final int SIGN_IN_CANCELLED = 12501;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Held only in memory, so a new process starts signed out, unlike Play services.
     */
    private GoogleSignInAccount signedInAccount;

    public GoogleSignInApi() {
    }

    /**
     * Play services shows its own account picker; this Intent goes to the calling app's package
     * instead.
     */
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN).setPackage(client.getContext().getPackageName());
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED, "Sign-in cancelled."));
        }
        String photoUrl = data.getStringExtra(EXTRA_PHOTO_URL);
        signedInAccount = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_DISPLAY_NAME), photoUrl == null ? null : Uri.parse(photoUrl));
        return new GoogleSignInResult(signedInAccount, new Status(Status.SUCCESS));
    }

    /**
     * Done at once with the signed-in account; otherwise the answer "sign-in required" comes later
     * on the main thread.
     */
    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        if (signedInAccount != null) {
            return new OptionalPendingResult<>(new GoogleSignInResult(signedInAccount, new Status(Status.SUCCESS)));
        }
        final OptionalPendingResult<GoogleSignInResult> pending = new OptionalPendingResult<>();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                pending.setResult(new GoogleSignInResult(null, new Status(SIGN_IN_REQUIRED, "Sign-in required.")));
            }
        });
        return pending;
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        signedInAccount = null;
        return new PendingResult<>(new Status(Status.SUCCESS));
    }
}
