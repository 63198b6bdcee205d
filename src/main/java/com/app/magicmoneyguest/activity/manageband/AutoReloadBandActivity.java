/*
 * Shows and changes the auto-reload setting for one wristband, taken from the shared
 * AppGuestMM.myAllWristbandList by the index passed in the launching intent. On creation it
 * requests the fair's price-to-credit options and parses them into a list that a three-column grid
 * shows, with one option marked selected. The on/off switch sends either a disable or an update
 * request, and setSelectedCredit records a newly chosen option. All three requests share one
 * callback pair and are told apart by request code: doBackGround parses the raw response, and
 * onTaskComplete updates the screen and writes the changed wristband back into the shared list at
 * the same index.
 */
package com.app.magicmoneyguest.activity.manageband;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.adapter.ReloadCreditAdapter;
import com.app.magicmoneyguest.model.ClsMyWristbands;
import com.app.magicmoneyguest.model.ClsReloadCredit;
import com.app.magicmoneyguest.network.AsyncTaskCompleteListener;
import com.app.magicmoneyguest.network.ClsNetworkResponse;
import com.app.magicmoneyguest.network.NetworkKey;
import com.app.magicmoneyguest.network.NetworkParam;
import com.app.magicmoneyguest.network.NetworkTask;
import com.app.magicmoneyguest.utilities.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple class of Auto Reload Band.
 *
 */

public class AutoReloadBandActivity extends Activity implements View.OnClickListener, AsyncTaskCompleteListener, NetworkKey {
    /**
     * Request codes are passed as strings to the network task and come back through
     * getRequestCode, which is how doBackGround and onTaskComplete route each response to its own
     * handling.
     */
    private static final int REQUEST_FAIR_PRICE_CREDITS = 1;
    private static final int REQUEST_UPDATE_AUTO_RELOAD = 2;
    private static final int REQUEST_DISABLE_AUTO_RELOAD = 3;
    /**
     * Wristband shown on this screen. It stays null when the shared list is null or empty, and in
     * that case the switch click does nothing.
     */
    private ClsMyWristbands clsMyWristbands;
    /**
     * Index into AppGuestMM.myAllWristbandList, used both to read the wristband here and to write
     * it back after a successful update or disable.
     */
    private int position;
    private ReloadCreditAdapter reloadCreditAdapter = null;
    /**
     * Options parsed from the mapping response. This same list instance is handed to the adapter
     * and is cleared and refilled in place.
     */
    private ArrayList<ClsReloadCredit> clsReloadCreditArrayList = new ArrayList<>();
    /**
     * Price and credit of the currently selected option, which the update request sends and the
     * wristband receives after a successful update. Both stay 0 until an option is selected, and
     * the switch treats 0 as no option available.
     */
    private double autoReloadCredit, autoReloadPrice;


    private ImageView imgAutoReloadOnOFF = null;
    private TextView txtAutoReloadOnOFF = null;
    private EditText edtAutoReloadCredit = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_reload);
        initControls();
    }

    //Init controls
    private void initControls() {
        // Requires the launching intent to carry extras; getInt gives 0 when the "my_wrist_band"
        // key is absent.
        position = getIntent().getExtras().getInt("my_wrist_band");

        ImageView imgActionLeft = findViewById(R.id.imgActionLeft);
        imgActionLeft.setImageResource(R.drawable.ic_action_back);
        imgActionLeft.setOnClickListener(this);

        TextView txtActionTitle = findViewById(R.id.txtActionTitle);
        txtActionTitle.setText(getString(R.string.auto_reload));

        ImageView imgActionRight = findViewById(R.id.imgActionRight);
        imgActionRight.setVisibility(View.GONE);

        //set grid view with three columns
        RecyclerView recyclerViewCredits = findViewById(R.id.recyclerViewCredits);
        recyclerViewCredits.setLayoutManager(new GridLayoutManager(this, 3));

        imgAutoReloadOnOFF = findViewById(R.id.imgAutoReloadOnOFF);
        imgAutoReloadOnOFF.setOnClickListener(this);

        txtAutoReloadOnOFF = findViewById(R.id.txtAutoReloadOnOFF);

        edtAutoReloadCredit = findViewById(R.id.edtAutoReloadCredit);
        edtAutoReloadCredit.setSelection(edtAutoReloadCredit.getText().toString().length()); // used for set cursor on last position in edittext.

        ImageView imgBgAutoReload = findViewById(R.id.imgBgAutoReload);

        LinearLayout linWithCreditCard = findViewById(R.id.linWithCreditCard);
        LinearLayout linWithoutCreditCard = findViewById(R.id.linWithoutCreditCard);

        // Only the credit-card layout is shown on this screen; the one without a credit card is
        // always hidden here.
        linWithCreditCard.setVisibility(View.VISIBLE);
        linWithoutCreditCard.setVisibility(View.GONE);
        imgBgAutoReload.setImageResource(R.drawable.bg_reload);


        // The options are fetched only when the shared list has entries, and position must be a
        // valid index into it or get throws.
        if (AppGuestMM.myAllWristbandList != null && AppGuestMM.myAllWristbandList.size() > 0) {
            clsMyWristbands = AppGuestMM.myAllWristbandList.get(position);
            callPriceCreditMappingWebService();
        }

        // The initial switch state mirrors the stored flag, so a missing wristband shows as off.
        if (clsMyWristbands != null && clsMyWristbands.isAutoReload()) {
            txtAutoReloadOnOFF.setText(getString(R.string.switch_on));
            imgAutoReloadOnOFF.setImageResource(R.drawable.ic_switch_on);
            txtAutoReloadOnOFF.setTextColor(Utility.getColor(this, R.color.auto_reload_on));

        } else {
            txtAutoReloadOnOFF.setText(getString(R.string.switch_off));
            imgAutoReloadOnOFF.setImageResource(R.drawable.ic_switch_off);
            txtAutoReloadOnOFF.setTextColor(Utility.getColor(this, R.color.auto_reload_off));
        }


        // The adapter starts on the still-empty list; it is filled when the mapping response is
        // parsed and redrawn in onTaskComplete.
        reloadCreditAdapter = new ReloadCreditAdapter(this, clsReloadCreditArrayList, false);
        recyclerViewCredits.setAdapter(reloadCreditAdapter);

    }


    //Call webservice
    private void callPriceCreditMappingWebService() {
        // The progress indicator is cancelled in onTaskComplete on both the success and the
        // failure path.
        Utility.showProgress(null, this);

        NetworkTask networkTask = new NetworkTask(this);
        networkTask.setmCallback(this);
        networkTask.setGet(false);
        NetworkParam param = new NetworkParam();
        networkTask.setRequest(param.getFairPriceCreditMappingParams("" + clsMyWristbands.getFairMasterID()).toString());
        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param.getMainUrl() + param.getGetFairPriceCreditMapping(), String.valueOf(REQUEST_FAIR_PRICE_CREDITS));
    }

    //Call webservice
    private void callUpdateAutoReloadWebService() {
        Utility.showProgress(null, this);

        NetworkTask networkTask = new NetworkTask(this);
        networkTask.setmCallback(this);
        networkTask.setGet(false);
        NetworkParam param = new NetworkParam();
        // Sends the selected price and credit as strings built from doubles, for example 10.0
        // becomes "10.0", plus the text of edtAutoReloadCredit exactly as typed.
        networkTask.setRequest(param.getUpdateAutoReloadParams("" + clsMyWristbands.getFairMasterID(), clsMyWristbands.getBandRFID(), "" + autoReloadPrice, "" + autoReloadCredit, edtAutoReloadCredit.getText().toString()).toString());
        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param.getMainUrl() + param.getUpdateAutoReloadSetting(), String.valueOf(REQUEST_UPDATE_AUTO_RELOAD));
    }

    //Call webservice
    private void callDisableAutoReloadWebService() {
        Utility.showProgress(null, this);

        NetworkTask networkTask = new NetworkTask(this);
        networkTask.setmCallback(this);
        networkTask.setGet(false);
        NetworkParam param = new NetworkParam();
        // Disabling needs only the fair id and the band RFID; no option values are sent.
        networkTask.setRequest(param.getDisableAutoReloadParams("" + clsMyWristbands.getFairMasterID(), clsMyWristbands.getBandRFID()).toString());
        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param.getMainUrl() + param.getDisableAutoReload(), String.valueOf(REQUEST_DISABLE_AUTO_RELOAD));
    }

    /**
     * This callback method is invoked when a response is received from a server
     *
     * @param clsResponse An instance of the {@link ClsNetworkResponse}
     * @return <code>ClsNetworkResponse</code> An instance of the response
     */
    @Override
    public ClsNetworkResponse doBackGround(ClsNetworkResponse clsResponse) {
        // For each request code, a failed response is returned unchanged so onTaskComplete can
        // show its message, and a successful one goes to its matching parser.
        if (clsResponse.getRequestCode() == REQUEST_FAIR_PRICE_CREDITS) {
            if (!clsResponse.isSuccess()) {
                //Failure response
                return clsResponse;
            }
            //success response
            return parsingPriceCreditMappingResponse(clsResponse);
        } else if (clsResponse.getRequestCode() == REQUEST_UPDATE_AUTO_RELOAD) {
            if (!clsResponse.isSuccess()) {
                //Failure response
                return clsResponse;
            }
            //success response
            return parsingUpdateAutoReloadResponse(clsResponse);
        } else if (clsResponse.getRequestCode() == REQUEST_DISABLE_AUTO_RELOAD) {
            if (!clsResponse.isSuccess()) {
                //Failure response
                return clsResponse;
            }
            //success response
            return parsingDisableAutoReloadResponse(clsResponse);
        }
        return null;
    }

    /**
     * Method used to parse success webservice response
     *
     * @param clsResponse An instance of the {@link ClsNetworkResponse}
     * @return <code>ClsNetworkResponse</code> An instance of the response
     */
    private ClsNetworkResponse parsingPriceCreditMappingResponse(ClsNetworkResponse clsResponse) {
        // With no response body, a new failure response carrying the connection-problem message is
        // returned in place of the original.
        if (clsResponse != null && clsResponse.getResult_String() != null) {
            try {
                JSONObject rootObject = new JSONObject(clsResponse.getResult_String());
                // Expected shape: GetFairPriceCreditMappingResult.resultStatus.Status, and when
                // Status is 1, getPriceCreditMappingResult.creditPriceMappingList. Any missing key
                // throws and ends in the catch below.
                JSONObject mainObject = rootObject.getJSONObject("GetFairPriceCreditMappingResult");
                JSONObject jsonResultStatus = mainObject.getJSONObject("resultStatus");
                int status = jsonResultStatus.optInt("Status");

                if (status == 1) {
                    JSONObject creditMappingObject = mainObject.getJSONObject("getPriceCreditMappingResult");
                    JSONArray creditMappingArray = creditMappingObject.getJSONArray("creditPriceMappingList");

                    // An empty array leaves the previous list untouched and still reports success
                    // below.
                    if (creditMappingArray.length() > 0) {
                        // Clearing before the loop keeps a repeated fetch from adding duplicate
                        // options.
                        clsReloadCreditArrayList.clear();
                        boolean isCreditAlreadySelected = false;
                        for (int i = 0; i < creditMappingArray.length(); i++) {
                            JSONObject creditObject = creditMappingArray.getJSONObject(i);
                            ClsReloadCredit clsCreditMapping = new ClsReloadCredit();

                            clsCreditMapping.setId(creditObject.optInt("ID"));
                            // optDouble gives NaN when the key is missing; a NaN value never
                            // equals the stored values in the match below.
                            clsCreditMapping.setCredit(creditObject.optDouble("Credit"));
                            clsCreditMapping.setFastPassEnabled(creditObject.optBoolean("IsFastPassEnabled"));
                            clsCreditMapping.setPOPEnabled(creditObject.optBoolean("IsPOPEnabled"));
                            clsCreditMapping.setPrice(creditObject.optDouble("Price"));
                            clsCreditMapping.setSelected(false);

                            // If the wristband has no stored reload (credit 0 and amount 0), the
                            // first option is selected. Otherwise the first option whose credit
                            // and price both exactly equal the stored values is selected. Example:
                            // stored credit 12 and amount 10 against options (6,5), (12,10),
                            // (12,10) selects only the second, because isCreditAlreadySelected
                            // blocks the third. If nothing matches, no option is selected and
                            // autoReloadPrice and autoReloadCredit keep their earlier values.
                            if (clsMyWristbands.getReloadCredit() == 0 && clsMyWristbands.getReloadAmount() == 0.0) {
                                if (i == 0) {
                                    clsCreditMapping.setSelected(true);
                                    autoReloadPrice = clsCreditMapping.getPrice();
                                    autoReloadCredit = clsCreditMapping.getCredit();
                                }
                            } else {
                                if (!isCreditAlreadySelected && clsCreditMapping.getCredit() == clsMyWristbands.getReloadCredit() && clsCreditMapping.getPrice() == clsMyWristbands.getReloadAmount()) {
                                    clsCreditMapping.setSelected(true);
                                    autoReloadPrice = clsCreditMapping.getPrice();
                                    autoReloadCredit = clsCreditMapping.getCredit();
                                    isCreditAlreadySelected = true;
                                }
                            }
                            clsReloadCreditArrayList.add(clsCreditMapping);
                        }

                    }
                    clsResponse.setSuccess(true);
                } else {
                    //if status is not true then show status message
                    clsResponse.setDispMessage(jsonResultStatus.optString("StatusMessage"));
                    clsResponse.setSuccess(false);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Parse errors become the message the user sees, through the exception's toString.
                clsResponse.setDispMessage(e.toString());
                clsResponse.setSuccess(false);
            }
            return clsResponse;
        } else {
            //Failure response
            ClsNetworkResponse clsFailure = new ClsNetworkResponse();
            clsFailure.setSuccess(false);
            clsFailure.setDispMessage(getResources().getString(R.string.problem_in_connection));
            return clsFailure;
        }
    }


    /**
     * Method used to parse success webservice response
     *
     * @param clsResponse An instance of the {@link ClsNetworkResponse}
     * @return <code>ClsNetworkResponse</code> An instance of the response
     */
    private ClsNetworkResponse parsingUpdateAutoReloadResponse(ClsNetworkResponse clsResponse) {
        if (clsResponse != null && clsResponse.getResult_String() != null) {
            try {
                JSONObject rootObject = new JSONObject(clsResponse.getResult_String());
                // Same status structure as the mapping response, under
                // UpdateAutoReloadSettingResult; only Status is read.
                JSONObject updateAutoReloadSettingResult = rootObject.getJSONObject("UpdateAutoReloadSettingResult");
                JSONObject jsonResultStatus = updateAutoReloadSettingResult.getJSONObject("resultStatus");
                int status = jsonResultStatus.optInt("Status");

                if (status == 1) {
                    clsResponse.setSuccess(true);
                } else {
                    //if status is not true then show status message
                    clsResponse.setDispMessage(jsonResultStatus.optString("StatusMessage"));
                    clsResponse.setSuccess(false);
                }

            } catch (Exception e) {
                e.printStackTrace();
                clsResponse.setDispMessage(e.toString());
                clsResponse.setSuccess(false);
            }
            return clsResponse;
        } else {
            //Failure response
            ClsNetworkResponse clsFailure = new ClsNetworkResponse();
            clsFailure.setSuccess(false);
            clsFailure.setDispMessage(getResources().getString(R.string.problem_in_connection));
            return clsFailure;
        }
    }


    /**
     * Method used to parse success webservice response
     *
     * @param clsResponse An instance of the {@link ClsNetworkResponse}
     * @return <code>ClsNetworkResponse</code> An instance of the response
     */
    private ClsNetworkResponse parsingDisableAutoReloadResponse(ClsNetworkResponse clsResponse) {
        if (clsResponse != null && clsResponse.getResult_String() != null) {
            try {
                JSONObject rootObject = new JSONObject(clsResponse.getResult_String());
                // Same status structure again, under DisableAutoReloadResult.
                JSONObject disableAutoReloadResult = rootObject.getJSONObject("DisableAutoReloadResult");
                JSONObject jsonResultStatus = disableAutoReloadResult.getJSONObject("resultStatus");
                int status = jsonResultStatus.optInt("Status");

                if (status == 1) {
                    clsResponse.setSuccess(true);
                } else {
                    //if status is not true then show status message
                    clsResponse.setDispMessage(jsonResultStatus.optString("StatusMessage"));
                    clsResponse.setSuccess(false);
                }

            } catch (Exception e) {
                e.printStackTrace();
                clsResponse.setDispMessage(e.toString());
                clsResponse.setSuccess(false);
            }
            return clsResponse;
        } else {
            //Failure response
            ClsNetworkResponse clsFailure = new ClsNetworkResponse();
            clsFailure.setSuccess(false);
            clsFailure.setDispMessage(getResources().getString(R.string.problem_in_connection));
            return clsFailure;
        }
    }

    /**
     * This callback method is invoked when task is complete
     *
     * @param clsResponse An instance of the {@link ClsNetworkResponse}
     */
    @Override
    public void onTaskComplete(ClsNetworkResponse clsResponse) {
        // Each success branch and the failure branch cancel the progress indicator started by the
        // matching call method.
        if (clsResponse != null && clsResponse.isSuccess()) {
            if (clsResponse.getRequestCode() == REQUEST_FAIR_PRICE_CREDITS) {
                // The adapter already holds this same list instance, so notifyDataSetChanged is
                // what makes the parsed options appear.
                reloadCreditAdapter.setList(clsReloadCreditArrayList);
                reloadCreditAdapter.notifyDataSetChanged();
                Utility.cancelProgress();
            } else if (clsResponse.getRequestCode() == REQUEST_UPDATE_AUTO_RELOAD) {
                Utility.cancelProgress();

                txtAutoReloadOnOFF.setText(getString(R.string.switch_on));
                imgAutoReloadOnOFF.setImageResource(R.drawable.ic_switch_on);
                txtAutoReloadOnOFF.setTextColor(Utility.getColor(this, R.color.auto_reload_on));
                // The local model takes the values that were just sent. It is then stored back at
                // the same index so anything reading the shared list sees auto reload as on.
                clsMyWristbands.setAutoReload(true);
                clsMyWristbands.setReloadAmount(autoReloadPrice);
                clsMyWristbands.setReloadCredit(autoReloadCredit);
                AppGuestMM.myAllWristbandList.set(position, clsMyWristbands);
            } else if (clsResponse.getRequestCode() == REQUEST_DISABLE_AUTO_RELOAD) {
                Utility.cancelProgress();

                txtAutoReloadOnOFF.setText(getString(R.string.switch_off));
                imgAutoReloadOnOFF.setImageResource(R.drawable.ic_switch_off);
                txtAutoReloadOnOFF.setTextColor(Utility.getColor(this, R.color.auto_reload_off));

                clsMyWristbands.setAutoReload(false);
                // Clearing the stored amount and credit to 0 means the mapping parser selects the
                // first option the next time this screen opens.
                clsMyWristbands.setReloadAmount(0);
                clsMyWristbands.setReloadCredit(0);
                AppGuestMM.myAllWristbandList.set(position, clsMyWristbands);
                finish();
            }
        } else {
            //Failure response
            Utility.cancelProgress();
            // The message comes from the server's StatusMessage, from a parse exception, from the
            // connection-problem text, or from whatever the network layer set.
            Utility.toast(clsResponse.getDispMessage(), this);
        }
    }

    /**
     * Called when a view has been clicked
     *
     * @param view The view that was clicked
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgActionLeft:
                finish();
                break;

            case R.id.imgAutoReloadOnOFF:
                if (clsMyWristbands != null) {
                    // The current stored state decides which request is sent; the switch image and
                    // text change only after the request succeeds, in onTaskComplete.
                    if (clsMyWristbands.isAutoReload()) {
                        callDisableAutoReloadWebService();
                    } else {
                        // Enabling needs a selected option with nonzero credit and price, and a
                        // balance strictly greater than 5. For example, a balance of 5 is refused
                        // with the at-least-6 message and a balance of 6 is allowed.
                        if (autoReloadCredit != 0 && autoReloadPrice != 0) {
                            if (clsMyWristbands.getBalance() > 5)
                                callUpdateAutoReloadWebService();
                            else
                                Utility.toast(getString(R.string.your_wristband_must_have_at_least_6_credits_to_set_auto_reload), this);
                        } else {
                            Utility.toast(getString(R.string.no_credit_found_to_set_auto_reload), this);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Used to select credit from credits list
     *
     * @param position
     */
    public void setSelectedCredit(int position) {
        // Marks only the item at position as selected and records its price and credit. A position
        // outside the list deselects every item but keeps the previous price and credit.
        for (int i = 0; i < clsReloadCreditArrayList.size(); i++) {
            ClsReloadCredit clsReloadCredit = clsReloadCreditArrayList.get(i);
            if (i == position) {
                clsReloadCredit.setSelected(true);
                autoReloadPrice = clsReloadCredit.getPrice();
                autoReloadCredit = clsReloadCredit.getCredit();
            } else {
                clsReloadCredit.setSelected(false);
            }
        }
        reloadCreditAdapter.notifyDataSetChanged();
        // When auto reload is already on, the new option is sent right away under the same balance
        // rule as the switch. When it is off, the choice is only stored until the switch is turned
        // on.
        if (clsMyWristbands.isAutoReload()) {
            if (clsMyWristbands.getBalance() > 5)
                callUpdateAutoReloadWebService();
            else
                Utility.toast(getString(R.string.your_wristband_must_have_at_least_6_credits_to_set_auto_reload), this);
        }
    }

}
