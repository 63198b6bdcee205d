package com.app.magicmoneyguest.activity.manageband;

import static com.app.magicmoneyguest.JobTest.text;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.app.magicmoneyguest.JobTest;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.activity.MainFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServers;
import stubserver.StubState;

/**
 * Reload a band from the home screen: the packs, add-ons and fee come from the server; the user picks 25
 * credits and three FastPasses, pays with the saved card and sees the success panel, then the new balance at home.
 * A reload the server refuses (the band was paused meanwhile) shows the failure panel with its message.
 */
@RunWith(RobolectricTestRunner.class)
public class ReloadBandTest {

    @Before
    public void startServers() {
        JobTest.startStubs();
    }

    @Test
    public void reloadBandWithCreditPackAndAddOn() throws InterruptedException {
        ActivityController<MainFragmentActivity> home = JobTest.home();
        StubState.Band band = StubServers.state().band("0412A7C9");

        band.hasLost = true;
        ReloadBandActivity refused = payForPackAndFastPass(home.get());
        JobTest.waitFor(() -> refused.findViewById(R.id.linAlertLayout).isShown());
        assertEquals(refused.getString(R.string.we_are_not_able_to_add_credits_to_your_band), text(refused, R.id.txtTitleMessage));
        assertEquals("This wristband is paused. Resume it before reloading.", text(refused, R.id.txtSubTitleMessage));
        assertEquals(42.5, band.balance, 0);
        refused.findViewById(R.id.btnOkay).performClick();

        band.hasLost = false;
        ReloadBandActivity reload = payForPackAndFastPass(home.get());
        JobTest.waitFor(() -> reload.findViewById(R.id.linAlertLayout).isShown());
        assertEquals("25.00 " + reload.getString(R.string.credits_reloaded),
                text(reload, R.id.txtReloadedCredits) + " " + text(reload, R.id.txtTitleMessage));
        assertEquals(67.5, band.balance, 0);
        assertEquals(5, band.addOns.get(1).remainingCount);
        reload.findViewById(R.id.btnOkay).performClick();

        home.pause().resume();
        RecyclerView bands = home.get().findViewById(R.id.recyclerViewBands);
        JobTest.waitFor(() -> "67.50".equals(text(JobTest.row(bands, 0), R.id.txtBalanceCredit)));
        assertEquals("67.50", text(JobTest.row(bands, 0), R.id.txtBalanceCredit));
    }

    /** From the home screen's Reload button: 25 credits and FastPass x3, paid with the saved card. */
    private static ReloadBandActivity payForPackAndFastPass(MainFragmentActivity home) throws InterruptedException {
        JobTest.row(home.findViewById(R.id.recyclerViewBands), 0).findViewById(R.id.txtReloadBand).performClick();
        ReloadBandActivity reload = JobTest.open(home, ReloadBandActivity.class).get();
        RecyclerView packs = reload.findViewById(R.id.recyclerViewCredits);
        RecyclerView addOns = reload.findViewById(R.id.recyclerViewAddons);
        JobTest.waitFor(() -> JobTest.row(addOns, 1) != null);
        JobTest.row(packs, 1).performClick();
        JobTest.row(addOns, 1).performClick();
        assertEquals("Pay $40.50", text(reload, R.id.txtPay));
        reload.findViewById(R.id.linPayButton).performClick();
        JobTest.pickSavedCard(reload);
        return reload;
    }
}
