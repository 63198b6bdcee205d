package com.app.magicmoneyguest.activity.scanreciept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.JobTest;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.activity.LiabilityReleaseActivity;
import com.app.magicmoneyguest.activity.MainFragmentActivity;
import com.app.magicmoneyguest.activity.payviaphone.WelcomeToPBPActivity;
import com.app.magicmoneyguest.utilities.PreferenceData;
import com.app.magicmoneyguest.utilities.Utility;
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
 * J11 find a nearby event, J12 accept its liability release, J13 add a band from its receipt barcode, against the
 * stub of the app's server, with the phone's location given through Android's LocationManager.
 */
@RunWith(RobolectricTestRunner.class)
public class AddBandTest {

    @Before
    public void startServers() {
        JobTest.startStubs();
        JobTest.loggedIn("sam@example.com", 0);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The phone stands at the Harbor Food Festival's pier.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.3051);
        here.setLongitude(-72.9251);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @Test
    public void findNearbyEvent() throws InterruptedException {
        // After a login with no bands the app opens the events list.
        EventsListActivity list = Robolectric.buildActivity(EventsListActivity.class).setup().get();
        RecyclerView events = shownList(list.findViewById(R.id.recyclerViewEvents), 3);
        assertEquals("Harbor Food Festival 2025", text(events.getChildAt(0), R.id.txtEventName));
        assertEquals("0.01 miles away", text(events.getChildAt(0), R.id.txtFairDistance));
        assertEquals("Summer Fair Opening Weekend", text(events.getChildAt(1), R.id.txtEventName));

        events.getChildAt(1).performClick();
        EventsDetailsActivity details = next(list, EventsDetailsActivity.class);
        assertEquals("County Summer Fair", text(details, R.id.txtActionTitle));
        assertEquals("Summer Fair Opening Weekend", text(details, R.id.txtEventName));
        assertEquals("Jul 4 - Jul 6", text(details, R.id.txtEventDuration));
        assertEquals("Bring your receipt to the wristband tent at the main gate.", text(details, R.id.txtEventInstruction));

        // The home screen's add-band entry opens the same list; its close button goes back there.
        JobTest.loggedIn("jamie@example.com", 2);
        AppGuestMM.preferenceData.setValueInt(PreferenceData.MAIN_FAIR_ID, 1);
        MainFragmentActivity home = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        home.findViewById(R.id.btnAddBand).performClick();
        EventsListActivity fromHome = next(home, EventsListActivity.class);
        shownList(fromHome.findViewById(R.id.recyclerViewEvents), 3);
        fromHome.findViewById(R.id.imgActionRight).performClick();
        assertTrue(fromHome.isFinishing());
        assertNull(shadowOf(fromHome).getNextStartedActivity());
        assertEquals(2, Collections.frequency(StubServers.state().requests, "GetEventsList"));
    }

    @Test
    public void acceptLiabilityRelease() throws InterruptedException {
        EventsDetailsActivity details = openEvent(1);
        details.findViewById(R.id.btnAddWristband).performClick();
        LiabilityReleaseActivity release = next(details, LiabilityReleaseActivity.class);
        assertTrue(text(release, R.id.txtLiabilityText).startsWith("I understand that rides carry risks"));
        release.findViewById(R.id.linCancel).performClick();
        assertTrue(release.isFinishing());
        assertFalse(AppGuestMM.IS_AGREE_ON_LIABILITY_RELEASE);
        assertNull(shadowOf(release).getNextStartedActivity());

        details.findViewById(R.id.btnAddWristband).performClick();
        release = next(details, LiabilityReleaseActivity.class);
        release.findViewById(R.id.linAgree).performClick();
        ScanReceiptActivity scan = next(release, ScanReceiptActivity.class);
        scanned(scan, "RCPT10010001");
        JobTest.waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
        next(scan, NoOFBandsActivity.class);
        assertTrue(StubServers.state().band("0412C001").hasAgreedLiabilityRelease);

        details.findViewById(R.id.btnUsePhoneToPay).performClick();
        release = next(details, LiabilityReleaseActivity.class);
        release.findViewById(R.id.linAgree).performClick();
        Intent payByPhone = shadowOf(release).getNextStartedActivity();
        assertEquals(WelcomeToPBPActivity.class.getName(), payByPhone.getComponent().getClassName());
        assertFalse(payByPhone.getBooleanExtra("ClassicToPBP", true));
    }

    @Test
    public void addBandsByScanningThenNameAndPhotographThem() throws Exception {
        new Utility().callGetAwsTokenWebService(RuntimeEnvironment.getApplication());
        JobTest.waitFor(() -> !Utility.isEmpty(Utility.getAWSBucketName()));
        EventsDetailsActivity details = openEvent(2);
        assertEquals("Summer Fair Night Market", text(details, R.id.txtEventName));
        details.findViewById(R.id.btnAddWristband).performClick();
        ScanReceiptActivity scan = next(details, ScanReceiptActivity.class);

        scanned(scan, "RCPT99999999");
        JobTest.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid barcode. Please check the number and try again.", ShadowToast.getTextOfLatestToast());
        scanned(scan, "RCPT10010002");
        JobTest.waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
        NoOFBandsActivity added = next(scan, NoOFBandsActivity.class);
        assertEquals("2", text(added, R.id.txtNoOfbands));

        added.findViewById(R.id.btnContinueToEvent).performClick();
        AddPhotosToAccountActivity photos = next(added, AddPhotosToAccountActivity.class);
        for (int i = 0; i < 2; i++) {
            ((EditText) photos.findViewById(R.id.edtBandUserName)).setText(i == 0 ? "Mia" : "Leo");
            photos.findViewById(R.id.imgProfile).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
            ShadowActivity.IntentForResult request = shadowOf(photos).getNextStartedActivityForResult();
            shadowOf(photos).getNextStartedActivity();
            Intent result = null;
            if (i == 0) {
                // The camera writes its picture to the file the app named (external_files/<name>).
                Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                picture(new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment()));
            } else {
                // The gallery hands back a picture that is on the phone.
                result = new Intent().setData(Uri.fromFile(picture(new File(Environment.getExternalStorageDirectory(), "leo.png"))));
            }
            shadowOf(photos).receiveResult(request.intent, Activity.RESULT_OK, result);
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
            assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | (jpeg[1] & 0xFF));
            assertEquals(StubServers.state().user("sam@example.com").id, band.userId);
        }

        MainFragmentActivity home = next(photos, MainFragmentActivity.class);
        RecyclerView bands = shownList(home.findViewById(R.id.recyclerViewBands), 2);
        assertEquals("Mia", text(bands.getChildAt(0), R.id.txtBandUserName));
        assertEquals("Leo", text(bands.getChildAt(1), R.id.txtBandUserName));
    }

    @Test
    public void addBandByTypingItsCode() throws InterruptedException {
        EventsDetailsActivity details = openEvent(0);
        details.findViewById(R.id.btnAddWristband).performClick();
        ScanReceiptActivity scan = next(details, ScanReceiptActivity.class);
        scan.findViewById(R.id.txtUseKeyBoard).performClick();
        EditText code = scan.findViewById(R.id.edtBarcode);
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(scan.getString(R.string.please_enter_a_barcode_number), ShadowToast.getTextOfLatestToast());
        assertFalse(StubServers.state().requests.contains("AddUserWristBands"));

        code.setText("RCPT20010001");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        JobTest.waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
        assertEquals("1", text(next(scan, NoOFBandsActivity.class), R.id.txtNoOfbands));
        assertEquals(StubServers.state().user("sam@example.com").id, StubServers.state().band("0733D001").userId);
        assertEquals(1, AppGuestMM.preferenceData.getValueIntFromKey(PreferenceData.NO_OF_BANDS));
    }

    /** J11's path to the event in the given row of the list. */
    private static EventsDetailsActivity openEvent(int row) throws InterruptedException {
        EventsListActivity list = Robolectric.buildActivity(EventsListActivity.class).setup().get();
        shownList(list.findViewById(R.id.recyclerViewEvents), 3).getChildAt(row).performClick();
        return next(list, EventsDetailsActivity.class);
    }

    /** Plays the camera: the scanner view hands its ResultHandler what it read. */
    private static void scanned(ScanReceiptActivity scan, String code) {
        FrameLayout frame = scan.findViewById(R.id.frameBarcodeView);
        ZXingScannerView scanner = (ZXingScannerView) frame.getChildAt(frame.getChildCount() - 1);
        ZXingScannerView.ResultHandler handler = ReflectionHelpers.getField(scanner, "mResultHandler");
        handler.handleResult(new Result(code, null, null, BarcodeFormat.CODE_128));
    }

    /** A small photo, as a camera app writes it. */
    private static File picture(File file) throws IOException {
        assertTrue(ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file));
        return file;
    }

    /** The list once the server's reply filled it, laid out so its rows show. */
    private static RecyclerView shownList(RecyclerView list, int rows) throws InterruptedException {
        JobTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list;
    }

    private static String text(Object parent, int id) {
        TextView view = parent instanceof Activity ? ((Activity) parent).findViewById(id)
                : ((View) parent).findViewById(id);
        return view.getText().toString();
    }

    /** The screen the given one started, built as the system would. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
