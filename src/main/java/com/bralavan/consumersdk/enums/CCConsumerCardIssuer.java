package com.bralavan.consumersdk.enums;

/**
 * Card issuers. toString gives the short code the accounts are stored under (VISA, MC, DISC, ...),
 * the same codes the host app maps back to these constants.
 */
public enum CCConsumerCardIssuer {
    ISSUER_NONE("NONE"),
    ISSUER_AMEX("AMEX"),
    ISSUER_VISA("VISA"),
    ISSUER_DISCOVER("DISC"),
    ISSUER_MASTERCARD("MC"),
    ISSUER_DINERS("DINERS"),
    ISSUER_JCB("JCB"),
    ISSUER_MAESTRO("MAESTRO"),
    ISSUER_OTHER("OTHER");

    private final String code;

    CCConsumerCardIssuer(String code) {
        this.code = code;
    }

    /**
     * Returns the code, not the constant's name: string concatenation gives "MC", not
     * "ISSUER_MASTERCARD", while valueOf still expects the name.
     */
    @Override
    public String toString() {
        return code;
    }
}
