package com.app.magicmoneyguest.activity.manageband;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.JobTest;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.activity.MainFragmentActivity;
import com.app.magicmoneyguest.utilities.PreferenceData;
import com.app.magicmoneyguest.utilities.Utility;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * What the manage-a-band job tests share: Jamie, logged in at County Summer Fair, taps a band's row on the home
 * screen and gets its manage screen; and waiting for a screen's request to end.
 */
final class ManageBandJobs {

    private static ActivityController<MainFragmentActivity> home;
    private static ActivityController<ManageWristbandActivity> manage;

    private ManageBandJobs() {
    }

    /** The manage screen of the band with this RFID, reached from its row on the home screen. */
    static ManageWristbandActivity openBand(String rfid) throws InterruptedException {
        JobTest.loggedIn("jamie@example.com", 2);
        AppGuestMM.preferenceData.setValueInt(PreferenceData.MAIN_FAIR_ID, 1);
        AppGuestMM.preferenceData.setValue(PreferenceData.MAIN_FAIR_NAME, "County Summer Fair");
        home = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        RecyclerView bands = home.get().findViewById(R.id.recyclerViewBands);
        JobTest.waitFor(() -> row(bands, rfid) != null);
        row(bands, rfid).performClick();
        manage = Robolectric.buildActivity(ManageWristbandActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
        idle();
        return manage.get();
    }

    /** Back on the home screen from the manage screen; returns its list of bands. */
    static RecyclerView backHome() throws InterruptedException {
        home.pause().resume();
        idle();
        return home.get().findViewById(R.id.recyclerViewBands);
    }

    /** Back on the manage screen from a screen it opened. */
    static void backToBand() throws InterruptedException {
        manage.pause().resume();
        idle();
    }

    /** Starts the screen the intent names, as the system does, and lets its first request end. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs the main thread until what it has queued is done and the progress dialog of a request is gone. */
    static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        JobTest.waitFor(() -> !Utility.checkProgressOpen());
    }

    /** What a text view of the screen shows. */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A list's row, scrolled into view. */
    static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The texts a list's row shows, one after the other. */
    static String rowText(RecyclerView list, int position) {
        return texts(item(list, position));
    }

    /** The texts the view shows, one after the other. */
    static String texts(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            text.append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** What the QR code an image view shows reads, as a reader scans it. */
    static String qrCode(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /** The row showing the band, scrolled into view; null while the list has none. */
    private static View row(RecyclerView bands, String rfid) {
        for (int i = 0; bands.getAdapter() != null && i < bands.getAdapter().getItemCount(); i++) {
            View row = item(bands, i);
            if (row != null && ("#" + rfid).equals(((TextView) row.findViewById(R.id.txtWristbandID)).getText().toString())) {
                return row;
            }
        }
        return null;
    }
}
