/*
 * Shows one wristband's scan and transaction history one fair day at a time. initControls picks
 * the band from AppGuestMM.myAllWristbandList and posts a history request. The response goes to
 * doBackGround, which parses every entry into clsVisitHistoryArrayList and saves the fair's UTC
 * offset in preferences. onTaskComplete then shows the fair's current day. The arrow buttons step
 * dateString one day at a time, staying between the band's creation day and today. Each step
 * refills filterArrayList, the list the adapter displays, with the entries whose scan time falls
 * in that day's window.
 */
package com.app.magicmoneyguest.activity.manageband;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.adapter.VisitHistoryAdapter;
import com.app.magicmoneyguest.interfaces.KeyInterface;
import com.app.magicmoneyguest.model.ClsMyWristbands;
import com.app.magicmoneyguest.model.ClsScanLogTransferDetails;
import com.app.magicmoneyguest.model.ClsVisitHistory;
import com.app.magicmoneyguest.network.AsyncTaskCompleteListener;
import com.app.magicmoneyguest.network.ClsNetworkResponse;
import com.app.magicmoneyguest.network.NetworkKey;
import com.app.magicmoneyguest.network.NetworkParam;
import com.app.magicmoneyguest.network.NetworkTask;
import com.app.magicmoneyguest.utilities.PreferenceData;
import com.app.magicmoneyguest.utilities.Utility;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitHistoryActivity extends Activity implements View.OnClickListener, AsyncTaskCompleteListener,
		NetworkKey {

	private ListView listVisitHistory = null;
	private VisitHistoryAdapter visitHistoryAdapter = null;
	/**
	 * Holds the parsed entries for all days. It is cleared only when a response brings a non-empty
	 * scan array, so an empty array leaves earlier entries in place.
	 */
	private ArrayList<ClsVisitHistory> clsVisitHistoryArrayList = new ArrayList<ClsVisitHistory>();

	private static final int REQUEST_VISIT_HISTORY = 1;
	/**
	 * Index into AppGuestMM.myAllWristbandList, read from the "my_wrist_band" extra.
	 */
	private int position;
	private ClsMyWristbands clsMyWristbands;
	private ImageView imgPreviousDate = null;
	private ImageView imgNextDate = null;
	private TextView txtDate = null;

	/**
	 * The fair date on screen, in the form Utility.incrementDecrementDays accepts. dateCreated
	 * holds the band's creation day in the same form, and the arrows stop when plain string
	 * equality with it holds.
	 */
	private String dateString = "";
	private String dateCreated = "";
	/**
	 * Hour at which a fair day begins, taken from "DayStartTime" during parsing. For example,
	 * "06:30" gives 6 and the minutes are dropped.
	 */
	private int dayStartHour;

	private TextView txtNoDataFound = null;

	private long StartDateMillis = 0;
	private long EndDateMillis = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visit_history);

		initControls();
	}

	private void initControls() {

		position = getIntent().getExtras().getInt("my_wrist_band");

		listVisitHistory = (ListView) findViewById(R.id.listVisitHistory);

		// ---------- initialize header view ------------
		ImageView imgActionLeft = (ImageView) findViewById(R.id.imgActionLeft);
		imgActionLeft.setImageResource(R.drawable.ic_action_back);
		imgActionLeft.setOnClickListener(this);

		TextView txtActionTitle = (TextView) findViewById(R.id.txtActionTitle);
		txtActionTitle.setText(getString(R.string.visit_history));
		
		txtNoDataFound=(TextView)findViewById(R.id.txtNoDataFound);

		ImageView imgActionRight = (ImageView) findViewById(R.id.imgActionRight);
		imgActionRight.setVisibility(View.GONE);

		imgPreviousDate = (ImageView) findViewById(R.id.imgPreviousDate);
		imgPreviousDate.setOnClickListener(this);
		imgNextDate = (ImageView) findViewById(R.id.imgNextDate);
		imgNextDate.setOnClickListener(this);
		txtDate = (TextView) findViewById(R.id.txtDate);

		// The request is sent only when the shared band list has entries. Otherwise no request is
		// made and the list stays empty.
		if (AppGuestMM.myAllWristbandList != null && AppGuestMM.myAllWristbandList.size() > 0) {
			clsMyWristbands = AppGuestMM.myAllWristbandList.get(position);
			callBandTransactionHistoryWebService();
		}

		// The adapter is given filterArrayList itself, which getDayWiseFilteredArrayList later
		// clears and refills in place. The adapter must exist before that method runs, because the
		// method calls setFilterList on it.
		visitHistoryAdapter = new VisitHistoryAdapter(this, filterArrayList);
		listVisitHistory.setAdapter(visitHistoryAdapter);

	}

	private void callBandTransactionHistoryWebService() {

		Utility.showProgress(null, VisitHistoryActivity.this);

		NetworkTask networkTask = new NetworkTask(this);
		networkTask.setmCallback(this);
		networkTask.setGet(false);

		NetworkParam netWorkParam = new NetworkParam();

		// Builds the request body from the band's fair id and RFID.
		String strReq = netWorkParam.visitHistoryParams("" + clsMyWristbands.getFairMasterID(),
				clsMyWristbands.getBandRFID()).toString();
		networkTask.setRequest(strReq);

		// The request code is passed as a string and comes back through getRequestCode, so
		// doBackGround and onTaskComplete can route the response.
		networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "" + netWorkParam.getMainUrl()
				+ netWorkParam.getGetBandTransactionHistory(), "" + REQUEST_VISIT_HISTORY);

	}

	@Override
	public ClsNetworkResponse doBackGround(ClsNetworkResponse clsResponse) {
		// Only REQUEST_VISIT_HISTORY is handled; any other code yields null. A failed response is
		// returned unparsed so its message reaches onTaskComplete.
		switch (clsResponse.getRequestCode()) {
		case REQUEST_VISIT_HISTORY:
			if (clsResponse.isSuccess()) {
				return parsingVisitHistoryResponse(clsResponse);
			} else {
				return clsResponse;
			}
		default:
			return null;
		}
	}

	private ClsNetworkResponse parsingVisitHistoryResponse(ClsNetworkResponse clsResponse) {
		if (clsResponse != null && clsResponse.getResult_String() != null) {
			try {
				JSONObject mainObj = new JSONObject(clsResponse.getResult_String());
				JSONObject resultObj = mainObj.getJSONObject("GetBandTransactionHistoryResult");
				JSONObject resultStatusObj = resultObj.getJSONObject("resultStatus");
				// A Status of 1 means the data is usable. Any other value passes StatusMessage on
				// as the display message and marks the response failed.
				if (resultStatusObj.optInt("Status") == 1) {

					String dayStartTime = resultObj.optString("DayStartTime");
					// A value without a leading number, such as an empty string, makes parseInt
					// throw. The generic catch below then turns the whole response into a failure.
					dayStartHour = Integer.parseInt(dayStartTime.split(":")[0]);
					String gmtDiff = resultObj.optString("FairTimeZoneOffsetMinutes");
					String symbol = "+";
					// Separates the sign from the minute offset so convertToHours receives a
					// non-negative number. "-330" gives symbol "-" and "330", while "330" keeps
					// "+". The stored preference is the sign followed by the converted hours.
					if (gmtDiff.contains("-")) {
						symbol = gmtDiff.substring(0, 1);
						gmtDiff = gmtDiff.substring(1);
					}

					gmtDiff = Utility.convertToHours(Integer.parseInt(gmtDiff));

					Utility.log("GMT difference", symbol + gmtDiff);

					AppGuestMM.preferenceData.setValue(PreferenceData.FAIR_TIME_ZONE_OFFSET_MINUTES, symbol + gmtDiff);

					JSONArray jsonListHistory = resultObj.getJSONArray("getBandScanInformation");
					if (jsonListHistory != null && jsonListHistory.length() > 0) {

						clsVisitHistoryArrayList.clear();

						for (int i = 0; i < jsonListHistory.length(); i++) {
							JSONObject mainHistoryInfo = jsonListHistory.getJSONObject(i);
							ClsVisitHistory clsScanHistory = new ClsVisitHistory();
							clsScanHistory.setId(mainHistoryInfo.optInt("ID"));
							clsScanHistory.setAttractionID(mainHistoryInfo.optString("AttractionID"));
							clsScanHistory.setDateOfScan(mainHistoryInfo.optString("DateOfScan"));
							clsScanHistory.setExhaust(mainHistoryInfo.optBoolean("IsExhaust"));
							clsScanHistory.setPOP(mainHistoryInfo.optBoolean("IsPOP"));
							clsScanHistory.setGate(mainHistoryInfo.optBoolean("IsGate"));
							clsScanHistory.setTip(mainHistoryInfo.optBoolean("IsTip"));
							clsScanHistory.setOriginalTransactionAmount(mainHistoryInfo
									.optDouble("OriginalTransactionAmount"));
							clsScanHistory.setTransactionAmount(mainHistoryInfo.optDouble("TransactionAmount"));
							clsScanHistory.setTransactionStateID(mainHistoryInfo.optString("TransactionStateID"));
							clsScanHistory.setAttractionName(mainHistoryInfo.getJSONObject("getAttractionDetail")
									.optString("Name"));

							// Scan time in epoch millis, parsed with the M/D/YYYY hh:mm:ss a
							// pattern. The day filter compares against this value.
							clsScanHistory.setDateMillis(Utility.getMillis(clsScanHistory.getDateOfScan(),
									KeyInterface.DATE_FORMAT_M_D_YYYY_HH_MM_SS_A));

							// Import and export scans become one row per transfer detail, each row
							// a copy of the scan. If such a scan has an empty transfer array, it
							// adds no row. Every other scan adds a single row with an empty
							// details object.
							if (clsScanHistory.getTransactionStateID().equals(KeyInterface.IMPORT)
									|| clsScanHistory.getTransactionStateID().equals(KeyInterface.EXPORT)) {

								JSONArray transDetailsArray = mainHistoryInfo
										.getJSONArray("BandScanLogTransferDetailsList");
								if (transDetailsArray != null && transDetailsArray.length() > 0) {

									for (int j = 0; j < transDetailsArray.length(); j++) {

										JSONObject transObj = transDetailsArray.getJSONObject(j);
										ClsScanLogTransferDetails clsScanLogTransferDetails = new ClsScanLogTransferDetails();
										clsScanLogTransferDetails.setAddOnType(transObj.optInt("AddOnType"));
										clsScanLogTransferDetails.setAttractionID(transObj.optString("AttractionID"));
										clsScanLogTransferDetails.setAttractionName(transObj.optString("AttractionName"));
										clsScanLogTransferDetails.setBandScanLogID(transObj.optString("BandScanLogID"));
										clsScanLogTransferDetails.setCredit(transObj.optDouble("Credit"));
										clsScanLogTransferDetails.setDateCreated(transObj.optString("DateCreated"));
										clsScanLogTransferDetails.setDateModified(transObj.optString("DateModified"));
										clsScanLogTransferDetails.setRemainingCount(transObj.optString("RemainingCount"));
										clsScanLogTransferDetails.setTransferredCount(transObj.optString("TransferredCount"));

										// Each detail gets its own copy of the scan, so counts set
										// for one row do not show up on rows built from the same
										// scan.
										ClsVisitHistory clonedScanHistory=cloneObject(clsScanHistory);
										
										if (clonedScanHistory.getTransactionStateID().equals(KeyInterface.IMPORT)) {
											// For imports, this looks for the band add-on summary
											// whose AddOnTypeID matches the detail's type. ULR and
											// fast-pass entries match on type alone, while a gate
											// entry must also have the same AttractionID. The
											// first match sets the copy's total count and replaces
											// the detail's remaining count with the band's current
											// one. Other add-on types match without changing
											// anything.
											JSONArray bandAddOnsArray = mainHistoryInfo.getJSONObject("getBandInfo")
													.getJSONArray("BandAddOnsSummaryList");
											if (bandAddOnsArray != null && bandAddOnsArray.length() > 0) {
												for (int k = 0; k < bandAddOnsArray.length(); k++) {
													JSONObject bandAddOnsObject = bandAddOnsArray.getJSONObject(k);

													if (clsScanLogTransferDetails.getAddOnType() == bandAddOnsObject
															.optInt("AddOnTypeID")) {
														if (clsScanLogTransferDetails.getAddOnType() == KeyInterface.ADDON_TYPE_ID_ULR) {
															clonedScanHistory.setPOPTotalCount(bandAddOnsObject.optInt("TotalCount"));
															clsScanLogTransferDetails.setRemainingCount(bandAddOnsObject
																	.optString("RemainingCount"));
															break;
														} else if (clsScanLogTransferDetails.getAddOnType() == KeyInterface.ADDON_TYPE_ID_FAST_PASS) {
															clonedScanHistory.setFastPassTotalCount(bandAddOnsObject
																	.optInt("TotalCount"));
															clsScanLogTransferDetails.setRemainingCount(bandAddOnsObject
																	.optString("RemainingCount"));
															break;
														} else if (clsScanLogTransferDetails.getAddOnType() == KeyInterface.ADDON_TYPE_ID_GATE) {
															if (bandAddOnsObject.optString("AttractionID").equals(
																	clsScanLogTransferDetails.getAttractionID())) {
																clonedScanHistory.setGateTotalCount(bandAddOnsObject
																		.optInt("TotalCount"));
																clsScanLogTransferDetails
																		.setRemainingCount(bandAddOnsObject
																				.optString("RemainingCount"));
																break;
															}
														}
													}
												}
											}
										}

										clonedScanHistory
												.setClsScanLogTransferDetails(clsScanLogTransferDetails);

										clsVisitHistoryArrayList.add(clonedScanHistory);

									}

								}

							} else {
								clsScanHistory.setClsScanLogTransferDetails(new ClsScanLogTransferDetails());
								clsVisitHistoryArrayList.add(clsScanHistory);
							}
						}
					}
					// Success is set even when no rows were produced, so the screen shows its
					// empty state rather than an error.
					clsResponse.setSuccess(true);
				} else {
					clsResponse.setDispMessage(resultStatusObj.optString("StatusMessage"));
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
			// A missing response or body is replaced with a new failed response carrying the
			// connection-problem text. No request code is set on this new object.
			clsResponse = new ClsNetworkResponse();
			clsResponse.setSuccess(false);
			clsResponse.setDispMessage(getResources().getString(R.string.problem_in_connection));
		}

		return clsResponse;
	}

	@Override
	public void onTaskComplete(ClsNetworkResponse clsResponse) {

		if (clsResponse != null && clsResponse.isSuccess()) {

			switch (clsResponse.getRequestCode()) {
			case REQUEST_VISIT_HISTORY:
				Utility.cancelProgress();

				// Today's date in fair time, using dayStartHour as the day boundary. The list
				// opens on this day.
				dateString = Utility.getTodayDateAsPerFairTime(dayStartHour, false);

				getDayWiseFilteredArrayList(dateString);

				txtDate.setText(getString(R.string.today));

				dateCreated = Utility.getRequestedDateAsPerFairTime(dayStartHour, clsMyWristbands.getDateCreated());

				// Today is the latest day, so Next starts hidden. Previous is also hidden when the
				// band was created today.
				imgNextDate.setVisibility(View.GONE);

				if (dateCreated.equalsIgnoreCase(dateString)) {
					imgPreviousDate.setVisibility(View.GONE);
				}

				break;

			}
		} else {
			Utility.cancelProgress();
			Utility.toast(clsResponse.getDispMessage(), VisitHistoryActivity.this);
		}

	}

	ArrayList<ClsVisitHistory> filterArrayList = new ArrayList<ClsVisitHistory>();

	/**
	 * Keeps the entries whose dateMillis lies in the inclusive window from the day's start to its
	 * end.
	 */
	private void getDayWiseFilteredArrayList(String date) {

		filterArrayList.clear();

		long StartDateMillis = getDayStartTimeInMillis(date);
		long EndDateMillis = getDayEndTimeMillis(date);

		Utility.log("StartDateMillis", "" + StartDateMillis);
		Utility.log("EndDateMillis", "" + EndDateMillis);

		if (clsVisitHistoryArrayList != null && clsVisitHistoryArrayList.size() > 0) {

			for (int i = 0; i < clsVisitHistoryArrayList.size(); i++) {

				ClsVisitHistory clsVisitHistory = clsVisitHistoryArrayList.get(i);

				if (clsVisitHistory.getDateMillis() >= StartDateMillis
						&& clsVisitHistory.getDateMillis() <= EndDateMillis) {

					Utility.log("Date->", clsVisitHistory.getDateOfScan() + " millis ->"
							+ clsVisitHistory.getDateMillis());
					filterArrayList.add(clsVisitHistory);
				}
			}

		}

		// filterArrayList is the same instance the adapter was built with, so the notify call is
		// what redraws the list.
		visitHistoryAdapter.setFilterList(filterArrayList);
		visitHistoryAdapter.notifyDataSetChanged();
		
		// With no entries for the day, the list is swapped for the "no data" text.
		if(filterArrayList.size()>0)
		{
			listVisitHistory.setVisibility(View.VISIBLE);
			txtNoDataFound.setVisibility(View.GONE);
		}else
		{
			listVisitHistory.setVisibility(View.GONE);
			txtNoDataFound.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Makes a shallow copy by creating a new instance of the runtime class and copying each field
	 * declared on that class. Fields inherited from a superclass are not copied. It returns null
	 * if instantiation or any field access throws.
	 */
	private ClsVisitHistory cloneObject(ClsVisitHistory obj)
	  {
	    try { ClsVisitHistory clone = obj.getClass().newInstance();
	      for (Field field : obj.getClass().getDeclaredFields()) {
	        field.setAccessible(true);
	        field.set(clone, field.get(obj));
	      }
	      return clone; } catch (Exception e) {
	    }
	    return null;
	  }
	

	/**
	 * Ends the fair day at one second before dayStartHour on the following date, in UTC. With
	 * dayStartHour 6 and date D, the end is D+1 05:59:59. With dayStartHour 0, hour -1 rolls back
	 * leniently to D 23:59:59.
	 */
	private long getDayEndTimeMillis(String date) {

		Calendar cal = Calendar.getInstance();
		TimeZone timeZone = TimeZone.getTimeZone("UTC");
		cal.setTimeZone(timeZone);

		SimpleDateFormat format = new SimpleDateFormat(KeyInterface.DATE_FORMAT_M_D_YYYY_HH_MM_SS);
		try {

			date = Utility.incrementDecrementDays(date, 1);

			// The text is parsed in the device's default zone, while the fields below are set in
			// UTC. The two zones can disagree on the date.
			Date SecondDate = format.parse(date + " 00:00:00");
			cal.setTime(SecondDate);

			int minHour = dayStartHour - 1;
			cal.set(Calendar.HOUR_OF_DAY, minHour);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);

			// When the device zone's short name shows a positive offset other than GMT+00:00,
			// midnight in device time falls on the previous UTC date. One day is added back to
			// restore the intended date.
			if (TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT).contains("+")
					&& !TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT).equals("GMT+00:00")) {
				cal.add(Calendar.DATE, 1);
			} 

		} catch (ParseException e) {
			e.printStackTrace();
		}

		// If parsing fails, the calendar still holds the current time, and that instant is
		// returned.
		return cal.getTime().getTime();
	}

	/**
	 * Starts the fair day at dayStartHour:00:00 UTC on the given date. The same positive-offset
	 * correction as getDayEndTimeMillis is applied, so both ends of the window stay on the same
	 * base date.
	 */
	private long getDayStartTimeInMillis(String date) {

		Calendar cal = Calendar.getInstance();
		TimeZone timeZone = TimeZone.getTimeZone("UTC");
		cal.setTimeZone(timeZone);

		SimpleDateFormat format = new SimpleDateFormat(KeyInterface.DATE_FORMAT_M_D_YYYY_HH_MM_SS);
		try {

			Date FirstDate = format.parse(date + " 00:00:00");
			cal.setTime(FirstDate);

			cal.set(Calendar.HOUR_OF_DAY, dayStartHour);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);

			if (TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT).contains("+")
					&& !TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT).equals("GMT+00:00")) {
				cal.add(Calendar.DATE, 1);
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return cal.getTime().getTime();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.imgActionLeft:
			finish();
			break;

		case R.id.imgPreviousDate:

			// Previous moves back one day until the band's creation date is reached, then hides
			// itself.
			if (!dateString.equals(dateCreated)) {

				dateString = Utility.incrementDecrementDays(dateString, -1);

				txtDate.setText(dateString);

				getDayWiseFilteredArrayList(dateString);

				if (dateString.equals(dateCreated)) {
					imgPreviousDate.setVisibility(View.GONE);
				}

				// Leaving today makes Next available again.
				if (!dateString.equalsIgnoreCase(Utility.getTodayDateAsPerFairTime(dayStartHour, false))) {
					imgNextDate.setVisibility(View.VISIBLE);
				}
			}

			break;

		case R.id.imgNextDate:
			// Next moves forward until today. On reaching today it hides itself and shows the
			// "today" label in place of the date.
			if (!dateString.equals(Utility.getTodayDateAsPerFairTime(dayStartHour, false))) {

				dateString = Utility.incrementDecrementDays(dateString, 1);

				txtDate.setText(dateString);

				getDayWiseFilteredArrayList(dateString);

				if (dateString.equalsIgnoreCase(Utility.getTodayDateAsPerFairTime(dayStartHour, false))) {
					imgNextDate.setVisibility(View.GONE);
					txtDate.setText(getString(R.string.today));
				}

				// Any day after the creation date makes Previous available again.
				if (!dateString.equals(dateCreated)) {
					imgPreviousDate.setVisibility(View.VISIBLE);
				}
			}

			break;

		default:
			break;
		}

	}

}
