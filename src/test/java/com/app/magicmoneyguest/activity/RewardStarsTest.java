/*
 * Drives the reward stars tab against the stub servers: it reads the total on the home screen,
 * redeems it through the dialog, and checks the barcode shown against the claim the stub recorded.
 * It then closes the dialog and checks the screen's empty state after the reload.
 */
package com.app.magicmoneyguest.activity;

import static com.app.magicmoneyguest.JobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.app.magicmoneyguest.JobTest;
import com.app.magicmoneyguest.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServers;
import stubserver.StubState;

/**
 * See and redeem reward stars: the rewards tab shows the total; redeeming shows the barcode the server made
 * for the stars; when the dialog closes the total is loaded again, now none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class RewardStarsTest {

    @Before
    public void startServers() {
        // Runs before each test, so the app always talks to running stubs.
        JobTest.startStubs();
    }

    @Test
    public void seeAndRedeemRewardStars() throws InterruptedException {
        MainFragmentActivity home = JobTest.home().get();
        View screen = home.getWindow().getDecorView();
        home.findViewById(R.id.txtTabRewardStars).performClick();
        assertEquals("1,250", text(screen, R.id.txtTotalStars));
        assertTrue(home.findViewById(R.id.btnRedeem).isEnabled());

        home.findViewById(R.id.btnRedeem).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View shown = dialog.getWindow().getDecorView();
        // The barcode number fills in asynchronously. Wait until it is non-empty before reading
        // the stub, or starClaims may still be empty and get(0) would throw.
        JobTest.waitFor(() -> !text(shown, R.id.txtBarcodeNumber).isEmpty());
        StubState.StarClaim claim = StubServers.state().starClaims.get(0);
        // The whole total of 1,250 shown on the tab is claimed.
        assertEquals(1250, claim.stars);
        assertEquals(claim.barcode, text(shown, R.id.txtBarcodeNumber));
        // A BitmapDrawable means a barcode image was drawn into the view.
        assertTrue(((ImageView) dialog.findViewById(R.id.imgBarcode)).getDrawable() instanceof BitmapDrawable);

        dialog.findViewById(R.id.btnClose).performClick();
        // Closing the dialog reloads the total asynchronously, so poll for "0". The empty-state
        // text, the tab count and the disabled button follow from that reload.
        JobTest.waitFor(() -> "0".equals(text(screen, R.id.txtTotalStars)));
        assertEquals("You have no Stars. \nPlay to collect!", text(screen, R.id.txtCollectedStars));
        assertEquals("Stars (0)", text(screen, R.id.txtTabRewardStars));
        assertFalse(home.findViewById(R.id.btnRedeem).isEnabled());
    }
}
