package com.bralavan.consumersdk.swiper;

import com.bralavan.consumersdk.domain.CCConsumerAccount;
import com.bralavan.consumersdk.domain.CCConsumerError;
import com.bralavan.consumersdk.swiper.enums.BatteryState;
import com.bralavan.consumersdk.swiper.enums.SwiperError;

/**
 * Reader events for the payment screens; onTokenGenerated brings the account made from a swiped
 * card, or the error that stopped it.
 */
public interface SwiperControllerListener {

    void onStartTokenGeneration();

    void onTokenGenerated(CCConsumerAccount account, CCConsumerError error);

    /**
     * Only warnings arrive here, because BatteryState has LOW and CRITICALLY_LOW but no normal
     * level.
     */
    void onBatteryState(BatteryState state);

    void onSwiperReadyForCard();

    void onSwiperConnected();

    void onSwiperDisconnected();

    /**
     * Reader errors come here; a failed token comes as a CCConsumerError through onTokenGenerated
     * instead.
     */
    void onError(SwiperError error);
}
