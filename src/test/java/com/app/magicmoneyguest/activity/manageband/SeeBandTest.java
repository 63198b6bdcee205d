package com.app.magicmoneyguest.activity.manageband;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.magicmoneyguest.JobTest;
import com.app.magicmoneyguest.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;
import stubserver.StubState;

/**
 * J17, see one band from its row on the home screen: balance, add-ons and, for a pay-by-phone band, the QR code a
 * reader scans; the refresh icon fetches the band again.
 */
@RunWith(RobolectricTestRunner.class)
public class SeeBandTest {

    @Before
    public void startServers() {
        JobTest.startStubs();
    }

    @Test
    public void seeOneBand() throws Exception {
        StubState.Band band = StubServers.state().band("0412A7C9");
        band.isPayByPhone = true;
        ManageWristbandActivity manage = ManageBandJobs.openBand("0412A7C9");

        assertEquals("County Summer Fair", ManageBandJobs.text(manage, R.id.txtFairName));
        assertEquals("#0412A7C9", ManageBandJobs.text(manage, R.id.txtWristbandRFID));
        assertEquals("Jamie", ManageBandJobs.text(manage, R.id.edtBandUserName));
        assertEquals("42.50", ManageBandJobs.text(manage, R.id.txtCreditBalance));
        assertEquals(manage.getString(R.string.credits), ManageBandJobs.text(manage, R.id.txtCreditLabel));
        RecyclerView addOns = manage.findViewById(R.id.recyclerGateAddons);
        assertEquals("\u2714Unlimited Rides (1 Remaining)", ManageBandJobs.rowText(addOns, 0));
        assertEquals("\u2714FastPass (2 Remaining)", ManageBandJobs.rowText(addOns, 1));
        ImageView qr = manage.findViewById(R.id.imgQrCode);
        assertEquals(View.VISIBLE, qr.getVisibility());
        assertEquals("0412A7C9", ManageBandJobs.qrCode(qr));
        assertEquals(View.GONE, manage.findViewById(R.id.relRemoveBand).getVisibility());

        // Spent at the fair meanwhile.
        band.balance = 0.5;
        manage.findViewById(R.id.imgActionRight).performClick();
        ManageBandJobs.idle();
        assertEquals("0.50", ManageBandJobs.text(manage, R.id.txtCreditBalance));
        assertEquals(manage.getString(R.string.credit), ManageBandJobs.text(manage, R.id.txtCreditLabel));
    }
}
