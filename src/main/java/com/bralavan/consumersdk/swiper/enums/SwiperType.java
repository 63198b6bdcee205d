/*
 * Reader kinds a swiper controller can be created for; only BBPosDevice exists.
 */
package com.bralavan.consumersdk.swiper.enums;

public enum SwiperType {
    BBPosDevice
}
