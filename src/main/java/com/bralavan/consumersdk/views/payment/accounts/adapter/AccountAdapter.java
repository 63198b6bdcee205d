/*
 * Shows a list of consumer accounts in a RecyclerView, one row per account with an issuer icon,
 * type label, last four digits, a default-account marker and an optional arrow. Callers fill the
 * list with addAccounts, removeAccount and clearAccounts, and each one reports the exact changed
 * positions to the RecyclerView. The RecyclerView then calls onCreateViewHolder and
 * onBindViewHolder, which pass to createAccountViewHolder and bindAccountViewHolder. Binding needs
 * a Context, and that Context is captured when the first holder is created. Row clicks and long
 * presses go back to the AccountActionListener given to the constructor.
 */
package com.bralavan.consumersdk.views.payment.accounts.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bralavan.ccconsumersdk.R;
import com.bralavan.consumersdk.domain.CCConsumerAccount;

import java.util.ArrayList;
import java.util.List;
import android.graphics.Color;

/**
 * Class that handles showing the account information on the screen
 */
public final class AccountAdapter extends RecyclerView.Adapter {

    /**
     * Given to every row's click handlers each time a row is bound.
     */
    private final AccountActionListener listener;
    /**
     * Read on every bind, so changing it through setArrowVisible only shows after the rows are
     * rebound.
     */
    private boolean arrowVisible;
    /**
     * Set from the parent in createAccountViewHolder and used by bindAccountViewHolder to load
     * drawables, so a holder must be created before any bind.
     */
    private Context context;

    public interface AccountActionListener {
        /**
         * Called when an account row is clicked.
         *
         * @param ccConsumerAccount account selected from the list
         */
        void onAccountSelected(CCConsumerAccount ccConsumerAccount);

        /**
         * Called when an account row is long pressed.
         *
         * @param ccConsumerAccount account long pressed from the list
         */
        void onAccountLongPressed(CCConsumerAccount ccConsumerAccount);
    }

    /**
     * Caches the row's child views so each one is looked up only once per inflated row, not on
     * every bind.
     */
    public static class AccountViewHolder extends RecyclerView.ViewHolder {
        private ImageView cardTypeImage;
        private ImageView arrowImage;
        private TextView typeText;

        private TextView lastFourText;

        private TextView defaultText;



        private AccountViewHolder(View itemView) {
            super(itemView);
            cardTypeImage = itemView.findViewById(R.id.image_view_card_type);
            arrowImage = itemView.findViewById(R.id.image_view_arrow);
            typeText = itemView.findViewById(R.id.text_view_account_type);
            lastFourText = itemView.findViewById(R.id.text_view_account_last_four);
            defaultText = itemView.findViewById(R.id.text_view_account_default);
        }

        /**
         * Called on every bind and replaces the previous listeners, so a recycled row reports the
         * account it shows now, not the one it was first bound to.
         */
        private void setClickListeners(final CCConsumerAccount account, final AccountActionListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAccountSelected(account);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onAccountLongPressed(account);
                    // Returning true consumes the long press, so the plain click listener does not
                    // also fire for the same gesture.
                    return true;
                }
            });
        }
    }

    public AccountAdapter(AccountActionListener listener, boolean arrowVisible) {
        this.listener = listener;
        this.arrowVisible = arrowVisible;
    }

    /**
     * Backing list for the adapter: adapter position i is list index i, and every change to it is
     * followed by a matching notify call.
     */
    private List<CCConsumerAccount> accounts = new ArrayList<>();

    public AccountViewHolder createAccountViewHolder(ViewGroup viewGroup, int i) {
        // The inflated view is not attached to the parent here, because the RecyclerView attaches
        // rows itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.account_list_item, viewGroup, false);
        context = viewGroup.getContext();
        return new AccountViewHolder(view);
    }

    public void removeAccount(final CCConsumerAccount ccConsumerAccount) {
        // The index must be read before removal, because after remove the account is no longer in
        // the list; indexOf and remove both match by equals and act on the first match.
        int index = accounts.indexOf(ccConsumerAccount);
        accounts.remove(ccConsumerAccount);
        notifyItemRemoved(index);
        // Rebinds the rows from the removed position on, because each of them has moved up one
        // place.
        notifyItemRangeChanged(index, accounts.size());
    }

    public void bindAccountViewHolder(AccountViewHolder viewHolder, int i) {
        // i is the adapter position, which is also the index into accounts.
        final CCConsumerAccount account = accounts.get(i);

        viewHolder.setClickListeners(account, listener);

        // Unmatched issuer types fall to default and keep null, which clears any icon left on a
        // recycled row; ISSUER_NONE and ISSUER_OTHER get a transparent drawable, so the row also
        // shows no icon.
        Drawable drawable = null;
        switch (account.getAccountType()) {
            case ISSUER_VISA:
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_card_color_visa);
                break;
            case ISSUER_MASTERCARD:
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_card_color_mastercard);
                break;
            case ISSUER_AMEX:
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_card_color_amex);
                break;
            case ISSUER_DISCOVER:
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_card_color_discover);
                break;
            case ISSUER_JCB:
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_card_color_jcb);
                break;
            case ISSUER_DINERS:
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_card_color_diners_club);
                break;
            case ISSUER_MAESTRO:
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_card_color_maestro);
                break;
            case ISSUER_NONE:
            case ISSUER_OTHER:
                drawable = new ColorDrawable(Color.TRANSPARENT);
                break;
            default:
                break;
        }
        viewHolder.cardTypeImage.setImageDrawable(drawable);
        // The label is the enum constant's toString result, not a localized string.
        viewHolder.typeText.setText(account.getAccountType().toString());
        viewHolder.lastFourText.setText(account.getLast4());
        // Both branches set visibility, because a recycled row may still show the marker from the
        // account it displayed before.
        if (account.isDefaultAccount()) {
            viewHolder.defaultText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.defaultText.setVisibility(View.GONE);
        }
        if (arrowVisible) {
            viewHolder.arrowImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.arrowImage.setVisibility(View.GONE);
        }
    }

    public void addAccounts(ArrayList<CCConsumerAccount> ccConsumerAccounts) {
        // Example: with 3 accounts present and 2 added, start is 3 and positions 3 and 4 are
        // reported as inserted.
        int start = accounts.size();
        accounts.addAll(ccConsumerAccounts);
        notifyItemRangeInserted(start, ccConsumerAccounts.size());
    }

    public void setArrowVisible(boolean arrowVisible) {
        this.arrowVisible = arrowVisible;
        // Rebinds every row so bindAccountViewHolder applies the new arrow flag to rows already on
        // screen.
        notifyItemRangeChanged(0,accounts.size());
    }

    public boolean isArrowVisible() {
        return arrowVisible;
    }

    public void clearAccounts() {
        // The size is taken before clear, because afterwards it is 0 and the removal notice would
        // cover no rows.
        int size = accounts.size();
        accounts.clear();
        notifyItemRangeRemoved(0, size);
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Every holder comes from createAccountViewHolder, so the cast matches the holder type
        // this adapter creates.
        bindAccountViewHolder((AccountViewHolder) holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createAccountViewHolder(viewGroup, i);
    }

}
