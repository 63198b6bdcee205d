package com.bralavan.consumersdk.domain.response;

import com.bralavan.consumersdk.domain.CCConsumerError;

/**
 * Answer of a CCConsumerApiBridge call; the bridge sets an error when the call failed.
 */
public class CCConsumerApiBridgeResponse {

    /**
     * Null means success; a failing bridge call must set it.
     */
    private CCConsumerError mError;

    public CCConsumerError getCCConsumerError() {
        return mError;
    }

    public void setCCConsumerError(CCConsumerError error) {
        mError = error;
    }
}
