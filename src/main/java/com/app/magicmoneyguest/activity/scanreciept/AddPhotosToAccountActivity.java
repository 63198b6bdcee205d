/*
 * Steps through the shared AppGuestMM.clsUSerWristbandArrayList with bandIndex as a cursor.
 * showBand fills the form for the current entry, and once the cursor passes the last entry it
 * opens MainFragmentActivity in a fresh task. Save checks the name and the picked photo, uploads
 * the photo, then posts the name and the returned photo URL for the band at bandIndex. Only a
 * successful reply moves the cursor on, while Skip moves it at once. The photo path arrives
 * through the PhotoPicker callback, and permission and activity results are handed to that picker.
 */
package com.app.magicmoneyguest.activity.scanreciept;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.activity.MainFragmentActivity;
import com.app.magicmoneyguest.interfaces.KeyInterface;
import com.app.magicmoneyguest.model.ClsAddUSerWristband;
import com.app.magicmoneyguest.network.AsyncTaskCompleteListener;
import com.app.magicmoneyguest.network.ClsNetworkResponse;
import com.app.magicmoneyguest.network.NetworkKey;
import com.app.magicmoneyguest.network.NetworkParam;
import com.app.magicmoneyguest.network.NetworkTask;
import com.app.magicmoneyguest.permission.OnRequestPermission;
import com.app.magicmoneyguest.utilities.ImageTemp;
import com.app.magicmoneyguest.utilities.PhotoPicker;
import com.app.magicmoneyguest.utilities.UploadAmazonS3;
import com.app.magicmoneyguest.utilities.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gives each band just added (AppGuestMM.clsUSerWristbandArrayList) a name and a photo, one band
 * after the other, then opens the home screen with the new bands.
 */
public class AddPhotosToAccountActivity extends Activity implements KeyInterface, View.OnClickListener,
        AsyncTaskCompleteListener, NetworkKey, OnRequestPermission {

    /**
     * Passed to NetworkTask as a string and compared in doBackGround and onTaskComplete to
     * recognise the reply to the band update.
     */
    private static final int REQUEST_UPDATE_BAND_INFO = 1;

    /**
     * Index of the band on screen. It starts at 0 and only grows, through showNextBand; once it
     * equals the list size, showBand leaves for the home screen.
     */
    private int bandIndex = 0;
    private ImageView imgProfile = null;
    private EditText edtBandUserName = null;
    private TextView txtBandCount = null;
    private TextView txtWristbandRFID = null;
    private Button btnSave = null;
    private PhotoPicker photoPicker = null;
    /**
     * Path of the photo picked for the current band, with empty meaning none picked yet. showBand
     * clears it for each band so a photo is not carried over, and checkValidation will not upload
     * while it is empty.
     */
    private String profileImagePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_photos);
        initControls();
    }

    private void initControls() {
        ImageView imgActionLeft = (ImageView) findViewById(R.id.imgActionLeft);
        imgActionLeft.setImageResource(R.drawable.ic_action_back);
        imgActionLeft.setOnClickListener(this);

        TextView txtActionTitle = (TextView) findViewById(R.id.txtActionTitle);
        txtActionTitle.setText(getString(R.string.add_photos));

        ImageView imgActionRight = (ImageView) findViewById(R.id.imgActionRight);
        imgActionRight.setVisibility(View.GONE);

        imgProfile = (ImageView) findViewById(R.id.imgProfile);
        imgProfile.setOnClickListener(this);
        // The picker reports the chosen file through onImageChosen, which stores it in
        // profileImagePath and shows the preview.
        photoPicker = new PhotoPicker(this, onImageChosen);
        edtBandUserName = (EditText) findViewById(R.id.edtBandUserName);
        txtBandCount = (TextView) findViewById(R.id.txtBandCount);
        txtWristbandRFID = (TextView) findViewById(R.id.txtWristbandRFID);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
        ((TextView) findViewById(R.id.txtSkip)).setOnClickListener(this);

        // Shows the first band at once; with an empty list this goes straight to the home screen
        // and the form is never filled.
        showBand();
    }

    private void showBand() {
        // Covers both an empty list and moving past the last band: with 3 bands, index 3 ends the
        // flow.
        if (bandIndex >= AppGuestMM.clsUSerWristbandArrayList.size()) {
            callMainActivity();
            return;
        }
        ClsAddUSerWristband band = AppGuestMM.clsUSerWristbandArrayList.get(bandIndex);
        // The counter is 1-based, so bandIndex 0 in a 3-band list reads as band 1 of 3.
        txtBandCount.setText(getString(R.string.wristband_n_of_m, bandIndex + 1, AppGuestMM.clsUSerWristbandArrayList.size()));
        txtWristbandRFID.setText("#" + band.getBandRFID());
        edtBandUserName.setText(band.getName());
        // The image and the stored path are reset together so the preview always matches what
        // would be uploaded.
        imgProfile.setImageResource(R.drawable.bg_place_holder);
        profileImagePath = "";
        // Only the last band's button reads done; either label goes through the same
        // checkValidation path.
        if (bandIndex == AppGuestMM.clsUSerWristbandArrayList.size() - 1) {
            btnSave.setText(getString(R.string.done));
        } else {
            btnSave.setText(getString(R.string.next));
        }
    }

    private void showNextBand() {
        // Shared by a successful save and by Skip, which moves on without saving the current band.
        bandIndex++;
        showBand();
    }

    private void callMainActivity() {
        Intent intent = new Intent(this, MainFragmentActivity.class);
        intent.putExtra("is_new_band_added", true);
        // NEW_TASK with CLEAR_TASK drops the existing task, so Back from the home screen does not
        // return into this flow.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Checks run in order, name first and photo second, so a guest missing both sees only the name
     * message. A missing photo also opens the picker dialog.
     */
    private void checkValidation() {
        if (Utility.isEmpty(edtBandUserName.getText().toString().trim())) {
            Utility.toast(getString(R.string.please_enter_name), this);
        } else if (Utility.isEmpty(profileImagePath)) {
            Utility.toast(getString(R.string.please_add_a_photo), this);
            photoPicker.openPhotoDialog();
        } else {
            Utility.hideKeyboard(this);
            // The view's current width and height go to the upload helper with the path. The band
            // info is posted only from the callback, after the upload has produced its URL.
            new UploadAmazonS3(this, profileImagePath, imgProfile.getWidth(), imgProfile.getHeight(),
                    new UploadAmazonS3.OnUploaded() {
                        @Override
                        public void onUploaded(String url) {
                            callUpdateUserBandInfoWebService(url);
                        }
                    }).execute();
        }
    }

    /**
     * Reads bandIndex at call time to pick the band id. The name comes from the field, trimmed, so
     * surrounding spaces are not sent.
     */
    private void callUpdateUserBandInfoWebService(String photoURL) {
        NetworkTask networkTask = new NetworkTask(this);
        networkTask.setmCallback(this);
        networkTask.setGet(false);
        NetworkParam networkParam = new NetworkParam();
        ClsAddUSerWristband band = AppGuestMM.clsUSerWristbandArrayList.get(bandIndex);
        networkTask.setRequest(networkParam.updateUserWristBandInfoParams(band.getId() + "",
                edtBandUserName.getText().toString().trim(), photoURL).toString());
        // Runs on the thread-pool executor instead of the default serial one, so it does not wait
        // behind other AsyncTasks.
        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, networkParam.getMainUrl()
                + networkParam.getUpdateUserWristBandInfo(), String.valueOf(REQUEST_UPDATE_BAND_INFO));
    }

    @Override
    public ClsNetworkResponse doBackGround(ClsNetworkResponse clsResponse) {
        // Returns the parsed reply for the band update, the reply unchanged when the request
        // itself failed, and null for any other request code.
        if (clsResponse.getRequestCode() == REQUEST_UPDATE_BAND_INFO) {
            if (clsResponse.isSuccess()) {
                return parsingUpdateBandInfoResponse(clsResponse);
            } else {
                return clsResponse;
            }
        }
        return null;
    }

    /**
     * Expects UpdateUserWristBandInfoResult holding resultStatus and, on success,
     * getUserWristBandResult. A missing object throws, and the catch blocks turn that into a
     * failure carrying the exception text.
     */
    private ClsNetworkResponse parsingUpdateBandInfoResponse(ClsNetworkResponse clsResponse) {
        // With no body to parse, it returns a fresh failed response with the connection-problem
        // message instead of throwing.
        if (clsResponse == null || clsResponse.getResult_String() == null) {
            clsResponse = new ClsNetworkResponse();
            clsResponse.setSuccess(false);
            clsResponse.setDispMessage(getResources().getString(R.string.problem_in_connection));
            return clsResponse;
        }
        try {
            JSONObject jsonObject = new JSONObject(clsResponse.getResult_String()).getJSONObject("UpdateUserWristBandInfoResult");
            JSONObject resultStatus = jsonObject.getJSONObject("resultStatus");
            // optInt gives 0 when Status is absent, so a reply without a status counts as a
            // failure and shows StatusMessage.
            if (resultStatus.optInt("Status") == 1) {
                JSONObject bandResult = jsonObject.getJSONObject("getUserWristBandResult");
                // Saves the name the server sent back, not the typed text, into the band at
                // bandIndex.
                AppGuestMM.clsUSerWristbandArrayList.get(bandIndex).setName(bandResult.optString("Name"));
                clsResponse.setSuccess(true);
            } else {
                clsResponse.setDispMessage(resultStatus.optString("StatusMessage"));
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

    @Override
    public void onTaskComplete(ClsNetworkResponse clsResponse) {
        // Progress is dismissed for every outcome, a null reply included.
        Utility.cancelProgress();
        // A failure shows the message and leaves bandIndex as it is, so the same band stays on
        // screen to retry. A null reply does nothing more.
        if (clsResponse != null && clsResponse.isSuccess()) {
            if (clsResponse.getRequestCode() == REQUEST_UPDATE_BAND_INFO) {
                showNextBand();
            }
        } else if (clsResponse != null) {
            Utility.toast(clsResponse.getDispMessage(), this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgActionLeft:
                // Closes this screen without showing the remaining bands or opening the home
                // screen.
                finish();
                break;
            case R.id.imgProfile:
                photoPicker.openPhotoDialog();
                break;
            case R.id.btnSave:
                checkValidation();
                break;
            case R.id.txtSkip:
                showNextBand();
                break;
        }
    }

    /**
     * Stores the picked path and shows it in imgProfile, passing bg_place_holder to the helper.
     */
    private ImageTemp.OnImageChosen onImageChosen = new ImageTemp.OnImageChosen() {
        @Override
        public void onImageChosen(String path) {
            profileImagePath = path;
            Utility.setProfilePicture(AddPhotosToAccountActivity.this, profileImagePath, imgProfile, R.drawable.bg_place_holder);
        }
    };

    @Override
    public void onPermissionGrantedClick(int requestCode) {
        photoPicker.onPermissionGrantedClick(requestCode);
    }

    @Override
    public void onPermissionDeniedClick(int requestCode) {
        photoPicker.onPermissionDeniedClick(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        photoPicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        photoPicker.onActivityResult(requestCode, resultCode, data);
    }
}
