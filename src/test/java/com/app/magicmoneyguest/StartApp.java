package com.app.magicmoneyguest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.app.magicmoneyguest.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServers;

/**
 * The start command (README, "Start"): runs the app in Robolectric with the stub servers, launches the
 * launcher as the home screen would, follows the screens it opens, and writes what the last one shows to
 * target/screen.png. It is the app's host, not a test of a job: its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /** Longer than the splash screen's pause. */
    private static final Duration SPLASH_WAIT = Duration.ofSeconds(3);
    /**
     * Following stops after ten screens, in case screens keep starting one another.
     */
    private static final int MAX_SCREENS = 10;

    @Test
    public void start() throws Exception {
        // There is no reset; the app runs on whatever state start leaves the servers in.
        StubServers.start();

        // MAIN with LAUNCHER is the intent the home screen sends.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Activity shown = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        settle(SPLASH_WAIT);

        // Each screen's start is taken from the application's queue and opened next, until no
        // screen is started.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        for (int i = 0; next != null && i < MAX_SCREENS; i++) {
            // The class comes from the intent's component name; asSubclass fails for a class that
            // is not an activity.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(screen, next).setup().get();
            // Each later screen gets one second for its server replies.
            settle(Duration.ofSeconds(1));
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }

        File png = new File("target", "screen.png");
        writePng(shown, png);
        System.out.println("Start: " + shown.getClass().getSimpleName() + " shown, picture in " + png.getPath());
    }

    /** Runs the main thread's messages for the given time, giving replies of the servers time to arrive. */
    private static void settle(Duration duration) throws InterruptedException {
        // The time is run in steps of 100 ms of looper time, each with 20 ms of real time for
        // replies. Three seconds gives 30 steps and about 0.6 s of real waiting. The last idle
        // runs what the final step posted.
        long steps = duration.toMillis() / 100;
        for (long i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The decor view is measured and laid out at the screen size here, since nothing draws it
     * otherwise. w360dp-h640dp at xhdpi gives 720 by 1280 pixels.
     */
    private static void writePng(Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);

        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target directory may not exist yet.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
