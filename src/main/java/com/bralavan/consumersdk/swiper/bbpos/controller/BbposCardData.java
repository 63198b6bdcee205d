package com.bralavan.consumersdk.swiper.bbpos.controller;

import com.bralavan.consumersdk.swiper.core.controller.CardData;

/**
 * A card read by the BBPOS reader: besides the common fields, its encrypted tracks, the key serial
 * number (KSN) they were encrypted under and the reader's serial.
 */
public class BbposCardData extends CardData {

    private String encTrack1;
    private String encTrack2;
    private String serial;
    /**
     * CardDataFormatter writes this after track1 and track2, and leaves it out when it is null or
     * empty.
     */
    private String ksn;

    /**
     * The reader's masked PAN becomes the card number, so the pan that CardDataFormatter sends is
     * the masked one.
     */
    public void setMaskedPan(String maskedPan) {
        setCardNumber(maskedPan);
    }

    public String getEncTrack1() {
        return encTrack1;
    }

    public void setEncTrack1(String encTrack1) {
        this.encTrack1 = encTrack1;
    }

    public String getEncTrack2() {
        return encTrack2;
    }

    public void setEncTrack2(String encTrack2) {
        this.encTrack2 = encTrack2;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }
}
