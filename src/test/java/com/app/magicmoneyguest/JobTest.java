package com.app.magicmoneyguest;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.app.magicmoneyguest.utilities.PreferenceData;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServers;
import stubserver.StubState;

/**
 * What the job tests share: the stub servers from their seed, a session an earlier run of the app kept, and waiting
 * for a server's reply while the main thread runs.
 */
public final class JobTest {

    public interface Condition {
        boolean holds();
    }

    private static final Path EXTERNAL_STORAGE = externalStorage();

    private JobTest() {
    }

    /** Starts the stub servers once and puts their state back to the seed. */
    public static void startStubs() {
        StubServers.start();
        StubServers.reset();
        // One external storage for the whole run: the app's file provider keeps the first root it sees.
        ShadowEnvironment.setExternalStorageDirectory(EXTERNAL_STORAGE);
    }

    /** The session of a seed user that an earlier run of the app kept, on the stub and in the app's preferences. */
    public static StubState.User loggedIn(String email, int noOfBands) {
        StubState.User user = StubServers.state().user(email);
        user.loggedIn = true;
        user.token = "SESSION-" + user.id;
        PreferenceData preferenceData = AppGuestMM.preferenceData;
        preferenceData.setValueBoolean(PreferenceData.IS_LOGGED_IN, true);
        preferenceData.setValue(PreferenceData.USER_ID, "" + user.id);
        preferenceData.setValue(PreferenceData.USER_TOKEN, user.token);
        preferenceData.setValue(PreferenceData.EMAIL, user.email);
        preferenceData.setValueInt(PreferenceData.NO_OF_BANDS, noOfBands);
        return user;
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
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.holds() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
