/*
 * Shows the barcode string from the launching intent as a full-screen QR code, and on a tap of the
 * Google Pay pass icon fetches a token from the URL given in the intent. The click starts a GET
 * NetworkTask while a progress dialog shows. The raw response goes through doBackGround to
 * parseJWTResponse, which stores the token in a field. onTaskComplete then closes the progress
 * dialog and either hands the token to Utility.addEventPassToGPay or shows a toast with the
 * failure message.
 */
package com.app.magicmoneyguest.activity.manageband.payment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.network.AsyncTaskCompleteListener;
import com.app.magicmoneyguest.network.ClsNetworkResponse;
import com.app.magicmoneyguest.network.NetworkKey;
import com.app.magicmoneyguest.network.NetworkTask;
import com.app.magicmoneyguest.utilities.Utility;

public class PBPBarcodeFullViewActivity extends Activity implements View.OnClickListener, AsyncTaskCompleteListener, NetworkKey {

    /**
     * This is the only request code; doBackGround returns null for any other.
     */
    private static final int REQUEST_JWT_TOKEN = 1;
    private String getTokenURL;
    /**
     * Written by parseJWTResponse and read in onTaskComplete, so it holds a value only after a
     * successful token request.
     */
    private String gPayToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_fullview);
        initControls();
    }

    private void initControls() {
        Bundle bundle = getIntent().getExtras();
        // The "Barcode" extra is drawn as a QR bitmap by Utility.generateQRCode, and "GPayPassURL"
        // is the address the token is fetched from.
        String Barcode = bundle.getString("Barcode");
        getTokenURL = bundle.getString("GPayPassURL");

        ImageView imgQrCode = findViewById(R.id.imgQrCode);
        ImageView imgClose = findViewById(R.id.imgClose);
        ImageView imgGPayPass = findViewById(R.id.imgGpayPass);

        imgClose.setOnClickListener(this);
        imgGPayPass.setOnClickListener(this);

        Bitmap bitmap = Utility.generateQRCode(this, Barcode);
        imgQrCode.setImageBitmap(bitmap);
    }

    private void callGetJWTWebservice() {
        Utility.showProgress(null, this);
        NetworkTask networkTask = new NetworkTask(this);
        networkTask.setmCallback(this);
        networkTask.setGet(true);
        // executeOnExecutor with THREAD_POOL_EXECUTOR runs this task on AsyncTask's parallel pool
        // rather than its default serial executor; the URL is used as given, with no request body.
        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getTokenURL, String.valueOf(REQUEST_JWT_TOKEN));
    }

    @Override
    public ClsNetworkResponse doBackGround(ClsNetworkResponse clsResponse) {
        if (clsResponse.getRequestCode() == REQUEST_JWT_TOKEN) {
            if (!clsResponse.isSuccess()) {
                return clsResponse;
            } else {
                return parseJWTResponse(clsResponse);
            }
        } else {
            return null;
        }
    }

    private ClsNetworkResponse parseJWTResponse(ClsNetworkResponse clsResponse) {
        if (clsResponse != null && clsResponse.getResult_String() != null) {
            try {
                gPayToken = clsResponse.getResult_String();
                // The whole response body is the token; every double quote is stripped, so a body
                // of "abc.def" in quotes becomes abc.def.
                gPayToken = gPayToken.replaceAll("\"", "");
                clsResponse.setSuccess(true);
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

    @Override
    public void onTaskComplete(ClsNetworkResponse clsResponse) {
        // The progress dialog is closed before the pass is added, and only for a successful token
        // response.
        if (clsResponse != null && clsResponse.isSuccess()) {
            if (clsResponse.getRequestCode() == REQUEST_JWT_TOKEN) {
                Utility.cancelProgress();
                Utility.addEventPassToGPay(this, gPayToken);
            }
        } else {
            // Any failure closes the progress dialog and shows the response's display message as a
            // toast.
            Utility.cancelProgress();
            Utility.toast(clsResponse.getDispMessage(), PBPBarcodeFullViewActivity.this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgClose:
                finish();
                break;

            case R.id.imgGpayPass:
                callGetJWTWebservice();
                break;
        }
    }
}
