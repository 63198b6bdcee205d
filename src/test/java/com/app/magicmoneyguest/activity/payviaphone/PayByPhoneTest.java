/*
 * Runs three pay-by-phone journeys end to end against the stub servers: buying a card from a plan,
 * buying one with a custom amount picked on a slider, and converting an existing band. The two
 * purchase tests share two helpers. welcomeWithPhoto stores the event choice in preferences, walks
 * the details, optional release and welcome screens, and uploads a verification photo.
 * confirmAndPay confirms the event dialog, pays with the saved card and returns the band the
 * server added for the user. Checks read the views for what the user sees and the stub state for
 * what the server recorded.
 */
package com.app.magicmoneyguest.activity.payviaphone;

import static com.app.magicmoneyguest.JobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;
import stubserver.StubState;

/**
 * Buy a pay-by-phone card with a plan or with a custom amount of credit, or convert a band to pay-by-phone:
 * the verification or band photo goes to the upload bucket, the user confirms and picks the saved card, and the
 * server creates or converts the card.
 */
@RunWith(RobolectricTestRunner.class)
public class PayByPhoneTest {

    private StubState.User jamie;

    @Before
    public void startServers() throws InterruptedException {
        JobTest.startStubs();
        // The returned user is kept so a new card can be found among this user's bands in the stub
        // state.
        jamie = JobTest.loggedIn("jamie@example.com", 2);
        JobTest.uploadCredentials();
        // Granting camera and storage up front lets the photo steps reach the camera path without
        // a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void buyCardWithPlan() throws InterruptedException {
        StubState.Fair fair = StubServers.state().fair(1);
        // Fair 1's first event sets the loose credit price and plans that the asserts below
        // expect.
        LoadPlansPayByPhoneActivity plans = welcomeWithPhoto(fair, fair.events.get(0));
        RecyclerView list = plans.findViewById(R.id.recyclerViewPlans);
        assertEquals("$1.00", text(plans, R.id.txtLooseCredit));
        assertEquals("25 Credits", text(list.getChildAt(1), R.id.txtPlanName));
        // The second row is the 25-credit plan; choosing it is what fills the Pay label and the
        // fee text.
        list.getChildAt(1).findViewById(R.id.linPlans).performClick();
        assertEquals("Pay $26.00", text(plans, R.id.txtPay));
        assertEquals("Includes a $2.00 convenience charge.", text(plans, R.id.txtFees));

        plans.findViewById(R.id.txtPay).performClick();
        // The Pay click leaves the event confirmation dialog showing, and confirmAndPay takes it
        // from there.
        StubState.Band card = confirmAndPay(plans, fair.events.get(0));
        assertEquals(25, card.balance, 0.001);
        assertEquals(26, card.chargedAmount, 0.001);
        assertTrue(card.hasAgreedLiabilityRelease);

        // The home screen lists the new card; its screen shows the QR code a reader scans.
        MainFragmentActivity home = JobTest.open(plans, MainFragmentActivity.class).get();
        // The new card is expected as the third row, so the list must first hold three rows.
        View row = JobTest.row(JobTest.rows(home.findViewById(R.id.recyclerViewBands), 3), 2);
        assertEquals("#" + card.bandRfid, text(row, R.id.txtWristbandID));
        assertEquals("Pay By\nPhone", text(row, R.id.txtCardType));
        row.findViewById(R.id.txtManageBand).performClick();
        ManageWristbandActivity manage = JobTest.open(home, ManageWristbandActivity.class).get();
        ImageView qr = manage.findViewById(R.id.imgQrCode);
        assertEquals(View.VISIBLE, qr.getVisibility());
        assertNotNull(qr.getDrawable());

        // Opened again for another card, the plans screen has none chosen: Pay asks for one.
        LoadPlansPayByPhoneActivity again = Robolectric.buildActivity(LoadPlansPayByPhoneActivity.class,
                plans.getIntent()).setup().get();
        // Plans load asynchronously, so Pay is pressed only once rows exist; otherwise the toast
        // could come from an empty list.
        JobTest.waitFor(() -> ((RecyclerView) again.findViewById(R.id.recyclerViewPlans)).getChildCount() > 0);
        // Clearing recorded dialogs makes the null check below cover only this Pay click.
        ShadowDialog.reset();
        again.findViewById(R.id.txtPay).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(again.getString(R.string.no_credit_found_to_reload), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyCardWithCustomCredit() throws InterruptedException {
        StubState.Fair fair = StubServers.state().fair(2);
        LoadPlansPayByPhoneActivity plans = welcomeWithPhoto(fair, fair.events.get(0));
        assertEquals("$1.25", text(plans, R.id.txtLooseCredit));
        plans.findViewById(R.id.linCustomCredits).performClick();
        CustomCreditPBPActivity custom = JobTest.open(plans, CustomCreditPBPActivity.class).get();

        // Seven half-credit steps: 3.5 credits at $1.25 and the $1.00 fee.
        SeekBar slider = custom.findViewById(R.id.seekBarCredit);
        // setProgress alone does not call onStartTrackingTouch or onStopTrackingTouch, so the test
        // calls them around it as a drag would. Progress 7 at half a credit a step is 3.5 credits:
        // 3.5 × $1.25 = $4.375, plus the $1.00 fee gives $5.375, shown as $5.38.
        shadowOf(slider).getOnSeekBarChangeListener().onStartTrackingTouch(slider);
        slider.setProgress(7);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        assertEquals("3.50", text(custom, R.id.txtCustomCredit));
        assertEquals("Pay $5.38", text(custom, R.id.btnPay));

        custom.findViewById(R.id.btnPay).performClick();
        StubState.Band card = confirmAndPay(custom, fair.events.get(0));
        assertEquals(3.5, card.balance, 0.001);
        // The stub records the rounded charge of 5.38, not the unrounded 5.375.
        assertEquals(5.38, card.chargedAmount, 0.001);
        JobTest.started(custom, MainFragmentActivity.class);
    }

    @Test
    public void convertBandToPayByPhone() throws InterruptedException {
        MainFragmentActivity home = JobTest.home().get();
        JobTest.row(home.findViewById(R.id.recyclerViewBands), 1).findViewById(R.id.txtManageBand).performClick();
        ActivityController<ManageWristbandActivity> manageScreen = JobTest.open(home, ManageWristbandActivity.class);
        ManageWristbandActivity manage = manageScreen.get();
        StubState.Band riley = StubServers.state().band("0412B3D1");

        // The band has no photo: "Use phone to pay" asks for one, and the photo goes to the band first.
        manage.findViewById(R.id.relUsePhoneToPay).performClick();
        JobTest.takePhoto(manage);
        // Both conditions are needed: the photo URL must be on the band before the next screen
        // opens, so the photo is stored first.
        JobTest.waitFor(() -> !riley.photoUrl.isEmpty() && shadowOf(manage).peekNextStartedActivity() != null);
        assertStored(riley.photoUrl);

        // The manage screen launches the welcome screen once the band's photo is stored.
        WelcomeToPBPActivity welcome = JobTest.open(manage, WelcomeToPBPActivity.class).get();
        JobTest.waitFor(() -> welcome.findViewById(R.id.txtFees).getVisibility() == View.VISIBLE);
        assertEquals("Riley  #0412B3D1", text(welcome, R.id.txtBandName));
        assertEquals("A $2.00 convenience charge applies.", text(welcome, R.id.txtFees));
        welcome.findViewById(R.id.btnContinue).performClick();
        // Continue on the welcome screen takes payment with the saved card and converts the band
        // instead of buying a new one.
        JobTest.pickSavedCard(welcome);
        JobTest.waitFor(welcome::isFinishing);
        assertTrue(riley.isPayByPhone);
        assertEquals(12, riley.chargedAmount, 0.001);
        assertTrue(AppGuestMM.isCallMainScreenAPI);

        // Back on the band's screen, it loads the band again and shows its QR code.
        manageScreen.pause().resume();
        JobTest.waitFor(() -> manage.findViewById(R.id.imgQrCode).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, manage.findViewById(R.id.relUsePhoneToPay).getVisibility());
    }

    /**
     * From the event's details (and its release, when it has one) to the plans, with a verification photo taken,
     * once the plans show.
     */
    private LoadPlansPayByPhoneActivity welcomeWithPhoto(StubState.Fair fair, StubState.Event event)
            throws InterruptedException {
        chooseEvent(fair, event);
        // Built with no intent: the details screen reads the event from the preferences
        // chooseEvent just wrote, so chooseEvent must run first.
        EventsDetailsActivity details = Robolectric.buildActivity(EventsDetailsActivity.class).setup().get();
        details.findViewById(R.id.btnUsePhoneToPay).performClick();
        // Tracks which screen launches the welcome screen: the release when the event has one,
        // otherwise the details screen.
        Activity before = details;
        if (event.isLiabilityReleaseEnabled) {
            LiabilityReleaseActivity release = JobTest.open(details, LiabilityReleaseActivity.class).get();
            release.findViewById(R.id.linAgree).performClick();
            before = release;
        }
        WelcomeToPBPActivity welcome = JobTest.open(before, WelcomeToPBPActivity.class).get();
        // The welcome screen loads while its progress dialog shows; tapping the profile image
        // earlier would race that load.
        JobTest.waitFor(() -> !Utility.checkProgressOpen());

        welcome.findViewById(R.id.imgProfile).performClick();
        JobTest.takePhoto(welcome);
        // The upload finishes asynchronously and only then stores the verification URL in
        // preferences, which confirmAndPay later compares with the new card's photo.
        JobTest.waitFor(() -> !Utility.isEmpty(AppGuestMM.preferenceData.getValueFromKey(PreferenceData.VERIFICATION_PHOTO_URL)));
        assertStored(AppGuestMM.preferenceData.getValueFromKey(PreferenceData.VERIFICATION_PHOTO_URL));
        welcome.findViewById(R.id.btnContinue).performClick();
        LoadPlansPayByPhoneActivity plans = JobTest.open(welcome, LoadPlansPayByPhoneActivity.class).get();
        JobTest.waitFor(() -> ((RecyclerView) plans.findViewById(R.id.recyclerViewPlans)).getChildCount() > 0);
        return plans;
    }

    /** What the events list stores when the user picks the event. */
    private static void chooseEvent(StubState.Fair fair, StubState.Event event) {
        // Ints and booleans go through their own setters, matching how each key is read back.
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

    /** The upload bucket holds the picture at the URL the app stored. */
    private static void assertStored(String url) {
        // Turns a bucket URL into the stub's object key: the host's first label, a slash, then the
        // path. A URL in another form stays unchanged, fails the lookup, and the message shows the
        // URL.
        String key = url.replaceFirst("https://([^.]+)\\.s3\\.amazonaws\\.com/", "$1/");
        assertTrue(url, StubServers.state().objects.containsKey(key));
        assertTrue(StubServers.state().objects.get(key).data.length > 0);
    }

    /** Confirms the event in the dialog, picks the saved card and returns the card the server made. */
    private StubState.Band confirmAndPay(Activity screen, StubState.Event event) throws InterruptedException {
        Dialog confirmation = ShadowDialog.getLatestDialog();
        assertEquals(event.name, text(confirmation.getWindow().getDecorView(), R.id.txtEventName));
        confirmation.findViewById(R.id.btnConfirmEvent).performClick();
        // Taken before paying, so index before is the first band the server adds for this user.
        int before = StubServers.state().bandsOf(jamie.id).size();
        JobTest.pickSavedCard(screen);
        // The next started screen appears only after the server answers, so the new band exists
        // before it is read.
        JobTest.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        StubState.Band card = StubServers.state().bandsOf(jamie.id).get(before);
        assertTrue(card.isPayByPhone);
        assertEquals(AppGuestMM.preferenceData.getValueFromKey(PreferenceData.VERIFICATION_PHOTO_URL), card.photoUrl);
        return card;
    }
}
