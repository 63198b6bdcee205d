/*
 * Shows the pay-by-phone reload plans for the selected fair, lets the guest pick one plan or
 * add-on, and creates a pay-by-phone card for the chosen amount. On start it posts the fair id to
 * fetch plans, the convenience charge and the loose per-credit price; the parsed results fill
 * clsReloadCreditArrayList and the adapter. The adapter calls setSelectedCredit, which updates
 * selectedPlanID and selectedPlanPrice and recomputes the shared static finalPriceTotal. Pay opens
 * an event confirmation dialog, then a payment accounts screen; the account it returns is sent
 * with finalPriceTotal to the create-card service. On success the app restarts at the main screen
 * on a cleared task.
 */
package com.app.magicmoneyguest.activity.payviaphone;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.activity.MainFragmentActivity;
import com.app.magicmoneyguest.activity.manageband.payment.BralaVanApiBridgeImpl;
import com.app.magicmoneyguest.adapter.LoadPBPPlansAdapter;
import com.app.magicmoneyguest.interfaces.KeyInterface;
import com.app.magicmoneyguest.model.ClsReloadCredit;
import com.app.magicmoneyguest.network.AsyncTaskCompleteListener;
import com.app.magicmoneyguest.network.ClsNetworkResponse;
import com.app.magicmoneyguest.network.NetworkKey;
import com.app.magicmoneyguest.network.NetworkParam;
import com.app.magicmoneyguest.network.NetworkTask;
import com.app.magicmoneyguest.utilities.PreferenceData;
import com.app.magicmoneyguest.utilities.Utility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bralavan.consumersdk.domain.CCConsumerAccount;
import com.bralavan.consumersdk.domain.response.CCConsumerApiAndroidPayTokenResponse;
import com.bralavan.consumersdk.views.payment.accounts.PaymentAccountsActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadPlansPayByPhoneActivity extends Activity implements View.OnClickListener, AsyncTaskCompleteListener, NetworkKey, KeyInterface {
    
    /**
     * Request codes for the two POST calls; each response is routed by its code in doBackGround
     * and onTaskComplete.
     */
    private static final int REQUEST_FAIR_PRICE_CREDITS = 1, REQUEST_CREATE_PAY_BY_PHONE_CARD = 2;
    
    
    private RecyclerView recyclerViewPlans = null;
    private LoadPBPPlansAdapter loadPBPPlansAdapter = null;
    /**
     * Holds the plans followed by the add-ons in one list, so adapter positions index across both
     * groups.
     */
    private ArrayList<ClsReloadCredit> clsReloadCreditArrayList = new ArrayList<>();
    /**
     * Static and public, so it outlives this instance; onCreate resets it to 0 so an earlier
     * visit's total does not carry over.
     */
    public static double finalPriceTotal = 0;
    private Button btnPay = null;
    private TextView txtLooseCredit = null, txtFees = null;
    /**
     * selectedPlanPrice is 0 while nothing is selected; looseCreditPrice comes from the server and
     * falls back to 1 when missing.
     */
    private double selectedPlanPrice = 0, looseCreditPrice = 0;
    /**
     * Convenience charge added to every selected plan; it stays 1 until the plan list response
     * sets it to PayByPhoneFees.
     */
    private double activationCharge = 1;
    /**
     * An empty string means no plan is selected, and the total is then forced to 0.
     */
    private String selectedPlanID = "";
    private boolean isPayByPhoneFeesNoticeEnabled = false;

    private static final int REQUEST_CUSTOM_CREDIT = 111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_on_pbp);
        // Reset before initControls, which starts the network call and wires the views that read
        // this total.
        finalPriceTotal = 0;
        initControls();
    }
    
    /**
     * Initialize all controls
     */
    private void initControls() {
        // Extras may be absent, so the fee notice stays disabled unless the launching screen
        // passes the flag.
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            isPayByPhoneFeesNoticeEnabled = bundle.getBoolean("IsPayByPhoneFeesNoticeEnabled");
        }
        ImageView imgActionLeft = (ImageView) findViewById(R.id.imgActionLeft);
        imgActionLeft.setImageResource(R.drawable.ic_action_back);
        imgActionLeft.setOnClickListener(this);
        
        TextView txtActionTitle = (TextView) findViewById(R.id.txtActionTitle);
        txtActionTitle.setText(getString(R.string.use_phone_to_pay));
        
        ImageView imgActionRight = (ImageView) findViewById(R.id.imgActionRight);
        imgActionRight.setVisibility(View.GONE);
        
        btnPay = findViewById(R.id.txtPay);
        btnPay.setOnClickListener(this);

        LinearLayout linCustomCredits = findViewById(R.id.linCustomCredits);
        linCustomCredits.setOnClickListener(this);

        txtLooseCredit = findViewById(R.id.txtLooseCredit);
        txtFees = findViewById(R.id.txtFees);

        recyclerViewPlans = (RecyclerView) findViewById(R.id.recyclerViewPlans);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerViewPlans.setLayoutManager(layoutManager);
        
        // The adapter gets the same list instance that the parser later clears and refills, so a
        // refresh only needs notifyDataSetChanged.
        loadPBPPlansAdapter = new LoadPBPPlansAdapter(this, clsReloadCreditArrayList);
        recyclerViewPlans.setAdapter(loadPBPPlansAdapter);

        // Called last, so the adapter, fee and loose-credit views exist before the response
        // handler writes to them.
        callPriceCreditMappingWebService();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
    }
    
    /**
     * Recomputes finalPriceTotal and refreshes the fee notice and Pay label; called after every
     * selection change.
     */
    private void calculateTotalCreditAmount(){
        
        // With no plan selected the total is 0, not the bare charge, so Pay stays blocked. With a
        // plan of 20 and a charge of 1.5 the total is 21.5.
        if (Utility.isEmpty(selectedPlanID)){
            finalPriceTotal = 0;
        }else {
            finalPriceTotal = selectedPlanPrice + activationCharge;
        }
        // The fee line is shown only when the notice is enabled, a plan is selected and the charge
        // is nonzero; it is made INVISIBLE, not GONE, so the layout keeps its space.
        if (isPayByPhoneFeesNoticeEnabled){
            if (finalPriceTotal == 0){
                txtFees.setVisibility(View.INVISIBLE);
            } else {
                if (activationCharge == 0){
                    txtFees.setVisibility(View.INVISIBLE);
                }else {
                    txtFees.setVisibility(View.VISIBLE);
                    String feeAmountHtml = "<font color='#A31115'>" + "<b>$"+ Utility.convertTwoDecimalPoint(activationCharge) + "</b>" + "</font>";
                    txtFees.setText(Html.fromHtml("<font color='#ABABAB'>Includes a </font>" + feeAmountHtml + "<font color='#ABABAB'> convenience charge.</font>"));
                }
            }
        } else {
            txtFees.setVisibility(View.INVISIBLE);
        }

        // The label always shows the full total, charge included, formatted by
        // Utility.convertTwoDecimalPoint.
        btnPay.setText("Pay $" + Utility.convertTwoDecimalPoint(finalPriceTotal));
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgActionLeft:
                finish();
                break;
            case R.id.txtPay:
                // A zero total means no plan is selected, or a plan price and charge that sum to
                // 0, so a toast is shown instead of the dialog.
                if (finalPriceTotal != 0){
                    if (Utility.checkInternetConnection(this)) {
                        showEventConfirmationDialog();
                    } else {
                        Utility.toast(getResources().getString(R.string.please_check_your_internet_connection), this);
                    }
                }else {
                    Utility.toast(getString(R.string.no_credit_found_to_reload), this);
                }
                break;
            case R.id.linCustomCredits:
                Intent intent = new Intent(this, CustomCreditPBPActivity.class);
                // Passes the current charge, which is still the default of 1 if the plan list has
                // not loaded yet.
                intent.putExtra("PayByPhoneFees", activationCharge);
                intent.putExtra("IsPayByPhoneFeesNoticeEnabled", isPayByPhoneFeesNoticeEnabled);
                startActivityForResult(intent, REQUEST_CUSTOM_CREDIT);
                break;
        }
    }

    /**
     * Shows a progress dialog, then posts the selected fair id from preferences to the price
     * credit mapping endpoint; onTaskComplete hides the progress on every outcome.
     */
    private void callPriceCreditMappingWebService() {
        Utility.showProgress(null, this);
        NetworkTask networkTask = new NetworkTask(this);
        networkTask.setmCallback(this);
        networkTask.setGet(false);
        NetworkParam networkParam = new NetworkParam();
        networkTask.setRequest(networkParam.getFairPriceCreditMappingParams(AppGuestMM.preferenceData.getValueIntFromKey(PreferenceData.SELECTED_FAIR_ID) + "").toString());
        // Runs on the thread pool executor, not the serial default, so it does not queue behind
        // other AsyncTasks; the request code is sent as a string with the URL.
        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, networkParam.getMainUrl() + networkParam.getGetFairPriceCreditMapping(), REQUEST_FAIR_PRICE_CREDITS + "");
    }
        
    /**
     * Posts the card creation request with the payment account ids returned by the payment
     * accounts screen.
     */
    private void callCreatePayByPhoneCardWebService(String cardId, String profileId) {
        Utility.showProgress(null, this);
        NetworkTask networkTask = new NetworkTask(this);
        networkTask.setmCallback(this);
        networkTask.setGet(false);
        NetworkParam networkParam = new NetworkParam();
        networkTask.setRequest(networkParam.getCreatePayByPhoneCardParams(AppGuestMM.preferenceData.getValueIntFromKey(PreferenceData.SELECTED_FAIR_ID) + "", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.VERIFICATION_PHOTO_URL),
                "0", Utility.convertTwoDecimalPoint(finalPriceTotal), selectedPlanID, "", cardId, profileId,activationCharge + "", AppGuestMM.preferenceData.getValueIntFromKey(PreferenceData.SELECTED_EVENT_ID) + "").toString());
        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, networkParam.getMainUrl() + networkParam.getCreatePayByPhoneCard(), REQUEST_CREATE_PAY_BY_PHONE_CARD + "");
    }
    
    @Override
    public ClsNetworkResponse doBackGround(ClsNetworkResponse response) {
        if (response.getRequestCode() == REQUEST_FAIR_PRICE_CREDITS) {
            if (!response.isSuccess()){
                return response;
            }
            return parsingPriceCreditMappingResponse(response);
        } else if ((response.getRequestCode() == REQUEST_CREATE_PAY_BY_PHONE_CARD)) {
            if (!response.isSuccess()){
                return response;
            }
            return parsingCreatePBPCardResponse(response);
        } else
            return null;
    }
    
    /**
     * Parses the fair price credit mapping response into the plan list
     * @param response
     */
    private ClsNetworkResponse parsingPriceCreditMappingResponse(ClsNetworkResponse response) {
        // A missing body becomes a fresh failed response carrying the connection error text; that
        // new response is never given a request code.
        if(response == null || response.getResult_String() == null) {
            response = new ClsNetworkResponse();
            response.setSuccess(false);
            response.setDispMessage(getResources().getString(R.string.problem_in_connection));
            return response;
        }
        try {
            JSONObject jsonObject = new JSONObject(response.getResult_String()).getJSONObject("GetFairPriceCreditMappingResult");
            JSONObject jsonObjectResultStatus = jsonObject.getJSONObject("resultStatus");
            // Only Status 1 counts as success; optInt returns 0 when the key is absent, which
            // takes the failure branch with the server's StatusMessage.
            if (jsonObjectResultStatus.optInt("Status") == 1) {

                JSONObject jsonObjectPriceCreditMapping = jsonObject.getJSONObject("getPriceCreditMappingResult");
                // optDouble yields NaN when the key is missing or not numeric; only the loose
                // price below is replaced with a default.
                activationCharge = jsonObjectPriceCreditMapping.optDouble("PayByPhoneFees");
                looseCreditPrice = jsonObjectPriceCreditMapping.optDouble("LoosePerCreditPrice");
                if (Double.isNaN(looseCreditPrice)){
                    looseCreditPrice = 1;
                }
                // Stored as a string in preferences so other screens can read the loose per-credit
                // price.
                AppGuestMM.preferenceData.setValue(PreferenceData.LOOSE_PER_CREDIT_PRICE, looseCreditPrice + "");
                
                JSONArray jsonArray = jsonObjectPriceCreditMapping.getJSONArray("creditPriceMappingList");
                // Cleared before refilling so a repeated call does not duplicate plans.
                clsReloadCreditArrayList.clear();
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjectCredit = jsonArray.getJSONObject(i);
                        clsReloadCreditArrayList.add(Utility.parseReloadCreditObject(jsonObjectCredit));
                    }
                }
                // getJSONArray throws when a key is absent, so a response without
                // creditPriceMappingList or AddOnsList ends in the catch and fails the whole load.
                jsonArray = jsonObjectPriceCreditMapping.getJSONArray("AddOnsList");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjectCredit = jsonArray.getJSONObject(i);
                        clsReloadCreditArrayList.add(Utility.parseReloadCreditObject(jsonObjectCredit));
                    }
                }
                
                response.setSuccess(true);
            } else {
                response.setDispMessage(jsonObjectResultStatus.optString("StatusMessage"));
                response.setSuccess(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The exception text becomes the toast message shown by onTaskComplete.
            response.setDispMessage(e.toString());
            response.setSuccess(false);
        }  catch (Exception e) {
            e.printStackTrace();
            response.setDispMessage(e.toString());
            response.setSuccess(false);
        }
        return response;
    }
    
    /**
     * Parses the create pay-by-phone card response
     * @param response
     */
    private ClsNetworkResponse parsingCreatePBPCardResponse(ClsNetworkResponse response) {
        if(response == null || response.getResult_String() == null) {
            response = new ClsNetworkResponse();
            response.setSuccess(false);
            response.setDispMessage(getResources().getString(R.string.problem_in_connection));
            return response;
        }
        try {
            // Only the result status is read; success carries no data beyond Status 1.
            JSONObject jsonObject = new JSONObject(response.getResult_String()).getJSONObject("CreatePayByPhoneCardResult").getJSONObject("resultStatus");
            if (jsonObject.optInt("Status") == 1) {
                response.setSuccess(true);
            } else {
                response.setDispMessage(jsonObject.optString("StatusMessage"));
                response.setSuccess(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            response.setDispMessage(e.toString());
            response.setSuccess(false);
        }  catch (Exception e) {
            e.printStackTrace();
            response.setDispMessage(e.toString());
            response.setSuccess(false);
        }
        return response;
    }
    
    @Override
    public void onTaskComplete(ClsNetworkResponse response) {
        // Every failure path hides the progress dialog and shows either the response message or a
        // generic connection error.
        if (response == null || !response.isSuccess()) {
            Utility.cancelProgress();
            Utility.toast(response == null ? getString(R.string.problem_in_connection)
                    : response.getDispMessage(), LoadPlansPayByPhoneActivity.this);
        } else if (response.getRequestCode() == REQUEST_FAIR_PRICE_CREDITS) {
            // The list was refilled during parsing; the adapter is pointed at it again and redrawn
            // before the loose credit price is shown.
            loadPBPPlansAdapter.setList(clsReloadCreditArrayList);
            loadPBPPlansAdapter.notifyDataSetChanged();
            Utility.cancelProgress();
            txtLooseCredit.setText("$" + Utility.convertTwoDecimalPoint(looseCreditPrice));
        } else if (response.getRequestCode() == REQUEST_CREATE_PAY_BY_PHONE_CARD) {
            Utility.cancelProgress();

            // NEW_TASK with CLEAR_TASK removes this screen and everything below it, so Back cannot
            // return to the paid plan list.
            Intent intent = new Intent(LoadPlansPayByPhoneActivity.this, MainFragmentActivity.class);
            intent.putExtra("is_new_band_added", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }


    /**
     * This method is called when to show confirmation dialog
     */

    private void showEventConfirmationDialog() {
        // Full-screen dialog with the selected event's details, read from preferences, that the
        // guest confirms before choosing a payment account.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.activity_event_confirmation_pbp);

        final ImageView imgEventCover = dialog.findViewById(R.id.imgEventCover);
        final ImageView imgEventIcon = dialog.findViewById(R.id.imgEventIcon);
        final TextView txtEventName = dialog.findViewById(R.id.txtEventName);
        final TextView txtEventDuration = dialog.findViewById(R.id.txtEventDuration);
        final TextView txtEventTime = dialog.findViewById(R.id.txtEventTime);
        final TextView txtEventLocation = dialog.findViewById(R.id.txtEventLocation);
        final Button btnConfirmEvent = dialog.findViewById(R.id.btnConfirmEvent);

        // Opens the payment accounts screen with request code 3, which onActivityResult checks;
        // the dialog stays open behind it.
        btnConfirmEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BralaVanApiBridgeImpl bralaVanApiBridge = new BralaVanApiBridgeImpl();
                Intent paymentAccountsIntent = new Intent(LoadPlansPayByPhoneActivity.this, PaymentAccountsActivity.class);
                // The bridge implementation is passed as an extra under the key the payment
                // accounts screen reads.
                paymentAccountsIntent.putExtra("api_bridge_implementation_key", bralaVanApiBridge);
                startActivityForResult(paymentAccountsIntent, 3);
            }
        });

        final ImageView imgEventDetailBack = dialog.findViewById(R.id.imgBack);
        imgEventDetailBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel, unlike the back arrow, also closes this screen and returns RESULT_OK to
                // its caller.
                dialog.dismiss();
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        txtEventName.setText(AppGuestMM.preferenceData.getValueFromKey(PreferenceData.SELECTED_EVENT_NAME));
        txtEventDuration.setText(AppGuestMM.preferenceData.getValueFromKey(PreferenceData.SELECTED_EVENT_DURATION));
        txtEventLocation.setText(AppGuestMM.preferenceData.getValueFromKey(PreferenceData.SELECTED_EVENT_ADDRESS));
        txtEventTime.setText("Open Daily at");

        String EventCoverUrl = AppGuestMM.preferenceData.getValueFromKey(PreferenceData.SELECTED_EVENT_COVER_URL);
        // An empty cover URL falls back to a bundled drawable instead of calling Glide with no
        // source.
        if (Utility.isEmpty(EventCoverUrl)) {
            imgEventCover.setImageResource(R.drawable.bg_coupon_details);
        } else {
            Glide.with(this).load(EventCoverUrl).centerCrop().into(imgEventCover);
        }

        String EventIconUrl = AppGuestMM.preferenceData.getValueFromKey(PreferenceData.SELECTED_EVENT_ICON);
        if (Utility.isEmpty(EventIconUrl)) {
            // Both branches load into a BitmapImageViewTarget that wraps the bitmap in a circular
            // drawable; with no icon URL the bundled drawable is loaded the same way so it is also
            // shown round.
            Glide.with(this)
                    .asBitmap()
                    .load(R.drawable.bg_coupon_details)
                    .centerCrop()
                    .placeholder(R.drawable.bg_coupon_details)
                    .centerCrop()
                    .into(new BitmapImageViewTarget(imgEventIcon) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // Glide may pass null, for example when the target is cleared; the
                            // view is then left unchanged.
                            if (resource != null) {
                                try {
                                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(LoadPlansPayByPhoneActivity.this.getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    imgEventIcon.setImageDrawable(circularBitmapDrawable);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        } else {
            Glide.with(this)
                    .asBitmap()
                    .load(EventIconUrl)
                    .centerCrop()
                    .placeholder(R.drawable.bg_coupon_details)
                    .centerCrop()
                    .into(new BitmapImageViewTarget(imgEventIcon) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            if (resource != null) {
                                try {
                                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(LoadPlansPayByPhoneActivity.this.getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    imgEventIcon.setImageDrawable(circularBitmapDrawable);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }

        // Cancelling by Back or an outside touch only closes the dialog; the screen stays open.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any return from the custom credit screen, whatever its result code, closes this screen
        // with RESULT_OK.
        if (requestCode == REQUEST_CUSTOM_CREDIT) {
            setResult(RESULT_OK, new Intent());
            finish();
        } else if (requestCode == 3 && resultCode == RESULT_OK) {

            CCConsumerApiAndroidPayTokenResponse tokenResponse = null;
            CCConsumerAccount paymentAccount = null;

            // A returned pay token is kept locally and does not start card creation; only a
            // selected payment account does.
            if (data.hasExtra("android_pay_token_response_key")) {
                tokenResponse = data.getParcelableExtra("android_pay_token_response_key");
            } else {
                paymentAccount = data.getParcelableExtra("payment_activity_account_selected");
                // PREFORM A GATEWAY TRANSACTION HERE USING PAYMENT ACCOUNT
                callCreatePayByPhoneCardWebService(paymentAccount.getAccountId(), paymentAccount.getProfileId());
            }
        }
    }

    /**
     * Called from the adapter when a row is tapped; keeps at most one row selected and toggles the
     * tapped one. Tapping row 2 selects it and clears the others, and tapping it again clears it
     * and resets the price and id.
     */
    public void setSelectedCredit(int position, int eventID) {
        for (int i = 0; i < clsReloadCreditArrayList.size(); i++) {
            ClsReloadCredit clsReloadCredit = clsReloadCreditArrayList.get(i);
            if (i == position) {
                if (clsReloadCredit.isSelected()) {
                    clsReloadCredit.setSelected(false);
                    selectedPlanPrice = 0;
                    selectedPlanID = "";
                }else {
                    clsReloadCredit.setSelected(true);
                    selectedPlanPrice = clsReloadCredit.getPrice();
                    // The id is stored as a string because the card creation request sends it that
                    // way and an empty string means nothing is selected.
                    selectedPlanID = clsReloadCredit.getId() + "";
                }
            } else {
                clsReloadCredit.setSelected(false);
            }
        }
        // Redraws every row, since selecting one can clear a previously selected row elsewhere in
        // the list.
        loadPBPPlansAdapter.notifyDataSetChanged();
        // Must follow the loop so the total uses the price and id just chosen.
        calculateTotalCreditAmount();
    }
}
