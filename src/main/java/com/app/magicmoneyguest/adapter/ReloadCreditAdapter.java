/*
 * Shows a grid of reload credit amounts, each formatted to two decimals. Items whose model is
 * selected get a blue background with white text, and all others get a white background with
 * theme-blue text. Tapping an item does not change the selection here; it passes the tapped
 * adapter position to setSelectedCredit on the host activity. Which activity type the context is
 * cast to depends on the isComeFromReload flag. A tap changes the look of items only after their
 * isSelected flags are updated and the rows are bound again.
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
import com.app.magicmoneyguest.activity.manageband.AutoReloadBandActivity;
import com.app.magicmoneyguest.activity.manageband.ReloadBandActivity;
import com.app.magicmoneyguest.interfaces.KeyInterface;
import com.app.magicmoneyguest.model.ClsReloadCredit;
import com.app.magicmoneyguest.utilities.Utility;

import java.util.ArrayList;

public class ReloadCreditAdapter extends RecyclerView.Adapter<ReloadCreditAdapter.ViewHolder> implements KeyInterface {

    private ArrayList<ClsReloadCredit> clsReloadCreditArrayList = new ArrayList<>();
    private Context mContext;
    /**
     * Chooses the activity type that mContext is cast to on click: true means ReloadBandActivity,
     * false means AutoReloadBandActivity. The context passed in must be an instance of that type,
     * or the cast throws ClassCastException.
     */
    private boolean isComeFromReload;

    public ReloadCreditAdapter(Context context, ArrayList<ClsReloadCredit> myList, boolean isComeFromReload) {
        this.clsReloadCreditArrayList = myList;
        this.mContext = context;
        this.isComeFromReload = isComeFromReload;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.grid_item_reload_credits, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ClsReloadCredit clsReloadCredit = clsReloadCreditArrayList.get(position);

        holder.txtCredit.setText("" + Utility.convertTwoDecimalPoint(clsReloadCredit.getCredit()));

        int sdk = Build.VERSION.SDK_INT;

        // Both branches set the background and the text colour, so a recycled holder never keeps
        // the previous item's highlight.
        if (clsReloadCredit.isSelected()) {
            // setBackground exists only from API 16 (Jelly Bean), so older devices fall back to
            // the deprecated setBackgroundDrawable.
            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                //noinspection deprecation
                holder.txtCredit.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_reload_credit_blue));
            } else {
                holder.txtCredit.setBackground(mContext.getResources().getDrawable(R.drawable.bg_reload_credit_blue));
            }
            holder.txtCredit.setTextColor(Utility.getColor(mContext, android.R.color.white));
        } else {
            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                //noinspection deprecation
                holder.txtCredit.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_reload_credit_white));
            } else {
                holder.txtCredit.setBackground(mContext.getResources().getDrawable(R.drawable.bg_reload_credit_white));
            }
            holder.txtCredit.setTextColor(Utility.getColor(mContext, R.color.theme_blue));
        }
    }

    /**
     * Only swaps the list reference. The grid shows the new items only after the caller triggers a
     * refresh such as notifyDataSetChanged.
     */
    public void setList(ArrayList<ClsReloadCredit> clsReloadCreditArrayList) {
        this.clsReloadCreditArrayList = clsReloadCreditArrayList;
    }

    @Override
    public int getItemCount() {
        return clsReloadCreditArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtCredit;

        public ViewHolder(View itemView) {
            super(itemView);
            txtCredit = itemView.findViewById(R.id.txtCredit);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (isComeFromReload) {
                ((ReloadBandActivity) mContext).setSelectedCredit(getAdapterPosition());
            } else {
                ((AutoReloadBandActivity) mContext).setSelectedCredit(getAdapterPosition());
            }
        }
    }
}
