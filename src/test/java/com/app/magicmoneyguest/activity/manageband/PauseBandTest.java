package com.app.magicmoneyguest.activity.manageband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.app.magicmoneyguest.JobTest;
import com.app.magicmoneyguest.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;
import stubserver.StubState;

/** J21, pause a lost band, then resume it: the server holds the band's state and the entry tells the next step. */
@RunWith(RobolectricTestRunner.class)
public class PauseBandTest {

    @Before
    public void startServers() {
        JobTest.startStubs();
    }

    @Test
    public void pauseAndResume() throws InterruptedException {
        ManageWristbandActivity manage = ManageBandJobs.openBand("0412B3D1");
        StubState.Band band = StubServers.state().band("0412B3D1");
        assertEquals(manage.getString(R.string.pause_lost_wristband), ManageBandJobs.text(manage, R.id.txtPauseResumeBand));

        manage.findViewById(R.id.relPauseLost).performClick();
        ManageBandJobs.idle();
        assertTrue(band.hasLost);
        assertEquals(manage.getString(R.string.resume_use), ManageBandJobs.text(manage, R.id.txtPauseResumeBand));

        manage.findViewById(R.id.relPauseLost).performClick();
        ManageBandJobs.idle();
        assertFalse(band.hasLost);
        assertEquals(manage.getString(R.string.pause_lost_wristband), ManageBandJobs.text(manage, R.id.txtPauseResumeBand));
    }
}
