/*
 * Lets a guest reload one wristband: it fetches the fair's credit packages, add-ons and reload
 * fee, lets the user pick at most one credit package and any number of add-ons, and totals the
 * price. It then opens the payment SDK's account picker, posts the reload with the chosen account
 * and shows a success or failure panel. The band is read from, and written back to,
 * AppGuestMM.myAllWristbandList at the index passed in the intent. Both web calls go through
 * NetworkTask: doBackGround parses the raw reply into this activity's list and fee fields, and
 * onTaskComplete updates the screen. The adapters call back into setSelectedCredit and
 * setMultipleAddons, which recompute finalAmount before the pay button uses it.
 */
package com.app.magicmoneyguest.activity.manageband;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.activity.manageband.payment.BralaVanApiBridgeImpl;
import com.app.magicmoneyguest.adapter.ReloadAddonsAdapter;
import com.app.magicmoneyguest.adapter.ReloadCreditAdapter;
import com.app.magicmoneyguest.model.ClsMyWristbands;
import com.app.magicmoneyguest.model.ClsReloadCredit;
import com.app.magicmoneyguest.network.AsyncTaskCompleteListener;
import com.app.magicmoneyguest.network.ClsNetworkResponse;
import com.app.magicmoneyguest.network.NetworkKey;
import com.app.magicmoneyguest.network.NetworkParam;
import com.app.magicmoneyguest.network.NetworkTask;
import com.app.magicmoneyguest.utilities.Utility;
import com.bralavan.consumersdk.domain.CCConsumerAccount;
import com.bralavan.consumersdk.domain.response.CCConsumerApiAndroidPayTokenResponse;
import com.bralavan.consumersdk.views.payment.accounts.PaymentAccountsActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the network task's callback and as the click handler for the back arrow, the pay bar and
 * the panel's OK button; the adapters also call its public selection methods.
 */
public class ReloadBandActivity extends FragmentActivity implements View.OnClickListener, AsyncTaskCompleteListener, NetworkKey {

    private RecyclerView recyclerViewCredits = null, recyclerViewAddons = null;
    private ReloadCreditAdapter reloadCreditAdapter = null;
    private ReloadAddonsAdapter reloadAddonsAdapter = null;
    /**
     * Credit packages from the mapping reply; the same list instance is given to the credit
     * adapter, so parsing refills it in place and a notify is enough to show new rows.
     */
    private ArrayList<ClsReloadCredit> clsReloadCreditArrayList = new ArrayList<>();
    /**
     * Add-ons from the mapping reply, parsed with the same helper as credits; shared with the
     * add-on adapter the same way.
     */
    private ArrayList<ClsReloadCredit> clsReloadAddonsArrayList = new ArrayList<>();
    private ClsMyWristbands clsMyWristbands;
    private TextView txtBalanceCredit = null, txtCreditLabel = null, txtReloadedCredits = null, txtTitleMessage = null, txtSubTitleMessage = null, txtOrAddLabel = null, txtPay = null, txtFees = null;
    private Button btnOkay = null;
    /**
     * Index of the band in AppGuestMM.myAllWristbandList, used both to read the band and to store
     * its updated balance.
     */
    private int position;
    /**
     * finalAmount is the total to charge, including any fee; selectedCreditPrice and
     * selectedCredit come from the one selected package and are 0 when none is selected.
     */
    private double finalAmount, selectedCreditPrice = 0.0, selectedCredit = 0.0;
    /**
     * Request codes are passed to the task as strings and compared again in doBackGround and
     * onTaskComplete to route each reply.
     */
    private final static int REQUEST_FAIR_PRICE_CREDITS = 1;
    private final static int REQUEST_RELOAD_WRISTBAND = 2;
    private ImageView imgBackground = null, imgSuccessFailure = null;
    private LinearLayout linMainLayout = null, linBottomLayout = null, linAlertLayout = null, linPayButton = null;
    private ScrollView scrollViewAlert = null;
    private NestedScrollView nestedScroll;
    private View includeActionBar = null;
    /**
     * Fee from the mapping reply; it is added to the total only when something is selected.
     */
    private double reloadFees=0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reload);
        initControls();
    }

    /**
     * This method is used to find the all UI Ids and set the required data.
     */
    private void initControls() {
        // The intent must carry extras, or getExtras() returns null and this line throws; a
        // missing key yields 0.
        position = getIntent().getExtras().getInt("my_wrist_band");
        ImageView imgActionLeft = findViewById(R.id.imgActionLeft);
        imgActionLeft.setImageResource(R.drawable.ic_action_back);
        imgActionLeft.setOnClickListener(this);

        TextView txtActionTitle = findViewById(R.id.txtActionTitle);
        txtActionTitle.setText(getString(R.string.reload));
        nestedScroll = findViewById(R.id.nestedScroll);
        ImageView imgActionRight = findViewById(R.id.imgActionRight);
        imgActionRight.setVisibility(View.GONE);
        includeActionBar = findViewById(R.id.includeActionBar);

        recyclerViewCredits = findViewById(R.id.recyclerViewCredits);
        recyclerViewCredits.setNestedScrollingEnabled(false);
        recyclerViewCredits.setLayoutManager(new GridLayoutManager(this, 3));

        recyclerViewAddons = findViewById(R.id.recyclerViewAddons);
        recyclerViewAddons.setNestedScrollingEnabled(false);
        recyclerViewAddons.setLayoutManager(new GridLayoutManager(this, 3));

        txtPay = findViewById(R.id.txtPay);
        txtFees = findViewById(R.id.txtFees);

        imgBackground = findViewById(R.id.imgBackground);
        imgSuccessFailure = findViewById(R.id.imgSuccessFailure);

        linMainLayout = findViewById(R.id.linMainLayout);
        linBottomLayout = findViewById(R.id.linBottomLayout);
        linAlertLayout = findViewById(R.id.linAlertLayout);

        txtReloadedCredits = findViewById(R.id.txtReloadedCredits);
        txtTitleMessage = findViewById(R.id.txtTitleMessage);
        txtSubTitleMessage = findViewById(R.id.txtSubTitleMessage);

        scrollViewAlert = findViewById(R.id.scrollViewAlert);

        txtCreditLabel = findViewById(R.id.txtCreditLabel);
        txtOrAddLabel = findViewById(R.id.txtOrAddLabel);

        btnOkay = findViewById(R.id.btnOkay);
        btnOkay.setOnClickListener(this);

        linPayButton = findViewById(R.id.linPayButton);
        linPayButton.setOnClickListener(this);

        txtBalanceCredit = findViewById(R.id.txtBalanceCredit);
        // The band is read and the price list is requested only when the shared list has entries;
        // otherwise clsMyWristbands stays null and onResume shows no balance. position must be
        // below the list size.
        if (AppGuestMM.myAllWristbandList != null) {
            if (AppGuestMM.myAllWristbandList.size() > 0) {
                clsMyWristbands = AppGuestMM.myAllWristbandList.get(position);
                callPriceCreditMappingWebService();
            }
        }
        // The adapters receive the same list objects that parsing fills, so later replies only
        // need setList and a notify.
        reloadCreditAdapter = new ReloadCreditAdapter(this, clsReloadCreditArrayList, true);
        recyclerViewCredits.setAdapter(reloadCreditAdapter);

        reloadAddonsAdapter = new ReloadAddonsAdapter(this, clsReloadAddonsArrayList);
        recyclerViewAddons.setAdapter(reloadAddonsAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (clsMyWristbands != null) {
            // Any balance above 1 takes the plural label; for example 1.0 and 0 are singular,
            // while 1.5 is plural.
            if (clsMyWristbands.getBalance() > 1) {
                txtCreditLabel.setText(getString(R.string.credits));
            } else {
                txtCreditLabel.setText(getString(R.string.credit));
            }
            // Runs on every resume, so the balance shown follows the in-memory value that a
            // successful reload raises.
            txtBalanceCredit.setText("" + Utility.convertTwoDecimalPoint(clsMyWristbands.getBalance()));
        }
    }

    /**
     * This method is used to call service to get available fair credits with price.
     */
    private void callPriceCreditMappingWebService() {
        Utility.showProgress(null, this);
        NetworkTask task = new NetworkTask(this);
        task.setmCallback(this);
        task.setGet(false);
        // Passing request code and parameter
        NetworkParam param = new NetworkParam();
        // The request body carries only the band's fair id; the reply is routed back under
        // REQUEST_FAIR_PRICE_CREDITS.
        task.setRequest(param.getFairPriceCreditMappingParams(clsMyWristbands.getFairMasterID() + "").toString());
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param.getMainUrl() + param.getGetFairPriceCreditMapping(), String.valueOf(REQUEST_FAIR_PRICE_CREDITS));
    }

    /**
     * This method is used to call service to reload selected credit.
     *
     * @param selectedCCAccount selected credit card or bank account details from Reload payment screen.
     */
    private void callReloadCreditWebService(CCConsumerAccount selectedCCAccount) {
        Utility.showProgress(null, this);
        NetworkTask task = new NetworkTask(this);
        task.setmCallback(this);
        task.setGet(false);
        // Passing request code and parameter

        NetworkParam param = new NetworkParam();
        // For example, with credit package 5 and add-ons 7 and 9 selected, this gives "5,7,9".
        String planIds = getCommaSeparatedPlanIds();
        // finalAmount already includes reloadFees when anything is selected; the fee is also sent
        // as its own value. The account and profile ids come from the account chosen in the
        // payment picker.
        task.setRequest(param.reloadWristbandParams(clsMyWristbands.getFairMasterID() + "", clsMyWristbands.getBandRFID(), "", finalAmount + "", planIds, selectedCCAccount.getAccountId(), selectedCCAccount.getProfileId(),reloadFees).toString());
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param.getMainUrl() + param.getReloadWristBand(), String.valueOf(REQUEST_RELOAD_WRISTBAND));
    }

    /**
     * This method is used to call as a background and here the service html request getting executed.
     */
    @Override
    public ClsNetworkResponse doBackGround(ClsNetworkResponse clsResponse) {
        // A failed reply is returned unchanged, so the network layer's message reaches
        // onTaskComplete; only successful replies are parsed. Any other request code yields null.
        if (clsResponse.getRequestCode() == REQUEST_FAIR_PRICE_CREDITS) {
            if (!clsResponse.isSuccess())
                return clsResponse;
            else
                return parsingPriceCreditMappingResponse(clsResponse);

        } else if (clsResponse.getRequestCode() == REQUEST_RELOAD_WRISTBAND) {
            if (!clsResponse.isSuccess())
                return clsResponse;
            else
                return parsingReloadWristbandResponse(clsResponse);
        }
        return null;
    }

    /**
     * This method is used to parsed response data parse and it's run background.
     *
     * @param clsResponse class object is used to store data.
     * @return this method return parsed class object which contains list of available credits.
     */
    private ClsNetworkResponse parsingPriceCreditMappingResponse(ClsNetworkResponse clsResponse) {
        // A null response or body becomes a new failed response carrying the connection-problem
        // message.
        if (clsResponse != null && clsResponse.getResult_String() != null) {
            try {
                // The expected reply wraps everything in GetFairPriceCreditMappingResult, with
                // resultStatus.Status equal to 1 for success.
                JSONObject objJsonResponse = new JSONObject(clsResponse.getResult_String()).getJSONObject("GetFairPriceCreditMappingResult");
                JSONObject objResultStatus = objJsonResponse.getJSONObject("resultStatus");
                if (objResultStatus.optInt("Status") == 1) {
                    JSONObject objGetPriceCreditMappingResult = objJsonResponse.getJSONObject("getPriceCreditMappingResult");

                     // optDouble returns NaN when the key is missing or not numeric; it is reset
                     // to 0 so that totals and the fee check never turn into NaN.
                     reloadFees = objGetPriceCreditMappingResult.optDouble("ReloadFees");

                    if (Double.isNaN(reloadFees)){
                        reloadFees=0;
                    }
                    //parse credit list
                    JSONArray creditArray = objGetPriceCreditMappingResult.getJSONArray("creditPriceMappingList");
                    if (creditArray != null) {
                        // The list is cleared only when the new array has entries, so an empty
                        // array leaves any earlier entries in place.
                        if (creditArray.length() > 0) {
                            clsReloadCreditArrayList.clear();
                            for (int i = 0; i < creditArray.length(); i++) {
                                final JSONObject objData = creditArray.getJSONObject(i);
                                clsReloadCreditArrayList.add(Utility.parseReloadCreditObject(objData));
                            }
                        }
                    }
                    //parse addons list
                    JSONArray addOnssArray = objGetPriceCreditMappingResult.getJSONArray("AddOnsList");
                    if (addOnssArray != null) {
                        if (addOnssArray.length() > 0) {
                            clsReloadAddonsArrayList.clear();
                            for (int i = 0; i < addOnssArray.length(); i++) {
                                final JSONObject objData = addOnssArray.getJSONObject(i);
                                clsReloadAddonsArrayList.add(Utility.parseReloadCreditObject(objData));
                            }
                        }
                    }
                    // The lists and fee are now filled; onTaskComplete uses them on success.
                    clsResponse.setSuccess(true);
                } else {
                    // A non-1 status is passed on as a failure with the server's StatusMessage.
                    clsResponse.setDispMessage(objResultStatus.optString("StatusMessage"));
                    clsResponse.setSuccess(false);
                }
            } catch (JSONException e) {
                // Parse errors and any other exception become a failure whose message is the
                // exception text.
                e.printStackTrace();
                clsResponse.setDispMessage(e.toString());
                clsResponse.setSuccess(false);
            } catch (Exception e) {
                e.printStackTrace();
                clsResponse.setDispMessage(e.toString());
                clsResponse.setSuccess(false);
            }
        } else {
            clsResponse = new ClsNetworkResponse();
            clsResponse.setSuccess(false);
            clsResponse.setDispMessage(getResources().getString(R.string.problem_in_connection));
        }
        return clsResponse;
    }

    /**
     * This method is used to parsed response data parse and it's run background.
     *
     * @param clsResponse class object is used to store data.
     * @return this method return parsed class object.
     */
    private ClsNetworkResponse parsingReloadWristbandResponse(ClsNetworkResponse clsResponse) {
        if (clsResponse != null && clsResponse.getResult_String() != null) {
            try {
                // The reload reply must wrap its status in ReloadWristBandResult; Status 1 means
                // the band was reloaded.
                JSONObject objJsonResponse = new JSONObject(clsResponse.getResult_String()).getJSONObject("ReloadWristBandResult");
                JSONObject objResultStatus = objJsonResponse.getJSONObject("resultStatus");
                if (objResultStatus.optInt("Status") == 1) {
                    // The server message is kept on success as well, although the success panel
                    // does not show it.
                    clsResponse.setDispMessage(objResultStatus.optString("StatusMessage"));
                    clsResponse.setSuccess(true);
                } else {
                    clsResponse.setDispMessage(objResultStatus.optString("StatusMessage"));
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
        } else {
            clsResponse = new ClsNetworkResponse();
            clsResponse.setSuccess(false);
            clsResponse.setDispMessage(getResources().getString(R.string.problem_in_connection));
        }
        return clsResponse;
    }

    /**
     * This method a callback to UI.
     * This method is used to calling the UI screen based on request code.
     */
    @Override
    public void onTaskComplete(ClsNetworkResponse clsResponse) {
        // On success the reply is routed by request code; every failure goes to the else branch
        // below.
        if (clsResponse != null && clsResponse.isSuccess()) {
            if (clsResponse.getRequestCode() == REQUEST_FAIR_PRICE_CREDITS) {
                // The list is the same instance the adapter already holds; the notify makes the
                // new rows appear.
                reloadCreditAdapter.setList(clsReloadCreditArrayList);
                reloadCreditAdapter.notifyDataSetChanged();
                // With no add-ons, the add-on grid and its "or add" label are hidden.
                if (clsReloadAddonsArrayList != null && clsReloadAddonsArrayList.size() > 0) {
                    reloadAddonsAdapter.setList(clsReloadAddonsArrayList);
                    reloadAddonsAdapter.notifyDataSetChanged();
                } else {
                    recyclerViewAddons.setVisibility(View.GONE);
                    txtOrAddLabel.setVisibility(View.GONE);
                }
                // Nothing is selected at first load, so this normally shows "Pay $0.00";
                // String.format uses the device's default locale.
                txtPay.setText("Pay $" + String.format("%.2f", selectedCreditPrice));
                Utility.cancelProgress();

                // With more than one add-on, the code waits for the bottom bar's layout, then
                // gives the scroll view a bottom margin equal to the bar's measured height so the
                // last rows are not covered. Otherwise the scroll view is anchored above the bar
                // by a layout rule.
                if (clsReloadAddonsArrayList.size() > 1) {
                    linBottomLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // Before API 16 the listener removal method had the older
                                    // name; removing it first makes this callback run only once.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                        linBottomLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    } else {
                                        linBottomLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                    int height = linBottomLayout.getMeasuredHeight();
                                    Utility.log("TAG", "Height  : " + height);
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                                            nestedScroll.getLayoutParams();
                                    layoutParams.setMargins(0, 0, 0, height);
                                    nestedScroll.setLayoutParams(layoutParams);
                                }
                            }
                    );
                } else {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                            nestedScroll.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.ABOVE, R.id.linBottomLayout);
                }
                // The fee note stays hidden until calculateFinalPriceAndCredit finds a selection
                // and a non-zero fee.
                txtFees.setVisibility(View.INVISIBLE);

            } else if (clsResponse.getRequestCode() == REQUEST_RELOAD_WRISTBAND) {
                Utility.cancelProgress();
                // The local balance grows by the credits bought, not by the price; for example, a
                // balance of 10 plus a 25-credit package gives 35. When only add-ons were bought,
                // selectedCredit is 0 and the balance is unchanged.
                clsMyWristbands.setBalance((clsMyWristbands.getBalance() + selectedCredit));
                // The updated band is written back to the shared list, and the flag tells the main
                // screen to call its API again.
                AppGuestMM.myAllWristbandList.set(position, clsMyWristbands);
                AppGuestMM.isCallMainScreenAPI=true;

                showAlertScreen(true, "");
            }
        } else {
            Utility.cancelProgress();
            if (clsResponse.getRequestCode() == REQUEST_RELOAD_WRISTBAND) {
                // For reload failures, connection-type messages are shown as a toast and leave the
                // screen in place so the user can try again; any other message opens the failure
                // panel.
                if (clsResponse.getDispMessage().equals(getResources().getString(R.string.please_check_your_internet_connection)) || clsResponse.getDispMessage().equals(getResources().getString(R.string.problem_in_connection))
                        || clsResponse.getDispMessage().equals(getResources().getString(R.string.problem_in_fetching_data)) || clsResponse.getDispMessage().equals(getResources().getString(R.string.something_went_wrong))) {
                    Utility.toast(clsResponse.getDispMessage(), this);
                } else {
                    showAlertScreen(false, clsResponse.getDispMessage());
                }
            } else {
                // When the price list fails to load, the "or add" label is hidden and the error is
                // shown as a toast.
                txtOrAddLabel.setVisibility(View.GONE);
                Utility.toast(clsResponse.getDispMessage(), this);
            }
        }
    }

    /**
     * Replaces the whole reload screen, including the action bar and pay bar, with the result
     * panel; its OK button finishes the activity.
     */
    private void showAlertScreen(boolean isSuccess, String strMessage) {
        linBottomLayout.setVisibility(View.GONE);
        includeActionBar.setVisibility(View.GONE);
        linMainLayout.setVisibility(View.GONE);
        scrollViewAlert.setVisibility(View.VISIBLE);
        linAlertLayout.setVisibility(View.VISIBLE);
        imgBackground.setImageResource(R.drawable.bg_payment_alert);
        if (isSuccess) {
            imgSuccessFailure.setImageResource(R.drawable.ic_success_payment);
            txtReloadedCredits.setVisibility(View.VISIBLE);
            // A zero selectedCredit means only add-ons were bought, so generic add-on text is
            // shown instead of a credit count.
            if (selectedCredit == 0) {
                txtReloadedCredits.setText(getString(R.string.addons));
                txtTitleMessage.setText(getString(R.string.reloaded));
            } else {
                txtReloadedCredits.setText(Utility.convertTwoDecimalPoint(selectedCredit) + "");
                // More than 1 credit takes the plural title; exactly 1 or a fraction below it
                // takes the singular.
                if (selectedCredit > 1)
                    txtTitleMessage.setText(getString(R.string.credits_reloaded));
                else
                    txtTitleMessage.setText(getString(R.string.credit_reloaded));
            }
        } else {
            imgSuccessFailure.setImageResource(R.drawable.ic_cancel_payment);
            txtReloadedCredits.setVisibility(View.GONE);
            txtTitleMessage.setText(getString(R.string.we_are_not_able_to_add_credits_to_your_band));
            // An empty server message falls back to the default text asking the user to try
            // another payment method.
            if (!Utility.isEmpty(strMessage)) {
                txtSubTitleMessage.setText(strMessage);
            } else {
                txtSubTitleMessage.setText(getString(R.string.please_try_again_you_need_to_select_differnt_payment_method));
            }
        }

    }

    /**
     * This method is using for click event of the widget.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imgActionLeft:
                finish();
                break;
            case R.id.btnOkay:
                finish();
                break;
            case R.id.linPayButton:
                // A total of 0 means nothing is selected, because the fee is added only alongside
                // a selection, so the user is told there is nothing to reload.
                if (finalAmount != 0) {
                    if (Utility.checkInternetConnection(ReloadBandActivity.this)) {
                        //open card connect sdk
                        BralaVanApiBridgeImpl bridge = new BralaVanApiBridgeImpl();
                        Intent intent = new Intent(ReloadBandActivity.this, PaymentAccountsActivity.class);
                        // The bridge object is handed to the SDK's account screen under the key
                        // that screen reads.
                        intent.putExtra("api_bridge_implementation_key", bridge);
                        // Request code 3 is matched in onActivityResult to continue the reload.
                        startActivityForResult(intent, 3);
                    } else {
                        Utility.toast(getResources().getString(R.string.please_check_your_internet_connection), this);
                    }
                } else {
                    Utility.toast(getString(R.string.no_credit_found_to_reload), this);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (requestCode == 3) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                // Only a result without the pay-token extra carries a selected account to reload
                // with.
                if (data.hasExtra("android_pay_token_response_key")) {
                    CCConsumerApiAndroidPayTokenResponse cCConsumerApiAndroidPayTokenResponse = data.getParcelableExtra("android_pay_token_response_key");
                } else {
                    // The chosen account supplies the account and profile ids that the reload
                    // request sends.
                    CCConsumerAccount account = data.getParcelableExtra("payment_activity_account_selected");
                     callReloadCreditWebService(account);
                }
            }
        }
    }

    /**
     * This method is used to selected/ deselect checkbox
     *
     * @param intPosition list item position
     */
    public void setSelectedCredit(int intPosition) {
        // Keeps at most one credit package selected. Tapping the selected item clears it and
        // zeroes the price and credit, and tapping another selects it and clears the rest. For
        // example, if item 0 is selected and item 2 is tapped, 0 turns off and 2's price and
        // credit are used.
        for (int i = 0; i < clsReloadCreditArrayList.size(); i++) {
            ClsReloadCredit clsReloadCredit = clsReloadCreditArrayList.get(i);
            if (i == intPosition) {
                if (clsReloadCredit.isSelected()) {
                    clsReloadCredit.setSelected(false);
                    selectedCreditPrice = 0.0;
                    selectedCredit = 0.0;
                } else {
                    clsReloadCredit.setSelected(true);
                    selectedCreditPrice = clsReloadCredit.getPrice();
                    selectedCredit = clsReloadCredit.getCredit();
                }
            } else {
                clsReloadCredit.setSelected(false);
            }

        }
        // The credit grid is redrawn, then the total is recomputed so the pay bar matches the new
        // selection.
        reloadCreditAdapter.notifyDataSetChanged();
        calculateFinalPriceAndCredit();
    }

    /**
     * Sums the prices of the selected add-ons with the selected package price. The fee is added
     * only when either is non-zero; for example, a package at 20 with add-ons at 5 and 3 and a fee
     * of 1.5 gives 29.5, shown as "Pay $29.50".
     */
    private void calculateFinalPriceAndCredit() {
        finalAmount = 0;
        double addOnsPrice = 0;
        if (clsReloadAddonsArrayList != null && clsReloadAddonsArrayList.size() > 0) {
            for (int i = 0; i < clsReloadAddonsArrayList.size(); i++) {
                ClsReloadCredit credit = clsReloadAddonsArrayList.get(i);
                if (credit.isSelected()) {
                    addOnsPrice = addOnsPrice + credit.getPrice();
                }
            }
        }

        if (addOnsPrice != 0.0 || selectedCreditPrice != 0.0) {
            if (reloadFees == 0) {
                // A zero fee hides the note even when something is selected.
                txtFees.setVisibility(View.INVISIBLE);
            } else {
                txtFees.setVisibility(View.VISIBLE);
                // The fee line is built as HTML so the amount can be styled apart from the
                // surrounding text.
                String strDollar = "<font color='#A31115'><b>$" + Utility.convertTwoDecimalPoint(reloadFees) + "</b></font>";
                txtFees.setText(Html.fromHtml("<font color='#ABABAB'>Includes a </font>" + strDollar + "<font color='#ABABAB'> convenience charge.</font>"));
            }
            finalAmount = addOnsPrice + selectedCreditPrice + reloadFees;
        } else {
            // With nothing selected both parts are 0, so finalAmount becomes 0, which the pay
            // button treats as nothing to reload.
            finalAmount = addOnsPrice + selectedCreditPrice;
            txtFees.setVisibility(View.INVISIBLE);
        }
        txtPay.setText("Pay $" + Utility.convertTwoDecimalPoint(finalAmount));

    }

    /**
     * This method is used to selected/ deselect checkbox
     *
     * @param intPosition list item position
     */
    public void setMultipleAddons(int intPosition) {
        // Add-ons are multi-select: only the tapped item flips, and every other item keeps its
        // current state.
        for (int i = 0; i < clsReloadAddonsArrayList.size(); i++) {
            ClsReloadCredit clsReloadCredit = clsReloadAddonsArrayList.get(i);
            if (i == intPosition) {
                clsReloadCredit.setSelected(!clsReloadCredit.isSelected());
            } else {
                clsReloadCredit.setSelected(clsReloadCredit.isSelected());
            }
        }
        reloadAddonsAdapter.notifyDataSetChanged();
        // The total is recomputed after each toggle so the pay bar and fee note follow the
        // selection.
        calculateFinalPriceAndCredit();
    }

    /**
     * This method is used to addons comma separated id string based on selected item
     *
     * @return comma separated string data
     */
    private String getCommaSeparatedPlanIds() {
        // Builds the plan id string sent with the reload: the selected credit package first, then
        // each selected add-on, separated by commas.
        StringBuilder idBuilder = new StringBuilder();
        String credit_id = "";
        for (int i = 0; i < clsReloadCreditArrayList.size(); i++) {
            if (clsReloadCreditArrayList.get(i).isSelected()) {
                credit_id = clsReloadCreditArrayList.get(i).getId() + ",";
                idBuilder.append(credit_id);
                // The loop stops at the first selected package because setSelectedCredit keeps at
                // most one selected.
                break;
            }
        }

        for (int i = 0; i < clsReloadAddonsArrayList.size(); i++) {
            if (clsReloadAddonsArrayList.get(i).isSelected()) {
                String s = clsReloadAddonsArrayList.get(i).getId() + ",";
                idBuilder.append(s);
            }
        }
        String s = idBuilder.toString();
        // The trailing comma is removed; with nothing selected the result is an empty string.
        if (s.endsWith(",")) {
            return s.substring(0, s.length() - 1);
        } else {
            return s;
        }
    }
}
