/*
 * Shows reload add-on options as a RecyclerView grid of text cells: blue with white text when an
 * item's selected flag is set, and white with blue text otherwise. A tap sends only the adapter
 * position to ReloadBandActivity.setMultipleAddons, so the context must be that activity. The
 * adapter itself never changes the flags, and the new styling shows once the affected cells are
 * rebound. setList replaces the backing list without notifying the RecyclerView.
 */
package com.app.magicmoneyguest.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.activity.manageband.ReloadBandActivity;
import com.app.magicmoneyguest.interfaces.KeyInterface;
import com.app.magicmoneyguest.model.ClsReloadCredit;
import com.app.magicmoneyguest.utilities.Utility;

import java.util.ArrayList;

public class ReloadAddonsAdapter extends RecyclerView.Adapter<ReloadAddonsAdapter.ViewHolder> implements KeyInterface {

    private ArrayList<ClsReloadCredit> clsReloadAddonsArrayList = new ArrayList<>();
    private Context mContext;

    public ReloadAddonsAdapter(Context context, ArrayList<ClsReloadCredit> myList) {

        this.clsReloadAddonsArrayList = myList;
        this.mContext = context;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.grid_item_reload_credits, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final ClsReloadCredit clsReloadCreditObject = clsReloadAddonsArrayList.get(position);
        holder.txtCredit.setText("" + clsReloadCreditObject.getItemName());

        // Build.VERSION.SDK_INT is the running device's API level. setBackground exists only from
        // JELLY_BEAN (API 16), so older devices fall back to setBackgroundDrawable with the same
        // drawable.
        int sdkInt = Build.VERSION.SDK_INT;

        // Background and text colour are set in both branches, so a recycled cell never keeps the
        // other state's look.
        if (clsReloadCreditObject.isSelected()) {

            if (sdkInt < Build.VERSION_CODES.JELLY_BEAN) {
                holder.txtCredit.setBackgroundDrawable(mContext.getResources()
                        .getDrawable(R.drawable.bg_reload_credit_blue));
            } else {
                holder.txtCredit.setBackground(mContext.getResources()
                        .getDrawable(R.drawable.bg_reload_credit_blue));
            }

            holder.txtCredit.setTextColor(Utility.getColor(mContext, android.R.color.white));

        } else {

            if (sdkInt < Build.VERSION_CODES.JELLY_BEAN) {
                holder.txtCredit.setBackgroundDrawable(mContext.getResources()
                        .getDrawable(R.drawable.bg_reload_credit_white));
            } else {
                holder.txtCredit.setBackground(mContext.getResources()
                        .getDrawable(R.drawable.bg_reload_credit_white));
            }

            holder.txtCredit.setTextColor(Utility.getColor(mContext, R.color.theme_blue));
        }
    }

    public void setList(ArrayList<ClsReloadCredit> myList) {

        this.clsReloadAddonsArrayList = myList;
    }

    @Override
    public int getItemCount() {
        return clsReloadAddonsArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtCredit;

        public ViewHolder(View itemView) {
            super(itemView);
            txtCredit = (TextView) itemView.findViewById(R.id.txtCredit);
            // The whole cell is clickable, with this holder as the listener.
            itemView.setOnClickListener(this);
        }

        /**
         * The position is read at click time, so it matches the cell currently shown.
         */
        @Override
        public void onClick(View v) {
            ((ReloadBandActivity) mContext).setMultipleAddons(getAdapterPosition());
        }
    }
}
