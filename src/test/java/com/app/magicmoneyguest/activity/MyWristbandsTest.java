/*
 * The home screen comes up with two bands from the stub server, and the checks read their rows.
 * The first row's photo is the last part to arrive, so the test waits for it before any other
 * check. The screen is then recreated and its balance changed on the stub. A reload must fetch
 * that new balance into the recreated list.
 */
package com.app.magicmoneyguest.activity;

import static com.app.magicmoneyguest.JobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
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

/**
 * List my wristbands: the home screen loads the bands of the fair an earlier run chose, each with its balance,
 * add-ons and photo; the coupon tab shows because the fair has coupons, and the star total stands in the rewards tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class MyWristbandsTest {

    @Before
    public void startServers() {
        JobTest.startStubs();
    }

    @Test
    public void listMyWristbands() throws InterruptedException {
        ActivityController<MainFragmentActivity> homeScreen = JobTest.home();
        MainFragmentActivity home = homeScreen.get();
        RecyclerView bands = home.findViewById(R.id.recyclerViewBands);
        // The first row already exists here, so its photo view can be held while waiting.
        ImageView photo = bands.getChildAt(0).findViewById(R.id.imgProfile);
        // The photo loads after the rows, so the rounded drawable shows that the row has finished
        // loading.
        JobTest.waitFor(() -> photo.getDrawable() instanceof RoundedBitmapDrawable);

        assertTrue(StubServers.state().requests.contains("GetListOfUserWristBands"));
        View jamie = bands.getChildAt(0);
        assertEquals("Jamie", text(jamie, R.id.txtBandUserName));
        // The balance is shown with two decimals.
        assertEquals("42.50", text(jamie, R.id.txtBalanceCredit));
        assertEquals("#0412A7C9", text(jamie, R.id.txtWristbandID));
        RecyclerView addOns = jamie.findViewById(R.id.recyclerGateAddons);
        // The add-on name carries a check-mark prefix, and its remaining count is shown in
        // brackets.
        assertEquals("\u2714FastPass", text(addOns.getChildAt(1), R.id.txtGateName));
        assertEquals(" (2 Remaining)", text(addOns.getChildAt(1), R.id.txtRemainingGate));
        assertTrue(photo.getDrawable() instanceof RoundedBitmapDrawable);

        View riley = bands.getChildAt(1);
        assertEquals("5.00", text(riley, R.id.txtBalanceCredit));
        // The second band has no plans, so the no-plans text shows.
        assertEquals(View.VISIBLE, riley.findViewById(R.id.txtNoPlans).getVisibility());

        assertEquals(View.VISIBLE, home.findViewById(R.id.txtTabCoupons).getVisibility());
        // The star total is written with a thousands comma.
        assertEquals("Stars (1,250)", text(home, R.id.txtTabRewardStars));

        // Turned, the screen is made again; reload shows the band's new balance.
        homeScreen.recreate();
        // The recreated screen has its own list view, so the earlier bands view is not reused.
        RecyclerView turned = JobTest.rows(homeScreen.get().findViewById(R.id.recyclerViewBands), 2);
        // Changed on the stub after the list loaded, so only a fresh request can show 50.
        StubServers.state().band("0412A7C9").balance = 50;
        // The right action button reloads the bands.
        homeScreen.get().findViewById(R.id.imgActionRight).performClick();
        // A balance of 50 is shown as 50.00.
        JobTest.waitFor(() -> "50.00".equals(text(JobTest.row(turned, 0), R.id.txtBalanceCredit)));
        assertEquals("50.00", text(JobTest.row(turned, 0), R.id.txtBalanceCredit));
    }
}
