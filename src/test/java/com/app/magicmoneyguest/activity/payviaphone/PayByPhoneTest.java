package com.app.magicmoneyguest.activity.payviaphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.JobTest;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.activity.LiabilityReleaseActivity;
import com.app.magicmoneyguest.activity.MainFragmentActivity;
import com.app.magicmoneyguest.activity.manageband.ManageWristbandActivity;
import com.app.magicmoneyguest.activity.scanreciept.EventsDetailsActivity;
import com.app.magicmoneyguest.utilities.PreferenceData;
import com.app.magicmoneyguest.utilities.Utility;
import com.bralavan.consumersdk.views.payment.accounts.PaymentAccountsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServers;
import stubserver.StubState;

/**
 * J14 buy a pay-by-phone card with a plan, J15 with a custom amount of credit, J16 convert a band to pay-by-phone:
 * the verification or band photo goes to the upload bucket, the user confirms and picks the saved card, and the
 * server creates or converts the card.
 */
@RunWith(RobolectricTestRunner.class)
public class PayByPhoneTest {

    private StubState.User jamie;

    @Before
    public void startServers() throws InterruptedException {
        JobTest.startStubs();
        jamie = JobTest.loggedIn("jamie@example.com", 2);
        // The upload credentials the app fetches when it starts.
        new Utility().callGetAwsTokenWebService(RuntimeEnvironment.getApplication());
        JobTest.waitFor(() -> !Utility.isEmpty(Utility.getAWSBucketName()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void buyCardWithPlan() throws InterruptedException {
        StubState.Fair fair = StubServers.state().fair(1);
        LoadPlansPayByPhoneActivity plans = welcomeWithPhoto(fair, fair.events.get(0));
        RecyclerView list = plans.findViewById(R.id.recyclerViewPlans);
        JobTest.waitFor(() -> list.getChildCount() > 0);
        assertEquals("$1.00", ((TextView) plans.findViewById(R.id.txtLooseCredit)).getText().toString());
        assertEquals("25 Credits", ((TextView) list.getChildAt(1).findViewById(R.id.txtPlanName)).getText().toString());
        list.getChildAt(1).findViewById(R.id.linPlans).performClick();
        assertEquals("Pay $26.00", ((TextView) plans.findViewById(R.id.txtPay)).getText().toString());
        assertEquals("Includes a $2.00 convenience charge.",
                ((TextView) plans.findViewById(R.id.txtFees)).getText().toString());

        plans.findViewById(R.id.txtPay).performClick();
        StubState.Band card = confirmAndPay(plans, fair.events.get(0));
        assertEquals(25, card.balance, 0.001);
        assertEquals(26, card.chargedAmount, 0.001);
        assertTrue(card.hasAgreedLiabilityRelease);

        // The home screen lists the new card; its screen shows the QR code a reader scans.
        MainFragmentActivity home = next(plans, MainFragmentActivity.class);
        RecyclerView bands = home.findViewById(R.id.recyclerViewBands);
        JobTest.waitFor(() -> bands.getAdapter() != null && bands.getAdapter().getItemCount() == 3);
        View row = row(bands, 2);
        assertEquals("#" + card.bandRfid, ((TextView) row.findViewById(R.id.txtWristbandID)).getText().toString());
        assertEquals("Pay By\nPhone", ((TextView) row.findViewById(R.id.txtCardType)).getText().toString());
        row.findViewById(R.id.txtManageBand).performClick();
        ManageWristbandActivity manage = next(home, ManageWristbandActivity.class);
        ImageView qr = manage.findViewById(R.id.imgQrCode);
        assertEquals(View.VISIBLE, qr.getVisibility());
        assertNotNull(qr.getDrawable());
    }

    @Test
    public void buyCardWithCustomCredit() throws InterruptedException {
        StubState.Fair fair = StubServers.state().fair(2);
        LoadPlansPayByPhoneActivity plans = welcomeWithPhoto(fair, fair.events.get(0));
        JobTest.waitFor(() -> ((RecyclerView) plans.findViewById(R.id.recyclerViewPlans)).getChildCount() > 0);
        assertEquals("$1.25", ((TextView) plans.findViewById(R.id.txtLooseCredit)).getText().toString());
        plans.findViewById(R.id.linCustomCredits).performClick();
        CustomCreditPBPActivity custom = next(plans, CustomCreditPBPActivity.class);

        // Seven half-credit steps: 3.5 credits at $1.25 and the $1.00 fee.
        SeekBar slider = custom.findViewById(R.id.seekBarCredit);
        shadowOf(slider).getOnSeekBarChangeListener().onStartTrackingTouch(slider);
        slider.setProgress(7);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        assertEquals("3.50", ((TextView) custom.findViewById(R.id.txtCustomCredit)).getText().toString());
        assertEquals("Pay $5.38", ((TextView) custom.findViewById(R.id.btnPay)).getText().toString());

        custom.findViewById(R.id.btnPay).performClick();
        StubState.Band card = confirmAndPay(custom, fair.events.get(0));
        assertEquals(3.5, card.balance, 0.001);
        assertEquals(5.38, card.chargedAmount, 0.001);
        assertEquals(MainFragmentActivity.class.getName(),
                shadowOf(custom).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void convertBandToPayByPhone() throws InterruptedException {
        AppGuestMM.preferenceData.setValueInt(PreferenceData.MAIN_FAIR_ID, 1); // the fair the home screen shows
        MainFragmentActivity home = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        RecyclerView bands = home.findViewById(R.id.recyclerViewBands);
        JobTest.waitFor(() -> bands.getAdapter() != null && bands.getAdapter().getItemCount() == 2);
        row(bands, 1).findViewById(R.id.txtManageBand).performClick();
        ActivityController<ManageWristbandActivity> manageScreen = Robolectric.buildActivity(
                ManageWristbandActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        ManageWristbandActivity manage = manageScreen.get();
        StubState.Band riley = StubServers.state().band("0412B3D1");

        // The band has no photo: "Use phone to pay" asks for one, and the photo goes to the band first.
        manage.findViewById(R.id.relUsePhoneToPay).performClick();
        takePhoto(manage);
        JobTest.waitFor(() -> !riley.photoUrl.isEmpty() && shadowOf(manage).peekNextStartedActivity() != null);
        assertStored(riley.photoUrl);

        WelcomeToPBPActivity welcome = next(manage, WelcomeToPBPActivity.class);
        JobTest.waitFor(() -> welcome.findViewById(R.id.txtFees).getVisibility() == View.VISIBLE);
        assertEquals("Riley  #0412B3D1", ((TextView) welcome.findViewById(R.id.txtBandName)).getText().toString());
        assertEquals("A $2.00 convenience charge applies.",
                ((TextView) welcome.findViewById(R.id.txtFees)).getText().toString());
        welcome.findViewById(R.id.btnContinue).performClick();
        pickSavedCard(welcome);
        JobTest.waitFor(welcome::isFinishing);
        assertTrue(riley.isPayByPhone);
        assertEquals(12, riley.chargedAmount, 0.001);
        assertTrue(AppGuestMM.isCallMainScreenAPI);

        // Back on the band's screen, it loads the band again and shows its QR code.
        manageScreen.pause().resume();
        JobTest.waitFor(() -> manage.findViewById(R.id.imgQrCode).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, manage.findViewById(R.id.relUsePhoneToPay).getVisibility());
    }

    /** From the event's details (and its release, when it has one) to the plans, with a verification photo taken. */
    private LoadPlansPayByPhoneActivity welcomeWithPhoto(StubState.Fair fair, StubState.Event event)
            throws InterruptedException {
        chooseEvent(fair, event);
        EventsDetailsActivity details = Robolectric.buildActivity(EventsDetailsActivity.class).setup().get();
        details.findViewById(R.id.btnUsePhoneToPay).performClick();
        Activity before = details;
        if (event.isLiabilityReleaseEnabled) {
            LiabilityReleaseActivity release = next(details, LiabilityReleaseActivity.class);
            release.findViewById(R.id.linAgree).performClick();
            before = release;
        }
        WelcomeToPBPActivity welcome = next(before, WelcomeToPBPActivity.class);
        JobTest.waitFor(() -> !Utility.checkProgressOpen());

        welcome.findViewById(R.id.imgProfile).performClick();
        takePhoto(welcome);
        JobTest.waitFor(() -> !Utility.isEmpty(AppGuestMM.preferenceData.getValueFromKey(PreferenceData.VERIFICATION_PHOTO_URL)));
        assertStored(AppGuestMM.preferenceData.getValueFromKey(PreferenceData.VERIFICATION_PHOTO_URL));
        welcome.findViewById(R.id.btnContinue).performClick();
        return next(welcome, LoadPlansPayByPhoneActivity.class);
    }

    /** What the events list stores when the user picks the event. */
    private static void chooseEvent(StubState.Fair fair, StubState.Event event) {
        PreferenceData p = AppGuestMM.preferenceData;
        p.setValueInt(PreferenceData.SELECTED_FAIR_ID, fair.id);
        p.setValue(PreferenceData.SELECTED_FAIR_NAME, fair.name);
        p.setValueInt(PreferenceData.SELECTED_EVENT_ID, event.id);
        p.setValue(PreferenceData.SELECTED_EVENT_NAME, event.name);
        p.setValue(PreferenceData.SELECTED_EVENT_DURATION, event.eventDuration);
        p.setValue(PreferenceData.SELECTED_EVENT_ADDRESS, event.address);
        p.setValue(PreferenceData.SELECTED_EVENT_LIABILITY_TEXT, event.liabilityLegalText);
        p.setValueBoolean(PreferenceData.SELECTED_EVENT_LIABILITY_ENABLE, event.isLiabilityReleaseEnabled);
    }

    /** Chooses "Take photo"; the camera writes a picture to the file the app gave it and returns. */
    private static void takePhoto(Activity activity) {
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 120, 40));
        try (OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(),
                output.getLastPathSegment()))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** The upload bucket holds the picture at the URL the app stored. */
    private static void assertStored(String url) {
        String key = url.replaceFirst("https://([^.]+)\\.s3\\.amazonaws\\.com/", "$1/");
        assertTrue(url, StubServers.state().objects.containsKey(key));
        assertTrue(StubServers.state().objects.get(key).data.length > 0);
    }

    /** Confirms the event in the dialog, picks the saved card and returns the card the server made. */
    private StubState.Band confirmAndPay(Activity screen, StubState.Event event) throws InterruptedException {
        Dialog confirmation = ShadowDialog.getLatestDialog();
        assertEquals(event.name, ((TextView) confirmation.findViewById(R.id.txtEventName)).getText().toString());
        confirmation.findViewById(R.id.btnConfirmEvent).performClick();
        int before = StubServers.state().bandsOf(jamie.id).size();
        pickSavedCard(screen);
        JobTest.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        StubState.Band card = StubServers.state().bandsOf(jamie.id).get(before);
        assertTrue(card.isPayByPhone);
        assertEquals(AppGuestMM.preferenceData.getValueFromKey(PreferenceData.VERIFICATION_PHOTO_URL), card.photoUrl);
        return card;
    }

    /** The saved cards screen the app opened: the user taps the saved card, which goes back to the app. */
    private static void pickSavedCard(Activity caller) throws InterruptedException {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        PaymentAccountsActivity accounts = Robolectric.buildActivity(PaymentAccountsActivity.class, intent).setup().get();
        RecyclerView list = accounts.findViewById(com.bralavan.ccconsumersdk.R.id.recycler_view_accounts);
        JobTest.waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        assertTrue(accounts.isFinishing());
        shadowOf(caller).receiveResult(intent, shadowOf(accounts).getResultCode(), shadowOf(accounts).getResultIntent());
    }

    /** The list's row at the position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The screen the app started from this one, as Android creates it. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
