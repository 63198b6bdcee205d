package com.app.magicmoneyguest.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.JobTest;
import com.app.magicmoneyguest.activity.scanreciept.EventsListActivity;
import com.app.magicmoneyguest.utilities.PreferenceData;
import com.app.magicmoneyguest.utilities.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServers;

/**
 * Open the app: the launcher sends a logged-out user to log in; a logged-in user gets fresh upload
 * credentials and goes to the events list with no bands, or to the home screen with bands.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenAppTest {

    @Before
    public void startServers() {
        JobTest.startStubs();
    }

    @Test
    public void launcherRoutesByLoginAndBands() throws InterruptedException {
        // There is no session yet, so the launcher routes to log in.
        assertEquals(LoginActivity.class.getName(), openApp());

        // The session an earlier run of the app kept.
        JobTest.loggedIn("jamie@example.com", 0);

        // With a session and zero bands, the launcher routes to the events list.
        assertEquals(EventsListActivity.class.getName(), openApp());
        // The upload credentials arrive after the screen change, so the test waits for them.
        JobTest.waitFor(() -> !Utility.isEmpty(Utility.getAWSBucketName()));
        assertEquals(StubServers.state().aws.accessKey, Utility.getAWSAccessKey());
        assertEquals(StubServers.state().aws.bucket, Utility.getAWSBucketName());

        // Only the stored band count changes, and the launcher routes on that count.
        AppGuestMM.preferenceData.setValueInt(PreferenceData.NO_OF_BANDS, 2);
        assertEquals(MainFragmentActivity.class.getName(), openApp());
    }

    /** Launches the launcher, lets its pause pass and returns the screen it opens. */
    private String openApp() {
        ActivityController<SplashActivity> splash = JobTest.launch();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        // Torn down so that each call runs its own launcher.
        splash.pause().stop().destroy();
        return next.getComponent().getClassName();
    }

}
