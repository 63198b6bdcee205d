/*
 * Lists the guest's wristbands from the app-wide AppGuestMM.myAllWristbandList and refetches them
 * when the global isCallMainScreenAPI flag is raised. callGetListOfUserWristbandWebService shows
 * the progress bar, blocks touches on the window and starts a NetworkTask. The parse step saves
 * reward stars and coupon-tab visibility and stages the bands in pendingWristbands. onTaskComplete
 * copies them into the shared list, rebinds or notifies the adapter, refreshes the activity's tabs
 * and unblocks touches. Without a pending fetch, resume and tab visibility just rebind the adapter
 * to the shared list.
 */
package com.app.magicmoneyguest.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.activity.MainFragmentActivity;
import com.app.magicmoneyguest.adapter.MyWristbandRecyclerAdapter;
import com.app.magicmoneyguest.model.ClsMyWristbands;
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

import java.util.ArrayList;
import java.util.List;

public class MyWristbandsFragment extends Fragment implements
		View.OnClickListener, AsyncTaskCompleteListener, NetworkKey {

	private  RecyclerView recyclerViewBands = null;
	private MyWristbandRecyclerAdapter myWristbandAdapter = null;
	private static final int REQUEST_USER_WRISTBANDS = 1;
	private ProgressBar progressbar = null;
	private ViewGroup root;
	/**
	 * Chooses in onTaskComplete between building a new adapter and notifying the existing one.
	 */
	private boolean isRefresh;
	private RecyclerView.LayoutManager mLayoutManager;
	// Parsed off the UI thread; copied into the shared list in onTaskComplete.
	private volatile List<ClsMyWristbands> pendingWristbands = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		root = (ViewGroup) inflater.inflate(R.layout.activity_my_wristbands,
				null);

		initControls(root);
		return root;
	}

	private void initControls(ViewGroup root) {

		recyclerViewBands = (RecyclerView) root.findViewById(R.id.recyclerViewBands);
		mLayoutManager = new LinearLayoutManager(getActivity());
		recyclerViewBands.setLayoutManager(mLayoutManager);
		progressbar = (ProgressBar) root.findViewById(R.id.progressbar);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is global and cleared here, so only the first fragment to resume after it is
		// set does the fetch.
		if (AppGuestMM.isCallMainScreenAPI) {
			callGetListOfUserWristbandWebService(false);
			AppGuestMM.isCallMainScreenAPI =false;
		} else {
			if (root != null) {
				setAdapter();
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// While a fetch is pending, onResume handles the load, so this only rebinds to data
			// already held.
			if (!AppGuestMM.isCallMainScreenAPI) {
				if (root != null) {
					setAdapter();
				}
			}
		}
	}

	private void setAdapter() {
		// Binds straight to the shared static list, so any change to it elsewhere shows here after
		// a notify or rebind.
		myWristbandAdapter = new MyWristbandRecyclerAdapter(getActivity(), AppGuestMM.myAllWristbandList);
		recyclerViewBands.setAdapter(myWristbandAdapter);
	}

	public void callGetListOfUserWristbandWebService(boolean isRefresh) {

		this.isRefresh = isRefresh;
		if (progressbar != null) {
			progressbar.setVisibility(View.VISIBLE);
			// Touches stay blocked until onTaskComplete clears the flag; both steps run only when
			// progressbar exists, so they stay paired.
			getActivity().getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
		NetworkTask networkTask = new NetworkTask(getActivity());
		networkTask.setmCallback(this);
		networkTask.setGet(false);
		NetworkParam networkParam = new NetworkParam();
		networkTask.setRequest(networkParam.getListOfUserWristBandsParams(""
				+ AppGuestMM.preferenceData.getValueIntFromKey(PreferenceData.MAIN_FAIR_ID)).toString());
		networkTask.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR,
				new String[]{
						networkParam.getMainUrl()
								+ networkParam.getListOfUserWristBands(),
						String.valueOf(REQUEST_USER_WRISTBANDS)});
	}


	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		}

	}

	@Override
	public ClsNetworkResponse doBackGround(ClsNetworkResponse result) {

		switch (result.getRequestCode()) {
			case REQUEST_USER_WRISTBANDS:
				if (result.isSuccess()) {
					return parsingGetListOfUserWristbandsResponse(result);
				} else {
					return result;
				}
		}
		return null;
	}

	private ClsNetworkResponse parsingGetListOfUserWristbandsResponse(ClsNetworkResponse result) {

		if (result == null || result.getResult_String() == null) {
			result = new ClsNetworkResponse();
			result.setSuccess(false);
			result.setDispMessage(getResources().getString(R.string.problem_in_connection));
			return result;
		}
		try {
			JSONObject json = new JSONObject(result.getResult_String());
			JSONObject response = json
					.getJSONObject("GetListOfUserWristBandsResult");

			JSONObject jsonResultStatus = response.getJSONObject("resultStatus");

			// pendingWristbands is set only in this branch, so a failed status or parse error
			// leaves the shared list as it was.
			if (jsonResultStatus.optInt("Status") == 1) {
				// Stars and coupon-tab visibility are saved only when the status is a success.
				int  rewardStars = response.optInt("RewardsStars");
				AppGuestMM.preferenceData.setValueInt(PreferenceData.TOTAL_REWARD_STARS, rewardStars);

				boolean  isCouponsAvailable=response.optBoolean("IsCouponsAvailable");
				AppGuestMM.preferenceData.setValueBoolean(PreferenceData.IS_COUPON_TAB_VISIBLE,isCouponsAvailable);

				JSONArray jsonArray = response.getJSONArray("getBandInformationList");

				List<ClsMyWristbands> parsedBands = new ArrayList<ClsMyWristbands>();

				// With an empty array the success flag stays true from doBackGround's check, and
				// an empty staged list still clears the shared list.
				if (jsonArray!= null && jsonArray.length()>0) {

					for (int i=0; i<jsonArray.length(); i++)
					{
						JSONObject jsonObject=jsonArray.getJSONObject(i);
						parsedBands.add(Utility.parsingMyWristBandResponse(jsonObject));
					}
					result.setSuccess(true);
				}
				pendingWristbands = parsedBands;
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
		// Applying the staged list before checking success lets bands parsed in a success branch
		// replace the shared list, and nulling it stops a later callback from applying them twice.
		List<ClsMyWristbands> parsedBands = pendingWristbands;
		if (parsedBands != null) {
			pendingWristbands = null;
			AppGuestMM.myAllWristbandList.clear();
			AppGuestMM.myAllWristbandList.addAll(parsedBands);
			if (myWristbandAdapter != null) {
				myWristbandAdapter.notifyDataSetChanged();
			}
		}
		// Failures only toast; the progress bar and touch block are still cleared at the end of
		// this method.
		if (result == null || !result.isSuccess()) {
			if (getActivity() != null && result != null) {
				Utility.toast(result.getDispMessage(), getActivity());
			}
		} else {
			switch (result.getRequestCode()) {
				case REQUEST_USER_WRISTBANDS:
					if (getActivity() == null) {
						break;
					}

					// Redrawing the adapter is posted to the UI thread. A refresh builds a new
					// adapter, as does a first load; a later load notifies the one that exists.
					getActivity().runOnUiThread (new Runnable() {
						public void run() {
							if (isRefresh || myWristbandAdapter == null) {
								setAdapter();
							} else {
								if (root != null && myWristbandAdapter != null) {
									myWristbandAdapter.setList(AppGuestMM.myAllWristbandList);
									myWristbandAdapter.notifyDataSetChanged();
								}
							}
						}
					});
					((MainFragmentActivity) getActivity()).checkCouponTabAvailable();
					((MainFragmentActivity) getActivity()).updateRewardStarsOnTabTitle();

					break;
			}
		}
		// Runs for success and failure alike, so the window never stays untouchable after a reply.
		if (progressbar != null ) {
			progressbar.setVisibility(View.GONE);
			if (getActivity() != null) {
				getActivity().getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			}
		}
	}
}
