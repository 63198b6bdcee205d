package com.bralavan.ccconsumersdk;

import com.bralavan.consumersdk.utils.ConsumerLog;

/**
 * Build mode the SDK runs in.
 */
public final class SdkSettings {

    /**
     * Fixed once in the static initializer and final, so the mode cannot change at runtime.
     */
    public final static ConsumerLog.BuildMode buildType;

    static {
        buildType = ConsumerLog.BuildMode.RELEASE;
    }

}
