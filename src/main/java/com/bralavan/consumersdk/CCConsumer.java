package com.bralavan.consumersdk;

import com.bralavan.consumersdk.network.ApiFactory;
import com.bralavan.consumersdk.network.CCConsumerApi;

/**
 * Entry point of the consumer SDK: one instance per process, holding the API that tokenizes cards.
 */
public final class CCConsumer {

    private static CCConsumer instance;

    private final CCConsumerApi api;

    private CCConsumer() {
        api = ApiFactory.createConsumerApi();
    }

    /**
     * Synchronized so two threads asking first at the same moment cannot each build an instance
     * with its own API.
     */
    public static synchronized CCConsumer getInstance() {
        if (instance == null) {
            instance = new CCConsumer();
        }
        return instance;
    }

    /**
     * The end point and debug flag set on this API are kept for the life of the process.
     */
    public CCConsumerApi getApi() {
        return api;
    }
}
