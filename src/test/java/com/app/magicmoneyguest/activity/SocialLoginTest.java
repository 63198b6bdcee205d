package com.app.magicmoneyguest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.app.magicmoneyguest.JobTest;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.utilities.Utility;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;
import stubserver.StubState;

/**
 * Log in with Facebook or Google: the user picks an account in the sign-in screen; one that keeps its
 * e-mail back gets the app's message and no request; a new one logs in under its id, name and e-mail and is asked
 * about e-mail updates, with the upload credentials fetched.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {

    private LoginActivity login;

    @Before
    public void openLogin() {
        JobTest.startStubs();
        // Built after the stubs start, so each test gets its own login screen.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void logInWithFacebook() throws InterruptedException {
        pickAccount(R.id.imgFbLogin,
                new Intent().putExtra(LoginManager.EXTRA_PROFILE, "{\"id\":\"fb-3001\",\"name\":\"Robin Fox\"}"));
        String noEmail = login.getString(R.string.please_allow_email_address_from_social_account_login);
        // The message may be posted after the result is handled, so the test waits for it.
        JobTest.waitFor(() -> noEmail.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(noEmail, ShadowToast.getTextOfLatestToast());
        // An empty list means the login endpoint and the credentials fetch were both skipped.
        assertEquals(Collections.emptyList(), StubServers.state().requests);

        pickAccount(R.id.imgFbLogin, new Intent().putExtra(LoginManager.EXTRA_PROFILE,
                "{\"id\":\"fb-3001\",\"name\":\"Robin Fox\",\"email\":\"robin@example.com\"}"));
        StubState.User robin = loggedInAs("LoginWithFacebook", "robin@example.com");
        assertEquals("fb-3001", robin.facebookId);
    }

    @Test
    public void logInWithGoogle() throws InterruptedException {
        pickAccount(R.id.imgGoogleLogin, new Intent().putExtra(GoogleSignInApi.EXTRA_ID, "g-4001")
                .putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, "Robin Fox"));
        // This is the same message as the Facebook case, checked here as literal text.
        assertEquals("Please allow email address from Social account to log in.", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), StubServers.state().requests);

        pickAccount(R.id.imgGoogleLogin, new Intent().putExtra(GoogleSignInApi.EXTRA_ID, "g-4001")
                .putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, "Robin Fox")
                .putExtra(GoogleSignInApi.EXTRA_EMAIL, "robin@example.com"));
        StubState.User robin = loggedInAs("LoginWithGoogle", "robin@example.com");
        assertEquals("g-4001", robin.googleId);
    }

    /** Taps the sign-in button and answers its sign-in screen with the account the user picks. */
    private void pickAccount(int button, Intent account) {
        login.findViewById(button).performClick();
        // Runs the click's queued work so that the sign-in screen has been started before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent signIn = shadowOf(login).getNextStartedActivity();
        // Delivers the picked account as the sign-in screen's OK result.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, account);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The stub's new account of that e-mail, logged in by that endpoint, which fetched the upload credentials; the
     * app asks about e-mail updates.
     */
    private StubState.User loggedInAs(String endpoint, String email) throws InterruptedException {
        // Login ends by starting the next screen, so the test waits for that start before checking
        // it.
        JobTest.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        JobTest.started(login, EmailUpdatesActivity.class);
        JobTest.waitFor(() -> !Utility.isEmpty(Utility.getAWSBucketName()));
        // Exactly these two requests, in this order. The refused first attempt added none.
        assertEquals(Arrays.asList(endpoint, "GetAWSCredentials"), StubServers.state().requests);
        // The stub's account with that e-mail, made by the login.
        StubState.User user = StubServers.state().user(email);
        assertTrue(user.loggedIn);
        assertEquals("Robin Fox", user.name);
        return user;
    }

}
