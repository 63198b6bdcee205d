package com.app.magicmoneyguest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.JobTest;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.utilities.PreferenceData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServers;
import stubserver.StubState;

/**
 * Log out from the home screen: after the confirmation the server ends the session, the stored login is
 * cleared and the login screen shows; the next start of the app goes to the login screen. A session the server
 * already ended is ended on the phone too.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Before
    public void startServers() {
        JobTest.startStubs();
    }

    @Test
    public void logOutFromTheHomeScreen() throws InterruptedException {
        MainFragmentActivity home = JobTest.home().get();
        StubState.User jamie = StubServers.state().user("jamie@example.com");

        confirmLogOut(home);
        Intent next = JobTest.started(home, LoginActivity.class);
        // CLEAR_TASK means back from the login screen cannot return to the home screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(home.isFinishing());
        assertTrue(StubServers.state().requests.contains("Logout"));
        assertFalse(jamie.loggedIn);
        assertFalse(AppGuestMM.preferenceData.getValueBooleanFromKey(PreferenceData.IS_LOGGED_IN));
        // The token is cleared to an empty value.
        assertEquals("", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_TOKEN));

        // A new launch with the cleared login goes straight to the login screen.
        JobTest.started(JobTest.launch().get(), LoginActivity.class);
    }

    @Test
    public void logOutAfterTheServerEndedTheSession() throws InterruptedException {
        MainFragmentActivity home = JobTest.home().get();
        // A log-in on another phone gave Jamie a new session: the server has ended this one.
        StubServers.state().user("jamie@example.com").token = "SESSION-ELSEWHERE";

        // The server no longer knows this token, yet the phone still ends its session.
        confirmLogOut(home);
        JobTest.started(home, LoginActivity.class);
        assertFalse(AppGuestMM.preferenceData.getValueBooleanFromKey(PreferenceData.IS_LOGGED_IN));
    }

    /** Taps Log Out and answers the confirmation with Yes; runs until the next screen is started. */
    private static void confirmLogOut(MainFragmentActivity home) throws InterruptedException {
        home.findViewById(R.id.btnLogout).performClick();
        // The latest dialog is the confirmation, cast to the platform AlertDialog.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(home.getString(R.string.are_you_sure_want_to_log_out), shadowOf(confirm).getMessage());
        // The positive button is Yes.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobTest.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
    }
}
