package com.app.magicmoneyguest.utilities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.BuildConfig;
import com.app.magicmoneyguest.interfaces.KeyInterface;
import com.app.magicmoneyguest.model.ClsAddonsBandInfo;
import com.app.magicmoneyguest.model.ClsCCCreditCard;
import com.app.magicmoneyguest.model.ClsMyWristbands;
import com.app.magicmoneyguest.model.ClsReloadCredit;
import com.app.magicmoneyguest.network.AsyncTaskCompleteListener;
import com.app.magicmoneyguest.network.ClsNetworkResponse;
import com.app.magicmoneyguest.network.NetworkKey;
import com.app.magicmoneyguest.network.NetworkParam;
import com.app.magicmoneyguest.network.NetworkTask;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's shared helpers. All of them are static except callGetAwsTokenWebService, which needs
 * an instance as the listener of its request.
 * <p>
 * Dates from the server are read as UTC in the pattern "M/d/yyyy hh:mm:ss a", the clock the visit
 * history's day window is built on.
 */
public class Utility implements AsyncTaskCompleteListener {

    /**
     * Code of the credentials request, checked in doBackGround.
     */
    private static final int REQUEST_AWS_CREDENTIALS = 1;
    private static final String DATE_FORMAT_M_D_YYYY = "M/d/yyyy";

    /**
     * The one progress dialog on screen, shared by every caller.
     */
    private static ProgressDialog progressDialog = null;

    public static void log(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void toast(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * True for null or "". Callers trim first where blanks must count as empty.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * The same check for a value that is not a String (a Uri, an enum): null or an empty text form.
     */
    public static boolean isEmpty(Object value) {
        return value == null || value.toString().length() == 0;
    }

    /**
     * Shows the shared modal progress dialog, replacing one that is still open; msg may be null.
     */
    public static void showProgress(String msg, Context context) {
        // The old dialog is closed first so the field always refers to the one on screen;
        // overwriting the field would leave the old dialog open with no way to close it.
        cancelProgress();
        progressDialog = new ProgressDialog(context);
        if (msg != null) {
            progressDialog.setMessage(msg);
        }
        // Back and outside touches don't close it; only cancelProgress does.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void cancelProgress() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // The activity that showed it is already gone.
                e.printStackTrace();
            }
            // Cleared even when dismiss threw, so checkProgressOpen is false and the next show
            // starts fresh.
            progressDialog = null;
        }
    }

    public static boolean checkProgressOpen() {
        return progressDialog != null && progressDialog.isShowing();
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * Two decimals in the device's locale, so some locales give a comma as the decimal mark.
     */
    public static String convertTwoDecimalPoint(double value) {
        return String.format("%.2f", value);
    }

    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the window's decor view gives the token.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Opens the soft keyboard for the view that has the focus.
     */
    public static void showKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static boolean isValidEmail(String email) {
        // Null is not a valid address; the matcher is not called for it.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An empty name when the package cannot be found.
            return "";
        }
    }

    /**
     * Stores the logged-in user from the login reply's getUserResult: the id and token every
     * request sends, the e-mail address and the number of bands the user holds.
     */
    public static void parsingLoginResponse(JSONObject getUserResult) {
        // optString and optInt store "" and 0 for keys the reply lacks, never null.
        AppGuestMM.preferenceData.setValue(PreferenceData.USER_ID, getUserResult.optString(NetworkKey.USER_ID));
        AppGuestMM.preferenceData.setValue(PreferenceData.USER_TOKEN, getUserResult.optString(NetworkKey.USER_TOKEN));
        AppGuestMM.preferenceData.setValue(PreferenceData.EMAIL, getUserResult.optString(NetworkKey.EMAIL));
        AppGuestMM.preferenceData.setValueInt(PreferenceData.NO_OF_BANDS, getUserResult.optInt(NetworkKey.NO_OF_BANDS));
    }

    /**
     * Fetches fresh upload credentials for the logged-in user and stores them for getAWS*().
     */
    public void callGetAwsTokenWebService(Context context) {
        NetworkTask networkTask = new NetworkTask(AppGuestMM.get());
        networkTask.setmCallback(this);
        networkTask.setGet(false);

        NetworkParam param = new NetworkParam();
        networkTask.setRequest(param.getAWSCredentialsMethodParams().toString());

        // The request code goes along with the URL so the reply can be matched to
        // REQUEST_AWS_CREDENTIALS.
        networkTask.execute(param.getMainUrl() + param.getAWSCredentials(), String.valueOf(REQUEST_AWS_CREDENTIALS));
    }

    @Override
    public ClsNetworkResponse doBackGround(ClsNetworkResponse clsResponse) {
        // Other request codes and failed requests pass through unchanged.
        if (clsResponse.getRequestCode() == REQUEST_AWS_CREDENTIALS && clsResponse.isSuccess()) {
            try {
                // getJSONObject, not opt, so a reply without the result or status object throws
                // and becomes a failure below.
                JSONObject result = new JSONObject(clsResponse.getResult_String())
                        .getJSONObject(NetworkKey.GET_AWS_CREDENTIALS_RESULT);
                JSONObject resultStatus = result.getJSONObject(NetworkKey.RESULT_STATUS);
                // Status 1 means the keys were issued. Any other status keeps the stored keys and
                // carries the server's message.
                if (resultStatus.optInt(NetworkKey.STATUS) == 1) {
                    AppGuestMM.preferenceData.setValue(PreferenceData.aws_access_key, result.optString(NetworkKey.AWS_ACCESS_KEY));
                    AppGuestMM.preferenceData.setValue(PreferenceData.aws_secret_key, result.optString(NetworkKey.AWS_SECRET_KEY));
                    AppGuestMM.preferenceData.setValue(PreferenceData.aws_bucket_name, result.optString(NetworkKey.AWS_BUCKET_NAME));
                } else {
                    clsResponse.setDispMessage(resultStatus.optString(NetworkKey.STATUS_MESSAGE));
                    clsResponse.setSuccess(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                clsResponse.setDispMessage(e.toString());
                clsResponse.setSuccess(false);
            }
        }
        return clsResponse;
    }

    /**
     * The refresh runs unseen, so a failure is only logged; the stored credentials stay as they
     * were.
     */
    @Override
    public void onTaskComplete(ClsNetworkResponse clsResponse) {
        if (clsResponse != null && !clsResponse.isSuccess()) {
            log("GetAWSCredentials", clsResponse.getDispMessage());
        }
    }

    public static String getAWSAccessKey() {
        return AppGuestMM.preferenceData.getValueFromKey(PreferenceData.aws_access_key);
    }

    public static String getAWSSecretKey() {
        return AppGuestMM.preferenceData.getValueFromKey(PreferenceData.aws_secret_key);
    }

    public static String getAWSBucketName() {
        return AppGuestMM.preferenceData.getValueFromKey(PreferenceData.aws_bucket_name);
    }

    /**
     * Decodes the picture at path scaled down to fit width x height (kept whole when a size is
     * unknown, 0) and writes it as a JPEG file in the app's photo folder, for upload. Returns null
     * when the picture cannot be read or written.
     */
    public static File resizeBitMapImage(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass: only the size is read, no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        if (width > 0 && height > 0) {
            // Halve while the halved picture still covers the target on both sides, so the decode
            // is never smaller than asked. For example, 4000x3000 to 800x600 gives 4 (1000x750); 8
            // would give 500x375.
            while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
        }
        // New options, so inJustDecodeBounds is off for the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A missing or unreadable file decodes to null.
        if (bitmap == null) {
            return null;
        }
        if (width > 0 && height > 0 && (bitmap.getWidth() > width || bitmap.getHeight() > height)) {
            // The smaller ratio keeps the aspect and fits both sides: 1000x750 into 800x600 gives
            // 0.8, so 800x600.
            float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            // At least 1 pixel per side, since a very thin picture could round to 0.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        OutputStream out = null;
        try {
            File directory = new File(Environment.getExternalStorageDirectory(), KeyInterface.PHOTO_DIRECTORY);
            directory.mkdirs();
            // Each upload gets a new name, so files don't overwrite each other; UploadAmazonS3
            // deletes the file after uploading.
            File file = File.createTempFile("upload_", ".jpg", directory);
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows a picture from this device at once, with the placeholder until it is loaded.
     */
    public static void setProfilePicture(Context context, String path, ImageView imageView, int placeholderRes) {
        Glide.with(context).load(new File(path)).placeholder(placeholderRes).into(imageView);
    }

    /**
     * A square QR code of the text, 250dp wide; null when the text cannot be encoded.
     */
    public static Bitmap generateQRCode(Context context, String text) {
        // 250dp in pixels for this screen, e.g. 750 at density 3.0.
        int size = dpToPx(context, 250);
        return encodeBarcode(text, BarcodeFormat.QR_CODE, size, size);
    }

    /**
     * A Code 128 barcode of the text; null when the text cannot be encoded. fullWidth draws it as
     * wide as the screen (a coupon shown on its own screen); otherwise it is 300dp wide.
     */
    public static Bitmap generateCode128Barcode(Context context, String text, boolean fullWidth) {
        int width = fullWidth ? context.getResources().getDisplayMetrics().widthPixels : dpToPx(context, 300);
        return encodeBarcode(text, BarcodeFormat.CODE_128, width, dpToPx(context, 80));
    }

    private static int dpToPx(Context context, int dp) {
        // dp times density, rounded: 300dp at density 2.75 gives 825.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    private static Bitmap encodeBarcode(String text, BarcodeFormat format, int width, int height) {
        // Empty text gives null without asking the writer.
        if (isEmpty(text)) {
            return null;
        }
        try {
            // The matrix can be larger than the size asked for when the code needs more room, so
            // the bitmap takes the matrix's own size.
            BitMatrix matrix = new MultiFormatWriter().encode(text, format, width, height);
            int matrixWidth = matrix.getWidth();
            int matrixHeight = matrix.getHeight();
            int[] pixels = new int[matrixWidth * matrixHeight];
            for (int y = 0; y < matrixHeight; y++) {
                for (int x = 0; x < matrixWidth; x++) {
                    // Row-major: pixel (x, y) sits at y * width + x.
                    pixels[y * matrixWidth + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens "Save to Google Pay" for the pass the JWT describes.
     */
    public static void addEventPassToGPay(Activity activity, String jwt) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(new NetworkParam().getSaveToAndroidPayURL() + jwt));
        activity.startActivity(intent);
    }

    public static boolean isGooglePlayServicesAvailable(Activity activity) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }

    /**
     * The request for the real location updates: high accuracy, every 10 seconds.
     */
    public static LocationRequest createLocationRequest() {
        // The interval is in milliseconds: 10000 is 10 seconds.
        return LocationRequest.create().setInterval(10000).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    public static boolean checkLocationPermission(Context context) {
        // Both permissions must be granted.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for fine and coarse location, in that order, under MY_PERMISSIONS_REQUEST_LOCATION.
     */
    public static void requestLocationPermission(Activity activity) {
        activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, KeyInterface.MY_PERMISSIONS_REQUEST_LOCATION);
    }

    public static boolean isGPSEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Reads one band of a GetListOfUserWristBands, ReplaceBand or similar reply.
     */
    public static ClsMyWristbands parsingMyWristBandResponse(JSONObject band) {
        ClsMyWristbands clsMyWristbands = new ClsMyWristbands();
        clsMyWristbands.setID(band.optInt(NetworkKey.ID));
        clsMyWristbands.setFairMasterID(band.optInt(NetworkKey.FAIR_MASTER_ID));
        clsMyWristbands.setFairName(band.optString(NetworkKey.FAIR_NAME));
        clsMyWristbands.setBandRFID(band.optString(NetworkKey.BAND_RFID));
        clsMyWristbands.setName(band.optString(NetworkKey.NAME));
        clsMyWristbands.setPhotoURL(band.optString(NetworkKey.PHOTO_URL));
        // A fallback of 0, so missing amounts read as 0 rather than NaN.
        clsMyWristbands.setBalance(band.optDouble(NetworkKey.BALANCE, 0));
        clsMyWristbands.setChargedAmount(band.optDouble(NetworkKey.CHARGED_AMOUNT, 0));
        clsMyWristbands.setReloadAmount(band.optDouble(NetworkKey.RELOAD_AMOUNT, 0));
        clsMyWristbands.setReloadCredit(band.optDouble(NetworkKey.RELOAD_CREDIT, 0));
        clsMyWristbands.setDateCreated(band.optString(NetworkKey.DATE_CREATED));
        clsMyWristbands.setGuestUserID(band.optInt(NetworkKey.GUEST_USER_ID));
        clsMyWristbands.setFastPassEnabled(band.optBoolean(NetworkKey.IS_FAST_PASS_ENABLED));
        clsMyWristbands.setPOPEnabled(band.optBoolean(NetworkKey.IS_POP_ENABLED));
        clsMyWristbands.setHasLost(band.optBoolean(NetworkKey.HAS_LOST));
        clsMyWristbands.setNumberOfCreditCard(band.optInt(NetworkKey.NUMBER_OF_CREDIT_CARD));
        clsMyWristbands.setAutoReload(band.optBoolean(NetworkKey.IS_AUTO_RELOAD));
        clsMyWristbands.setNoDateFastPassCount(band.optInt(NetworkKey.NO_DATE_FAST_PASS_COUNT));
        clsMyWristbands.setNoDatePOPCount(band.optInt(NetworkKey.NO_DATE_POP_COUNT));
        clsMyWristbands.setPOPTotalCount(band.optInt(NetworkKey.POP_TOTAL_COUNT));
        clsMyWristbands.setFastPassTotalCount(band.optInt(NetworkKey.FAST_PASS_TOTAL_COUNT));
        clsMyWristbands.setPOPDate(band.optString(NetworkKey.POP_DATE));
        clsMyWristbands.setFastPassDate(band.optString(NetworkKey.FAST_PASS_DATE));
        clsMyWristbands.setPayByPhone(band.optBoolean(NetworkKey.IS_PAY_BY_PHONE));

        ArrayList<ClsAddonsBandInfo> addons = new ArrayList<>();
        JSONArray addonsArray = band.optJSONArray(NetworkKey.BAND_ADD_ONS_SUMMARY_LIST);
        if (addonsArray != null) {
            for (int i = 0; i < addonsArray.length(); i++) {
                JSONObject addonObject = addonsArray.optJSONObject(i);
                // Entries that are not objects are skipped.
                if (addonObject == null) {
                    continue;
                }
                ClsAddonsBandInfo addon = new ClsAddonsBandInfo();
                addon.setAddOnType(addonObject.optString(NetworkKey.ADD_ON_TYPE));
                addon.setAddOnTypeID(addonObject.optInt(NetworkKey.ADD_ON_TYPE_ID));
                addon.setAttractionName(addonObject.optString(NetworkKey.ATTRACTION_NAME));
                addon.setTotalCount(addonObject.optInt(NetworkKey.TOTAL_COUNT));
                addon.setRemainingCount(addonObject.optInt(NetworkKey.REMAINING_COUNT));
                addons.add(addon);
            }
        }
        // Always a list, empty when the reply has no add-ons.
        clsMyWristbands.setClsAddonsBandInfoArrayList(addons);
        return clsMyWristbands;
    }

    /**
     * Reads one credit pack or add-on of a GetFairPriceCreditMapping reply, not selected.
     */
    public static ClsReloadCredit parseReloadCreditObject(JSONObject object) {
        ClsReloadCredit clsReloadCredit = new ClsReloadCredit();
        clsReloadCredit.setId(object.optInt(NetworkKey.ID));
        // No fallback here, so a missing credit or price reads as NaN.
        clsReloadCredit.setCredit(object.optDouble(NetworkKey.CREDIT));
        clsReloadCredit.setPrice(object.optDouble(NetworkKey.PRICE));
        clsReloadCredit.setItemName(object.optString(NetworkKey.ITEM_NAME));
        clsReloadCredit.setFastPassEnabled(object.optBoolean(NetworkKey.IS_FAST_PASS_ENABLED));
        clsReloadCredit.setPOPEnabled(object.optBoolean(NetworkKey.IS_POP_ENABLED));
        clsReloadCredit.setSelected(false);
        return clsReloadCredit;
    }

    /**
     * Reads one saved card of a GetAllBralaVanPaymentMethod reply.
     */
    public static ClsCCCreditCard parseBralaVanAllPaymentMethod(JSONObject object) {
        ClsCCCreditCard clsCCCreditCard = new ClsCCCreditCard();
        clsCCCreditCard.setID(object.optString(NetworkKey.CARD_CONNECT_PAYMENT_METHOD_ID));
        clsCCCreditCard.setAccountID(object.optString(NetworkKey.ACCOUNT_ID));
        clsCCCreditCard.setProfileID(object.optString(NetworkKey.PROFILE_ID));
        clsCCCreditCard.setAccountType(object.optString(NetworkKey.ACCOUNT_TYPE));
        clsCCCreditCard.setAccount(object.optString(NetworkKey.ACCOUNT));
        clsCCCreditCard.setExpiry(object.optString(NetworkKey.EXPIRY));
        clsCCCreditCard.setAuoptout(object.optBoolean(NetworkKey.AU_OPT_OUT));
        clsCCCreditCard.setIsDefault(object.optBoolean(NetworkKey.IS_DEFAULT));
        clsCCCreditCard.setAddress(object.optString(NetworkKey.ADDRESS));
        clsCCCreditCard.setCity(object.optString(NetworkKey.CITY));
        clsCCCreditCard.setCountry(object.optString(NetworkKey.COUNTRY));
        clsCCCreditCard.setRegion(object.optString(NetworkKey.REGION));
        clsCCCreditCard.setPostal(object.optString(NetworkKey.POSTAL));
        clsCCCreditCard.setPhone(object.optString(NetworkKey.PHONE));
        clsCCCreditCard.setEmail(object.optString(NetworkKey.EMAIL));
        clsCCCreditCard.setName(object.optString(NetworkKey.NAME));
        return clsCCCreditCard;
    }

    /**
     * The number with English thousands separators, e.g. 12,500.
     */
    public static String getFormattedNumbers(int number) {
        return NumberFormat.getNumberInstance(new Locale(KeyInterface.ENGLISH_CODE)).format(number);
    }

    public static double roundDoubleValue(double value, int places) {
        // HALF_UP on the decimal text of the double: 2.345 to 2 places gives 2.35. valueOf works
        // from that text, not the binary value just below it.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * The UTC time the date gives in the pattern, or 0 when it does not match.
     */
    public static long getMillis(String date, String pattern) {
        if (date == null) {
            return 0;
        }
        // Locale.ENGLISH so "AM" and "PM" match whatever the device's language.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // 0 stands for unreadable, so a date at the epoch itself also reads as unreadable.
            return 0;
        }
    }

    /**
     * Minutes as hours and minutes, "HH:mm": 330 gives "05:30".
     */
    public static String convertToHours(int minutes) {
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * The fair day ("M/d/yyyy") a moment falls in, a fair day starting at dayStartHour UTC: the
     * server's DayStartTime is on the clock of its dates, UTC, as are the visit history's day
     * windows.
     */
    private static String getFairDay(Date date, int dayStartHour) {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        Calendar calendar = Calendar.getInstance(utc);
        calendar.setTime(date);
        // Before the start hour, the moment still belongs to the previous fair day: with
        // dayStartHour 6, 3:00 UTC on day D is fair day D-1.
        if (calendar.get(Calendar.HOUR_OF_DAY) < dayStartHour) {
            calendar.add(Calendar.DATE, -1);
        }
        // Formatted in UTC as well, or the device's zone could move the day.
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_M_D_YYYY, Locale.ENGLISH);
        format.setTimeZone(utc);
        return format.format(calendar.getTime());
    }

    /**
     * Today's fair day as "M/d/yyyy". The flag changes nothing: every caller passes false.
     */
    public static String getTodayDateAsPerFairTime(int dayStartHour, boolean flag) {
        return getFairDay(new Date(), dayStartHour);
    }

    /**
     * The fair day ("M/d/yyyy") of a server date, or "" when the date cannot be read.
     */
    public static String getRequestedDateAsPerFairTime(int dayStartHour, String serverDate) {
        long millis = getMillis(serverDate, KeyInterface.DATE_FORMAT_M_D_YYYY_HH_MM_SS_A);
        // getMillis gives 0 for a date it cannot read.
        if (millis == 0) {
            return "";
        }
        return getFairDay(new Date(millis), dayStartHour);
    }

    /**
     * Moves an "M/d/yyyy" date by a number of days (negative goes back); an unreadable date comes
     * back as it is.
     */
    public static String incrementDecrementDays(String date, int days) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_M_D_YYYY, Locale.ENGLISH);
        // Parsed and moved in UTC, so a daylight-saving change in the device's zone cannot shift
        // the day.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calendar.setTime(format.parse(date));
            // Calendar carries into months and years: 12/31 plus 1 day is 1/1 of the next year.
            calendar.add(Calendar.DATE, days);
            return format.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }

    /**
     * A server date (UTC) in the device's time zone, same pattern; an unreadable date comes back as
     * it is.
     */
    public static String getConvertedDateBasedOnTimeZone(String serverDate) {
        long millis = getMillis(serverDate, KeyInterface.DATE_FORMAT_M_D_YYYY_HH_MM_SS_A);
        if (millis == 0) {
            return serverDate;
        }
        SimpleDateFormat format = new SimpleDateFormat(KeyInterface.DATE_FORMAT_M_D_YYYY_HH_MM_SS_A, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getDefault());
        return format.format(new Date(millis));
    }

    /**
     * The time of day of an "M/d/yyyy hh:mm:ss a" date, e.g. "2:05 PM"; an unreadable date comes
     * back as it is.
     */
    public static String formatTimeOfDay(String date) {
        if (date == null) {
            return "";
        }
        // Both formats use the device's zone, so the time of day prints as it was written.
        SimpleDateFormat in = new SimpleDateFormat(KeyInterface.DATE_FORMAT_M_D_YYYY_HH_MM_SS_A, Locale.ENGLISH);
        SimpleDateFormat out = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
        try {
            return out.format(in.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }
}
