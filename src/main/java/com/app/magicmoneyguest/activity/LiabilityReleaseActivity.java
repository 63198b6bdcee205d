/*
 * Shows the selected event's liability-release text and a circular event icon, then sends the
 * guest on to the next screen of whichever flow opened it, or just closes on cancel. The launching
 * intent must carry the origin code and the fair details; onClick reads them again when choosing
 * the next screen. The guest's choice is not returned as an activity result but stored in the
 * shared AppGuestMM.IS_AGREE_ON_LIABILITY_RELEASE flag, which other screens can read.
 */
package com.app.magicmoneyguest.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.activity.payviaphone.WelcomeToPBPActivity;
import com.app.magicmoneyguest.activity.redeemticket.ETicketPlansActivity;
import com.app.magicmoneyguest.activity.scanreciept.ScanReceiptActivity;
import com.app.magicmoneyguest.interfaces.KeyInterface;
import com.app.magicmoneyguest.network.NetworkKey;
import com.app.magicmoneyguest.utilities.PreferenceData;
import com.app.magicmoneyguest.utilities.Utility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class LiabilityReleaseActivity extends Activity implements KeyInterface, NetworkKey, View.OnClickListener {

    /**
     * Origin code from the "is_come_from" extra, compared in onClick against FROM_ADD_BAND,
     * FROM_PAY_BY_PHONE and FROM_ETicket to pick the next screen; it is 0 when the extra is
     * absent, since Bundle.getInt defaults to 0.
     */
    private int isComeFrom = 0;
    private Intent intent = null;
    private String fairId;
    private String eTicketCustomerID;     //Used For Eticket
    private String fairName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liability_release);
        initControls();
    }

    private void initControls() {
        // getExtras is used without a null check, so the launching intent must always carry
        // extras.
        Bundle bundle = getIntent().getExtras();
        isComeFrom = bundle.getInt("is_come_from");
        fairId = bundle.getString("FairID");
        eTicketCustomerID = bundle.getString("ETicketCustomerID");
        fairName = bundle.getString("FairName");

        ((LinearLayout) findViewById(R.id.linCancel)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linAgree)).setOnClickListener(this);

        ImageView imgEventIcon = (ImageView) findViewById(R.id.imgEventIcon);
        TextView txtLiabilityText = (TextView) findViewById(R.id.txtLiabilityText);

        // The liability text is stored in preferences as HTML; LinkMovementMethod makes any links
        // inside it tappable instead of plain styled text.
        txtLiabilityText.setText(Html.fromHtml(AppGuestMM.preferenceData.getValueFromKey(PreferenceData.SELECTED_EVENT_LIABILITY_TEXT)));
        txtLiabilityText.setMovementMethod(LinkMovementMethod.getInstance());

        // With no stored icon URL the placeholder drawable itself is loaded, so it gets the same
        // circular crop as a downloaded icon.
        if (Utility.isEmpty(AppGuestMM.preferenceData.getValueFromKey(PreferenceData.SELECTED_EVENT_ICON))) {
            Glide.with(this).asBitmap().load(R.drawable.bg_coupon_details).centerCrop().placeholder(R.drawable.bg_coupon_details).centerCrop().into(new BitmapImageViewTarget(imgEventIcon) {
                // Overrides setResource so the decoded bitmap is wrapped in a
                // RoundedBitmapDrawable with setCircular(true) rather than shown square; a null
                // bitmap leaves the view unchanged.
                @Override
                protected void setResource(Bitmap resource) {
                    if (resource != null) {
                        try {
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            imgEventIcon.setImageDrawable(circularBitmapDrawable);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            // Loads the stored icon URL, showing the placeholder until the download finishes, then
            // applies the same circular rendering.
            Glide.with(this).asBitmap().load(AppGuestMM.preferenceData.getValueFromKey(PreferenceData.SELECTED_EVENT_ICON)).centerCrop().placeholder(R.drawable.bg_coupon_details).centerCrop().into(new BitmapImageViewTarget(imgEventIcon) {
                @Override
                protected void setResource(Bitmap resource) {
                    if (resource != null) {
                        try {
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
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
            case R.id.linAgree: {
                // The shared flag is set before navigating, so the next screen can read that the
                // guest agreed.
                AppGuestMM.IS_AGREE_ON_LIABILITY_RELEASE = true;
                if (isComeFrom == FROM_ADD_BAND) {
                    AppGuestMM.isManualMode = false;
                    intent = new Intent(this, ScanReceiptActivity.class);
                } else if (isComeFrom == FROM_PAY_BY_PHONE) {
                    intent = new Intent(this, WelcomeToPBPActivity.class);
                    intent.putExtra("ClassicToPBP", false);
                    intent.putExtra("my_wrist_band", 0);
                } else if (isComeFrom == FROM_ETicket) {
                    intent = new Intent(this, ETicketPlansActivity.class);
                    intent.putExtra("ETicketCustomerID", eTicketCustomerID);
                    intent.putExtra("FairID", fairId);
                    intent.putExtra("FairName", fairName);
                }
                startActivity(intent);
                // Finishing removes this screen, so Back from the next screen does not return to
                // the release.
                finish();
            }
            break;
            case R.id.linCancel: {
                // Cancel resets the shared flag, so an earlier agreement does not carry over to
                // this attempt.
                AppGuestMM.IS_AGREE_ON_LIABILITY_RELEASE = false;
                finish();
            }
            break;
        }
    }
}
