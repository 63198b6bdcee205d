/*
 * Shows a list of fairs near the user and stores the fair they pick in shared preferences. onStart
 * connects a Google API client, and onConnected runs startLocationUpdates, which either asks for
 * location permission, shows the GPS settings dialog, or requests location updates. The first
 * location fix stops the updates and posts its latitude and longitude to the fair-list service; if
 * permission is refused or GPS stays off, "0.0" is sent for both. NetworkTask passes the reply to
 * doBackGround, which parses it into loadedFairs, and then to onTaskComplete, which swaps that
 * list in, restores the stored selection and rebuilds the adapter. Tapping a row saves that fair's
 * ID and name and closes the screen.
 */
package com.app.magicmoneyguest.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.adapter.FairListAdapter;
import com.app.magicmoneyguest.interfaces.KeyInterface;
import com.app.magicmoneyguest.model.ClsFairEvents;
import com.app.magicmoneyguest.network.AsyncTaskCompleteListener;
import com.app.magicmoneyguest.network.ClsNetworkResponse;
import com.app.magicmoneyguest.network.NetworkKey;
import com.app.magicmoneyguest.network.NetworkParam;
import com.app.magicmoneyguest.network.NetworkTask;
import com.app.magicmoneyguest.utilities.PreferenceData;
import com.app.magicmoneyguest.utilities.Utility;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own network listener, list click handler, back-button handler, fused location
 * listener and Google API client callback target, so all these callbacks share the fields below.
 */
public class UsersAllFairActivity extends Activity implements AsyncTaskCompleteListener, NetworkKey, KeyInterface,
        AdapterView.OnItemClickListener, View.OnClickListener, LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private ListView listEvents = null;
    private FairListAdapter eventAdapter = null;

    /**
     * Starts empty so the list can render before any reply arrives; onTaskComplete replaces the
     * whole reference instead of adding to it.
     */
    private ArrayList<ClsFairEvents> clsUsersAllFairs = new ArrayList<ClsFairEvents>();
    /**
     * Handoff slot: the parser writes it, and onTaskComplete moves it into clsUsersAllFairs and
     * clears it, so a later reply with no fairs cannot apply an old list again.
     */
    private ArrayList<ClsFairEvents> loadedFairs = null;

    /**
     * -1 means no stored fair; setSelectedFair reloads it from MAIN_FAIR_ID before using it.
     */
    private int fairId = -1;

    /**
     * Passed to NetworkTask as a string and returned as the response's request code, which is how
     * doBackGround and onTaskComplete recognise this request.
     */
    private static final int REQUEST_GET_ALL_FAIRS = 1;
    // GPS Variables
    private Location mCurrentLocation;
    /**
     * Used only to build the location-settings check in showGpsDialogAndGetLocation; actual
     * updates use mLocationRequest.
     */
    private LocationRequest locationRequest;
    private LocationRequest mLocationRequest;
    /**
     * Stays null when Play services are unavailable; onStart, onStop and stopLocationUpdates check
     * for that.
     */
    private GoogleApiClient mGoogleApiClient;
    private LocationSettingsRequest.Builder builder;
    private ProgressBar progressbar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fair_event);
        initControls();
    }

    /**
     * init all controls
     */
    private void initControls() {

        listEvents = (ListView) findViewById(R.id.listEvents);
        listEvents.setOnItemClickListener(this);

        TextView txtActionTitle = (TextView) findViewById(R.id.txtActionTitle);
        txtActionTitle.setText(getString(R.string.choose_event));

        ImageView imgActionLeft = (ImageView) findViewById(R.id.imgActionLeft);
        imgActionLeft.setImageResource(R.drawable.ic_action_back);
        imgActionLeft.setOnClickListener(this);
        ImageView imgActionRight = (ImageView) findViewById(R.id.imgActionRight);
        imgActionRight.setVisibility(View.GONE);

        progressbar = (ProgressBar) findViewById(R.id.progressbar);

        // Without Play services no client is built, so onConnected never fires and the location
        // flow that leads to the fair request does not start.
        if (Utility.isGooglePlayServicesAvailable(this)) {
            mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                    .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
            mLocationRequest = Utility.createLocationRequest();
        }
        // Binds the adapter to the empty list so the screen appears immediately.
        setAdapter();
    }

    /**
     * A new adapter is built each time because onTaskComplete reassigns clsUsersAllFairs, and an
     * old adapter would keep showing the previous list.
     */
    private void setAdapter() {
        eventAdapter = new FairListAdapter(this, clsUsersAllFairs);
        listEvents.setAdapter(eventAdapter);
    }

    /**
     * Call web service to get user fair list
     */
    private void callGetUserFairListWebService(String latitude, String longitude) {
        // Hidden again in onTaskComplete on failure, or on success for this request code.
        progressbar.setVisibility(View.VISIBLE);
        NetworkTask networkTask = new NetworkTask(this);
        networkTask.setmCallback(this);
        // The request goes out as non-GET, carrying the JSON body built from the coordinates.
        networkTask.setGet(false);
        NetworkParam param = new NetworkParam();
        networkTask.setRequest(param.getAllFairRequestParams(latitude, longitude).toString());
        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new String[] { param.getMainUrl() + param.getUserFairList(), String.valueOf(REQUEST_GET_ALL_FAIRS) });
    }

    /**
     * Runs on the NetworkTask worker thread, so parsing builds a new list off the UI thread;
     * clsUsersAllFairs and the adapter are only replaced later, in onTaskComplete.
     */
    @Override
    public ClsNetworkResponse doBackGround(ClsNetworkResponse clsReponse) {
        if (clsReponse.getRequestCode() == REQUEST_GET_ALL_FAIRS) {

            if (!clsReponse.isSuccess()) {
                return clsReponse;
            }
            return parsingGetAllUserFairsResponse(clsReponse);
        } else {
            // Unknown request codes give null, which onTaskComplete reports as a connection
            // problem.
            return null;
        }
    }

    /**
     * parsing get all fair response
     * 
     * @param clsResponse
     */
    private ClsNetworkResponse parsingGetAllUserFairsResponse(ClsNetworkResponse clsResponse) {

        // A fresh failure response is built here, with no request code set; the failure branch of
        // onTaskComplete never reads one.
        if (clsResponse == null || clsResponse.getResult_String() == null) {
            clsResponse = new ClsNetworkResponse();
            clsResponse.setSuccess(false);
            clsResponse.setDispMessage(getResources().getString(R.string.problem_in_connection));
            return clsResponse;
        }

        try {
            JSONObject jsonObject = new JSONObject(clsResponse.getResult_String());
            // Expects {"GetUserFairListResult": {"resultStatus": {...}, "getAllFairs": [...]}}; a
            // missing object or array throws JSONException and turns the reply into a failure
            // carrying the exception text.
            jsonObject = jsonObject.getJSONObject("GetUserFairListResult");
            JSONObject jsonStatus = jsonObject.getJSONObject("resultStatus");
            // optInt gives 0 when Status is absent, so that case is treated as a server error with
            // its StatusMessage, which is "" if absent.
            if (jsonStatus.optInt("Status") == 1) {
                JSONArray jsonArry = jsonObject.getJSONArray("getAllFairs");
                // The list is replaced only when the server sends at least one fair. An empty array
                // keeps the old entries and resets the stored fair to -1 and "".
                if (jsonArry != null && jsonArry.length() > 0) {
                    ArrayList<ClsFairEvents> fairs = new ArrayList<ClsFairEvents>();
                    for (int i = 0; i < jsonArry.length(); i++) {
                        JSONObject jObj = jsonArry.getJSONObject(i);
                        ClsFairEvents fair = new ClsFairEvents();
                        // Missing fields do not throw: ID becomes 0, the doubles become NaN and
                        // the name becomes "".
                        fair.setID(jObj.optInt("ID"));
                        fair.setDistance(jObj.optDouble("Distance"));
                        fair.setLatitude(jObj.optDouble("Latitude"));
                        fair.setLongitude(jObj.optDouble("Longitude"));
                        fair.setFairName(jObj.optString("Name"));
                        // Every parsed fair starts unselected; setSelectedFair picks one after the
                        // swap.
                        fair.setSelected(false);
                        fairs.add(fair);
                    }
                    // Assigned only after the loop finishes, so an exception partway through
                    // leaves loadedFairs untouched.
                    loadedFairs = fairs;

                } else {
                    fairId = -1;
                    AppGuestMM.preferenceData.setValueInt(PreferenceData.MAIN_FAIR_ID, fairId);
                    AppGuestMM.preferenceData.setValue(PreferenceData.MAIN_FAIR_NAME, "");
                }
                // An empty fair array still counts as success, so onTaskComplete refreshes the old
                // list.
                clsResponse.setSuccess(true);
            } else {
                clsResponse.setDispMessage(jsonStatus.optString("StatusMessage"));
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
    public void onTaskComplete(ClsNetworkResponse clsReponse) {
        // On failure the current list stays on screen and only a toast is shown.
        if (clsReponse == null || !clsReponse.isSuccess()) {
            progressbar.setVisibility(View.GONE);
            Utility.toast(clsReponse == null ? getString(R.string.problem_in_connection)
                    : clsReponse.getDispMessage(), this);
        } else {
            if (clsReponse.getRequestCode() == REQUEST_GET_ALL_FAIRS) {
                // Null here means the server sent no fairs, so the previous list is kept.
                if (loadedFairs != null) {
                    clsUsersAllFairs = loadedFairs;
                    loadedFairs = null;
                }
                // Must run before setAdapter so the new adapter is built with the selection flags
                // already set.
                setSelectedFair();
                setAdapter();
                progressbar.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Keeps the stored fair if it is still listed, otherwise selects the first entry and stores
     * that instead. Example: stored ID 7 with listed IDs 3 and 7 selects 7; stored ID 9 selects 3
     * and writes 3 and its name to preferences. An empty list changes nothing.
     */
    private void setSelectedFair() {
        fairId = AppGuestMM.preferenceData.getValueIntFromKey(PreferenceData.MAIN_FAIR_ID);
        if (clsUsersAllFairs != null && clsUsersAllFairs.size() > 0) {
            // Checks membership first; otherwise the loop below would clear every flag and select
            // nothing.
            if (fairId != -1 && isFairAvailable(fairId)) {
                for (int i = 0; i < clsUsersAllFairs.size(); i++) {
                    ClsFairEvents fair = clsUsersAllFairs.get(i);
                    if (fair.getID() == fairId) {
                        fair.setSelected(true);
                        AppGuestMM.preferenceData.setValueInt(PreferenceData.MAIN_FAIR_ID, fair.getID());
                        AppGuestMM.preferenceData.setValue(PreferenceData.MAIN_FAIR_NAME, fair.getFairName());
                    } else {
                        fair.setSelected(false);
                    }
                }
            } else {
                for (int i = 0; i < clsUsersAllFairs.size(); i++) {
                    ClsFairEvents fair = clsUsersAllFairs.get(i);
                    if (i == 0) {
                        fair.setSelected(true);
                        AppGuestMM.preferenceData.setValueInt(PreferenceData.MAIN_FAIR_ID, fair.getID());
                        AppGuestMM.preferenceData.setValue(PreferenceData.MAIN_FAIR_NAME, fair.getFairName());
                    } else {
                        fair.setSelected(false);
                    }
                }

            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parentAdapter, View view, int position, long rowID) {
        // While offline a tap only shows a toast and the stored fair stays unchanged.
        if (Utility.checkInternetConnection(this)) {
            selectNewFair(position);
        } else {
            Utility.toast(getResources().getString(R.string.please_check_your_internet_connection), this);
        }

    }

    /**
     * The clicked position is used directly as an index into clsUsersAllFairs, the same list the
     * adapter was given.
     */
    private void selectNewFair(int position) {
        for (int i = 0; i < clsUsersAllFairs.size(); i++) {
            ClsFairEvents fair = clsUsersAllFairs.get(i);
            if (i == position) {
                fair.setSelected(true);
                AppGuestMM.preferenceData.setValueInt(PreferenceData.MAIN_FAIR_ID, fair.getID());
                AppGuestMM.preferenceData.setValue(PreferenceData.MAIN_FAIR_NAME, fair.getFairName());
            } else {
                fair.setSelected(false);
            }
        }
        // The screen closes right after, so the chosen fair reaches other screens only through the
        // two preference values.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                eventAdapter.notifyDataSetChanged();
            }
        });
        finish();
    }

    private boolean isFairAvailable(int fairId) {
        for (int i = 0; i < clsUsersAllFairs.size(); i++) {
            ClsFairEvents fair = clsUsersAllFairs.get(i);
            if (fair.getID() == fairId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check location settings, show the GPS dialog if needed, otherwise start location updates
     */
    private void showGpsDialogAndGetLocation() {
        // Interval 10 * 60 * 1000 = 600000 ms (10 minutes) and expiration 10000 ms (10 seconds);
        // this request is only used to ask whether settings allow high-accuracy location.
        locationRequest = LocationRequest.create().setInterval(10 * 60 * 1000).setExpirationDuration(10000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // Asks Play services to show the enable-location dialog whenever settings need changing.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(
                mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.SUCCESS:
                    // Settings already allow location, so updates start at once.
                    startLocationUpdates();
                    break;

                // The user's answer to this dialog comes back through onActivityResult.
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    try {

                        // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult().
                        status.startResolutionForResult(UsersAllFairActivity.this, REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException e) {
                    }
                    break;

                // No update or fair request follows from this branch, so the list stays as it was.
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    // Location settings are not satisfied. However, we have no way to fix the
                    // settings so we won't show the dialog.
                    break;
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Check if both location permissions have been granted
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION && grantResults.length > 0) {
            // Both results must be granted to go on to GPS; any refusal falls back to the
            // coordinate-free request.
            boolean isLocationPermissionGrant = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
            boolean isLocationPermissionGrantCoarse = (grantResults[1] == PackageManager.PERMISSION_GRANTED);

            if (isLocationPermissionGrant && isLocationPermissionGrantCoarse) {
                showGpsDialogAndGetLocation();
            } else {
                // "0.0" for both coordinates sends the request without a real position.
                callGetUserFairListWebService("0.0", "0.0");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting on every start means onConnected, and with it the whole location flow, runs
        // again each time the screen returns.
        if (mGoogleApiClient != null)
            mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
            mGoogleApiClient.disconnect();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the first fix is used: updates stop at once, so each connection sends one fair
        // request.
        mCurrentLocation = location;
        Utility.log(" long lat->",
                mCurrentLocation.getLongitude() + " onLocationChanged " + mCurrentLocation.getLatitude());
        stopLocationUpdates();
        callGetUserFairListWebService(mCurrentLocation.getLatitude() + "", mCurrentLocation.getLongitude() + "");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops updates while hidden so no fix triggers a request in the background.
        stopLocationUpdates();
        Utility.log("On Pause", "On Pause called");
    }

    protected void stopLocationUpdates() {
        // removeLocationUpdates needs a connected client, hence the check.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected() == true)
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Entry point of the location flow once the client connects.
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Missing permission leads to a request whose answer arrives in onRequestPermissionsResult;
     * GPS off leads to the settings dialog; otherwise updates start.
     */
    protected void startLocationUpdates() {
        if (Utility.checkLocationPermission(this)) {
            if (Utility.isGPSEnabled(this)) {
                // Uses mLocationRequest from Utility, not the settings-check request.
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            } else {
                showGpsDialogAndGetLocation();
            }
        } else {
            Utility.requestLocationPermission(this);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A failed connection is only logged; no fair request follows.
        Utility.log("location", "Connection failed: " + connectionResult.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Decides by the current GPS state rather than by requestCode or resultCode: GPS on starts
        // updates, GPS off sends "0.0" coordinates.
        if (Utility.isGPSEnabled(this)) {
            startLocationUpdates();
        } else {
            Utility.log("Cancel", "cancel");
            callGetUserFairListWebService("0.0", "0.0");
        }
    }

    @Override
    public void onClick(View view) {
        // Going back leaves the stored fair unchanged.
        if (view.getId() == R.id.imgActionLeft) {
            finish();
        }
    }
}
