/*
 * Holder for one row of the fair list with no logic. distance is stored as given and is not worked
 * out from latitude and longitude here.
 */
package com.app.magicmoneyguest.model;

/**
 * A fair of the user's, with its distance from the device, as the fair list shows it.
 */
public class ClsFairEvents {
    private int ID;
    private double distance;
    private double latitude;
    private double longitude;
    private String fairName;
    /**
     * The row's selection state lives on the model; it is false until setSelected is called.
     */
    private boolean selected;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getFairName() {
        return fairName;
    }

    public void setFairName(String fairName) {
        this.fairName = fairName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
