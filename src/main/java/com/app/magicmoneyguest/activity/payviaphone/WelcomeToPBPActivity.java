/*
 * Handles the first step of paying by phone, in two modes chosen by the ClassicToPBP extra. Both
 * modes first fetch the fair's pay-by-phone fee and notice flag, and show the fee line only when
 * the notice is on and the fee is above zero. Converting a band sends the fee, the band's fair and
 * RFID, and the account and profile ids of the account PaymentAccountsActivity returns. Success
 * sets the AppGuestMM reload flags and closes. A new card instead needs a finished photo upload,
 * whose URL is also stored in preferences, before LoadPlansPayByPhoneActivity opens. Permission
 * callbacks and activity results are forwarded to PhotoPicker.
 */
package com.app.magicmoneyguest.activity.payviaphone;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.activity.manageband.payment.BralaVanApiBridgeImpl;
import com.app.magicmoneyguest.interfaces.KeyInterface;
import com.app.magicmoneyguest.model.ClsMyWristbands;
import com.app.magicmoneyguest.network.AsyncTaskCompleteListener;
import com.app.magicmoneyguest.network.ClsNetworkResponse;
import com.app.magicmoneyguest.network.NetworkKey;
import com.app.magicmoneyguest.network.NetworkParam;
import com.app.magicmoneyguest.network.NetworkTask;
import com.app.magicmoneyguest.permission.OnRequestPermission;
import com.app.magicmoneyguest.utilities.ImageTemp;
import com.app.magicmoneyguest.utilities.PhotoPicker;
import com.app.magicmoneyguest.utilities.PreferenceData;
import com.app.magicmoneyguest.utilities.UploadAmazonS3;
import com.app.magicmoneyguest.utilities.Utility;
import com.bralavan.consumersdk.domain.CCConsumerAccount;
import com.bralavan.consumersdk.views.payment.accounts.PaymentAccountsActivity;
import com.bumptech.glide.Glide;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start of "use phone to pay". With ClassicToPBP false it makes a new pay-by-phone card for the
 * selected event: the guest takes a verification photo, then picks a plan in
 * LoadPlansPayByPhoneActivity. With ClassicToPBP true it turns the wristband at "my_wrist_band"
 * into a pay-by-phone card, charged on a card the guest picks. Both read the fair's pay-by-phone
 * fee first.
 */
public class WelcomeToPBPActivity extends Activity implements KeyInterface, View.OnClickListener,
        AsyncTaskCompleteListener, NetworkKey, OnRequestPermission {

    /**
     * Codes 1 and 2 tag NetworkTask replies; 3 and 4 are startActivityForResult codes handled in
     * onActivityResult.
     */
    private static final int REQUEST_FAIR_PRICE_CREDITS = 1;
    private static final int REQUEST_CONVERT_BAND_TO_PBP = 2;
    private static final int REQUEST_PAYMENT_ACCOUNT = 3;
    private static final int REQUEST_LOAD_PLANS = 4;

    private boolean isClassicToPBP = false;
    /**
     * Index into AppGuestMM.myAllWristbandList, used only in convert mode. getInt gives 0 when the
     * extra is missing.
     */
    private int position = 0;
    private ClsMyWristbands clsMyWristbands = null;
    /**
     * Stays 0 until the fee reply is parsed. The convert request sends whatever value it holds
     * then, as a decimal string.
     */
    private double payByPhoneFees = 0;
    private boolean isPayByPhoneFeesNoticeEnabled = false;

    private ImageView imgProfile = null;
    private TextView txtFees = null;
    private PhotoPicker photoPicker = null;
    /**
     * Empty until an upload finishes, and emptied again when a new photo is chosen, so Continue
     * always waits for the latest upload.
     */
    private String amazon_s3_url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_pbp);
        initControls();
    }

    private void initControls() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isClassicToPBP = bundle.getBoolean("ClassicToPBP");
            position = bundle.getInt("my_wrist_band");
        }

        ImageView imgActionLeft = (ImageView) findViewById(R.id.imgActionLeft);
        imgActionLeft.setImageResource(R.drawable.ic_action_back);
        imgActionLeft.setOnClickListener(this);

        TextView txtActionTitle = (TextView) findViewById(R.id.txtActionTitle);
        txtActionTitle.setText(getString(R.string.use_phone_to_pay));

        ImageView imgActionRight = (ImageView) findViewById(R.id.imgActionRight);
        imgActionRight.setVisibility(View.GONE);

        imgProfile = (ImageView) findViewById(R.id.imgProfile);
        photoPicker = new PhotoPicker(this, onImageChosen);
        txtFees = (TextView) findViewById(R.id.txtFees);
        TextView txtWelcomeMessage = (TextView) findViewById(R.id.txtWelcomeMessage);
        TextView txtPhotoHint = (TextView) findViewById(R.id.txtPhotoHint);
        TextView txtBandName = (TextView) findViewById(R.id.txtBandName);
        ((Button) findViewById(R.id.btnContinue)).setOnClickListener(this);

        String fairId;
        if (isClassicToPBP) {
            // Reads the band from the shared list by position, so the list must still hold it. An
            // out-of-range position throws IndexOutOfBoundsException.
            clsMyWristbands = AppGuestMM.myAllWristbandList.get(position);
            fairId = "" + clsMyWristbands.getFairMasterID();
            txtWelcomeMessage.setText(getString(R.string.convert_band_to_pbp_message));
            txtPhotoHint.setVisibility(View.GONE);
            txtBandName.setText(clsMyWristbands.getName() + "  #" + clsMyWristbands.getBandRFID());
            if (Utility.isEmpty(clsMyWristbands.getPhotoURL())) {
                imgProfile.setImageResource(R.drawable.bg_place_holder);
            } else {
                Glide.with(this).load(clsMyWristbands.getPhotoURL()).placeholder(R.drawable.bg_place_holder).into(imgProfile);
            }
        } else {
            // The fair id comes from preferences in new-card mode and from the band in convert
            // mode, so the fee lookup always uses the right fair.
            fairId = "" + AppGuestMM.preferenceData.getValueIntFromKey(PreferenceData.SELECTED_FAIR_ID);
            txtWelcomeMessage.setText(getString(R.string.new_pbp_card_message));
            txtBandName.setText(AppGuestMM.preferenceData.getValueFromKey(PreferenceData.SELECTED_EVENT_NAME));
            imgProfile.setImageResource(R.drawable.bg_place_holder);
            // Only new-card mode makes the photo tappable. Convert mode shows the band's stored
            // photo and hides the photo hint.
            imgProfile.setOnClickListener(this);
        }

        // The fee is fetched on every creation, before the user can continue.
        callPriceCreditMappingWebService(fairId);
    }

    private void callPriceCreditMappingWebService(String fairId) {
        Utility.showProgress(null, this);
        NetworkTask networkTask = new NetworkTask(this);
        networkTask.setmCallback(this);
        networkTask.setGet(false);
        NetworkParam networkParam = new NetworkParam();
        networkTask.setRequest(networkParam.getFairPriceCreditMappingParams(fairId).toString());
        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, networkParam.getMainUrl()
                + networkParam.getGetFairPriceCreditMapping(), String.valueOf(REQUEST_FAIR_PRICE_CREDITS));
    }

    private void callConvertBandToPayByPhoneWebService(String accountId, String profileId) {
        Utility.showProgress(null, this);
        NetworkTask networkTask = new NetworkTask(this);
        networkTask.setmCallback(this);
        networkTask.setGet(false);
        NetworkParam networkParam = new NetworkParam();
        // "" + payByPhoneFees writes a double, so a fee of 1.5 goes as "1.5" and a fee still at 0
        // goes as "0.0".
        networkTask.setRequest(networkParam.getConvertBandToPayByPhoneParams("" + clsMyWristbands.getFairMasterID(),
                accountId, profileId, "" + payByPhoneFees, clsMyWristbands.getBandRFID()).toString());
        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, networkParam.getMainUrl()
                + networkParam.getConvertBandToPayByPhone(), String.valueOf(REQUEST_CONVERT_BAND_TO_PBP));
    }

    @Override
    public ClsNetworkResponse doBackGround(ClsNetworkResponse clsResponse) {
        // Each request code has its own parser. A failed transport keeps its message, and any
        // other code yields null, which onTaskComplete ignores.
        if (clsResponse.getRequestCode() == REQUEST_FAIR_PRICE_CREDITS) {
            if (clsResponse.isSuccess()) {
                return parsingPriceCreditMappingResponse(clsResponse);
            } else {
                return clsResponse;
            }
        } else if (clsResponse.getRequestCode() == REQUEST_CONVERT_BAND_TO_PBP) {
            if (clsResponse.isSuccess()) {
                return parsingConvertBandResponse(clsResponse);
            } else {
                return clsResponse;
            }
        }
        return null;
    }

    private ClsNetworkResponse parsingPriceCreditMappingResponse(ClsNetworkResponse clsResponse) {
        if (clsResponse == null || clsResponse.getResult_String() == null) {
            clsResponse = new ClsNetworkResponse();
            clsResponse.setSuccess(false);
            clsResponse.setDispMessage(getResources().getString(R.string.problem_in_connection));
            return clsResponse;
        }
        try {
            JSONObject jsonObject = new JSONObject(clsResponse.getResult_String()).getJSONObject("GetFairPriceCreditMappingResult");
            JSONObject resultStatus = jsonObject.getJSONObject("resultStatus");
            // The mapping is read only when Status is 1. A missing PayByPhoneFees counts as 0 and
            // a missing notice flag as false, and either one hides the fee line.
            if (resultStatus.optInt("Status") == 1) {
                JSONObject mapping = jsonObject.getJSONObject("getPriceCreditMappingResult");
                payByPhoneFees = mapping.optDouble("PayByPhoneFees", 0);
                isPayByPhoneFeesNoticeEnabled = mapping.optBoolean("IsPayByPhoneFeesNoticeEnabled");
                clsResponse.setSuccess(true);
            } else {
                // On any other Status the fee stays at its previous value and the server's message
                // is shown.
                clsResponse.setDispMessage(resultStatus.optString("StatusMessage"));
                clsResponse.setSuccess(false);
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

    private ClsNetworkResponse parsingConvertBandResponse(ClsNetworkResponse clsResponse) {
        if (clsResponse == null || clsResponse.getResult_String() == null) {
            clsResponse = new ClsNetworkResponse();
            clsResponse.setSuccess(false);
            clsResponse.setDispMessage(getResources().getString(R.string.problem_in_connection));
            return clsResponse;
        }
        try {
            JSONObject resultStatus = new JSONObject(clsResponse.getResult_String())
                    .getJSONObject("ConvertBandToPayByPhoneResult").getJSONObject("resultStatus");
            clsResponse.setDispMessage(resultStatus.optString("StatusMessage"));
            // Success only when Status is 1. The StatusMessage becomes the toast in either case.
            clsResponse.setSuccess(resultStatus.optInt("Status") == 1);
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

    @Override
    public void onTaskComplete(ClsNetworkResponse clsResponse) {
        Utility.cancelProgress();
        if (clsResponse != null && clsResponse.isSuccess()) {
            if (clsResponse.getRequestCode() == REQUEST_FAIR_PRICE_CREDITS) {
                // Both conditions are needed: a fee of 0 hides the line even when the notice is
                // enabled.
                if (isPayByPhoneFeesNoticeEnabled && payByPhoneFees > 0) {
                    txtFees.setVisibility(View.VISIBLE);
                    txtFees.setText(getString(R.string.pbp_fee_notice, Utility.convertTwoDecimalPoint(payByPhoneFees)));
                } else {
                    txtFees.setVisibility(View.GONE);
                }
            } else if (clsResponse.getRequestCode() == REQUEST_CONVERT_BAND_TO_PBP) {
                Utility.toast(clsResponse.getDispMessage(), this);
                // The home list and the band's screen load the converted band again.
                AppGuestMM.isCallMainScreenAPI = true;
                AppGuestMM.isCallApiOnManageWristband = true;
                finish();
            }
        } else if (clsResponse != null) {
            Utility.toast(clsResponse.getDispMessage(), this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgActionLeft:
                finish();
                break;
            case R.id.imgProfile:
                photoPicker.openPhotoDialog();
                break;
            case R.id.btnContinue:
                // Both modes check the connection before doing anything else.
                if (!Utility.checkInternetConnection(this)) {
                    Utility.toast(getResources().getString(R.string.please_check_your_internet_connection), this);
                } else if (isClassicToPBP) {
                    // Passed as an Intent extra under "api_bridge_implementation_key", so
                    // BralaVanApiBridgeImpl must be Serializable or Parcelable.
                    BralaVanApiBridgeImpl apiBridge = new BralaVanApiBridgeImpl();
                    Intent intentPayment = new Intent(this, PaymentAccountsActivity.class);
                    intentPayment.putExtra("api_bridge_implementation_key", apiBridge);
                    startActivityForResult(intentPayment, REQUEST_PAYMENT_ACCOUNT);
                } else if (Utility.isEmpty(amazon_s3_url)) {
                    Utility.toast(getString(R.string.please_take_a_verification_photo), this);
                    photoPicker.openPhotoDialog();
                } else {
                    Intent intentPlans = new Intent(this, LoadPlansPayByPhoneActivity.class);
                    // Only the notice flag goes to the plans screen; the fee value itself is not
                    // passed.
                    intentPlans.putExtra("IsPayByPhoneFeesNoticeEnabled", isPayByPhoneFeesNoticeEnabled);
                    startActivityForResult(intentPlans, REQUEST_LOAD_PLANS);
                }
                break;
        }
    }

    private ImageTemp.OnImageChosen onImageChosen = new ImageTemp.OnImageChosen() {
        @Override
        public void onImageChosen(String path) {
            // Cleared before the upload starts, so Continue cannot go ahead with the previous
            // photo's URL while this one uploads.
            amazon_s3_url = "";
            Utility.setProfilePicture(WelcomeToPBPActivity.this, path, imgProfile, R.drawable.bg_place_holder);
            // The upload gets the view's current width and height in pixels.
            new UploadAmazonS3(WelcomeToPBPActivity.this, path, imgProfile.getWidth(), imgProfile.getHeight(),
                    onUploaded).execute();
        }
    };

    /**
     * The verification photo's address, which the card request of the plans screen sends.
     */
    private UploadAmazonS3.OnUploaded onUploaded = new UploadAmazonS3.OnUploaded() {
        @Override
        public void onUploaded(String url) {
            // Hides the progress indicator once the URL has arrived.
            Utility.cancelProgress();
            amazon_s3_url = url;
            // Also kept in preferences; clearUserData on the main screen empties it on logout.
            AppGuestMM.preferenceData.setValue(PreferenceData.VERIFICATION_PHOTO_URL, amazon_s3_url);
        }
    };

    @Override
    public void onPermissionGrantedClick(int requestCode) {
        photoPicker.onPermissionGrantedClick(requestCode);
    }

    @Override
    public void onPermissionDeniedClick(int requestCode) {
        photoPicker.onPermissionDeniedClick(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded after super, so PhotoPicker sees every permission result this activity gets.
        photoPicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result returns early for every request code. A result PhotoPicker handles,
        // shown by its returning true, also stops here, so it never reaches the checks below.
        if (resultCode != Activity.RESULT_OK || photoPicker.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        // The payment screen must return the selected-account extra; without it nothing is sent.
        if (requestCode == REQUEST_PAYMENT_ACCOUNT && data != null
                && data.hasExtra("payment_activity_account_selected")) {
            CCConsumerAccount paymentAccount = data.getParcelableExtra("payment_activity_account_selected");
            // The account and profile ids of the chosen payment account go into the convert
            // request together with the fee and the band.
            callConvertBandToPayByPhoneWebService(paymentAccount.getAccountId(), paymentAccount.getProfileId());
        } else if (requestCode == REQUEST_LOAD_PLANS) {
            // The plans screen closes with RESULT_OK when the guest leaves it; a created card has
            // already opened the home screen.
            finish();
        }
    }
}
