/*
 * Constant interface holding string keys and codes, date patterns in java.text.SimpleDateFormat
 * syntax, int request and origin codes, and two user-facing error messages, for any class that
 * implements or references it.
 */
package com.app.magicmoneyguest.interfaces;

public interface KeyInterface {

    String MY_WRIST_BAND_POSITION = "my_wrist_band";
    /**
     * The three fragment identifiers are strings, not ints, so callers must compare them with
     * equals; they run "1" to "3".
     */
    String FRAGMENT_MY_WRISTBANDS = "1";
    String FRAGMENT_COUPONS = "2";
    String FRAGMENT_REWARD_STARS = "3";
    String IS_COME_FROM = "is_come_from";
    String SELECTED_VENDOR_CODE = "selected_vendor_code";
    /**
     * "hh" is the 12-hour clock field and "a" the AM/PM marker; unpadded M and d print one or two
     * digits for month and day.
     */
    String DATE_FORMAT_M_D_YYYY_HH_MM_SS_A = "M/d/yyyy hh:mm:ss a";
    String DATE_FORMAT_M_D_YYYY_HH_MM_SS = "M/d/yyyy hh:mm:ss";
    String ENGLISH_CODE = "en";
    String IS_NEW_BAND_ADDED = "is_new_band_added";
    String COUPON_DETAILS = "coupon_details";
    int IS_NORMAL_LOGIN = 1;
    int IS_LOGIN_WITH_FACEBOOK = 2;
    int IS_LOGIN_WITH_GOOGLE = 3;
    int MY_PERMISSIONS_REQUEST_LOCATION = 121;
    /**
     * Same fields as the pattern above, but with zero-padded MM and dd.
     */
    String MM_DD_YYYY_HH_MM_SS_A = "MM/dd/yyyy hh:mm:ss a";
    int REQUEST_CHECK_SETTINGS = 1111;
    String LOCAL_DF_MM_DD_YYYY = "MM/dd/yyyy";
    /**
     * Holds the same pattern text as LOCAL_DF_MM_DD_YYYY.
     */
    String MM_DD_YYYY = "MM/dd/yyyy";
    String EXPORT = "6";
    String IMPORT = "7";
    String GIFT_BIT = "8";
    String PHOTO_DIRECTORY = "MMGuestApp";
    int FROM_ADD_BAND = 1;
    int FROM_PAY_BY_PHONE = 2;
    int FROM_ETicket = 3;
    String EVENT_DETAILS = "Event_Details";
    /**
     * Transaction status codes are strings "1" through "5", separate from EXPORT, IMPORT and
     * GIFT_BIT, which use "6" to "8".
     */
    String COMPLETED = "1";
    String FAILED = "2";
    String REFUNDED = "3";
    String FUNDS_ADDED = "4";
    String INSUFFICIENT_ON_SYNC = "5";
    String CLASSIC_TO_PBP = "ClassicToPBP";
    String IS_FROM_PAY_BY_PHONE = "is_from_pay_by_phone";
    String PROBLEM_OCCURRED = "Problem occurred. please try again";
    String TIME_OUT_EXCEPTION = "Whoops! The connection timed out while the device was in sleep mode. Please try again.";
    /**
     * Add-on type ids are ints, the same type as AddOnTypeID in the band add-on model and
     * AddOnType in the scan-log transfer model.
     */
    int ADDON_TYPE_ID_ULR = 1;
    int ADDON_TYPE_ID_FAST_PASS = 2;
    int ADDON_TYPE_ID_GATE = 3;
}
