/*
 * Shows coupons as item views with a description, title, image and a used or unused panel, and
 * opens the claim screen for a coupon when its claim button is tapped. Binding reads each coupon
 * by position from the list given to the constructor, and the holder looks up that same list at
 * tap time, so the list and the adapter's positions must stay in step. Every bind resets the
 * panels, divider and image because holders are recycled between coupons.
 */
package com.app.magicmoneyguest.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.activity.ClaimCouponActivity;
import com.app.magicmoneyguest.interfaces.KeyInterface;
import com.app.magicmoneyguest.model.ClsCoupons;
import com.app.magicmoneyguest.utilities.Utility;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class CouponsRecyclerAdapter extends RecyclerView.Adapter<CouponsRecyclerAdapter.ViewHolder> implements KeyInterface {

    private ArrayList<ClsCoupons> clsCouponsArrayList ;
    private Context context;

    public CouponsRecyclerAdapter(Context context, ArrayList<ClsCoupons> couponsArrayList) {
        this.context = context;
        this.clsCouponsArrayList = couponsArrayList;
    }

    @Override
    public CouponsRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(context).inflate(R.layout.grid_item_coupon, null);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CouponsRecyclerAdapter.ViewHolder holderFinal, int position) {
        final ClsCoupons clsCoupons = clsCouponsArrayList.get(position);

        // The empty-string prefix makes setText receive a String whatever the getter returns; a
        // null value becomes the text "null".
        holderFinal.txtCouponTitle.setText("" +clsCoupons.getDescription());
        holderFinal.txtCouponDetails.setText("" +clsCoupons.getTitle());

        // Even positions (0, 2, 4) show the vertical divider and odd ones hide it, so it
        // alternates item by item.
        if(position % 2 == 0){
            holderFinal.viewVerticalLine.setVisibility(View.VISIBLE);
        } else {
            holderFinal.viewVerticalLine.setVisibility(View.GONE);
        }

        // Both panels are hidden first so exactly one is visible after the check below, whatever a
        // recycled holder showed before.
        holderFinal.linCouponUnUsed.setVisibility(View.GONE);
        holderFinal.linCouponUsed.setVisibility(View.GONE);

        if (clsCoupons.getIsUsed()) {
            holderFinal.linCouponUsed.setVisibility(View.VISIBLE);
        } else {
            holderFinal.linCouponUnUsed.setVisibility(View.VISIBLE);
        }

        // With no image URL, clearing Glide cancels any load still pending for this recycled view,
        // so an earlier coupon's picture cannot land over the placeholder.
        if(Utility.isEmpty(clsCoupons.getImageURL())){
            Glide.with(context).clear(holderFinal.imgCoupon);
            holderFinal.imgCoupon.setImageResource(R.drawable.ic_image_placeholder);
        } else {
            Glide.with(context).load(clsCoupons.getImageURL()).into(holderFinal.imgCoupon);
        }

    }

    @Override
    public int getItemCount() {
        return clsCouponsArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtCouponTitle, txtCouponDetails;
        View viewHorizontalLineTop, viewVerticalLine;
        LinearLayout linCouponUsed, linCouponUnUsed;
        ImageView imgCoupon;
        Button btnClaim;

        public ViewHolder(View itemView) {
            super(itemView);

            txtCouponTitle = (TextView) itemView.findViewById(R.id.txtCouponTitle);
            txtCouponDetails = (TextView) itemView.findViewById(R.id.txtCouponDetails);
            viewHorizontalLineTop = itemView.findViewById(R.id.viewHorizontalLineTop);
            viewVerticalLine = itemView.findViewById(R.id.viewVerticalLine);
            linCouponUsed = (LinearLayout) itemView.findViewById(R.id.linCouponUsed);
            linCouponUnUsed = (LinearLayout) itemView.findViewById(R.id.linCouponUnUsed);

            imgCoupon = (ImageView) itemView.findViewById(R.id.imgCoupon);

            btnClaim = (Button) itemView.findViewById(R.id.btnClaim);
            // The holder itself handles clicks; the row is registered too, but only the claim
            // button has a case in onClick.
            btnClaim.setOnClickListener(this);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.btnClaim :
                    Intent intent  = new Intent(context, ClaimCouponActivity.class);
                    // The coupon at the holder's current adapter position is passed whole as an
                    // extra, which putExtra accepts only because ClsCoupons is serializable or
                    // parcelable.
                    intent.putExtra(COUPON_DETAILS, clsCouponsArrayList.get(getAdapterPosition()));
                    context.startActivity(intent);
                    break;
            }
        }
    }
}
