/*
 * Mutable bean describing one e-ticket: barcode and customer ids, event and fair names and image
 * URLs, event date strings, plan id and name, a selection flag and liability-release settings.
 * Every field is private and reached through a plain getter and setter pair, with no validation or
 * conversion, so unset fields stay null or false.
 */
package com.app.magicmoneyguest.model;

public class ClsETicketDetails {


    /**
     * Ids and dates are all kept as Strings; the class never parses them, so their format is
     * whatever the setter was given.
     */
    private String Barcode;
    private String ETicketCustomerID;
    private String EventDate;
    private String EventEndDate;
    private String EventImageURL;
    private String EventName;
    private String EventStartDate;
    private String FairImageURL;
    private String FairName;
    private String PlanID;
    private String PlanName;
    private String PresoldBarcodeID;
    /**
     * Defaults to false; setSelected is the only way to change it.
     */
    private boolean isSelected;
    /**
     * Defaults to false and is stored apart from liabilityLegalText, so legal text can be present
     * while this flag is false.
     */
    private boolean isLiabilityReleaseEnabled;



    private String liabilityLegalText;


    public String getBarcode() {
        return Barcode;
    }

    public void setBarcode(String barcode) {
        Barcode = barcode;
    }

    public String getETicketCustomerID() {
        return ETicketCustomerID;
    }

    /**
     * Uses this. because the parameter name matches the field name exactly; without it the
     * assignment would only overwrite the parameter.
     */
    public void setETicketCustomerID(String ETicketCustomerID) {
        this.ETicketCustomerID = ETicketCustomerID;
    }

    public String getEventDate() {
        return EventDate;
    }

    public void setEventDate(String eventDate) {
        EventDate = eventDate;
    }

    public String getEventEndDate() {
        return EventEndDate;
    }

    public void setEventEndDate(String eventEndDate) {
        EventEndDate = eventEndDate;
    }

    public String getEventImageURL() {
        return EventImageURL;
    }

    public void setEventImageURL(String eventImageURL) {
        EventImageURL = eventImageURL;
    }

    public String getEventName() {
        return EventName;
    }

    public void setEventName(String eventName) {
        EventName = eventName;
    }

    public String getEventStartDate() {
        return EventStartDate;
    }

    public void setEventStartDate(String eventStartDate) {
        EventStartDate = eventStartDate;
    }

    public String getFairImageURL() {
        return FairImageURL;
    }

    public void setFairImageURL(String fairImageURL) {
        FairImageURL = fairImageURL;
    }

    public String getFairName() {
        return FairName;
    }

    public void setFairName(String fairName) {
        FairName = fairName;
    }

    public String getPlanID() {
        return PlanID;
    }

    public void setPlanID(String planID) {
        PlanID = planID;
    }

    public String getPlanName() {
        return PlanName;
    }

    public void setPlanName(String planName) {
        PlanName = planName;
    }

    public String getPresoldBarcodeID() {
        return PresoldBarcodeID;
    }

    public void setPresoldBarcodeID(String presoldBarcodeID) {
        PresoldBarcodeID = presoldBarcodeID;
    }

    /**
     * The boolean getters use the isX form while the setters drop the "is" prefix (setSelected,
     * setLiabilityReleaseEnabled), so getter-based property names come out as selected and
     * liabilityReleaseEnabled.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Null until set; the class does not tie this text to isLiabilityReleaseEnabled.
     */
    public String getLiabilityLegalText() {
        return liabilityLegalText;
    }

    public void setLiabilityLegalText(String liabilityLegalText) {
        this.liabilityLegalText = liabilityLegalText;
    }

    public boolean isLiabilityReleaseEnabled() {
        return isLiabilityReleaseEnabled;
    }

    public void setLiabilityReleaseEnabled(boolean liabilityReleaseEnabled) {
        isLiabilityReleaseEnabled = liabilityReleaseEnabled;
    }
}
