/*
 * Collects and checks an email address, then claims a gift card for one wristband with a chosen
 * vendor code. initControls reads the wristband index and vendor code from the intent, looks the
 * wristband up in AppGuestMM.myAllWristbandList and prefills the email from preferences. The
 * confirm button validates the trimmed text and posts the claim. doBackGround parses the reply,
 * and onTaskComplete either switches to the success panel and zeroes the shared balance or shows
 * the server message. Each exit after a claim or a changed-balance notice sets
 * AppGuestMM.isCallApiOnManageWristband and returns RESULT_OK, which the calling screens use to
 * close in turn.
 */
package com.app.magicmoneyguest.activity.giftbit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.model.ClsMyWristbands;
import com.app.magicmoneyguest.network.AsyncTaskCompleteListener;
import com.app.magicmoneyguest.network.ClsNetworkResponse;
import com.app.magicmoneyguest.network.NetworkKey;
import com.app.magicmoneyguest.network.NetworkParam;
import com.app.magicmoneyguest.network.NetworkTask;
import com.app.magicmoneyguest.utilities.PreferenceData;
import com.app.magicmoneyguest.utilities.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmEmailForGiftCardActivity extends Activity implements View.OnClickListener, AsyncTaskCompleteListener, NetworkKey {

    /**
     * Tags the claim request so doBackGround and onTaskComplete can match its response; it is the
     * only request this screen sends.
     */
    private static final int REQUEST_CLAIM_GIFT_CARD = 1;
    private ClsMyWristbands clsMyWristbands;
    /**
     * Index into AppGuestMM.myAllWristbandList; it is used both to read the wristband and to write
     * it back after a successful claim.
     */
    private int position;
    private ImageView imgClearEmail = null;
    private EditText edtEmailID = null;
    /**
     * True only after a successful claim, so the back key leaves with RESULT_OK instead of a plain
     * cancel.
     */
    private boolean isSuccessView;
    private LinearLayout linGetEmail, linSuccess;
    private ImageView imgBackground;
    /**
     * Vendor the card is claimed from, supplied by
     * GiftCardVouchersActivity.callConfirmEmailActivity.
     */
    private String selectedVendorCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_email_gift_card);

        initControls();

    } // End of the onCreate() method.

    private void initControls() {

        isSuccessView = false;

        Intent intent = getIntent();
        // Both extras must be present, because getExtras() is dereferenced directly; the voucher
        // screen always puts them.
        position = intent.getExtras().getInt("my_wrist_band");
        selectedVendorCode = intent.getExtras().getString("selected_vendor_code");
        clsMyWristbands = AppGuestMM.myAllWristbandList.get(position);

        imgClearEmail = (ImageView) findViewById(R.id.imgClearEmail);
        imgClearEmail.setOnClickListener(this);
        // Shown at start; the watcher attached below hides it once the field becomes empty.
        imgClearEmail.setVisibility(View.VISIBLE);

        Button btnConfirmEmail = (Button) findViewById(R.id.btnConfirmEmail);
        btnConfirmEmail.setOnClickListener(this);

        Button btnOkayGreat = (Button) findViewById(R.id.btnOkayGreat);
        btnOkayGreat.setOnClickListener(this);
        imgBackground = (ImageView) findViewById(R.id.imgBackground);
        linGetEmail = (LinearLayout) findViewById(R.id.linGetEmail);
        linSuccess = (LinearLayout) findViewById(R.id.linSuccess);

        edtEmailID = (EditText) findViewById(R.id.edtEmailID);
        edtEmailID.setText("" + AppGuestMM.preferenceData.getValueFromKey(PreferenceData.EMAIL));
        // Puts the cursor after the prefilled address so typing appends to it.
        edtEmailID.setSelection(edtEmailID.getText().toString().length());

        // Added after the prefill, so setting the initial text does not trigger the icon toggle.
        edtEmailID.addTextChangedListener(new GenericTextWatcher(edtEmailID));

    } //End of initControls method.

    private void callClaimGiftCardWebService() {

        // The progress indicator stays up until onTaskComplete cancels it on both the success and
        // failure paths.
        Utility.showProgress(null, this);

        NetworkTask networkTask = new NetworkTask(this);
        networkTask.setmCallback(this);
        networkTask.setGet(false);

        NetworkParam networkParam = new NetworkParam();
        // Numeric IDs become strings through empty-string concatenation. The email is trimmed here
        // to match the trimmed value that onClick validated.
        JSONObject jsonObject = networkParam.ClaimGiftBitCardParams(""+clsMyWristbands.getFairMasterID(), ""+clsMyWristbands.getID(), clsMyWristbands.getBandRFID(), edtEmailID.getText().toString().trim(), selectedVendorCode);
        networkTask.setRequest(jsonObject.toString());
        // The request code is passed as the second string so doBackGround and onTaskComplete can
        // tell this call apart.
        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{networkParam.getMainUrl() + networkParam.getClaimGiftBitCard(), String.valueOf(REQUEST_CLAIM_GIFT_CARD)});

    }

    /**
    * this method is used for doing background process with server
    *
    * @param clsNetworkResponse
    * @return
    */

    @Override
    public ClsNetworkResponse doBackGround(ClsNetworkResponse clsNetworkResponse) {

        // Stays null for any request code other than the claim.
        ClsNetworkResponse clsResponse = null;

        switch (clsNetworkResponse.getRequestCode()) {

            case REQUEST_CLAIM_GIFT_CARD:

                // A failed transport response is passed on untouched, so its own message reaches
                // onTaskComplete and parsing is skipped.
                if (!clsNetworkResponse.isSuccess()) {
                    return clsNetworkResponse;
                }
                clsResponse = parsingClaimGiftCardResponse(clsNetworkResponse);
                break;

        }
        return clsResponse;
    }

    /**
     * Parsing claim gift card API response from server.
     * <p/>
     * parsing server response
     *
     * @param clsNetworkResponse
     * @return
     */
    private ClsNetworkResponse parsingClaimGiftCardResponse(ClsNetworkResponse clsNetworkResponse) {

        ClsNetworkResponse clsResponse = null;

        if (clsNetworkResponse != null && clsNetworkResponse.getResult_String() != null) {
            try {
                // The expected shape is ClaimGiftBitCardResult → resultStatus →
                // Status/StatusMessage. A missing outer object throws and ends up in the catch
                // blocks.
                JSONObject response = new JSONObject(clsNetworkResponse.getResult_String());

                JSONObject resultObject = response.getJSONObject("ClaimGiftBitCardResult");
                JSONObject resultStatusObject = resultObject.getJSONObject("resultStatus");
                // optInt yields 0 when Status is absent, so only an explicit 1 counts as success.
                int statusCode = resultStatusObject.optInt("Status");
                if (statusCode == 1) {

                    clsNetworkResponse.setSuccess(true);

                } else {
                    String statusMessage = resultStatusObject.optString("StatusMessage");
                    clsNetworkResponse.setDispMessage(statusMessage);
                    clsNetworkResponse.setSuccess(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The exception text becomes the message the user is shown in a toast.
                clsNetworkResponse.setDispMessage(e.toString());
                clsNetworkResponse.setSuccess(false);
            } catch (Exception e) {
                e.printStackTrace();
                clsNetworkResponse.setDispMessage(e.toString());
                clsNetworkResponse.setSuccess(false);
            }
            // Returns the same object, changed in place, so it keeps its request code.
            clsResponse = clsNetworkResponse;

        } else {
            // Reached when the body text is null; the generic connection message is shown instead.
            clsResponse = new ClsNetworkResponse();
            clsResponse.setSuccess(false);
            clsResponse.setDispMessage(getResources().getString(R.string.problem_in_connection));
        }

        return clsResponse;
    }

    /**
     * method call when server result post,
     * it is used for updating ui if server response
     * is success.
     *
     * @param clsNetworkResponse
     */
    @Override
    public void onTaskComplete(ClsNetworkResponse clsNetworkResponse) {

        if (clsNetworkResponse != null && clsNetworkResponse.isSuccess()) {
            switch (clsNetworkResponse.getRequestCode()) {

                case REQUEST_CLAIM_GIFT_CARD:

                    // Cancelled inside the case, so a successful response with an unknown code
                    // would leave the progress indicator showing.
                    Utility.cancelProgress();
                    isSuccessView = true;

                    // Zeroes the shared list entry so screens reading it see no leftover balance.
                    // The flag set on exit asks the wristband screen to reload.
                    clsMyWristbands.setBalance(0);
                    AppGuestMM.myAllWristbandList.set(position, clsMyWristbands);

                    // Hides the email form and shows the success panel with its background image.
                    linGetEmail.setVisibility(View.GONE);
                    linSuccess.setVisibility(View.VISIBLE);
                    imgBackground.setVisibility(View.VISIBLE);
                    break;
            }
        } else {

            Utility.cancelProgress();
            // A prefix match on the server text picks the blocking dialog over a toast. For
            // example, "Your wristband/card balance has changed since..." opens the dialog.
            if (clsNetworkResponse.getDispMessage().startsWith("Your wristband/card balance has changed")) {
                showDialogAndMoveToManageActivity(clsNetworkResponse.getDispMessage());
            } else {
                Utility.toast(clsNetworkResponse.getDispMessage(), this);
            }
        }
    }

    /**
     * Not cancelable, so only OK closes it. OK leaves with RESULT_OK, exactly like the success
     * exit, which makes both parent screens finish too.
     */
    private void showDialogAndMoveToManageActivity(String msg) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                ConfirmEmailForGiftCardActivity.this);
        alertDialogBuilder
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, close
                        // current activity
                        AppGuestMM.isCallApiOnManageWristband = true;
                        setResult(RESULT_OK);
                        finish();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        // show alert
        alertDialog.show();
    }


    // This method work for handling back button
    @Override
    public void onBackPressed() {
        // After success, back behaves like the Okay button. Before success, the default back
        // returns RESULT_CANCELED, so the parent screens stay open.
        if (isSuccessView) {
            isSuccessView = false;
            AppGuestMM.isCallApiOnManageWristband = true;
            setResult(RESULT_OK);
            finish();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imgClearEmail:
                edtEmailID.setText("");
                break;

            case R.id.btnConfirmEmail:

                // The empty check runs before the format check, so an empty field gets the "enter
                // your email" message rather than "invalid".
                if (Utility.isEmpty(edtEmailID.getText().toString().trim())) {
                    Utility.toast(getString(R.string.please_enter_your_email), this);
                } else if (!Utility.isValidEmail(edtEmailID.getText().toString().trim())) {
                    Utility.toast(getString(R.string.please_enter_a_valid_email_address), this);
                } else {
                    callClaimGiftCardWebService();
                }

                break;

            case R.id.btnOkayGreat:
                // Same exit as back after success: the flag is set and RESULT_OK closes the chain
                // of gift card screens.
                AppGuestMM.isCallApiOnManageWristband = true;
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * a TextWatcher to watch change in edittext
     */
    private class GenericTextWatcher implements TextWatcher {

        /**
         * The field being watched; its id selects the branch in afterTextChanged.
         */
        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        /**
         * Keeps the clear icon visible only while the field holds text.
         */
        public void afterTextChanged(Editable editable) {
            String text = editable.toString();
            switch (view.getId()) {

                case R.id.edtEmailID:
                    if (text.equals("")) {
                        imgClearEmail.setVisibility(View.GONE);
                    } else {
                        imgClearEmail.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

} // End of the ConfirmEmailForGiftCardActivity class
