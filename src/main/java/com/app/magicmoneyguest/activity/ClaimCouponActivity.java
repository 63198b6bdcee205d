/*
 * Shows one coupon passed in the intent extra "coupon_details" and, for a plan coupon, claims it
 * from the server. initControls picks the plan or the normal layout, draws the coupon at once
 * through setCouponDetails and, for plans only, sends the claim request. doBackGround sends a
 * successful claim response to parsingClaimCouponsResponse, which overwrites the fields of the
 * shared clsCoupons object in place. onTaskComplete then redraws from that object or shows a toast
 * with the error. The static CouponsFragment.isCheckCouponUsed is set to whether the last coupon
 * opened was a plan.
 */
package com.app.magicmoneyguest.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.fragment.CouponsFragment;
import com.app.magicmoneyguest.interfaces.KeyInterface;
import com.app.magicmoneyguest.model.ClsCoupons;
import com.app.magicmoneyguest.network.AsyncTaskCompleteListener;
import com.app.magicmoneyguest.network.ClsNetworkResponse;
import com.app.magicmoneyguest.network.NetworkKey;
import com.app.magicmoneyguest.network.NetworkParam;
import com.app.magicmoneyguest.network.NetworkTask;
import com.app.magicmoneyguest.utilities.PreferenceData;
import com.app.magicmoneyguest.utilities.Utility;
import com.bumptech.glide.Glide;

import org.json.JSONException;
import org.json.JSONObject;

public class ClaimCouponActivity extends Activity implements View.OnClickListener,
        KeyInterface, AsyncTaskCompleteListener, NetworkKey {

    private ImageView imgNormalCoupon, imgCouponWithPlan = null;
    private ImageView imgPlanBarcode = null;
    private TextView txtShowBarcode = null, txtBarcodeNumber = null, txtCouponTitle = null,
            txtCouponDetails = null,txtFairName = null;

    /**
     * Passed as a string with the request and returned by getRequestCode, so the callbacks can
     * tell which request finished.
     */
    private static final int REQUEST_CLAIM_COUPON = 1;
    /**
     * The one coupon object used for both display and parsing; a successful claim replaces its
     * fields, so the next setCouponDetails shows the values from the server.
     */
    private ClsCoupons clsCoupons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim_coupon);
        initControls();
    }

    private void initControls() {
        // The caller must put a serializable ClsCoupons under "coupon_details"; an intent with no
        // extras makes getExtras() return null and this line throws.
        clsCoupons = (ClsCoupons) getIntent().getExtras().getSerializable("coupon_details");

        ((TextView) findViewById(R.id.txtActionTitle)).setText(getString(R.string.claim_coupon));
        txtCouponTitle = (TextView) findViewById(R.id.txtCouponTitle);
        txtCouponDetails = (TextView) findViewById(R.id.txtCouponDetails);
        txtFairName = (TextView) findViewById(R.id.txtFairName);

        ImageView imgActionLeft = (ImageView) findViewById(R.id.imgActionLeft);
        imgActionLeft.setImageResource(R.drawable.ic_action_back);
        imgActionLeft.setOnClickListener(this);

        ImageView imgActionRight = (ImageView) findViewById(R.id.imgActionRight);
        imgActionRight.setVisibility(View.GONE);
        imgActionRight.setOnClickListener(this);

        imgNormalCoupon = (ImageView) findViewById(R.id.imgNormalCoupon);
        imgCouponWithPlan = (ImageView) findViewById(R.id.imgCouponWithPlan);
        imgPlanBarcode = (ImageView) findViewById(R.id.imgPlanBarcode);
        txtShowBarcode = (TextView) findViewById(R.id.txtShowBarcode);
        txtBarcodeNumber = (TextView) findViewById(R.id.txtBarcodeNumber);

        if (clsCoupons.getIsPlan()) {
            CouponsFragment.isCheckCouponUsed = true;
            imgNormalCoupon.setVisibility(View.GONE);
            imgCouponWithPlan.setVisibility(View.VISIBLE);
            imgPlanBarcode.setVisibility(View.VISIBLE);
            txtShowBarcode.setVisibility(View.VISIBLE);
            txtBarcodeNumber.setVisibility(View.VISIBLE);

            // Draws the data passed in the intent right away; the claim response later redraws the
            // screen with the server's values.
            setCouponDetails();
            callClaimCouponsWebService();
        } else {
            CouponsFragment.isCheckCouponUsed = false;
            imgNormalCoupon.setVisibility(View.VISIBLE);
            imgCouponWithPlan.setVisibility(View.GONE);
            imgPlanBarcode.setVisibility(View.GONE);
            txtShowBarcode.setVisibility(View.GONE);
            txtBarcodeNumber.setVisibility(View.GONE);

            setCouponDetails();

        }
    }

    public void callClaimCouponsWebService() {
        Utility.showProgress(null, this);

        NetworkTask networkTask = new NetworkTask(this);
        networkTask.setmCallback(this);
        networkTask.setGet(false);

        NetworkParam networkParam = new NetworkParam();

        // The body holds the main fair id from preferences and the coupon id, both turned into
        // strings by "" +; for example, fair 12 and coupon 345 give "12" and "345".
        networkTask.setRequest(networkParam.getClaimCouponsParams("" + AppGuestMM.preferenceData.getValueIntFromKey(PreferenceData.MAIN_FAIR_ID),"" + clsCoupons.getID()).toString());
        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, networkParam.getMainUrl()
                + networkParam.getClaimCoupons(), String.valueOf(REQUEST_CLAIM_COUPON));
    }

    @Override
    public ClsNetworkResponse doBackGround(ClsNetworkResponse clsResponse) {
        int requestCode = clsResponse.getRequestCode();
        // Any other request code returns null, which onTaskComplete shows as a connection problem.
        if (requestCode == REQUEST_CLAIM_COUPON) {
            if (clsResponse.isSuccess()) {
                return parsingClaimCouponsResponse(clsResponse);
            } else {
                return clsResponse;
            }
        }
        return null;
    }

    private ClsNetworkResponse parsingClaimCouponsResponse(ClsNetworkResponse clsResponse) {
        if (clsResponse == null || clsResponse.getResult_String() == null) {
            clsResponse = new ClsNetworkResponse();
            clsResponse.setSuccess(false);
            clsResponse.setDispMessage(getResources().getString(R.string.problem_in_connection));
        } else {
            try {
                // Expects
                // {"ClaimCouponResult":{"resultStatus":{"Status":...},"CouponDetail":{...}}}; a
                // missing object throws JSONException, which the catch below turns into a failed
                // response.
                JSONObject jsonObject = new JSONObject(clsResponse.getResult_String()).getJSONObject("ClaimCouponResult");

                JSONObject responseMsgObj = jsonObject.getJSONObject("resultStatus");
                // optInt gives 0 when Status is missing or not a number, so only an explicit 1
                // counts as success.
                int intStatus = responseMsgObj.optInt("Status");

                if (intStatus == 1) {

                    // Fields are read with opt*, so a missing key stores "", 0 or false instead of
                    // failing the parse.
                    JSONObject couponObject = jsonObject.getJSONObject("CouponDetail");
                    clsCoupons.setBarcode(couponObject.optString("Barcode"));
                    clsCoupons.setCredits(couponObject.optInt("Credits"));
                    clsCoupons.setDescription(couponObject.optString("Description"));
                    clsCoupons.setID(couponObject.optInt("ID"));
                    clsCoupons.setImageURL(couponObject.optString("ImageURL"));
                    clsCoupons.setFastPassEnabled(couponObject.optBoolean("IsFastPassEnabled"));
                    clsCoupons.setPOPEnabled(couponObject.optBoolean("IsPOPEnabled"));
                    clsCoupons.setIsPlan(couponObject.optBoolean("IsPlan"));
                    clsCoupons.setIsUsed(couponObject.optBoolean("IsUsed"));
                    clsCoupons.setTitle(couponObject.optString("Title"));

                    clsResponse.setSuccess(true);
                } else {
                    // The server's StatusMessage becomes the toast text in onTaskComplete.
                    String strMessage = responseMsgObj.optString("StatusMessage");
                    clsResponse.setDispMessage(strMessage);
                    clsResponse.setSuccess(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The exception text itself is what the user sees in the toast.
                clsResponse.setDispMessage(e.toString());
                clsResponse.setSuccess(false);
            } catch (Exception e) {
                e.printStackTrace();
                clsResponse.setDispMessage(e.toString());
                clsResponse.setSuccess(false);
            }
        }

        return clsResponse;
    }


    @Override
    public void onTaskComplete(ClsNetworkResponse clsResponse) {
        // A null response shows the connection problem message.
        if (clsResponse == null || !clsResponse.isSuccess()) {
            Utility.cancelProgress();
            Utility.toast(clsResponse == null ? getString(R.string.problem_in_connection)
                    : clsResponse.getDispMessage(), this);
        } else {
            int requestCode = clsResponse.getRequestCode();
            if (requestCode == REQUEST_CLAIM_COUPON) {
                Utility.cancelProgress();
                // Redraws from clsCoupons, which the parse step has just updated.
                setCouponDetails();
            }
        }
    }


    private void setCouponDetails() {
        txtFairName.setText(AppGuestMM.preferenceData.getValueFromKey(PreferenceData.MAIN_FAIR_NAME));
        txtCouponTitle.setText(clsCoupons.getDescription());
        txtCouponDetails.setText(clsCoupons.getTitle());

        if (clsCoupons.getIsPlan()) {

            // With no barcode, only the number text is cleared; imgPlanBarcode keeps whatever
            // bitmap it already had.
            if (Utility.isEmpty(clsCoupons.getBarcode())) {
                txtBarcodeNumber.setText("");
            } else {
                Bitmap bitmap = Utility.generateCode128Barcode(this, clsCoupons.getBarcode(), true);
                imgPlanBarcode.setImageBitmap(bitmap);
                txtBarcodeNumber.setText("" + clsCoupons.getBarcode());
            }

            if (Utility.isEmpty(clsCoupons.getImageURL())) {
                imgCouponWithPlan.setImageResource(R.drawable.ic_image_placeholder);
            } else {
                // Glide loads the image asynchronously; until then the view keeps its previous
                // content.
                Glide.with(this).load(clsCoupons.getImageURL()).into(imgCouponWithPlan);
            }

        } else {
            if (Utility.isEmpty(clsCoupons.getImageURL())) {
                imgNormalCoupon.setImageResource(R.drawable.ic_image_placeholder);
            } else {
                Glide.with(this).load(clsCoupons.getImageURL()).into(imgNormalCoupon);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back arrow is handled; the right action icon is hidden in initControls.
        if (id == R.id.imgActionLeft) {
            finish();
        }
    }
}
