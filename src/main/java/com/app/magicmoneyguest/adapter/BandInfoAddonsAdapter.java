/*
 * Lists the add-ons attached to one wristband as check-marked lines, each with an optional
 * remaining-use count, in pink for pay-by-phone bands and blue otherwise. The constructor fixes
 * the data list and both flags, and row views are recycled, so each bind sets text, visibility and
 * color afresh. When the list is not shown from the manage screen, tapping any row opens the
 * wristband management screen for the band at the stored position.
 */
package com.app.magicmoneyguest.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.activity.manageband.ManageWristbandActivity;
import com.app.magicmoneyguest.interfaces.KeyInterface;
import com.app.magicmoneyguest.model.ClsAddonsBandInfo;
import com.app.magicmoneyguest.utilities.Utility;

import java.util.ArrayList;

public class BandInfoAddonsAdapter extends RecyclerView.Adapter<BandInfoAddonsAdapter.ViewHolder> implements KeyInterface {

    private ArrayList<ClsAddonsBandInfo> clsGateAddonsArrayList ;
    private Context context;
    private boolean isComeFromManage,isPayByPhone;
    /**
     * Index of the wristband these add-ons belong to; every row sends this same value, not its own
     * row index.
     */
    private int selectedItemPosition;

    public BandInfoAddonsAdapter(Context context, boolean isComeFromManage, ArrayList<ClsAddonsBandInfo> clsAddonsBandInfoArrayList,boolean isPayByPhone,int selectedItemPosition) {
        this.context = context;
        this.clsGateAddonsArrayList = clsAddonsBandInfoArrayList;
        this.isPayByPhone = isPayByPhone;
        this.isComeFromManage = isComeFromManage;
        this.selectedItemPosition = selectedItemPosition;
    }

    @Override
    public BandInfoAddonsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_gate_addons, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final BandInfoAddonsAdapter.ViewHolder holder, int position) {
        final ClsAddonsBandInfo clsAddonsBandInfo = clsGateAddonsArrayList.get(position);

        // Two add-on type IDs get fixed labels; any other type is labeled with its attraction
        // name, each prefixed with a check mark.
        if (clsAddonsBandInfo.getAddOnTypeID() == ADDON_TYPE_ID_ULR) {
            holder.txtGateName.setText("\u2714Unlimited Rides");
        } else if (clsAddonsBandInfo.getAddOnTypeID() == ADDON_TYPE_ID_FAST_PASS) {
            holder.txtGateName.setText("\u2714FastPass");
        } else {
            holder.txtGateName.setText("\u2714" + clsAddonsBandInfo.getAttractionName());
        }

        // A count of 0 hides the remaining text entirely; a count of 3, for example, shows " (3
        // Remaining)" after the name.
        if (clsAddonsBandInfo.getRemainingCount() == 0) {
            holder.txtRemainingGate.setVisibility(View.GONE);
        } else {
            holder.txtRemainingGate.setVisibility(View.VISIBLE);
            holder.txtRemainingGate.setText(" (" + clsAddonsBandInfo.getRemainingCount() + " Remaining)");
        }

        // Both text views take the same theme color, chosen once per adapter by the pay-by-phone
        // flag.
        if (isPayByPhone) {
            holder.txtGateName.setTextColor(Utility.getColor(context, R.color.theme_pink));
            holder.txtRemainingGate.setTextColor(Utility.getColor(context, R.color.theme_pink));
        } else {
            holder.txtGateName.setTextColor(Utility.getColor(context, R.color.theme_blue));
            holder.txtRemainingGate.setTextColor(Utility.getColor(context, R.color.theme_blue));
        }
    }

    @Override
    public int getItemCount() {
        return clsGateAddonsArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtGateName, txtRemainingGate;

        public ViewHolder(View itemView) {
            super(itemView);

            txtGateName = (TextView) itemView.findViewById(R.id.txtGateName);
            txtRemainingGate = (TextView) itemView.findViewById(R.id.txtRemainingGate);

            // The listener is attached once per holder here rather than in onBindViewHolder, which
            // works because the flag and the position it reads never change after construction.
            if (!isComeFromManage) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ManageWristbandActivity.class);
                        intent.putExtra(MY_WRIST_BAND_POSITION, selectedItemPosition);
                        context.startActivity(intent);
                    }
                });
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            }
        }
    }
}
