package com.bralavan.consumersdk;

import android.os.Parcelable;

import com.bralavan.consumersdk.domain.CCConsumerAccount;

/**
 * Implemented by the hosting app to keep the customer's accounts on its own server. The payment
 * screens receive it as a Parcelable extra and answer every call through the given callbacks.
 */
public interface CCConsumerApiBridge extends Parcelable {

    /**
     * The account list comes back through callbacks as a CCConsumerApiBridgeGetAccountsResponse.
     */
    void getAccounts(CCConsumerApiBridgeCallbacks callbacks);

    /**
     * The account carries a token and last four, never a full card number.
     */
    void saveAccountToCustomer(CCConsumerAccount account, CCConsumerApiBridgeCallbacks callbacks);

    void updateAccount(CCConsumerAccount account, CCConsumerApiBridgeCallbacks callbacks);

    void deleteCustomerAccount(CCConsumerAccount account, CCConsumerApiBridgeCallbacks callbacks);
}
