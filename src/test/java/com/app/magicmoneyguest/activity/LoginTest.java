/*
 * Three taps on one login screen, each changing the fields first. The stub server's request log is
 * read after each tap, showing which taps reached it. Only the last tap starts another screen, and
 * then the stored preferences are compared with the stub's user record. The test ends by waiting
 * for the upload bucket name.
 */
package com.app.magicmoneyguest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.JobTest;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.utilities.PreferenceData;
import com.app.magicmoneyguest.utilities.Utility;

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
 * Log in with e-mail and password, against the stub of the app's server: an empty e-mail gets the app's own
 * message and no request; a wrong password gets the message the server sent; the right one logs the user in,
 * fetches the upload credentials and opens the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void startServers() {
        JobTest.startStubs();
    }

    @Test
    public void logInWithEmailAndPassword() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = login.findViewById(R.id.edtUsername);
        EditText password = login.findViewById(R.id.edtPassword);
        StubState.User jamie = StubServers.state().user("jamie@example.com");

        // The e-mail field is still empty here, so the app's own check must stop the login.
        password.setText("secret123");
        login.findViewById(R.id.btnLogin).performClick();
        // Running the main looper delivers the toast; no server reply is involved.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(login.getString(R.string.please_enter_your_email), ShadowToast.getTextOfLatestToast());
        // The empty request log shows the check happens before any request is sent.
        assertEquals(Collections.emptyList(), StubServers.state().requests);

        email.setText("jamie@example.com");
        password.setText("wrong-password");
        login.findViewById(R.id.btnLogin).performClick();
        JobTest.waitFor(() -> "Invalid password. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Invalid password. Please try again.", ShadowToast.getTextOfLatestToast());
        // Only Login was requested, so a failed login fetches nothing else.
        assertEquals(Collections.singletonList("Login"), StubServers.state().requests);
        assertFalse(jamie.loggedIn);
        // A failed login starts no other screen.
        assertNull(shadowOf(login).peekNextStartedActivity());

        password.setText("secret123");
        login.findViewById(R.id.btnLogin).performClick();
        JobTest.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertNotNull(shadowOf(login).peekNextStartedActivity());
        JobTest.started(login, MainFragmentActivity.class);
        assertTrue(jamie.loggedIn);
        assertTrue(AppGuestMM.preferenceData.getValueBooleanFromKey(PreferenceData.IS_LOGGED_IN));
        // The user id is stored as text, so the number is turned into a string to compare.
        assertEquals("" + jamie.id, AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_ID));
        assertEquals(jamie.token, AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_TOKEN));
        // The photo uploads that follow need the upload credentials the log-in fetched.
        JobTest.waitFor(() -> !Utility.isEmpty(Utility.getAWSBucketName()));
        // The bucket name comes from the stub server's credentials reply.
        assertEquals("mmguest-photos", Utility.getAWSBucketName());
    }

}
