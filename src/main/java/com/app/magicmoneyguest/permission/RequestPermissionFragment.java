/*
 * Runs the same permission flow as RequestPermission, but driven from a Fragment. The Fragment
 * must implement OnRequestPermission, since the constructor casts it. It must also be attached
 * when requestPermission runs, because current holdings are checked through getActivity(). Missing
 * permissions are requested through the Fragment, so the Fragment's onRequestPermissionsResult
 * must forward here. That method reports granted if any permission was granted, and denied
 * otherwise, including for a non-matching request code.
 */
package com.app.magicmoneyguest.permission;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.app.magicmoneyguest.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

//Fragment type.
public class RequestPermissionFragment {
    private Fragment fragment = null;
    private OnRequestPermission onRequestPermission = null;
    private List<String> permissionList = null;
    private int permissionRequestCode = 0;

    public RequestPermissionFragment(Fragment fragment, List<String> permissionList, int permissionRequestCode) {
        this.fragment = fragment;
        this.permissionList = permissionList;
        this.permissionRequestCode = permissionRequestCode;
        // The cast throws ClassCastException when the Fragment does not implement
        // OnRequestPermission.
        this.onRequestPermission = (OnRequestPermission) fragment;
    }

    public void requestPermission() {
        // Only missing permissions are requested. An empty permissionList leaves this list empty
        // and triggers the granted callback immediately.
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissionList) {
            int result = fragment.getActivity().checkSelfPermission(p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            String[] params = listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]);
            // Requesting through the Fragment rather than its Activity delivers the answer to the
            // Fragment's onRequestPermissionsResult, tagged with permissionRequestCode.
            fragment.requestPermissions(params, permissionRequestCode);
        } else {
            //Granted all permission else part.
            if (onRequestPermission != null)
                onRequestPermission.onPermissionGrantedClick(permissionRequestCode);
        }//End else part of permission's granted.
    }//End requestPermission() method.

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (permissionRequestCode == requestCode) {
            // One grant is enough: results {GRANTED, DENIED} report granted, while an empty
            // results array keeps this false and reports denied.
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
            // A result for a different request code is reported as a denial of that code.
            if (onRequestPermission != null)
                onRequestPermission.onPermissionDeniedClick(requestCode);
            Utility.log("Permissions", "request code not matched.");
        }//End else part.
    }
}
