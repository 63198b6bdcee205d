/*
 * Lets a guest add a wristband by scanning a receipt barcode with the camera or by typing its
 * number, then sends that number to the add-user-wristbands web service. initControls picks the
 * starting layout from the shared AppGuestMM.isManualMode flag. In scan mode the camera scanner is
 * created only after the CAMERA permission is granted on Android M and later, and at once on older
 * versions. A scan in handleResult and the keyboard Done action both lead to
 * callAddUserWristbandService, which sends the fair ID, barcode and event ID through NetworkTask
 * with this activity as its callback. doBackGround parses the reply into the shared wristband
 * list, and onTaskComplete then either raises the stored band count and opens NoOFBandsActivity,
 * or shows the error and, in scan mode, re-arms the preview.
 */
package com.app.magicmoneyguest.activity.scanreciept;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.app.magicmoneyguest.interfaces.KeyInterface;
import com.app.magicmoneyguest.model.ClsAddUSerWristband;
import com.app.magicmoneyguest.network.AsyncTaskCompleteListener;
import com.app.magicmoneyguest.network.ClsNetworkResponse;
import com.app.magicmoneyguest.network.NetworkKey;
import com.app.magicmoneyguest.network.NetworkParam;
import com.app.magicmoneyguest.network.NetworkTask;
import com.app.magicmoneyguest.permission.OnRequestPermission;
import com.app.magicmoneyguest.permission.RequestPermission;
import com.app.magicmoneyguest.utilities.PreferenceData;
import com.app.magicmoneyguest.utilities.Utility;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purpose		: For Add User Wristband Event
 *
 */

public class ScanReceiptActivity extends Activity implements ZXingScannerView.ResultHandler,View.OnClickListener, OnRequestPermission, AsyncTaskCompleteListener, NetworkKey, KeyInterface {

    /**
     * Request code given to RequestPermission and matched in onPermissionGrantedClick and
     * onPermissionDeniedClick; it only has to differ from the other request codes this activity
     * handles.
     */
    private static final int CAMERA_REQUEST_PERMISSION=110;
    /**
     * Stays null until openScannerView runs, which happens only in scan mode once the camera is
     * allowed, so the lifecycle and click handlers check it before use.
     */
    private ZXingScannerView mScannerView;
    /**
     * Records which camera is running, so onResume can reopen the same camera after a pause and a
     * front-camera choice survives leaving the screen.
     */
    private boolean isFrontCamera = false;
    /**
     * Set only in onPause after the camera is stopped, so onResume restarts it only when it was
     * really stopped and not on the first resume after onCreate, where openScannerView has already
     * started it.
     */
    private boolean isCameraPaused = false;
    private LinearLayout linManualView = null;
    private RelativeLayout relBarcodeView = null;
    private FrameLayout frameBarcodeView = null;
    private TextView txtUseKeyBoard = null;
    private TextView txtActionTitle = null;
    private EditText edtBarcode = null;
    private ImageView imgClearBarcode = null;

    /**
     * Sent with the network call as a string and read back through
     * ClsNetworkResponse.getRequestCode, which lets doBackGround and onTaskComplete route the
     * reply.
     */
    private static final int REQUEST_ADD_USERS_WRISTBANDS=1;

    //creating permission class object
    private RequestPermission requestPermission=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_reciept);
        initControls();
    }


    /**
     * Purpose: Initialization of GUI control
     *
     */
    private void initControls() {
        frameBarcodeView = findViewById(R.id.frameBarcodeView);
        linManualView = findViewById(R.id.linManualView);
        relBarcodeView = findViewById(R.id.relBarcodeView);
        edtBarcode = findViewById(R.id.edtBarcode);
        txtActionTitle = findViewById(R.id.txtActionTitle);
        txtUseKeyBoard = findViewById(R.id.txtUseKeyBoard);
        txtUseKeyBoard.setOnClickListener(this);
        ImageView imgCancel = findViewById(R.id.imgCancel);
        imgCancel.setOnClickListener(this);
        ImageView imgChangeCamera = findViewById(R.id.imgChangeCamera);
        imgChangeCamera.setOnClickListener(this);
        imgClearBarcode = findViewById(R.id.imgClearBarcode);
        imgClearBarcode.setOnClickListener(this);
        // Done on the keyboard submits the trimmed text, while blank input only shows a toast and
        // sends nothing; returning true marks the action as handled in both cases.
        edtBarcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled=false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (Utility.isEmpty(edtBarcode.getText().toString().trim())) {
                        Utility.toast(getString(R.string.please_enter_a_barcode_number), ScanReceiptActivity.this);
                    }else {
                        callAddUserWristbandService(edtBarcode.getText().toString().trim());
                    }
                    handled=true;
                }
                return handled;
            }
        });

        edtBarcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the field holds text; for example, it hides
                // again after imgClearBarcode sets the field to "".
                if (s.toString().equals("")) {
                    imgClearBarcode.setVisibility(View.GONE);
                }else {
                    imgClearBarcode.setVisibility(View.VISIBLE);
                }

            }
        });

        // The flag is static on AppGuestMM, so the mode chosen here or by the buttons below
        // carries over to the next time this screen opens.
        if(AppGuestMM.isManualMode) {
            txtActionTitle.setText(getString(R.string.receipt));

            edtBarcode.requestFocus();
            Utility.showKeyboard(ScanReceiptActivity.this);

            linManualView.setVisibility(View.VISIBLE);
            relBarcodeView.setVisibility(View.GONE);
            frameBarcodeView.setVisibility(View.GONE);
        }else {
            txtActionTitle.setText(getString(R.string.scan_receipt));
            edtBarcode.clearFocus();
            Utility.hideKeyboard(ScanReceiptActivity.this);
            linManualView.setVisibility(View.GONE);
            relBarcodeView.setVisibility(View.VISIBLE);
            frameBarcodeView.setVisibility(View.VISIBLE);
            // Runtime permissions exist only from Android M (API 23); before that CAMERA is
            // granted at install, so the scanner opens straight away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<String> permissions=new ArrayList<>();
                permissions.add(Manifest.permission.CAMERA);
                requestPermission =new RequestPermission(this,
                        permissions,
                        CAMERA_REQUEST_PERMISSION);
                requestPermission.requestPermission();
            }else {
                openScannerView();
            }
        }
    }

    /**
     * Hands the system's answer to the RequestPermission helper that was given this activity as
     * its OnRequestPermission listener; the helper is null on pre-M devices and in manual mode.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestPermission!=null) {
            requestPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onPermissionGrantedClick(int requestCode) {
        switch (requestCode){
            case CAMERA_REQUEST_PERMISSION:
                openScannerView();

                break;
        }

    }

    /**
     * Builds the scanner in code, adds it to frameBarcodeView and starts the default camera; a
     * second call would add a second view, which is why the camera-switch handler calls this only
     * while mScannerView is null.
     */
    private void openScannerView() {
        mScannerView = new ZXingScannerView(ScanReceiptActivity.this);   // Programmatically initialize the scanner view
        mScannerView.setBorderColor(Color.WHITE);
        mScannerView.setBorderStrokeWidth(10);
        mScannerView.setLaserColor(Color.WHITE);
        frameBarcodeView.addView(mScannerView);// Add the scanner view to the barcode frame

        mScannerView.setResultHandler(ScanReceiptActivity.this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();
    }

    /**
     * Without the camera the screen falls back to the typing layout and explains why in a toast;
     * isManualMode and the title are not changed here.
     */
    @Override
    public void onPermissionDeniedClick(int requestCode) {
        switch (requestCode){
            case CAMERA_REQUEST_PERMISSION:
                linManualView.setVisibility(View.VISIBLE);
                relBarcodeView.setVisibility(View.GONE);
                frameBarcodeView.setVisibility(View.GONE);
                Utility.toast(getString(R.string.permission_denied_camera), ScanReceiptActivity.this);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // For example, if onPause stopped the front camera, isFrontCamera is true and the camera
        // restarts with CAMERA_FACING_FRONT; otherwise -1 is passed, as in the camera-switch
        // handler.
        if(mScannerView!=null && isCameraPaused) {
            isCameraPaused = false;
            mScannerView.setResultHandler(ScanReceiptActivity.this);
            mScannerView.startCamera(isFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : -1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers manual mode and a pending or denied permission, where no scanner
        // exists yet.
        if(mScannerView!=null) {
            mScannerView.stopCamera();           // Stop camera on pause
            isCameraPaused = true;
        }
    }


    @Override
    public void handleResult(Result result) {
        // Empty decoded text shows a toast and re-arms the scanner after 2000 ms. Non-empty text
        // goes straight to the service, and the preview is resumed later only if that call fails.
        final String scanCode = result.getText();
        if(Utility.isEmpty(scanCode)){
            Utility.toast(getString(R.string.barcode_not_found), ScanReceiptActivity.this);
            // Resume scanning after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScannerView.resumeCameraPreview(ScanReceiptActivity.this);
                }
            }, 2000);
        }else {
            Utility.log("Barcode scan", scanCode);

            callAddUserWristbandService(scanCode);
        }
    }

    /**
     * To call Add User Wristband Service
     */
    private void callAddUserWristbandService(String barCodeID) {
        // The progress dialog stays up until onTaskComplete cancels it, on both success and
        // failure.
        Utility.showProgress(null, ScanReceiptActivity.this);
        NetworkTask networktask = new NetworkTask(ScanReceiptActivity.this);
        networktask.setmCallback(ScanReceiptActivity.this);
        networktask.setGet(false);
        NetworkParam param = new NetworkParam();
        // Fair ID and event ID are read as ints from preferences and turned into strings; for
        // example, fair 12 and event 7 become "12" and "7". They are sent with the barcode as the
        // JSON request body, with setGet(false).
        JSONObject jsonObject = param.addUserBandsParams(AppGuestMM.preferenceData.getValueIntFromKey(PreferenceData.SELECTED_FAIR_ID)+"",
                barCodeID,""+AppGuestMM.preferenceData.getValueIntFromKey(PreferenceData.SELECTED_EVENT_ID));
        networktask.setRequest(jsonObject.toString());
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks rather than queuing
        // behind them on the default serial executor.
        networktask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param.getMainUrl() + param.getAddUserWristBands(), String.valueOf(REQUEST_ADD_USERS_WRISTBANDS));
    }

    /**
     * A response that already failed is passed through unchanged, and a successful one is parsed;
     * any request code other than REQUEST_ADD_USERS_WRISTBANDS returns null.
     */
    @Override
    public ClsNetworkResponse doBackGround(ClsNetworkResponse clsNetworkResponse) {
        switch (clsNetworkResponse.getRequestCode()) {
            case REQUEST_ADD_USERS_WRISTBANDS:
                if(!clsNetworkResponse.isSuccess()){
                    return clsNetworkResponse;
                }else {
                    return parsingAddUserWristbandsResponse(clsNetworkResponse);
                }
            default:
                break;
        }
        return null;
    }

    /**
     * The reply must hold AddUserWristBandsResult with resultStatus inside it. If an object or the
     * array is missing, getJSONObject or getJSONArray throws JSONException, which is caught and
     * turned into a failed response carrying the exception text as its message.
     */
    private ClsNetworkResponse parsingAddUserWristbandsResponse(ClsNetworkResponse clsNetworkResponse) {
        if (clsNetworkResponse != null && clsNetworkResponse.getResult_String() != null) {
            JSONObject jsonObj;
            try {
                JSONObject _object = new JSONObject(clsNetworkResponse.getResult_String());
                jsonObj = _object.getJSONObject("AddUserWristBandsResult");
                JSONObject resultStatus = jsonObj.getJSONObject("resultStatus");
                // optInt gives 0 when Status is absent, so only an explicit 1 counts as success;
                // any other value passes StatusMessage on to the toast in onTaskComplete.
                if (resultStatus.optInt("Status")==1) {
                    JSONArray jsonArray = jsonObj.getJSONArray("getUserWristBandResult");
                    // The shared list is cleared only when the server sends at least one band. An
                    // empty array leaves the earlier contents in place but still reports success,
                    // while three entries replace whatever was there with those three.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        AppGuestMM.clsUSerWristbandArrayList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectBands = jsonArray.getJSONObject(i);
                            ClsAddUSerWristband clsAddUSerWristband = new ClsAddUSerWristband();
                            clsAddUSerWristband.setId(jsonObjectBands.optInt("ID"));
                            clsAddUSerWristband.setBandRFID(jsonObjectBands.optString("BandRFID"));
                            clsAddUSerWristband.setName(jsonObjectBands.optString("Name"));
                            AppGuestMM.clsUSerWristbandArrayList.add(clsAddUSerWristband);
                        }
                    }
                    clsNetworkResponse.setSuccess(true);
                }else {
                    clsNetworkResponse.setDispMessage(resultStatus.optString("StatusMessage"));
                    clsNetworkResponse.setSuccess(false);
                }
            }catch (JSONException e) {
                e.printStackTrace();
                clsNetworkResponse.setDispMessage(e.toString());
                clsNetworkResponse.setSuccess(false);
            } catch (Exception e) {
                e.printStackTrace();
                clsNetworkResponse.setDispMessage(e.toString());
                clsNetworkResponse.setSuccess(false);

            }
            return clsNetworkResponse;
        } else {
            ClsNetworkResponse response = new ClsNetworkResponse();
            response.setSuccess(false);
            response.setDispMessage(getResources().getString(R.string.problem_in_connection));
            return response;
        }
    }

    @Override
    public void onTaskComplete(ClsNetworkResponse response) {
        if (response != null && response.isSuccess()) {
            switch (response.getRequestCode()){
                case REQUEST_ADD_USERS_WRISTBANDS:
                    // The stored band count rises by one for each successful add, for example from
                    // 2 to 3, before NoOFBandsActivity opens; this activity is not finished and
                    // stays beneath it.
                    int NO_OF_BANDS = AppGuestMM.preferenceData.getValueIntFromKey(PreferenceData.NO_OF_BANDS)+1;
                    AppGuestMM.preferenceData.setValueInt(PreferenceData.NO_OF_BANDS, NO_OF_BANDS);
                    Utility.cancelProgress();
                    Utility.hideKeyboard(ScanReceiptActivity.this);
                    Intent intent = new Intent(ScanReceiptActivity.this, NoOFBandsActivity.class);
                    startActivity(intent);
                    break;
            }
        }else {
            // In scan mode the preview is re-armed after 2000 ms so another receipt can be tried;
            // in manual mode nothing clears the typed text, so it can be corrected and sent again.
            if(!AppGuestMM.isManualMode) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mScannerView != null) {
                            mScannerView.resumeCameraPreview(ScanReceiptActivity.this);
                        }
                    }
                }, 2000);
            }

            Utility.cancelProgress();
            Utility.toast(response.getDispMessage(),ScanReceiptActivity.this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Closes the screen, hiding the keyboard first.
            case R.id.imgCancel:
                Utility.hideKeyboard(ScanReceiptActivity.this);
                finish();
                break;
            // Switches to typing and stores the choice in the shared flag, so the screen reopens
            // in manual mode next time.
            case R.id.txtUseKeyBoard:
                txtActionTitle.setText(getString(R.string.receipt));
                AppGuestMM.isManualMode = true;
                edtBarcode.requestFocus();
                Utility.showKeyboard(ScanReceiptActivity.this);
                linManualView.setVisibility(View.VISIBLE);
                relBarcodeView.setVisibility(View.GONE);
                frameBarcodeView.setVisibility(View.GONE);
                break;
            // In manual mode this button returns to scanning and creates the scanner if the screen
            // started in manual mode. Otherwise it toggles between the default and front camera,
            // stopping and restarting the preview each time.
            case R.id.imgChangeCamera:
                if(AppGuestMM.isManualMode) {
                    txtActionTitle.setText(getString(R.string.scan_receipt));
                    AppGuestMM.isManualMode = false;
                    edtBarcode.clearFocus();
                    Utility.hideKeyboard(ScanReceiptActivity.this);
                    linManualView.setVisibility(View.GONE);
                    relBarcodeView.setVisibility(View.VISIBLE);
                    frameBarcodeView.setVisibility(View.VISIBLE);
                    if(mScannerView == null){
                        openScannerView();
                    }
                } else if (isFrontCamera) {
                    if(mScannerView!=null) {
                        isFrontCamera = false;
                        mScannerView.stopCamera();
                        // -1 opens the default camera
                        mScannerView.startCamera(-1);
                    }

                }else {
                    if(mScannerView!=null) {
                        isFrontCamera = true;
                        mScannerView.stopCamera();
                        mScannerView.startCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
                    }
                }

                break;
            case R.id.imgClearBarcode:
                // Emptying the field also hides this button through the TextWatcher.
                edtBarcode.setText("");
                break;
            default:
                break;
        }
    }
}
