package com.app.magicmoneyguest.utilities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ArrayAdapter;

import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.permission.RequestPermission;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen's photo: a dialog to take it with the camera or pick it from the gallery, each after its
 * permissions (storage, and the camera for the camera), then ImageTemp takes or picks it and the
 * screen gets the picture's path. RequestPermission reports to the activity, so the activity
 * implements OnRequestPermission and passes its permission callbacks, onRequestPermissionsResult
 * and onActivityResult on to this.
 */
public class PhotoPicker {

    /**
     * Request codes of the two permission requests, which come back to onPermissionGrantedClick
     * and onPermissionDeniedClick. ImageTemp's own codes are used for the activity results.
     */
    private static final int CAMERA_REQUEST_PERMISSION = 110;
    private static final int GALLERY_REQUEST_PERMISSION = 111;

    private final Activity activity;
    private final ImageTemp.OnImageChosen onImageChosen;
    private RequestPermission requestPermission = null;

    /**
     * onImageChosen gets the path of each picture taken or picked.
     */
    public PhotoPicker(Activity activity, ImageTemp.OnImageChosen onImageChosen) {
        this.activity = activity;
        this.onImageChosen = onImageChosen;
    }

    public void openPhotoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
        arrayAdapter.add(activity.getString(R.string.take_photo));
        arrayAdapter.add(activity.getString(R.string.browse_gallery));

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                // Item 0 is the camera, added first above; any other item is the gallery.
                int requestCode = which == 0 ? CAMERA_REQUEST_PERMISSION : GALLERY_REQUEST_PERMISSION;
                // Before Android 6.0 (API 23) permissions are granted at install, so the choice
                // starts at once.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    List<String> permissionsNeeded = new ArrayList<>();
                    // Storage is asked for with both choices, the camera only when taking a
                    // picture.
                    permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (requestCode == CAMERA_REQUEST_PERMISSION) {
                        permissionsNeeded.add(Manifest.permission.CAMERA);
                    }
                    // Kept in the field so onRequestPermissionsResult can pass the result to the
                    // request that asked for it.
                    requestPermission = new RequestPermission(activity, permissionsNeeded, requestCode);
                    requestPermission.requestPermission();
                } else {
                    onPermissionGrantedClick(requestCode);
                }
            }
        });
        builder.show();
    }

    public void onPermissionGrantedClick(int requestCode) {
        if (requestCode == CAMERA_REQUEST_PERMISSION) {
            ImageTemp.takePicture(activity, onImageChosen);
        } else if (requestCode == GALLERY_REQUEST_PERMISSION) {
            ImageTemp.choosePicture(activity, onImageChosen);
        }
    }

    public void onPermissionDeniedClick(int requestCode) {
        if (requestCode == CAMERA_REQUEST_PERMISSION) {
            Utility.toast(activity.getString(R.string.permission_denied_camera), activity);
        } else if (requestCode == GALLERY_REQUEST_PERMISSION) {
            Utility.toast(activity.getString(R.string.permission_denied_gallery), activity);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Null until a choice is made on Android 6.0 or later; a result that comes earlier is
        // ignored.
        if (requestPermission != null) {
            requestPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Hands a picture taken or picked (RESULT_OK) to ImageTemp; false when the result is not the
     * camera's or the gallery's.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code is left for the activity to handle.
        if (requestCode != ImageTemp.REQUEST_PICK_PICTURE && requestCode != ImageTemp.REQUEST_CAPTURE_PICTURE) {
            return false;
        }
        // A cancelled camera or gallery still counts as handled (true), with nothing passed to
        // ImageTemp.
        if (resultCode == Activity.RESULT_OK) {
            ImageTemp.onActivityResult(activity, requestCode, resultCode, data);
        }
        return true;
    }
}
