/*
 * Supplies rows for a ListView-style widget from a list of ClsFairEvents, each row showing the
 * fair name, a distance text and a selection marker. getView reuses recycled row views through a
 * ViewHolder kept in the view tag, so the findViewById lookups run only when a row is first
 * inflated. The adapter keeps the caller's list reference, so changes to that list show once the
 * widget redraws.
 */
package com.app.magicmoneyguest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.model.ClsFairEvents;
import com.app.magicmoneyguest.utilities.Utility;

import java.util.ArrayList;

/**
 * This class is for the fair list adapter.
 */

public class FairListAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private ArrayList<ClsFairEvents> clsFairEventsArrayList = new ArrayList<>();
    private Context mContext;

    public FairListAdapter(Context context, ArrayList<ClsFairEvents> myList) {

        // The caller's list is stored as a reference, not copied, and replaces the empty default
        // list from the field initializer.
        this.clsFairEventsArrayList = myList;
        this.mContext = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {

        return clsFairEventsArrayList.size();
    }

    @Override
    public ClsFairEvents getItem(int position) {
        return clsFairEventsArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder stored in the tag. Otherwise the holder stored there earlier is read back.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.list_item_fair, null);

            holder = new ViewHolder();

            holder.txtFairName = (TextView) convertView.findViewById(R.id.txtFairName);
            holder.txtFairDistance = (TextView) convertView.findViewById(R.id.txtFairDistance);
            holder.imgSelected = (ImageView) convertView.findViewById(R.id.imgSelected);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        ClsFairEvents clsFairEventsObject = clsFairEventsArrayList.get(position);
        holder.txtFairName.setText(clsFairEventsObject.getFairName());

        // The distance text is whatever Utility.roundDoubleValue returns for the distance with 2
        // as its second argument, followed by " miles away".
        holder.txtFairDistance.setText(Utility.roundDoubleValue(clsFairEventsObject.getDistance(), 2) + " miles away");

        // Both branches set the marker's visibility, so a recycled row never keeps the state of
        // the fair it showed before.
        if (clsFairEventsObject.isSelected()) {
            holder.imgSelected.setVisibility(View.VISIBLE);
        } else {
            /**
             * INVISIBLE keeps the empty space, unlike GONE
             */
            holder.imgSelected.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    private class ViewHolder {

        TextView txtFairName;
        TextView txtFairDistance;
        ImageView imgSelected;
    }
}
