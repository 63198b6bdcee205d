/*
 * Wraps the app's default SharedPreferences with typed getters and setters, and names the keys
 * stored there. Each getter supplies its own default for a missing key: an empty string, -1,
 * false, 0 or true. Each setter opens a fresh editor, writes one value and commits synchronously.
 * Reading a key with a getter of a different type than the one used to store it makes
 * SharedPreferences throw ClassCastException.
 */
package com.app.magicmoneyguest.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceData {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * These strings are the on-disk key names. Changing a value orphans any data already saved
     * under the old string.
     */
    public static String USER_ID = "user_id";
    public static String USER_TOKEN = "userToken";
    public static String NO_OF_BANDS = "No_of_bands";
    public static String IS_LOGGED_IN = "is_logged_in";
    public static String EMAIL = "email";

    public static String VERIFICATION_PHOTO_URL = "verification_photo_url";
    public static String MAIN_FAIR_ID = "main_fair_id";
    public static String MAIN_FAIR_NAME = "main_fair_name";
    /**
     * The stored key string differs from the field name, and existing data depends on the string
     * as written.
     */
    public static String SELECTED_FAIR_ID = "is_selected_fair_id";
    public static String SELECTED_FAIR_NAME = "selected_fair_name";
    public static String SELECTED_EVENT_ID = "selected_event_id";
    public static String SELECTED_EVENT_NAME = "selected_event_name";
    public static String SELECTED_EVENT_COVER_URL = "selected_event_cover_url";
    public static String SELECTED_EVENT_ICON = "selected_event_icon";
    public static String SELECTED_EVENT_ADDRESS = "selected_event_address";
    public static String SELECTED_EVENT_INSTRUCTION = "selected_event_instruction";
    public static String SELECTED_EVENT_DURATION = "selected_event_duration";
    public static String SELECTED_EVENT_LIABILITY_ENABLE = "selected_event_liability_enable";
    public static String SELECTED_EVENT_LIABILITY_TEXT = "selected_event_liability_text";


    public static String GIFT_CARD_FEE = "gift_card_fee";
    /**
     * Stored under this key as the fair's signed offset from UTC in hours and minutes, e.g.
     * "+05:30".
     */
    public static String FAIR_TIME_ZONE_OFFSET_MINUTES = "fair_time_zone_offset_minutes";

    public static String IS_COUPON_TAB_VISIBLE = "is_coupon_tab_visible";

    public static String LOOSE_PER_CREDIT_PRICE = "loose_per_credit_price";

    public static String TOTAL_REWARD_STARS = "total_reward_stars";
    public static String REDEMPTION_DOLLAR_AMOUNT = "redemption_dollar_amount";

    public static String aws_bucket_name = "AWS_BucketName";
    public static String aws_access_key = "AWS_ACCESS_KEY";
    public static String aws_secret_key = "AWS_SECRET_KEY";


    /**
     * Default preferences are one store per app, so every instance built from any of the app's
     * Contexts reads and writes the same data.
     */
    public PreferenceData(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    // get value by key
    public String getValueFromKey(String key) {
        // A missing key returns an empty string, so callers cannot tell an unset key from a stored
        // empty string.
        return preferences.getString(key, "");
    }

    // get value by key
    public int getValueIntFromKey(String key) {
        // A missing key returns -1, which is indistinguishable from a stored -1. Use the overload
        // below to choose a different default.
        return preferences.getInt(key, -1);
    }

    // get value by key
    public int getValueIntFromKey(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    // get boolean value by key
    public boolean getValueBooleanFromKey(String key) {
        return preferences.getBoolean(key, false);
    }

    // get long value by key
    public long getValueLongFromKey(String key) {
        // A missing key returns 0.
        return preferences.getLong(key, 0);
    }

    // get boolean value by key
    public boolean getValueFirstTimeFromKey(String key) {
        // Like getValueBooleanFromKey, but a key that was never written reads as true.
        return preferences.getBoolean(key, true);
    }

    // save some value
    public void setValue(String key, String value) {
        // Each setter replaces the editor field with a new editor. commit writes to disk on the
        // calling thread, and its boolean success result is not checked.
        editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    // save some value
    public void setValueInt(String key, int value) {
        editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    // save boolean value
    public void setValueBoolean(String key, boolean value) {
        editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    // save long value
    public void setValueLong(String key, long value) {
        editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

}
