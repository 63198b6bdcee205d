/*
 * Callbacks reporting a permission request's outcome, keyed by its request code.
 */
package com.app.magicmoneyguest.permission;

public interface OnRequestPermission {
    void onPermissionGrantedClick(int nRequestCode);
    void onPermissionDeniedClick(int nRequestCode);
}
