package com.app.magicmoneyguest.model;

/**
 * A band just added to the user's account from a receipt barcode.
 */
public class ClsAddUSerWristband {
    /**
     * Sent to the server as text when the band's name and photo are saved.
     */
    private int id;
    private String bandRFID;
    /**
     * Replaced by the name the server returns once the band is saved.
     */
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBandRFID() {
        return bandRFID;
    }

    public void setBandRFID(String bandRFID) {
        this.bandRFID = bandRFID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
