/*
 * Bridge answer to updateAccount, holding the account passed to its setter next to the inherited
 * error.
 */
package com.bralavan.consumersdk.domain.response;

import com.bralavan.consumersdk.domain.CCConsumerAccount;

public class CCConsumerApiBridgeUpdateAccountResponse extends CCConsumerApiBridgeResponse {

    private CCConsumerAccount mAccount;

    public void setCCConsumerAccount(CCConsumerAccount account) {
        mAccount = account;
    }
}
