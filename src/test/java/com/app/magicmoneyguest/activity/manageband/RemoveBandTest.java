package com.app.magicmoneyguest.activity.manageband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.JobTest;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.utilities.PreferenceData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;

/** J24, remove a band from my account: after the confirmation the server drops it and the home screen lists the rest. */
@RunWith(RobolectricTestRunner.class)
public class RemoveBandTest {

    @Before
    public void startServers() {
        JobTest.startStubs();
    }

    @Test
    public void removeBand() throws InterruptedException {
        ManageWristbandActivity manage = ManageBandJobs.openBand("0412B3D1");
        manage.findViewById(R.id.relRemoveBand).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ManageBandJobs.idle();

        assertNull(StubServers.state().band("0412B3D1"));
        assertEquals("The wristband has been removed from your account.", ShadowToast.getTextOfLatestToast());
        assertTrue(manage.isFinishing());
        assertEquals(1, AppGuestMM.preferenceData.getValueIntFromKey(PreferenceData.NO_OF_BANDS));
        RecyclerView bands = ManageBandJobs.backHome();
        assertEquals(1, bands.getAdapter().getItemCount());
        assertTrue(ManageBandJobs.rowText(bands, 0).contains("#0412A7C9"));
    }
}
