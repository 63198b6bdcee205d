package com.app.magicmoneyguest.activity.scanreciept;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.PutObjectRequest;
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
import com.app.magicmoneyguest.permission.RequestPermission;
import com.app.magicmoneyguest.utilities.ImageTemp;
import com.app.magicmoneyguest.utilities.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gives each band just added (AppGuestMM.clsUSerWristbandArrayList) a name and a photo, one band
 * after the other, then opens the home screen with the new bands.
 */
public class AddPhotosToAccountActivity extends Activity implements KeyInterface, View.OnClickListener,
        AsyncTaskCompleteListener, NetworkKey, OnRequestPermission {

    private static final int REQUEST_UPDATE_BAND_INFO = 1;
    private static final int CAMERA_REQUEST_PERMISSION = 110;
    private static final int GALLERY_REQUEST_PERMISSION = 111;

    private int bandIndex = 0;
    private ImageView imgProfile = null;
    private EditText edtBandUserName = null;
    private TextView txtBandCount = null;
    private TextView txtWristbandRFID = null;
    private Button btnSave = null;
    private RequestPermission requestPermission = null;
    private String profileImageUrl = "", amazon_s3_url = "";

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
        edtBandUserName = (EditText) findViewById(R.id.edtBandUserName);
        txtBandCount = (TextView) findViewById(R.id.txtBandCount);
        txtWristbandRFID = (TextView) findViewById(R.id.txtWristbandRFID);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
        ((TextView) findViewById(R.id.txtSkip)).setOnClickListener(this);

        showBand();
    }

    private void showBand() {
        if (bandIndex >= AppGuestMM.clsUSerWristbandArrayList.size()) {
            callMainActivity();
            return;
        }
        ClsAddUSerWristband band = AppGuestMM.clsUSerWristbandArrayList.get(bandIndex);
        txtBandCount.setText(getString(R.string.wristband_n_of_m, bandIndex + 1, AppGuestMM.clsUSerWristbandArrayList.size()));
        txtWristbandRFID.setText("#" + band.getBandRFID());
        edtBandUserName.setText(band.getName());
        imgProfile.setImageResource(R.drawable.bg_place_holder);
        profileImageUrl = "";
        amazon_s3_url = "";
        if (bandIndex == AppGuestMM.clsUSerWristbandArrayList.size() - 1) {
            btnSave.setText(getString(R.string.done));
        } else {
            btnSave.setText(getString(R.string.next));
        }
    }

    private void showNextBand() {
        bandIndex++;
        showBand();
    }

    private void callMainActivity() {
        Intent intent = new Intent(this, MainFragmentActivity.class);
        intent.putExtra("is_new_band_added", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void checkValidation() {
        if (Utility.isEmpty(edtBandUserName.getText().toString().trim())) {
            Utility.toast(getString(R.string.please_enter_name), this);
        } else if (Utility.isEmpty(profileImageUrl)) {
            Utility.toast(getString(R.string.please_add_a_photo), this);
            openPhotoDialog();
        } else {
            Utility.hideKeyboard(this);
            new UploadAmazonS3(imgProfile.getWidth(), imgProfile.getHeight()).execute();
        }
    }

    private void callUpdateUserBandInfoWebService(String photoURL) {
        NetworkTask networkTask = new NetworkTask(this);
        networkTask.setmCallback(this);
        networkTask.setGet(false);
        NetworkParam networkParam = new NetworkParam();
        ClsAddUSerWristband band = AppGuestMM.clsUSerWristbandArrayList.get(bandIndex);
        networkTask.setRequest(networkParam.updateUserWristBandInfoParams(band.getId() + "",
                edtBandUserName.getText().toString().trim(), photoURL).toString());
        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, networkParam.getMainUrl()
                + networkParam.getUpdateUserWristBandInfo(), String.valueOf(REQUEST_UPDATE_BAND_INFO));
    }

    @Override
    public ClsNetworkResponse doBackGround(ClsNetworkResponse clsResponse) {
        if (clsResponse.getRequestCode() == REQUEST_UPDATE_BAND_INFO) {
            if (clsResponse.isSuccess()) {
                return parsingUpdateBandInfoResponse(clsResponse);
            } else {
                return clsResponse;
            }
        }
        return null;
    }

    private ClsNetworkResponse parsingUpdateBandInfoResponse(ClsNetworkResponse clsResponse) {
        if (clsResponse == null || clsResponse.getResult_String() == null) {
            clsResponse = new ClsNetworkResponse();
            clsResponse.setSuccess(false);
            clsResponse.setDispMessage(getResources().getString(R.string.problem_in_connection));
            return clsResponse;
        }
        try {
            JSONObject jsonObject = new JSONObject(clsResponse.getResult_String()).getJSONObject("UpdateUserWristBandInfoResult");
            JSONObject resultStatus = jsonObject.getJSONObject("resultStatus");
            if (resultStatus.optInt("Status") == 1) {
                JSONObject bandResult = jsonObject.getJSONObject("getUserWristBandResult");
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
        Utility.cancelProgress();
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
                finish();
                break;
            case R.id.imgProfile:
                openPhotoDialog();
                break;
            case R.id.btnSave:
                checkValidation();
                break;
            case R.id.txtSkip:
                showNextBand();
                break;
        }
    }

    private void openPhotoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        arrayAdapter.add(getString(R.string.take_photo));
        arrayAdapter.add(getString(R.string.browse_gallery));

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                int requestCode = which == 0 ? CAMERA_REQUEST_PERMISSION : GALLERY_REQUEST_PERMISSION;
                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    List<String> permissionsNeeded = new ArrayList<>();
                    permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (requestCode == CAMERA_REQUEST_PERMISSION) {
                        permissionsNeeded.add(Manifest.permission.CAMERA);
                    }
                    requestPermission = new RequestPermission(AddPhotosToAccountActivity.this, permissionsNeeded, requestCode);
                    requestPermission.requestPermission();
                } else {
                    onPermissionGrantedClick(requestCode);
                }
            }
        });
        builder.show();
    }

    private ImageTemp.OnImageChosen onImageChosen = new ImageTemp.OnImageChosen() {
        @Override
        public void onImageChosen(String path) {
            if (!Utility.isEmpty(path)) {
                profileImageUrl = path;
                Utility.setProfilePicture(AddPhotosToAccountActivity.this, profileImageUrl, imgProfile, R.drawable.bg_place_holder);
            }
        }
    };

    @Override
    public void onPermissionGrantedClick(int requestCode) {
        if (requestCode == CAMERA_REQUEST_PERMISSION) {
            ImageTemp.takePicture(this, onImageChosen);
        } else if (requestCode == GALLERY_REQUEST_PERMISSION) {
            ImageTemp.choosePicture(this, onImageChosen);
        }
    }

    @Override
    public void onPermissionDeniedClick(int requestCode) {
        if (requestCode == CAMERA_REQUEST_PERMISSION) {
            Utility.toast(getString(R.string.permission_denied_camera), this);
        } else if (requestCode == GALLERY_REQUEST_PERMISSION) {
            Utility.toast(getString(R.string.permission_denied_gallery), this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestPermission != null) {
            requestPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK
                && (requestCode == ImageTemp.REQUEST_PICK_PICTURE || requestCode == ImageTemp.REQUEST_CAPTURE_PICTURE)) {
            ImageTemp.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * Uploads the band's photo as ManageWristbandActivity does, then saves the name and the
     * photo's address on the band.
     */
    private class UploadAmazonS3 extends AsyncTask<Void, Void, Void> {
        private final int width, height;

        private UploadAmazonS3(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utility.showProgress(null, AddPhotosToAccountActivity.this);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String filename = new File(profileImageUrl).getName();
                File desFile = Utility.resizeBitMapImage(profileImageUrl, width, height);
                String finalFileName = filename.substring(0, filename.lastIndexOf('.'));
                BasicAWSCredentials credentials = new BasicAWSCredentials(Utility.getAWSAccessKey(), Utility.getAWSSecretKey());
                AmazonS3Client s3Client = new AmazonS3Client(credentials);
                PutObjectRequest putRequest = new PutObjectRequest(Utility.getAWSBucketName(), finalFileName + ".jpg", desFile);
                putRequest.setCannedAcl(CannedAccessControlList.PublicRead);
                s3Client.putObject(putRequest);
                amazon_s3_url = "https://" + Utility.getAWSBucketName() + ".s3.amazonaws.com/" + finalFileName + ".jpg";
                if (desFile != null) {
                    desFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (Utility.isEmpty(amazon_s3_url)) {
                Utility.cancelProgress();
                Utility.toast(getString(R.string.sorry_could_not_upload_photo), AddPhotosToAccountActivity.this);
            } else {
                callUpdateUserBandInfoWebService(amazon_s3_url);
            }
        }
    }
}
