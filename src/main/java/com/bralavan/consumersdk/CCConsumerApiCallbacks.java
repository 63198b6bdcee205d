/*
 * Receives the answer of a CCConsumerApi call; a failed call's answer carries its error.
 */
package com.bralavan.consumersdk;

import com.bralavan.consumersdk.domain.response.CCConsumerApiResponse;

public interface CCConsumerApiCallbacks {

    void onApiResponse(CCConsumerApiResponse response);
}
