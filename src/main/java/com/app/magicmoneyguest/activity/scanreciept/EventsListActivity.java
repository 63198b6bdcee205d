/*
 * Shows a list of events near the guest, fetched from the server with the device location when one
 * is available and with coordinates "0.0"/"0.0" when it is not. The Google API client connects in
 * onStart, and onConnected starts the location chain: permission check, then GPS settings check,
 * then fused location updates. The settings check can raise a system dialog whose answer returns
 * in onActivityResult. The first location fix stops updates and posts the request; doBackGround
 * parses the JSON into clsEventDetailsList, which the adapter also holds, and onTaskComplete
 * refreshes the list and unlocks the window. isEventBack, set once a list has loaded, stops later
 * location or permission callbacks from fetching again.
 */
package com.app.magicmoneyguest.activity.scanreciept;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.activity.MainFragmentActivity;
import com.app.magicmoneyguest.adapter.EventListRecyclerAdapter;
import com.app.magicmoneyguest.interfaces.KeyInterface;
import com.app.magicmoneyguest.model.ClsEventDetails;
import com.app.magicmoneyguest.network.AsyncTaskCompleteListener;
import com.app.magicmoneyguest.network.ClsNetworkResponse;
import com.app.magicmoneyguest.network.NetworkKey;
import com.app.magicmoneyguest.network.NetworkParam;
import com.app.magicmoneyguest.network.NetworkTask;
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
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsListActivity extends Activity implements AsyncTaskCompleteListener, NetworkKey, KeyInterface, View.OnClickListener, LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private Intent intent;
    /**
     * Passed to NetworkTask as a string and read back through getRequestCode, so doBackGround and
     * onTaskComplete can route the response.
     */
    private static final int REQUEST_GET_EVENT_LIST = 1;
    private int fairId = -1;
    private RecyclerView recyclerViewEvents = null;
    private EventListRecyclerAdapter eventListRecyclerAdapter = null;
    /**
     * The same list object is handed to the adapter in setAdapter and filled in place by
     * parsingGetEventListResponse, so the adapter shows the new rows once it is notified.
     */
    private ArrayList<ClsEventDetails> clsEventDetailsList = new ArrayList<>();
    private ProgressBar progressbar = null;

    /**
     * Static, so it outlives this activity; the close button reads it and clears it, so it does
     * not carry over to the next visit.
     */
    public static boolean IS_COME_FROM_MANAGE = false;
    public static boolean IS_COME_FROM_FLOATING = false;

    //location
    private GoogleApiClient mGoogleApiClient;
    private LocationSettingsRequest.Builder builder;
    /**
     * Used only to ask the settings API whether the device settings allow a high-accuracy request;
     * the actual updates use mLocationRequest.
     */
    private LocationRequest locationRequest;
    /**
     * True once a list has loaded; location and permission callbacks check it so they do not post
     * a second request. onActivityResult resets it.
     */
    private boolean isEventBack = false;
    private Location mCurrentLocation;
    private LocationRequest mLocationRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_fair);
        initControls();
    }

    private void initControls() {

        TextView txt = findViewById(R.id.txtActionTitle);
        txt.setText(getString(R.string.explore_events));
        ImageView imgBack = findViewById(R.id.imgActionLeft);
        imgBack.setVisibility(View.GONE);
        ImageView imgClose = findViewById(R.id.imgActionRight);
        imgClose.setImageResource(R.drawable.ic_close_camera);
        imgClose.setOnClickListener(this);

        recyclerViewEvents = findViewById(R.id.recyclerViewEvents);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerViewEvents.setLayoutManager(linearLayoutManager);

        progressbar = findViewById(R.id.progressbar);
        // Visible from the start because the fetch only begins after the location chain ends in a
        // fix, a refusal or a cancelled dialog.
        progressbar.setVisibility(View.VISIBLE);

        setAdapter();

        // Built here but connected in onStart; onConnected then starts the location chain.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();

        mLocationRequest = Utility.createLocationRequest();

    }

    private void setAdapter() {
        eventListRecyclerAdapter = new EventListRecyclerAdapter(this, clsEventDetailsList);
        recyclerViewEvents.setAdapter(eventListRecyclerAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void showGpsDialogAndGetLocation() {
        // 600000 ms is a 10 minute interval and 10000 ms a 10 second expiry.
        locationRequest = LocationRequest.create()
                .setInterval(600000L)
                .setExpirationDuration(10000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // Marks location as required for the app to continue.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult result) {
                Status status = result.getStatus();
                result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // The settings already match, so the chain goes back into
                        // startLocationUpdates to check permission and GPS and then request
                        // updates.
                        startLocationUpdates();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Shows the system dialog; the user's answer arrives in
                            // onActivityResult.
                            status.startResolutionForResult(EventsListActivity.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        break;
                }
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Expects index 0 for fine and index 1 for coarse location, as Utility asks for them. A
        // result with exactly one entry would throw at grantResults[1].
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION) {
            // An empty result array does nothing.
            if (grantResults.length > 0) {
                boolean fineLocationAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean coarseLocationAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                // Both granted leads on to the GPS settings check; otherwise the list is fetched
                // without a location, unless one has already loaded.
                if (fineLocationAccepted && coarseLocationAccepted) {
                    showGpsDialogAndGetLocation();
                } else {
                    if (!isEventBack)
                        callGetEventListWebService("0.0", "0.0");
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called on each start; onConnected follows and restarts location updates, which onPause
        // had stopped.
        if (mGoogleApiClient != null)
            mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disconnecting is skipped when the connection never completed.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
            mGoogleApiClient.disconnect();

    }

    @Override
    public void onLocationChanged(Location location) {
        mCurrentLocation = location;
        Utility.log(" long lat->", mCurrentLocation.getLongitude() + " onLocationChanged " + mCurrentLocation.getLatitude());
        // Updates stop after the first fix, so each chain makes at most one request. A latitude of
        // 12.5 is sent as the string "12.5".
        stopLocationUpdates();
        if (!isEventBack)
            callGetEventListWebService("" + mCurrentLocation.getLatitude(), "" + mCurrentLocation.getLongitude());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Updates are started again by onConnected after onStart reconnects, or by
        // onActivityResult.
        stopLocationUpdates();
        Utility.log("On Pause", "On Pause called");
    }

    protected void stopLocationUpdates() {
        // Removing updates needs a connected client.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    @Override
    public void onConnected(Bundle bundle) {
        startLocationUpdates();
    }

    protected void startLocationUpdates() {
        // Order is permission, then GPS, then updates. The permission answer comes back in
        // onRequestPermissionsResult, and a disabled GPS leads to the settings dialog.
        if (Utility.checkLocationPermission(EventsListActivity.this)) {
            boolean isGPSEnabled = Utility.isGPSEnabled(EventsListActivity.this);
            if (isGPSEnabled)
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            else {
                showGpsDialogAndGetLocation();
            }
        } else {
            Utility.requestLocationPermission(EventsListActivity.this);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Utility.log("location", "Connection failed: " + connectionResult.toString());
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clears the flag so the list can be fetched again. If GPS is now on, the location chain
        // restarts; if it is still off, the list is fetched with "0.0" coordinates.
        isEventBack = false;
        if (Utility.isGPSEnabled(EventsListActivity.this))
            startLocationUpdates();
        else {
            Utility.log("Cancel", "cancel");
            if (!isEventBack)
                callGetEventListWebService("0.0", "0.0");
        }
    }

    /**
     * Call get event list web service
     */
    private void callGetEventListWebService(String latitude, String longitude) {
        if (progressbar != null) {
            progressbar.setVisibility(View.VISIBLE);
            // Blocks all touches on the window until onTaskComplete clears the flag.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        NetworkTask getEventWebService = new NetworkTask(this);
        getEventWebService.setmCallback(this);
        getEventWebService.setGet(false);
        NetworkParam param = new NetworkParam();
        // The request string is built from the two coordinate strings by NetworkParam.
        getEventWebService.setRequest(param.getAllFairRequestParams(latitude, longitude).toString());
        // The URL joins the main URL with the events list path; the request code goes as the
        // second argument.
        getEventWebService.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param.getMainUrl() + param.getEventsList(), String.valueOf(REQUEST_GET_EVENT_LIST));
    }

    @Override
    public ClsNetworkResponse doBackGround(ClsNetworkResponse result) {
        // A failed network result is passed on unparsed so onTaskComplete can toast its message;
        // an unknown request code yields null.
        switch (result.getRequestCode()) {
            case REQUEST_GET_EVENT_LIST:
                if (!result.isSuccess()) {
                    return result;
                }
                return parsingGetEventListResponse(result);
            default:
                return null;
        }
    }

    private ClsNetworkResponse parsingGetEventListResponse(ClsNetworkResponse clsNetworkResponse) {
        // A null response or body is replaced by a new failed response carrying the
        // connection-problem message.
        if (clsNetworkResponse != null && clsNetworkResponse.getResult_String() != null) {
            try {
                JSONObject jsonObjectRoot = new JSONObject(clsNetworkResponse.getResult_String());

                JSONObject jsonObjectResult = jsonObjectRoot.getJSONObject("GetEventsListResult");
                JSONObject jsonObjectStatus = jsonObjectResult.getJSONObject("resultStatus");
                // optInt gives 0 when Status is absent, so a missing status takes the failure
                // branch and shows StatusMessage, which is "" when absent.
                int status = jsonObjectStatus.optInt("Status");
                if (status == 1) {

                    JSONArray jsonArrayFairAndEventsData = jsonObjectResult.getJSONArray("EventsList");
                    // The old rows are cleared only when the new array has entries; an empty array
                    // keeps the previous list and still counts as success.
                    if (jsonArrayFairAndEventsData != null && jsonArrayFairAndEventsData.length() > 0) {
                        clsEventDetailsList.clear();
                        for (int i = 0; i < jsonArrayFairAndEventsData.length(); i++) {
                            JSONObject jsonObject = jsonArrayFairAndEventsData.getJSONObject(i);
                            ClsEventDetails event = new ClsEventDetails();
                            event.setID(jsonObject.optInt("ID"));
                            // Missing keys fall back to NaN for optDouble, "" for optString and
                            // false for optBoolean.
                            event.setDistance(jsonObject.optDouble("Distance"));
                            event.setName(jsonObject.optString("Name"));
                            event.setAddress(jsonObject.optString("Address"));
                            event.setEventCoverImageURL(jsonObject.optString("EventCoverImageURL"));
                            event.setEventImageURL(jsonObject.optString("EventImageURL"));
                            event.setNotesAndInstructions(jsonObject.optString("NotesAndInstructions"));
                            event.setEventDuration(jsonObject.optString("EventDuration"));
                            event.setCity(jsonObject.optString("City"));
                            event.setState(jsonObject.optString("State"));
                            event.setLiabilityLegalText(jsonObject.optString("LiabilityLegalText"));
                            event.setLiabilityReleaseEnabled(jsonObject.optBoolean("IsLiabilityReleaseEnabled"));
                            // getJSONObject throws when FairDetail is absent, which fails the
                            // whole parse through the JSONException branch below.
                            event.setFairMasterID(jsonObject.getJSONObject("FairDetail").optInt("ID"));
                            event.setFairName(jsonObject.getJSONObject("FairDetail").optString("Name"));
                            clsEventDetailsList.add(event);
                        }
                    }


                    clsNetworkResponse.setSuccess(true);
                } else {
                    String message = jsonObjectStatus.optString("StatusMessage");
                    clsNetworkResponse.setDispMessage(message);
                    clsNetworkResponse.setSuccess(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The exception text becomes the toast message shown in onTaskComplete.
                clsNetworkResponse.setDispMessage(e.toString());
                clsNetworkResponse.setSuccess(false);
            } catch (Exception e) {
                e.printStackTrace();
                clsNetworkResponse.setDispMessage(e.toString());
                clsNetworkResponse.setSuccess(false);
            }
        } else {
            clsNetworkResponse = new ClsNetworkResponse();
            clsNetworkResponse.setSuccess(false);
            clsNetworkResponse.setDispMessage(getResources().getString(R.string.problem_in_connection));
        }

        return clsNetworkResponse;
    }

    @Override
    public void onTaskComplete(ClsNetworkResponse result) {
        if (result != null && result.isSuccess()) {
            switch (result.getRequestCode()) {
                case REQUEST_GET_EVENT_LIST:
                    // Set before the refresh so later location callbacks do not fetch again.
                    isEventBack = true;
                    eventListRecyclerAdapter.setList(clsEventDetailsList);
                    eventListRecyclerAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        } else {
            String message = result.getDispMessage();
            Utility.toast(message, this);
        }

        // Runs on both success and failure, so the spinner hides and touches are unblocked either
        // way.
        if (progressbar != null) {
            progressbar.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.imgActionRight:
                if (IS_COME_FROM_MANAGE) {
                    IS_COME_FROM_MANAGE = false;
                    finish();
                    overridePendingTransition(R.anim.bt_slide_out_down, R.anim.bt_slide_in_up);
                } else {
                    intent = new Intent(EventsListActivity.this, MainFragmentActivity.class);
                    // NEW_TASK with CLEAR_TASK removes every activity in the task, so the main
                    // screen becomes the only one and back does not return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.bt_slide_out_down, R.anim.bt_slide_in_up);
                    finish();
                }

                break;

        }

    }

}
