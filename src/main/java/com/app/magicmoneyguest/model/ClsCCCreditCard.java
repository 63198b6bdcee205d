/*
 * Plain holder with a getter and setter for each of its sixteen fields and no logic. Nothing is
 * checked, converted or derived, so every value comes back exactly as it was set.
 */
package com.app.magicmoneyguest.model;

/**
 * A saved payment card as the app's server lists it (GetAllBralaVanPaymentMethod).
 */
public class ClsCCCreditCard {
    /**
     * ID, accountID and profileID are separate strings; the class does not relate or check them.
     */
    private String ID;
    private String accountID;
    private String profileID;
    private String accountType;
    /**
     * account and expiry are kept as the text given; no format is parsed here.
     */
    private String account;
    private String expiry;
    /**
     * Both flags are false until set, so a card read before setIsDefault counts as non-default.
     */
    private boolean auoptout;
    private boolean isDefault;
    /**
     * The address fields through name are free text and stay null until set.
     */
    private String address;
    private String city;
    private String country;
    private String region;
    private String postal;
    private String phone;
    private String email;
    private String name;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public String getProfileID() {
        return profileID;
    }

    public void setProfileID(String profileID) {
        this.profileID = profileID;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getExpiry() {
        return expiry;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    /**
     * Boolean getters here use a get prefix rather than is, so callers use getAuoptout and
     * getIsDefault.
     */
    public boolean getAuoptout() {
        return auoptout;
    }

    public void setAuoptout(boolean auoptout) {
        this.auoptout = auoptout;
    }

    public boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getPostal() {
        return postal;
    }

    public void setPostal(String postal) {
        this.postal = postal;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
