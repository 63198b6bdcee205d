package com.app.magicmoneyguest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.magicmoneyguest.activity.MainFragmentActivity;
import com.app.magicmoneyguest.activity.SplashActivity;
import com.app.magicmoneyguest.utilities.PreferenceData;
import com.app.magicmoneyguest.utilities.Utility;
import com.bralavan.consumersdk.views.payment.accounts.PaymentAccountsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServers;
import stubserver.StubState;

/**
 * What the job tests share: the stub servers from their seed, a session an earlier run of the app kept, waiting
 * for a server's reply while the main thread runs, and the steps many jobs take on the way.
 */
public final class JobTest {

    /**
     * What waitFor polls. It is called again and again until it holds or time runs out, so any
     * side effect it has must bear repeating, like the layout that row does.
     */
    public interface Condition {
        boolean holds();
    }

    /**
     * Made once when the class loads, so every test in the run shares this one directory.
     */
    private static final Path EXTERNAL_STORAGE = externalStorage();

    private JobTest() {
    }

    /** Starts the stub servers once and puts their state back to the seed. */
    public static void startStubs() {
        StubServers.start();
        // Every test calls this from @Before, so each one starts from the seed, whatever the test
        // before it changed.
        StubServers.reset();
        // One external storage for the whole run: the app's file provider keeps the first root it sees.
        ShadowEnvironment.setExternalStorageDirectory(EXTERNAL_STORAGE);
    }

    /** The session of a seed user that an earlier run of the app kept, on the stub and in the app's preferences. */
    public static StubState.User loggedIn(String email, int noOfBands) {
        // The stub's user and the app's preferences must agree. The app sends back the token
        // stored here, and the stub treats any other token as an ended session, as LogoutTest
        // shows.
        StubState.User user = StubServers.state().user(email);
        user.loggedIn = true;
        // The token comes from the id; an id of 7 gives "SESSION-7".
        user.token = "SESSION-" + user.id;
        PreferenceData preferenceData = AppGuestMM.preferenceData;
        preferenceData.setValueBoolean(PreferenceData.IS_LOGGED_IN, true);
        // USER_ID is kept as text, so the int id is joined to an empty string.
        preferenceData.setValue(PreferenceData.USER_ID, "" + user.id);
        preferenceData.setValue(PreferenceData.USER_TOKEN, user.token);
        preferenceData.setValue(PreferenceData.EMAIL, user.email);
        preferenceData.setValueInt(PreferenceData.NO_OF_BANDS, noOfBands);
        return user;
    }

    /** Jamie's session with two bands, at the County Summer Fair an earlier run chose. */
    public static StubState.User atTheFair() {
        StubState.User jamie = loggedIn("jamie@example.com", 2);
        // Fair id 1 and this name must go together: ChooseFairTest reads MAIN_FAIR_ID 1 after
        // choosing the County Summer Fair.
        AppGuestMM.preferenceData.setValueInt(PreferenceData.MAIN_FAIR_ID, 1);
        AppGuestMM.preferenceData.setValue(PreferenceData.MAIN_FAIR_NAME, "County Summer Fair");
        return jamie;
    }

    /** Jamie's home screen at the County Summer Fair, once its two bands show. */
    public static ActivityController<MainFragmentActivity> home() throws InterruptedException {
        atTheFair();
        // setup() runs create, start and resume. The bands come later in a server reply, hence the
        // wait below.
        ActivityController<MainFragmentActivity> home = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        // Two rows, matching the two bands atTheFair gives.
        rows(home.get().findViewById(R.id.recyclerViewBands), 2);
        return home;
    }

    /** Starts the launcher as the phone's home screen does and lets its pause pass; it has started the next screen. */
    public static ActivityController<SplashActivity> launch() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // This moves the looper's clock three seconds, so the splash screen's delayed start runs
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }

    /** The upload credentials the app fetches when it starts, once they came. */
    public static void uploadCredentials() throws InterruptedException {
        new Utility().callGetAwsTokenWebService(RuntimeEnvironment.getApplication());
        // The reply comes in later, so the bucket name is polled until it is no longer empty.
        waitFor(() -> !Utility.isEmpty(Utility.getAWSBucketName()));
    }

    /** The phone's last known place, as its GPS gave it just now. */
    public static void phoneAt(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider gets a place. Callers must grant the location permissions
        // themselves, as ChooseFairTest does.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** The intent of the screen the activity started last; it must be of the given class. */
    public static Intent started(Activity from, Class<? extends Activity> screen) {
        // This takes the intent off the queue, so a second call sees the one after it. Use
        // peekNextStartedActivity to look without taking.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Opens the screen the activity started last, as the system would; it must be of the given class. */
    public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) {
        // The screen is built from the very intent the caller started, so its extras reach it.
        return Robolectric.buildActivity(screen, started(from, screen)).setup();
    }

    /** Hands the screen that started another the result the other finished with. */
    public static void returnTo(Activity caller, Activity finished) {
        // The finished screen's intent goes in as the request. The code and data are what it set
        // before finishing.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The saved cards screen the app opened: the user taps the saved card, which goes back to the app. */
    public static void pickSavedCard(Activity caller) throws InterruptedException {
        PaymentAccountsActivity cards = open(caller, PaymentAccountsActivity.class).get();
        RecyclerView list = cards.findViewById(R.id.recycler_view_accounts);
        // The saved cards come in a server reply, so the first row shows only later.
        waitFor(() -> row(list, 0) != null);
        row(list, 0).performClick();
        // Choosing a card must finish the screen, or there is no result to hand back.
        assertTrue(cards.isFinishing());
        returnTo(caller, cards);
    }

    /** Chooses "Take photo"; the camera writes a picture to the file the app gave it and returns. */
    public static void takePhoto(Activity screen) {
        // Item 0 of the latest dialog is the take-photo choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(40, 160, 90));
        // Only the last path segment of the app's output Uri is used. The file goes to the top of
        // the external storage that startStubs set.
        try (OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(),
                output.getLastPathSegment()))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // With EXTRA_OUTPUT the picture travels in the file, so the result carries no data.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Runs the main thread until the list holds that many rows and shows its first; returns the list. */
    public static RecyclerView rows(RecyclerView list, int count) throws InterruptedException {
        // This also waits for row 0 to be laid out, since the count can be right before any row
        // view exists.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && row(list, 0) != null);
        return list;
    }

    /** The list's row at a position, scrolled to and laid out on a phone's screen; null while the list has none. */
    public static View row(RecyclerView list, int position) {
        // Nothing draws in a test, so the list is scrolled, measured and laid out here on a 1080
        // by 1920 frame. Without this, findViewHolderForAdapterPosition finds no holder.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The text the view of that id in the parent shows. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text the view of that id on the screen shows. */
    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Types the keys into the field one after the other. */
    public static void type(EditText field, String keys) {
        // Appending one character at a time makes text watchers see each key. A single setText
        // would call them once.
        for (char key : keys.toCharArray()) {
            field.append(String.valueOf(key));
        }
    }

    private static Path externalStorage() {
        try {
            return Files.createTempDirectory("external-storage");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main thread until the condition holds, while a server's reply comes in; ten seconds at most. */
    public static void waitFor(Condition condition) throws InterruptedException {
        // The limit is ten seconds of wall clock, because the servers reply in real time.
        long deadline = System.currentTimeMillis() + 10000;
        // Running out of time returns without failing. The caller's next assertion then reports
        // what did not happen.
        while (!condition.holds() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // idle runs only what is queued now; the sleep gives a reply time to be posted.
            Thread.sleep(50);
        }
    }
}
