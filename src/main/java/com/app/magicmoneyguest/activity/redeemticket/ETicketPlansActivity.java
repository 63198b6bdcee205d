/*
 * Lets the guest pick tickets from the shared e-ticket list and send the chosen ones to the server
 * for import to the phone. The fair ID, customer ID and fair name arrive as intent extras and are
 * kept in fields. The rows come from AppGuestMM.eTicketDetailsArrayList, and the selection is read
 * back from each item's isSelected flag. Pressing the import button joins the selected barcode IDs
 * and starts a POST through NetworkTask. doBackGround parses the reply and onTaskComplete acts on
 * it: on success the shared list is cleared, the fair is saved as the selected one and the app
 * restarts at the main screen.
 */
package com.app.magicmoneyguest.activity.redeemticket;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.activity.MainFragmentActivity;
import com.app.magicmoneyguest.adapter.ETicketPlanAdapter;
import com.app.magicmoneyguest.interfaces.KeyInterface;
import com.app.magicmoneyguest.model.ClsETicketDetails;
import com.app.magicmoneyguest.network.AsyncTaskCompleteListener;
import com.app.magicmoneyguest.network.ClsNetworkResponse;
import com.app.magicmoneyguest.network.NetworkKey;
import com.app.magicmoneyguest.network.NetworkParam;
import com.app.magicmoneyguest.network.NetworkTask;
import com.app.magicmoneyguest.utilities.PreferenceData;
import com.app.magicmoneyguest.utilities.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class ETicketPlansActivity extends Activity implements View.OnClickListener, AsyncTaskCompleteListener,
		NetworkKey, KeyInterface {
	/**
	 * Request code handed to the task and matched in both callbacks to tell which call finished.
	 */
	private static final int REQUEST_IMPORT_E_TICKET_TO_PHONE = 1;
	private RecyclerView recyclerViewPlans = null;
	private ETicketPlanAdapter eTicketPlanAdapter = null;
	private String eTicketCustomerID, fairId, fairName;
	private Button btnImportToPhone = null;
	private String selectedPlanID = "";
	/**
	 * Comma-joined barcode IDs of the selected tickets, rebuilt on every import press by
	 * checkSelectedPlan and sent by the import call; empty means nothing was chosen.
	 */
	private String presoldBarcodeIds = "";

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_eticket_plans);
		initControls ();
	}

	private void initControls () {
		// The launching screen must supply all three keys; parseInt in onTaskComplete later needs
		// FairID to be a plain integer string.
		Bundle bundle = getIntent ().getExtras ();
		fairId = bundle.getString ("FairID");
		eTicketCustomerID = bundle.getString ("ETicketCustomerID");
		fairName = bundle.getString ("FairName");

		ImageView imgActionLeft = (ImageView) findViewById (R.id.imgActionLeft);
		imgActionLeft.setOnClickListener (this);

		btnImportToPhone = findViewById (R.id.btnImportToPhone);
		btnImportToPhone.setOnClickListener (this);

		recyclerViewPlans = findViewById (R.id.recyclerViewPlans);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager (this);
		recyclerViewPlans.setLayoutManager (linearLayoutManager);
		// Rows come from the application-wide list filled by the welcome screen's details call;
		// checkSelectedPlan later reads the selected flags from that same list.
		eTicketPlanAdapter = new ETicketPlanAdapter (this, AppGuestMM.eTicketDetailsArrayList);
		recyclerViewPlans.setAdapter (eTicketPlanAdapter);
	}

	private void callImportETicketToPhoneWebService () {
		// The progress dialog opened here is closed in onTaskComplete on both the success and the
		// failure path.
		Utility.showProgress (null, ETicketPlansActivity.this);
		NetworkTask mNetworkTask = new NetworkTask (ETicketPlansActivity.this);
		mNetworkTask.setmCallback (ETicketPlansActivity.this);
		mNetworkTask.setGet (false);
		NetworkParam mNetworkParam = new NetworkParam ();
		// The POST body holds the fair, the customer and the comma-joined barcode IDs; the request
		// code is the last executor argument so the callbacks can match the reply.
		mNetworkTask.setRequest (mNetworkParam.importETicketToPhoneParams (fairId, eTicketCustomerID,
				presoldBarcodeIds).toString ());
		mNetworkTask.executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR,
				mNetworkParam.getMainUrl () + mNetworkParam.getImportEticketToPhone (),
				String.valueOf (REQUEST_IMPORT_E_TICKET_TO_PHONE));
	}

	@Override
	public ClsNetworkResponse doBackGround (ClsNetworkResponse mClsResponse) {
		// A response already marked failed is returned as is, so its message reaches the toast in
		// onTaskComplete; otherwise the body is parsed and its success flag reset from the server
		// status. Any other request code yields null.
		int mRequestCode = mClsResponse.getRequestCode ();
		switch (mRequestCode) {
			case REQUEST_IMPORT_E_TICKET_TO_PHONE:
				if (!mClsResponse.isSuccess ()) {
					return mClsResponse;
				}
				return parsingImportTophoneResponse (mClsResponse);
		}
		return null;
	}

	private ClsNetworkResponse parsingImportTophoneResponse (ClsNetworkResponse clsResponse) {
		// A missing response or body is replaced by a new failed response carrying the generic
		// connection message, so this method never returns null.
		if (clsResponse != null && clsResponse.getResult_String () != null) {
			String jsonResponse = clsResponse.getResult_String ();
			JSONObject jObject;
			try {
				jObject = new JSONObject (jsonResponse);
				JSONObject jObject_ImportEticketToPhoneResult = jObject.getJSONObject ("ImportEticketToPhoneResult");
				JSONObject jObject_resultStatus = jObject_ImportEticketToPhoneResult.getJSONObject ("resultStatus");
				// Only Status 1 counts as success. optInt gives 0 when the key is absent, so a
				// reply without a status fails and shows StatusMessage, or an empty string if that
				// is absent too.
				if (jObject_resultStatus.optInt ("Status") == 1) {
					clsResponse.setSuccess (true);
				} else {
					clsResponse.setDispMessage (jObject_resultStatus.optString ("StatusMessage"));
					clsResponse.setSuccess (false);
				}
			} catch (JSONException e) {
				e.printStackTrace ();
				clsResponse.setDispMessage (e.toString ());
				clsResponse.setSuccess (false);
			} catch (Exception ex) {
				ex.printStackTrace ();
				clsResponse.setDispMessage (ex.toString ());
				clsResponse.setSuccess (false);
			}
			return clsResponse;
		} else {
			ClsNetworkResponse mNetworkResponse = new ClsNetworkResponse ();
			mNetworkResponse.setSuccess (false);
			mNetworkResponse.setDispMessage (getResources ().getString (R.string.problem_in_connection));
			return mNetworkResponse;
		}
	}

	@Override
	public void onTaskComplete (ClsNetworkResponse clsResponse) {
		if (clsResponse != null && clsResponse.isSuccess ()) {
			int mRequestCode = clsResponse.getRequestCode ();
			switch (mRequestCode) {
				case REQUEST_IMPORT_E_TICKET_TO_PHONE:
					Utility.cancelProgress ();
					// After a successful import the shared list is emptied and this fair becomes
					// the saved selection.
					AppGuestMM.eTicketDetailsArrayList.clear ();
					AppGuestMM.preferenceData.setValueInt (PreferenceData.SELECTED_FAIR_ID, Integer.parseInt (fairId));
					AppGuestMM.preferenceData.setValue (PreferenceData.SELECTED_FAIR_NAME, fairName);

					Intent intent = new Intent(ETicketPlansActivity.this, MainFragmentActivity.class);
					intent.putExtra("is_new_band_added", true);
					// NEW_TASK with CLEAR_TASK removes this screen and every screen beneath it, so
					// Back from the main screen cannot return here; the boolean extra is set for
					// the main screen to read.
					intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity (intent);
					finish();
					break;
			}
		} else {
			Utility.cancelProgress ();
			Utility.toast (clsResponse.getDispMessage (), ETicketPlansActivity.this);
		}
	}

	@Override
	public void onClick (View v) {
		switch (v.getId ()) {
			case R.id.imgActionLeft:
				finish ();
				break;

			case R.id.btnImportToPhone:
				checkSelectedPlan ();
				break;
		}
	}

	private void checkSelectedPlan () {
		// Reset first, so IDs from an earlier press cannot survive when nothing is selected now.
		presoldBarcodeIds = "";
		StringBuilder barCodes = new StringBuilder ();
		for (int i = 0; i < AppGuestMM.eTicketDetailsArrayList.size (); i++) {
			ClsETicketDetails clsETicketDetails = AppGuestMM.eTicketDetailsArrayList.get (i);
			if (clsETicketDetails.isSelected ()) {
				barCodes.append (clsETicketDetails.getPresoldBarcodeID () + ",");
			}
		}
		// The trailing comma is trimmed; for example, selected IDs 11 and 42 build "11,42," and
		// become "11,42". With no selection the string is empty, presoldBarcodeIds stays empty and
		// a toast is shown instead of a server call.
		String str = barCodes.toString ();
		if (str.endsWith (",")) {
			str = str.substring (0, str.length () - 1);
			presoldBarcodeIds = str;
		}

		if (Utility.isEmpty (presoldBarcodeIds)) {
			Utility.toast ("Please choose at least 1 ticket.", ETicketPlansActivity.this);
		} else {
			callImportETicketToPhoneWebService ();
		}
	}
}
