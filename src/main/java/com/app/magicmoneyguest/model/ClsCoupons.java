/*
 * Serializable so a whole coupon can be put into an Intent or Bundle. That works because every
 * field is a primitive or a String.
 */
package com.app.magicmoneyguest.model;

import java.io.Serializable;

/**
 * A coupon of the current fair; passed between screens as an extra.
 */
public class ClsCoupons implements Serializable {
    /**
     * No serialVersionUID is declared, so Java derives one from the class shape; adding or
     * removing fields changes it.
     */
    private int ID;
    private String title;
    private String description;
    private String imageURL;
    private String barcode;
    /**
     * A coupon whose setCredits is never called holds 0 credits.
     */
    private int credits;
    private boolean fastPassEnabled;
    private boolean POPEnabled;
    /**
     * isPlan and isUsed are false until set.
     */
    private boolean isPlan;
    private boolean isUsed;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public void setFastPassEnabled(boolean fastPassEnabled) {
        this.fastPassEnabled = fastPassEnabled;
    }

    public void setPOPEnabled(boolean POPEnabled) {
        this.POPEnabled = POPEnabled;
    }

    public boolean getIsPlan() {
        return isPlan;
    }

    public void setIsPlan(boolean isPlan) {
        this.isPlan = isPlan;
    }

    public boolean getIsUsed() {
        return isUsed;
    }

    public void setIsUsed(boolean isUsed) {
        this.isUsed = isUsed;
    }
}
