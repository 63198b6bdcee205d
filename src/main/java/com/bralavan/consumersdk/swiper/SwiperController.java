package com.bralavan.consumersdk.swiper;

/**
 * A card reader as the payment screens use it: created by CCSwiperControllerFactory, reporting to
 * a SwiperControllerListener, and released when the screen goes away.
 */
public interface SwiperController {

    /**
     * Call this when the screen goes away, so that the reader is freed.
     */
    void release();

    void setDebugEnabled(boolean isEnabled);
}
