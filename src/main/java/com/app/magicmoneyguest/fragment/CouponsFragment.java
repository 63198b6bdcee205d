/*
 * Shows the current fair's coupons in a two-column grid and reloads them from the server when the
 * tab becomes visible, or on resume after the static isCheckCouponUsed flag is raised.
 * callGetListOfCouponsWebService hides the grid, shows the progress bar and starts a NetworkTask
 * with this fragment as callback. doBackGround parses a successful reply into clsCouponsArrayList
 * and saves reward stars and coupon-tab visibility to preferences. onTaskComplete then rebinds the
 * adapter, asks MainFragmentActivity to refresh the star count and coupon tab, and restores the
 * grid.
 */
package com.app.magicmoneyguest.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.activity.MainFragmentActivity;
import com.app.magicmoneyguest.adapter.CouponsRecyclerAdapter;
import com.app.magicmoneyguest.model.ClsCoupons;
import com.app.magicmoneyguest.network.AsyncTaskCompleteListener;
import com.app.magicmoneyguest.network.ClsNetworkResponse;
import com.app.magicmoneyguest.network.NetworkKey;
import com.app.magicmoneyguest.network.NetworkParam;
import com.app.magicmoneyguest.network.NetworkTask;
import com.app.magicmoneyguest.utilities.PreferenceData;
import com.app.magicmoneyguest.utilities.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponsFragment extends Fragment implements AsyncTaskCompleteListener, NetworkKey {

	/**
	 * Passed to the task as a string and matched again in doBackGround and onTaskComplete; any
	 * other code makes doBackGround return null.
	 */
	private static final int REQUEST_LIST_OF_COUPONS = 1;
	private ArrayList<ClsCoupons> clsCouponsArrayList = new ArrayList<ClsCoupons>();
	private RecyclerView recyclerViewCoupons = null;
	private CouponsRecyclerAdapter couponsRecyclerAdapter;
	private ProgressBar progressbar;
	/**
	 * Static, so another screen can set it without a reference to this fragment; onResume reloads
	 * once and clears it.
	 */
	public static boolean isCheckCouponUsed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_coupons, null);
		initControls(rootView);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resetting after the call means a later resume without a new signal does not refetch.
		if (isCheckCouponUsed)
		{
			callGetListOfCouponsWebService();
			isCheckCouponUsed=false;
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initControls(ViewGroup rootView) {
		recyclerViewCoupons = (RecyclerView) rootView.findViewById(R.id.recyclerViewCoupons);

		// Two columns, so for example 5 coupons lay out as 3 rows with the last row half full.
		recyclerViewCoupons.setLayoutManager(new GridLayoutManager(getActivity(), 2));
		recyclerViewCoupons.setNestedScrollingEnabled(false);
		setAdapter();
		progressbar = (ProgressBar) rootView.findViewById(R.id.progressbar);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the tab turns visible a new request is sent, so switching tabs repeatedly
		// refetches every time.
		if(isVisibleToUser){
			callGetListOfCouponsWebService();
		}
	}

	private void setAdapter() {

		// The adapter holds the same list object that parsing clears and refills, so rebinding
		// shows the latest parse.
		couponsRecyclerAdapter = new CouponsRecyclerAdapter(getActivity(), clsCouponsArrayList);
		recyclerViewCoupons.setAdapter(couponsRecyclerAdapter);

	}

	public void callGetListOfCouponsWebService() {

		// The null checks let this run before onCreateView has created the views, for example from
		// setUserVisibleHint.
		if (recyclerViewCoupons != null ) {
			recyclerViewCoupons.setVisibility(View.GONE);
		}
		if (progressbar != null) {
			progressbar.setVisibility(View.VISIBLE);
		}
		NetworkTask networkTask = new NetworkTask(getActivity());
		networkTask.setmCallback(this);
		networkTask.setGet(false);
		NetworkParam networkParam = new NetworkParam();
		// The saved fair id is concatenated into a string, so an id of 12 is sent as "12".
		networkTask.setRequest(networkParam.getListOfCouponsParams(""+ AppGuestMM.preferenceData.getValueIntFromKey(PreferenceData.MAIN_FAIR_ID))
				.toString());
		networkTask.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR,
				new String[]{
						networkParam.getMainUrl()
								+ networkParam.getListOfCoupons(),
						String.valueOf(REQUEST_LIST_OF_COUPONS) });
	}

	@Override
	public ClsNetworkResponse doBackGround(ClsNetworkResponse result) {
		switch (result.getRequestCode()) {
			case REQUEST_LIST_OF_COUPONS:

				if (result.isSuccess()) {

					return parsingGetListOFCouponsResponse(result);
				} else {
					return result;
				}

		}

		return null;
	}

	private ClsNetworkResponse parsingGetListOFCouponsResponse(ClsNetworkResponse result){
		// A missing reply string becomes a new failed response with the connection-problem text,
		// which onTaskComplete shows as a toast.
		if (result == null || result.getResult_String() == null) {
			result = new ClsNetworkResponse();
			result.setSuccess(false);
			result.setDispMessage(getResources().getString(
					R.string.problem_in_connection));
			return result;
		}

		try {
			JSONObject json = new JSONObject(result.getResult_String());

			JSONObject response = json
					.getJSONObject("GetListOfCouponsResult");
			JSONObject jsonResultStatus = response.getJSONObject("resultStatus");


			// Any status other than 1 passes the server's StatusMessage through as the failure
			// text.
			if (jsonResultStatus.optInt("Status") == 1) {
				// Missing stars are stored as 0. They are saved only when the status is a success.
				int rewardStars=response.optInt("RewardsStars");
				AppGuestMM.preferenceData.setValueInt(PreferenceData.TOTAL_REWARD_STARS,rewardStars);

				JSONArray jsonArray = response.getJSONArray("CouponsList");

				// Cleared only on a successful status, so a failed reload keeps the previously
				// shown coupons.
				clsCouponsArrayList.clear();
				if (jsonArray!=null && jsonArray.length()>0) {

					for (int i=0; i<jsonArray.length(); i++)
					{
						JSONObject jsonObject=jsonArray.getJSONObject(i);

						ClsCoupons clsCoupon= new ClsCoupons();

						clsCoupon.setBarcode(jsonObject.optString("Barcode"));
						clsCoupon.setCredits(jsonObject.optInt("Credits"));
						clsCoupon.setDescription(jsonObject.optString("Description"));
						clsCoupon.setID(jsonObject.optInt("ID"));
						clsCoupon.setImageURL(jsonObject.optString("ImageURL"));
						clsCoupon.setFastPassEnabled(jsonObject.optBoolean("IsFastPassEnabled"));
						clsCoupon.setPOPEnabled(jsonObject.optBoolean("IsPOPEnabled"));
						clsCoupon.setIsPlan(jsonObject.optBoolean("IsPlan"));
						clsCoupon.setIsUsed(jsonObject.optBoolean("IsUsed"));
						clsCoupon.setTitle(jsonObject.optString("Title"));

						clsCouponsArrayList.add(clsCoupon);
					}
				}else {
					// An empty coupon list hides the coupon tab; checkCouponTabAvailable in
					// onTaskComplete then acts on this flag.
					AppGuestMM.preferenceData.setValueBoolean(PreferenceData.IS_COUPON_TAB_VISIBLE,false);
				}
				result.setSuccess(true);
			} else {
				result.setDispMessage(jsonResultStatus.optString("StatusMessage"));
				result.setSuccess(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result.setDispMessage(e.toString());
			result.setSuccess(false);
		} catch (Exception e) {
			e.printStackTrace();
			result.setDispMessage(e.toString());
			result.setSuccess(false);
		}

		return result;
	}


@Override
public void onTaskComplete(ClsNetworkResponse result) {

	// A null result also lands here, but only a non-null one is toasted.
	if (result == null || !result.isSuccess()) {
		if (progressbar != null && recyclerViewCoupons!= null) {
			progressbar.setVisibility(View.GONE);
			recyclerViewCoupons.setVisibility(View.VISIBLE);
		}
		if (getActivity() != null && result != null) {
			Utility.toast(result.getDispMessage(), getActivity());
		}
		return;
	}

	switch (result.getRequestCode()) {
		case REQUEST_LIST_OF_COUPONS:

			// A new adapter is built over the refilled list rather than notifying the old one.
			setAdapter();
			if (getActivity() != null) {
				((MainFragmentActivity) getActivity()).updateRewardStarsOnTabTitle();
				((MainFragmentActivity)getActivity()).checkCouponTabAvailable();
			}
			progressbar.setVisibility(View.GONE);
			recyclerViewCoupons.setVisibility(View.VISIBLE);
			break;

	}
}

}
