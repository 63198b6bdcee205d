/*
 * Lists the user's payment accounts and returns the one picked to the launching activity.
 * `onCreate` requires an API bridge in the intent and stores it, plus an optional card formatter,
 * in the shared `ConsumerSdkHolder`. It then builds the views and fetches accounts; `showAccounts`
 * fills the adapter. In normal mode, tapping an account returns it as the result; in edit mode, it
 * opens the edit screen. Long-pressing a non-default account asks to confirm, then deletes it
 * through the bridge. Returning from the create or edit screen reloads the list. The Android Pay
 * path goes masked wallet, then the confirmation screen, then the token copied into the result.
 * `editMode` survives recreation via the saved state bundle.
 */
package com.bralavan.consumersdk.views.payment.accounts;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralavan.ccconsumersdk.R;
import com.bralavan.consumersdk.CCConsumerApiBridge;
import com.bralavan.consumersdk.CCConsumerApiBridgeCallbacks;
import com.bralavan.consumersdk.androidpay.CCConsumerAndroidPayActivity;
import com.bralavan.consumersdk.androidpay.CCConsumerAndroidPayConfiguration;
import com.bralavan.consumersdk.androidpay.CConsumerConfirmationActivity;
import com.bralavan.consumersdk.domain.CCConsumerAccount;
import com.bralavan.consumersdk.domain.response.CCConsumerApiBridgeGetAccountsResponse;
import com.bralavan.consumersdk.domain.response.CCConsumerApiBridgeResponse;
import com.bralavan.consumersdk.utils.CardViewUtils;
import com.bralavan.consumersdk.utils.CurrencyUtils;
import com.bralavan.consumersdk.views.payment.ConsumerSdkHolder;
import com.bralavan.consumersdk.views.payment.accounts.adapter.AccountAdapter;
import com.bralavan.consumersdk.views.payment.createaccount.CreateAccountActivity;
import com.bralavan.consumersdk.views.payment.editaccount.EditAccountActivity;
import com.google.android.gms.wallet.fragment.SupportWalletFragment;

import java.util.ArrayList;

/**
 * Shows the available accounts of the user.
 */
public final class PaymentAccountsActivity extends CCConsumerAndroidPayActivity {

    /**
     * Optional intent extra; when present, its parcelable becomes the holder's card formatter.
     */
    public static final String CARD_FORMAT_OPTIONS_KEY = "card_format_options_key";

    /**
     * Used both to read the token from the confirmation screen's result and to return it in this
     * activity's result.
     */
    public static final String ANDROID_PAY_TOKEN_RESPONSE_KEY = "android_pay_token_response_key";
    /**
     * Extra under which the tapped account is returned to the caller.
     */
    public static final String PAYMENT_ACTIVITY_ACCOUNT_SELECTED = "payment_activity_account_selected";
    /**
     * Required intent extra holding the API bridge; `onCreate` throws when it is absent.
     */
    public static final String API_BRIDGE_IMPL_KEY = "api_bridge_implementation_key";

    public static final int PAYMENT_ACTIVITY_REQUEST_CODE = 3;

    private AccountAdapter adapter;

    private TextView notFoundMessage;

    private Button editButton;

    /**
     * Kept equal to the adapter's arrow visibility; decides whether a tap returns the account or
     * opens the editor.
     */
    private boolean editMode;

    /**
     * These three views are looked up only when Android Pay is supported, and are null otherwise.
     */
    private LinearLayout androidPayLayout;
    private LinearLayout androidPaySetupLayout;
    private TextView androidPayTotal;


    
    /**
     * Shows the loading dialog for the server call and hides it in the callback, before either
     * alerting the error message or removing the account's row.
     */
    private void deleteAccount(final CCConsumerAccount account) {
        showLoading();

        ConsumerSdkHolder.getInstance().getApiBridge().deleteCustomerAccount(account, new CCConsumerApiBridgeCallbacks() {
            @Override
            public void onApiResponse(CCConsumerApiBridgeResponse response) {
                hideLoading();

                if (response.getCCConsumerError() != null) {
                    showAlert(R.string.error, response.getCCConsumerError().getResponseMessage());
                } else {
                    // The deleted account's row is dropped; once the list is empty, edit mode is
                    // turned off and the edit button hidden.
                    adapter.removeAccount(account);

                    if (adapter.getItemCount() == 0) {
                        setEditMode(false);
                        setNotFoundVisible(true);
                        editButton.setVisibility(View.GONE);
                    }
                }
            }
        });
    }


    /**
     * On an empty list, shows the not-found message and hides Edit. Otherwise the adapter is
     * cleared before the new accounts are added, so a reload replaces the rows instead of
     * appending duplicates.
     */
    private void showAccounts(final ArrayList<CCConsumerAccount> accounts) {
        if (accounts.isEmpty()) {
            setNotFoundVisible(true);
            editButton.setVisibility(View.GONE);
        } else {
            setNotFoundVisible(false);

            // Guards against a null adapter, which exists only after `initViews`.
            if (null != adapter) {
                adapter.clearAccounts();
                adapter.addAccounts(accounts);
            }

            editButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it; only OK leads to `deleteAccount`, and
     * Cancel does nothing.
     */
    private void confirmDeleteAccount(final CCConsumerAccount account) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.accounts_confirm_delete_text)
                .setMessage(R.string.accounts_delete_account_text)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAccount(account);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Labels the button Cancel while editing, and with the edit text otherwise.
     */
    private void updateEditButton(final boolean state) {
        editButton.setText(state ? android.R.string.cancel : R.string.accounts_edit_text);
    }

    /**
     * Request code 2 is matched in `onActivityResult` to reload the list when the editor returns.
     */
    private void openEditAccount(final CCConsumerAccount account) {
        final Intent editAccountIntent = new Intent(PaymentAccountsActivity.this, EditAccountActivity.class);
        editAccountIntent.putExtra(EditAccountActivity.ACCOUNT_EDIT_KEY, account);

        startActivityForResult(editAccountIntent, 2);
    }

    private void setEditMode(final boolean isEditing) {
        adapter.setArrowVisible(isEditing);
        // Reads the mode back from the adapter so the flag and the shown arrows cannot disagree.
        editMode = adapter.isArrowVisible();

        updateEditButton(editMode);
    }

    private void setNotFoundVisible(final boolean visible) {
        // Fades the message to full or zero alpha over 100 ms rather than changing its visibility.
        CardViewUtils.setAlphaWithDuration(notFoundMessage, visible ? 1.0f : 0.0f, 100);
    }

    /**
     * Wires the toolbar, buttons and list. The adapter is built with the current `editMode`, which
     * may already be restored from saved state.
     */
    private void initViews() {
        final Button toolBarTitle = (Button) findViewById(R.id.button_title);
        toolBarTitle.setText(R.string.accounts_text);
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.button_add_new_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreateAccount();
            }
        });

        editButton = (Button) findViewById(R.id.button_edit);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(!editMode);
            }
        });
        
        editButton = (Button) findViewById(R.id.button_edit);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(!editMode);
            }
        });

        final RecyclerView accountsList = (RecyclerView) findViewById(R.id.recycler_view_accounts);
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);

        accountsList.setLayoutManager(layoutManager);
        // Tells `RecyclerView` that content changes do not alter its own size, so it can skip
        // relayout.
        accountsList.setHasFixedSize(true);

        notFoundMessage = (TextView) findViewById(R.id.textview_not_found_message);

        adapter = new AccountAdapter(new AccountAdapter.AccountActionListener() {
            @Override
            public void onAccountSelected(final CCConsumerAccount account) {
                // Picking an account writes it into the launching intent and hands that intent
                // back with `RESULT_OK`.
                if (!editMode) {
                    getIntent().putExtra(PAYMENT_ACTIVITY_ACCOUNT_SELECTED, account);
                    setResult(RESULT_OK, getIntent());
                    finish();
                } else {
                    openEditAccount(account);
                }
            }

            @Override
            public void onAccountLongPressed(CCConsumerAccount account) {
                // Default accounts ignore long-press, so they cannot be deleted from this screen.
                if (!account.isDefaultAccount()) {
                    confirmDeleteAccount(account);
                }
            }
        }, editMode);

        accountsList.setAdapter(adapter);
    }

    /**
     * No loading dialog is shown here. A response with no error is cast to the accounts response
     * type to read the list.
     */
    private void loadAccounts() {
        ConsumerSdkHolder.getInstance().getApiBridge().getAccounts(new CCConsumerApiBridgeCallbacks() {
            @Override
            public void onApiResponse(CCConsumerApiBridgeResponse response) {
                if (null != response.getCCConsumerError()) {
                    showAlert(R.string.error, response.getCCConsumerError().getResponseMessage());
                } else {
                    final CCConsumerApiBridgeGetAccountsResponse accountsResponse = (CCConsumerApiBridgeGetAccountsResponse) response;

                    showAccounts(accountsResponse.getCCConsumerAccounts());
                }
            }
        });
    }

    /**
     * Leaves edit mode before fetching, so the refreshed list starts in selection mode.
     */
    private void reloadAccounts() {
        adapter.setArrowVisible(false);
        editMode = false;
        updateEditButton(false);

        loadAccounts();
    }

    private void openCreateAccount() {
        final Intent createAccountIntent = new Intent(this, CreateAccountActivity.class);
        // Request code 10 triggers a reload in `onActivityResult`.
        startActivityForResult(createAccountIntent, 10);
    }

    private void findAndroidPayViews() {
        androidPayLayout = (LinearLayout) findViewById(R.id.linear_layout_android_pay);
        androidPaySetupLayout = (LinearLayout) findViewById(R.id.linear_layout_setup_android_pay);
        androidPayTotal = (TextView) findViewById(R.id.text_view_android_pay_total);
    }

    /**
     * Forwards `maskedWallet` and `cart` from the base class to the confirmation screen under
     * request code 5, whose result carries the token.
     */
    @Override
    protected void onMaskedWalletReady() {
        final Intent confirmationIntent = new Intent(this, CConsumerConfirmationActivity.class);

        confirmationIntent.putExtra("wallet_key", maskedWallet);
        confirmationIntent.putExtra(ANDROID_PAY_TOTAL_AMOUNT_KEY, cart);

        startActivityForResult(confirmationIntent, 5);
    }

    @Override
    protected void onWalletFragmentCreated(SupportWalletFragment walletFragment) {
        // `replace` swaps any wallet fragment already in the buy-button frame for the new one.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout_android_pay_buy_button,
                walletFragment)
                .commit();
    }

    @Override
    protected void onAndroidPayAvailabilityChecked(boolean isReadyToPay) {
        // When ready, shows the formatted cart total and the pay layout; otherwise shows only the
        // setup layout.
        if (isReadyToPay) {
            // Relies on cart from the base class and on the views found in findAndroidPayViews.
            androidPayTotal.setText(CurrencyUtils.formatAmount(cart.getTotalPrice()));

            androidPayLayout.setVisibility(View.VISIBLE);
            androidPaySetupLayout.setVisibility(View.GONE);
        } else {
            androidPayLayout.setVisibility(View.GONE);
            androidPaySetupLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean isAndroidPaySupported() {
        return CCConsumerAndroidPayConfiguration.getInstance().isAndroidPayUiEnabled();
    }

    /**
     * The create and edit screens (codes 10 and 2) trigger a reload whatever their result code.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10 ||
                requestCode == 2) {
            reloadAccounts();
        }

        // A token from the confirmation screen clears the merchant transaction id, then is passed
        // on as this activity's `RESULT_OK` result, and the screen closes.
        if (requestCode == 5
                && data != null && data.hasExtra(ANDROID_PAY_TOKEN_RESPONSE_KEY)) {
            CCConsumerAndroidPayConfiguration.getInstance().setMerchantTransactionId(null);
            getIntent().putExtra(ANDROID_PAY_TOKEN_RESPONSE_KEY,
                    (Parcelable) data.getParcelableExtra(ANDROID_PAY_TOKEN_RESPONSE_KEY));
            setResult(RESULT_OK, getIntent());
            finish();
        }

        // Request code 1 clears any loading dialog and shows the Android Pay communication error.
        if (requestCode == 1) {
            hideLoading();
            showAlert(R.string.error, getString(R.string.confirmation_activity_android_pay_comm_error));
        }
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_accounts);

        // Fails fast before any shared state is set when no bridge is supplied.
        if (null == getIntent().getParcelableExtra(API_BRIDGE_IMPL_KEY)) {
            throw new IllegalArgumentException(CCConsumerApiBridge.class.getSimpleName() +
                    " implementer object must be provided");
        }

        ConsumerSdkHolder.getInstance().setApiBridge(getIntent().getParcelableExtra(API_BRIDGE_IMPL_KEY));

        if (getIntent().getParcelableExtra(CARD_FORMAT_OPTIONS_KEY) != null) {
            ConsumerSdkHolder.getInstance().setCardFormatter(getIntent().getParcelableExtra(CARD_FORMAT_OPTIONS_KEY));
        }

        // Restores edit mode before initViews so the adapter is created in the same
        // state.
        if (savedInstanceState != null) {

            editMode = savedInstanceState.getBoolean("list_edit_mode_key");
        }

        // Android Pay views are found only when the configuration enables its UI.
        if (isAndroidPaySupported()) {
            findAndroidPayViews();
        }

        initViews();
        loadAccounts();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key that `onCreate` reads back.
        outState.putBoolean("list_edit_mode_key", editMode);
    }
}
