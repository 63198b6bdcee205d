/*
 * Shows the guest's reward star total as a basket picture, a message and a redeem button, and lets
 * the guest claim stars for a barcode in a dialog. callReloadStarsWebService sends a wristband
 * request through NetworkTask. doBackGround parses the reply and saves the star total and the
 * coupon flag in AppGuestMM.preferenceData. onTaskComplete then updates the host activity and
 * calls setBasketAndMessage, which reads the total back from the preferences. The redeem button
 * opens a dialog that sends a claim request. The parsed barcode is kept in the barcode field and
 * drawn in onTaskComplete. Closing or cancelling the dialog, and the next onResume after it was
 * opened, each start a reload.
 */
package com.app.magicmoneyguest.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.activity.MainFragmentActivity;
import com.app.magicmoneyguest.network.AsyncTaskCompleteListener;
import com.app.magicmoneyguest.network.ClsNetworkResponse;
import com.app.magicmoneyguest.network.NetworkKey;
import com.app.magicmoneyguest.network.NetworkParam;
import com.app.magicmoneyguest.network.NetworkTask;
import com.app.magicmoneyguest.utilities.PreferenceData;
import com.app.magicmoneyguest.utilities.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardsFragment extends Fragment implements OnClickListener,
        AsyncTaskCompleteListener, NetworkKey {

    /**
     * Request codes are passed as strings to executeOnExecutor and come back through
     * getRequestCode, so doBackGround and onTaskComplete can tell a star reload (1) from a claim
     * (2).
     */
    private static final int REQUEST_USER_WRISTBANDS = 1;
    private static final int REQUEST_CLAIM_REWARD_STARS = 2;

    private Button btnRedeem = null;
    private TextView txtCollectedStars = null;
    private TextView txtTotalStars = null;
    private TextView txtBarcodeNumber = null;
    private ImageView imgBasket = null;
    private ImageView imgMoreThan1000 = null;
    private LinearLayout linMainLayout = null;
    private ProgressBar progressbar = null;
    /**
     * progressbarDialog, imgBarcode and txtBarcodeNumber belong to the redeem dialog and stay null
     * until showRedeemStarDialog first runs. Each opening replaces them with the new dialog's
     * views.
     */
    private ProgressBar progressbarDialog = null;
    private ImageView imgBarcode;

    private ViewGroup root;
    /**
     * Written by parsingClaimRewardStarsResponse and read by onTaskComplete. An empty value means
     * no barcode is drawn.
     */
    private String barcode = "";
    /**
     * Set when the redeem dialog opens. onResume consumes it to reload the stars once, then clears
     * it.
     */
    private boolean isBackFromDialog = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is kept in root and handed to initControls. With a null parent, the
        // layout params of the layout's root element are not applied.
        root = (ViewGroup) inflater.inflate(
                R.layout.fragment_reward_earned, null);

        // initControls must run before setBasketAndMessage can touch the views.
        initControls(root);
        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // This can run before onCreateView has found the views. The resulting null dereference
            // is caught inside setBasketAndMessage, and the screen is filled later by
            // onTaskComplete.
            setBasketAndMessage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isBackFromDialog) {
            // call webservice to rewards stars every time when person back
            // from claim reward dialog
            callReloadStarsWebService();
            // Clearing the flag keeps later resumes from reloading again until the dialog is
            // reopened.
            isBackFromDialog = false;
        }

    }

    /**
     * Initialize controls
     */
    private void initControls(ViewGroup rootview) {

        btnRedeem = (Button) rootview.findViewById(R.id.btnRedeem);
        btnRedeem.setOnClickListener(this);

        txtCollectedStars = (TextView) rootview
                .findViewById(R.id.txtCollectedStars);
        txtTotalStars = (TextView) rootview.findViewById(R.id.txtTotalStars);

        imgBasket = (ImageView) rootview.findViewById(R.id.imgBasket);
        imgMoreThan1000 = (ImageView) rootview.findViewById(R.id.imgMoreThan1000);

        progressbar = (ProgressBar) rootview.findViewById(R.id.progressbar);
        linMainLayout = (LinearLayout) rootview
                .findViewById(R.id.linMainLayout);

    }

    /**
     * Call Webservice to reload total rewards stars
     */
    public void callReloadStarsWebService() {

        // Content stays hidden behind the spinner until onTaskComplete restores it, on success or
        // on failure. The null checks cover calls made before the views exist.
        if (linMainLayout != null) {
            linMainLayout.setVisibility(View.GONE);
        }

        if (progressbar != null) {
            progressbar.setVisibility(View.VISIBLE);
        }


        NetworkTask networkTask = new NetworkTask(getActivity());
        networkTask.setmCallback(this);
        networkTask.setGet(false);

        NetworkParam param = new NetworkParam();
        // The request body is built from the MAIN_FAIR_ID preference turned into text, so a fair
        // id of 12 is sent as "12".
        networkTask.setRequest(param.getListOfUserWristBandsParams(AppGuestMM.preferenceData.getValueIntFromKey(PreferenceData.MAIN_FAIR_ID) + "").toString());
        // The URL is the main URL joined with the wristband endpoint, and the request code travels
        // as the string "1".
        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                param.getMainUrl() + param.getListOfUserWristBands(),
                REQUEST_USER_WRISTBANDS + "");
    }

    /**
     * Call Webservice to reward Star
     */
    private void callClaimRewardsStarsWebService() {

        // progressbarDialog is only set inside showRedeemStarDialog, so this method must be called
        // after the dialog's views are looked up there.
        progressbarDialog.setVisibility(View.VISIBLE);
        NetworkTask networkTask = new NetworkTask(getActivity());
        networkTask.setmCallback(this);
        networkTask.setGet(false);

        NetworkParam param = new NetworkParam();
        networkTask.setRequest(param.getClaimRewardsStarsParams(AppGuestMM.preferenceData.getValueIntFromKey(PreferenceData.MAIN_FAIR_ID) + "").toString());
        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                param.getMainUrl() + param.getClaimRewardsStars(),
                REQUEST_CLAIM_REWARD_STARS + "");
    }

    /**
     * Parsing result
     */
    @Override
    public ClsNetworkResponse doBackGround(ClsNetworkResponse clsResponse) {
        // Runs off the UI thread. Unknown request codes return null, which onTaskComplete shows as
        // a connection problem.
        if (clsResponse.getRequestCode() == REQUEST_USER_WRISTBANDS) {
            if (!clsResponse.isSuccess()) {
                return clsResponse;
            }

            return parsingGetListOfUserWristbandsResponse(clsResponse);

        } else if (clsResponse.getRequestCode() == REQUEST_CLAIM_REWARD_STARS) {
            if (!clsResponse.isSuccess()) {
                return clsResponse;
            }

            return parsingClaimRewardStarsResponse(clsResponse);

        }
        return null;
    }

    /**
     * Parsing get user wristbands response
     */
    private ClsNetworkResponse parsingGetListOfUserWristbandsResponse(
            ClsNetworkResponse clsResponse) {
        // With no reply body, a fresh response carrying the connection-problem text is returned in
        // place of the original one.
        if (clsResponse == null
                || clsResponse.getResult_String() == null) {
            clsResponse = new ClsNetworkResponse();
            clsResponse.setSuccess(false);
            clsResponse.setDispMessage(getResources().getString(
                    R.string.problem_in_connection));
            return clsResponse;
        }
        try {
            // The expected reply is GetListOfUserWristBandsResult holding resultStatus plus
            // RewardsStars and IsCouponsAvailable. A missing wrapper or resultStatus throws, and
            // the catch blocks turn that into a failure whose message is the exception text.
            JSONObject jsonObject = new JSONObject(
                    clsResponse.getResult_String());

            jsonObject = jsonObject
                    .getJSONObject("GetListOfUserWristBandsResult");

            JSONObject resultStatusObject = jsonObject
                    .getJSONObject("resultStatus");

            // The star total and the coupon flag are saved only when Status is 1. Missing keys
            // store 0 and false.
            // Only Status 1 counts as success. Any other value surfaces StatusMessage to the user.
            if (resultStatusObject.optInt("Status") == 1) {
                int rewardStars = jsonObject.optInt("RewardsStars");
                AppGuestMM.preferenceData.setValueInt(
                        PreferenceData.TOTAL_REWARD_STARS, rewardStars);

                boolean isCouponTagvisible = jsonObject.optBoolean("IsCouponsAvailable");
                AppGuestMM.preferenceData.setValueBoolean(PreferenceData.IS_COUPON_TAB_VISIBLE, isCouponTagvisible);
                clsResponse.setSuccess(true);
            } else {
                clsResponse.setDispMessage(resultStatusObject
                        .optString("StatusMessage"));
                clsResponse.setSuccess(false);
            }

        } catch (JSONException e) {
            // Parse failures and any other exception are handled alike: the message shown to the
            // user becomes the exception's text.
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
     * Parsing claim star response
     */
    private ClsNetworkResponse parsingClaimRewardStarsResponse(
            ClsNetworkResponse clsResponse) {
        // Same empty-reply handling as the wristband parser.
        if (clsResponse == null
                || clsResponse.getResult_String() == null) {
            clsResponse = new ClsNetworkResponse();
            clsResponse.setSuccess(false);
            clsResponse.setDispMessage(getResources().getString(
                    R.string.problem_in_connection));
            return clsResponse;
        }
        try {
            // The expected reply is ClaimRewardsStarsResult holding resultStatus and Barcode. Only
            // Status 1 is a success, and any other status passes StatusMessage on for the toast.
            JSONObject jsonObject = new JSONObject(
                    clsResponse.getResult_String());

            jsonObject = jsonObject
                    .getJSONObject("ClaimRewardsStarsResult");

            JSONObject resultStatusObject = jsonObject
                    .getJSONObject("resultStatus");

            if (resultStatusObject.optInt("Status") == 1) {
                clsResponse.setSuccess(true);
                // optString yields an empty string when Barcode is missing, so a successful claim
                // with no barcode leaves the dialog's barcode text blank.
                barcode = jsonObject.optString("Barcode");

            } else {
                clsResponse.setDispMessage(resultStatusObject
                        .optString("StatusMessage"));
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

    /**
     * After on publish handler
     */
    @Override
    public void onTaskComplete(ClsNetworkResponse clsResponse) {
        // Only successful replies are routed by request code. Everything else, including a null
        // reply, goes to the failure branch, which ends in a toast.
        if (clsResponse != null && clsResponse.isSuccess()) {
            if (clsResponse.getRequestCode() == REQUEST_USER_WRISTBANDS) {
                // getActivity is null once the fragment is detached. The casts assume the host is
                // MainFragmentActivity, which then refreshes the coupon tab and the star count in
                // the tab title from the values just saved.
                if (getActivity() != null) {
                    ((MainFragmentActivity) getActivity()).checkCouponTabAvailable();
                    ((MainFragmentActivity) getActivity()).updateRewardStarsOnTabTitle();
                }
                // Redraws from the preference total that parsingGetListOfUserWristbandsResponse
                // has just stored.
                setBasketAndMessage();
                if (progressbar != null && linMainLayout != null) {
                    progressbar.setVisibility(View.GONE);
                    linMainLayout.setVisibility(View.VISIBLE);
                }

            } else if (clsResponse.getRequestCode() == REQUEST_CLAIM_REWARD_STARS) {
                progressbarDialog.setVisibility(View.GONE);
                // The barcode text is rendered as a Code 128 bitmap, and the same digits are shown
                // below it.
                if (!Utility.isEmpty(barcode)) {

                    Bitmap bitCode = Utility.generateCode128Barcode(
                            getActivity(), barcode, false);
                    imgBarcode.setImageBitmap(bitCode);
                    txtBarcodeNumber.setText("" + barcode);

                } else {
                    txtBarcodeNumber.setText("");
                }

            }

        } else {
            // A failed claim only hides the dialog spinner. Any other failure, including a null
            // reply, restores the main content so the screen is not left on the spinner.
            if (clsResponse != null && clsResponse.getRequestCode() == REQUEST_CLAIM_REWARD_STARS) {
                if (progressbar != null) {
                    progressbarDialog.setVisibility(View.GONE);
                }
            } else {
                if (progressbar != null && linMainLayout != null) {
                    progressbar.setVisibility(View.GONE);
                    linMainLayout.setVisibility(View.VISIBLE);
                }
            }


            // A null reply gets the connection-problem text. Otherwise the parser's message is
            // shown, either StatusMessage or exception text.
            Utility.toast(clsResponse == null ? getString(R.string.problem_in_connection)
                    : clsResponse.getDispMessage(), getActivity());
        }

    }

    /**
     * Set baskect images and collected stars
     */
    private void setBasketAndMessage() {
        try {
            //total collected reward start of user
            int totalRewardStars = AppGuestMM.preferenceData
                    .getValueIntFromKey(PreferenceData.TOTAL_REWARD_STARS);

            // This default text is replaced only in the zero-star branch.
            String message = "You've Collected \n"
                    + Utility.getFormattedNumbers(totalRewardStars) + " Stars!";

            //hide more than 1000 stars images
            imgMoreThan1000.setVisibility(View.GONE);

            // check condition
            if (totalRewardStars == 0) {
                //if total collected stars ==0
                message = "You have no Stars. \nPlay to collect!";
                imgBasket.setImageResource(R.drawable.bg_basket_0);

            } else if ((totalRewardStars >= 1)
                    && (totalRewardStars < 100)) {
                //if total stars >=1 and <100
                imgBasket.setImageResource(R.drawable.bg_basket_1_100);
            } else if ((totalRewardStars >= 100)
                    && (totalRewardStars < 500)) {
                //if total stars >=100 and <500
                imgBasket.setImageResource(R.drawable.bg_basket_100_500);

            } else if ((totalRewardStars >= 500)
                    && (totalRewardStars < 1000)) {

                //if total stars >=500 and <1000
                imgBasket.setImageResource(R.drawable.bg_basket_500_1000);

            } else if (totalRewardStars >= 1000) {
                //if total stars >=1000
                imgBasket.setImageResource(R.drawable.bg_basket_more_than_1000);
                imgMoreThan1000.setVisibility(View.VISIBLE);

            }

            // change redeem drawable
            if (totalRewardStars > 0) {
                // Redeem is clickable only when at least one star is held.
                btnRedeem.setEnabled(true);
                btnRedeem.setBackgroundResource(R.drawable.circle_button_join);
                btnRedeem.setTextColor(Color.WHITE);

            } else {
                btnRedeem.setEnabled(false);
                btnRedeem
                        .setBackgroundResource(R.drawable.circle_button_redeem_disable);
                btnRedeem.setTextColor(Utility.getColor(getActivity(),
                        R.color.redeem_button__text_disable));
            }

            // set total collected stars
            txtTotalStars.setText("" + Utility.getFormattedNumbers(totalRewardStars));
            // set message
            txtCollectedStars.setText(message);

        } catch (Exception e) {
            // Swallows failures such as views that are not yet inflated, so a visibility change
            // before onCreateView does not crash.
            e.printStackTrace();
        }
    }

    /**
     * Click listener
     */
    @Override
    public void onClick(View v) {
        // Only the redeem button is handled here. The dialog's close button has its own listener.
        switch (v.getId()) {
            case R.id.btnRedeem:
                //open claim reward star dialog
                showRedeemStarDialog();
                break;
        }
    }

    /**
     * Show redeem star dialog
     */
    private void showRedeemStarDialog() {
        // The flag is set before the dialog opens so the next onResume reloads the star total.
        isBackFromDialog = true;
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // requestWindowFeature has to come before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_redeem_stars);

        Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
        // The dialog's views are stored in fields because onTaskComplete fills them when the claim
        // reply arrives.
        imgBarcode = (ImageView) dialog
                .findViewById(R.id.imgBarcode);
        txtBarcodeNumber = (TextView) dialog
                .findViewById(R.id.txtBarcodeNumber);
        progressbarDialog = (ProgressBar) dialog
                .findViewById(R.id.progressbarDialog);

        //call reward star web service
        callClaimRewardsStarsWebService();

        //close button listener
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing through the button does not fire the cancel listener, so the reload
                // is triggered here as well.
                dialog.dismiss();
                //call webservice to update star stars of user
                callReloadStarsWebService();

            }
        });

        //dialog cancel listener
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            // Reached when the cancelable dialog is closed with back or an outside touch, and
            // reloads the stars in that case.
            @Override
            public void onCancel(DialogInterface dialog) {
                //call webservice to update star stars of user
                callReloadStarsWebService();

            }
        });
        dialog.show();
    }

}
