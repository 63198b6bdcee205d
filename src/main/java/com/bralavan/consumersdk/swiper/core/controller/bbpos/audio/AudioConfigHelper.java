package com.bralavan.consumersdk.swiper.core.controller.bbpos.audio;

/**
 * Audio settings of the headphone-jack reader per phone model, looked up once per process.
 */
public final class AudioConfigHelper {

    /**
     * The flag is static, so every reader in the process shares it, and it starts false again in a
     * new process.
     */
    private static boolean autoConfigured;

    private AudioConfigHelper() {
    }

    /**
     * The reader's audio configuration for this phone model, or null when the model needs none.
     * No model has a stored configuration, so the reader keeps its own defaults.
     */
    public static String getAutoConfigId(String model) {
        return null;
    }

    public static boolean isAutoConfigured() {
        return autoConfigured;
    }

    public static void setAutoConfigured(boolean configured) {
        autoConfigured = configured;
    }
}
