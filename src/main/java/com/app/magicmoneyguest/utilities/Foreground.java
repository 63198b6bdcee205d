/*
 * Counts the activities of one application that have started but not yet stopped, and notifies
 * listeners when that count goes from 0 to 1 and from 1 to 0. init registers one shared instance
 * with the application, and get falls back to init through the context's application. Listeners
 * sit in a copy-on-write list, so a listener added during a notification does not disturb the loop
 * in progress.
 */
package com.app.magicmoneyguest.utilities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the app's first activity starts (foreground) and when its last one
 * stops (background), from the activity lifecycle callbacks of the application.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    /**
     * Once this is set, get returns it whatever context it is passed.
     */
    private static Foreground instance;

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * For example, A starts (1), B starts (2) and A stops (1): no callback fires until the count
     * returns to 0.
     */
    private int started;
    private Application application;

    /** One per application: a later application in the same process (a test's) gets its own. */
    public static Foreground init(Application application) {
        if (instance == null || instance.application != application) {
            instance = new Foreground();
            instance.application = application;
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static Foreground get(Context context) {
        if (instance == null) {
            return init((Application) context.getApplicationContext());
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old value, so only the start that takes the count from 0
        // to 1 notifies.
        if (started++ == 0) {
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The started > 0 check stops an unmatched stop from taking the count below zero.
        if (started > 0 && --started == 0) {
            for (Listener listener : listeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
