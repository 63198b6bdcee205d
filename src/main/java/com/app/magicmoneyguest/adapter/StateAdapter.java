/*
 * Lists plain state-name strings, one text row per entry. It follows the convertView holder
 * pattern: a row is inflated and its TextView looked up only when no recycled view is offered, and
 * the holder is kept in the view's tag for later reuse. getItem returns the string at a position,
 * and getItemId gives 0 for every row.
 */
package com.app.magicmoneyguest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.magicmoneyguest.R;

import java.util.ArrayList;
import java.util.List;

public class StateAdapter extends BaseAdapter {

    private List<String> stateArrayList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater = null;

    public StateAdapter(Context context, List<String> myList) {
        this.stateArrayList = myList;
        this.mContext = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return stateArrayList.size();
    }

    @Override
    public String getItem(int position) {
        return stateArrayList.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final ViewHolder holder;
        // A null convertView means no row can be recycled, so a new row is inflated and its holder
        // stored as the tag; the else branch reads that tag back from a reused row.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.list_item_state, null);
            holder = new ViewHolder();
            holder.txtStateName = vi.findViewById(R.id.txtStateName);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        String state = stateArrayList.get(position);

        holder.txtStateName.setText(state);

        return vi;
    }

    private class ViewHolder {
        TextView txtStateName;
    }
}
