/*
 * Creates the consumer API object, giving code outside the package an instance.
 */
package com.bralavan.consumersdk.network;

public final class ApiFactory {

    public static CardSecureConsumerApi createConsumerApi(){
        return new CardSecureConsumerApi();
    }

}
