/*
 * Bridge answer to getAccounts: an account list that starts empty and is replaced whole by the
 * setter, null included, plus the inherited error.
 */
package com.bralavan.consumersdk.domain.response;

import com.bralavan.consumersdk.domain.CCConsumerAccount;

import java.util.ArrayList;

public class CCConsumerApiBridgeGetAccountsResponse extends CCConsumerApiBridgeResponse {

    private ArrayList<CCConsumerAccount> mAccounts = new ArrayList<>();

    public ArrayList<CCConsumerAccount> getCCConsumerAccounts() {
        return mAccounts;
    }

    public void setCCConsumerAccounts(ArrayList<CCConsumerAccount> accounts) {
        mAccounts = accounts;
    }
}
