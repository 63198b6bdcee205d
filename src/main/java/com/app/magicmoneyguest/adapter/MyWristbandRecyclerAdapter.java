/*
 * Lists the user's wristbands or pay-by-phone accounts as RecyclerView cards, each with the fair
 * name, holder name, band id, credit balance, a circular profile photo and a nested list of
 * add-ons. onBindViewHolder fills a recycled holder from the ClsMyWristbands at that position and
 * restyles the whole card in pink or blue depending on isPayByPhone. Card taps and the two text
 * buttons start ManageWristbandActivity or ReloadBandActivity, passing only the adapter position
 * under MY_WRIST_BAND_POSITION. setList swaps the backing list without notifying, so the refresh
 * is left to the caller.
 */
package com.app.magicmoneyguest.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.activity.manageband.ManageWristbandActivity;
import com.app.magicmoneyguest.activity.manageband.ReloadBandActivity;
import com.app.magicmoneyguest.interfaces.KeyInterface;
import com.app.magicmoneyguest.model.ClsMyWristbands;
import com.app.magicmoneyguest.utilities.Utility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;

public class MyWristbandRecyclerAdapter extends RecyclerView.Adapter<MyWristbandRecyclerAdapter.ViewHolder> implements KeyInterface {

    private ArrayList<ClsMyWristbands> clsMyWristbandsArrayList = new ArrayList<>();
    private Context mContext;
    /**
     * Scratch value shared by every bind. It is recomputed from the current item each time, so it
     * carries no meaning from one row to the next.
     */
    private int bandAddonsListSize = 0;

    /**
     * Holds only the add-on adapter built most recently. Each card's nested RecyclerView keeps its
     * own reference to the adapter it was given.
     */
    private BandInfoAddonsAdapter bandInfoGateAddonsAdapter;

    /**
     * Shared by the button clicks of every holder; each click overwrites it before use.
     */
    private Intent intent;

    public MyWristbandRecyclerAdapter(Context context, ArrayList<ClsMyWristbands> myList) {

        this.clsMyWristbandsArrayList = myList;
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        return clsMyWristbandsArrayList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.list_item_my_bands, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolderFinal, int position) {

        ClsMyWristbands clsMyWristbandsObject = clsMyWristbandsArrayList.get(position);

        viewHolderFinal.txtFairName.setText(clsMyWristbandsObject.getFairName());
        viewHolderFinal.txtBandUserName.setText(clsMyWristbandsObject.getName());
        // The balance text is the string from Utility.convertTwoDecimalPoint with nothing added,
        // and the band id is shown with a leading "#".
        viewHolderFinal.txtBalanceCredit.setText("" + Utility.convertTwoDecimalPoint(clsMyWristbandsObject.getBalance()));
        viewHolderFinal.txtWristbandID.setText("#" + clsMyWristbandsObject.getBandRFID());

        // Only a balance strictly greater than 1.00 picks the plural credits string. A balance of
        // 1.50 shows it, while 1.00, 0.50 or 0 show the singular credit string.
        if (clsMyWristbandsObject.getBalance() > 1.00)
            viewHolderFinal.txtLabelCredits.setText(mContext.getResources().getString(R.string.credits));
        else
            viewHolderFinal.txtLabelCredits.setText(mContext.getResources().getString(R.string.credit));

        // A null add-on list and an empty one are treated alike and both give a size of 0.
        if (clsMyWristbandsObject.getClsAddonsBandInfoArrayList() != null &&
                clsMyWristbandsObject.getClsAddonsBandInfoArrayList().size() > 0) {

            bandAddonsListSize = clsMyWristbandsObject.getClsAddonsBandInfoArrayList().size();
        } else
            bandAddonsListSize = 0;

        // With no add-ons, the nested list is hidden and the no-plans text is shown. Otherwise the
        // reverse happens, and a fresh BandInfoAddonsAdapter is built from this band's add-ons,
        // its pay-by-phone flag and the row position. For example, a band with 3 add-ons gets a
        // size of 3, so the list becomes visible and receives a new adapter for those 3 items.
        if (bandAddonsListSize == 0) {

            viewHolderFinal.recyclerGateAddons.setVisibility(View.GONE);
            viewHolderFinal.txtNoPlans.setVisibility(View.VISIBLE);

        } else {
            viewHolderFinal.recyclerGateAddons.setVisibility(View.VISIBLE);
            viewHolderFinal.txtNoPlans.setVisibility(View.GONE);
            bandInfoGateAddonsAdapter = new BandInfoAddonsAdapter(mContext, false,
                    clsMyWristbandsObject.getClsAddonsBandInfoArrayList(), clsMyWristbandsObject.isPayByPhone(), position);
            viewHolderFinal.recyclerGateAddons.setAdapter(bandInfoGateAddonsAdapter);
        }

        if (Utility.isEmpty(clsMyWristbandsObject.getPhotoURL())) {

            // Clearing the view first cancels any Glide request still pending from the card this
            // holder showed before, so an older photo cannot land on this band after the
            // placeholder is set.
            Glide.with(mContext).clear(viewHolderFinal.imgProfile);
            viewHolderFinal.imgProfile.setImageResource(R.drawable.ic_image_placeholder);

        } else {
            // The bitmap is center-cropped and then wrapped in a circular drawable, and the
            // placeholder shows while the load is pending.
            Glide.with(mContext)
                    .asBitmap()
                    .load(clsMyWristbandsObject.getPhotoURL())
                    .centerCrop()
                    .placeholder(R.drawable.ic_image_placeholder)
                    .centerCrop()
                    .into(new BitmapImageViewTarget(viewHolderFinal.imgProfile) {
                        // Overriding setResource replaces the plain bitmap display with a
                        // RoundedBitmapDrawable set to circular. A null bitmap leaves the view as
                        // it is, and an exception while building the drawable is only printed.
                        @Override
                        protected void setResource(Bitmap resource) {
                            if (resource != null) {
                                try {
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    viewHolderFinal.imgProfile.setImageDrawable(circularBitmapDrawable);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }

        // Each branch sets the same nine properties, so a recycled card never mixes pink and blue
        // styling from two different bands.
        if (clsMyWristbandsObject.isPayByPhone()) {
            viewHolderFinal.linCardLeftBg.setBackgroundResource(R.drawable.bg_list_item_pink);
            viewHolderFinal.imgCardType.setBackgroundResource(R.drawable.ic_pay_by_phone_small);
            viewHolderFinal.txtBalanceCredit.setBackgroundResource(R.drawable.bg_balance_credit_pink);
            viewHolderFinal.txtReloadBand.setBackgroundResource(R.drawable.border_button_pink);
            viewHolderFinal.txtReloadBand.setTextColor(Utility.getColor(mContext, R.color.theme_pink));
            viewHolderFinal.txtLabelCredits.setTextColor(Utility.getColor(mContext, R.color.theme_pink));
            viewHolderFinal.txtCardType.setText("Pay By\nPhone");
            viewHolderFinal.viewDivider1.setBackgroundColor(Utility.getColor(mContext, R.color.pbp_payment_divider_pink));
            viewHolderFinal.viewDivider2.setBackgroundColor(Utility.getColor(mContext, R.color.pbp_payment_divider_pink));
        } else {
            viewHolderFinal.linCardLeftBg.setBackgroundResource(R.drawable.bg_list_item_blue);
            viewHolderFinal.imgCardType.setBackgroundResource(R.drawable.ic_wristband_card);
            viewHolderFinal.txtBalanceCredit.setBackgroundResource(R.drawable.bg_balance_credit_blue);
            viewHolderFinal.txtReloadBand.setBackgroundResource(R.drawable.border_button_barcode_scan);
            viewHolderFinal.txtReloadBand.setTextColor(Utility.getColor(mContext, R.color.theme_blue));
            viewHolderFinal.txtLabelCredits.setTextColor(Utility.getColor(mContext, R.color.theme_blue));
            viewHolderFinal.txtCardType.setText("Wristband\n/Card");
            viewHolderFinal.viewDivider1.setBackgroundColor(Utility.getColor(mContext, R.color.pbp_payment_divider_blue));
            viewHolderFinal.viewDivider2.setBackgroundColor(Utility.getColor(mContext, R.color.pbp_payment_divider_blue));
        }
    }

    /**
     * Only the list reference changes, so visible cards keep their old data until the adapter is
     * notified.
     */
    public void setList(ArrayList<ClsMyWristbands> myList) {

        this.clsMyWristbandsArrayList = myList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtReloadBand = null;
        TextView txtManageBand = null;
        TextView txtFairName = null;
        TextView txtBandUserName = null;
        TextView txtWristbandID = null;
        TextView txtBalanceCredit = null;
        TextView txtLabelCredits = null;
        ImageView imgProfile = null;
        RecyclerView recyclerGateAddons = null;
        View viewDivider1 = null;
        View viewDivider2 = null;
        TextView txtNoPlans;
        LinearLayout linCardLeftBg;
        ImageView imgCardType;
        TextView txtCardType;

        public ViewHolder(View itemView) {
            super(itemView);

            txtReloadBand = itemView.findViewById(R.id.txtReloadBand);
            txtManageBand = itemView.findViewById(R.id.txtManageBand);
            txtFairName = itemView.findViewById(R.id.txtFairName);
            txtBandUserName = itemView.findViewById(R.id.txtBandUserName);
            txtBalanceCredit = itemView.findViewById(R.id.txtBalanceCredit);
            txtWristbandID = itemView.findViewById(R.id.txtWristbandID);
            imgProfile = itemView.findViewById(R.id.imgProfile);
            txtNoPlans = itemView.findViewById(R.id.txtNoPlans);
            txtLabelCredits = itemView.findViewById(R.id.txtLabelCredits);
            linCardLeftBg = itemView.findViewById(R.id.linCardLeftBg);
            imgCardType = itemView.findViewById(R.id.imgCardType);
            txtCardType = itemView.findViewById(R.id.txtCardType);
            viewDivider1 = itemView.findViewById(R.id.viewDivider1);
            viewDivider2 = itemView.findViewById(R.id.viewDivider2);
            recyclerGateAddons = itemView.findViewById(R.id.recyclerGateAddons);

            // Each holder gives its nested RecyclerView a vertical LinearLayoutManager once,
            // because a RecyclerView lays out no items without one and the holder is reused across
            // binds.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            recyclerGateAddons.setLayoutManager(linearLayoutManager);

            txtReloadBand.setOnClickListener(this);
            txtManageBand.setOnClickListener(this);

            // Tapping anywhere else on the card does the same as the manage button: it opens
            // ManageWristbandActivity with the current adapter position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ManageWristbandActivity.class);
                    intent.putExtra(MY_WRIST_BAND_POSITION, getAdapterPosition());
                    mContext.startActivity(intent);
                }
            });
        }

        @Override
        public void onClick(View v) {

            // The two buttons share this handler and are told apart by view id. Both pass the
            // adapter position read at click time.
            switch (v.getId()) {

                case R.id.txtManageBand:
                    intent = new Intent(mContext, ManageWristbandActivity.class);
                    intent.putExtra(MY_WRIST_BAND_POSITION, getAdapterPosition());
                    mContext.startActivity(intent);
                    break;

                case R.id.txtReloadBand:
                    intent = new Intent(mContext, ReloadBandActivity.class);
                    intent.putExtra(MY_WRIST_BAND_POSITION, getAdapterPosition());
                    mContext.startActivity(intent);
                    break;
            }
        }
    }
}
