package com.app.magicmoneyguest;

import static org.junit.Assert.assertEquals;

import com.app.magicmoneyguest.activity.SplashActivity;
import com.app.magicmoneyguest.activity.scanreciept.EventsListActivity;
import com.app.magicmoneyguest.utilities.PreferenceData;
import com.app.magicmoneyguest.utilities.Utility;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServers;

/**
 * Upload credentials when the app returns to the foreground: the launcher's own fetch is the only one as the
 * app opens; leaving the app and coming back fetches them again.
 */
@RunWith(RobolectricTestRunner.class)
public class ReturnToForegroundTest {

    @Before
    public void startServers() {
        JobTest.startStubs();
    }

    @Test
    public void credentialsFetchedAgainOnReturn() throws InterruptedException {
        JobTest.loggedIn("jamie@example.com", 0);
        ActivityController<SplashActivity> splash = JobTest.launch();
        ActivityController<EventsListActivity> events = JobTest.open(splash.get(), EventsListActivity.class);
        // The splash is gone before the first wait, so its fetch is the only one made as the app
        // opens.
        splash.pause().stop().destroy();
        JobTest.waitFor(() -> !Utility.isEmpty(Utility.getAWSAccessKey()));

        // Home button, then back to the app.
        events.pause().stop();
        // Emptying the key means the next wait can only be met by a fetch made on return.
        AppGuestMM.preferenceData.setValue(PreferenceData.aws_access_key, "");
        events.restart().resume();
        JobTest.waitFor(() -> !Utility.isEmpty(Utility.getAWSAccessKey()));
        assertEquals(StubServers.state().aws.accessKey, Utility.getAWSAccessKey());
        // Two fetches in all: one as the app opened, one on return.
        assertEquals(2, Collections.frequency(StubServers.state().requests, "GetAWSCredentials"));
    }

}
