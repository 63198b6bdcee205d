/*
 * Lists nearby events with name, dates, location, distance, a cover image and a round icon, and on
 * tap records the chosen event in app preferences before opening the event details screen. Binding
 * reads each event by position from the adapter's list, which setList can replace, and the click
 * handler reads the same list at the holder's current position. Every bind overwrites all text and
 * both images, so recycled rows show only the event bound last.
 */
package com.app.magicmoneyguest.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.activity.scanreciept.EventsDetailsActivity;
import com.app.magicmoneyguest.interfaces.KeyInterface;
import com.app.magicmoneyguest.model.ClsEventDetails;
import com.app.magicmoneyguest.utilities.PreferenceData;
import com.app.magicmoneyguest.utilities.Utility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;

public class EventListRecyclerAdapter extends RecyclerView.Adapter<EventListRecyclerAdapter.ViewHolder> implements KeyInterface {

    /**
     * The initial empty list is replaced in the constructor, so rows come only from the list
     * passed in or one set later.
     */
    private ArrayList<ClsEventDetails> clsEventDetailsArrayList = new ArrayList<>();
    private Context mContext;

    public EventListRecyclerAdapter(Context context, ArrayList<ClsEventDetails> myList) {
        clsEventDetailsArrayList = myList;
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return clsEventDetailsArrayList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(mContext).inflate(R.layout.list_item_event_list, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolderFinal, int position) {

        ClsEventDetails clsEventDetails = clsEventDetailsArrayList.get(position);

        viewHolderFinal.txtEventName.setText(clsEventDetails.getName());
        viewHolderFinal.txtEventDate.setText(clsEventDetails.getEventDuration());
        // With no city only the state is shown; otherwise they are joined by a comma with no
        // space, so city Springfield and state IL read "Springfield,IL".
        if(Utility.isEmpty(clsEventDetails.getCity())) {
            viewHolderFinal.txtEventLocation.setText("" + clsEventDetails.getState());
        } else {
            viewHolderFinal.txtEventLocation.setText("" + clsEventDetails.getCity() + "," + clsEventDetails.getState());
        }
        viewHolderFinal.txtFairDistance.setText(Utility.convertTwoDecimalPoint(clsEventDetails.getDistance()) +" miles away");

        // Without a cover URL, clearing Glide first cancels any load still pending on this
        // recycled view, so an older event's cover cannot overwrite the default background.
        if (Utility.isEmpty(clsEventDetails.getEventCoverImageURL())) {
            Glide.with(mContext).clear(viewHolderFinal.imgEventCover);
            viewHolderFinal.imgEventCover.setImageResource(R.drawable.bg_coupon_details);
        } else {
            // centerCrop fills the cover view, cropping the edges of images whose shape differs
            // from the view.
            Glide.with(mContext)
                    .load(clsEventDetails.getEventCoverImageURL())
                    .centerCrop()
                    .into(viewHolderFinal.imgEventCover);
        }

        // Both branches feed the same circular target; with no icon URL the bundled background
        // drawable itself is loaded, so the fallback icon is cropped round like a real one.
        if (Utility.isEmpty(clsEventDetails.getEventImageURL())) {
            Glide.with(mContext).asBitmap()
                    .load(R.drawable.bg_coupon_details)
                    .centerCrop()
                    .placeholder(R.drawable.bg_coupon_details)
                    .centerCrop()
                    .into(new BitmapImageViewTarget(viewHolderFinal.imgEventIcon) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // The loaded bitmap is wrapped in a circular drawable; a null bitmap
                            // leaves the placeholder, and a failure while wrapping is only
                            // printed.
                            if (resource != null) {
                                try {
                                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    viewHolderFinal.imgEventIcon.setImageDrawable(circularBitmapDrawable);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    });
        } else {
            // Same round-icon path with the event's own image URL, keeping the background drawable
            // as placeholder while it loads.
            Glide.with(mContext).asBitmap()
                    .load(clsEventDetails.getEventImageURL())
                    .centerCrop()
                    .placeholder(R.drawable.bg_coupon_details)
                    .centerCrop()
                    .into(new BitmapImageViewTarget(viewHolderFinal.imgEventIcon) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            if (resource != null) {
                                try {
                                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    viewHolderFinal.imgEventIcon.setImageDrawable(circularBitmapDrawable);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    });
        }
    }

    /**
     * Only replaces the reference; rows do not change until the caller notifies the adapter,
     * though clicks read the new list at once.
     */
    public void setList(ArrayList<ClsEventDetails> list) {
        clsEventDetailsArrayList = list;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtEventName, txtEventDate, txtEventLocation, txtFairDistance;
        ImageView imgEventCover, imgEventIcon;

        public ViewHolder(View itemView) {
            super(itemView);

            imgEventCover = (ImageView) itemView.findViewById(R.id.imgEventCover);
            imgEventIcon = (ImageView) itemView.findViewById(R.id.imgEventIcon);

            txtEventName = (TextView) itemView.findViewById(R.id.txtEventName);
            txtEventDate = itemView.findViewById(R.id.txtEventDate);
            txtEventLocation = itemView.findViewById(R.id.txtEventLocation);
            txtFairDistance = itemView.findViewById(R.id.txtFairDistance);

            // The click reads the event from the list at tap time through getAdapterPosition, so
            // it follows the row's current position rather than the one it had when bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Store the chosen event in preferences before opening its details
                    ClsEventDetails clsEventDetails = clsEventDetailsArrayList.get(getAdapterPosition());

                    // Fair and event IDs are stored as ints and the remaining fields as strings or
                    // a boolean, each under its own PreferenceData key.
                    AppGuestMM.preferenceData.setValueInt(PreferenceData.SELECTED_FAIR_ID, clsEventDetails.getFairMasterID());
                    AppGuestMM.preferenceData.setValue(PreferenceData.SELECTED_FAIR_NAME, clsEventDetails.getFairName());

                    AppGuestMM.preferenceData.setValueInt(PreferenceData.SELECTED_EVENT_ID, clsEventDetails.getID());
                    AppGuestMM.preferenceData.setValue(PreferenceData.SELECTED_EVENT_NAME, clsEventDetails.getName());
                    AppGuestMM.preferenceData.setValue(PreferenceData.SELECTED_EVENT_DURATION, clsEventDetails.getEventDuration());
                    AppGuestMM.preferenceData.setValue(PreferenceData.SELECTED_EVENT_ADDRESS, clsEventDetails.getAddress());
                    AppGuestMM.preferenceData.setValue(PreferenceData.SELECTED_EVENT_COVER_URL, clsEventDetails.getEventCoverImageURL());
                    AppGuestMM.preferenceData.setValue(PreferenceData.SELECTED_EVENT_ICON, clsEventDetails.getEventImageURL());
                    AppGuestMM.preferenceData.setValue(PreferenceData.SELECTED_EVENT_INSTRUCTION, clsEventDetails.getNotesAndInstructions());
                    AppGuestMM.preferenceData.setValue(PreferenceData.SELECTED_EVENT_LIABILITY_TEXT, clsEventDetails.getLiabilityLegalText());

                    AppGuestMM.preferenceData.setValueBoolean(PreferenceData.SELECTED_EVENT_LIABILITY_ENABLE, clsEventDetails.isLiabilityReleaseEnabled());

                    // The intent carries no extras, so the only event data this handler hands over
                    // is what it wrote to preferences above, all of which happens before
                    // startActivity.
                    Intent intent = new Intent(mContext, EventsDetailsActivity.class);
                    mContext.startActivity(intent);

                }
            });
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            }
        }
    }
}
