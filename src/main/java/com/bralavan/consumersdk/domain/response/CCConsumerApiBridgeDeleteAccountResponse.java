/*
 * Bridge answer to a delete; it carries nothing beyond the inherited error.
 */
package com.bralavan.consumersdk.domain.response;

public class CCConsumerApiBridgeDeleteAccountResponse extends CCConsumerApiBridgeResponse {

    public CCConsumerApiBridgeDeleteAccountResponse() {
    }
}
