/*
 * Creates the SwiperController for a requested SwiperType; only BBPosDevice is accepted, and it
 * yields a BbposSwiperController built with the given context and event listener.
 */
package com.bralavan.consumersdk.swiper.bbpos.controller;

import android.content.Context;

import com.bralavan.consumersdk.swiper.core.controller.SwiperController;
import com.bralavan.consumersdk.swiper.core.listener.SwiperEventListener;
import com.bralavan.consumersdk.swiper.enums.SwiperType;

public final class SwiperControllerFactory {

    final private static String CLASS_TAG = "com.bralavan.consumersdk.swiper.a.b.a.c";

    public SwiperController createSwiper(SwiperType type,
                                         Context context,
                                         SwiperEventListener listener) {
        // Any type other than BBPosDevice throws IllegalArgumentException named after that type,
        // so the switch below only sees BBPosDevice and a null controller is never returned.
        if (!SwiperType.BBPosDevice.equals(type)) {
            throw new IllegalArgumentException(type.toString() + " Not Supported.");
        }

        SwiperController controller = null;

        switch (type) {
            case BBPosDevice:
                controller = new BbposSwiperController(context, listener);
                break;
        }

        return controller;
    }
}
