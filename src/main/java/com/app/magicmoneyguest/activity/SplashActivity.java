package com.app.magicmoneyguest.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.activity.scanreciept.EventsListActivity;
import com.app.magicmoneyguest.utilities.PreferenceData;
import com.app.magicmoneyguest.utilities.Utility;

/**
 * The launcher. A logged-in user gets fresh upload credentials here, so the foreground listener in
 * AppGuestMM skips its own call once. After a short pause the user goes on as LoginActivity and
 * EmailUpdatesActivity send them: to log in, to the main screen (at least one band) or to the
 * events list.
 */
public class SplashActivity extends Activity {

    /**
     * Milliseconds: two seconds.
     */
    private static final long SPLASH_TIME_OUT = 2000;
    private Handler handler = null;
    /**
     * Kept in a field so onDestroy removes this exact callback.
     */
    private Runnable nextScreen = new Runnable() {
        @Override
        public void run() {
            callNextActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if (AppGuestMM.preferenceData.getValueBooleanFromKey(PreferenceData.IS_LOGGED_IN)) {
            // Set before the call so the listener in AppGuestMM skips its own request once.
            AppGuestMM.isAWSApiCalledSplash = true;
            new Utility().callGetAwsTokenWebService(this);
        }

        // Main looper, so callNextActivity runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(nextScreen, SPLASH_TIME_OUT);
    }

    private void callNextActivity() {
        Intent intent;
        // Preferences are read when the pause ends, not in onCreate.
        if (!AppGuestMM.preferenceData.getValueBooleanFromKey(PreferenceData.IS_LOGGED_IN)) {
            intent = new Intent(this, LoginActivity.class);
        } else if (AppGuestMM.preferenceData.getValueIntFromKey(PreferenceData.NO_OF_BANDS) >= 1) {
            intent = new Intent(this, MainFragmentActivity.class);
        } else {
            intent = new Intent(this, EventsListActivity.class);
        }
        // Clears the task so back from the next screen does not return to the splash.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Back pressed during the pause closes the app; the next screen must not open after it.
        handler.removeCallbacks(nextScreen);
        super.onDestroy();
    }
}
