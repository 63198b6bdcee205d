/*
 * Builds one page per e-ticket with the event name, plan, date, a generated Code 128 barcode with
 * its text, and a round event image. The pager calls instantiateItem to inflate and fill a page,
 * which is attached to the container and returned as its own key; isViewFromObject matches by
 * identity and destroyItem detaches that same view. Pages are built fresh on each instantiation,
 * so no view state carries over between positions.
 */
package com.app.magicmoneyguest.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.viewpager.widget.PagerAdapter;

import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.model.ClsETicketDetails;
import com.app.magicmoneyguest.utilities.Utility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;

public class ETicketViewPagerAdapter extends PagerAdapter {

    ArrayList<ClsETicketDetails> clsETicketDetailsArrayList ;
    Activity activity ;
    /**
     * Reassigned on each instantiateItem call from the activity's inflater service; it holds no
     * page state.
     */
    private LayoutInflater layoutInflater;

    public ETicketViewPagerAdapter(Activity activity, ArrayList<ClsETicketDetails> ticketDetailsArrayList) {
        this.activity = activity;
        this.clsETicketDetailsArrayList = ticketDetailsArrayList;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.item_viewpager_ticket, container, false);

        final ImageView imgFairLogo = (ImageView) view.findViewById(R.id.imgFairLogo);
        ImageView barcodeImage = (ImageView) view.findViewById(R.id.imgPresoldBarcode);
        final TextView txtFairName = (TextView) view.findViewById(R.id.txtFairName);
        final TextView txtPlanName = (TextView) view.findViewById(R.id.txtPlanName);
        final TextView txtFairDate = (TextView) view.findViewById(R.id.txtFairDate);
        final TextView txtBarcode = (TextView) view.findViewById(R.id.txtBarcode);

        ClsETicketDetails clsETicketDetails = clsETicketDetailsArrayList.get(position);

        txtFairName.setText(clsETicketDetails.getEventName());
        txtPlanName.setText(clsETicketDetails.getPlanName());
        txtFairDate.setText(clsETicketDetails.getEventDate());

        // The barcode bitmap is generated on the device from the ticket's barcode value, and the
        // same value is printed below it as text.
        Bitmap bitmap = Utility.generateCode128Barcode(activity, clsETicketDetails.getBarcode(), false);
        barcodeImage.setImageBitmap(bitmap);
        txtBarcode.setText(""+clsETicketDetails.getBarcode());

        // Fall back to the fair image when the event has none
        String eImageURL;
        if (Utility.isEmpty(clsETicketDetails.getEventImageURL())) {
            eImageURL = clsETicketDetails.getFairImageURL();
        } else {
            eImageURL = clsETicketDetails.getEventImageURL();
        }
        // The image is requested as a bitmap so the custom target below can wrap it; the
        // placeholder shows until the load finishes.
        Glide.with(activity).asBitmap()
                .load(eImageURL)
                .centerCrop()
                .placeholder(R.drawable.ic_image_placeholder)
                .centerCrop()
                .into(new BitmapImageViewTarget(imgFairLogo) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // A null bitmap leaves the placeholder in place; otherwise the bitmap is
                        // wrapped in a circular drawable, and any exception while doing so is
                        // printed and the current image kept.
                        if (resource != null) {
                            try {
                                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                imgFairLogo.setImageDrawable(circularBitmapDrawable);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });

        // PagerAdapter leaves adding the page to the adapter, and the returned view is the key
        // that isViewFromObject and destroyItem later receive.
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return clsETicketDetailsArrayList.size();
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
