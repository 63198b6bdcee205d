package com.bralavan.consumersdk.swiper.core.controller;

/**
 * A card as a reader read it: the cardholder's name, the card number as the reader gives it (a
 * reader may mask its middle digits) and the expiration month and year, two digits each.
 */
public class CardData {

    private String cardholderName;
    private String cardNumber;
    private String expirationMonth;
    private String expirationYear;

    public String getCardholderName() {
        return cardholderName;
    }

    public void setCardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    /**
     * This setter is protected, so only a subclass sets the number; BbposCardData does it from the
     * reader's masked PAN.
     */
    protected void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getExpirationMonth() {
        return expirationMonth;
    }

    /**
     * Month and year are two digits each, because CardDataFormatter joins the year and then the
     * month into YYMM.
     */
    public void setMonth(String month) {
        this.expirationMonth = month;
    }

    public String getExpirationYear() {
        return expirationYear;
    }

    public void setYear(String year) {
        this.expirationYear = year;
    }
}
