/*
 * Asks an Activity's user for whichever permissions in a list are not yet held, and reports the
 * outcome through OnRequestPermission. The Activity itself must implement that interface, because
 * the constructor casts it. Call requestPermission first. When nothing is missing, the granted
 * callback fires at once. Otherwise the Activity must forward its own onRequestPermissionsResult
 * to this object's method of that name, which turns the per-permission results into a single
 * granted or denied call.
 */
package com.app.magicmoneyguest.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.app.magicmoneyguest.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

public class RequestPermission {


    private Activity activity = null;
    private OnRequestPermission onRequestPermission = null;
    private List<String> permissionList = null;
    private int permissionRequestCode = 0;

    public RequestPermission(Activity activity, List<String> permissionList, int permissionRequestCode) {
        this.activity = activity;
        this.permissionList = permissionList;
        this.permissionRequestCode = permissionRequestCode;
        // The cast throws ClassCastException when the Activity does not implement
        // OnRequestPermission, so that contract is enforced when the object is built.
        this.onRequestPermission = (OnRequestPermission) activity;
    }

    public void requestPermission() {
        // Only missing permissions are requested. An empty permissionList leaves this list empty
        // and goes straight to the granted callback.
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissionList) {
            int result = activity.checkSelfPermission(p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            String[] params = listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]);
           // The answer arrives later in the Activity's onRequestPermissionsResult, tagged with
           // permissionRequestCode so it can be matched in the method below.
           activity.requestPermissions(params, permissionRequestCode);
        } else {
            //Granted all permission else part.
            if (onRequestPermission != null)
                onRequestPermission.onPermissionGrantedClick(permissionRequestCode);
        }//End else part of permission's granted.
    }//End requestPermission() method.

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (permissionRequestCode == requestCode) {
            // One grant is enough to report success: results {GRANTED, DENIED} report granted. An
            // empty results array leaves this false and reports denied.
            boolean isAnyPermissionGranted = false;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    Utility.log("Permissions", "Permission Granted: " + permissions[i]);
                    isAnyPermissionGranted = true;
                } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    Utility.log("Permissions", "Permission Denied: " + permissions[i]);
                }
            }//End for loop.

            if (isAnyPermissionGranted) {
                if (onRequestPermission != null)
                    onRequestPermission.onPermissionGrantedClick(requestCode);
            } else {
                if (onRequestPermission != null)
                    onRequestPermission.onPermissionDeniedClick(requestCode);
            }
        } else {
            // A result carrying any other request code is passed to the callback as a denial of
            // that other code.
            if (onRequestPermission != null)
                onRequestPermission.onPermissionDeniedClick(requestCode);
            Utility.log("Permissions", "request code not matched.");
        }//End else part.
    }
}
