package com.bralavan.consumersdk.swiper.enums;

/**
 * The reader's battery warnings, in the order of the reader library's BatteryStatus: the swiper
 * converts one into the other by ordinal.
 */
public enum BatteryState {
    /**
     * The swiper converts by ordinal, so reordering these constants or inserting one changes the
     * mapping.
     */
    LOW,
    CRITICALLY_LOW
}
