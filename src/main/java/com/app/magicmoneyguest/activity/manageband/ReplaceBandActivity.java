/*
 * Lets the guest replace a wristband by scanning, or typing, the barcode printed on a new band's
 * packaging, then posts the replacement to the server. initControls takes a band index from the
 * intent and looks that band up in the shared AppGuestMM.myAllWristbandList. It then asks for
 * camera permission on Android M and later, or opens the scanner at once on older versions. A
 * scanned or typed barcode goes to callReplaceBandWebService, and doBackGround parses the reply
 * into clsMyWristbands. onTaskComplete then writes the new band back into the shared list at the
 * same index and closes the screen. On failure the scanner preview is re-armed after two seconds
 * unless manual entry is active.
 */
package com.app.magicmoneyguest.activity.manageband;

import android.Manifest;
import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.model.ClsMyWristbands;
import com.app.magicmoneyguest.network.AsyncTaskCompleteListener;
import com.app.magicmoneyguest.network.ClsNetworkResponse;
import com.app.magicmoneyguest.network.NetworkKey;
import com.app.magicmoneyguest.network.NetworkParam;
import com.app.magicmoneyguest.network.NetworkTask;
import com.app.magicmoneyguest.permission.OnRequestPermission;
import com.app.magicmoneyguest.permission.RequestPermission;
import com.app.magicmoneyguest.utilities.Utility;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplaceBandActivity extends Activity implements View.OnClickListener, OnRequestPermission, AsyncTaskCompleteListener, NetworkKey, ZXingScannerView.ResultHandler {
    /**
     * Request code that onPermissionGrantedClick and onPermissionDeniedClick match against.
     */
    private static final int CAMERA_REQUEST_PERMISSION = 110;
    /**
     * Selected camera: onResume and the change-camera button start camera id 1 when true and -1
     * otherwise.
     */
    private boolean isFrontCamera = false;
    /**
     * Passed to the task as a string and compared with getRequestCode in doBackGround and
     * onTaskComplete.
     */
    private static final int REQUEST_REPLACE_BAND = 1;

    //Controls
    private LinearLayout linManualView = null;
    private RelativeLayout relBarcodeView = null;
    private FrameLayout frameBarcodeView = null;
    private TextView txtUseKeyBoard = null;
    private EditText edtBarcode = null;

    private RequestPermission requestPermission = null;

    /**
     * Stays null when the shared list is null or empty, and then no barcode ever triggers a
     * request. A successful reply replaces it with the band the server returns.
     */
    private ClsMyWristbands clsMyWristbands = null;

    /**
     * Created only in openScannerView, so it stays null when camera permission is denied.
     */
    private ZXingScannerView mScannerView;

    /**
     * Set by the keyboard link and cleared by the change-camera button. While it is true, a failed
     * request does not re-arm the scanner preview.
     */
    private boolean isManualMode = false;

    /**
     * Set by onPause, so onResume restarts only a camera that onPause stopped and does not start
     * it a second time after creation.
     */
    private boolean isCameraPaused = false;

    /**
     * Index into AppGuestMM.myAllWristbandList, used both to read the current band and to store
     * its replacement.
     */
    private int position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_reciept);
        initControls();
    }

    private void initControls() {
        Bundle bundle = getIntent().getExtras();
        position = bundle.getInt("my_wrist_band");

        if (AppGuestMM.myAllWristbandList != null && AppGuestMM.myAllWristbandList.size() > 0) {
            clsMyWristbands = AppGuestMM.myAllWristbandList.get(position);
        }

        // Must be looked up before the permission branch, because on older versions
        // openScannerView runs right away and adds the scanner to this frame.
        frameBarcodeView = (FrameLayout) findViewById(R.id.frameBarcodeView);

        // Runtime permissions exist only from Android M. Earlier versions grant the camera at
        // install time, so the scanner opens immediately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<String>();
            permissions.add(Manifest.permission.CAMERA);
            requestPermission = new RequestPermission(this, permissions, CAMERA_REQUEST_PERMISSION);
            requestPermission.requestPermission();
        } else {
            openScannerView();
        }

        linManualView = (LinearLayout) findViewById(R.id.linManualView);
        relBarcodeView = (RelativeLayout) findViewById(R.id.relBarcodeView);

        edtBarcode = (EditText) findViewById(R.id.edtBarcode);

        txtUseKeyBoard = (TextView) findViewById(R.id.txtUseKeyBoard);
        txtUseKeyBoard.setOnClickListener(this);

        ImageView imgCancel = (ImageView) findViewById(R.id.imgCancel);
        imgCancel.setOnClickListener(this);

        TextView txtActionTitle = (TextView) findViewById(R.id.txtActionTitle);
        txtActionTitle.setText(getString(R.string.replace_band));

        TextView txtNotes = (TextView) findViewById(R.id.txtNotes);
        txtNotes.setText(getString(R.string.please_scan_barcode_on_new_bands_packaging));

        ImageView imgChangeCamera = (ImageView) findViewById(R.id.imgChangeCamera);
        imgChangeCamera.setOnClickListener(this);

        // On the Done action, the trimmed text is sent if it is non-empty and a band was loaded,
        // and blank text shows a toast. Only Done returns true, so other editor actions keep their
        // default handling.
        edtBarcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (Utility.isEmpty(edtBarcode.getText().toString().trim())) {
                        Utility.toast(getString(R.string.please_enter_a_barcode_number), ReplaceBandActivity.this);
                    } else {
                        if (clsMyWristbands != null) {
                            callReplaceBandWebService(edtBarcode.getText().toString().trim());
                        }
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestPermission != null) {
            // Forwards the result to the helper that made the camera request.
            requestPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onPermissionGrantedClick(int requestCode) {
        if (requestCode == CAMERA_REQUEST_PERMISSION) {
            openScannerView();
        }
    }

    /**
     * Builds the scanner, adds it to the frame and registers this activity so that handleResult
     * receives each decoded barcode. It then starts the default camera.
     */
    private void openScannerView() {
        mScannerView = new ZXingScannerView(this);
        mScannerView.setBorderColor(Color.WHITE);
        mScannerView.setBorderStrokeWidth(10);
        mScannerView.setLaserColor(Color.WHITE);
        frameBarcodeView.addView(mScannerView);
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPermissionDeniedClick(int requestCode) {
        if (requestCode == CAMERA_REQUEST_PERMISSION) {
            // Denial leaves only manual entry visible, but isManualMode stays false.
            linManualView.setVisibility(View.VISIBLE);
            relBarcodeView.setVisibility(View.GONE);
            frameBarcodeView.setVisibility(View.GONE);
            Utility.toast(getString(R.string.permission_denied_camera), this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mScannerView != null && isCameraPaused) {
            isCameraPaused = false;
            mScannerView.startCamera(isFrontCamera ? 1 : -1);
        }
    }


    /**
     * Releases the camera when the activity leaves the foreground. onResume restarts it on the
     * camera that was last selected.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mScannerView != null) {
            mScannerView.stopCamera();
            isCameraPaused = true;
        }
    }

    @Override
    public void handleResult(Result result) {
        // An empty decode shows a toast and re-arms the preview after 2000 ms. A non-empty one is
        // sent, and the preview is re-armed again only by the failure path in onTaskComplete.
        String rawResult = result.getText();
        if (Utility.isEmpty(rawResult)) {
            Utility.toast(getString(R.string.barcode_not_found), this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScannerView.resumeCameraPreview(ReplaceBandActivity.this);
                }
            }, 2000);
        } else {
            Utility.log("Replace Barcode scan", rawResult);
            if (clsMyWristbands != null) {
                callReplaceBandWebService(rawResult);
            }
        }
    }

    /**
     * Shows progress and sends a POST (setGet(false)). Its body holds the fair master ID as a
     * string (12 becomes "12"), the current band's RFID and the new barcode. Both branches of
     * onTaskComplete cancel the progress.
     */
    private void callReplaceBandWebService(String strNewBand) {
        Utility.showProgress(null, this);
        NetworkTask networkTask = new NetworkTask(this);
        networkTask.setmCallback(this);
        networkTask.setGet(false);
        NetworkParam networkParam = new NetworkParam();
        networkTask.setRequest(networkParam.replaceBandParams("" + clsMyWristbands.getFairMasterID(), clsMyWristbands.getBandRFID(), strNewBand).toString());
        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, networkParam.getMainUrl() + networkParam.getReplaceBand(), String.valueOf(REQUEST_REPLACE_BAND));
    }

    @Override
    public ClsNetworkResponse doBackGround(ClsNetworkResponse clsResponse) {
        // Any other request code yields null, which onTaskComplete treats as a connection problem.
        if (clsResponse.getRequestCode() == REQUEST_REPLACE_BAND) {
            if (!clsResponse.isSuccess()) {
                return clsResponse;
            } else {
                return parsingReplaceBandResponse(clsResponse);
            }
        }
        return null;
    }

    /**
     * Reads ReplaceBandResult.resultStatus.Status. A missing Status reads as 0 through optInt and
     * counts as failure, so the server's StatusMessage is shown. A missing object throws
     * JSONException, and the exception text becomes the message.
     */
    private ClsNetworkResponse parsingReplaceBandResponse(ClsNetworkResponse clsResponse) {
        if (clsResponse != null && clsResponse.getResult_String() != null) {
            try {
                JSONObject jsonObject = new JSONObject(clsResponse.getResult_String());

                JSONObject jsonReplaceBand = jsonObject.getJSONObject("ReplaceBandResult");
                JSONObject jsonResultStatus = jsonReplaceBand.getJSONObject("resultStatus");
                int status = jsonResultStatus.optInt("Status");
                if (status == 1) {
                    // On status 1 the success flag from the transport is left as is, and the field
                    // is replaced here before onTaskComplete stores it.
                    clsMyWristbands = Utility.parsingMyWristBandResponse(jsonReplaceBand.getJSONObject("getBandInformation"));
                } else {
                    clsResponse.setDispMessage(jsonResultStatus.optString("StatusMessage"));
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
        } else {
            // This fresh response carries no request code, but the failure branch of
            // onTaskComplete shows its message without checking one.
            ClsNetworkResponse response = new ClsNetworkResponse();
            response.setSuccess(false);
            response.setDispMessage(getResources().getString(R.string.problem_in_connection));
            return response;
        }
    }

    @Override
    public void onTaskComplete(ClsNetworkResponse clsResponse) {
        // A null response falls into the else branch and shows the connection problem message.
        if (clsResponse != null && clsResponse.isSuccess()) {
            if (clsResponse.getRequestCode() == REQUEST_REPLACE_BAND) {
                Utility.hideKeyboard(this);
                Utility.cancelProgress();
                // Overwrites the entry at the original index, so the band list shown elsewhere
                // sees the new band once this screen finishes.
                AppGuestMM.myAllWristbandList.set(position, clsMyWristbands);
                finish();
            }
        } else {
            // Only in scan mode: the scanner stops delivering results after a decode, so it is
            // re-armed after 2000 ms to allow another try.
            if (!isManualMode) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // No scanner exists when the camera permission was denied
                        if (mScannerView != null) {
                            mScannerView.resumeCameraPreview(ReplaceBandActivity.this);
                        }
                    }
                }, 2000);
            }

            Utility.cancelProgress();
            Utility.toast(clsResponse == null ? getString(R.string.problem_in_connection)
                    : clsResponse.getDispMessage(), this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgCancel:
                Utility.hideKeyboard(this);
                finish();
                break;
            case R.id.txtUseKeyBoard:
                // Swaps the scanner views for the text field and raises the keyboard.
                isManualMode = true;
                edtBarcode.requestFocus();
                Utility.showKeyboard(this);
                linManualView.setVisibility(View.VISIBLE);
                relBarcodeView.setVisibility(View.GONE);
                frameBarcodeView.setVisibility(View.GONE);
                break;
            case R.id.imgChangeCamera:
                // In manual mode this button only returns to the scanner views; a second press
                // switches the camera.
                if (isManualMode) {
                    isManualMode = false;
                    edtBarcode.clearFocus();
                    Utility.hideKeyboard(this);
                    linManualView.setVisibility(View.GONE);
                    relBarcodeView.setVisibility(View.VISIBLE);
                    frameBarcodeView.setVisibility(View.VISIBLE);
                } else if (mScannerView != null) {
                    // Camera id -1 asks the library for its default, the back camera, and 1 for
                    // the second camera. With camera permission denied, mScannerView is null and
                    // nothing is switched.
                    if (isFrontCamera) {
                        isFrontCamera = false;
                        mScannerView.stopCamera();
                        mScannerView.startCamera(-1);
                    } else {
                        isFrontCamera = true;
                        mScannerView.stopCamera();
                        mScannerView.startCamera(1);
                    }
                }
                break;
        }
    }
}
