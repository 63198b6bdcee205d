/*
 * Three-string holder with no logic; each field stays null until it is set.
 */
package com.app.magicmoneyguest.model;

/**
 * A gift-card vendor the leftover credit can be turned into.
 */
public class ClsGiftCard {
    private String name;
    private String vendorCode;
    private String imageUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVendorCode() {
        return vendorCode;
    }

    public void setVendorCode(String vendorCode) {
        this.vendorCode = vendorCode;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
