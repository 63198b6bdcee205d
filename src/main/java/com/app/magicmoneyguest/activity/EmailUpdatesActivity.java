/*
 * Asks the user whether they want email updates, then moves on to the next screen. Either button
 * sends an update-profile request carrying the choice. doBackGround passes a successful response
 * to parsingUserProfileResponse, and onTaskComplete goes to callNextActivity on success or shows a
 * toast on failure. callNextActivity opens the main screen when the stored band count is at least
 * 1, otherwise the events list, and clears the task so this screen cannot be reached again with
 * back.
 */
package com.app.magicmoneyguest.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.activity.scanreciept.EventsListActivity;
import com.app.magicmoneyguest.interfaces.KeyInterface;
import com.app.magicmoneyguest.network.AsyncTaskCompleteListener;
import com.app.magicmoneyguest.network.ClsNetworkResponse;
import com.app.magicmoneyguest.network.NetworkKey;
import com.app.magicmoneyguest.network.NetworkParam;
import com.app.magicmoneyguest.network.NetworkTask;
import com.app.magicmoneyguest.utilities.PreferenceData;
import com.app.magicmoneyguest.utilities.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailUpdatesActivity extends Activity implements KeyInterface,
        View.OnClickListener, AsyncTaskCompleteListener, NetworkKey {

    private static final int REQUEST_USER_PROFILE = 1;
    /**
     * Set only in callNextActivity, just before it is started.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_updates);
        initControls();
    }

    private void initControls() {
        Button btnRatherNo = (Button) findViewById(R.id.btnRatherNo);
        Button btnAbsolutely = (Button) findViewById(R.id.btnAbsolutely);

        btnRatherNo.setOnClickListener(this);
        btnAbsolutely.setOnClickListener(this);
    }

    /////////Update user profile API///////////////////////////
    private void callUpdateUserProfileWebService(boolean isEmailOpted) {
        // Both branches of onTaskComplete cancel this progress dialog.
        Utility.showProgress(null, this);

        NetworkTask networkTask = new NetworkTask(this);
        networkTask.setmCallback(this);
        networkTask.setGet(false);

        NetworkParam networkParam = new NetworkParam();

        networkTask.setRequest(networkParam.updateUserProfileParams(isEmailOpted).toString());
        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, networkParam.getMainUrl()
                + networkParam.getUpdateUserProfile(), String.valueOf(REQUEST_USER_PROFILE));
    }

    @Override
    public ClsNetworkResponse doBackGround(ClsNetworkResponse clsResponse) {
        int requestCode = clsResponse.getRequestCode();
        // Other request codes return null, which onTaskComplete shows as a connection problem.
        if (requestCode == REQUEST_USER_PROFILE) {
            if (clsResponse.isSuccess()) {
                return parsingUserProfileResponse(clsResponse);
            } else {
                return clsResponse;
            }
        }
        return null;
    }

    private ClsNetworkResponse parsingUserProfileResponse(ClsNetworkResponse clsResponse) {
        if (clsResponse == null || clsResponse.getResult_String() == null) {
            clsResponse = new ClsNetworkResponse();
            clsResponse.setSuccess(false);
            clsResponse.setDispMessage(getResources().getString(R.string.problem_in_connection));
        } else {
            // No field of the body is used; a body that is not JSON sets success to false with the
            // exception text, so the user gets a toast and stays here and can press a button
            // again.
            try {
                // Only checks that the response is valid JSON
                new JSONObject(clsResponse.getResult_String());

            } catch (JSONException e) {
                e.printStackTrace();
                clsResponse.setDispMessage(e.toString());
                clsResponse.setSuccess(false);
            } catch (Exception e) {
                e.printStackTrace();
                clsResponse.setDispMessage(e.toString());
                clsResponse.setSuccess(false);
            }
        }

        return clsResponse;
    }

    @Override
    public void onTaskComplete(ClsNetworkResponse clsResponse) {
        // On failure the screen stays open, and no next activity is started.
        if (clsResponse == null || !clsResponse.isSuccess()) {
            Utility.cancelProgress();
            Utility.toast(clsResponse != null ? clsResponse.getDispMessage()
                    : getResources().getString(R.string.problem_in_connection), this);
        } else {
            int requestCode = clsResponse.getRequestCode();
            if (requestCode == REQUEST_USER_PROFILE) {
                Utility.cancelProgress();
                callNextActivity();
            }
        }
    }

    private void callNextActivity() {
        // For example, 2 stored bands open MainFragmentActivity and 0 opens EventsListActivity.
        if (AppGuestMM.preferenceData.getValueIntFromKey(PreferenceData.NO_OF_BANDS) >= 1) {
            intent = new Intent(this, MainFragmentActivity.class);
        } else {
            intent = new Intent(this, EventsListActivity.class);
        }
        // Empties the shared wristband list, so the next screen starts without entries from
        // earlier.
        AppGuestMM.myAllWristbandList.clear();
        // NEW_TASK with CLEAR_TASK removes this activity and everything below it, so back from the
        // next screen does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back skips the profile request, so leaving this way records no choice.
        callNextActivity();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // "Rather no" sends false and "Absolutely" sends true as the opt-in value.
        if (id == R.id.btnRatherNo) {
            callUpdateUserProfileWebService(false);

        } else if (id == R.id.btnAbsolutely) {
            callUpdateUserProfileWebService(true);

        }
    }
}
