package com.app.magicmoneyguest.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.app.magicmoneyguest.JobTest;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.activity.scanreciept.EventsListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;

/**
 * Choose e-mail updates after the first login: a user who never answered is asked, the answer is saved on the
 * server, and the user goes on to the events list (no bands yet).
 */
@RunWith(RobolectricTestRunner.class)
public class EmailUpdatesTest {

    @Before
    public void startServers() {
        JobTest.startStubs();
    }

    @Test
    public void chooseEmailUpdatesAfterFirstLogin() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtUsername)).setText("alex@example.com");
        ((EditText) login.findViewById(R.id.edtPassword)).setText("newbie123");
        login.findViewById(R.id.btnLogin).performClick();
        // The login reply comes later, so this waits until a screen is started.
        JobTest.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // A user who never answered is asked about e-mail updates before anything else.
        EmailUpdatesActivity updates = JobTest.open(login, EmailUpdatesActivity.class).get();
        updates.findViewById(R.id.btnAbsolutely).performClick();
        JobTest.waitFor(() -> shadowOf(updates).peekNextStartedActivity() != null);
        JobTest.started(updates, EventsListActivity.class);
        // The yes answer is saved on the server as "1".
        assertEquals("1", StubServers.state().user("alex@example.com").shouldReceiveEmailUpdates);
    }

}
