/*
 * Entry screen for an e-ticket deep link: it checks that the guest is logged in, pulls the
 * customer ID and fair ID out of the link, and asks the server for that customer's unredeemed
 * tickets. The parsed tickets replace the contents of AppGuestMM.eTicketDetailsArrayList, which
 * the plans and kiosk screens opened from here then read, and the count is shown once the call
 * returns. The tickets' liability-release text and flag are saved to preferences. The import
 * button uses that flag to choose between the liability screen and the plans screen, passing the
 * same three extras either way. Close resets the task to the main screen.
 */
package com.app.magicmoneyguest.activity.redeemticket;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.activity.LiabilityReleaseActivity;
import com.app.magicmoneyguest.activity.MainFragmentActivity;
import com.app.magicmoneyguest.interfaces.KeyInterface;
import com.app.magicmoneyguest.model.ClsETicketDetails;
import com.app.magicmoneyguest.network.AsyncTaskCompleteListener;
import com.app.magicmoneyguest.network.ClsNetworkResponse;
import com.app.magicmoneyguest.network.NetworkKey;
import com.app.magicmoneyguest.network.NetworkParam;
import com.app.magicmoneyguest.network.NetworkTask;
import com.app.magicmoneyguest.utilities.PreferenceData;
import com.app.magicmoneyguest.utilities.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeRedeemTicketActivity extends Activity implements AsyncTaskCompleteListener, NetworkKey,
		KeyInterface, View.OnClickListener {
	private static final int REQUEST_GET_E_TICKET_DETAILS = 1;
	private TextView txtTicketCount = null;
	/**
	 * fairName starts empty and is set from each parsed ticket, so after a call it holds the last
	 * ticket's fair name; eTicketCustomerID starts null.
	 */
	private String eTicketCustomerID, fairName = "";
	private String fairId;
	/**
	 * Shared by all click branches; each branch assigns it before use.
	 */
	private Intent intent;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_welcome_import_to_phone);
		initControls ();
	}

	private void initControls () {
		// The agreement flag is cleared every time this screen opens, before any early exit.
		AppGuestMM.IS_AGREE_ON_LIABILITY_RELEASE = false;
		if (!AppGuestMM.preferenceData.getValueBooleanFromKey (PreferenceData.IS_LOGGED_IN)) {
			Utility.toast ("Please login first to add in Magic Money.", WelcomeRedeemTicketActivity.this);
			finish ();
			return;
		}

		Intent intent = getIntent ();
		intent.getAction ();
		Uri data = intent.getData ();
		if (data == null) {
			finish ();
			return;
		}
		Utility.log ("Deep link URL", data.toString ());
		// The deep link carries the customer ID and the fair ID, separated by an encoded '&'
		String[] ticket = data.toString ().split ("eticketcustomerID=");
		// A link without the customer marker, or without a non-empty value on both sides of the
		// fair marker, closes the screen without a call. For example,
		// "...eticketcustomerID=77%26FairID=5" gives customer 77 and fair 5.
		if (ticket.length < 2) {
			finish ();
			return;
		}
		String eticket = ticket[1];
		String[] fair = eticket.split ("%26FairID=");
		if (fair.length < 2 || Utility.isEmpty (fair[0]) || Utility.isEmpty (fair[1])) {
			finish ();
			return;
		}
		eTicketCustomerID = fair[0];
		fairId = fair[1];

		// Views are looked up only after the link checks pass; finish() does not end onCreate, so
		// each early exit returns before reaching here.
		txtTicketCount = (TextView) findViewById (R.id.txtTicketCount);

		Button btnImportToPhone = (Button) findViewById (R.id.btnImportToPhone);
		btnImportToPhone.setOnClickListener (this);

		Button btnRedeem = (Button) findViewById (R.id.btnRedeem);
		btnRedeem.setOnClickListener (this);

		ImageView imgClose = (ImageView) findViewById (R.id.imgClose);
		imgClose.setOnClickListener (this);

		callGetETicketDetailsWebService ();
	}

	private void callGetETicketDetailsWebService () {
		Utility.showProgress (null, WelcomeRedeemTicketActivity.this);
		NetworkTask mNetworkTask = new NetworkTask (WelcomeRedeemTicketActivity.this);
		mNetworkTask.setmCallback (WelcomeRedeemTicketActivity.this);
		mNetworkTask.setGet (false);
		NetworkParam mNetworkParam = new NetworkParam ();
		mNetworkTask.setRequest (mNetworkParam.getETicketDetailsParams (fairId, eTicketCustomerID).toString ());
		// The request code goes with the task so the callbacks can tell this reply apart.
		mNetworkTask.executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR,
				mNetworkParam.getMainUrl () + mNetworkParam.getETicketDetails (),
				String.valueOf (REQUEST_GET_E_TICKET_DETAILS));
	}

	@Override
	public ClsNetworkResponse doBackGround (ClsNetworkResponse mClsResponse) {
		// Failed transport responses pass through unchanged, and successful ones are parsed into
		// the shared list; any other request code gives null.
		int mRequestCode = mClsResponse.getRequestCode ();
		switch (mRequestCode) {
			case REQUEST_GET_E_TICKET_DETAILS:
				if (!mClsResponse.isSuccess ()) {
					return mClsResponse;
				}
				return parsingGetETicketDetailsResponse (mClsResponse);
		}
		return null;
	}

	private ClsNetworkResponse parsingGetETicketDetailsResponse (ClsNetworkResponse clsResponse) {
		// No response or no body gives a fresh failure carrying the generic connection message.
		if (clsResponse != null && clsResponse.getResult_String () != null) {
			String jsonResponse = clsResponse.getResult_String ();
			JSONObject jObject;
			try {
				jObject = new JSONObject (jsonResponse);
				JSONObject jObject_GetETicketDetailsResult = jObject.getJSONObject ("GetETicketDetailsResult");
				JSONObject jObject_resultStatus = jObject_GetETicketDetailsResult.getJSONObject ("resultStatus");
				if (jObject_resultStatus.optInt ("Status") == 1) {
					JSONArray jsonArray_ETicketDetailList = jObject_GetETicketDetailsResult.getJSONArray
							("ETicketDetailList");
					// An empty ETicketDetailList still counts as success and leaves whatever the
					// list held before. A missing one makes getJSONArray throw into the catch
					// below.
					if (jsonArray_ETicketDetailList != null && jsonArray_ETicketDetailList.length () > 0) {
						AppGuestMM.eTicketDetailsArrayList.clear ();
						for (int i = 0; i < jsonArray_ETicketDetailList.length (); i++) {
							JSONObject jsonObject_tempStore = jsonArray_ETicketDetailList.getJSONObject (i);
							ClsETicketDetails clsETicketDetails = new ClsETicketDetails ();
							// optString and optBoolean fill absent fields with an empty string or
							// false instead of failing the whole parse.
							clsETicketDetails.setBarcode (jsonObject_tempStore.optString ("Barcode"));
							clsETicketDetails.setETicketCustomerID (jsonObject_tempStore.optString
									("ETicketCustomerID"));
							clsETicketDetails.setEventDate (jsonObject_tempStore.optString ("EventDate"));
							clsETicketDetails.setEventImageURL (jsonObject_tempStore.optString ("EventImageURL"));
							clsETicketDetails.setEventName (jsonObject_tempStore.optString ("EventName"));
							clsETicketDetails.setEventStartDate (jsonObject_tempStore.optString ("EventStartDate"));
							clsETicketDetails.setFairImageURL (jsonObject_tempStore.optString ("FairImageURL"));
							clsETicketDetails.setFairName (jsonObject_tempStore.optString ("FairName"));
							clsETicketDetails.setPlanID (jsonObject_tempStore.optString ("PlanID"));
							clsETicketDetails.setPlanName (jsonObject_tempStore.optString ("PlanName"));
							clsETicketDetails.setPresoldBarcodeID (jsonObject_tempStore.optString
									("PresoldBarcodeID"));
							clsETicketDetails.setLiabilityLegalText (jsonObject_tempStore.optString ("LiabilityLegalText"));
							clsETicketDetails.setLiabilityReleaseEnabled(jsonObject_tempStore.optBoolean("IsLiabilityReleaseEnabled"));

							// These two preferences are overwritten for each ticket, so the last
							// ticket's liability settings decide which screen the import button
							// opens.
							AppGuestMM.preferenceData.setValue (PreferenceData.SELECTED_EVENT_LIABILITY_TEXT, clsETicketDetails.getLiabilityLegalText());
							AppGuestMM.preferenceData.setValueBoolean (PreferenceData.SELECTED_EVENT_LIABILITY_ENABLE, clsETicketDetails.isLiabilityReleaseEnabled());

							// Every ticket starts unselected; the plans screen builds its import
							// list from these flags.
							clsETicketDetails.setSelected (false);
							fairName = clsETicketDetails.getFairName ();
							AppGuestMM.eTicketDetailsArrayList.add (clsETicketDetails);
						}
					}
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
				case REQUEST_GET_E_TICKET_DETAILS:
					Utility.cancelProgress ();

					// Only the wording changes with the count: 1 gives "ticket" and any other
					// number gives "tickets".
					if (AppGuestMM.eTicketDetailsArrayList.size () == 1) {
						txtTicketCount.setText ("We found " + AppGuestMM.eTicketDetailsArrayList.size
								() + " unredeemed ticket in your\naccount! Choose one to import.");
					} else {
						txtTicketCount.setText ("We found " + AppGuestMM.eTicketDetailsArrayList.size
								() + " unredeemed tickets in your\naccount! Choose one to import.");
					}
					break;
			}
		} else {
			Utility.cancelProgress ();
			// These two exact server messages (case ignored) close the screen, and the toast below
			// still shows; any other message leaves the screen open.
			if (clsResponse.getDispMessage ().equalsIgnoreCase ("Tickets already redeemed.") || clsResponse
					.getDispMessage ().equalsIgnoreCase ("No Tickets Found.")) {
				finish ();
			}
			Utility.toast (clsResponse.getDispMessage (), WelcomeRedeemTicketActivity.this);
		}
	}

	@Override
	public void onClick (View v) {
		switch (v.getId ()) {
			case R.id.btnImportToPhone:
				// The flag was saved while parsing tickets. When it is true the liability screen
				// opens with FROM_ETicket as its origin; otherwise the plans screen opens
				// directly.
				if (AppGuestMM.preferenceData.getValueBooleanFromKey(PreferenceData.SELECTED_EVENT_LIABILITY_ENABLE))
				{
					intent = new Intent(WelcomeRedeemTicketActivity.this, LiabilityReleaseActivity.class);
					intent.putExtra("is_come_from", FROM_ETicket);
				}
				else
				{
					intent = new Intent(WelcomeRedeemTicketActivity.this, ETicketPlansActivity.class);
				}
				// Both targets get the same customer ID, fair ID and fair name extras; the plans
				// screen reads all three in its initControls.
				intent.putExtra ("ETicketCustomerID", eTicketCustomerID);
				intent.putExtra ("FairID", fairId);
				intent.putExtra ("FairName", fairName);
				startActivity (intent);
				break;
			case R.id.btnRedeem:
				// The kiosk screen gets no extras and reads the shared ticket list directly.
				intent = new Intent (WelcomeRedeemTicketActivity.this, RedeemTicketKioskActivity.class);
				startActivity (intent);
				break;

			case R.id.imgClose:
				intent = new Intent (WelcomeRedeemTicketActivity.this, MainFragmentActivity.class);
				// Clearing the task drops this screen and everything beneath it before the main
				// screen shows, and the custom animation replaces the default transition.
				intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity (intent);
				overridePendingTransition (R.anim.bt_slide_out_down, R.anim.bt_slide_in_up);
				finish ();
				break;

		}
	}
}
