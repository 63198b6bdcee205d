/*
 * Mutable bean for one scan-log transfer record: ids, attraction id and name, created and modified
 * date strings, an int add-on type, remaining and transferred counts and a credit amount. Fields
 * are package-private, so classes in the model package can reach them without the getters and
 * setters.
 */
package com.app.magicmoneyguest.model;

public class ClsScanLogTransferDetails {
    /**
     * Ids, dates and attraction id are all Strings, so comparing or ordering them numerically
     * needs parsing outside this class.
     */
    String ID, BandScanLogID, DateCreated, DateModified, AttractionID, AttractionName;

    public int getAddOnType() {
        return AddOnType;
    }

    public void setAddOnType(int addOnType) {
        AddOnType = addOnType;
    }

    /**
     * Declared after its accessors, which Java allows; it is an int among String fields and
     * defaults to 0, which matches none of the add-on type ids 1 to 3 in KeyInterface.
     */
    int AddOnType;
    /**
     * Counts are Strings here, unlike the int counts in ClsAddonsBandInfo, and stay null until
     * set.
     */
    String RemainingCount, TransferredCount;
    /**
     * Defaults to 0.0 when no credit has been set.
     */
    double Credit;

    public String getAttractionID() {
        return AttractionID;
    }

    public void setAttractionID(String attractionID) {
        AttractionID = attractionID;
    }

    public String getAttractionName() {
        return AttractionName;
    }

    public void setAttractionName(String attractionName) {
        AttractionName = attractionName;
    }

    public String getBandScanLogID() {
        return BandScanLogID;
    }

    public void setBandScanLogID(String bandScanLogID) {
        BandScanLogID = bandScanLogID;
    }

    public double getCredit() {
        return Credit;
    }

    public void setCredit(double credit) {
        Credit = credit;
    }

    public String getDateCreated() {
        return DateCreated;
    }

    public void setDateCreated(String dateCreated) {
        DateCreated = dateCreated;
    }

    public String getDateModified() {
        return DateModified;
    }

    public void setDateModified(String dateModified) {
        DateModified = dateModified;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getRemainingCount() {
        return RemainingCount;
    }

    public void setRemainingCount(String remainingCount) {
        RemainingCount = remainingCount;
    }

    public String getTransferredCount() {
        return TransferredCount;
    }

    public void setTransferredCount(String transferredCount) {
        TransferredCount = transferredCount;
    }
}
