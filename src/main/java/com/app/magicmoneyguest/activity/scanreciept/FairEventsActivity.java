/*
 * Lets the guest pick which fair is active from the app-wide fair list held in AppGuestMM. Tapping
 * a row marks only that entry as selected, saves its ID and name to preferences, and closes the
 * screen; the back icon closes it without a change.
 */
package com.app.magicmoneyguest.activity.scanreciept;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.adapter.FairListAdapter;
import com.app.magicmoneyguest.model.ClsFairEvents;
import com.app.magicmoneyguest.utilities.PreferenceData;

/**
 * FairEventsActivity
 * file is used for user can select the fair they want to active currently
 */
public class FairEventsActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private ListView listEvents = null;
    private FairListAdapter eventAdapter = null;
    private ProgressBar progressbar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fair_event);
        initControls();
    }

    private void initControls() {
        listEvents = findViewById(R.id.listEvents);
        listEvents.setOnItemClickListener(this);

        progressbar = findViewById(R.id.progressbar);
        // The list comes from memory already loaded, so there is nothing to wait for and the
        // spinner stays hidden.
        progressbar.setVisibility(View.GONE);
        listEvents.setVisibility(View.VISIBLE);
        TextView txt = findViewById(R.id.txtActionTitle);
        txt.setText(getString(R.string.choose_event));
        ImageView imgBack = findViewById(R.id.imgActionLeft);
        imgBack.setImageResource(R.drawable.ic_action_back);
        imgBack.setOnClickListener(this);
        ImageView imgMenu = findViewById(R.id.imgActionRight);
        imgMenu.setVisibility(View.GONE);


        setAdapter();
    }

    private void setAdapter() {
        // The adapter wraps the shared static list, so the selection flags set in selectNewFair
        // are seen by any code that reads that list.
        eventAdapter = new FairListAdapter(this, AppGuestMM.clsFairEventsArrayList);
        listEvents.setAdapter(eventAdapter);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectNewFair(position);
    }


    private void selectNewFair(int position) {
        // Exactly one entry ends up selected. For a list of four and position 2, indices 0, 1 and
        // 3 are cleared, and index 2 is set and its ID and fair name are stored.
        for (int i = 0; i < AppGuestMM.clsFairEventsArrayList.size(); i++) {
            ClsFairEvents clsFairEvents = AppGuestMM.clsFairEventsArrayList.get(i);
            if (i == position) {
                clsFairEvents.setSelected(true);
                AppGuestMM.preferenceData.setValueInt(PreferenceData.SELECTED_FAIR_ID, clsFairEvents.getID());
                AppGuestMM.preferenceData.setValue(PreferenceData.SELECTED_FAIR_NAME, clsFairEvents.getFairName());

            } else {
                clsFairEvents.setSelected(false);
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                eventAdapter.notifyDataSetChanged();
            }
        });
        // The screen closes right after the refresh is posted; the saved preferences carry the
        // choice to other screens.
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgActionLeft:
                finish();
                break;
        }

    }
}
