package com.bralavan.consumersdk.network.enums;

/**
 * CardSecure actions; the constant name is the value sent as "action" and read back from it.
 * CZ tokenizes swiped card data, CE a typed card number, CR an Android Pay payload, KG fetches the
 * merchant public key, and ER marks an error answer.
 */
public enum TokenActionType {
    /**
     * The constant's name is the value sent as "action", so renaming a constant changes what is
     * sent.
     */
    CZ,
    CE,
    CR,
    KG,
    ER
}
