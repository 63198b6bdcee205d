/*
 * Runs the guest app's add-band flow under Robolectric against the app's stub servers, clicking
 * through real screens and checking both what they show and what the stub state recorded. The
 * @Before method starts the stubs, logs a user in, grants location, camera and storage
 * permissions, enables GPS and places the phone before every test. Tests reach an event's details
 * through openEvent, feed a receipt code to the scanner through scanned, and hand the app photo
 * files written by picture. Screens are followed through JobTest.open on the activity that started
 * them, and where a server answer comes between two screens the test first waits for the next
 * activity to be started.
 */
package com.app.magicmoneyguest.activity.scanreciept;

import static com.app.magicmoneyguest.JobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.JobTest;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.activity.LiabilityReleaseActivity;
import com.app.magicmoneyguest.activity.MainFragmentActivity;
import com.app.magicmoneyguest.activity.payviaphone.WelcomeToPBPActivity;
import com.app.magicmoneyguest.utilities.PreferenceData;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Collections;

import javax.imageio.ImageIO;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServers;
import stubserver.StubState;

/**
 * Find a nearby event, accept its liability release (which an event without one does not inherit), add
 * a band from its receipt barcode, against the stub of the app's server, with the phone's location given through
 * Android's LocationManager.
 */
@RunWith(RobolectricTestRunner.class)
public class AddBandTest {

    @Before
    public void startServers() {
        // Stubs start before the login so the logged-in user exists in the stub state that later
        // assertions read through StubServers.state().
        JobTest.startStubs();
        JobTest.loggedIn("sam@example.com", 0);
        Context app = RuntimeEnvironment.getApplication();
        // Granted on the application shadow up front, so every activity built later in a test sees
        // these permissions as already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Without this the GPS provider would count as disabled, and the distance shown on each
        // event row depends on a location.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The phone stands at the Harbor Food Festival's pier.
        JobTest.phoneAt(41.3051, -72.9251);
    }

    @Test
    public void findNearbyEvent() throws InterruptedException {
        // After a login with no bands the app opens the events list.
        EventsListActivity list = Robolectric.buildActivity(EventsListActivity.class).setup().get();
        // The list is expected to hold three events, in the order row 0 Harbor Food Festival, row
        // 1 Summer Fair Opening Weekend, row 2 Summer Fair Night Market, which openEvent's row
        // numbers in the other tests rely on.
        RecyclerView events = JobTest.rows(list.findViewById(R.id.recyclerViewEvents), 3);
        assertEquals("Harbor Food Festival 2025", text(JobTest.row(events, 0), R.id.txtEventName));
        // The first row sits close to the position set in startServers, so its distance rounds to
        // 0.01 miles.
        assertEquals("0.01 miles away", text(JobTest.row(events, 0), R.id.txtFairDistance));
        assertEquals("Summer Fair Opening Weekend", text(JobTest.row(events, 1), R.id.txtEventName));

        JobTest.row(events, 1).performClick();
        EventsDetailsActivity details = JobTest.open(list, EventsDetailsActivity.class).get();
        // The action bar title shows a name different from the event's own name, checked on the
        // next line.
        assertEquals("County Summer Fair", text(details, R.id.txtActionTitle));
        assertEquals("Summer Fair Opening Weekend", text(details, R.id.txtEventName));
        assertEquals("Jul 4 - Jul 6", text(details, R.id.txtEventDuration));
        assertEquals("Bring your receipt to the wristband tent at the main gate.", text(details, R.id.txtEventInstruction));

        // The home screen's add-band entry opens the same list; its close button goes back there.
        MainFragmentActivity home = JobTest.home().get();
        // A second EventsListActivity is built here, so the list is fetched a second time.
        home.findViewById(R.id.btnAddBand).performClick();
        EventsListActivity fromHome = JobTest.open(home, EventsListActivity.class).get();
        JobTest.rows(fromHome.findViewById(R.id.recyclerViewEvents), 3);
        fromHome.findViewById(R.id.imgActionRight).performClick();
        assertTrue(fromHome.isFinishing());
        // Closing with the right-hand image only finishes the list; it starts no other screen.
        assertNull(shadowOf(fromHome).getNextStartedActivity());
        // One GetEventsList request per list screen built in this test, the first at the top and
        // the second from home, gives 2.
        assertEquals(2, Collections.frequency(StubServers.state().requests, "GetEventsList"));
    }

    @Test
    public void acceptLiabilityRelease() throws InterruptedException {
        EventsDetailsActivity details = openEvent(1);
        details.findViewById(R.id.btnAddWristband).performClick();
        LiabilityReleaseActivity release = JobTest.open(details, LiabilityReleaseActivity.class).get();
        assertTrue(text(release, R.id.txtLiabilityText).startsWith("I understand that rides carry risks"));
        // Cancel finishes the release screen without recording agreement and without moving on to
        // scanning.
        release.findViewById(R.id.linCancel).performClick();
        assertTrue(release.isFinishing());
        assertFalse(AppGuestMM.IS_AGREE_ON_LIABILITY_RELEASE);
        assertNull(shadowOf(release).getNextStartedActivity());

        details.findViewById(R.id.btnAddWristband).performClick();
        release = JobTest.open(details, LiabilityReleaseActivity.class).get();
        release.findViewById(R.id.linAgree).performClick();
        // Agreeing leads straight to the scanner for the same event.
        ScanReceiptActivity scan = JobTest.open(release, ScanReceiptActivity.class).get();
        scanned(scan, "RCPT10010001");
        // The next screen appears only after the scan's request has been handled, so the test
        // waits for a started activity before opening it.
        JobTest.waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
        JobTest.open(scan, NoOFBandsActivity.class);
        // The stub maps this receipt to band 0412C001 and records whether the add request said the
        // release was agreed.
        assertTrue(StubServers.state().band("0412C001").hasAgreedLiabilityRelease);

        details.findViewById(R.id.btnUsePhoneToPay).performClick();
        release = JobTest.open(details, LiabilityReleaseActivity.class).get();
        release.findViewById(R.id.linAgree).performClick();
        Intent payByPhone = JobTest.started(release, WelcomeToPBPActivity.class);
        // The default passed is true, so this passes only when the extra is present and false.
        assertFalse(payByPhone.getBooleanExtra("ClassicToPBP", true));

        // An event with no release, opened next: the earlier agreement is not sent with its bands.
        EventsDetailsActivity noRelease = openEvent(2);
        noRelease.findViewById(R.id.btnAddWristband).performClick();
        ScanReceiptActivity next = JobTest.open(noRelease, ScanReceiptActivity.class).get();
        scanned(next, "RCPT10010002");
        JobTest.waitFor(() -> shadowOf(next).peekNextStartedActivity() != null);
        // The agreement given for the earlier event is not carried to this one's band.
        assertFalse(StubServers.state().band("0412C002").hasAgreedLiabilityRelease);
    }

    @Test
    public void addBandsByScanningThenNameAndPhotographThem() throws Exception {
        JobTest.uploadCredentials();
        EventsDetailsActivity details = openEvent(2);
        assertEquals("Summer Fair Night Market", text(details, R.id.txtEventName));
        details.findViewById(R.id.btnAddWristband).performClick();
        ScanReceiptActivity scan = JobTest.open(details, ScanReceiptActivity.class).get();

        // A receipt the stub does not know gives a toast and no new screen, so scanning can be
        // tried again on the same activity.
        scanned(scan, "RCPT99999999");
        JobTest.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid barcode. Please check the number and try again.", ShadowToast.getTextOfLatestToast());
        scanned(scan, "RCPT10010002");
        JobTest.waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
        NoOFBandsActivity added = JobTest.open(scan, NoOFBandsActivity.class).get();
        // This receipt holds two bands, 0412C002 and 0412C003, and each gets a name and a photo
        // below.
        assertEquals("2", text(added, R.id.txtNoOfbands));

        added.findViewById(R.id.btnContinueToEvent).performClick();
        AddPhotosToAccountActivity photos = JobTest.open(added, AddPhotosToAccountActivity.class).get();
        // Pass 0 names the first band Mia and takes a photo with the camera; pass 1 names the
        // second band Leo and picks one from the gallery.
        for (int i = 0; i < 2; i++) {
            ((EditText) photos.findViewById(R.id.edtBandUserName)).setText(i == 0 ? "Mia" : "Leo");
            photos.findViewById(R.id.imgProfile).performClick();
            // Item 0 of the dialog is taken as the camera and item 1 as the gallery, as the branch
            // below treats them.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
            ShadowActivity.IntentForResult request = shadowOf(photos).getNextStartedActivityForResult();
            // Also removes the same launch from the plain started-activity list, so the later open
            // of the home screen does not meet the camera or gallery intent first.
            shadowOf(photos).getNextStartedActivity();
            Intent result = null;
            if (i == 0) {
                // The camera writes its picture to the file the app named (external_files/<name>).
                Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                // Only the last path segment of EXTRA_OUTPUT is kept and the file is placed under
                // external storage, so the app later finds its picture at the name it chose.
                picture(new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment()));
            } else {
                // The gallery hands back a picture that is on the phone.
                result = new Intent().setData(Uri.fromFile(picture(new File(Environment.getExternalStorageDirectory(), "leo.png"))));
            }
            // For the camera the result data stays null because the picture is already in the
            // named file; for the gallery the data carries the file's Uri.
            shadowOf(photos).receiveResult(request.intent, Activity.RESULT_OK, result);
            // Taken before Save so the wait below can tell that the screen has moved on.
            String shown = text(photos, R.id.txtBandCount);
            photos.findViewById(R.id.btnSave).performClick();
            // Saved: the screen goes on to the next band, or home after the last.
            JobTest.waitFor(() -> !shown.equals(text(photos, R.id.txtBandCount)) || photos.isFinishing());
        }
        // Each band has its name and the address of its photo in the bucket.
        String[] photoKeys = StubServers.state().objects.keySet().toArray(new String[0]);
        for (int i = 0; i < 2; i++) {
            StubState.Band band = StubServers.state().band(i == 0 ? "0412C002" : "0412C003");
            assertEquals(i == 0 ? "Mia" : "Leo", band.name);
            assertEquals("https://" + photoKeys[i].replace("/", ".s3.amazonaws.com/"), band.photoUrl);
            byte[] jpeg = StubServers.state().objects.get(photoKeys[i]).data;
            // The masks stop sign extension: byte 0xFF is -1, and masked it is 255; 255<<8 | 0xD8
            // gives 0xFFD8, the JPEG start marker, so a PNG picked from the gallery was stored as
            // JPEG.
            assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | (jpeg[1] & 0xFF));
            assertEquals(StubServers.state().user("sam@example.com").id, band.userId);
        }

        MainFragmentActivity home = JobTest.open(photos, MainFragmentActivity.class).get();
        // Two band rows are expected, in the order the bands were named.
        RecyclerView bands = JobTest.rows(home.findViewById(R.id.recyclerViewBands), 2);
        assertEquals("Mia", text(JobTest.row(bands, 0), R.id.txtBandUserName));
        assertEquals("Leo", text(JobTest.row(bands, 1), R.id.txtBandUserName));
    }

    @Test
    public void addBandByTypingItsCode() throws InterruptedException {
        EventsDetailsActivity details = openEvent(0);
        details.findViewById(R.id.btnAddWristband).performClick();
        ScanReceiptActivity scan = JobTest.open(details, ScanReceiptActivity.class).get();
        // Switches the scan screen from the camera to typing the code.
        scan.findViewById(R.id.txtUseKeyBoard).performClick();
        EditText code = scan.findViewById(R.id.edtBarcode);
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // An empty code is refused on the device with a toast, and the next assertion shows no add
        // request reached the server.
        assertEquals(scan.getString(R.string.please_enter_a_barcode_number), ShadowToast.getTextOfLatestToast());
        assertFalse(StubServers.state().requests.contains("AddUserWristBands"));

        code.setText("RCPT20010001");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        JobTest.waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
        assertEquals("1", text(JobTest.open(scan, NoOFBandsActivity.class).get(), R.id.txtNoOfbands));
        assertEquals(StubServers.state().user("sam@example.com").id, StubServers.state().band("0733D001").userId);
        // The app also stores the number of bands it now has in its preferences; one added band
        // gives 1.
        assertEquals(1, AppGuestMM.preferenceData.getValueIntFromKey(PreferenceData.NO_OF_BANDS));
    }

    /** The path to the event in the given row of the list. */
    private static EventsDetailsActivity openEvent(int row) throws InterruptedException {
        // A new list is built on every call, so each call also fetches the events list again.
        EventsListActivity list = Robolectric.buildActivity(EventsListActivity.class).setup().get();
        JobTest.row(JobTest.rows(list.findViewById(R.id.recyclerViewEvents), 3), row).performClick();
        return JobTest.open(list, EventsDetailsActivity.class).get();
    }

    /** Plays the camera: the scanner view hands its ResultHandler what it read. */
    private static void scanned(ScanReceiptActivity scan, String code) {
        FrameLayout frame = scan.findViewById(R.id.frameBarcodeView);
        // The scanner view is taken to be the last child of the frame.
        ZXingScannerView scanner = (ZXingScannerView) frame.getChildAt(frame.getChildCount() - 1);
        // The scanner's private ResultHandler field is read by reflection so the test can call it
        // directly, without a camera.
        ZXingScannerView.ResultHandler handler = ReflectionHelpers.getField(scanner, "mResultHandler");
        // A Result built from the text alone, with no raw bytes or points, is enough for the
        // handler; the format given is CODE_128.
        handler.handleResult(new Result(code, null, null, BarcodeFormat.CODE_128));
    }

    /** A small photo, as a camera app writes it. */
    private static File picture(File file) throws IOException {
        // ImageIO.write returns false when it has no writer for the format, so the assert fails at
        // once instead of leaving no file; the new image is 40 by 30 and all black.
        assertTrue(ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file));
        return file;
    }
}
