/*
 * Mutable bean for one add-on on a band: its type name and numeric type id, an attraction name,
 * and total and remaining counts, each passed straight through a getter and setter with no checks.
 */
package com.app.magicmoneyguest.model;

public class ClsAddonsBandInfo {


    private String AddOnType;
    private String attractionName;
    /**
     * The three int fields are package-private, so classes in the model package can read or change
     * them without the setters; they stay 0 until set, and nothing keeps RemainingCount at or
     * below TotalCount.
     */
    int TotalCount;
    int RemainingCount;
    int AddOnTypeID;


    public String getAddOnType() {
        return AddOnType;
    }

    public void setAddOnType(String addOnType) {
        AddOnType = addOnType;
    }

    public String getAttractionName() {
        return attractionName;
    }

    public void setAttractionName(String attractionName) {
        this.attractionName = attractionName;
    }

    public int getTotalCount() {
        return TotalCount;
    }

    public void setTotalCount(int totalCount) {
        TotalCount = totalCount;
    }

    public int getRemainingCount() {
        return RemainingCount;
    }

    public void setRemainingCount(int remainingCount) {
        RemainingCount = remainingCount;
    }

    public int getAddOnTypeID() {
        return AddOnTypeID;
    }

    public void setAddOnTypeID(int addOnTypeID) {
        AddOnTypeID = addOnTypeID;
    }
}
