/*
 * Binds gift card vendors to a RecyclerView grid, showing each vendor's name and a logo loaded
 * from a URL. Tapping a cell passes that vendor's code to the hosting GiftCardVouchersActivity.
 * The adapter must therefore be built with that activity as its context, or the cast in the click
 * handler fails.
 */
package com.app.magicmoneyguest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.activity.giftbit.GiftCardVouchersActivity;
import com.app.magicmoneyguest.interfaces.KeyInterface;
import com.app.magicmoneyguest.model.ClsGiftCard;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class GiftCardRecyclerAdapter extends RecyclerView.Adapter<GiftCardRecyclerAdapter.ViewHolder> implements KeyInterface {

    private ArrayList<ClsGiftCard> clsGiftVendorsArrayList;
    private Context context;

    public GiftCardRecyclerAdapter(Context context, ArrayList<ClsGiftCard> clsGiftVendorsArrayList) {
        this.context = context;
        this.clsGiftVendorsArrayList = clsGiftVendorsArrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.grid_item_gift_voucher, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolderFinal, int position) {

        ClsGiftCard clsGiftVendors = clsGiftVendorsArrayList.get(position);

        viewHolderFinal.txtBrandName.setText(clsGiftVendors.getName());

        // Glide loads the image URL into the logo view. DATA disk caching stores the fetched
        // source data, and dontTransform shows the image without Glide's transformations.
        Glide.with(context).load(clsGiftVendors.getImageUrl()).diskCacheStrategy(DiskCacheStrategy.DATA).dontTransform().into(viewHolderFinal.imgVendorIcon);

    }

    @Override
    public int getItemCount() {
        return clsGiftVendorsArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtBrandName;
        ImageView imgVendorIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            txtBrandName = (TextView) itemView.findViewById(R.id.txtBrandName);
            imgVendorIcon = (ImageView) itemView.findViewById(R.id.imgVendorIcon);
            // The whole cell is the click target, with the holder itself as the listener.
            itemView.setOnClickListener(this);
        }

        /**
         * The adapter position is read at click time, so the vendor taken from the shared list is
         * the one the cell currently shows, even after items have moved.
         */
        @Override
        public void onClick(View v) {
            ((GiftCardVouchersActivity)context).callConfirmEmailActivity(clsGiftVendorsArrayList.get(getAdapterPosition()).getVendorCode());
        }
    }
}
