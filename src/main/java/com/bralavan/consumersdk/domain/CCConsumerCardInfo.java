package com.bralavan.consumersdk.domain;

import com.bralavan.consumersdk.enums.CCConsumerCardIssuer;
import com.bralavan.consumersdk.enums.CCConsumerExpirationDateSeparator;
import com.bralavan.consumersdk.utils.CCConsumerCardUtils;
import com.bralavan.consumersdk.utils.ExpirationDateFormatter;

/**
 * The card as the user entered it. The card number has no getter: the API reads it by reflection
 * from mCardNumber when it tokenizes the card, and toString leaves it out.
 */
public class CCConsumerCardInfo {

    /**
     * Keep this field name: renaming it breaks the reflective read described above.
     */
    private String mCardNumber;
    private String mExpirationDate;
    /**
     * Defaults to SLASH_SHORT, so a date typed as MM/yy needs no separator set.
     */
    private CCConsumerExpirationDateSeparator mExpirationDateSeparator = CCConsumerExpirationDateSeparator.SLASH_SHORT;
    private String mPostalCode;

    public CCConsumerCardInfo() {
    }

    public void setCardNumber(String cardNumber) {
        mCardNumber = cardNumber;
    }

    /**
     * The issuer found from the card number's leading digits.
     */
    public CCConsumerCardIssuer getAccountType() {
        // Not stored: computed on every call, so it always follows the latest setCardNumber.
        return CCConsumerCardUtils.getIssuerFromCardNumber(mCardNumber);
    }

    public String getPostalCode() {
        return mPostalCode;
    }

    public void setPostalCode(String postalCode) {
        mPostalCode = postalCode;
    }

    /**
     * The date as displayed, with the separator given by setCCConsumerExpirationDateSeparator.
     */
    public void setExpirationDate(String expirationDate) {
        mExpirationDate = expirationDate;
    }

    /**
     * Set this before calling getExpirationDateWithoutSeparator when the date is not in MM/yy
     * form.
     */
    public void setCCConsumerExpirationDateSeparator(CCConsumerExpirationDateSeparator separator) {
        mExpirationDateSeparator = separator;
    }

    /**
     * The expiration date with its separator removed, or null when no date was entered.
     */
    public String getExpirationDateWithoutSeparator() {
        return ExpirationDateFormatter.stripSeparator(mExpirationDate, mExpirationDateSeparator);
    }

    @Override
    public String toString() {
        return "CCConsumerCardInfo : {accountType : \"" + getAccountType() + "\", expirationDate : \""
                + mExpirationDate + "\", postalCode : \"" + mPostalCode + "\"}";
    }
}
