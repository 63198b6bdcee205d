/*
 * Shows pay-by-phone reload plans as a RecyclerView list, with each row giving a plan name and a
 * dollar price and styling itself by the plan's selected flag. The adapter never changes that flag
 * itself. A tap on the plan area reports the row position and plan id to
 * LoadPlansPayByPhoneActivity, which must be the context passed in. The new styling appears only
 * after the rows are rebound. setList swaps the backing list without any notify call, so the
 * caller has to trigger that rebind.
 */
package com.app.magicmoneyguest.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.activity.payviaphone.LoadPlansPayByPhoneActivity;
import com.app.magicmoneyguest.interfaces.KeyInterface;
import com.app.magicmoneyguest.model.ClsReloadCredit;
import com.app.magicmoneyguest.utilities.Utility;

import java.util.ArrayList;

/**
 * This class is for the Pay by phone plans adapter class
 */

public class LoadPBPPlansAdapter extends RecyclerView.Adapter<LoadPBPPlansAdapter.ViewHolder> implements KeyInterface {

    private LayoutInflater inflater = null;
    private ArrayList<ClsReloadCredit> clsReloadCreditArrayList = new ArrayList<>();
    private Context mContext;

    public LoadPBPPlansAdapter(Context context, ArrayList<ClsReloadCredit> myList) {
        this.clsReloadCreditArrayList = myList;
        this.mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return clsReloadCreditArrayList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false lets the row take its layout parameters
        // from the RecyclerView without being added to it here.
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.list_item_load_pbp_plans, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolderFinal, int position) {

        ClsReloadCredit clsReloadCreditObject = clsReloadCreditArrayList.get(position);
        viewHolderFinal.txtPlanName.setText(clsReloadCreditObject.getItemName());
        // The price text is "$" followed by the string Utility.convertTwoDecimalPoint returns for
        // the plan price.
        viewHolderFinal.txtPlanPrice.setText("$" + Utility.convertTwoDecimalPoint(clsReloadCreditObject.getPrice()));

        // Every styled view is set in both branches, because a recycled holder would otherwise
        // keep the colours of whatever plan it showed last.
        if (clsReloadCreditObject.isSelected()) {

            viewHolderFinal.linPlans.setBackgroundResource(R.drawable.bg_pbp_plans_selected);
            viewHolderFinal.txtPlanName.setTextColor(Color.WHITE);
            viewHolderFinal.txtPlanPrice.setTextColor(Color.WHITE);
            viewHolderFinal.viewDivider.setBackgroundResource(R.color.use_pay_by_phone_divider_selected);

        } else {

            viewHolderFinal.linPlans.setBackgroundResource(R.drawable.bg_pbp_plans_unselected);
            viewHolderFinal.txtPlanName.setTextColor(Utility.getColor(mContext, R.color.load_pay_by_phone_plan));
            viewHolderFinal.txtPlanPrice.setTextColor(Utility.getColor(mContext, R.color.pay_by_phone_green));
            viewHolderFinal.viewDivider.setBackgroundResource(R.color.use_pay_by_phone_divider);

        }

    }

    /**
     * Only the reference is replaced, so existing rows keep their old content until the adapter is
     * notified.
     */
    public void setList(ArrayList<ClsReloadCredit> myList) {

        this.clsReloadCreditArrayList = myList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout linPlans = null;
        TextView txtPlanName = null;
        TextView txtPlanPrice = null;
        View viewDivider = null;

        public ViewHolder(View itemView) {
            super(itemView);
            linPlans = (LinearLayout) itemView.findViewById(R.id.linPlans);
            // Only linPlans carries this holder's click handler. The anonymous listener set on
            // itemView below does nothing, so taps outside the plan area change no selection.
            linPlans.setOnClickListener(this);
            txtPlanName = (TextView) itemView.findViewById(R.id.txtPlanName);
            txtPlanPrice = (TextView) itemView.findViewById(R.id.txtPlanPrice);
            viewDivider = itemView.findViewById(R.id.viewDivider);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        }

        @Override
        public void onClick(View v) {

            // Clicks are told apart by view id, and linPlans is the only id handled.
            switch (v.getId()) {
                case R.id.linPlans:
                    ((LoadPlansPayByPhoneActivity) mContext).setSelectedCredit(getAdapterPosition(),
                            clsReloadCreditArrayList.get(getAdapterPosition()).getId());
                    break;

            }

        }
    }
}
