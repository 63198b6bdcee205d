/*
 * Builds one visit-history row per ClsVisitHistory, showing a name, a time of day, an amount or
 * add-on count, an optional state label and a coin icon. getView first fills defaults: the
 * attraction name, an amount text picked from the POP/gate flags, the timezone-converted scan
 * time, and visibility resets. It then compares the transaction state ID against each state
 * constant, and the first matching branch overrides text, colours and visibility. The EXPORT and
 * IMPORT branches also branch on the add-on type of the attached transfer details. setFilterList
 * swaps the backing list that getCount, getItem and getView all read.
 */
package com.app.magicmoneyguest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.interfaces.KeyInterface;
import com.app.magicmoneyguest.model.ClsVisitHistory;
import com.app.magicmoneyguest.utilities.Utility;

import java.util.ArrayList;

public class VisitHistoryAdapter extends BaseAdapter implements KeyInterface {
    /**
     * Read by getCount, getItem and getView, so all three reflect whichever list was set last, by
     * the constructor or by setFilterList.
     */
    private ArrayList<ClsVisitHistory> clsVisitHistoryArrayList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater = null;

    public VisitHistoryAdapter(Context context, ArrayList<ClsVisitHistory> myList) {
        this.clsVisitHistoryArrayList = myList;
        this.mContext = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return clsVisitHistoryArrayList.size();
    }

    @Override
    public ClsVisitHistory getItem(int position) {
        return clsVisitHistoryArrayList.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final ViewHolder holder;
        // Views are inflated and looked up only for a fresh row; recycled rows reuse the holder
        // cached in the tag.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.list_item_visit_history, null);
            holder = new ViewHolder();
            holder.txtName = vi.findViewById(R.id.txtName);
            holder.txtTransactionTime = vi.findViewById(R.id.txtTransactionTime);
            holder.txtTransactionAmount = vi.findViewById(R.id.txtTransactionAmount);
            holder.txtTransactionState = vi.findViewById(R.id.txtTransactionState);
            holder.txtAddonsLeft = vi.findViewById(R.id.txtAddonsLeft);
            holder.imgCoin = vi.findViewById(R.id.imgCoin);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        ClsVisitHistory clsVisitHistory = clsVisitHistoryArrayList.get(position);
        // Default name. The refunded, funds-added, completed, export, import and gift branches
        // below may replace it.
        holder.txtName.setText(clsVisitHistory.getAttractionName());
        // The POP flag is checked before the gate flag, so a row with both flags shows the ulr
        // string. Otherwise the money amount is formatted to two decimals. State branches further
        // down can still overwrite this text.
        if (clsVisitHistory.isPOP()) {
            holder.txtTransactionAmount.setText(mContext.getResources().getString(R.string.ulr));
        } else if (clsVisitHistory.isGate()) {
            holder.txtTransactionAmount.setText(mContext.getResources().getString(R.string.gate));
        } else {
            holder.txtTransactionAmount.setText("" + Utility.convertTwoDecimalPoint(clsVisitHistory.getTransactionAmount()));
        }

        String dateString = clsVisitHistory.getDateOfScan();

        // The raw scan date is converted before formatting so the shown time follows the timezone;
        // both the raw and converted strings are logged below.
        String convertedDateAsPerTimeZone = Utility.getConvertedDateBasedOnTimeZone(dateString);

        // Tip rows get a "Tip - " prefix. AM/PM markers are lowercased, so a formatted time ending
        // in "PM" shows as "pm".
        if (clsVisitHistory.isTip()) {
            holder.txtTransactionTime.setText("Tip - " + Utility.formatTimeOfDay(convertedDateAsPerTimeZone).replace("AM", "am").replace("PM", "pm"));
        } else {
            holder.txtTransactionTime.setText(Utility.formatTimeOfDay(convertedDateAsPerTimeZone).replace("AM", "am").replace("PM", "pm"));
        }

        Utility.log("convertedDateAsPerTimeZone", "" + convertedDateAsPerTimeZone);
        Utility.log("Server Date", "" + dateString);

        // These resets are needed because rows are recycled. The export and import branches hide
        // the amount and coin and show the add-ons label, and without the reset a reused row would
        // keep that layout.
        holder.txtTransactionAmount.setVisibility(View.VISIBLE);
        holder.imgCoin.setVisibility(View.VISIBLE);
        holder.txtAddonsLeft.setVisibility(View.GONE);

        //1-Accepted, 2-Failed, 3-Refunded
        if (clsVisitHistory.getTransactionStateID().equals(REFUNDED)) {
            holder.txtTransactionState.setVisibility(View.VISIBLE);
            holder.txtTransactionState.setText(mContext.getResources().getString(R.string.refunded));
            holder.txtName.setTextColor(ContextCompat.getColor(mContext, R.color.app_default_gray));
            holder.txtTransactionAmount.setTextColor(ContextCompat.getColor(mContext, R.color.app_default_gray));
            holder.txtTransactionTime.setTextColor(ContextCompat.getColor(mContext, R.color.app_default_gray));
            //_if AttractionID is empty then display cash purchase text in the cash transfer color...
            if (Utility.isEmpty(clsVisitHistory.getAttractionID())) {
                holder.txtName.setText(mContext.getResources().getString(R.string.cash_purchase));
                holder.txtName.setTextColor(ContextCompat.getColor(mContext, R.color.cash_transfer_text_color));
                holder.txtTransactionAmount.setTextColor(ContextCompat.getColor(mContext, R.color.cash_transfer_text_color));
                holder.txtTransactionTime.setTextColor(ContextCompat.getColor(mContext, R.color.cash_transfer_text_color));
            } else {
                holder.txtName.setText(clsVisitHistory.getAttractionName());
            }

        } else if (clsVisitHistory.getTransactionStateID().equals(FAILED)) {
            holder.txtTransactionState.setVisibility(View.VISIBLE);
            holder.txtTransactionState.setText(mContext.getResources().getString(R.string.failed));
            holder.txtName.setTextColor(ContextCompat.getColor(mContext, R.color.app_default_gray));
            holder.txtTransactionAmount.setTextColor(ContextCompat.getColor(mContext, R.color.app_default_gray));
            holder.txtTransactionTime.setTextColor(ContextCompat.getColor(mContext, R.color.app_default_gray));
        } else if (clsVisitHistory.getTransactionStateID().equals(FUNDS_ADDED)) {
            holder.txtTransactionState.setVisibility(View.GONE);
            holder.txtName.setText(mContext.getResources().getString(R.string.funds_added));
            holder.txtTransactionAmount.setText("+" + Utility.convertTwoDecimalPoint(clsVisitHistory.getTransactionAmount()));
            holder.txtName.setTextColor(ContextCompat.getColor(mContext, R.color.fund_added_text_color));
            holder.txtTransactionAmount.setTextColor(ContextCompat.getColor(mContext, R.color.fund_added_text_color));
            holder.txtTransactionTime.setTextColor(ContextCompat.getColor(mContext, R.color.fund_added_text_color));
        } else if (clsVisitHistory.getTransactionStateID().equals(COMPLETED)) {
            holder.txtTransactionState.setVisibility(View.GONE);

            //_if AttractionID is empty then display cash purchase text in the cash transfer color...
            if (Utility.isEmpty(clsVisitHistory.getAttractionID())) {
                holder.txtName.setTextColor(ContextCompat.getColor(mContext, R.color.cash_transfer_text_color));
                holder.txtTransactionAmount.setTextColor(ContextCompat.getColor(mContext, R.color.cash_transfer_text_color));
                holder.txtName.setText(mContext.getResources().getString(R.string.cash_purchase));
                holder.txtTransactionTime.setTextColor(ContextCompat.getColor(mContext, R.color.cash_transfer_text_color));
            } else {
                holder.txtName.setTextColor(ContextCompat.getColor(mContext, R.color.fair_text_black));
                holder.txtTransactionAmount.setTextColor(ContextCompat.getColor(mContext, R.color.fair_text_black));
                holder.txtTransactionTime.setTextColor(ContextCompat.getColor(mContext, R.color.fair_text_black));
            }

        } else if (clsVisitHistory.getTransactionStateID().equals(INSUFFICIENT_ON_SYNC)) {
            holder.txtTransactionState.setVisibility(View.VISIBLE);
            holder.txtTransactionState.setText("OF " + Utility.convertTwoDecimalPoint(clsVisitHistory.getOriginalTransactionAmount()));
            holder.txtName.setTextColor(ContextCompat.getColor(mContext, R.color.app_default_gray));
            holder.txtTransactionAmount.setTextColor(ContextCompat.getColor(mContext, R.color.app_default_gray));
            holder.txtTransactionTime.setTextColor(ContextCompat.getColor(mContext, R.color.app_default_gray));
            if (clsVisitHistory.isExhaust()) {
                holder.txtTransactionTime.setText(mContext.getString(R.string.exhausted) + Utility.formatTimeOfDay(convertedDateAsPerTimeZone).replace("AM", "am").replace("PM", "pm"));
            } else {
                holder.txtTransactionTime.setText(mContext.getString(R.string.insufficient_on_sync) + Utility.formatTimeOfDay(convertedDateAsPerTimeZone).replace("AM", "am").replace("PM", "pm"));
            }

        } else if (clsVisitHistory.getTransactionStateID().equals(EXPORT)) {

            holder.imgCoin.setVisibility(View.GONE);
            holder.txtTransactionState.setVisibility(View.GONE);
            holder.txtName.setTextColor(ContextCompat.getColor(mContext, R.color.cash_transfer_text_color));
            holder.txtTransactionAmount.setTextColor(ContextCompat.getColor(mContext, R.color.cash_transfer_text_color));
            holder.txtTransactionTime.setTextColor(ContextCompat.getColor(mContext, R.color.cash_transfer_text_color));
            holder.txtAddonsLeft.setTextColor(ContextCompat.getColor(mContext, R.color.cash_transfer_text_color));
            holder.txtAddonsLeft.setVisibility(View.VISIBLE);

            holder.txtAddonsLeft.setText("- 0 Left");
            holder.txtTransactionAmount.setVisibility(View.GONE);

            //AddOnTypeId => 1: POP, 2: Fast Pass, 3:Gate, 4: Credits
            if (clsVisitHistory.getClsScanLogTransferDetails().getAddOnType() == ADDON_TYPE_ID_ULR) {
                holder.txtName.setText("ULR Exported");
            } else if (clsVisitHistory.getClsScanLogTransferDetails().getAddOnType() == ADDON_TYPE_ID_FAST_PASS) {
                holder.txtName.setText("FastPass Exported");
            } else if (clsVisitHistory.getClsScanLogTransferDetails().getAddOnType() == ADDON_TYPE_ID_GATE) {
                holder.txtName.setText(clsVisitHistory.getClsScanLogTransferDetails().getAttractionName()+" Exported");
            } else {
                holder.txtTransactionAmount.setVisibility(View.VISIBLE);
                holder.txtTransactionAmount.setText("" + Utility.convertTwoDecimalPoint(clsVisitHistory.getClsScanLogTransferDetails().getCredit()));
                holder.txtName.setText("Credits Exported");
                holder.txtAddonsLeft.setVisibility(View.GONE);
                holder.imgCoin.setVisibility(View.VISIBLE);

                //Exported Credits in the funds-added color
                holder.txtName.setTextColor(ContextCompat.getColor(mContext, R.color.fund_added_text_color));
                holder.txtTransactionAmount.setTextColor(ContextCompat.getColor(mContext, R.color.fund_added_text_color));
                holder.txtTransactionTime.setTextColor(ContextCompat.getColor(mContext, R.color.fund_added_text_color));
            }

        } else if (clsVisitHistory.getTransactionStateID().equals(IMPORT)) {

            holder.imgCoin.setVisibility(View.GONE);
            holder.txtTransactionState.setVisibility(View.GONE);
            holder.txtName.setTextColor(ContextCompat.getColor(mContext, R.color.cash_transfer_text_color));
            holder.txtTransactionAmount.setTextColor(ContextCompat.getColor(mContext, R.color.cash_transfer_text_color));
            holder.txtTransactionTime.setTextColor(ContextCompat.getColor(mContext, R.color.cash_transfer_text_color));
            holder.txtAddonsLeft.setTextColor(ContextCompat.getColor(mContext, R.color.cash_transfer_text_color));
            holder.txtAddonsLeft.setVisibility(View.VISIBLE);
            holder.txtAddonsLeft.setText(" - " + clsVisitHistory.getClsScanLogTransferDetails().getRemainingCount() + " Left");


            //AddOnTypeId => 1: POP, 2: Fast Pass, 3:Gate, 4: Credits
            if (clsVisitHistory.getClsScanLogTransferDetails().getAddOnType() == ADDON_TYPE_ID_ULR) {
                holder.txtName.setText("ULR Imported");
                // Shows transferred over total, so 2 transferred with a POP total of 5 reads
                // "2/5". The fast pass and gate branches use their own totals the same way.
                holder.txtTransactionAmount.setText(clsVisitHistory.getClsScanLogTransferDetails().getTransferredCount() + "/" + clsVisitHistory.getPOPTotalCount());
            } else if (clsVisitHistory.getClsScanLogTransferDetails().getAddOnType() == ADDON_TYPE_ID_FAST_PASS) {
                holder.txtName.setText("FastPass Imported");
                holder.txtTransactionAmount.setText(clsVisitHistory.getClsScanLogTransferDetails().getTransferredCount() + "/" + clsVisitHistory.getFastPassTotalCount());
            } else if (clsVisitHistory.getClsScanLogTransferDetails().getAddOnType() == ADDON_TYPE_ID_GATE) {
                holder.txtName.setText(clsVisitHistory.getClsScanLogTransferDetails().getAttractionName()+" Imported");
                holder.txtTransactionAmount.setText(clsVisitHistory.getClsScanLogTransferDetails().getTransferredCount() + "/" + clsVisitHistory.getGateTotalCount());
            } else {
                holder.txtTransactionAmount.setText("+" + Utility.convertTwoDecimalPoint(clsVisitHistory.getClsScanLogTransferDetails().getCredit()));
                holder.txtName.setText("Credits Imported");
                holder.txtAddonsLeft.setVisibility(View.GONE);
                holder.imgCoin.setVisibility(View.VISIBLE);

                //Imported Credits in the funds-added color
                holder.txtName.setTextColor(ContextCompat.getColor(mContext, R.color.fund_added_text_color));
                holder.txtTransactionAmount.setTextColor(ContextCompat.getColor(mContext, R.color.fund_added_text_color));
                holder.txtTransactionTime.setTextColor(ContextCompat.getColor(mContext, R.color.fund_added_text_color));
            }

        } else if (clsVisitHistory.getTransactionStateID().equals(GIFT_BIT)) {
            holder.txtTransactionState.setVisibility(View.GONE);
            holder.txtName.setTextColor(ContextCompat.getColor(mContext, R.color.fair_text_black));
            holder.txtTransactionAmount.setTextColor(ContextCompat.getColor(mContext, R.color.fair_text_black));
            holder.txtTransactionTime.setTextColor(ContextCompat.getColor(mContext, R.color.fair_text_black));

            holder.txtName.setText("Gift Card Redemption");
        }

        return vi;
    }

    /**
     * Only swaps the list reference. The list shows the filtered rows only after the caller
     * triggers a refresh such as notifyDataSetChanged.
     */
    public void setFilterList(ArrayList<ClsVisitHistory> filterList) {
        this.clsVisitHistoryArrayList = filterList;
    }

    /**
     * Caches the row's views so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        TextView txtName, txtTransactionTime, txtTransactionAmount, txtTransactionState, txtAddonsLeft;
        ImageView imgCoin;
    }
}
