package com.bralavan.consumersdk.swiper;

import android.content.Context;

import com.bralavan.consumersdk.swiper.enums.SwiperType;

/**
 * Creates the swiper controller the payment screens use for a reader type.
 */
public final class CCSwiperControllerFactory {

    /**
     * Every call builds a new controller, so a screen should release the old one before it asks
     * for another.
     */
    public SwiperController create(Context context, SwiperType type, SwiperControllerListener listener) {
        return new SwiperControllerImpl(context, type, listener);
    }
}
