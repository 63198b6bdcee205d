/*
 * Starts the app process by building the shared preference store, registering a foreground
 * listener, loading four typefaces from assets and pointing the consumer SDK at its endpoint. Its
 * public static fields are process-wide state that activities read and write directly, for example
 * preferenceData and myAllWristbandList. Each time the app returns to the foreground, appListener
 * requests an AWS token for a logged-in user, unless the splash screen has just made that call.
 */
package com.app.magicmoneyguest;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import androidx.multidex.MultiDex;

import com.app.magicmoneyguest.model.ClsAddUSerWristband;
import com.app.magicmoneyguest.model.ClsETicketDetails;
import com.app.magicmoneyguest.model.ClsFairEvents;
import com.app.magicmoneyguest.model.ClsMyWristbands;
import com.app.magicmoneyguest.network.NetworkKey;
import com.app.magicmoneyguest.utilities.Foreground;
import com.app.magicmoneyguest.utilities.PreferenceData;
import com.app.magicmoneyguest.utilities.Utility;
import com.bralavan.consumersdk.CCConsumer;

import java.util.ArrayList;

public class AppGuestMM extends Application implements NetworkKey {

    private Context mContext = null;

    /**
     * Null until onCreate runs; activities can read it freely because Android calls
     * Application.onCreate before any activity is created.
     */
    public static PreferenceData preferenceData = null;
    public static Typeface varelaRoundRegular = null;
    public static Typeface centuryGothicBold = null;
    public static Typeface centuryGothicReg = null;
    public static Typeface gothicA1Regular = null;
    public static boolean isManualMode = false;

    public static boolean isCallMainScreenAPI = false;
    public static boolean isCallApiOnManageWristband = false;
    /**
     * One-shot flag: when true, the next foreground transition skips the token call and resets it
     * to false, so only the transition after that one calls again.
     */
    public static boolean isAWSApiCalledSplash = false;

    public static boolean IS_AGREE_ON_LIABILITY_RELEASE = false;

    private static AppGuestMM sAppContext;

    public static ArrayList<ClsFairEvents> clsFairEventsArrayList = new ArrayList<>();
    public static ArrayList<ClsAddUSerWristband> clsUSerWristbandArrayList = new ArrayList<>();
    public static ArrayList<ClsMyWristbands> myAllWristbandList = new ArrayList<>();
    public static ArrayList<ClsETicketDetails> eTicketDetailsArrayList = new ArrayList<>();

    /**
     * Returns null if called before onCreate has assigned sAppContext.
     */
    public static AppGuestMM get() {
        return sAppContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = getApplicationContext();
        sAppContext = (AppGuestMM) getApplicationContext();

        preferenceData = new PreferenceData(mContext);

        Foreground.init(this);
        Foreground.get(this).addListener(appListener);

        varelaRoundRegular = Typeface.createFromAsset(mContext.getAssets(), "VarelaRoundRegular.ttf");
        centuryGothicBold = Typeface.createFromAsset(mContext.getAssets(), "CenturyGothicBold.ttf");
        centuryGothicReg = Typeface.createFromAsset(mContext.getAssets(), "CenturyGothicReg.ttf");
        gothicA1Regular = Typeface.createFromAsset(mContext.getAssets(), "GothicA1Regular.ttf");

        /// Setup BralaVan Api ///////////////
        setupConsumerApi();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so secondary dex files are loaded before onCreate touches
        // classes that may live in them.
        MultiDex.install(this);

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * A field initializer, so the listener already exists when onCreate registers it.
     */
    Foreground.Listener appListener = new Foreground.Listener() {
        @Override
        public void onBecameForeground() {
            if (isAWSApiCalledSplash) {
                isAWSApiCalledSplash = false;
            } else {
                // Users who are not logged in get no token request on foreground.
                if (preferenceData.getValueBooleanFromKey(PreferenceData.IS_LOGGED_IN)) {
                    new Utility().callGetAwsTokenWebService(mContext);
                }
            }
        }

        @Override
        public void onBecameBackground() {
        }
    };

    /**
     * BralaVan API Setup
     */
    private void setupConsumerApi() {
        // The BralaVan endpoint comes from the build flavor, so each build points at its own
        // server.
        CCConsumer.getInstance().getApi().setEndPoint(BuildConfig.BRALAVAN_END_POINTS);
        CCConsumer.getInstance().getApi().setDebugEnabled(true);
    }
}
