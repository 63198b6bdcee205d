package com.app.magicmoneyguest.activity.manageband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.app.magicmoneyguest.JobTest;
import com.app.magicmoneyguest.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServers;
import stubserver.StubState;

/**
 * J23, replace a band with a new one: first by scanning the new band's package (the test plays the camera through
 * the scanner view's result handler), then by typing its barcode; the band keeps its credit under the new RFID.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplaceBandTest {

    @Before
    public void startServers() {
        JobTest.startStubs();
    }

    @Test
    public void replaceByScanAndByTyping() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ManageWristbandActivity manage = ManageBandJobs.openBand("0412A7C9");
        StubState.Band band = StubServers.state().band("0412A7C9");

        ReplaceBandActivity replace = openReplace(manage);
        ZXingScannerView scanner = (ZXingScannerView) ((FrameLayout) replace.findViewById(R.id.frameBarcodeView)).getChildAt(0);
        ZXingScannerView.ResultHandler camera = ReflectionHelpers.getField(scanner, "mResultHandler");
        camera.handleResult(new Result("PKG10019001", null, null, BarcodeFormat.CODE_128));
        ManageBandJobs.idle();
        assertTrue(replace.isFinishing());
        assertEquals("0412E001", band.bandRfid);
        ManageBandJobs.backToBand();
        assertEquals("#0412E001", ManageBandJobs.text(manage, R.id.txtWristbandRFID));
        assertEquals("42.50", ManageBandJobs.text(manage, R.id.txtCreditBalance));

        replace = openReplace(manage);
        replace.findViewById(R.id.txtUseKeyBoard).performClick();
        EditText barcode = replace.findViewById(R.id.edtBarcode);
        barcode.setText("PKG10019002");
        barcode.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ManageBandJobs.idle();
        assertTrue(replace.isFinishing());
        assertEquals("0412E002", band.bandRfid);
        ManageBandJobs.backToBand();
        assertEquals("#0412E002", ManageBandJobs.text(manage, R.id.txtWristbandRFID));
    }

    private static ReplaceBandActivity openReplace(ManageWristbandActivity manage) throws InterruptedException {
        manage.findViewById(R.id.relReplaceBand).performClick();
        return ManageBandJobs.open(ReplaceBandActivity.class, shadowOf(manage).getNextStartedActivity());
    }
}
