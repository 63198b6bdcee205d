package com.app.magicmoneyguest.activity.manageband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.app.magicmoneyguest.JobTest;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.activity.manageband.payment.PBPBarcodeFullViewActivity;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;

/**
 * J27, a pay-by-phone band's QR code full screen for a reader, and its pass added to Google Pay: the pass JWT comes
 * from the pass service and goes to Google Pay's save link (Google Pay itself is not on this host: the test reads
 * the intent), from the full screen and from the manage screen's button alike.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePayPassTest {

    private static final String SAVE_TO_GOOGLE_PAY = "https://www.android.com/payapp/savetoandroidpay/";

    @Before
    public void startServers() {
        JobTest.startStubs();
    }

    @Test
    public void fullScreenQrAndGooglePayPass() throws Exception {
        StubServers.state().band("0412A7C9").isPayByPhone = true;
        ManageWristbandActivity manage = ManageBandJobs.openBand("0412A7C9");
        manage.findViewById(R.id.imgQrCode).performClick();
        PBPBarcodeFullViewActivity full = ManageBandJobs.open(PBPBarcodeFullViewActivity.class, shadowOf(manage).getNextStartedActivity());
        assertEquals("0412A7C9", ManageBandJobs.qrCode((ImageView) full.findViewById(R.id.imgQrCode)));

        full.findViewById(R.id.imgGpayPass).performClick();
        ManageBandJobs.idle();
        String claims = passClaims(shadowOf(full).getNextStartedActivity());
        assertTrue(claims, claims.contains("\"barcode\":{\"type\":\"qrCode\",\"value\":\"0412A7C9\"}"));
        assertTrue(claims, claims.contains("\"ticketHolderName\":\"Jamie Rivers\""));

        manage.findViewById(R.id.imgGpayPass).performClick();
        ManageBandJobs.idle();
        assertTrue(passClaims(shadowOf(manage).getNextStartedActivity()).contains("\"value\":\"0412A7C9\""));
    }

    /** The claims of the pass JWT that the Google Pay intent carries. */
    private static String passClaims(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        String link = intent.getDataString();
        assertTrue(link, link.startsWith(SAVE_TO_GOOGLE_PAY));
        String[] jwt = link.substring(SAVE_TO_GOOGLE_PAY.length()).split("\\.");
        assertEquals(3, jwt.length);
        return new String(Base64.getUrlDecoder().decode(jwt[1]), StandardCharsets.UTF_8);
    }
}
