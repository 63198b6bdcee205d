package com.app.magicmoneyguest.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.activity.scanreciept.EventsListActivity;
import com.app.magicmoneyguest.utilities.PreferenceData;
import com.app.magicmoneyguest.utilities.Utility;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServers;
import stubserver.StubState;

/**
 * J1, open the app: the launcher sends a logged-out user to log in; a logged-in user gets fresh upload
 * credentials and goes to the events list with no bands, or to the home screen with bands.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenAppTest {

    @Before
    public void startServers() {
        StubServers.start();
        StubServers.reset();
    }

    @Test
    public void launcherRoutesByLoginAndBands() throws InterruptedException {
        assertEquals(LoginActivity.class.getName(), openApp());

        // The session an earlier run of the app kept.
        StubState.User user = StubServers.state().user("jamie@example.com");
        user.loggedIn = true;
        user.token = "J1-SESSION";
        PreferenceData preferenceData = AppGuestMM.preferenceData;
        preferenceData.setValueBoolean(PreferenceData.IS_LOGGED_IN, true);
        preferenceData.setValue(PreferenceData.USER_ID, "" + user.id);
        preferenceData.setValue(PreferenceData.USER_TOKEN, user.token);
        preferenceData.setValueInt(PreferenceData.NO_OF_BANDS, 0);

        assertEquals(EventsListActivity.class.getName(), openApp());
        waitFor(() -> !Utility.isEmpty(Utility.getAWSAccessKey()));
        assertEquals(StubServers.state().aws.accessKey, Utility.getAWSAccessKey());
        assertEquals(StubServers.state().aws.bucket, Utility.getAWSBucketName());

        preferenceData.setValueInt(PreferenceData.NO_OF_BANDS, 2);
        assertEquals(MainFragmentActivity.class.getName(), openApp());
    }

    /** Launches the launcher, lets its pause pass and returns the screen it opens. */
    private String openApp() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        splash.pause().stop().destroy();
        return next.getComponent().getClassName();
    }

    private interface Condition {
        boolean holds();
    }

    /** Runs the main thread until the condition holds, while the server's reply comes in; ten seconds at most. */
    private static void waitFor(Condition condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.holds() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
