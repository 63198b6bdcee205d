/*
 * Receives one CCConsumerApiBridge call's answer, including any error that call reports.
 */
package com.bralavan.consumersdk;

import com.bralavan.consumersdk.domain.response.CCConsumerApiBridgeResponse;

public interface CCConsumerApiBridgeCallbacks {

    void onApiResponse(CCConsumerApiBridgeResponse response);
}
