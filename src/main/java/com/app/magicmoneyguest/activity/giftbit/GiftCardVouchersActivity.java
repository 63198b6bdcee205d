/*
 * Fetches the gift card vendors available to one wristband and shows them in a two-column grid.
 * initControls attaches an adapter over the empty vendor list and then posts the request. The
 * parser clears and refills that list, and onTaskComplete attaches a new adapter over it.
 * callConfirmEmailActivity is public and is not called within this class; it opens the email step
 * with a vendor code and the same wristband index. A RESULT_OK from that step makes this screen
 * finish with RESULT_OK as well.
 */
package com.app.magicmoneyguest.activity.giftbit;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.adapter.GiftCardRecyclerAdapter;
import com.app.magicmoneyguest.interfaces.KeyInterface;
import com.app.magicmoneyguest.model.ClsGiftCard;
import com.app.magicmoneyguest.model.ClsMyWristbands;
import com.app.magicmoneyguest.network.AsyncTaskCompleteListener;
import com.app.magicmoneyguest.network.ClsNetworkResponse;
import com.app.magicmoneyguest.network.NetworkKey;
import com.app.magicmoneyguest.network.NetworkParam;
import com.app.magicmoneyguest.network.NetworkTask;
import com.app.magicmoneyguest.utilities.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftCardVouchersActivity extends Activity implements View.OnClickListener, NetworkKey, AsyncTaskCompleteListener, KeyInterface {

    private RecyclerView recyclerViewVouchers;
    private GiftCardRecyclerAdapter giftCardRecyclerAdapter;
    private static final int REQUEST_GIFT_CARD_VENDORS = 1;
    /**
     * Shared by the adapter and the parser; it is filled in place rather than replaced.
     */
    private ArrayList<ClsGiftCard> clsGiftCardVendorsArrayList = new ArrayList<>();
    private ClsMyWristbands clsMyWristbands;
    /**
     * Index into AppGuestMM.myAllWristbandList, passed on unchanged to the email screen.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_card_voucher);

        initControls();

    } // End of the onCreate() method.

    private void initControls() {

        Intent intent = getIntent();
        position = intent.getExtras().getInt("my_wrist_band");
        clsMyWristbands = AppGuestMM.myAllWristbandList.get(position);

        recyclerViewVouchers = (RecyclerView) findViewById(R.id.recyclerViewVouchers);
        // Two columns per row.
        recyclerViewVouchers.setLayoutManager(new GridLayoutManager(GiftCardVouchersActivity.this, 2));
        // Attached before any data arrives, so the grid starts out empty until the response is
        // handled.
        setAdapter();

        callGetGiftBitVendorWebService();
    }

    private void setAdapter() {
        // Each call builds a new adapter over the same list object.
        giftCardRecyclerAdapter = new GiftCardRecyclerAdapter(GiftCardVouchersActivity.this, clsGiftCardVendorsArrayList);
        recyclerViewVouchers.setAdapter(giftCardRecyclerAdapter);
    }

    //Override the onActivityResult method.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The request code is ignored; any OK result from the email step closes this screen too.
        if(resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    } //End of the onActivityResult method.

    private void callGetGiftBitVendorWebService() {

        // Cancelled in onTaskComplete on both the success and failure branches.
        Utility.showProgress(null, this);

        NetworkTask networkTask = new NetworkTask(this);
        networkTask.setmCallback(this);
        networkTask.setGet(false);

        NetworkParam networkParam = new NetworkParam();
        // Only the wristband ID and RFID are sent; the fair and email are not needed to list
        // vendors.
        JSONObject jsonObject = networkParam.giftBitVendorsParams(""+clsMyWristbands.getID(), clsMyWristbands.getBandRFID());
        networkTask.setRequest(jsonObject.toString());
        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{networkParam.getMainUrl() + networkParam.getGiftBitVendors(), String.valueOf(REQUEST_GIFT_CARD_VENDORS)});

    }

        /**
     * this method is used for doing background process with server
     *
     * @param clsNetworkResponse
     * @return
     */

    @Override
    public ClsNetworkResponse doBackGround(ClsNetworkResponse clsNetworkResponse) {

        // Stays null for any request code other than the vendor list.
        ClsNetworkResponse clsResponse = null;

        switch (clsNetworkResponse.getRequestCode()) {

            case REQUEST_GIFT_CARD_VENDORS:

                // A failed transport response skips parsing and keeps its own message.
                if (!clsNetworkResponse.isSuccess()) {
                    return clsNetworkResponse;
                }
                clsResponse = parsingGiftBitVendorsResponse(clsNetworkResponse);
                break;

        }
        return clsResponse;
    }

    /**
     * Parsing gift card vendors API response from server.
     * <p/>
     * parsing server response
     *
     * @param clsNetworkResponse
     * @return
     */
    private ClsNetworkResponse parsingGiftBitVendorsResponse(ClsNetworkResponse clsNetworkResponse) {

        ClsNetworkResponse clsResponse = null;

        if (clsNetworkResponse != null && clsNetworkResponse.getResult_String() != null) {
            try {
                JSONObject response = new JSONObject(clsNetworkResponse.getResult_String());

                // The expected shape is GetGiftBitVendorsResult holding resultStatus and
                // GiftBitVendorsList. Any missing required key throws and becomes a failure.
                JSONObject resultObject = response.getJSONObject("GetGiftBitVendorsResult");
                JSONObject resultStatusObject = resultObject.getJSONObject("resultStatus");
                // optInt yields 0 for a missing Status, so anything but 1 takes the failure
                // branch.
                int statusCode = resultStatusObject.optInt("Status");
                if (statusCode == 1) {

                    // getJSONArray throws if the key is missing, so the null check below can only
                    // see a real array.
                    JSONArray jsonArrayGiftBitVendors = resultObject.getJSONArray("GiftBitVendorsList");
                    ClsGiftCard clsGiftCard;
                    // Cleared before filling, so a repeated load does not duplicate vendors. An
                    // empty array still counts as success and leaves the grid empty.
                    clsGiftCardVendorsArrayList.clear();


                    if (jsonArrayGiftBitVendors != null && jsonArrayGiftBitVendors.length() > 0) {

                        for (int i = 0; i < jsonArrayGiftBitVendors.length(); i++) {
                            JSONObject jsonObject = jsonArrayGiftBitVendors.getJSONObject(i);
                            clsGiftCard = new ClsGiftCard();

                            // optString yields an empty string for any missing field instead of
                            // failing.
                            clsGiftCard.setImageUrl(jsonObject.optString("ImageUrl"));
                            clsGiftCard.setName(jsonObject.optString("Name"));
                            clsGiftCard.setVendorCode(jsonObject.optString("VendorCode"));

                            clsGiftCardVendorsArrayList.add(clsGiftCard);
                        }
                    }

                    clsNetworkResponse.setSuccess(true);

                } else {
                    String statusMessage = resultStatusObject.optString("StatusMessage");
                    clsNetworkResponse.setDispMessage(statusMessage);
                    clsNetworkResponse.setSuccess(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The exception text becomes the message shown in the toast.
                clsNetworkResponse.setDispMessage(e.toString());
                clsNetworkResponse.setSuccess(false);
            } catch (Exception e) {
                e.printStackTrace();
                clsNetworkResponse.setDispMessage(e.toString());
                clsNetworkResponse.setSuccess(false);
            }
            clsResponse = clsNetworkResponse;

        } else {
            // Used when the body text is null; the generic connection message is shown.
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

                case REQUEST_GIFT_CARD_VENDORS:

                    Utility.cancelProgress();

                    // A new adapter is attached over the refilled list instead of notifying the
                    // old one.
                    setAdapter();

                    break;

            }
        } else {

            // On failure the grid stays as it was, empty after the first load, and only a toast is
            // shown.
            Utility.cancelProgress();
            Utility.toast(clsNetworkResponse.getDispMessage(), this);
        }
    }

    /**
     * Forwards the wristband index and the chosen vendor code under the keys the email screen
     * reads. Request code 0 is not checked in onActivityResult.
     */
    public void callConfirmEmailActivity(String vendorcode){
        Intent intent = new Intent(this, ConfirmEmailForGiftCardActivity.class);
        intent.putExtra("my_wrist_band", position);
        intent.putExtra("selected_vendor_code", vendorcode);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onClick(View v) {
        // Has no cases, so any click routed here does nothing.
        switch (v.getId()) {
        }
    }
} // End of the GiftCardVouchersActivity class
