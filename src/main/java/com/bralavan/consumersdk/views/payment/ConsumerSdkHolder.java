package com.bralavan.consumersdk.views.payment;

import com.bralavan.consumersdk.CCConsumerApiBridge;

/**
 * What the payment screens share while they are open: the host app's API bridge, set by
 * PaymentAccountsActivity, and the card formatter it may pass.
 */
public final class ConsumerSdkHolder {

    /**
     * The holder is created lazily on the first getInstance call and lives for the whole process,
     * not just for one screen.
     */
    private static ConsumerSdkHolder instance;

    private CCConsumerApiBridge apiBridge;
    private CCConsumerCardFormatter cardFormatter;

    private ConsumerSdkHolder() {
    }

    public static synchronized ConsumerSdkHolder getInstance() {
        if (instance == null) {
            instance = new ConsumerSdkHolder();
        }
        return instance;
    }

    public CCConsumerApiBridge getApiBridge() {
        return apiBridge;
    }

    /**
     * This must be set before any screen calls updateAccount on the bridge; getApiBridge returns
     * null until then.
     */
    public void setApiBridge(CCConsumerApiBridge apiBridge) {
        this.apiBridge = apiBridge;
    }

    public CCConsumerCardFormatter getCardFormatter() {
        return cardFormatter;
    }

    public void setCardFormatter(CCConsumerCardFormatter cardFormatter) {
        this.cardFormatter = cardFormatter;
    }
}
