/*
 * Mutable bean for one wristband held by a guest: money values (balance, charged amount, reload
 * amount and credit), ids, RFID, fair and holder names, photo URL, creation and add-on date
 * strings, feature flags, add-on counts and a list of per-add-on ClsAddonsBandInfo entries. Every
 * field is private and passes straight through its getter and setter; the class computes nothing
 * from its counts or amounts.
 */
package com.app.magicmoneyguest.model;

import java.util.ArrayList;

public class ClsMyWristbands {
    /**
     * Money values are doubles, so arithmetic on them follows binary floating point, where 0.1 +
     * 0.2 gives 0.30000000000000004 rather than 0.3.
     */
    private double Balance;
    private double ChargedAmount;
    private int ID;
    private int FairMasterID;
    private String BandRFID;
    private String FairName;
    /**
     * Both date fields and DateCreated are Strings; the class never parses them, so their format
     * is whatever the setter was given.
     */
    private String FastPassDate;
    private String POPDate;
    private String Name;
    private String PhotoURL;
    private double ReloadAmount;
    private double ReloadCredit;
    private String DateCreated;
    private int GuestUserID;
    /**
     * Boolean flags default to false; getters use the isX form (isFastPassEnabled, isPOPEnabled,
     * isAutoReload, isHasLost) and setters drop the "Is".
     */
    private boolean IsFastPassEnabled;
    private boolean IsPOPEnabled;
    private boolean HasLost;
    /**
     * Defaults to 0; nothing in this class ties it to IsAutoReload.
     */
    private int NumberOfCreditCard;
    private boolean IsAutoReload;
    /**
     * The two no-date counts and the two total counts below are kept independent; nothing checks
     * that a no-date count stays at or below its total.
     */
    private int NoDateFastPassCount;
    private int NoDatePOPCount;
    /**
     * Null until setClsAddonsBandInfoArrayList is called, so code that iterates it must handle
     * null.
     */
    private ArrayList<ClsAddonsBandInfo> clsAddonsBandInfoArrayList;
    private int POPTotalCount;
    private int FastPassTotalCount;
    /**
     * Defaults to false; setPayByPhone and isPayByPhone are its accessors.
     */
    private  boolean isPayByPhone;

    public double getBalance() {
        return Balance;
    }

    public void setBalance(double balance) {
        Balance = balance;
    }

    public String getBandRFID() {
        return BandRFID;
    }

    public void setBandRFID(String bandRFID) {
        BandRFID = bandRFID;
    }

    public String getFairName() {
        return FairName;
    }

    public void setFairName(String fairName) {
        FairName = fairName;
    }

    public String getFastPassDate() {
        return FastPassDate;
    }

    public void setFastPassDate(String fastPassDate) {
        FastPassDate = fastPassDate;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getPOPDate() {
        return POPDate;
    }

    /**
     * this. is required because the parameter has the same name as the field.
     */
    public void setPOPDate(String POPDate) {
        this.POPDate = POPDate;
    }

    public String getPhotoURL() {
        return PhotoURL;
    }

    public void setPhotoURL(String photoURL) {
        PhotoURL = photoURL;
    }

    public double getChargedAmount() {
        return ChargedAmount;
    }

    public void setChargedAmount(double chargedAmount) {
        ChargedAmount = chargedAmount;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getFairMasterID() {
        return FairMasterID;
    }

    public void setFairMasterID(int fairMasterID) {
        FairMasterID = fairMasterID;
    }

    public int getGuestUserID() {
        return GuestUserID;
    }

    public void setGuestUserID(int guestUserID) {
        GuestUserID = guestUserID;
    }

    public boolean isFastPassEnabled() {
        return IsFastPassEnabled;
    }

    public void setFastPassEnabled(boolean fastPassEnabled) {
        IsFastPassEnabled = fastPassEnabled;
    }

    public boolean isPOPEnabled() {
        return IsPOPEnabled;
    }

    public void setPOPEnabled(boolean POPEnabled) {
        IsPOPEnabled = POPEnabled;
    }

    public int getNumberOfCreditCard() {
        return NumberOfCreditCard;
    }

    public void setNumberOfCreditCard(int numberOfCreditCard) {
        NumberOfCreditCard = numberOfCreditCard;
    }

    public boolean isAutoReload() {
        return IsAutoReload;
    }

    public void setAutoReload(boolean autoReload) {
        IsAutoReload = autoReload;
    }

    public boolean isHasLost() {
        return HasLost;
    }

    public void setHasLost(boolean hasLost) {
        HasLost = hasLost;
    }

    public String getDateCreated() {
        return DateCreated;
    }

    public void setDateCreated(String dateCreated) {
        DateCreated = dateCreated;
    }

    public double getReloadAmount() {
        return ReloadAmount;
    }

    public void setReloadAmount(double reloadAmount) {
        ReloadAmount = reloadAmount;
    }

    public double getReloadCredit() {
        return ReloadCredit;
    }

    public void setReloadCredit(double reloadCredit) {
        ReloadCredit = reloadCredit;
    }

    public int getNoDateFastPassCount() {
        return NoDateFastPassCount;
    }

    public void setNoDateFastPassCount(int noDateFastPassCount) {
        NoDateFastPassCount = noDateFastPassCount;
    }

    public int getNoDatePOPCount() {
        return NoDatePOPCount;
    }

    public void setNoDatePOPCount(int noDatePOPCount) {
        NoDatePOPCount = noDatePOPCount;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to or removing from the result changes
     * this wristband's list.
     */
    public ArrayList<ClsAddonsBandInfo> getClsAddonsBandInfoArrayList() {
        return clsAddonsBandInfoArrayList;
    }

    public int getPOPTotalCount() {
        return POPTotalCount;
    }

    public void setPOPTotalCount(int POPTotalCount) {
        this.POPTotalCount = POPTotalCount;
    }

    public int getFastPassTotalCount() {
        return FastPassTotalCount;
    }

    public void setFastPassTotalCount(int fastPassTotalCount) {
        FastPassTotalCount = fastPassTotalCount;
    }

    /**
     * Stores the caller's list reference as is; later changes the caller makes to that list show
     * up here.
     */
    public void setClsAddonsBandInfoArrayList(ArrayList<ClsAddonsBandInfo> clsAddonsBandInfoArrayList) {
        this.clsAddonsBandInfoArrayList = clsAddonsBandInfoArrayList;
    }

    public boolean isPayByPhone() {
        return isPayByPhone;
    }

    public void setPayByPhone(boolean payByPhone) {
        isPayByPhone = payByPhone;
    }
}
