/*
 * Mutable bean for one event: numeric id and fair id, a distance, notes, city, state and address,
 * name and fair name, duration text, cover and event image URLs, and liability-release settings.
 * Getters and setters copy values straight through with no checks, so unset fields stay null, 0 or
 * false.
 */
package com.app.magicmoneyguest.model;

public class ClsEventDetails {
    private int ID;
    private int FairMasterID;
    /**
     * Distance is a double with no unit fixed in this class; it defaults to 0.0, which looks the
     * same as an event at zero distance.
     */
    private double Distance;
    private String NotesAndInstructions;
    private String City;
    private String State;
    private String Address;
    private String Name;
    /**
     * fairName is lower-camel unlike the capitalized fields around it; its accessors are still
     * getFairName and setFairName.
     */
    private String fairName;
    /**
     * Duration is free text, not a number, so the class cannot compare or add durations.
     */
    private String EventDuration;
    private String EventCoverImageURL;
    private String EventImageURL;
    /**
     * This pair mirrors the liability fields of the e-ticket model but is not linked to it; each
     * object holds its own copy.
     */
    private String liabilityLegalText;
    private boolean isLiabilityReleaseEnabled;



    public int getID() {
        return ID;
    }

    /**
     * this. is needed because the parameter shares the field's exact name ID.
     */
    public void setID(int ID) {
        this.ID = ID;
    }

    public int getFairMasterID() {
        return FairMasterID;
    }

    public void setFairMasterID(int fairMasterID) {
        FairMasterID = fairMasterID;
    }

    public double getDistance() {
        return Distance;
    }

    public void setDistance(double distance) {
        Distance = distance;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getNotesAndInstructions() {
        return NotesAndInstructions;
    }

    public void setNotesAndInstructions(String notesAndInstructions) {
        NotesAndInstructions = notesAndInstructions;
    }

    public String getEventDuration() {
        return EventDuration;
    }

    public void setEventDuration(String eventDuration) {
        EventDuration = eventDuration;
    }

    public String getEventCoverImageURL() {
        return EventCoverImageURL;
    }

    public void setEventCoverImageURL(String eventCoverImageURL) {
        EventCoverImageURL = eventCoverImageURL;
    }

    public String getEventImageURL() {
        return EventImageURL;
    }

    public void setEventImageURL(String eventImageURL) {
        EventImageURL = eventImageURL;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String getFairName() {
        return fairName;
    }

    public void setFairName(String fairName) {
        this.fairName = fairName;
    }

    public String getLiabilityLegalText() {
        return liabilityLegalText;
    }

    public void setLiabilityLegalText(String liabilityLegalText) {
        this.liabilityLegalText = liabilityLegalText;
    }

    /**
     * Returns false when the setter was never called.
     */
    public boolean isLiabilityReleaseEnabled() {
        return isLiabilityReleaseEnabled;
    }

    public void setLiabilityReleaseEnabled(boolean liabilityReleaseEnabled) {
        isLiabilityReleaseEnabled = liabilityReleaseEnabled;
    }
}
