/*
 * Lets a guest pick a credit amount on a seek bar, prices it, confirms the selected event and pays
 * through a card-account picker. Dragging the bar updates the credit text, and releasing it
 * recomputes the total from a per-credit price in preferences plus an optional activation charge
 * passed in the launch intent. Pay opens a full-screen confirmation dialog whose confirm button
 * starts PaymentAccountsActivity. The selected account returns through onActivityResult, which
 * posts a create-card request. A successful parse of that response restarts MainFragmentActivity
 * in a cleared task.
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
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.activity.MainFragmentActivity;
import com.app.magicmoneyguest.activity.manageband.payment.BralaVanApiBridgeImpl;
import com.app.magicmoneyguest.interfaces.KeyInterface;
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

import org.json.JSONException;
import org.json.JSONObject;

public class CustomCreditPBPActivity extends Activity implements View.OnClickListener, AsyncTaskCompleteListener, NetworkKey, KeyInterface {
    private SeekBar seekBarCredit = null;
    private TextView txtCustomCredit = null, txtLabelCredit = null, txtFees = null;
    private Button btnPay;
    /**
     * Always holds the credit amount with a dot as decimal separator so Double.parseDouble can
     * read it; the initial "0" makes Pay show the no-credit toast until the bar is moved.
     */
    private String customCredit = "0";
    /**
     * Only written by calculateTotal, so it reflects the bar position as of the last released drag
     * and is sent as the amount in the create-card request.
     */
    private double finalPriceTotal = 0.00;

    /**
     * Given to NetworkTask as a string and read back through getRequestCode to route the response
     * in doBackGround and onTaskComplete.
     */
    private static final int REQUEST_CREATE_PAY_BY_PHONE_CARD = 1;
    /**
     * Added once to every nonzero purchase; stays 0.0 when the launch intent has no extras or no
     * fee entry.
     */
    private double activationCharge = 0.00;
    private boolean isPayByPhoneFeesNoticeEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_custom_credit);

        initControls();
    }

    /*ini all views element */
    private void initControls() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Missing keys fall back to false and 0.0, which hides the fee notice and adds no
            // charge.
            isPayByPhoneFeesNoticeEnabled = bundle.getBoolean("IsPayByPhoneFeesNoticeEnabled");
            activationCharge = bundle.getDouble("PayByPhoneFees");
        }
        /*action bar*/
        ImageView imgActionLeft = findViewById(R.id.imgActionLeft);
        imgActionLeft.setImageResource(R.drawable.ic_action_back);
        imgActionLeft.setOnClickListener(this);
        TextView txtActionTitle = findViewById(R.id.txtActionTitle);
        txtActionTitle.setText("Buy on phone");
        txtLabelCredit = findViewById(R.id.txtLabelCredit);


        ImageView imgActionRight = findViewById(R.id.imgActionRight);
        imgActionRight.setVisibility(View.GONE);
        btnPay = findViewById(R.id.btnPay);
        btnPay.setOnClickListener(this);

        txtFees = findViewById(R.id.txtFees);

        txtCustomCredit = findViewById(R.id.txtCustomCredit);
        seekBarCredit = findViewById(R.id.seekBarCredit);
        seekBarCredit.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each seek bar step is half a credit: progress 7 becomes 3.5 before Utility
                // formats it to two decimals.
                double resultP = progress;
                customCredit = Utility.convertTwoDecimalPoint(resultP / 2);
                // The formatter may output a comma for the decimal point, which would make the
                // parseDouble below and in calculateTotal fail, so it is swapped for a dot.
                customCredit = customCredit.replace(",", ".");
                txtCustomCredit.setText("" + customCredit);
                // Amounts above 1 get the plural label: 0.5 and 1 show "Credit", 1.5 shows
                // "Credits".
                if (Double.parseDouble(customCredit) > 1) {
                    txtLabelCredit.setText("Credits");
                } else {
                    txtLabelCredit.setText("Credit");
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The price is only recomputed when the finger lifts, so the Pay button text does
                // not change while dragging.
                calculateTotal();
            }
        });
    }


    /*method to calculate total amount*/
    private void calculateTotal() {

        // The stored value must be a numeric string because it is parsed directly in the next
        // line.
        String loosePerCreditPrice = AppGuestMM.preferenceData.getValueFromKey(PreferenceData.LOOSE_PER_CREDIT_PRICE);
        // With 3.5 credits at a stored price of 2.00 this gives 7.00; an activation charge of 0.99
        // then makes the final total 7.99.
        double totalAmount = (Double.parseDouble(customCredit) * Double.parseDouble(loosePerCreditPrice));
        // Zero credits force a zero total so the activation charge is never billed on its own.
        if (Double.parseDouble(customCredit) == 0) {
            finalPriceTotal = 0.00;
        }else{
            finalPriceTotal =  activationCharge+ totalAmount ;
        }

        // The fee notice appears only when the feature flag is on, the total is nonzero and the
        // activation charge is nonzero; every other case hides it.
        if (isPayByPhoneFeesNoticeEnabled) {
            if (finalPriceTotal == 0) {
                // INVISIBLE rather than GONE keeps the notice's space in the layout, so the
                // surrounding views do not shift as it toggles.
                txtFees.setVisibility(View.INVISIBLE);
            } else {
                if (activationCharge == 0) {
                    txtFees.setVisibility(View.INVISIBLE);
                } else {
                    txtFees.setVisibility(View.VISIBLE);

                    String feePrefixHtml = "<font color='#ABABAB'>Includes a </font>";
                    String feeAmountHtml = "<font color='#A31115'><b>$" + Utility.convertTwoDecimalPoint(activationCharge) + "</b></font>";
                    String feeSuffixHtml = "<font color='#ABABAB'> convenience charge.</font>";
                    // Html.fromHtml renders the coloured prefix, bold amount and suffix as one
                    // styled string.
                    txtFees.setText(Html.fromHtml(feePrefixHtml + feeAmountHtml + feeSuffixHtml));
                }
            }
        } else {
            txtFees.setVisibility(View.INVISIBLE);
        }

        Utility.log("Final Price", ">>>" + finalPriceTotal);
        Utility.log("totalAmount", ">>>" + totalAmount);
        Utility.log("loosePerCreditPrice", ">>>" + loosePerCreditPrice);
        // The button label shows the same two-decimal total that
        // callCreatePayByPhoneCardWebService later sends.
        btnPay.setText("Pay $" + Utility.convertTwoDecimalPoint(finalPriceTotal));
    }


    /**
     * Builds a cancelable full-screen dialog with the selected event's details, read from
     * preferences; confirm moves on to account selection, while back and cancel close it.
     */
    private void showEventConfirmationDialog() {
        final Dialog eventConfirmationDialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        eventConfirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        eventConfirmationDialog.setCancelable(true);
        eventConfirmationDialog.setContentView(R.layout.activity_event_confirmation_pbp);


        final ImageView imgEventCover = eventConfirmationDialog.findViewById(R.id.imgEventCover);
        final ImageView imgEventIcon = eventConfirmationDialog.findViewById(R.id.imgEventIcon);
        final TextView txtEventName = eventConfirmationDialog.findViewById(R.id.txtEventName);
        final TextView txtEventDuration = eventConfirmationDialog.findViewById(R.id.txtEventDuration);
        final TextView txtEventTime = eventConfirmationDialog.findViewById(R.id.txtEventTime);
        final TextView txtEventLocation = eventConfirmationDialog.findViewById(R.id.txtEventLocation);

        /*open payment account selection*/
        Button btnConfirmEvent = eventConfirmationDialog.findViewById(R.id.btnConfirmEvent);
        btnConfirmEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BralaVanApiBridgeImpl apiBridge = new BralaVanApiBridgeImpl();

                Intent intent = new Intent(CustomCreditPBPActivity.this, PaymentAccountsActivity.class);
                // Intent.putExtra only accepts a Parcelable or Serializable object here, so the
                // bridge is handed to the payment screen in one of those forms.
                intent.putExtra("api_bridge_implementation_key", apiBridge);
                // Request code 3 is the value matched in onActivityResult to read the selected
                // account.
                startActivityForResult(intent, 3);
            }
        });
        ImageView imgBack = eventConfirmationDialog.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventConfirmationDialog.dismiss();
            }
        });
        Button btnCancel = eventConfirmationDialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog and also ends this activity, returning RESULT_OK with
                // an empty intent to the caller.
                eventConfirmationDialog.dismiss();
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });


        txtEventName.setText(AppGuestMM.preferenceData.getValueFromKey(PreferenceData.SELECTED_EVENT_NAME));
        txtEventDuration.setText(AppGuestMM.preferenceData.getValueFromKey(PreferenceData.SELECTED_EVENT_DURATION));
        txtEventLocation.setText(AppGuestMM.preferenceData.getValueFromKey(PreferenceData.SELECTED_EVENT_ADDRESS));
        // The label is fixed text; no opening time is read from preferences.
        txtEventTime.setText("Open Daily at");


        //downloading event cover photo and place it imgEventCover ImageView and
        //downloading event icon photo and place it imgEventIcon ImageView
        String eventCoverUrl = AppGuestMM.preferenceData.getValueFromKey(PreferenceData.SELECTED_EVENT_COVER_URL);
        // An empty cover URL falls back to the local coupon background instead of calling Glide.
        if (Utility.isEmpty(eventCoverUrl)) {
            imgEventCover.setImageResource(R.drawable.bg_coupon_details);
        } else {
            Glide.with(this).load(eventCoverUrl).centerCrop().into(imgEventCover);

        }

        String eventIconUrl = AppGuestMM.preferenceData.getValueFromKey(PreferenceData.SELECTED_EVENT_ICON);
        if (Utility.isEmpty(eventIconUrl)) {
            // Even without an icon URL, the local drawable is loaded as a bitmap so it goes
            // through the same circular cropping as a downloaded icon.
            Glide.with(this).asBitmap().load(R.drawable.bg_coupon_details).centerCrop().placeholder(R.drawable.bg_coupon_details).centerCrop()
                    .into(new BitmapImageViewTarget(imgEventIcon) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // A null bitmap leaves the placeholder in place; any error while
                            // building the drawable is only printed.
                            if (resource != null) {
                                try {
                                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    imgEventIcon.setImageDrawable(circularBitmapDrawable);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

        } else {

            Glide.with(this).asBitmap().load(eventIconUrl).centerCrop().placeholder(R.drawable.bg_coupon_details).centerCrop()
                    .into(new BitmapImageViewTarget(imgEventIcon) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // Same circular rendering as the local case, applied to the downloaded
                            // icon.
                            if (resource != null) {
                                try {
                                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    imgEventIcon.setImageDrawable(circularBitmapDrawable);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

        }


        /*
         * Call back when user dismiss dialog with outside touch
         * */
        eventConfirmationDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            // Cancelling by outside touch or back only closes the dialog; the activity and the
            // chosen credit amount stay as they were.
            public void onCancel(DialogInterface dialog) {

            }
        });

        eventConfirmationDialog.show();
    }

    /*onBack*/
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    /**
     * Service Call to create new pay by phone card
     */
    private void callCreatePayByPhoneCardWebService(String accountId, String accountProfileID) {
        // The progress indicator shown here is dismissed in onTaskComplete on both the failure and
        // the success path.
        Utility.showProgress(null, this);
        NetworkTask networkTask = new NetworkTask(this);
        networkTask.setmCallback(this);
        // The request is sent as a POST with the JSON body built below instead of query
        // parameters.
        networkTask.setGet(false);
        NetworkParam parameter = new NetworkParam();
        // Values are passed by position in the order getCreatePayByPhoneCardParams declares them,
        // including two empty strings, the fee and the total formatted to two decimals.
        String createBandParams = parameter.getCreatePayByPhoneCardParams("" + AppGuestMM.preferenceData.getValueIntFromKey(PreferenceData.SELECTED_FAIR_ID), AppGuestMM.preferenceData.getValueFromKey(PreferenceData.VERIFICATION_PHOTO_URL), customCredit, Utility.convertTwoDecimalPoint(finalPriceTotal), "", "", accountId, accountProfileID, "" + activationCharge, "" + AppGuestMM.preferenceData.getValueIntFromKey(PreferenceData.SELECTED_EVENT_ID)).toString();
        networkTask.setRequest(createBandParams);
        String parseURL = parameter.getMainUrl() + parameter.getCreatePayByPhoneCard();
        // The thread pool executor lets this task run in parallel with other AsyncTasks; the
        // request code travels as a string parameter.
        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, parseURL, String.valueOf(REQUEST_CREATE_PAY_BY_PHONE_CARD));
    }

    @Override
    public ClsNetworkResponse doBackGround(ClsNetworkResponse response) {
        // Only the create-card code is handled; any other code returns null, which onTaskComplete
        // reports as a connection problem.
        switch (response.getRequestCode()) {
            case REQUEST_CREATE_PAY_BY_PHONE_CARD:
                // A transport-level failure is passed on unchanged so its existing message reaches
                // the toast.
                if (!response.isSuccess()) {
                    return response;
                } else {
                    return parsingCreatePBPCardResponse(response);
                }
        }
        return null;
    }

    /**
     * Parsing create pay by phone card response
     *
     * @param clsNetworkResponse clsNetworkResponse
     * @return ClsNetworkResponse
     */
    private ClsNetworkResponse parsingCreatePBPCardResponse(ClsNetworkResponse clsNetworkResponse) {
        if (clsNetworkResponse != null && clsNetworkResponse.getResult_String() != null) {
            try {
                JSONObject result = new JSONObject(clsNetworkResponse.getResult_String());
                // A body without the CreatePayByPhoneCardResult or resultStatus objects throws
                // JSONException, which is caught below and turned into a failure.
                JSONObject resultStatus = result.getJSONObject("CreatePayByPhoneCardResult").getJSONObject("resultStatus");

                // optInt yields 0 when Status is absent, so only an explicit status of 1 counts as
                // success.
                int status = resultStatus.optInt("Status");
                if (status == 1) {
                    clsNetworkResponse.setSuccess(true);
                } else {
                    // The server's StatusMessage becomes the text later shown in the failure
                    // toast.
                    clsNetworkResponse.setDispMessage(resultStatus.optString("StatusMessage"));
                    clsNetworkResponse.setSuccess(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                clsNetworkResponse.setDispMessage(e.toString());
                clsNetworkResponse.setSuccess(false);
            } catch (Exception e) {
                e.printStackTrace();
                clsNetworkResponse.setDispMessage(e.toString());
                clsNetworkResponse.setSuccess(false);
            }
        } else {
            // A null response or empty body is replaced by a fresh failure object with a
            // connection-problem message, so callers never receive null from here.
            clsNetworkResponse = new ClsNetworkResponse();
            clsNetworkResponse.setSuccess(false);
            clsNetworkResponse.setDispMessage(getResources().getString(R.string.problem_in_connection));
        }
        return clsNetworkResponse;
    }

    @Override
    public void onTaskComplete(ClsNetworkResponse result) {
        // Both a null result and an unsuccessful one cancel the progress indicator and toast a
        // message, the null case using the connection-problem string.
        if (result == null || !result.isSuccess()) {
            Utility.cancelProgress();
            Utility.toast(result == null ? getString(R.string.problem_in_connection)
                    : result.getDispMessage(), this);
        } else {
            // No other request code is handled, so any other successful result leaves the progress
            // indicator showing.
            if (result.getRequestCode() == REQUEST_CREATE_PAY_BY_PHONE_CARD) {
                Utility.cancelProgress();
                Intent intentMainFragment = new Intent(this, MainFragmentActivity.class);
                // The extra tells MainFragmentActivity that a card was just created.
                intentMainFragment.putExtra("is_new_band_added", true);
                // Clearing the task removes this screen and the payment flow from the back stack,
                // so back cannot return to a completed purchase.
                intentMainFragment.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intentMainFragment);
                finish();
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgActionLeft:
                finish();
                break;
            case R.id.btnPay:
                // Normalised again before parsing so a comma from the formatter cannot break the
                // zero check.
                customCredit = customCredit.replace(",", ".");
                // A zero amount stops here with a toast, so the dialog and payment flow never
                // start without credit.
                if (Double.parseDouble(customCredit) == 0) {
                    Utility.toast(getString(R.string.no_credit_found_to_reload), this);
                } else {
                    // Connectivity is checked before showing the dialog so the user does not pick
                    // an account and then fail to reach the server.
                    if (Utility.checkInternetConnection(this)) {
                        showEventConfirmationDialog();
                    } else {
                        Utility.toast(getResources().getString(R.string.please_check_your_internet_connection), this);
                    }
                }
                break;
            default:
                break;
        }
    }

    /*onActivity result*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3:
                if (resultCode == RESULT_OK) {
                    if (data.hasExtra("android_pay_token_response_key")) {
                        CCConsumerApiAndroidPayTokenResponse tokenResponse =
                                data.getParcelableExtra("android_pay_token_response_key");
                    } else {
                        // The chosen account's id and profile id become the account fields of the
                        // create-card request.
                        CCConsumerAccount consumerAccount =
                                data.getParcelableExtra("payment_activity_account_selected");
                        callCreatePayByPhoneCardWebService(consumerAccount.getAccountId(), consumerAccount.getProfileId());
                    }
                }
            // Case 3 has no break and falls into default, which only breaks, so the result
            // handling ends the same way.
            default:
                break;
        }
    }
}
