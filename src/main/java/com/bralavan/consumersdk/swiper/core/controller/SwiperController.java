package com.bralavan.consumersdk.swiper.core.controller;

import com.bralavan.consumersdk.swiper.enums.SwiperCaptureMode;

/**
 * A reader device as SwiperControllerFactory makes it: it reads cards in the given mode and reports
 * to a SwiperEventListener until released.
 */
public interface SwiperController {

    /**
     * The mode decides which of swipe, tap and insert the reader accepts.
     */
    void startReaders(SwiperCaptureMode mode);

    void releaseSwiper();
}
