/*
 * Declares a completion callback and a background step, both built around ClsNetworkResponse.
 */
package com.app.magicmoneyguest.network;

public interface AsyncTaskCompleteListener {

    void onTaskComplete(ClsNetworkResponse result);

    ClsNetworkResponse doBackGround(ClsNetworkResponse response);
}
