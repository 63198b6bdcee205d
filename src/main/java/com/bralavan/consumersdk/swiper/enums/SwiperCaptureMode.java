package com.bralavan.consumersdk.swiper.enums;

/**
 * The ways a reader is asked to take a card: swiped, tapped or inserted.
 */
public enum SwiperCaptureMode {
    /**
     * Every mode includes swiping; tap and insert are added on top of it.
     */
    SWIPE,
    SWIPE_TAP,
    SWIPE_TAP_INSERT,
    SWIPE_INSERT
}
