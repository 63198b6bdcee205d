/*
 * Confirms how many wristbands the guest has added and shows the selected event's details, all
 * read from the static wristband list and from preferences saved earlier. The event cover is
 * loaded with Glide into the cover image, and the icon is loaded as a bitmap and drawn as a
 * circle. Continue opens the photo step on top of this screen; Buy more goes back to the events
 * list and closes this screen and the ones below it in the task.
 */
package com.app.magicmoneyguest.activity.scanreciept;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.utilities.PreferenceData;
import com.app.magicmoneyguest.utilities.Utility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class NoOFBandsActivity extends Activity implements View.OnClickListener {

    private TextView txtEventDuration;
    private TextView txtEventTime;
    private TextView txtEventLocation;
    private TextView txtEventName;
    private ImageView imgEventCover;
    private ImageView imgEventIcon;
    private Intent intent;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_of_wristband);
        initControls();
    }

    private void initControls() {
        TextView textView = findViewById(R.id.txtNoOfbands);
        // The count is the size of the app-wide wristband list at the moment the screen opens.
        textView.setText("" + AppGuestMM.clsUSerWristbandArrayList.size());
        imgEventCover = findViewById(R.id.imgEventCover);
        imgEventIcon = findViewById(R.id.imgEventIcon);
        txtEventName = findViewById(R.id.txtEventName);
        txtEventDuration = findViewById(R.id.txtEventDuration);
        txtEventTime = findViewById(R.id.txtEventTime);
        txtEventLocation = findViewById(R.id.txtEventLocation);
        Button btnContinueToEvent = findViewById(R.id.btnContinueToEvent);
        btnContinueToEvent.setOnClickListener(this);
        Button btnBuyMore = findViewById(R.id.btnBuyMore);
        btnBuyMore.setOnClickListener(this);
        TextView txtBandAddedMsg = findViewById(R.id.txtBandAddedMsg);

        // Only two or more bands get the plural text; both 1 and 0 show the singular message.
        if (AppGuestMM.clsUSerWristbandArrayList.size() > 1) {
            txtBandAddedMsg.setText(getString(R.string.wristbands_added));
        } else {
            txtBandAddedMsg.setText(getString(R.string.wristband_added));
        }

        setEventDetails();

    }

    private void setEventDetails() {
        // These values are read from preferences, where the chosen event was stored before this
        // screen opened.
        txtEventName.setText(AppGuestMM.preferenceData.getValueFromKey(PreferenceData.SELECTED_EVENT_NAME));
        txtEventDuration.setText(AppGuestMM.preferenceData.getValueFromKey(PreferenceData.SELECTED_EVENT_DURATION));
        txtEventLocation.setText(AppGuestMM.preferenceData.getValueFromKey(PreferenceData.SELECTED_EVENT_ADDRESS));
        // Fixed text, not read from the event data.
        txtEventTime.setText("Open Daily at");

        String eventCoverUrl = AppGuestMM.preferenceData.getValueFromKey(PreferenceData.SELECTED_EVENT_COVER_URL);
        // An empty cover URL falls back to a local drawable instead of a network load.
        if (Utility.isEmpty(eventCoverUrl)) {
            imgEventCover.setImageResource(R.drawable.bg_coupon_details);
        } else {
            Glide.with(this)
                    .load(eventCoverUrl)
                    .centerCrop()
                    .into(imgEventCover);
        }

        String eventIconUrl = AppGuestMM.preferenceData.getValueFromKey(PreferenceData.SELECTED_EVENT_ICON);
        // With no icon URL, the local drawable itself is loaded as a bitmap so it still passes
        // through the circular crop below.
        if (Utility.isEmpty(eventIconUrl)) {
            Glide
                    .with(this)
                    .asBitmap()
                    .load(R.drawable.bg_coupon_details)
                    .centerCrop()
                    .placeholder(R.drawable.bg_coupon_details)
                    .centerCrop()
                    .into(new BitmapImageViewTarget(imgEventIcon) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // The bitmap is wrapped in a RoundedBitmapDrawable with
                            // setCircular(true), so the square image is drawn as a circle; a null
                            // bitmap leaves the view as it was.
                            if (resource != null) {
                                try {
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    imgEventIcon.setImageDrawable(circularBitmapDrawable);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        } else {
            // With a URL, the placeholder shows until the download finishes, then the same
            // circular wrapping is applied.
            Glide
                    .with(this)
                    .asBitmap()
                    .load(eventIconUrl)
                    .centerCrop()
                    .placeholder(R.drawable.bg_coupon_details)
                    .centerCrop()
                    .into(new BitmapImageViewTarget(imgEventIcon) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            if (resource != null) {
                                try {
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    imgEventIcon.setImageDrawable(circularBitmapDrawable);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnContinueToEvent:
                // This screen stays on the back stack, so back from the photo step returns here.
                intent = new Intent(this, AddPhotosToAccountActivity.class);
                startActivity(intent);
                break;
            case R.id.btnBuyMore:
                intent = new Intent(this, EventsListActivity.class);
                startActivity(intent);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so back from the events list does not return to them.
                finishAffinity();
                break;
        }

    }
}
