/*
 * Walks a band's leftover credit through the four-screen gift card flow against the stub servers,
 * twice. The first claim is made after the stub's balance changed behind the app's back and is
 * refused; the second succeeds. claim drives the screens forward and records their controllers in
 * flow. backTo then unwinds them from top to bottom, passing each RESULT_OK down and restarting
 * the manage screen. backTo must follow a claim, because it reads the flow that claim left.
 */
package com.app.magicmoneyguest.activity.giftbit;

import static com.app.magicmoneyguest.JobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.JobTest;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.activity.MainFragmentActivity;
import com.app.magicmoneyguest.activity.manageband.ManageWristbandActivity;
import com.app.magicmoneyguest.utilities.PreferenceData;
import com.app.magicmoneyguest.utilities.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServers;
import stubserver.StubState;

/**
 * Turn a band's leftover credit into a gift card from the manage screen: a claim after the band's balance
 * changed is refused and sends the user back to the refreshed band; the next claim moves the balance to the card.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftCardTest {

    /**
     * The controllers of the last claim, with manage first and the confirmation screen last. Each
     * claim replaces it, and backTo depends on it being set.
     */
    private ActivityController<?>[] flow;

    @Before
    public void startServers() {
        JobTest.startStubs();
    }

    @Test
    public void leftoverCreditBecomesGiftCard() throws InterruptedException {
        MainFragmentActivity home = JobTest.home().get();
        StubState.Band band = StubServers.state().band("0412A7C9");
        // Row 0 of the home list is the band under test, identified by its shown RFID.
        View row = JobTest.row(home.findViewById(R.id.recyclerViewBands), 0);
        assertEquals("#0412A7C9", text(row, R.id.txtWristbandID));
        row.findViewById(R.id.txtManageBand).performClick();
        ActivityController<ManageWristbandActivity> manage = JobTest.open(home, ManageWristbandActivity.class);
        View redeem = manage.get().findViewById(R.id.relRedeemToGift);
        // The redeem row shows once the band has loaded, so wait for it before tapping.
        JobTest.waitFor(() -> redeem.getVisibility() == View.VISIBLE);

        // A purchase at the fair after the offer was shown: the claim is refused and the band refreshed.
        band.balance = 30;
        // The 41.50 offer still comes from the balance loaded earlier, before the stub's balance
        // was changed to 30.
        claim(manage, "into a $41.50 Gift Card.");
        AlertDialog changed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your wristband/card balance has changed. Please go back and try again.",
                shadowOf(changed).getMessage().toString());
        // OK on the refusal sends the user back. backTo then checks that every screen above manage
        // finished with RESULT_OK.
        changed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        backTo(manage);
        // The reload is asynchronous, so poll until the stored offer becomes 29.00; the refreshed
        // balance is 30.00.
        JobTest.waitFor(() -> "29.00".equals(AppGuestMM.preferenceData.getValueFromKey(PreferenceData.REDEMPTION_DOLLAR_AMOUNT)));
        assertEquals("30.00", text(manage.get(), R.id.txtCreditBalance));
        // The refused claim created no card.
        assertEquals(0, StubServers.state().giftCards.size());

        // The second claim offers the refreshed 29.00 and is accepted.
        Activity confirm = claim(manage, "into a $29.00 Gift Card.");
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.linSuccess).getVisibility());
        // The whole balance left the band: 0, with no tolerance.
        assertEquals(0, band.balance, 0);
        StubState.GiftCard card = StubServers.state().giftCards.get(0);
        // The amount, vendor code and e-mail are joined into one string so a single check covers
        // all three.
        assertEquals("29.00 BOOKS jamie@example.com", card.amount + " " + card.vendorCode + " " + card.email);
        confirm.findViewById(R.id.btnOkayGreat).performClick();
        backTo(manage);
        // With nothing left to redeem, the redeem row hides.
        JobTest.waitFor(() -> redeem.getVisibility() == View.GONE);
        assertEquals("0.00", text(manage.get(), R.id.txtCreditBalance));
    }

    /** Redeem to gift card, Let's do it, the first vendor, Confirm with the account's e-mail; the reply comes in. */
    private Activity claim(ActivityController<ManageWristbandActivity> manage, String offer) throws InterruptedException {
        manage.get().findViewById(R.id.relRedeemToGift).performClick();
        // Stopped as the system would stop it when the next screen covers it; the restart in
        // backTo relies on this.
        manage.pause().stop();
        ActivityController<ConvertGiftCardAmountActivity> convert = JobTest.open(manage.get(), ConvertGiftCardAmountActivity.class);
        assertEquals(offer, text(convert.get(), R.id.txtLeftOverAmount));
        convert.get().findViewById(R.id.btnLetsDoIT).performClick();
        ActivityController<GiftCardVouchersActivity> vouchers = JobTest.open(convert.get(), GiftCardVouchersActivity.class);
        RecyclerView grid = vouchers.get().findViewById(R.id.recyclerViewVouchers);
        // Waits for the stub's three vendors; row 0 is the first.
        JobTest.waitFor(() -> grid.getAdapter().getItemCount() == 3);
        View vendor = JobTest.row(grid, 0);
        assertEquals("Corner Bookshop", text(vendor, R.id.txtBrandName));
        vendor.performClick();
        ActivityController<ConfirmEmailForGiftCardActivity> confirm = JobTest.open(vouchers.get(), ConfirmEmailForGiftCardActivity.class);
        confirm.get().findViewById(R.id.btnConfirmEmail).performClick();
        // The claim's reply has been handled once its progress dialog closes.
        JobTest.waitFor(() -> !Utility.checkProgressOpen());
        // Recorded bottom to top, replacing any earlier claim's flow.
        flow = new ActivityController<?>[] {manage, convert, vouchers, confirm};
        return confirm.get();
    }

    /** Each screen of the flow closes with RESULT_OK and hands it to the one below, down to the manage screen. */
    private void backTo(ActivityController<ManageWristbandActivity> manage) {
        // Drains the main looper so the finish calls queued by the taps have run.
        shadowOf(Looper.getMainLooper()).idle();
        // Runs down to i = 1, which hands the convert screen's result to manage. Manage itself is
        // not expected to finish.
        for (int i = flow.length - 1; i > 0; i--) {
            Activity done = (Activity) flow[i].get();
            assertTrue(done.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
            JobTest.returnTo((Activity) flow[i - 1].get(), done);
        }
        // restart then resume brings manage back to the foreground, matching the stop done in
        // claim.
        manage.restart().resume();
    }
}
