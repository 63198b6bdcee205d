/*
 * Runs each band-management job through the real screens against the stub servers. A test edits
 * the stub's band state, reaches the band's manage screen with openBand, taps views, and checks
 * both what the screens show and what the stub recorded. Screens are started through JobTest.open,
 * and idle drains the main looper and then waits out the progress dialog, so each tap's request is
 * finished before the assertions run. openBand also keeps the home and manage controllers in
 * fields; later steps pause and resume them to make those screens reload.
 */
package com.app.magicmoneyguest.activity.manageband;

import static com.app.magicmoneyguest.JobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.JobTest;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.activity.MainFragmentActivity;
import com.app.magicmoneyguest.activity.SplashActivity;
import com.app.magicmoneyguest.activity.manageband.payment.PBPBarcodeFullViewActivity;
import com.app.magicmoneyguest.utilities.PreferenceData;
import com.app.magicmoneyguest.utilities.Utility;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.Locale;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServers;
import stubserver.StubState;

/**
 * Managing one band, each job as Jamie does it: logged in at County Summer Fair with two
 * bands, Jamie opens the app, taps the band's row on the home screen and works from its manage screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageBandTest {

    /**
     * Set by openBand. removeBand pauses and resumes it so the home list reloads after a removal.
     */
    private ActivityController<MainFragmentActivity> home;
    /**
     * Set by openBand. The replace tests pause and resume it so the manage screen shows the band's
     * new RFID.
     */
    private ActivityController<ManageWristbandActivity> manage;

    @Before
    public void startServers() {
        JobTest.startStubs();
    }

    /** Balance, add-ons and a pay-by-phone band's QR code; the refresh icon fetches the band again. */
    @Test
    public void seeOneBand() throws Exception {
        StubState.Band band = StubServers.state().band("0412A7C9");
        // Set on the stub before openBand, so the band arrives as pay-by-phone on the first load.
        band.isPayByPhone = true;
        ManageWristbandActivity screen = openBand("0412A7C9");
        assertEquals("County Summer Fair", text(screen, R.id.txtFairName));
        assertEquals("#0412A7C9", text(screen, R.id.txtWristbandRFID));
        assertEquals("Jamie", text(screen, R.id.edtBandUserName));
        assertEquals("42.50", text(screen, R.id.txtCreditBalance));
        assertEquals(screen.getString(R.string.credits), text(screen, R.id.txtCreditLabel));
        RecyclerView addOns = screen.findViewById(R.id.recyclerGateAddons);
        // texts joins the row's visible TextViews with no separator, so the check mark runs
        // straight into the add-on text.
        assertEquals("\u2714Unlimited Rides (1 Remaining)", texts(JobTest.row(addOns, 0)));
        assertEquals("\u2714FastPass (2 Remaining)", texts(JobTest.row(addOns, 1)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imgQrCode).getVisibility());
        // Decodes the bitmap itself, proving a reader would get the band's RFID.
        assertEquals("0412A7C9", qrCode(screen.findViewById(R.id.imgQrCode)));
        assertEquals(View.GONE, screen.findViewById(R.id.relRemoveBand).getVisibility());

        // The label follows the balance: the plural string at 42.50, the singular one once the
        // refresh shows 0.50.
        band.balance = 0.5; // spent at the fair meanwhile
        // The refresh icon refetches the band from the stub, which now holds 0.5.
        screen.findViewById(R.id.imgActionRight).performClick();
        idle();
        assertEquals("0.50", text(screen, R.id.txtCreditBalance));
        assertEquals(screen.getString(R.string.credit), text(screen, R.id.txtCreditLabel));
    }

    /** The name goes to the server; the camera's picture to the bucket, with the credentials the app fetched. */
    @Test
    public void renameAndChangePhoto() throws Exception {
        ManageWristbandActivity screen = openBand("0412A7C9");
        StubState.Band band = StubServers.state().band("0412A7C9");
        EditText name = screen.findViewById(R.id.edtBandUserName);
        name.setText("Jamie R.");
        // Done on the keyboard submits the name; idle lets the request land before the stub's band
        // is checked.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals("Jamie R.", band.name);

        // The upload uses the AWS credentials the app fetches by itself, so wait for the secret
        // key before taking the picture.
        JobTest.waitFor(() -> !Utility.isEmpty(Utility.getAWSSecretKey()));
        // Granted before the tap so the camera path runs without a permission prompt.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.imgProfile).performClick();
        JobTest.takePhoto(screen);
        String bucket = StubServers.state().aws.bucket;
        // The upload and the band update finish off the test thread. Poll until the stub's photo
        // URL points into the bucket the app was given.
        JobTest.waitFor(() -> band.photoUrl.startsWith("https://" + bucket + ".s3.amazonaws.com/"));
        idle();
        // The object key is the URL's last path segment, looked up as bucket/key in the stub's
        // store.
        StubState.StoredObject photo = StubServers.state().objects.get(bucket + "/" + band.photoUrl.substring(band.photoUrl.lastIndexOf('/') + 1));
        assertEquals("public-read", photo.acl);
        assertEquals((byte) 0xD8, photo.data[1]); // a JPEG

        screen.findViewById(R.id.imgActionRight).performClick();
        idle();
        // After a refresh the screen keeps the new name, and the app's shared band list holds the
        // uploaded URL.
        assertEquals("Jamie R.", name.getText().toString());
        assertEquals(band.photoUrl, AppGuestMM.myAllWristbandList.get(0).getPhotoURL());
    }

    /** On with a pack and a minimum balance, then off; it needs more than 5 credits and a saved card. */
    @Test
    public void autoReloadOnAndOff() throws InterruptedException {
        ManageWristbandActivity screen = openBand("0412A7C9");
        StubState.Band band = StubServers.state().band("0412A7C9");
        AutoReloadBandActivity autoReload = open(screen, R.id.relAutoReload, AutoReloadBandActivity.class);
        RecyclerView packs = autoReload.findViewById(R.id.recyclerViewCredits);
        // Row 1 is the 25.00 pack; the row's visible text is only its amount.
        assertEquals("25.00", texts(JobTest.row(packs, 1)));
        ((EditText) autoReload.findViewById(R.id.edtAutoReloadCredit)).setText("8");
        JobTest.row(packs, 1).performClick();
        autoReload.findViewById(R.id.imgAutoReloadOnOFF).performClick();
        idle();
        assertEquals(autoReload.getString(R.string.switch_on), text(autoReload, R.id.txtAutoReloadOnOFF));
        assertTrue(band.isAutoReload);
        // Pack, reload amount and minimum are joined so one check shows all three as the stub
        // stored them: 25.0, 24.0 and the typed 8.0.
        assertEquals("25.0 24.0 8.0", band.reloadCredit + " " + band.reloadAmount + " " + band.minimumBalance);
        autoReload.findViewById(R.id.imgAutoReloadOnOFF).performClick();
        idle();
        assertFalse(band.isAutoReload);
        // Switching it off also closes the auto-reload screen.
        assertTrue(autoReload.isFinishing());

        // A balance of 5 is under the 6 credits the message demands. The refresh lets the screen
        // see it before auto-reload opens again.
        band.balance = 5;
        screen.findViewById(R.id.imgActionRight).performClick();
        idle();
        autoReload = open(screen, R.id.relAutoReload, AutoReloadBandActivity.class);
        // Request count taken before the tap. An equal count afterwards shows the refusal sent
        // nothing.
        int requests = StubServers.state().requests.size();
        autoReload.findViewById(R.id.imgAutoReloadOnOFF).performClick();
        assertEquals(autoReload.getString(R.string.your_wristband_must_have_at_least_6_credits_to_set_auto_reload),
                ShadowToast.getTextOfLatestToast());
        assertEquals(requests, StubServers.state().requests.size());

        // With no saved card left, the refreshed manage screen disables the auto-reload row.
        StubServers.state().paymentMethods.clear(); // the saved card is deleted
        screen.findViewById(R.id.imgActionRight).performClick();
        idle();
        assertFalse(screen.findViewById(R.id.relAutoReload).isEnabled());
    }

    /** Pause a lost band, then resume it. */
    @Test
    public void pauseAndResume() throws InterruptedException {
        ManageWristbandActivity screen = openBand("0412B3D1");
        StubState.Band band = StubServers.state().band("0412B3D1");
        // One row both pauses and resumes; its label switches between the two strings after each
        // reply.
        screen.findViewById(R.id.relPauseLost).performClick();
        idle();
        assertTrue(band.hasLost);
        assertEquals(screen.getString(R.string.resume_use), text(screen, R.id.txtPauseResumeBand));
        screen.findViewById(R.id.relPauseLost).performClick();
        idle();
        assertFalse(band.hasLost);
        assertEquals(screen.getString(R.string.pause_lost_wristband), text(screen, R.id.txtPauseResumeBand));
    }

    /** An empty report gets the app's message; a written one reaches the server. */
    @Test
    public void reportProblem() throws InterruptedException {
        ReportIssueActivity report = open(openBand("0412A7C9"), R.id.relReportIssue, ReportIssueActivity.class);
        EditText notes = report.findViewById(R.id.edtNotes);
        // Whitespace only counts as empty: the toast shows and no report reaches the stub.
        notes.setText("   ");
        report.findViewById(R.id.btnSend).performClick();
        assertEquals(report.getString(R.string.please_enter_your_note), ShadowToast.getTextOfLatestToast());
        assertEquals(0, StubServers.state().reports.size());

        notes.setText("The band was not read at the Carousel gate.");
        report.findViewById(R.id.btnSend).performClick();
        idle();
        assertEquals("Thank you. Your report has been sent to the event staff.", ShadowToast.getTextOfLatestToast());
        // After the reply, the notes field is cleared for a new report.
        assertEquals("", notes.getText().toString());
        assertEquals("0412A7C9", StubServers.state().reports.get(0).bandRfid);
        assertEquals("The band was not read at the Carousel gate.", StubServers.state().reports.get(0).text);
    }

    /** By scanning the new band's package (played through the scanner's result handler), then by typing. */
    @Test
    public void replaceByScanAndByTyping() throws InterruptedException {
        // Camera granted up front so the replace screen places the scanner view as the first child
        // of frameBarcodeView.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ManageWristbandActivity screen = openBand("0412A7C9");
        StubState.Band band = StubServers.state().band("0412A7C9");
        ReplaceBandActivity replace = open(screen, R.id.relReplaceBand, ReplaceBandActivity.class);
        View scanner = ((FrameLayout) replace.findViewById(R.id.frameBarcodeView)).getChildAt(0);
        // The result handler is read by reflection from the scanner's private field and called
        // directly, in place of a real scan of the package's barcode.
        ZXingScannerView.ResultHandler handler = ReflectionHelpers.getField(scanner, "mResultHandler");
        // After this package code, the band's RFID becomes 0412E001 and the balance stays 42.50.
        handler.handleResult(new Result("PKG10019001", null, null, BarcodeFormat.CODE_128));
        idle();
        assertTrue(replace.isFinishing());
        assertEquals("0412E001", band.bandRfid);
        // Pause and resume stand in for returning from the finished replace screen, so manage
        // reloads the band.
        manage.pause().resume();
        idle();
        assertEquals("#0412E001", text(screen, R.id.txtWristbandRFID));
        assertEquals("42.50", text(screen, R.id.txtCreditBalance));

        replace = open(screen, R.id.relReplaceBand, ReplaceBandActivity.class);
        // Switches from the scanner to typed entry.
        replace.findViewById(R.id.txtUseKeyBoard).performClick();
        EditText barcode = replace.findViewById(R.id.edtBarcode);
        barcode.setText("PKG10019002");
        barcode.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals("0412E002", band.bandRfid);
        manage.pause().resume();
        idle();
        assertEquals("#0412E002", text(screen, R.id.txtWristbandRFID));
    }

    /** With the camera refused, the typing view shows, its camera button does nothing, and typing replaces. */
    @Test
    public void replaceWithCameraRefused() throws InterruptedException {
        ManageWristbandActivity screen = openBand("0412A7C9");
        StubState.Band band = StubServers.state().band("0412A7C9");
        ReplaceBandActivity replace = open(screen, R.id.relReplaceBand, ReplaceBandActivity.class);
        // Answers the activity's own permission request, using its request code, with a denial, as
        // the system would after the user refuses.
        replace.onRequestPermissionsResult(shadowOf(replace).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // After the denial the camera button leaves the typing view on screen.
        replace.findViewById(R.id.imgChangeCamera).performClick();
        assertEquals(View.VISIBLE, replace.findViewById(R.id.linManualView).getVisibility());
        EditText barcode = replace.findViewById(R.id.edtBarcode);
        barcode.setText("PKG10019001");
        barcode.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals("0412E001", band.bandRfid);
    }

    /** After the confirmation the server drops the band and the home screen lists the rest. */
    @Test
    public void removeBand() throws InterruptedException {
        ManageWristbandActivity screen = openBand("0412B3D1");
        screen.findViewById(R.id.relRemoveBand).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(StubServers.state().band("0412B3D1"));
        assertEquals("The wristband has been removed from your account.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // The stored band count drops from two to one.
        assertEquals(1, AppGuestMM.preferenceData.getValueIntFromKey(PreferenceData.NO_OF_BANDS));
        // Pause and resume make the home screen reload its list.
        home.pause().resume();
        idle();
        RecyclerView bands = home.get().findViewById(R.id.recyclerViewBands);
        assertEquals(1, bands.getAdapter().getItemCount());
        assertTrue(texts(JobTest.row(bands, 0)).contains("#0412A7C9"));
    }

    /** The fair's day starts at 06:00 fair time (UTC-5): a ride a minute before it shows on the day before. */
    @Test
    public void historyDayByDay() throws InterruptedException {
        // Start of the current fair day at UTC-5: go back 6 hours, truncate to midnight, then add
        // the 6 hours again. At 05:30 fair time, 23:30 of the day before truncates to that day,
        // giving 06:00 yesterday. At 07:00 it gives 06:00 today.
        ZonedDateTime dayStart = ZonedDateTime.now(ZoneOffset.ofHours(-5)).minusHours(6).truncatedTo(ChronoUnit.DAYS).plusHours(6);
        StubState.Band band = StubServers.state().band("0412A7C9");
        // Created at 09:00 on the fair day two days back, which is the last day the previous arrow
        // reaches.
        band.dateCreated = server(dayStart.minusDays(2).plusHours(3));
        band.history.clear();
        // One minute either side of the day's start: A2, shown as Carousel, falls on the previous
        // fair day, and A1, shown as Corn Dog Stand, falls on today.
        band.history.add(visit("A2", dayStart.minusMinutes(1)));
        band.history.add(visit("A1", dayStart.plusMinutes(1)));
        VisitHistoryActivity history = open(openBand("0412A7C9"), R.id.relVisitHistory, VisitHistoryActivity.class);
        ListView visits = history.findViewById(R.id.listVisitHistory);
        View previous = history.findViewById(R.id.imgPreviousDate);
        View next = history.findViewById(R.id.imgNextDate);
        // Today lists only A1. The next arrow is hidden because there is no later day.
        assertEquals(history.getString(R.string.today) + " Corn Dog Stand", day(history, visits));
        assertEquals(View.GONE, next.getVisibility());

        previous.performClick();
        // Earlier days show their fair date in M/d/yyyy form.
        assertEquals(dayStart.minusDays(1).format(DateTimeFormatter.ofPattern("M/d/yyyy")) + " Carousel", day(history, visits));
        previous.performClick();
        // The creation day has no visits: an empty list, the no-data text, and no previous arrow.
        assertEquals(0, visits.getAdapter().getCount());
        assertEquals(View.VISIBLE, history.findViewById(R.id.txtNoDataFound).getVisibility());
        assertEquals(View.GONE, previous.getVisibility());

        // Two steps forward return to today.
        next.performClick();
        next.performClick();
        assertEquals(history.getString(R.string.today) + " Corn Dog Stand", day(history, visits));
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(View.VISIBLE, previous.getVisibility());
    }

    /** The QR code full screen for a reader, and the pass JWT from the pass service handed on to Google Pay. */
    @Test
    public void fullScreenQrAndGooglePayPass() throws Exception {
        StubServers.state().band("0412A7C9").isPayByPhone = true;
        ManageWristbandActivity screen = openBand("0412A7C9");
        PBPBarcodeFullViewActivity full = open(screen, R.id.imgQrCode, PBPBarcodeFullViewActivity.class);
        assertEquals("0412A7C9", qrCode(full.findViewById(R.id.imgQrCode)));
        // The Google Pay button gets a pass JWT from the pass service and opens it as a save link;
        // idle lets that request end.
        full.findViewById(R.id.imgGpayPass).performClick();
        idle();
        String claims = passClaims(shadowOf(full).getNextStartedActivity());
        // The claims are passed as the message, so a failure prints them in full.
        assertTrue(claims, claims.contains("\"barcode\":{\"type\":\"qrCode\",\"value\":\"0412A7C9\"}"));
        assertTrue(claims, claims.contains("\"ticketHolderName\":\"Jamie Rivers\""));

        screen.findViewById(R.id.imgGpayPass).performClick(); // the manage screen's own button
        idle();
        assertTrue(passClaims(shadowOf(screen).getNextStartedActivity()).contains("\"value\":\"0412A7C9\""));
    }

    /** Opens the app, waits for the home screen's bands and taps the band's row. */
    private ManageWristbandActivity openBand(String rfid) throws InterruptedException {
        JobTest.atTheFair();
        ActivityController<SplashActivity> splash = JobTest.launch();
        home = JobTest.open(splash.get(), MainFragmentActivity.class);
        // Splash has handed over to home, so it is destroyed; only home and manage stay alive.
        splash.pause().stop().destroy();
        RecyclerView bands = home.get().findViewById(R.id.recyclerViewBands);
        // row returns null until the list holds the band, so this polls for it.
        JobTest.waitFor(() -> row(bands, rfid) != null);
        row(bands, rfid).performClick();
        manage = JobTest.open(home.get(), ManageWristbandActivity.class);
        idle();
        return manage.get();
    }

    /** Taps the view and starts the screen it asks for, as the system does, letting its first request end. */
    private static <T extends Activity> T open(Activity from, int view, Class<T> screen) throws InterruptedException {
        from.findViewById(view).performClick();
        T activity = JobTest.open(from, screen).get();
        idle();
        return activity;
    }

    /** Runs the main thread until what it has queued is done and no request's progress dialog shows. */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        JobTest.waitFor(() -> !Utility.checkProgressOpen());
    }

    /**
     * Finds the band's row by its shown "#" plus RFID text. Returns null when there is no adapter
     * yet or no row matches, which lets waitFor poll on it.
     */
    private static View row(RecyclerView bands, String rfid) {
        for (int i = 0; bands.getAdapter() != null && i < bands.getAdapter().getItemCount(); i++) {
            if (texts(JobTest.row(bands, i)).contains("#" + rfid)) {
                return JobTest.row(bands, i);
            }
        }
        return null;
    }

    /** The texts the view shows, one after the other. */
    private static String texts(View view) {
        if (view instanceof TextView) {
            // Hidden TextViews add nothing, so the result matches what the user sees.
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
        }
        StringBuilder text = new StringBuilder();
        // Children are joined with no separator. A view that is neither a TextView nor a ViewGroup
        // gives an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /** The day shown and the attraction of each visit on it. */
    private static String day(Activity history, ListView visits) {
        StringBuilder day = new StringBuilder(text(history, R.id.txtDate));
        for (int i = 0; i < visits.getAdapter().getCount(); i++) {
            // Passing null as the old view makes the adapter build a fresh row, so txtName can be
            // read without laying out the list.
            day.append(' ').append(text(visits.getAdapter().getView(i, null, visits), R.id.txtName));
        }
        return day.toString();
    }

    /** What the QR code the image shows reads, as a reader scans it. */
    private static String qrCode(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The ARGB pixels feed a luminance source. decode throws when no QR code is found, which
        // fails the test.
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /** The claims of the pass JWT in the "save to Google Pay" link the intent opens. */
    private static String passClaims(Intent intent) {
        String save = "https://www.android.com/payapp/savetoandroidpay/";
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString(), intent.getDataString().startsWith(save));
        // A JWT is header.payload.signature; the middle part holds the claims.
        String[] jwt = intent.getDataString().substring(save.length()).split("\\.");
        assertEquals(3, jwt.length);
        // The payload is base64url, often without padding, which Java's URL decoder accepts.
        return new String(Base64.getUrlDecoder().decode(jwt[1]), StandardCharsets.UTF_8);
    }

    /**
     * Writes a time as the server stores it: converted to UTC and formatted with a 12-hour clock
     * in the US locale, so 14:05:09 UTC comes out as 02:05:09 PM after the M/d/yyyy date.
     */
    private static String server(ZonedDateTime time) {
        return time.withZoneSameInstant(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("M/d/yyyy hh:mm:ss a", Locale.US));
    }

    /**
     * A history entry as the stub returns it: a fresh id from the stub's counter, the attraction
     * id and the scan time in server form. The state and amounts are fixed values these tests
     * never check.
     */
    private static StubState.Visit visit(String attraction, ZonedDateTime time) {
        StubState.Visit visit = new StubState.Visit();
        visit.id = StubServers.state().nextId++;
        visit.attractionId = attraction;
        visit.dateOfScan = server(time);
        visit.transactionStateId = 1;
        visit.transactionAmount = 4;
        visit.originalTransactionAmount = 4;
        return visit;
    }
}
