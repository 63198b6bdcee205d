/*
 * Lets a user ask the server for a password reset by e-mail, and closes the screen once the server
 * accepts it. The submit button runs checkValidation, which sends a request only when the trimmed
 * address is not empty and passes Utility.isValidEmail. The request runs as a NetworkTask on the
 * thread pool. Its reply comes back first through doBackGround, which parses the JSON, and then
 * through onTaskComplete, which hides the progress indicator and shows the server's message. Both
 * callbacks recognise this screen's reply by the request code passed as the task's last argument.
 */
package com.app.magicmoneyguest.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.interfaces.KeyInterface;
import com.app.magicmoneyguest.network.AsyncTaskCompleteListener;
import com.app.magicmoneyguest.network.ClsNetworkResponse;
import com.app.magicmoneyguest.network.NetworkKey;
import com.app.magicmoneyguest.network.NetworkParam;
import com.app.magicmoneyguest.network.NetworkTask;
import com.app.magicmoneyguest.utilities.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a password reset for the e-mail address the user types, then goes back to the login
 * screen.
 */
public class ForgotPasswordActivity extends Activity implements KeyInterface,
        View.OnClickListener, AsyncTaskCompleteListener, NetworkKey {

    /**
     * Passed to the NetworkTask as a string and read back through getRequestCode, so both
     * callbacks can recognise this screen's reply. A reply with any other code makes doBackGround
     * return null.
     */
    private static final int REQUEST_FORGOT_PASSWORD = 1;
    private EditText edtEmail = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initControls();
    }

    private void initControls() {
        ImageView imgActionLeft = (ImageView) findViewById(R.id.imgActionLeft);
        imgActionLeft.setImageResource(R.drawable.ic_action_back);
        imgActionLeft.setOnClickListener(this);

        TextView txtActionTitle = (TextView) findViewById(R.id.txtActionTitle);
        txtActionTitle.setText(getString(R.string.forgot_password));

        ImageView imgActionRight = (ImageView) findViewById(R.id.imgActionRight);
        imgActionRight.setVisibility(View.GONE);

        edtEmail = (EditText) findViewById(R.id.edtEmail);
        ((Button) findViewById(R.id.btnSubmit)).setOnClickListener(this);
    }

    private void checkValidation() {
        String strEmail = edtEmail.getText().toString().trim();
        if (Utility.isEmpty(strEmail)) {
            Utility.toast(getString(R.string.please_enter_your_email), this);
        } else if (!Utility.isValidEmail(strEmail)) {
            Utility.toast(getString(R.string.please_enter_a_valid_email_address), this);
        } else {
            callForgotPasswordWebService(strEmail);
        }
    }

    private void callForgotPasswordWebService(String strEmail) {
        // The indicator stays up until onTaskComplete cancels it, whether the request succeeds or
        // fails.
        Utility.showProgress(null, this);

        NetworkTask networkTask = new NetworkTask(this);
        networkTask.setmCallback(this);
        networkTask.setGet(false);

        NetworkParam networkParam = new NetworkParam();
        // The body is the JSON object from forgotPasswordParams, serialised to a string.
        // setGet(false) above marks the request as not a GET.
        networkTask.setRequest(networkParam.forgotPasswordParams(strEmail).toString());
        // The URL is the main URL followed by the forgot-password path; the request code travels
        // as the second execute argument.
        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                networkParam.getMainUrl() + networkParam.getForgotPassword(),
                String.valueOf(REQUEST_FORGOT_PASSWORD));
    }

    @Override
    public ClsNetworkResponse doBackGround(ClsNetworkResponse clsResponse) {
        // A failed transport result passes through unchanged, so its own message reaches
        // onTaskComplete. Only a successful one is parsed.
        if (clsResponse.getRequestCode() == REQUEST_FORGOT_PASSWORD) {
            if (clsResponse.isSuccess()) {
                return parsingForgotPasswordResponse(clsResponse);
            } else {
                return clsResponse;
            }
        }
        return null;
    }

    private ClsNetworkResponse parsingForgotPasswordResponse(ClsNetworkResponse clsResponse) {
        // With no body, a new failed response carrying the connection-problem text replaces it, so
        // the user sees that text instead of an empty message.
        if (clsResponse == null || clsResponse.getResult_String() == null) {
            clsResponse = new ClsNetworkResponse();
            clsResponse.setSuccess(false);
            clsResponse.setDispMessage(getResources().getString(R.string.problem_in_connection));
            return clsResponse;
        }
        try {
            // Expects {"ForgotPasswordResult":{"resultStatus":{...}}}. If either object is
            // missing, a JSONException is thrown and the catch below handles it.
            JSONObject resultStatus = new JSONObject(clsResponse.getResult_String())
                    .getJSONObject("ForgotPasswordResult").getJSONObject("resultStatus");
            clsResponse.setDispMessage(resultStatus.optString("StatusMessage"));
            // Success only when Status is exactly 1. A missing Status reads as 0 through optInt
            // and so counts as failure. StatusMessage is kept in both cases, to be shown to the
            // user.
            clsResponse.setSuccess(resultStatus.optInt("Status") == 1);
        } catch (JSONException e) {
            e.printStackTrace();
            // The exception's own text becomes the message the user sees in the toast.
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
        // On success the screen closes after the toast. On failure it stays open, so the address
        // can be corrected and sent again.
        if (clsResponse != null && clsResponse.isSuccess()) {
            if (clsResponse.getRequestCode() == REQUEST_FORGOT_PASSWORD) {
                Utility.toast(clsResponse.getDispMessage(), this);
                finish();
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
            case R.id.btnSubmit:
                checkValidation();
                break;
        }
    }
}
