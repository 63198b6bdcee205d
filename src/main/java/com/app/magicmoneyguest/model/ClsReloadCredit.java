/*
 * Holder with no logic. credit and price are independent doubles, so nothing here ties a price to
 * its credit or adds up the selected items.
 */
package com.app.magicmoneyguest.model;

/**
 * A credit pack or add-on of a fair, with its price; selected while the user has it ticked.
 */
public class ClsReloadCredit {
    private int id;
    /**
     * A double, so a fractional credit amount such as 2.5 can be stored.
     */
    private double credit;
    private double price;
    private String itemName;
    private boolean fastPassEnabled;
    private boolean POPEnabled;
    /**
     * False until setSelected(true), and it is cleared again only by setSelected(false).
     */
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getCredit() {
        return credit;
    }

    public void setCredit(double credit) {
        this.credit = credit;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setFastPassEnabled(boolean fastPassEnabled) {
        this.fastPassEnabled = fastPassEnabled;
    }

    public void setPOPEnabled(boolean POPEnabled) {
        this.POPEnabled = POPEnabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
