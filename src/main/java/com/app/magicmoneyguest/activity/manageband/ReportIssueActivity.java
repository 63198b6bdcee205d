/*
 * Sends a free-text issue report about one wristband. initControls takes a band index from the
 * intent, looks that band up in the shared AppGuestMM.myAllWristbandList and wires the back and
 * send buttons. Send runs checkValidation, which requires non-empty notes and a loaded band before
 * callReportBandWebService posts the report. doBackGround turns the server status into success or
 * failure, and onTaskComplete shows the server's message. Unlike the replace screen, this one
 * stays open after a successful report.
 */
package com.app.magicmoneyguest.activity.manageband;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.model.ClsMyWristbands;
import com.app.magicmoneyguest.network.AsyncTaskCompleteListener;
import com.app.magicmoneyguest.network.ClsNetworkResponse;
import com.app.magicmoneyguest.network.NetworkKey;
import com.app.magicmoneyguest.network.NetworkParam;
import com.app.magicmoneyguest.network.NetworkTask;
import com.app.magicmoneyguest.utilities.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportIssueActivity extends Activity implements View.OnClickListener, AsyncTaskCompleteListener, NetworkKey {
    /**
     * Passed to the task as a string and matched in doBackGround and onTaskComplete.
     */
    private static final int REQUEST_REPORT_BAND = 1;

    //Controls
    private EditText edtNotes = null;

    /**
     * Stays null when the shared list is null or empty, and then Send does nothing once the notes
     * pass validation.
     */
    private ClsMyWristbands clsMyWristbands = null;

    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_issue);
        initControls();
    }

    private void initControls() {
        Bundle bundle = getIntent().getExtras();
        position = bundle.getInt("my_wrist_band");

        if (AppGuestMM.myAllWristbandList != null && AppGuestMM.myAllWristbandList.size() > 0) {
            clsMyWristbands = AppGuestMM.myAllWristbandList.get(position);
        }

        ImageView imgActionLeft = (ImageView) findViewById(R.id.imgActionLeft);
        imgActionLeft.setImageResource(R.drawable.ic_action_back);
        imgActionLeft.setOnClickListener(this);

        TextView txtActionTitle = (TextView) findViewById(R.id.txtActionTitle);
        txtActionTitle.setText(getString(R.string.report_issue));

        ImageView imgActionRight = (ImageView) findViewById(R.id.imgActionRight);
        imgActionRight.setVisibility(View.GONE);

        edtNotes = (EditText) findViewById(R.id.edtNotes);
        Button btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setOnClickListener(this);
    }

    //Report band for issue web service call
    private void callReportBandWebService() {
        Utility.showProgress(null, this);
        NetworkTask networkTask = new NetworkTask(this);
        networkTask.setmCallback(this);
        networkTask.setGet(false);
        NetworkParam networkParam = new NetworkParam();
        // Parameter order here is RFID, trimmed notes, then fair master ID as a string, unlike the
        // replace request.
        networkTask.setRequest(networkParam.reportBandParams(clsMyWristbands.getBandRFID(), edtNotes.getText().toString().trim(), clsMyWristbands.getFairMasterID() + "").toString());
        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, networkParam.getMainUrl() + networkParam.getReportBand(), String.valueOf(REQUEST_REPORT_BAND));
    }

    @Override
    public ClsNetworkResponse doBackGround(ClsNetworkResponse clsResponse) {
        // Any other request code yields null rather than a response.
        if (clsResponse.getRequestCode() == REQUEST_REPORT_BAND) {
            if (!clsResponse.isSuccess()) {
                return clsResponse;
            } else {
                return parsingReportBandResponse(clsResponse);
            }
        }
        return null;
    }

    //Parsing report band response
    private ClsNetworkResponse parsingReportBandResponse(ClsNetworkResponse clsResponse) {
        // Status 1 marks success. Any other value, including a missing Status that optInt reads as
        // 0, marks failure. Both outcomes carry StatusMessage for the toast.
        if (clsResponse != null && clsResponse.getResult_String() != null) {
            try {
                JSONObject jsonObject = new JSONObject(clsResponse.getResult_String());

                JSONObject jsonReportBand = jsonObject.getJSONObject("ReportBandResult");
                JSONObject jsonResultStatus = jsonReportBand.getJSONObject("resultStatus");
                int status = jsonResultStatus.optInt("Status");
                if (status == 1) {
                    clsResponse.setDispMessage(jsonResultStatus.optString("StatusMessage"));
                    clsResponse.setSuccess(true);
                } else {
                    clsResponse.setDispMessage(jsonResultStatus.optString("StatusMessage"));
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
        } else {
            // A null body becomes a new failed response with the connection-problem message.
            clsResponse = new ClsNetworkResponse();
            clsResponse.setSuccess(false);
            clsResponse.setDispMessage(getResources().getString(R.string.problem_in_connection));
        }
        return clsResponse;
    }

    //Task completed response show to user
    @Override
    public void onTaskComplete(ClsNetworkResponse clsResponse) {
        if (clsResponse != null && clsResponse.isSuccess()) {
            if (clsResponse.getRequestCode() == REQUEST_REPORT_BAND) {
                Utility.cancelProgress();
                // Clears the notes on success so that the same text is not sent twice.
                edtNotes.setText("");
                Utility.toast(clsResponse.getDispMessage(), this);
            }
        } else {
            Utility.cancelProgress();
            Utility.toast(clsResponse.getDispMessage(), this);
        }
    }

    //Notes validation
    private void checkValidation() {
        // Notes that contain only whitespace are trimmed to empty and rejected.
        if (Utility.isEmpty(edtNotes.getText().toString().trim())) {
            Utility.toast(getString(R.string.please_enter_your_note), this);
        } else {
            //Call report band webservice
            if (clsMyWristbands != null) {
                callReportBandWebService();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgActionLeft:
                finish();
                break;
            case R.id.btnSend:
                checkValidation();
                break;
        }
    }
}
