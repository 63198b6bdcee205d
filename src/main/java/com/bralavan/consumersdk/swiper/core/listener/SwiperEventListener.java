/*
 * Callbacks from a reader device: a finished read delivers its CardData, battery warnings and
 * errors carry their detail, and the other three mark readiness, waiting for a card and removal.
 */
package com.bralavan.consumersdk.swiper.core.listener;

import com.bralavan.consumersdk.swiper.core.controller.CardData;
import com.bralavan.consumersdk.swiper.enums.BatteryState;
import com.bralavan.consumersdk.swiper.enums.SwiperError;

/**
 * Events of a reader device, delivered on the main thread.
 */
public interface SwiperEventListener {

    void onCardRead(CardData cardData);

    void onBatteryLow(BatteryState batteryState);

    void onError(SwiperError error, String info);

    void onWaitingForCard();

    void onReaderReady();

    void onReaderRemoved();
}
