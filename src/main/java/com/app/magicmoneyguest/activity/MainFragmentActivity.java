/*
 * Runs the guest's home screen: a ViewPager with two or three fragment pages and matching tab
 * labels, the fair name as a tappable title, a reload button, and buttons to add a band and to log
 * out. Much of its state lives in AppGuestMM.preferenceData: the main fair, the star total and the
 * coupon-tab flag. The public checkCouponTabAvailable and updateRewardStarsOnTabTitle re-read
 * those values. Choosing a fair goes through UsersAllFairActivity and onActivityResult, which sets
 * the static reload flags only when the stored fair id actually changed. Logout asks for
 * confirmation and calls the server. On success it wipes the stored user data and restarts at
 * LoginActivity on a cleared task.
 */
package com.app.magicmoneyguest.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.activity.scanreciept.EventsListActivity;
import com.app.magicmoneyguest.fragment.CouponsFragment;
import com.app.magicmoneyguest.fragment.MyWristbandsFragment;
import com.app.magicmoneyguest.fragment.RewardsFragment;
import com.app.magicmoneyguest.interfaces.KeyInterface;
import com.app.magicmoneyguest.network.AsyncTaskCompleteListener;
import com.app.magicmoneyguest.network.ClsNetworkResponse;
import com.app.magicmoneyguest.network.NetworkKey;
import com.app.magicmoneyguest.network.NetworkParam;
import com.app.magicmoneyguest.network.NetworkTask;
import com.app.magicmoneyguest.utilities.PreferenceData;
import com.app.magicmoneyguest.utilities.Utility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home screen: the guest's wristbands, coupons and reward stars of one fair, as three tabs of
 * a ViewPager. The fragments are told which page is shown through setUserVisibleHint. The title
 * shows the fair and opens the fair list; the screen also adds a band and logs out.
 */
public class MainFragmentActivity extends FragmentActivity implements KeyInterface,
        View.OnClickListener, AsyncTaskCompleteListener, NetworkKey {

    /**
     * Codes for NetworkTask replies and for startActivityForResult are separate kinds. Both start
     * at 1 here, but they never meet in the same callback.
     */
    private static final int REQUEST_LOGOUT = 1;
    private static final int REQUEST_CHOOSE_FAIR = 2;

    private ViewPager viewPager = null;
    private MainPagerAdapter mainPagerAdapter = null;
    private TextView txtActionTitle = null;
    private TextView txtTabMyWristbands = null;
    private TextView txtTabCoupons = null;
    private TextView txtTabRewardStars = null;

    private MyWristbandsFragment myWristbandsFragment = null;
    private CouponsFragment couponsFragment = null;
    private RewardsFragment rewardsFragment = null;
    /**
     * The MAIN_FAIR_ID value at the moment the fair list opened. onActivityResult compares against
     * it to tell whether the user really switched fair.
     */
    private int fairIdBeforeChoice = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_fragment);

        Bundle bundle = getIntent().getExtras();
        // getBoolean gives false when the extra is absent, so ordinary launches keep the stored
        // main fair.
        if (bundle != null && bundle.getBoolean("is_new_band_added")) {
            // The band was added at the fair chosen in the events list, so the home screen now
            // shows that fair.
            AppGuestMM.preferenceData.setValueInt(PreferenceData.MAIN_FAIR_ID,
                    AppGuestMM.preferenceData.getValueIntFromKey(PreferenceData.SELECTED_FAIR_ID));
            AppGuestMM.preferenceData.setValue(PreferenceData.MAIN_FAIR_NAME,
                    AppGuestMM.preferenceData.getValueFromKey(PreferenceData.SELECTED_FAIR_NAME));
        }

        // Runs after the fair copy above, so setFairName inside initControls already reads the new
        // fair name.
        initControls();

        // -1 is the stored value for "no fair"; clearUserData writes it on logout, so the first
        // screen after a new login opens the fair list.
        if (AppGuestMM.preferenceData.getValueIntFromKey(PreferenceData.MAIN_FAIR_ID) == -1) {
            // No fair chosen yet: the fair list stores one, and the bands load on return.
            openFairList();
        } else {
            // MyWristbandsFragment loads the bands in its onResume.
            AppGuestMM.isCallMainScreenAPI = true;
        }
    }

    private void initControls() {
        txtActionTitle = (TextView) findViewById(R.id.txtActionTitle);
        txtActionTitle.setOnClickListener(this);
        setFairName();

        ImageView imgActionRight = (ImageView) findViewById(R.id.imgActionRight);
        imgActionRight.setImageResource(R.drawable.ic_action_reload);
        imgActionRight.setOnClickListener(this);

        ((Button) findViewById(R.id.btnLogout)).setOnClickListener(this);
        ((Button) findViewById(R.id.btnAddBand)).setOnClickListener(this);

        txtTabMyWristbands = (TextView) findViewById(R.id.txtTabMyWristbands);
        txtTabMyWristbands.setOnClickListener(this);
        txtTabCoupons = (TextView) findViewById(R.id.txtTabCoupons);
        txtTabCoupons.setOnClickListener(this);
        txtTabRewardStars = (TextView) findViewById(R.id.txtTabRewardStars);
        txtTabRewardStars.setOnClickListener(this);

        // Reuses fragments the FragmentManager restored after the activity was recreated;
        // FragmentPagerAdapter tags them "android:switcher:<pager id>:<item id>". This makes the
        // fields point at the fragments actually attached, and a new instance is used only when
        // none was found.
        myWristbandsFragment = (MyWristbandsFragment) findPagerFragment(FRAGMENT_MY_WRISTBANDS, new MyWristbandsFragment());
        couponsFragment = (CouponsFragment) findPagerFragment(FRAGMENT_COUPONS, new CouponsFragment());
        rewardsFragment = (RewardsFragment) findPagerFragment(FRAGMENT_REWARD_STARS, new RewardsFragment());

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Keeps all three pages alive, so a hidden and shown again coupon tab keeps its state.
        viewPager.setOffscreenPageLimit(2);
        mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mainPagerAdapter);
        // Keeps the tab highlight in step when the user swipes between pages instead of tapping a
        // tab.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelectedTab();
            }
        });

        // Must run after the adapter is set, because it may remove the coupons page and call
        // notifyDataSetChanged. The setSelectedTab below covers the case where nothing changed.
        checkCouponTabAvailable();
        updateRewardStarsOnTabTitle();
        setSelectedTab();
    }

    /**
     * itemId must parse as a long and must equal what getItemId returns for the same fragment, or
     * the lookup misses and a new fragment is used. A non-numeric key throws
     * NumberFormatException.
     */
    private Fragment findPagerFragment(String itemId, Fragment newFragment) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.viewPager + ":" + Long.parseLong(itemId));
        return fragment != null ? fragment : newFragment;
    }

    private void setFairName() {
        String fairName = AppGuestMM.preferenceData.getValueFromKey(PreferenceData.MAIN_FAIR_NAME);
        // An empty name, for example after logout cleared MAIN_FAIR_NAME, shows the choose-event
        // prompt instead.
        if (Utility.isEmpty(fairName)) {
            txtActionTitle.setText(getString(R.string.choose_event));
        } else {
            txtActionTitle.setText(fairName);
        }
    }

    private void openFairList() {
        // Captured before the list opens, because the list itself may overwrite MAIN_FAIR_ID.
        fairIdBeforeChoice = AppGuestMM.preferenceData.getValueIntFromKey(PreferenceData.MAIN_FAIR_ID);
        startActivityForResult(new Intent(this, UsersAllFairActivity.class), REQUEST_CHOOSE_FAIR);
    }

    /**
     * Shows the coupons tab only when the last reply of the fragments said the fair has coupons.
     */
    public void checkCouponTabAvailable() {
        boolean isCouponTabVisible = AppGuestMM.preferenceData.getValueBooleanFromKey(PreferenceData.IS_COUPON_TAB_VISIBLE);
        txtTabCoupons.setVisibility(isCouponTabVisible ? View.VISIBLE : View.GONE);
        // True only when the page list changed. The current index may then point at another
        // fragment: position 1 held coupons before removal and holds rewards after it. So the
        // highlight is recomputed.
        if (mainPagerAdapter.setCouponsShown(isCouponTabVisible)) {
            setSelectedTab();
        }
    }

    /**
     * Puts the stored number of reward stars in the title of the reward stars tab.
     */
    public void updateRewardStarsOnTabTitle() {
        // Shows 0 stars when no total has been stored yet.
        int totalStars = AppGuestMM.preferenceData.getValueIntFromKey(PreferenceData.TOTAL_REWARD_STARS, 0);
        txtTabRewardStars.setText(getString(R.string.reward_stars_tab, Utility.getFormattedNumbers(totalStars)));
    }

    private void setSelectedTab() {
        // Matches by identity against the three fields, so the fields and the adapter list must
        // hold the same instances. With coupons hidden, position 1 maps to rewardsFragment.
        Fragment current = mainPagerAdapter.getFragment(viewPager.getCurrentItem());
        setTabSelected(txtTabMyWristbands, current == myWristbandsFragment);
        setTabSelected(txtTabCoupons, current == couponsFragment);
        setTabSelected(txtTabRewardStars, current == rewardsFragment);
    }

    private void setTabSelected(TextView txtTab, boolean isSelected) {
        txtTab.setSelected(isSelected);
        txtTab.setTextColor(Utility.getColor(this, isSelected ? R.color.screens_tab_selected_text : R.color.screens_tab_text));
        txtTab.setBackgroundColor(Utility.getColor(this, isSelected ? R.color.screens_tab_selected_background : R.color.theme_blue));
    }

    private void reloadCurrentTab() {
        // Any page other than wristbands or coupons falls to the rewards branch.
        Fragment current = mainPagerAdapter.getFragment(viewPager.getCurrentItem());
        if (current == myWristbandsFragment) {
            myWristbandsFragment.callGetListOfUserWristbandWebService(true);
        } else if (current == couponsFragment) {
            couponsFragment.callGetListOfCouponsWebService();
        } else {
            rewardsFragment.callReloadStarsWebService();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHOOSE_FAIR) {
            setFairName();
            // The result code is ignored; only the stored id decides. Backing out of the list
            // leaves MAIN_FAIR_ID unchanged, so nothing reloads, while the title is still
            // refreshed.
            if (AppGuestMM.preferenceData.getValueIntFromKey(PreferenceData.MAIN_FAIR_ID) != fairIdBeforeChoice) {
                // Every tab shows the new fair: the bands and coupons load on resume, the stars now.
                AppGuestMM.isCallMainScreenAPI = true;
                CouponsFragment.isCheckCouponUsed = true;
                rewardsFragment.callReloadStarsWebService();
            }
        }
    }

    private void showLogoutConfirmDialog() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The negative button only dismisses the dialog; nothing is sent.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    callLogoutWebService();
                } else {
                    dialog.dismiss();
                }
            }
        };

        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.are_you_sure_want_to_log_out))
                .setPositiveButton(getString(R.string.yes), dialogClickListener)
                .setNegativeButton(getString(R.string.no), dialogClickListener)
                .show();
    }

    private void callLogoutWebService() {
        Utility.showProgress(null, this);
        NetworkTask networkTask = new NetworkTask(this);
        networkTask.setmCallback(this);
        networkTask.setGet(false);
        NetworkParam networkParam = new NetworkParam();
        networkTask.setRequest(networkParam.logOutParams().toString());
        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                networkParam.getMainUrl() + networkParam.getLogout(), String.valueOf(REQUEST_LOGOUT));
    }

    @Override
    public ClsNetworkResponse doBackGround(ClsNetworkResponse clsResponse) {
        // Only the logout reply is parsed. A failed transport keeps its own message, and other
        // codes yield null, which onTaskComplete ignores.
        if (clsResponse.getRequestCode() == REQUEST_LOGOUT) {
            if (clsResponse.isSuccess()) {
                return parsingLogoutResponse(clsResponse);
            } else {
                return clsResponse;
            }
        }
        return null;
    }

    private ClsNetworkResponse parsingLogoutResponse(ClsNetworkResponse clsResponse) {
        if (clsResponse == null || clsResponse.getResult_String() == null) {
            clsResponse = new ClsNetworkResponse();
            clsResponse.setSuccess(false);
            clsResponse.setDispMessage(getResources().getString(R.string.problem_in_connection));
            return clsResponse;
        }
        try {
            // A JSONException from a missing LogoutResult or resultStatus is the only parsing path
            // that marks the reply failed and keeps the user logged in. Otherwise the transport's
            // success value stands.
            JSONObject resultStatus = new JSONObject(clsResponse.getResult_String())
                    .getJSONObject("LogoutResult").getJSONObject("resultStatus");
            // The session ends on the phone whatever the server answered: one it already ended is over too.
            clsResponse.setDispMessage(resultStatus.optString("StatusMessage"));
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
    public void onTaskComplete(ClsNetworkResponse clsResponse) {
        Utility.cancelProgress();
        // Data is cleared only after the server replied. A failed call just shows its message and
        // leaves the user logged in.
        if (clsResponse != null && clsResponse.isSuccess()) {
            if (clsResponse.getRequestCode() == REQUEST_LOGOUT) {
                clearUserData();
                Intent intent = new Intent(this, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK drops the whole back stack, so Back cannot
                // return to a logged-in screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        } else if (clsResponse != null) {
            Utility.toast(clsResponse.getDispMessage(), this);
        }
    }

    /**
     * Forgets the user, their fair and everything cached for them.
     */
    private void clearUserData() {
        PreferenceData preferenceData = AppGuestMM.preferenceData;
        preferenceData.setValueBoolean(PreferenceData.IS_LOGGED_IN, false);
        preferenceData.setValue(PreferenceData.USER_ID, "");
        preferenceData.setValue(PreferenceData.USER_TOKEN, "");
        preferenceData.setValue(PreferenceData.EMAIL, "");
        preferenceData.setValueInt(PreferenceData.NO_OF_BANDS, 0);
        // Reset to -1 so that onCreate opens the fair list on the next login.
        preferenceData.setValueInt(PreferenceData.MAIN_FAIR_ID, -1);
        preferenceData.setValue(PreferenceData.MAIN_FAIR_NAME, "");
        preferenceData.setValueInt(PreferenceData.TOTAL_REWARD_STARS, 0);
        preferenceData.setValueBoolean(PreferenceData.IS_COUPON_TAB_VISIBLE, false);
        preferenceData.setValue(PreferenceData.VERIFICATION_PHOTO_URL, "");
        preferenceData.setValue(PreferenceData.aws_access_key, "");
        preferenceData.setValue(PreferenceData.aws_secret_key, "");
        preferenceData.setValue(PreferenceData.aws_bucket_name, "");
        // These shared in-memory lists live on AppGuestMM and outlast this activity, so they are
        // emptied here along with the preferences.
        AppGuestMM.myAllWristbandList.clear();
        AppGuestMM.clsUSerWristbandArrayList.clear();
        AppGuestMM.eTicketDetailsArrayList.clear();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtActionTitle:
                openFairList();
                break;
            case R.id.imgActionRight:
                reloadCurrentTab();
                break;
            case R.id.btnAddBand:
                // The static flags are set before startActivity, so EventsListActivity sees them
                // when it starts.
                EventsListActivity.IS_COME_FROM_MANAGE = true;
                EventsListActivity.IS_COME_FROM_FLOATING = true;
                startActivity(new Intent(this, EventsListActivity.class));
                overridePendingTransition(R.anim.bt_slide_in_up, R.anim.bt_slide_out_down);
                break;
            case R.id.btnLogout:
                showLogoutConfirmDialog();
                break;
            case R.id.txtTabMyWristbands:
                // Tab clicks look up the fragment's current position rather than a fixed index,
                // because the coupons page may be absent.
                viewPager.setCurrentItem(mainPagerAdapter.getPosition(myWristbandsFragment));
                break;
            case R.id.txtTabCoupons:
                viewPager.setCurrentItem(mainPagerAdapter.getPosition(couponsFragment));
                break;
            case R.id.txtTabRewardStars:
                viewPager.setCurrentItem(mainPagerAdapter.getPosition(rewardsFragment));
                break;
        }
    }

    /**
     * Pages in tab order; the coupons page is left out while the fair has no coupons. Each
     * fragment keeps its item id, so the pager finds it again when the list changes.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {

        /**
         * Order is wristbands, coupons, rewards. The list holds the activity's fields, which must
         * already be assigned when the adapter is built.
         */
        private final ArrayList<Fragment> fragments = new ArrayList<>();

        private MainPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager, FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);
            fragments.add(myWristbandsFragment);
            fragments.add(couponsFragment);
            fragments.add(rewardsFragment);
        }

        /**
         * @return whether the pages changed
         */
        private boolean setCouponsShown(boolean isShown) {
            // No change when the list already matches: isShown true with coupons present, or false
            // with them absent, returns false without notifying.
            if (isShown == fragments.contains(couponsFragment)) {
                return false;
            }
            if (isShown) {
                // Reinserted at index 1 to keep coupons between wristbands and rewards.
                fragments.add(1, couponsFragment);
            } else {
                fragments.remove(couponsFragment);
            }
            // Makes the pager call getItemPosition for each page and rebuild from the new list.
            notifyDataSetChanged();
            return true;
        }

        private Fragment getFragment(int position) {
            return fragments.get(position);
        }

        private int getPosition(Fragment fragment) {
            return fragments.indexOf(fragment);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Each fragment keeps a fixed id whatever its position. After coupons are removed,
            // rewards at position 1 still has its own id, so FragmentPagerAdapter finds the
            // existing fragment by tag instead of creating another.
            Fragment fragment = fragments.get(position);
            if (fragment == myWristbandsFragment) {
                return Long.parseLong(FRAGMENT_MY_WRISTBANDS);
            } else if (fragment == couponsFragment) {
                return Long.parseLong(FRAGMENT_COUPONS);
            }
            return Long.parseLong(FRAGMENT_REWARD_STARS);
        }

        @Override
        public int getItemPosition(Object object) {
            // A removed coupons fragment is not found and reports POSITION_NONE, so the pager
            // drops its page. The others report their new index; rewards moves from 2 to 1.
            int position = fragments.indexOf(object);
            return position == -1 ? PagerAdapter.POSITION_NONE : position;
        }

        @Override
        public int getCount() {
            // 3 with coupons shown, 2 without.
            return fragments.size();
        }
    }
}
