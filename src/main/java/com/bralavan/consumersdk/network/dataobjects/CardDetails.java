package com.bralavan.consumersdk.network.dataobjects;

import com.bralavan.consumersdk.domain.CCConsumerObject;
import com.bralavan.consumersdk.utils.ConsumerLog;

/**
 * Holds the card fields being entered plus a retry count; it carries no validation, so any field
 * may be null and attempts starts at zero.
 */
public class CardDetails {
    private String cardNumber;
    private String expiration;
    private String name;
    /**
     * Number of tries recorded by the caller; this class never changes it on its own.
     */
    private int attempts;
    /**
     * Consumer object tied to this entry; only stored and returned here.
     */
    private CCConsumerObject consumerObject;

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public void setConsumerObject(CCConsumerObject consumerObject) {
        this.consumerObject = consumerObject;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CCConsumerObject getConsumerObject() {
        return consumerObject;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public String getExpiration() {
        return expiration;
    }

    public int getAttempts() {
        return attempts;
    }

    @Override
    public String toString() {
        return ConsumerLog.objectToString(new Object[]{this});
    }
}
