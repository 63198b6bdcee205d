/*
 * Uses a single home screen for the whole flow. It is paused while the claim screen runs and
 * resumed after that screen closes. The coupon row read before the claim is read again after the
 * resume, at the same position, to see its used state change. The stub state records the claim,
 * which is how the shown barcode is checked against the server.
 */
package com.app.magicmoneyguest.activity;

import static com.app.magicmoneyguest.JobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.magicmoneyguest.JobTest;
import com.app.magicmoneyguest.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServers;
import stubserver.StubState;

/**
 * Browse the coupons and claim one: the coupons tab lists the fair's coupons; claiming a plan coupon gets its
 * barcode from the server and shows it; back on the home screen the coupon shows as used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class CouponsTest {

    @Before
    public void startServers() {
        JobTest.startStubs();
    }

    @Test
    public void browseAndClaimACoupon() throws InterruptedException {
        ActivityController<MainFragmentActivity> home = JobTest.home();
        home.get().findViewById(R.id.txtTabCoupons).performClick();
        RecyclerView coupons = home.get().findViewById(R.id.recyclerViewCoupons);
        // The list fills from the server's reply, so the test waits for all three rows before
        // reading row 1.
        JobTest.waitFor(() -> coupons.getChildCount() == 3);
        View bonus = coupons.getChildAt(1);
        assertEquals("5 Bonus Credits", text(bonus, R.id.txtCouponDetails));
        assertEquals(View.VISIBLE, bonus.findViewById(R.id.linCouponUnUsed).getVisibility());

        // The claim button starts the claim screen; the home screen is paused before it is opened.
        bonus.findViewById(R.id.btnClaim).performClick();
        home.pause();
        ClaimCouponActivity claim = JobTest.open(home.get(), ClaimCouponActivity.class).get();
        // The barcode number arrives from the server, so the field is empty until the reply is
        // handled.
        JobTest.waitFor(() -> !text(claim, R.id.txtBarcodeNumber).isEmpty());

        // The stub records the claim under these two ids; a non-null record shows the claim
        // request reached it.
        StubState.CouponClaim claimed = StubServers.state().couponClaim(101, 302);
        assertNotNull(claimed);
        assertEquals(claimed.barcode, text(claim, R.id.txtBarcodeNumber));
        assertTrue(((ImageView) claim.findViewById(R.id.imgPlanBarcode)).getDrawable() instanceof BitmapDrawable);
        assertEquals("County Summer Fair", text(claim, R.id.txtFairName));

        // The left action button closes the claim screen without starting another.
        claim.findViewById(R.id.imgActionLeft).performClick();
        assertTrue(claim.isFinishing());
        home.resume();
        // After the resume the list reloads, so the wait checks both the row count and the used
        // mark on row 1.
        JobTest.waitFor(() -> coupons.getChildCount() == 3
                && coupons.getChildAt(1).findViewById(R.id.linCouponUsed).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, coupons.getChildAt(1).findViewById(R.id.linCouponUsed).getVisibility());
        assertEquals(View.GONE, coupons.getChildAt(1).findViewById(R.id.linCouponUnUsed).getVisibility());
    }
}
