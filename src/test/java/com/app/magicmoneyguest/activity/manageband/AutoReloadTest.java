package com.app.magicmoneyguest.activity.manageband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.app.magicmoneyguest.JobTest;
import com.app.magicmoneyguest.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;
import stubserver.StubState;

/**
 * J20, auto-reload: turn it on with a credit pack and a minimum balance, then off; it needs a balance above 5
 * credits and a saved card.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoReloadTest {

    @Before
    public void startServers() {
        JobTest.startStubs();
    }

    @Test
    public void autoReloadOnAndOff() throws InterruptedException {
        ManageWristbandActivity manage = ManageBandJobs.openBand("0412A7C9");
        StubState.Band band = StubServers.state().band("0412A7C9");
        AutoReloadBandActivity autoReload = openAutoReload(manage);
        RecyclerView packs = autoReload.findViewById(R.id.recyclerViewCredits);
        assertEquals("25.00", ManageBandJobs.rowText(packs, 1));
        ((EditText) autoReload.findViewById(R.id.edtAutoReloadCredit)).setText("8");
        ManageBandJobs.item(packs, 1).performClick();
        autoReload.findViewById(R.id.imgAutoReloadOnOFF).performClick();
        ManageBandJobs.idle();
        assertEquals(autoReload.getString(R.string.switch_on), ManageBandJobs.text(autoReload, R.id.txtAutoReloadOnOFF));
        assertTrue(band.isAutoReload);
        assertEquals(25.0, band.reloadCredit, 0);
        assertEquals(24.0, band.reloadAmount, 0);
        assertEquals(8.0, band.minimumBalance, 0);

        autoReload.findViewById(R.id.imgAutoReloadOnOFF).performClick();
        ManageBandJobs.idle();
        assertFalse(band.isAutoReload);
        assertTrue(autoReload.isFinishing());

        // Spent down to 5 credits: the switch stays off.
        band.balance = 5;
        manage.findViewById(R.id.imgActionRight).performClick();
        ManageBandJobs.idle();
        autoReload = openAutoReload(manage);
        int requests = StubServers.state().requests.size();
        autoReload.findViewById(R.id.imgAutoReloadOnOFF).performClick();
        assertEquals(autoReload.getString(R.string.your_wristband_must_have_at_least_6_credits_to_set_auto_reload),
                ShadowToast.getTextOfLatestToast());
        assertEquals(requests, StubServers.state().requests.size());

        // The saved card is deleted: the entry is off.
        StubServers.state().paymentMethods.clear();
        manage.findViewById(R.id.imgActionRight).performClick();
        ManageBandJobs.idle();
        assertFalse(manage.findViewById(R.id.relAutoReload).isEnabled());
    }

    private static AutoReloadBandActivity openAutoReload(ManageWristbandActivity manage) throws InterruptedException {
        manage.findViewById(R.id.relAutoReload).performClick();
        return ManageBandJobs.open(AutoReloadBandActivity.class, shadowOf(manage).getNextStartedActivity());
    }
}
