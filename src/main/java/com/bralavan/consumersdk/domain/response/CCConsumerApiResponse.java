package com.bralavan.consumersdk.domain.response;

import com.bralavan.consumersdk.domain.CCConsumerError;
import com.bralavan.consumersdk.domain.CCConsumerObject;

/**
 * Answer of a CCConsumerApi call; it carries an error when the call failed.
 */
public class CCConsumerApiResponse extends CCConsumerObject {

    /**
     * Transient, so Gson neither reads nor writes it; the error is set in code, never taken from
     * the answer's JSON.
     */
    private transient CCConsumerError mError;

    public CCConsumerError getCCConsumerError() {
        return mError;
    }

    public void setCCConsumerError(CCConsumerError error) {
        mError = error;
    }
}
