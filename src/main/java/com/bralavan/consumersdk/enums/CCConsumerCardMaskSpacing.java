package com.bralavan.consumersdk.enums;

/**
 * Where spaces go in a displayed card number: CARD_MASK_SPACING_EVERY_FOUR puts one after every
 * four characters.
 */
public enum CCConsumerCardMaskSpacing {
    /**
     * With this spacing, sixteen digits show as four groups of four.
     */
    CARD_MASK_SPACING_EVERY_FOUR
}
