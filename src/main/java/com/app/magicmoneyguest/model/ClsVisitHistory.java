/*
 * Mutable bean for one visit-history entry: attraction id and name, transaction state id, scan
 * date as text and as a millisecond value, original and charged amounts, type flags (exhaust, POP,
 * gate, tip), three total counts, a numeric id and an optional attached ClsScanLogTransferDetails.
 * Fields are package-private and each passes straight through its getter and setter.
 */
package com.app.magicmoneyguest.model;

public class ClsVisitHistory {

    String AttractionID;
    String TransactionStateID;
    /**
     * DateOfScan and dateMillis are set separately and never derived from each other, so they
     * agree only if the caller sets both from the same moment.
     */
    String DateOfScan;
    String attractionName;
    /**
     * OriginalTransactionAmount and TransactionAmount are independent doubles; the class computes
     * no difference between them.
     */
    double OriginalTransactionAmount;
    double TransactionAmount;

    public boolean isExhaust() {
        return IsExhaust;
    }

    public void setExhaust(boolean exhaust) {
        IsExhaust = exhaust;
    }

    /**
     * IsExhaust, IsPOP, IsGate and IsTip are independent booleans, all false by default; nothing
     * here stops more than one from being true.
     */
    boolean IsExhaust;
    boolean IsPOP;
    /**
     * Defaults to 0, the Unix epoch, when never set.
     */
    long dateMillis;

    public boolean isGate() {
        return IsGate;
    }

    public void setGate(boolean gate) {
        IsGate = gate;
    }

    boolean IsGate;
    /**
     * The three totals default to 0 and are not checked against each other or against the type
     * flags.
     */
    int POPTotalCount;
    int FastPassTotalCount;
    int GateTotalCount;

    int id;

    /**
     * Null unless setClsScanLogTransferDetails is called; the getter returns the stored reference,
     * so edits through it change the record attached to this entry.
     */
    ClsScanLogTransferDetails clsScanLogTransferDetails;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public String getAttractionID() {
        return AttractionID;
    }

    public void setAttractionID(String attractionID) {
        AttractionID = attractionID;
    }

    public String getTransactionStateID() {
        return TransactionStateID;
    }

    public void setTransactionStateID(String transactionStateID) {
        TransactionStateID = transactionStateID;
    }

    public String getDateOfScan() {
        return DateOfScan;
    }

    public void setDateOfScan(String dateOfScan) {
        DateOfScan = dateOfScan;
    }

    public String getAttractionName() {
        return attractionName;
    }

    public void setAttractionName(String attractionName) {
        this.attractionName = attractionName;
    }

    public double getOriginalTransactionAmount() {
        return OriginalTransactionAmount;
    }

    public void setOriginalTransactionAmount(double originalTransactionAmount) {
        OriginalTransactionAmount = originalTransactionAmount;
    }

    public double getTransactionAmount() {
        return TransactionAmount;
    }

    public void setTransactionAmount(double transactionAmount) {
        TransactionAmount = transactionAmount;
    }

    public boolean isPOP() {
        return IsPOP;
    }

    public void setPOP(boolean POP) {
        IsPOP = POP;
    }

    public long getDateMillis() {
        return dateMillis;
    }

    public void setDateMillis(long dateMillis) {
        this.dateMillis = dateMillis;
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

    public int getGateTotalCount() {
        return GateTotalCount;
    }

    public void setGateTotalCount(int gateTotalCount) {
        GateTotalCount = gateTotalCount;
    }

    public ClsScanLogTransferDetails getClsScanLogTransferDetails() {
        return clsScanLogTransferDetails;
    }

    public void setClsScanLogTransferDetails(ClsScanLogTransferDetails clsScanLogTransferDetails) {
        this.clsScanLogTransferDetails = clsScanLogTransferDetails;
    }

    /**
     * Declared after the other fields and accessors; its placement has no effect, and it defaults
     * to false.
     */
    boolean IsTip;

    public boolean isTip() {
        return IsTip;
    }

    public void setTip(boolean tip) {
        IsTip = tip;
    }
}
