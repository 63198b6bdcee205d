/*
 * Fills the screen from the selected-event values in AppGuestMM.preferenceData. It hides the
 * instruction text when that is empty and loads the cover and a circular icon with Glide, using a
 * local drawable when no URL is stored. Both action buttons go through goNext with FROM_ADD_BAND
 * or FROM_PAY_BY_PHONE. goNext sends the guest to LiabilityReleaseActivity when the event has a
 * release, and otherwise to ScanReceiptActivity or WelcomeToPBPActivity.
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
import com.app.magicmoneyguest.activity.LiabilityReleaseActivity;
import com.app.magicmoneyguest.activity.payviaphone.WelcomeToPBPActivity;
import com.app.magicmoneyguest.interfaces.KeyInterface;
import com.app.magicmoneyguest.utilities.PreferenceData;
import com.app.magicmoneyguest.utilities.Utility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Shows the event chosen in the events list, read from the preferences the list wrote, and lets
 * the guest add a wristband they bought or get a pay-by-phone card. When the event has a
 * liability release, the guest accepts it first.
 */
public class EventsDetailsActivity extends Activity implements KeyInterface, View.OnClickListener {

    private ImageView imgEventCover;
    private ImageView imgEventIcon;
    /**
     * Rebuilt on each goNext call, so it only ever holds the last screen started.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_details);
        initControls();
    }

    private void initControls() {
        // Reset on each entry so an earlier event's liability agreement is not carried to this one.
        AppGuestMM.IS_AGREE_ON_LIABILITY_RELEASE = false;
        ImageView imgActionLeft = (ImageView) findViewById(R.id.imgActionLeft);
        imgActionLeft.setImageResource(R.drawable.ic_action_back);
        imgActionLeft.setOnClickListener(this);

        TextView txtActionTitle = (TextView) findViewById(R.id.txtActionTitle);
        // The bar title shows the fair name, while the event name goes into txtEventName below.
        txtActionTitle.setText(AppGuestMM.preferenceData.getValueFromKey(PreferenceData.SELECTED_FAIR_NAME));

        ImageView imgActionRight = (ImageView) findViewById(R.id.imgActionRight);
        imgActionRight.setVisibility(View.GONE);

        imgEventCover = (ImageView) findViewById(R.id.imgEventCover);
        imgEventIcon = (ImageView) findViewById(R.id.imgEventIcon);

        ((TextView) findViewById(R.id.txtEventName)).setText(
                AppGuestMM.preferenceData.getValueFromKey(PreferenceData.SELECTED_EVENT_NAME));
        ((TextView) findViewById(R.id.txtEventDuration)).setText(
                AppGuestMM.preferenceData.getValueFromKey(PreferenceData.SELECTED_EVENT_DURATION));
        ((TextView) findViewById(R.id.txtEventLocation)).setText(
                AppGuestMM.preferenceData.getValueFromKey(PreferenceData.SELECTED_EVENT_ADDRESS));

        TextView txtEventInstruction = (TextView) findViewById(R.id.txtEventInstruction);
        String instruction = AppGuestMM.preferenceData.getValueFromKey(PreferenceData.SELECTED_EVENT_INSTRUCTION);
        // An empty instruction removes the view instead of leaving a blank gap.
        if (Utility.isEmpty(instruction)) {
            txtEventInstruction.setVisibility(View.GONE);
        } else {
            txtEventInstruction.setText(instruction);
        }

        ((Button) findViewById(R.id.btnAddWristband)).setOnClickListener(this);
        ((Button) findViewById(R.id.btnUsePhoneToPay)).setOnClickListener(this);

        // Runs last because it needs imgEventCover and imgEventIcon looked up first.
        setEventImages();
    }

    private void setEventImages() {
        String eventCoverUrl = AppGuestMM.preferenceData.getValueFromKey(PreferenceData.SELECTED_EVENT_COVER_URL);
        // Without a cover URL the local drawable is set directly. With one, Glide center-crops the
        // download and shows no placeholder while it loads.
        if (Utility.isEmpty(eventCoverUrl)) {
            imgEventCover.setImageResource(R.drawable.bg_coupon_details);
        } else {
            Glide.with(this).load(eventCoverUrl).centerCrop().into(imgEventCover);
        }

        String eventIconUrl = AppGuestMM.preferenceData.getValueFromKey(PreferenceData.SELECTED_EVENT_ICON);
        // The fallback drawable still goes through Glide so it gets the same crop and round shape
        // as a downloaded icon. A real URL shows that drawable as a placeholder until the load
        // ends.
        if (Utility.isEmpty(eventIconUrl)) {
            Glide.with(this).asBitmap().load(R.drawable.bg_coupon_details).centerCrop()
                    .into(new CircularImageTarget(imgEventIcon));
        } else {
            Glide.with(this).asBitmap().load(eventIconUrl).centerCrop()
                    .placeholder(R.drawable.bg_coupon_details)
                    .into(new CircularImageTarget(imgEventIcon));
        }
    }

    /**
     * Glide target that wraps each loaded bitmap in a RoundedBitmapDrawable set to circular, so
     * the icon is drawn round. As an inner class it uses the activity's resources.
     */
    private class CircularImageTarget extends BitmapImageViewTarget {

        private CircularImageTarget(ImageView imageView) {
            super(imageView);
        }

        @Override
        protected void setResource(Bitmap resource) {
            // A null bitmap leaves the view as it was.
            if (resource != null) {
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                getView().setImageDrawable(circularBitmapDrawable);
            }
        }
    }

    /**
     * With a liability release the guest goes through LiabilityReleaseActivity, which opens the
     * same next screen as below once they agree.
     */
    private void goNext(int isComeFrom) {
        // The liability check comes first, so either button passes through the release when it is
        // enabled. The chosen path travels in the is_come_from extra.
        if (AppGuestMM.preferenceData.getValueBooleanFromKey(PreferenceData.SELECTED_EVENT_LIABILITY_ENABLE)) {
            intent = new Intent(this, LiabilityReleaseActivity.class);
            intent.putExtra("is_come_from", isComeFrom);
        } else if (isComeFrom == FROM_ADD_BAND) {
            // The manual-mode flag is cleared only on this direct path; the liability path leaves
            // it unchanged.
            AppGuestMM.isManualMode = false;
            intent = new Intent(this, ScanReceiptActivity.class);
        } else {
            // Any isComeFrom other than FROM_ADD_BAND ends up here.
            intent = new Intent(this, WelcomeToPBPActivity.class);
            intent.putExtra("ClassicToPBP", false);
            intent.putExtra("my_wrist_band", 0);
        }
        // This screen is not finished, so Back from the next screen returns here.
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgActionLeft:
                finish();
                break;
            case R.id.btnAddWristband:
                goNext(FROM_ADD_BAND);
                break;
            case R.id.btnUsePhoneToPay:
                goNext(FROM_PAY_BY_PHONE);
                break;
        }
    }
}
