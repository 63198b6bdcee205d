/*
 * Lists e-ticket plans as tappable tiles, drawing each tile in its selected or unselected style
 * from the plan's selected flag. A tap flips that flag on the plan at the same position in the
 * app-wide AppGuestMM.eTicketDetailsArrayList and then redraws every row, while binding reads the
 * adapter's own list, set by the constructor or setList. The new state shows only when the bound
 * list holds the same plan objects as the app-wide one.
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

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.interfaces.KeyInterface;
import com.app.magicmoneyguest.model.ClsETicketDetails;
import com.app.magicmoneyguest.utilities.Utility;

import java.util.ArrayList;

public class ETicketPlanAdapter extends RecyclerView.Adapter<ETicketPlanAdapter.ViewHolder> implements KeyInterface {

    /**
     * Filled in the constructor from the context's inflater service; view creation inflates
     * through LayoutInflater.from instead.
     */
    private LayoutInflater inflater = null;

    private ArrayList<ClsETicketDetails> clsETicketDetailsArrayList = new ArrayList<>();
    private Context mContext;

    public ETicketPlanAdapter(Context context, ArrayList<ClsETicketDetails> myList) {
        clsETicketDetailsArrayList = myList;
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return clsETicketDetailsArrayList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(mContext).inflate(R.layout.list_item_eticket_plans, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        ClsETicketDetails clsETicketDetails = clsETicketDetailsArrayList.get(position);

        viewHolder.txtPlanName.setText(clsETicketDetails.getPlanName());

        // Selected tiles get the selected background and white text, others the unselected
        // background and the plan color, so each bind overwrites whatever a recycled tile showed.
        if (clsETicketDetails.isSelected()) {
            viewHolder.linPlans.setBackgroundResource(R.drawable.bg_pbp_plans_selected);
            viewHolder.txtPlanName.setTextColor(Color.WHITE);
        } else {
            viewHolder.linPlans.setBackgroundResource(R.drawable.bg_pbp_plans_unselected);
            viewHolder.txtPlanName.setTextColor(Utility.getColor(mContext, R.color.load_pay_by_phone_plan));
        }
    }

    /**
     * Only swaps the reference; callers need to notify the adapter afterward for the rows to
     * change.
     */
    public void setList(ArrayList<ClsETicketDetails> list) {
        clsETicketDetailsArrayList = list;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout linPlans = null;
        TextView txtPlanName = null;
        public ViewHolder(View itemView) {
            super(itemView);

            linPlans = itemView.findViewById(R.id.linPlans);

            // The tile, not the whole row, is the tap target handled by onClick.
            linPlans.setOnClickListener(this);

            txtPlanName = itemView.findViewById(R.id.txtPlanName);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.linPlans :

                    // Toggle the selection state of the tapped plan in the shared list
                    ClsETicketDetails clsETicketDetails = AppGuestMM.eTicketDetailsArrayList.get(getAdapterPosition());

                    if (clsETicketDetails.isSelected()) {
                        clsETicketDetails.setSelected(false);
                    } else {
                        clsETicketDetails.setSelected(true);
                    }
                    // Writing the object back keeps the slot at that index pointing at it;
                    // notifyDataSetChanged then rebinds every row rather than only the tapped one.
                    AppGuestMM.eTicketDetailsArrayList.set(getAdapterPosition(), clsETicketDetails);
                    notifyDataSetChanged();
                    break;
            }
        }
    }
}
