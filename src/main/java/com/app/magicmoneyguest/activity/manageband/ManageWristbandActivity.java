/*
 * Shows one of the user's wristbands, picked by index from the app-wide list
 * AppGuestMM.myAllWristbandList, and lets the user rename it, change its photo, pause, resume or
 * remove it, and open its reload, history, payment, gift and pay-by-phone screens. Each server
 * call goes through NetworkTask with a request code; doBackGround parses the response by that code
 * into fields or the band object, and onTaskComplete then applies the result to the views and
 * writes the band back into the shared list at the same index. A new photo takes a longer path: it
 * is picked, resized to the profile view's size, uploaded to S3 on a background task, and the
 * resulting URL is saved through the same update call used for renaming. onResume reloads the band
 * every time, so changes made on child screens show up on return.
 */
package com.app.magicmoneyguest.activity.manageband;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.activity.giftbit.ConvertGiftCardAmountActivity;
import com.app.magicmoneyguest.activity.manageband.payment.BralaVanApiBridgeImpl;
import com.app.magicmoneyguest.activity.manageband.payment.PBPBarcodeFullViewActivity;
import com.app.magicmoneyguest.activity.payviaphone.WelcomeToPBPActivity;
import com.app.magicmoneyguest.activity.scanreciept.EventsListActivity;
import com.app.magicmoneyguest.adapter.BandInfoAddonsAdapter;
import com.app.magicmoneyguest.model.ClsMyWristbands;
import com.app.magicmoneyguest.network.AsyncTaskCompleteListener;
import com.app.magicmoneyguest.network.ClsNetworkResponse;
import com.app.magicmoneyguest.network.NetworkKey;
import com.app.magicmoneyguest.network.NetworkParam;
import com.app.magicmoneyguest.network.NetworkTask;
import com.app.magicmoneyguest.permission.OnRequestPermission;
import com.app.magicmoneyguest.permission.RequestPermission;
import com.app.magicmoneyguest.utilities.ImageTemp;
import com.app.magicmoneyguest.utilities.PreferenceData;
import com.app.magicmoneyguest.utilities.Utility;
import com.bumptech.glide.Glide;
import com.bralavan.consumersdk.views.payment.accounts.PaymentAccountsActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Is its own click, network-result and permission-result listener, so every view, request and
 * permission flow routes back into the methods below.
 */
public class ManageWristbandActivity extends Activity implements View.OnClickListener,
        AsyncTaskCompleteListener, NetworkKey, OnRequestPermission {

    private ImageView imgProfile = null, imgPauseResumeBand = null, imgReload = null, imgAutoReload = null,
            imgQrCode = null, imgExpandBottom = null, imgCardTypeIcon = null, imgEditName = null;
    private TextView txtFairName = null, txtWristbandRFID = null, txtCreditBalance = null, txtAutoReloadOnOFF = null,
            txtPauseResumeBand = null, txtPaymentMethod = null, txtReload = null, txtAutoReload = null,
            txtCreditLabel = null, txtExpandLabel = null;

    /**
     * The band on screen, taken from the shared list at position in onResume and swapped for a
     * fresh parse when the list is refreshed from the server.
     */
    private ClsMyWristbands clsMyWristbands = null;
    /**
     * Index into AppGuestMM.myAllWristbandList, read from the "my_wrist_band" extra and passed on
     * under the same key to every child screen so they work on the same entry.
     */
    private int position = 0;
    /**
     * Request codes tag each NetworkTask so doBackGround and onTaskComplete can tell responses
     * apart; this one and REQUEST_PAUSE_RESUME_BAND are also reused as startActivityForResult
     * codes in onClick.
     */
    private static final int REQUEST_UPDATE_BAND_INFO = 1;
    private static final int REQUEST_USER_WRISTBANDS = 2;
    private static final int REQUEST_PAUSE_RESUME_BAND = 3;
    private static final int REQUEST_REMOVE_BAND = 4;
    private static final int REQUEST_CHECK_GIFT_BIT_AVAILABILITY = 5;
    private static final int REQUEST_JWT_TOKEN = 6;
    private RelativeLayout relPauseLost, relRemoveBand;
    private EditText edtBandUserName = null;
    private LinearLayout linBandUsername = null;
    /**
     * Codes handed to RequestPermission and returned in onPermissionGrantedClick and
     * onPermissionDeniedClick to pick camera or gallery.
     */
    private static final int CAMERA_REQUEST_PERMISSION = 110;
    private static final int GALLERY_REQUEST_PERMISSION = 111;

    private ArrayList<ClsMyWristbands> myReloadAllWristbandList = new ArrayList<>();
    /**
     * Holds the most recent permission request so onRequestPermissionsResult can forward the
     * system result to it; it stays null until a photo source has been picked on API 23 or later.
     */
    private RequestPermission requestPermission = null;
    /**
     * profileImageUrl holds either the band's remote photo URL or, right after a pick, a local
     * file path; amazon_s3_url is the uploaded object's address; the two updated values are filled
     * by the update-response parser and applied in onTaskComplete.
     */
    private String profileImageUrl = "", amazon_s3_url = "", updatedPhotoUrl = "", updatedBandUserName = "";
    private ScrollView mainScrollview;
    private Intent intent;
    private RelativeLayout relReload = null, relAutoReload = null, relRedeemToGift = null, relUsePhoneToPay = null;
    private LinearLayout linFairNameLeft = null;
    private LinearLayout linAddonsView = null;
    /**
     * When false the add-ons list is shown and the toggle offers collapse; setAdapter resets it to
     * false each time the band is drawn.
     */
    private boolean isExpandMenu = false;
    /**
     * Measured size of the profile image view, captured just before drawing and used as the target
     * size for resizing the photo before upload.
     */
    private int width = 0, height = 0;
    private RecyclerView recyclerGateAddons = null;
    private ImageButton imgGpayPass = null;
    /**
     * Set by the gift availability parser; the redeem-to-gift row is shown only when both are
     * true.
     */
    private boolean IsGiftBitEnabledForFair, IsGiftBitValidForBand;
    /**
     * True while a photo is being picked as the first step of converting a classic band to
     * pay-by-phone; it makes the successful photo update continue to WelcomeToPBPActivity and
     * stops onResume from starting a gift check.
     */
    private boolean isComeFromConvertPBP = false;
    /**
     * Token from the pass-token request with its quotes stripped, handed to
     * Utility.addEventPassToGPay once that request succeeds.
     */
    private String gPayToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_wristband);

        initControls();

    }

    /**
     * Binds every view once and wires click and touch handling; band data is filled later in
     * setBandDetails, so nothing here depends on clsMyWristbands except the listeners, which run
     * only after onResume has set it.
     */
    private void initControls() {
        ImageView imgBack = (ImageView) findViewById(R.id.imgActionLeft);
        imgBack.setImageResource(R.drawable.ic_action_back);
        imgBack.setOnClickListener(this);

        TextView txtActionTitle = (TextView) findViewById(R.id.txtActionTitle);
        txtActionTitle.setText(getString(R.string.manage_wristband));

        mainScrollview = (ScrollView) findViewById(R.id.mainScrollview);

        ImageView imgActionRight = (ImageView) findViewById(R.id.imgActionRight);
        imgActionRight.setImageResource(R.drawable.ic_action_reload);
        imgActionRight.setOnClickListener(this);

        imgGpayPass = (ImageButton) findViewById(R.id.imgGpayPass);
        imgGpayPass.setOnClickListener(this);

        relReload = (RelativeLayout) findViewById(R.id.relReload);
        relReload.setOnClickListener(this);

        relAutoReload = (RelativeLayout) findViewById(R.id.relAutoReload);
        relAutoReload.setOnClickListener(this);

        RelativeLayout relVisitHistory = (RelativeLayout) findViewById(R.id.relVisitHistory);
        relVisitHistory.setOnClickListener(this);

        RelativeLayout relReportIssue = (RelativeLayout) findViewById(R.id.relReportIssue);
        relReportIssue.setOnClickListener(this);

        RelativeLayout relReplaceBand = (RelativeLayout) findViewById(R.id.relReplaceBand);
        relReplaceBand.setOnClickListener(this);

        relPauseLost = (RelativeLayout) findViewById(R.id.relPauseLost);
        relPauseLost.setOnClickListener(this);

        relRemoveBand = (RelativeLayout) findViewById(R.id.relRemoveBand);
        relRemoveBand.setOnClickListener(this);

        RelativeLayout relPayment = (RelativeLayout) findViewById(R.id.relPayment);
        relPayment.setOnClickListener(this);

        RelativeLayout relAddAnotherBand = (RelativeLayout) findViewById(R.id.relAddAnotherBand);
        relAddAnotherBand.setOnClickListener(this);

        relUsePhoneToPay = (RelativeLayout) findViewById(R.id.relUsePhoneToPay);
        relUsePhoneToPay.setOnClickListener(this);

        relRedeemToGift = (RelativeLayout) findViewById(R.id.relRedeemToGift);
        relRedeemToGift.setOnClickListener(this);

        imgProfile = (ImageView) findViewById(R.id.imgProfile);
        imgProfile.setOnClickListener(this);

        imgQrCode = (ImageView) findViewById(R.id.imgQrCode);
        imgQrCode.setOnClickListener(this);

        txtFairName = (TextView) findViewById(R.id.txtFairName);
        txtWristbandRFID = (TextView) findViewById(R.id.txtWristbandRFID);
        txtCreditBalance = (TextView) findViewById(R.id.txtCreditBalance);
        edtBandUserName = (EditText) findViewById(R.id.edtBandUserName);

        txtAutoReloadOnOFF = (TextView) findViewById(R.id.txtAutoReloadOnOFF);
        txtPauseResumeBand = (TextView) findViewById(R.id.txtPauseResumeBand);

        imgPauseResumeBand = (ImageView) findViewById(R.id.imgPauseResumeBand);

        txtPaymentMethod = (TextView) findViewById(R.id.txtPaymentMethod);

        imgReload = (ImageView) findViewById(R.id.imgReload);
        imgAutoReload = (ImageView) findViewById(R.id.imgAutoReload);

        txtReload = (TextView) findViewById(R.id.txtReload);
        txtAutoReload = (TextView) findViewById(R.id.txtAutoReload);
        txtCreditLabel = (TextView) findViewById(R.id.txtCreditLabel);
        txtExpandLabel = (TextView) findViewById(R.id.txtExpandLabel);
        linFairNameLeft = (LinearLayout) findViewById(R.id.linFairNameLeft);
        imgExpandBottom = (ImageView) findViewById(R.id.imgExpandBottom);
        imgExpandBottom.setOnClickListener(this);
        imgCardTypeIcon = (ImageView) findViewById(R.id.imgCardTypeIcon);
        imgEditName = (ImageView) findViewById(R.id.imgEditName);
        linBandUsername = (LinearLayout) findViewById(R.id.linBandUsername);
        linAddonsView = (LinearLayout) findViewById(R.id.linAddonsView);
        recyclerGateAddons = (RecyclerView) findViewById(R.id.recyclerGateAddons);
        // A vertical linear layout manager is required before setAdapter attaches the add-ons
        // adapter, or the RecyclerView would draw nothing.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerGateAddons.setLayoutManager(layoutManager);

        edtBandUserName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard Done action saves; other editor actions return false and keep
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    handled = true;
                    // A blank or whitespace-only name is rejected with a toast and no request is
                    // sent.
                    if (Utility.isEmpty(edtBandUserName.getText().toString().trim())) {
                        Utility.toast(getString(R.string.please_enter_name), ManageWristbandActivity.this);
                    } else {
                        // Renaming reuses the current photo URL so the server keeps the existing
                        // picture while only the name changes.
                        callUpdateUserBandInfoWebService(clsMyWristbands.getPhotoURL(), true);
                    }
                }
                return handled;
            }
        });

        edtBandUserName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Puts the cursor after the last non-space character and hides the pencil icon;
                // returning false lets the EditText still handle the touch and take focus.
                edtBandUserName.setSelection(edtBandUserName.getText().toString().trim().length());
                edtBandUserName.setCursorVisible(true);
                imgEditName.setVisibility(View.GONE);
                return false;
            }
        });

        imgEditName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same edit setup as touching the field, plus opening the keyboard, since touching
                // the icon does not focus the EditText itself.
                edtBandUserName.setSelection(edtBandUserName.getText().toString().trim().length());
                edtBandUserName.setCursorVisible(true);
                imgEditName.setVisibility(View.GONE);
                Utility.showKeyboard(ManageWristbandActivity.this);
                return false;
            }
        });
    }

    /**
     * Rebuilds the add-ons list for the current band and resets the expand state; with zero
     * add-ons the whole section and its toggle are hidden.
     */
    private void setAdapter() {
        int addonsCount = 0;
        // A null list and an empty list are both treated as zero add-ons.
        if (clsMyWristbands.getClsAddonsBandInfoArrayList() != null && clsMyWristbands.getClsAddonsBandInfoArrayList().size() > 0) {
            addonsCount = clsMyWristbands.getClsAddonsBandInfoArrayList().size();
        }

        if (addonsCount == 0) {
            isExpandMenu = false;
            linAddonsView.setVisibility(View.GONE);
            imgExpandBottom.setVisibility(View.INVISIBLE);
            txtExpandLabel.setVisibility(View.INVISIBLE);
        } else {
            linAddonsView.setVisibility(View.VISIBLE);
            // The adapter gets the add-on list, the pay-by-phone flag and fixed arguments true and
            // 0, so its rows can differ between classic and pay-by-phone bands.
            BandInfoAddonsAdapter bandInfoAddonsAdapter = new BandInfoAddonsAdapter(this, true, clsMyWristbands.getClsAddonsBandInfoArrayList(), clsMyWristbands.isPayByPhone(), 0);
            recyclerGateAddons.setAdapter(bandInfoAddonsAdapter);
            isExpandMenu = false;
            imgExpandBottom.setVisibility(View.VISIBLE);
            txtExpandLabel.setVisibility(View.VISIBLE);
            // Starts expanded, so the toggle shows the collapse icon and label.
            imgExpandBottom.setImageResource(R.drawable.ic_un_expand);
            txtExpandLabel.setText(getResources().getString(R.string.collapse));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Position is re-read on every resume; the launching Intent must carry the "my_wrist_band"
        // extra, otherwise getExtras() returns null and this line throws.
        position = getIntent().getExtras().getInt("my_wrist_band");
        // Puts the name field back in read-only look with the pencil icon visible, undoing any
        // unfinished edit.
        edtBandUserName.setCursorVisible(false);
        imgEditName.setVisibility(View.VISIBLE);
        edtBandUserName.clearFocus();
        // With a null or empty shared list, nothing is drawn and no request is sent.
        if (AppGuestMM.myAllWristbandList != null && AppGuestMM.myAllWristbandList.size() > 0) {
            clsMyWristbands = AppGuestMM.myAllWristbandList.get(position);
            setBandDetails();

            // A set flag means another screen changed band data, so the band list is fetched
            // again; that request's success handler then chains the gift check. The flag is
            // cleared first so it triggers one refresh only.
            if (AppGuestMM.isCallApiOnManageWristband) {
                AppGuestMM.isCallApiOnManageWristband = false;
                callGetListOfUserWristbandWebService();
            } else if (!isComeFromConvertPBP) {
                callCheckGiftBitAvailability(true);
            }
        }
    }


    /**
     * Pushes every field of clsMyWristbands into the views; it runs on resume and again after a
     * list refresh, so each branch sets both states of every view instead of assuming defaults.
     */
    private void setBandDetails() {
        setAdapter();
        txtFairName.setText(clsMyWristbands.getFairName());
        txtWristbandRFID.setText("#" + clsMyWristbands.getBandRFID());
        txtCreditBalance.setText("" + Utility.convertTwoDecimalPoint(clsMyWristbands.getBalance()));
        edtBandUserName.setText(clsMyWristbands.getName());
        edtBandUserName.clearFocus();

        // Plural label only for balances above one: 1.00 shows "credit", 1.50 and 2.00 show
        // "credits", and 0.00 shows "credit".
        if (clsMyWristbands.getBalance() > 1) {
            txtCreditLabel.setText(getString(R.string.credits));
        } else {
            txtCreditLabel.setText(getString(R.string.credit));
        }

        // With no saved credit card, auto-reload is greyed out, its on/off label hidden and the
        // row disabled so it cannot open the auto-reload screen.
        if (clsMyWristbands.getNumberOfCreditCard() == 0) {
            txtAutoReload.setTextColor(Utility.getColor(this, R.color.disable_reload));
            imgAutoReload.setImageResource(R.drawable.ic_auto_reload_disable);
            txtAutoReload.setText(getString(R.string.auto_reload_on_manage));
            txtAutoReloadOnOFF.setVisibility(View.GONE);
            relAutoReload.setEnabled(false);
        } else {
            txtAutoReload.setTextColor(Utility.getColor(this, R.color.fair_text_black));
            imgAutoReload.setImageResource(R.drawable.ic_auto_reload);
            txtAutoReload.setText(getString(R.string.auto_reload_with_colon));
            txtAutoReloadOnOFF.setVisibility(View.VISIBLE);
            if (clsMyWristbands.isAutoReload()) {
                txtAutoReloadOnOFF.setText(getString(R.string.switch_on));
                txtAutoReloadOnOFF.setTextColor(Utility.getColor(this, R.color.theme_blue));
            } else {
                txtAutoReloadOnOFF.setText(getString(R.string.switch_off));
                txtAutoReloadOnOFF.setTextColor(Utility.getColor(this, R.color.fair_text_black));
            }
            relAutoReload.setEnabled(true);
        }

        // A band marked lost offers resume; otherwise it offers pause or report lost.
        if (clsMyWristbands.isHasLost()) {
            txtPauseResumeBand.setText(getString(R.string.resume_use));
            imgPauseResumeBand.setImageResource(R.drawable.ic_resume_band);
        } else {
            txtPauseResumeBand.setText(getString(R.string.pause_lost_wristband));
            imgPauseResumeBand.setImageResource(R.drawable.ic_pause);
        }

        // Loading waits for the first pre-draw so the view is laid out; the listener removes
        // itself so it runs once, and returning false skips that one frame so the image can be set
        // first.
        imgProfile.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (imgProfile.getViewTreeObserver().isAlive()) {
                    imgProfile.getViewTreeObserver().removeOnPreDrawListener(this);
                }

                // Loads the band's remote photo only when no local pick is pending; after a pick,
                // profileImageUrl holds a local path that differs from the band URL, so the
                // freshly chosen image is not replaced by the old remote one. Matching or empty
                // values are re-synced to the band URL.
                if (Utility.isEmpty(profileImageUrl) || profileImageUrl.equals(clsMyWristbands.getPhotoURL())) {
                    profileImageUrl = clsMyWristbands.getPhotoURL();
                    if (Utility.isEmpty(clsMyWristbands.getPhotoURL())) {
                        imgProfile.setImageResource(R.drawable.bg_place_holder);
                    } else {
                        Glide.with(ManageWristbandActivity.this).load(clsMyWristbands.getPhotoURL()).placeholder(R.drawable.bg_place_holder).into(imgProfile);
                    }
                }
                return false;
            }
        });

        // Pay-by-phone bands get the pink theme, the QR code and the pass button, and hide the
        // convert, remove and pause rows; classic bands get the reverse.
        if (clsMyWristbands.isPayByPhone()) {
            linFairNameLeft.setBackgroundResource(R.drawable.bg_list_item_pink);
            txtCreditBalance.setBackgroundResource(R.drawable.bg_balance_credit_pink);
            txtCreditLabel.setTextColor(Utility.getColor(this, R.color.theme_pink));
            imgQrCode.setVisibility(View.VISIBLE);
            imgCardTypeIcon.setImageResource(R.drawable.ic_pay_by_phone_big);
            relUsePhoneToPay.setVisibility(View.GONE);
            relRemoveBand.setVisibility(View.GONE);
            relPauseLost.setVisibility(View.GONE);
            imgGpayPass.setVisibility(View.VISIBLE);
        } else {
            linFairNameLeft.setBackgroundResource(R.drawable.bg_list_item_blue);
            txtCreditBalance.setBackgroundResource(R.drawable.bg_balance_credit_blue);
            txtCreditLabel.setTextColor(Utility.getColor(this, R.color.theme_blue));
            imgQrCode.setVisibility(View.GONE);
            imgCardTypeIcon.setImageResource(R.drawable.ic_wristband_card);
            relUsePhoneToPay.setVisibility(View.VISIBLE);
            relRemoveBand.setVisibility(View.VISIBLE);
            relPauseLost.setVisibility(View.VISIBLE);
            imgGpayPass.setVisibility(View.GONE);
        }

        // The QR bitmap is built from the band RFID on every refresh, even when the QR view is
        // hidden for classic bands.
        Bitmap bitmap = Utility.generateQRCode(this, clsMyWristbands.getBandRFID());
        imgQrCode.setImageBitmap(bitmap);
    }

    /**
     * Sends the band ID, the trimmed text of the name field and the given photo URL; callers that
     * already show a progress dialog pass false so a second one is not opened.
     */
    private void callUpdateUserBandInfoWebService(String photoURL, boolean isShowProgress) {
        if (isShowProgress) {
            Utility.showProgress(null, this);
        }
        NetworkTask networkTask = new NetworkTask(this);
        networkTask.setmCallback(this);
        networkTask.setGet(false);
        NetworkParam networkParam = new NetworkParam();
        // The name always comes from the EditText, so a photo-only update also saves whatever text
        // is currently in the field.
        networkTask.setRequest(networkParam.updateUserWristBandInfoParams(clsMyWristbands.getID() + "", edtBandUserName.getText().toString().trim(), photoURL).toString());
        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, networkParam.getMainUrl() + networkParam.getUpdateUserWristBandInfo(), String.valueOf(REQUEST_UPDATE_BAND_INFO));
    }

    private void callGetListOfUserWristbandWebService() {
        Utility.showProgress(null, this);
        NetworkTask networkTask = new NetworkTask(this);
        networkTask.setmCallback(this);
        networkTask.setGet(false);
        NetworkParam networkParam = new NetworkParam();
        // The list is requested for the main fair ID stored in preferences; the response is
        // matched back to this band by ID.
        networkTask.setRequest(networkParam.getListOfUserWristBandsParams(AppGuestMM.preferenceData.getValueIntFromKey(PreferenceData.MAIN_FAIR_ID) + "").toString());
        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, networkParam.getMainUrl() + networkParam.getListOfUserWristBands(), String.valueOf(REQUEST_USER_WRISTBANDS));
    }

    private void callPauseResumeWebService() {
        Utility.showProgress(null, this);
        NetworkTask networkTask = new NetworkTask(this);
        networkTask.setmCallback(this);
        networkTask.setGet(false);
        NetworkParam networkParam = new NetworkParam();
        // Pause and resume share one endpoint; the server toggles state from fair ID and RFID, and
        // onTaskComplete flips the local flag to match.
        networkTask.setRequest(networkParam.pauseResumeBandParams(clsMyWristbands.getFairMasterID() + "", clsMyWristbands.getBandRFID()).toString());
        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, networkParam.getMainUrl() + networkParam.getPauseResumeWristband(), String.valueOf(REQUEST_PAUSE_RESUME_BAND));
    }

    private void callRemoveBandWebService() {
        Utility.showProgress(null, this);
        NetworkTask networkTask = new NetworkTask(this);
        networkTask.setmCallback(this);
        networkTask.setGet(false);
        NetworkParam networkParam = new NetworkParam();
        networkTask.setRequest(networkParam.removeBandParams(clsMyWristbands.getFairMasterID() + "", clsMyWristbands.getBandRFID()).toString());
        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, networkParam.getMainUrl() + networkParam.getRemoveBand(), String.valueOf(REQUEST_REMOVE_BAND));
    }

    /**
     * Also stores the gift card fee and redemption amount in preferences as a side effect of
     * parsing, for use by the gift conversion screen.
     */
    private void callCheckGiftBitAvailability(boolean isShowProgress) {
        if (isShowProgress) {
            Utility.showProgress(null, this);
        }
        NetworkTask networkTask = new NetworkTask(this);
        networkTask.setmCallback(this);
        networkTask.setGet(false);
        NetworkParam networkParam = new NetworkParam();
        networkTask.setRequest(networkParam.checkGiftBitAvailabilityParams(clsMyWristbands.getFairMasterID() + "", clsMyWristbands.getID() + "", clsMyWristbands.getBandRFID()).toString());
        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, networkParam.getMainUrl() + networkParam.getCheckGiftBitAvailability(), String.valueOf(REQUEST_CHECK_GIFT_BIT_AVAILABILITY));
    }

    /**
     * GET with no body; the full address including query parameters comes from
     * createJWTTokenAPIURL.
     */
    private void callGetJWTWebservice(String token_url) {
        Utility.showProgress(null, this);
        NetworkTask networkTask = new NetworkTask(this);
        networkTask.setmCallback(this);
        networkTask.setGet(true);
        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, token_url, String.valueOf(REQUEST_JWT_TOKEN));
    }

    @Override
    public ClsNetworkResponse doBackGround(ClsNetworkResponse clsResponse) {
        if (clsResponse.getRequestCode() == REQUEST_UPDATE_BAND_INFO) {
            if (clsResponse.isSuccess()) {
                return parsingUpdateBandInfoResponse(clsResponse);
            } else {
                return clsResponse;
            }
        } else if (clsResponse.getRequestCode() == REQUEST_USER_WRISTBANDS) {
            if (clsResponse.isSuccess()) {
                return parsingGetListOfUserWristbandsResponse(clsResponse);
            } else {
                return clsResponse;
            }
        } else if (clsResponse.getRequestCode() == REQUEST_PAUSE_RESUME_BAND) {
            if (clsResponse.isSuccess()) {
                return pauseResumeResponse(clsResponse);
            } else {
                return clsResponse;
            }
        } else if (clsResponse.getRequestCode() == REQUEST_REMOVE_BAND) {
            if (clsResponse.isSuccess()) {
                return parseRemoveBandResponse(clsResponse);
            } else {
                return clsResponse;
            }
        } else if (clsResponse.getRequestCode() == REQUEST_CHECK_GIFT_BIT_AVAILABILITY) {
            if (clsResponse.isSuccess()) {
                return parseCheckGiftBitAvailabilityResponse(clsResponse);
            } else {
                return clsResponse;
            }
        } else if (clsResponse.getRequestCode() == REQUEST_JWT_TOKEN) {
            if (clsResponse.isSuccess()) {
                return parseJWTResponse(clsResponse);
            } else {
                return clsResponse;
            }
        }
        return null;
    }

    /**
     * Reads UpdateUserWristBandInfoResult; Status 1 means success, and the saved name and photo
     * URL are kept in fields for onTaskComplete to put on the band.
     */
    private ClsNetworkResponse parsingUpdateBandInfoResponse(final ClsNetworkResponse clsResponse) {
        try {
            // A missing body is reported with a new failure response carrying the generic
            // connection message, not the original object.
            if (clsResponse != null && clsResponse.getResult_String() != null) {
                JSONObject jsonObject = new JSONObject(clsResponse.getResult_String());
                jsonObject = jsonObject.getJSONObject("UpdateUserWristBandInfoResult");
                JSONObject resultStatus = jsonObject.getJSONObject("resultStatus");
                if (resultStatus.optInt("Status") == 1) {
                    jsonObject = jsonObject.getJSONObject("getUserWristBandResult");

                    updatedPhotoUrl = jsonObject.optString("PhotoURL");
                    updatedBandUserName = jsonObject.optString("Name");

                    clsResponse.setDispMessage(resultStatus.optString("StatusMessage"));
                    clsResponse.setSuccess(true);
                } else {
                    clsResponse.setDispMessage(resultStatus.optString("StatusMessage"));
                    clsResponse.setSuccess(false);
                }

            } else {
                ClsNetworkResponse netErr = new ClsNetworkResponse();
                netErr.setSuccess(false);
                netErr.setDispMessage(getResources().getString(R.string.problem_in_connection));
                return netErr;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            clsResponse.setDispMessage(e.toString());
            clsResponse.setSuccess(false);
        } catch (Exception e) {
            e.printStackTrace();
            clsResponse.setDispMessage(e.toString());
            clsResponse.setSuccess(false);
        }
        return clsResponse;
    }

    /**
     * On Status 1, looks through getBandInformationList for the entry whose ID equals the current
     * band's ID and replaces both clsMyWristbands and the shared list entry at position with its
     * parse.
     */
    private ClsNetworkResponse parsingGetListOfUserWristbandsResponse(final ClsNetworkResponse clsResponse) {
        try {
            if (clsResponse != null && clsResponse.getResult_String() != null) {
                JSONObject jsonObject = new JSONObject(clsResponse.getResult_String());
                jsonObject = jsonObject.getJSONObject("GetListOfUserWristBandsResult");
                JSONObject resultStatus = jsonObject.getJSONObject("resultStatus");
                if (resultStatus.optInt("Status") == 1) {
                    JSONArray getBandInformationList = jsonObject.getJSONArray("getBandInformationList");

                    // An empty or absent list still ends as success, leaving the band unchanged;
                    // if no entry's ID matches, the band also stays as it was.
                    if (getBandInformationList != null && getBandInformationList.length() > 0) {
                        myReloadAllWristbandList.clear();
                        JSONObject jObjBands = null;
                        for (int i = 0; i < getBandInformationList.length(); i++) {
                            jObjBands = getBandInformationList.getJSONObject(i);
                            if (jObjBands.optInt("ID") == clsMyWristbands.getID()) {
                                clsMyWristbands = Utility.parsingMyWristBandResponse(jObjBands);
                                AppGuestMM.myAllWristbandList.set(position, clsMyWristbands);
                            }
                        }
                    }
                    clsResponse.setSuccess(true);
                } else {
                    clsResponse.setDispMessage(resultStatus.optString("StatusMessage"));
                    clsResponse.setSuccess(false);
                }
            } else {
                ClsNetworkResponse clsNetworkResponse = new ClsNetworkResponse();
                clsNetworkResponse.setSuccess(false);
                clsNetworkResponse.setDispMessage(getResources().getString(R.string.problem_in_connection));
                return clsNetworkResponse;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            clsResponse.setDispMessage(e.toString());
            clsResponse.setSuccess(false);
        } catch (Exception e) {
            e.printStackTrace();
            clsResponse.setDispMessage(e.toString());
            clsResponse.setSuccess(false);
        }
        return clsResponse;
    }

    /**
     * Only the failure case is changed: Status other than 1 sets the server message and failure,
     * while Status 1 keeps the success already set on the response.
     */
    private ClsNetworkResponse pauseResumeResponse(final ClsNetworkResponse clsResponse) {
        try {
            if (clsResponse != null && clsResponse.getResult_String() != null) {
                JSONObject jsonObject = new JSONObject(clsResponse.getResult_String());
                jsonObject = jsonObject.getJSONObject("PauseResumeWristbandResult");
                JSONObject resultStatus = jsonObject.getJSONObject("resultStatus");
                if (resultStatus.optInt("Status") != 1) {
                    clsResponse.setDispMessage(resultStatus.optString("StatusMessage"));
                    clsResponse.setSuccess(false);
                }
            } else {
                ClsNetworkResponse clsNetworkResponse = new ClsNetworkResponse();
                clsNetworkResponse.setSuccess(false);
                clsNetworkResponse.setDispMessage(getResources().getString(R.string.problem_in_connection));
                return clsNetworkResponse;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            clsResponse.setDispMessage(e.toString());
            clsResponse.setSuccess(false);
        } catch (Exception e) {
            e.printStackTrace();
            clsResponse.setDispMessage(e.toString());
            clsResponse.setSuccess(false);
        }
        return clsResponse;
    }

    /**
     * Status 1 keeps the server message as well, since onTaskComplete toasts it after removal.
     */
    private ClsNetworkResponse parseRemoveBandResponse(final ClsNetworkResponse clsResponse) {
        try {
            if (clsResponse != null && clsResponse.getResult_String() != null) {
                JSONObject jsonObject = new JSONObject(clsResponse.getResult_String());
                jsonObject = jsonObject.getJSONObject("RemoveBandResult");
                JSONObject resultStatus = jsonObject.getJSONObject("resultStatus");
                if (resultStatus.optInt("Status") == 1) {
                    clsResponse.setDispMessage(resultStatus.optString("StatusMessage"));
                    clsResponse.setSuccess(true);
                } else {
                    clsResponse.setDispMessage(resultStatus.optString("StatusMessage"));
                    clsResponse.setSuccess(false);
                }
            } else {
                ClsNetworkResponse clsNetworkResponse = new ClsNetworkResponse();
                clsNetworkResponse.setSuccess(false);
                clsNetworkResponse.setDispMessage(getResources().getString(R.string.problem_in_connection));
                return clsNetworkResponse;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            clsResponse.setDispMessage(e.toString());
            clsResponse.setSuccess(false);
        } catch (Exception e) {
            e.printStackTrace();
            clsResponse.setDispMessage(e.toString());
            clsResponse.setSuccess(false);
        }
        return clsResponse;
    }

    /**
     * On Status 1 the fee and redemption amount are saved to preferences as strings, and the two
     * flags become true only when their integer is exactly 1; any other value, or a missing key,
     * gives false.
     */
    private ClsNetworkResponse parseCheckGiftBitAvailabilityResponse(final ClsNetworkResponse clsResponse) {
        try {
            if (clsResponse != null && clsResponse.getResult_String() != null) {
                JSONObject jsonObject = new JSONObject(clsResponse.getResult_String());
                jsonObject = jsonObject.getJSONObject("CheckGiftBitAvailabilityResult");
                JSONObject resultStatus = jsonObject.getJSONObject("resultStatus");
                if (resultStatus.optInt("Status") == 1) {
                    String GiftCardFee = jsonObject.optString("GiftCardFee");
                    AppGuestMM.preferenceData.setValue(PreferenceData.GIFT_CARD_FEE, GiftCardFee);
                    String RedemptionDollarAmount = jsonObject.optString("RedemptionDollarAmount");
                    AppGuestMM.preferenceData.setValue(PreferenceData.REDEMPTION_DOLLAR_AMOUNT, RedemptionDollarAmount);
                    // optInt returns 0 for a missing key, so an absent flag counts as disabled.
                    IsGiftBitEnabledForFair = jsonObject.optInt("IsGiftBitEnabledForFair") == 1 ? true : false;
                    IsGiftBitValidForBand = jsonObject.optInt("IsGiftBitValidForBand") == 1 ? true : false;

                    clsResponse.setSuccess(true);
                } else {
                    clsResponse.setDispMessage(resultStatus.optString("StatusMessage"));
                    clsResponse.setSuccess(false);
                }
            } else {
                ClsNetworkResponse clsNetworkResponse = new ClsNetworkResponse();
                clsNetworkResponse.setSuccess(false);
                clsNetworkResponse.setDispMessage(getResources().getString(R.string.problem_in_connection));
                return clsNetworkResponse;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            clsResponse.setDispMessage(e.toString());
            clsResponse.setSuccess(false);
        } catch (Exception e) {
            e.printStackTrace();
            clsResponse.setDispMessage(e.toString());
            clsResponse.setSuccess(false);
        }
        return clsResponse;
    }

    /**
     * The body is the bare token, possibly in JSON quotes; every double quote is removed, so "abc"
     * in quotes becomes abc.
     */
    private ClsNetworkResponse parseJWTResponse(final ClsNetworkResponse clsResponse) {
        try {
            if (clsResponse != null && clsResponse.getResult_String() != null) {
                String tempGPayToken = clsResponse.getResult_String();
                gPayToken = tempGPayToken.replaceAll("\"", "");
                clsResponse.setSuccess(true);
            } else {
                ClsNetworkResponse clsNetworkResponse = new ClsNetworkResponse();
                clsNetworkResponse.setSuccess(false);
                clsNetworkResponse.setDispMessage(getResources().getString(R.string.problem_in_connection));
                return clsNetworkResponse;
            }
        } catch (Exception e) {
            e.printStackTrace();
            clsResponse.setDispMessage(e.toString());
            clsResponse.setSuccess(false);
        }
        return clsResponse;
    }

    @Override
    public void onTaskComplete(ClsNetworkResponse clsResponse) {
        if (clsResponse != null && clsResponse.isSuccess()) {
            if (clsResponse.getRequestCode() == REQUEST_UPDATE_BAND_INFO) {
                Utility.hideKeyboard(this);
                // Copies the values the server returned, not the typed ones, then writes the band
                // back so other screens see the change.
                clsMyWristbands.setName(updatedBandUserName);
                clsMyWristbands.setPhotoURL(updatedPhotoUrl);
                AppGuestMM.myAllWristbandList.set(position, clsMyWristbands);
                edtBandUserName.setCursorVisible(false);
                imgEditName.setVisibility(View.VISIBLE);
                Utility.cancelProgress();
                // Finishes the pay-by-phone conversion: once the required photo is saved, the
                // welcome screen opens for the same band index.
                if (isComeFromConvertPBP) {
                    isComeFromConvertPBP = false;
                    intent = new Intent(this, WelcomeToPBPActivity.class);
                    intent.putExtra("ClassicToPBP", true);
                    intent.putExtra("my_wrist_band", position);
                    startActivity(intent);
                }
            } else if (clsResponse.getRequestCode() == REQUEST_USER_WRISTBANDS) {
                // The refreshed band is redrawn, then the gift check runs with progress false
                // because the dialog from the list request is still open; the gift response closes
                // it.
                setBandDetails();
                callCheckGiftBitAvailability(false);
            } else if (clsResponse.getRequestCode() == REQUEST_PAUSE_RESUME_BAND) {
                Utility.cancelProgress();
                // Flips the local lost flag instead of reading server state, relying on the
                // endpoint having toggled it the same way.
                if (clsMyWristbands.isHasLost()) {
                    clsMyWristbands.setHasLost(false);
                    txtPauseResumeBand.setText(getString(R.string.pause_lost_wristband));
                    imgPauseResumeBand.setImageResource(R.drawable.ic_pause);
                } else {
                    clsMyWristbands.setHasLost(true);
                    txtPauseResumeBand.setText(getString(R.string.resume_use));
                    imgPauseResumeBand.setImageResource(R.drawable.ic_resume_band);
                }
                AppGuestMM.myAllWristbandList.set(position, clsMyWristbands);
            } else if (clsResponse.getRequestCode() == REQUEST_REMOVE_BAND) {
                Utility.cancelProgress();
                // Removes the entry at this index from the shared list and decrements the stored
                // band count; when the count reaches zero, e.g. 1 becomes 0, the main screen is
                // flagged to reload. The screen then closes, since position no longer points at
                // this band.
                AppGuestMM.myAllWristbandList.remove(position);
                int noOfBands = AppGuestMM.preferenceData.getValueIntFromKey(PreferenceData.NO_OF_BANDS) - 1;
                if (noOfBands == 0) {
                    AppGuestMM.isCallMainScreenAPI = true;
                }
                AppGuestMM.preferenceData.setValueInt(PreferenceData.NO_OF_BANDS, noOfBands);
                Utility.toast(clsResponse.getDispMessage(), this);
                finish();
            } else if (clsResponse.getRequestCode() == REQUEST_CHECK_GIFT_BIT_AVAILABILITY) {
                Utility.cancelProgress();
                // The redeem row needs both the fair-level and band-level permission; either one
                // false hides it.
                if (IsGiftBitEnabledForFair && IsGiftBitValidForBand) {
                    relRedeemToGift.setVisibility(View.VISIBLE);
                } else {
                    relRedeemToGift.setVisibility(View.GONE);
                }
            } else if (clsResponse.getRequestCode() == REQUEST_JWT_TOKEN) {
                Utility.cancelProgress();
                Utility.addEventPassToGPay(this, gPayToken);
            }

        } else {
            Utility.cancelProgress();
            Utility.toast(clsResponse.getDispMessage(), this);
        }
    }

    /**
     * Removal goes through a yes/no dialog; only yes sends the request, no just closes the dialog.
     */
    private void showRemoveBandConfirmDialog() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        callRemoveBandWebService();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.are_you_sure_want_to_remove_this_band))
                .setPositiveButton(getString(R.string.yes), dialogClickListener)
                .setNegativeButton(getString(R.string.no), dialogClickListener)
                .show();
    }

    /**
     * Both photo sources end the same way: the chosen local path goes into profileImageUrl, the
     * upload is queued, and the local image is shown at once while the upload runs.
     */
    private void openCamera() {
        ImageTemp.takePicture(this, new ImageTemp.OnImageChosen() {
            @Override
            public void onImageChosen(String path) {
                Utility.log("TAG", "take image path : " + path);
                profileImageUrl = path;
                // The upload is scheduled before the preview is set, but it only starts at the
                // next pre-draw of imgProfile, so both happen before the upload reads the view
                // size.
                uploadImageOnAmazonS3();
                Utility.setProfilePicture(ManageWristbandActivity.this, profileImageUrl, imgProfile, R.drawable.bg_place_holder);
            }
        });
    }

    private void openGallery() {
        ImageTemp.choosePicture(this, new ImageTemp.OnImageChosen() {
            @Override
            public void onImageChosen(String path) {
                Utility.log("select image path : ", path + "");
                profileImageUrl = path;
                uploadImageOnAmazonS3();
                Utility.setProfilePicture(ManageWristbandActivity.this, profileImageUrl, imgProfile, R.drawable.bg_place_holder);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestPermission != null) {
            requestPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onPermissionGrantedClick(int requestCode) {
        switch (requestCode) {
            case CAMERA_REQUEST_PERMISSION:
                openCamera();
                break;

            case GALLERY_REQUEST_PERMISSION:
                openGallery();
                break;
        }
    }

    @Override
    public void onPermissionDeniedClick(int requestCode) {
        switch (requestCode) {
            case CAMERA_REQUEST_PERMISSION:
                Utility.toast(getString(R.string.permission_denied_camera), this);
                break;

            case GALLERY_REQUEST_PERMISSION:
                Utility.toast(getString(R.string.permission_denied_gallery), this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (resultCode == Activity.RESULT_OK && (requestCode == ImageTemp.REQUEST_PICK_PICTURE || requestCode == ImageTemp.REQUEST_CAPTURE_PICTURE || requestCode == ImageTemp.REQUEST_SELECT_FILE)) {
                ImageTemp.onActivityResult(this, requestCode, resultCode, data);
            }

            // A successful return from the gift conversion screen, started with this code, scrolls
            // the page to the top once layout has finished.
            if (requestCode == REQUEST_UPDATE_BAND_INFO && resultCode == Activity.RESULT_OK) {
                mainScrollview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mainScrollview.fullScroll(View.FOCUS_UP);
                    }
                });
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Offers a two-item list: index 0 takes a photo, index 1 browses the gallery. On API 23 and
     * later the needed runtime permissions are requested first and the source opens from the grant
     * callback; older versions open it directly.
     */
    private void openDialogWithoutDeletion() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        arrayAdapter.add(getString(R.string.take_photo));
        arrayAdapter.add(getString(R.string.browse_gallery));

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int position) {
                if (position == 1) {
                    dialogInterface.dismiss();
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        List<String> permissionsNeeded = new ArrayList<>();
                        // The gallery path asks only for storage write access; the camera path
                        // asks for storage write and camera together.
                        permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        requestPermission = new RequestPermission(ManageWristbandActivity.this, permissionsNeeded, GALLERY_REQUEST_PERMISSION);
                        requestPermission.requestPermission();
                    } else {
                        openGallery();
                    }
                } else if (position == 0) {
                    dialogInterface.dismiss();
                    // call camera intent
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        List<String> permissionsNeeded = new ArrayList<>();
                        permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        permissionsNeeded.add(Manifest.permission.CAMERA);
                        requestPermission = new RequestPermission(ManageWristbandActivity.this, permissionsNeeded, CAMERA_REQUEST_PERMISSION);
                        requestPermission.requestPermission();
                    } else {
                        openCamera();
                    }
                } else {
                    if (dialogInterface != null) {
                        dialogInterface.dismiss();
                    }
                }
            }
        });
        builder.show();
    }

    /**
     * Background upload of the picked photo: shows progress, resizes and uploads the file off the
     * main thread, then hands the public URL to the band update request.
     */
    class uploadAmazoneS3 extends AsyncTask<Void, Void, Void> {
        /**
         * Kept as a field only so the request built in doInBackground stays reachable after the
         * put.
         */
        public PutObjectRequest putRequest;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utility.showProgress(null, ManageWristbandActivity.this);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Utility.log("TAGuploadImageOnAmazonS3  ", profileImageUrl);
                // The upload key comes from the local file name without its extension plus ".jpg",
                // e.g. IMG_01.png is stored as IMG_01.jpg; a name with no dot makes substring
                // throw, which the catch absorbs without setting a new URL.
                final File imageFile = new File(profileImageUrl);
                String filename = imageFile.getName();
                Utility.log("temp", height + "->" + width);

                // Resized to the measured view size captured in uploadImageOnAmazonS3; a separate
                // destination file is produced so the picked original is left in place.
                File desFile = Utility.resizeBitMapImage(profileImageUrl, width, height);
                String finalFileName = filename.substring(0, filename.lastIndexOf('.'));
                // Credentials and bucket name both come from Utility; the put runs synchronously
                // on this background thread.
                BasicAWSCredentials credentials = new BasicAWSCredentials(Utility.getAWSAccessKey(), Utility.getAWSSecretKey());
                AmazonS3Client s3Client = new AmazonS3Client(credentials);
                putRequest = new PutObjectRequest(Utility.getAWSBucketName(), finalFileName + ".jpg", desFile);
                // Public-read lets the plain object address stored on the band be loaded by Glide
                // without signing.
                putRequest.setCannedAcl(CannedAccessControlList.PublicRead);
                s3Client.putObject(putRequest);
                // The address is built from the bucket name and key, matching the key used in the
                // put, and is only set after putObject returns.
                amazon_s3_url = "https://" + Utility.getAWSBucketName() + ".s3.amazonaws.com/" + finalFileName + ".jpg";
                // The resized temporary file is deleted after upload; the original picked file is
                // untouched.
                if (desFile != null) {
                    desFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // An empty URL means the upload did not produce an address, so progress closes and a
            // failure toast shows; otherwise the update call runs without opening its own
            // progress, as onPreExecute already did.
            if (Utility.isEmpty(amazon_s3_url)) {
                Utility.cancelProgress();
                Utility.toast(getString(R.string.sorry_could_not_upload_photo), ManageWristbandActivity.this);
            } else {
                Utility.log("TAG", " amazon url :: " + amazon_s3_url);
                callUpdateUserBandInfoWebService(amazon_s3_url, false);
            }
        }
    }

    /**
     * Defers the upload until the profile view is about to draw, so getWidth and getHeight return
     * measured values instead of 0; the listener removes itself so each call starts exactly one
     * upload.
     */
    private void uploadImageOnAmazonS3() {
        imgProfile.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (imgProfile.getViewTreeObserver().isAlive()) {
                    imgProfile.getViewTreeObserver().removeOnPreDrawListener(this);
                }

                width = imgProfile.getWidth();
                height = imgProfile.getHeight();

                new uploadAmazoneS3().execute();
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgActionLeft:
                finish();
                break;

            case R.id.imgActionRight:
                // Manual refresh reloads the list from the server and, through onTaskComplete,
                // chains the gift availability check.
                callGetListOfUserWristbandWebService();
                break;

            case R.id.relReload:
                intent = new Intent(this, ReloadBandActivity.class);
                intent.putExtra("my_wrist_band", position);
                startActivity(intent);
                break;

            case R.id.relAutoReload:
                intent = new Intent(this, AutoReloadBandActivity.class);
                intent.putExtra("my_wrist_band", position);
                startActivity(intent);
                break;

            case R.id.relVisitHistory:
                intent = new Intent(this, VisitHistoryActivity.class);
                intent.putExtra("my_wrist_band", position);
                startActivity(intent);
                break;

            case R.id.relReportIssue:
                intent = new Intent(this, ReportIssueActivity.class);
                intent.putExtra("my_wrist_band", position);
                startActivity(intent);
                break;

            case R.id.relReplaceBand:
                intent = new Intent(this, ReplaceBandActivity.class);
                intent.putExtra("my_wrist_band", position);
                startActivity(intent);
                break;

            case R.id.relPauseLost:
                callPauseResumeWebService();
                break;

            case R.id.relPayment:
                // The payment accounts screen is opened only when online; it receives a bridge
                // implementation under the "api_bridge_implementation_key" extra for its server
                // calls.
                if (Utility.checkInternetConnection(this)) {
                    BralaVanApiBridgeImpl apiBridge = new BralaVanApiBridgeImpl();
                    Intent intentPayment = new Intent(this, PaymentAccountsActivity.class);
                    intentPayment.putExtra("api_bridge_implementation_key", apiBridge);
                    startActivityForResult(intentPayment, REQUEST_PAUSE_RESUME_BAND);
                } else {
                    Utility.toast(getResources().getString(R.string.please_check_your_internet_connection), this);
                }
                break;

            case R.id.relAddAnotherBand:
                // Both static flags on EventsListActivity are set before launch so that screen can
                // tell it was opened from this screen.
                EventsListActivity.IS_COME_FROM_MANAGE = true;
                EventsListActivity.IS_COME_FROM_FLOATING = true;
                startActivity(new Intent(this, EventsListActivity.class));
                overridePendingTransition(R.anim.bt_slide_in_up, R.anim.bt_slide_out_down);
                break;

            case R.id.relRemoveBand:
                showRemoveBandConfirmDialog();
                break;

            case R.id.imgProfile:
                // A plain photo change clears the conversion flag so a successful update does not
                // open the pay-by-phone welcome screen.
                isComeFromConvertPBP = false;
                openDialogWithoutDeletion();
                break;

            case R.id.relUsePhoneToPay:
                // Conversion to pay-by-phone requires a band photo: without one the user picks a
                // photo first and the flow continues in onTaskComplete after the update succeeds;
                // with one the welcome screen opens directly.
                if (Utility.isEmpty(clsMyWristbands.getPhotoURL())) {
                    isComeFromConvertPBP = true;
                    openDialogWithoutDeletion();
                } else {
                    Intent intentPBP = new Intent(this, WelcomeToPBPActivity.class);
                    intentPBP.putExtra("ClassicToPBP", true);
                    intentPBP.putExtra("my_wrist_band", position);
                    startActivity(intentPBP);
                }
                break;

            case R.id.relRedeemToGift:
                Intent giftAmountIntent = new Intent(this, ConvertGiftCardAmountActivity.class);
                giftAmountIntent.putExtra("my_wrist_band", position);
                // Started with REQUEST_UPDATE_BAND_INFO as its activity request code, so a
                // RESULT_OK return triggers the scroll-to-top in onActivityResult.
                startActivityForResult(giftAmountIntent, REQUEST_UPDATE_BAND_INFO);
                break;

            case R.id.imgQrCode:
                Intent qrIntent = new Intent(this, PBPBarcodeFullViewActivity.class);
                qrIntent.putExtra("Barcode", clsMyWristbands.getBandRFID());
                // The full-view screen gets the RFID as the barcode value and the ready-built
                // pass-token address, so it can request the same pass itself.
                qrIntent.putExtra("GPayPassURL", createJWTTokenAPIURL());
                startActivity(qrIntent);
                break;

            case R.id.imgExpandBottom:
                // Toggles the add-ons list: while expanded, a click hides it and switches to the
                // expand icon and label; while collapsed, a click shows it again.
                if (isExpandMenu) {
                    isExpandMenu = false;
                    imgExpandBottom.setImageResource(R.drawable.ic_un_expand);
                    txtExpandLabel.setText(getResources().getString(R.string.collapse));
                    linAddonsView.setVisibility(View.VISIBLE);
                } else {
                    isExpandMenu = true;
                    imgExpandBottom.setImageResource(R.drawable.ic_expand);
                    txtExpandLabel.setText(getResources().getString(R.string.expand));
                    linAddonsView.setVisibility(View.GONE);
                }
                break;

            case R.id.imgGpayPass:
                // Fetches the pass token first; the pass is added only after the token response
                // succeeds in onTaskComplete.
                callGetJWTWebservice(createJWTTokenAPIURL());
                break;
        }
    }

    /**
     * Builds the GET address for the pass token from the stored user ID and token and the band's
     * fair ID and RFID; only the user token is URL-encoded, so characters such as + or / in it
     * become percent escapes.
     */
    private String createJWTTokenAPIURL() {
        String token = AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_TOKEN);
        try {
            token = URLEncoder.encode(token, "utf-8");
        } catch (UnsupportedEncodingException exception) {
            exception.printStackTrace();
            // If encoding throws, the token is sent empty rather than unencoded.
            token = "";
        }
        // The query carries UserID, UserToken, FairID and BandRFID in that order, with IDs and
        // RFID appended as they are stored.
        return "https://master.fairpay.example/Master_WCF/api/GooglePay/AddTicketToGooglePayByClass?UserID=" +
                AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_ID) + "&UserToken=" + token + "&FairID=" + clsMyWristbands.getFairMasterID() + "&BandRFID=" + clsMyWristbands.getBandRFID();
    }
}
