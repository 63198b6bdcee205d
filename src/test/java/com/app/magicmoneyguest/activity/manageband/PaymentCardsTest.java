package com.app.magicmoneyguest.activity.manageband;

import static com.app.magicmoneyguest.JobTest.text;
import static com.app.magicmoneyguest.JobTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.magicmoneyguest.JobTest;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.activity.MainFragmentActivity;
import com.bbpos.bbdevice.BBDeviceController;
import com.bralavan.consumersdk.views.payment.accounts.PaymentAccountsActivity;
import com.bralavan.consumersdk.views.payment.createaccount.CreateAccountActivity;
import com.bralavan.consumersdk.views.payment.editaccount.EditAccountActivity;

import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServers;
import stubserver.StubState;

/**
 * Manage saved payment cards from a band's manage screen: the saved card is listed; a card typed with a number
 * that fails the check gets the SDK's message and a past expiry cannot be saved; a typed card and a swiped card are
 * tokenized and saved; a card that is not the default is deleted; a card is edited, and keeps its details on the
 * screen when the phone turns. The Android Pay part stays hidden while the wallet is not ready to pay.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentCardsTest {

    @Before
    public void startServers() {
        JobTest.startStubs();
    }

    @Test
    public void manageSavedCards() throws InterruptedException {
        MainFragmentActivity home = JobTest.home().get();
        JobTest.row(home.findViewById(R.id.recyclerViewBands), 0).findViewById(R.id.txtManageBand).performClick();
        ManageWristbandActivity manage = JobTest.open(home, ManageWristbandActivity.class).get();
        manage.findViewById(R.id.relPayment).performClick();
        PaymentAccountsActivity cards = JobTest.open(manage, PaymentAccountsActivity.class).get();
        RecyclerView list = cards.findViewById(R.id.recycler_view_accounts);
        JobTest.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("1111", last4(list, 0));
        assertEquals(View.GONE, cards.findViewById(R.id.linear_layout_android_pay).getVisibility());

        // Typed: a number that fails the check gets the SDK's message; a past expiry keeps Save off.
        cards.findViewById(R.id.button_add_new_card).performClick();
        CreateAccountActivity create = JobTest.open(cards, CreateAccountActivity.class).get();
        EditText number = create.findViewById(R.id.edit_text_card_number);
        EditText expiry = create.findViewById(R.id.edit_text_expiration_date);
        type(number, "5555555555554440");
        type(expiry, "1230");
        create.findViewById(R.id.button_create_account).performClick();
        JobTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Card Secure response error: Invalid card number",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        ShadowDialog.getLatestDialog().dismiss();
        number.setText("");
        type(number, "5555555555554444");
        expiry.setText("");
        type(expiry, "0120");
        assertFalse(create.findViewById(R.id.button_create_account).isEnabled());
        assertEquals(R.drawable.ic_validation_error, shadowOf(((ImageView) create.findViewById(
                R.id.image_view_valid_expiration_date)).getDrawable()).getCreatedFromResId());
        assertEquals(1, StubServers.state().paymentMethodsOf(101).size());

        // Typed: a valid card is tokenized and saved, and the list shows it.
        expiry.setText("");
        type(expiry, "1230");
        type(create.findViewById(R.id.edit_text_zip), "08608");
        type(create.findViewById(R.id.edit_text_name), "Jamie Rivers");
        create.findViewById(R.id.button_create_account).performClick();
        JobTest.waitFor(create::isFinishing);
        JobTest.returnTo(cards, create);
        JobTest.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("4444", last4(list, 1));
        StubState.PaymentMethod typed = StubServers.state().paymentMethodsOf(101).get(1);
        assertEquals("MC 1230 08608", typed.accountType + " " + typed.expiry + " " + typed.postal);

        // Swiped: the reader hands the card's data, the SDK tokenizes it (CZ) and the card is saved.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        cards.findViewById(R.id.button_add_new_card).performClick();
        CreateAccountActivity swipe = JobTest.open(cards, CreateAccountActivity.class).get();
        BBDeviceController.BBDeviceControllerListener reader = BBDeviceController.getCurrentListener();
        reader.onAudioDevicePlugged();
        reader.onWaitingForCard(BBDeviceController.CheckCardMode.SWIPE_OR_INSERT);
        JobTest.waitFor(() -> swipe.findViewById(R.id.relative_layout_swipe_card).isShown());
        Hashtable<String, String> card = new Hashtable<>();
        card.put("maskedPAN", "378282XXXXX0005");
        card.put("expiryDate", "2811");
        card.put("cardholderName", "JAMIE RIVERS");
        card.put("encTrack2", "8F3A11C2D4E5F60718293A4B5C6D7E8F");
        card.put("ksn", "FFFF9876543210E00001");
        reader.onReturnCheckCardResult(BBDeviceController.CheckCardResult.MSR, card);
        JobTest.waitFor(swipe::isFinishing);
        JobTest.returnTo(cards, swipe);
        JobTest.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("0005", last4(list, 2));
        StubState.PaymentMethod swiped = StubServers.state().paymentMethodsOf(101).get(2);
        assertEquals("AMEX 1128", swiped.accountType + " " + swiped.expiry);

        // Delete: a long press on the default card does nothing; on another card it asks, then deletes.
        ShadowDialog.reset();
        JobTest.row(list, 0).performLongClick();
        assertNull(ShadowDialog.getLatestDialog());
        JobTest.row(list, 2).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobTest.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("1111 4444", last4(list, 0) + " " + last4(list, 1));
        assertEquals(2, StubServers.state().paymentMethodsOf(101).size());

        // Edit: the typed card gets a new ZIP code through the bridge's update and keeps its cardholder name.
        cards.findViewById(R.id.button_edit).performClick();
        JobTest.row(list, 1).performClick();
        ActivityController<EditAccountActivity> editing = JobTest.open(cards, EditAccountActivity.class);
        ((EditText) editing.get().findViewById(R.id.edit_text_zip)).setText("08619");
        // Turned while editing: the card's type and last four show again and the typed ZIP code stays.
        EditAccountActivity edit = editing.recreate().get();
        assertEquals("MC 4444 08619", text(edit, R.id.text_view_account_type) + " "
                + text(edit, R.id.text_view_account_last_four) + " " + text(edit, R.id.edit_text_zip));
        edit.findViewById(R.id.button_save_account).performClick();
        JobTest.waitFor(edit::isFinishing);
        assertEquals("08619 1230 Jamie Rivers", typed.postal + " " + typed.expiry + " " + typed.name);
    }

    private static String last4(RecyclerView list, int position) {
        return text(JobTest.row(list, position), R.id.text_view_account_last_four);
    }
}
