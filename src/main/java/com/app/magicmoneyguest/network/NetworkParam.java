/*
 * Builds the request bodies for the guest app's server operations: it holds each operation's name
 * string, a fixed base service address, and one builder per operation that returns a JSONObject of
 * the fields that operation sends. Most builders start from the same pair, the user ID and user
 * token read from AppGuestMM.preferenceData, then add their caller's arguments under fixed key
 * names; some also read the static AppGuestMM.IS_AGREE_ON_LIABILITY_RELEASE flag or stored
 * gift-card amounts. Yes/no values travel as the strings "1" and "0", and numbers travel as
 * strings. No builder writes any field, so each payload reflects the stored session and flags at
 * the moment it is built. A JSONException during building is printed and the partly filled object
 * is returned instead of being thrown.
 */
package com.app.magicmoneyguest.network;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.utilities.PreferenceData;
import com.app.magicmoneyguest.utilities.Utility;
import com.bralavan.consumersdk.domain.CCConsumerAccount;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h>NetworkParam</h>
 * <p>
 * Contains static data for Network operations
 * </p>
 */
public class NetworkParam implements NetworkKey {
    /**
     * Unlike every other field, this holds a complete web address rather than an operation name;
     * the getter of the same name returns it unchanged.
     */
    private String getSaveToAndroidPayURL = "https://www.android.com/payapp/savetoandroidpay/";
    /**
     * Each field from here down holds the name of one server operation. Every getter below returns
     * its field unchanged, and nothing in this class reassigns the fields, so each instance gives
     * the same names.
     */
    private String login = "Login";
    private String createAccount = "CreateAccount";
    private String loginWithFacebook = "LoginWithFacebook";
    private String loginWithGoogle = "LoginWithGoogle";
    private String getAllFair = "GetAllFair";
    private String forgotPassword = "ForgotPassword";
    private String addUserWristBands = "AddUserWristBands";
    private String getListOfUserWristBands = "GetListOfUserWristBands";
    private String logout = "Logout";
    private String updateUserWristBandInfo = "UpdateUserWristBandInfo";
    private String getFairPriceCreditMapping = "GetFairPriceCreditMapping";
    private String updateAutoReloadSetting = "UpdateAutoReloadSetting";
    private String disableAutoReload = "DisableAutoReload";
    private String reportBand = "ReportBand";
    private String pauseResumeWristband = "PauseResumeWristband";
    private String replaceBand = "ReplaceBand";
    private String removeBand = "RemoveBand";
    private String getBandTransactionHistory = "GetBandTransactionHistory";
    private String updateUserProfile = "UpdateUserProfile";
    private String getListOfCoupons = "GetListOfCoupons";
    /**
     * The field name is plural but its value is the singular ClaimCoupon, which getClaimCoupons
     * returns as is.
     */
    private String claimCoupons = "ClaimCoupon";
    private String claimRewardsStars = "ClaimRewardsStars";
    private String getUserFairList = "GetUserFairList";
    private String createPayByPhoneCard = "CreatePayByPhoneCard";
    private String getAllBralaVanPaymentMethod = "GetAllBralaVanPaymentMethod";
    private String addEditBralaVanPaymentMethod = "AddEditBralaVanPaymentMethod";
    private String deleteBralaVanPaymentMethod = "DeleteBralaVanPaymentMethod";
    private String reloadWristBand = "ReloadWristBand";
    private String checkGiftBitAvailability = "CheckGiftBitAvailability";
    /**
     * These two fields begin with a capital letter, unlike the rest; GiftBitVendors holds
     * GetGiftBitVendors, with the Get prefix that its getter name leaves out.
     */
    private String ClaimGiftBitCard = "ClaimGiftBitCard";
    private String GiftBitVendors = "GetGiftBitVendors";
    private String convertBandToPayByPhone = "ConvertBandToPayByPhone";
    private String getETicketDetails = "GetETicketDetails";
    private String importEticketToPhone = "ImportEticketToPhone";
    private String getAWSCredentials = "GetAWSCredentials";
    private String getEventsList = "GetEventsList";

    /**
     * Returns a full address, not an operation name, so it is not meant to be joined to the base
     * address from getMainUrl.
     */
    public String getSaveToAndroidPayURL() {
        return getSaveToAndroidPayURL;
    }

    public String getLogin() {
        return login;
    }

    public String getLoginWithFacebook() {
        return loginWithFacebook;
    }

    public String getLoginWithGoogle() {
        return loginWithGoogle;
    }

    public String getCreateAccount() {
        return createAccount;
    }

    /**
     * Shares its name with the field instead of adding a second get, so getAllFair() returns the
     * operation name GetAllFair; several getters below follow the same pattern.
     */
    public String getAllFair() {
        return getAllFair;
    }

    public String getForgotPassword() {
        return forgotPassword;
    }

    public String getAddUserWristBands() {
        return addUserWristBands;
    }

    public String getListOfUserWristBands() {
        return getListOfUserWristBands;
    }

    public String getLogout() {
        return logout;
    }

    /**
     * The name repeats Get because the field itself begins with get; the value returned is
     * GetFairPriceCreditMapping.
     */
    public String getGetFairPriceCreditMapping() {
        return getFairPriceCreditMapping;
    }

    public String getUpdateUserWristBandInfo() {
        return updateUserWristBandInfo;
    }

    public String getUpdateAutoReloadSetting() {
        return updateAutoReloadSetting;
    }

    public String getDisableAutoReload() {
        return disableAutoReload;
    }

    public String getReportBand() {
        return reportBand;
    }

    public String getPauseResumeWristband() {
        return pauseResumeWristband;
    }

    public String getReplaceBand() {
        return replaceBand;
    }

    public String getRemoveBand() {
        return removeBand;
    }

    public String getGetBandTransactionHistory() {
        return getBandTransactionHistory;
    }

    public String getUpdateUserProfile() {
        return updateUserProfile;
    }

    public String getListOfCoupons() {
        return getListOfCoupons;
    }

    public String getClaimCoupons() {
        return claimCoupons;
    }

    public String getClaimRewardsStars() {
        return claimRewardsStars;
    }

    public String getUserFairList() {
        return getUserFairList;
    }

    public String getCreatePayByPhoneCard() {
        return createPayByPhoneCard;
    }

    public String getAllBralaVanPaymentMethod() {
        return getAllBralaVanPaymentMethod;
    }

    public String getAddEditBralaVanPaymentMethod() {
        return addEditBralaVanPaymentMethod;
    }

    public String getDeleteBralaVanPaymentMethod() {
        return deleteBralaVanPaymentMethod;
    }

    public String getReloadWristBand() {
        return reloadWristBand;
    }

    public String getCheckGiftBitAvailability() {
        return checkGiftBitAvailability;
    }

    public String getClaimGiftBitCard() {
        return ClaimGiftBitCard;
    }

    public String getGiftBitVendors() {
        return GiftBitVendors;
    }

    public String getConvertBandToPayByPhone() {
        return convertBandToPayByPhone;
    }

    public String getETicketDetails() {
        return getETicketDetails;
    }

    public String getImportEticketToPhone() {
        return importEticketToPhone;
    }

    public String getAWSCredentials() {
        return getAWSCredentials;
    }

    public String getEventsList() {
        return getEventsList;
    }

    /**
     * Build JSON From Map
     *
     * @param methodParam : Map<String, String>
     * @return String
     */
    private String createJson(Map<String, String> methodParam) {
        JSONObject jsonParam = new JSONObject();
        try {
            // Copies each map entry into a fresh object, so an empty map yields the text {}; a
            // null map throws NullPointerException from entrySet, which the JSONException catch
            // does not handle.
            for (Map.Entry<String, String> entry : methodParam.entrySet()) {
                // A Map cannot hold a key twice, so no entry overwrites another here; an entry
                // whose value is null is left out, because JSONObject.put with a null value
                // removes the key.
                jsonParam.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put failed, the text still includes every entry copied before the failure.
        return jsonParam.toString();
    }

    /**
     * for performing Sign in operation
     *
     * @param userName:   { String }
     * @param password:   { String }
     * @param deviceToken { String }
     * @return {JSONObject}
     */
    public JSONObject loginRequestParams(String userName, String password, String deviceToken, String versionName) {
        // Takes every value from its arguments and reads no stored user ID or token, unlike the
        // signed-in builders; it also sends no DeviceType, which the account-creating and social
        // sign-in builders do send.
        JSONObject methodParam = new JSONObject();
        try {
            // The userName argument is sent under the key Email, so callers pass the email address
            // here.
            methodParam.put("Email", userName);
            methodParam.put("Password", password);
            methodParam.put("DeviceToken", deviceToken);
            // versionName is sent as Version even though the Javadoc above does not list it.
            methodParam.put("Version", versionName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return methodParam;
    }

    /**
     * for performing Create account operation
     *
     * @param name:        { String }
     * @param email:       { String }
     * @param password:    { String }
     * @param deviceToken  { String }
     * @param versionName: { String }
     * @return {JSONObject}
     */
    public JSONObject createAccountParams(String name, String email,
                                          String password, String deviceToken, String versionName) {
        JSONObject methodParam = new JSONObject();
        try {
            methodParam.put("Name", name);
            methodParam.put("Email", email);
            methodParam.put("Password", password);
            methodParam.put("DeviceToken", deviceToken);
            // DeviceType is the fixed string 2 here and in every builder below that sends it; no
            // argument changes it.
            methodParam.put("DeviceType", "2");
            methodParam.put("Version", versionName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return methodParam;
    }

    /**
     * Same keys as createAccountParams except that FacebookID takes the place of Password.
     */
    public JSONObject loginWithFacebookParams(String facebookID, String name, String email, String deviceToken, String versionName) {
        JSONObject methodParam = new JSONObject();
        try {
            methodParam.put("FacebookID", facebookID);
            methodParam.put("Name", name);
            methodParam.put("Email", email);
            methodParam.put("DeviceToken", deviceToken);
            methodParam.put("DeviceType", "2");
            methodParam.put("Version", versionName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return methodParam;
    }

    /**
     * Only the email-updates preference comes from the caller: the switch state is sent as 1 when
     * on and 0 when off, while Email, Password and Name are written as empty strings.
     */
    public JSONObject updateUserProfileParams(boolean isSwitchOn) {
        JSONObject methodParam = new JSONObject();
        try {
            // The user ID and token are read from the stored preferences each time the payload is
            // built, as in every builder that sends them, so a change to the stored session shows
            // up in the next payload.
            methodParam.put("UserID", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_ID));
            methodParam.put("UserToken", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_TOKEN));
            methodParam.put("Email", "");
            if (isSwitchOn)
                methodParam.put("ShouldReceiveEmailUpdates", "1");
            else
                methodParam.put("ShouldReceiveEmailUpdates", "0");
            methodParam.put("Password", "");
            methodParam.put("Name", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return methodParam;
    }

    /**
     * Besides the email to act on, this sends the stored user ID and token, the same pair the
     * signed-in builders send.
     */
    public JSONObject forgotPasswordParams(String email) {
        JSONObject methodParam = new JSONObject();
        try {
            methodParam.put("UserID", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_ID));
            methodParam.put("UserToken", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_TOKEN));
            methodParam.put("Email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return methodParam;
    }

    /**
     * Same keys as loginWithFacebookParams, with GoogleID in place of FacebookID.
     */
    public JSONObject loginWithGoogleParams(String id, String name, String email, String deviceToken, String versionName) {
        JSONObject methodParam = new JSONObject();
        try {
            methodParam.put("GoogleID", id);
            // Both branches write Name, so when Utility.isEmpty reports the name empty the key is
            // still sent, as an empty string; Email gets no such check and is passed as given.
            if (Utility.isEmpty(name))
                methodParam.put("Name", "");
            else
                methodParam.put("Name", name);
            methodParam.put("Email", email);
            methodParam.put("DeviceToken", deviceToken);
            methodParam.put("DeviceType", "2");
            methodParam.put("Version", versionName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return methodParam;
    }

    /**
     * Latitude and longitude arrive as strings and are sent exactly as given; no parsing or range
     * check happens here.
     */
    public JSONObject getAllFairRequestParams(String latitude, String longitude) {
        JSONObject methodParam = new JSONObject();
        try {
            methodParam.put("UserID", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_ID));
            methodParam.put("UserToken", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_TOKEN));
            methodParam.put("Latitude", latitude);
            methodParam.put("Longitude", longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return methodParam;
    }

    /**
     * ETicketCustomerID is sent alongside the fair so the e-ticket lookup is scoped to one fair.
     */
    public JSONObject getETicketDetailsParams(String fairID, String eTicketCustomerID) {
        JSONObject methodParam = new JSONObject();
        try {
            methodParam.put("UserID", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_ID));
            methodParam.put("UserToken", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_TOKEN));
            methodParam.put("FairID", fairID);
            methodParam.put("ETicketCustomerID", eTicketCustomerID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return methodParam;
    }

    /**
     * PresoldBarcodeIDs is a single string argument and is sent as one value, exactly as the
     * caller formed it.
     */
    public JSONObject importETicketToPhoneParams(String fairID, String eTicketCustomerID, String presoldBarcodeIDs) {
        JSONObject methodParam = new JSONObject();
        try {
            methodParam.put("UserID", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_ID));
            methodParam.put("UserToken", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_TOKEN));
            methodParam.put("FairID", fairID);
            methodParam.put("ETicketCustomerID", eTicketCustomerID);
            methodParam.put("PresoldBarcodeIDs", presoldBarcodeIDs);
            methodParam.put("DeviceType", "2");
            // The liability-release flag is read from the static
            // AppGuestMM.IS_AGREE_ON_LIABILITY_RELEASE while the payload is built, so it must be
            // set before this call to be sent as 1; setting it afterwards does not change an
            // object already returned.
            if (AppGuestMM.IS_AGREE_ON_LIABILITY_RELEASE) {
                methodParam.put("HasAgreedLiabilityRelease", "1");
            } else {
                methodParam.put("HasAgreedLiabilityRelease", "0");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return methodParam;
    }

    /**
     * Adds a band by barcode to a fair and event, carrying the same liability-release flag as
     * importETicketToPhoneParams.
     */
    public JSONObject addUserBandsParams(String fairID, String barcode, String eventID) {
        JSONObject methodParam = new JSONObject();
        try {
            methodParam.put("UserID", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_ID));
            methodParam.put("UserToken", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_TOKEN));
            methodParam.put("FairID", fairID);
            methodParam.put("Barcode", barcode);
            methodParam.put("EventID", eventID);
            // As in the other builders that send HasAgreedLiabilityRelease, the static flag is
            // read now, and false sends 0.
            if (AppGuestMM.IS_AGREE_ON_LIABILITY_RELEASE) {
                methodParam.put("HasAgreedLiabilityRelease", "1");
            } else {
                methodParam.put("HasAgreedLiabilityRelease", "0");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return methodParam;
    }

    /**
     * Sends the stored session pair plus the fair ID.
     */
    public JSONObject getListOfUserWristBandsParams(String fairID) {
        JSONObject methodParam = new JSONObject();
        try {
            methodParam.put("UserID", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_ID));
            methodParam.put("UserToken", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_TOKEN));
            methodParam.put("FairID", fairID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return methodParam;
    }

    /**
     * Same three keys as getListOfUserWristBandsParams.
     */
    public JSONObject getListOfCouponsParams(String fairID) {
        JSONObject methodParam = new JSONObject();
        try {
            methodParam.put("UserID", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_ID));
            methodParam.put("UserToken", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_TOKEN));
            methodParam.put("FairID", fairID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return methodParam;
    }

    /**
     * The coupon to claim is sent as CouponID together with its fair.
     */
    public JSONObject getClaimCouponsParams(String fairId, String couponId) {
        JSONObject methodParam = new JSONObject();
        try {
            methodParam.put("UserID", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_ID));
            methodParam.put("UserToken", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_TOKEN));
            methodParam.put("FairID", fairId);
            methodParam.put("CouponID", couponId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return methodParam;
    }

    /**
     * Same three keys as getListOfUserWristBandsParams; no amount or band is sent.
     */
    public JSONObject getClaimRewardsStarsParams(String fairID) {
        JSONObject methodParam = new JSONObject();
        try {
            methodParam.put("UserID", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_ID));
            methodParam.put("UserToken", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_TOKEN));
            methodParam.put("FairID", fairID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return methodParam;
    }

    /**
     * Sends only the stored user ID and token, so it must be built before those preferences are
     * cleared, or the payload will not carry the values being signed out.
     */
    public JSONObject logOutParams() {
        JSONObject methodParam = new JSONObject();
        try {
            methodParam.put("UserID", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_ID));
            methodParam.put("UserToken", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_TOKEN));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return methodParam;
    }

    public JSONObject updateUserWristBandInfoParams(String wristBandID, String bandName, String imageURL) {
        JSONObject methodParam = new JSONObject();
        try {
            methodParam.put("UserID", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_ID));
            methodParam.put("UserToken", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_TOKEN));
            methodParam.put("WristBandID", wristBandID);
            // The band's display name goes under the key UserName, while the band itself is
            // identified by WristBandID.
            methodParam.put("UserName", bandName);
            methodParam.put("ImageURL", imageURL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return methodParam;
    }

    public JSONObject getFairPriceCreditMappingParams(String fairID) {
        JSONObject methodParam = new JSONObject();
        try {
            methodParam.put("UserID", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_ID));
            methodParam.put("UserToken", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_TOKEN));
            methodParam.put("FairID", fairID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return methodParam;
    }

    /**
     * The amounts and minimum balance are strings sent as given; nothing here checks that they
     * parse as numbers or that the reload exceeds the minimum.
     */
    public JSONObject getUpdateAutoReloadParams(String fairID, String bandID, String reloadAmount, String reloadCredit, String minimumBalance) {
        JSONObject methodParam = new JSONObject();
        try {
            methodParam.put("UserID", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_ID));
            methodParam.put("UserToken", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_TOKEN));
            methodParam.put("FairID", fairID);
            methodParam.put("BandID", bandID);
            methodParam.put("ReloadAmount", reloadAmount);
            methodParam.put("ReloadCredit", reloadCredit);
            // IsAutoReload is the fixed string 1, so this builder can only turn auto reload on;
            // getDisableAutoReloadParams builds a separate payload with just the fair and band
            // IDs.
            methodParam.put("IsAutoReload", "1");
            methodParam.put("MinimumBalance", minimumBalance);
            methodParam.put("DeviceType", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return methodParam;
    }

    public JSONObject getDisableAutoReloadParams(String fairID, String bandID) {
        JSONObject methodParam = new JSONObject();
        try {
            methodParam.put("UserID", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_ID));
            methodParam.put("UserToken", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_TOKEN));
            methodParam.put("FairID", fairID);
            methodParam.put("BandID", bandID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return methodParam;
    }

    public JSONObject reportBandParams(String bandID, String notes, String fairID) {
        JSONObject methodParam = new JSONObject();
        try {
            methodParam.put("UserID", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_ID));
            methodParam.put("UserToken", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_TOKEN));
            // The bandID argument is sent under BandRFID and the notes under ReportText.
            methodParam.put("BandRFID", bandID);
            methodParam.put("ReportText", notes);
            methodParam.put("FairID", fairID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return methodParam;
    }

    /**
     * No direction flag is sent: the payload is the same whether the band is being paused or
     * resumed.
     */
    public JSONObject pauseResumeBandParams(String fairID, String bandID) {
        JSONObject methodParam = new JSONObject();
        try {
            methodParam.put("UserID", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_ID));
            methodParam.put("UserToken", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_TOKEN));
            methodParam.put("BandID", bandID);
            methodParam.put("FairID", fairID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return methodParam;
    }

    public JSONObject replaceBandParams(String fairID, String oldBandID, String newBandID) {
        JSONObject methodParam = new JSONObject();
        try {
            methodParam.put("UserID", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_ID));
            methodParam.put("UserToken", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_TOKEN));
            // Both the old and the new band IDs are sent so the replacement names the band it
            // takes over from.
            methodParam.put("OldBandID", oldBandID);
            methodParam.put("FairID", fairID);
            methodParam.put("NewBandID", newBandID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return methodParam;
    }

    /**
     * Same four keys as getDisableAutoReloadParams.
     */
    public JSONObject removeBandParams(String fairID, String bandID) {
        JSONObject methodParam = new JSONObject();
        try {
            methodParam.put("UserID", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_ID));
            methodParam.put("UserToken", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_TOKEN));
            methodParam.put("FairID", fairID);
            methodParam.put("BandID", bandID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return methodParam;
    }

    public JSONObject checkGiftBitAvailabilityParams(String fairId, String wristBandId, String wristBandRFId) {
        JSONObject methodParam = new JSONObject();
        try {
            methodParam.put("UserID", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_ID));
            methodParam.put("UserToken", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_TOKEN));
            methodParam.put("FairID", fairId);
            // The band's ID and its RF ID are sent as two separate keys, both required by name in
            // this payload.
            methodParam.put("UserWristbandID", wristBandId);
            methodParam.put("UserWristbandRFID", wristBandRFId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return methodParam;
    }

    public JSONObject ClaimGiftBitCardParams(String fairId, String wristBandId, String wristBandRFId, String emailAddress, String vendorSelected) {
        JSONObject methodParam = new JSONObject();
        try {
            methodParam.put("UserID", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_ID));
            methodParam.put("UserToken", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_TOKEN));
            methodParam.put("FairID", fairId);
            methodParam.put("UserWristbandID", wristBandId);
            methodParam.put("UserWristbandRFID", wristBandRFId);
            methodParam.put("EmailAddress", emailAddress);
            methodParam.put("VendorSelected", vendorSelected);
            // The redemption amount and gift card fee come from stored preferences, not arguments,
            // so they must be stored before this call. Concatenating with an empty string turns
            // them into text; a null value would be sent as the four letters null rather than
            // leaving the key out.
            methodParam.put("RedemptionDollarAmount", "" + AppGuestMM.preferenceData.getValueFromKey(PreferenceData.REDEMPTION_DOLLAR_AMOUNT));
            methodParam.put("GiftCardFee", "" + AppGuestMM.preferenceData.getValueFromKey(PreferenceData.GIFT_CARD_FEE));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return methodParam;
    }

    public JSONObject giftBitVendorsParams(String wristBandId, String wristBandRfId) {
        JSONObject methodParam = new JSONObject();
        try {
            methodParam.put("UserID", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_ID));
            methodParam.put("UserToken", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_TOKEN));
            methodParam.put("UserWristbandID", wristBandId);
            methodParam.put("UserWristbandRFID", wristBandRfId);
            // Sends the same stored redemption amount as ClaimGiftBitCardParams, but with no fair
            // ID and no fee.
            methodParam.put("RedemptionDollarAmount", "" + AppGuestMM.preferenceData.getValueFromKey(PreferenceData.REDEMPTION_DOLLAR_AMOUNT));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return methodParam;
    }

    /**
     * Same four keys as getDisableAutoReloadParams and removeBandParams.
     */
    public JSONObject visitHistoryParams(String fairId, String bandId) {
        JSONObject methodParam = new JSONObject();
        try {
            methodParam.put("UserID", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_ID));
            methodParam.put("UserToken", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_TOKEN));
            methodParam.put("FairID", fairId);
            methodParam.put("BandID", bandId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return methodParam;
    }

    /**
     * Same four keys as visitHistoryParams; only the operation name the caller pairs it with tells
     * them apart.
     */
    public JSONObject getAllPaymentMethodParams(String fairID, String bandID) {
        JSONObject methodParam = new JSONObject();
        try {
            methodParam.put("UserID", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_ID));
            methodParam.put("UserToken", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_TOKEN));
            methodParam.put("FairID", fairID);
            methodParam.put("BandID", bandID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return methodParam;
    }

    public JSONObject reloadWristbandParams(String fairID, String bandID, String reloadCredit, String reloadAmount,
                                            String planIDs, String accountToken, String profileID, double fees) {
        JSONObject methodParam = new JSONObject();
        try {

            methodParam.put("UserID", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_ID));
            methodParam.put("UserToken", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_TOKEN));
            methodParam.put("FairID", fairID);
            methodParam.put("BandID", bandID);
            methodParam.put("ReloadCredit", reloadCredit);
            methodParam.put("ReloadAmount", reloadAmount);
            methodParam.put("DeviceType", "2");
            methodParam.put("PlanIDs", planIDs);
            // accountToken is sent under AccountID, the same key the pay-by-phone and convert
            // builders use for their card account.
            methodParam.put("AccountID", accountToken);
            methodParam.put("ProfileID", profileID);
            // fees is a double turned into text by concatenation, so 1.5 is sent as 1.5, 2 as 2.0,
            // and values of ten million or more use Java's exponent form, for example 1.0E7.
            methodParam.put("Fees", "" + fees);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return methodParam;
    }

    public JSONObject setDefaultPaymentMethodParams(String cardID) {
        JSONObject methodParam = new JSONObject();
        try {
            methodParam.put("UserID", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_ID));
            methodParam.put("UserToken", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_TOKEN));
            // The card ID argument is sent under BandPaymentMethodID.
            methodParam.put("BandPaymentMethodID", cardID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return methodParam;
    }

    /**
     * Pays with a wallet token instead of a card account, so no AccountID or ProfileID keys are
     * sent.
     */
    public JSONObject reloadBandWithWalletParams(String fairId, String bandID, String amount, String reloadCredit, String walletToken, String planIDs) {
        JSONObject methodParam = new JSONObject();
        try {
            methodParam.put("UserID", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_ID));
            methodParam.put("UserToken", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_TOKEN));
            methodParam.put("FairID", fairId);
            methodParam.put("BandID", bandID);
            methodParam.put("ReloadAmount", amount);
            methodParam.put("ReloadCredit", reloadCredit);
            // The wallet token is sent as Nonce here, while getCreatePayByPhoneCardParams sends
            // its wallet token as NonceForWallet.
            methodParam.put("Nonce", walletToken);
            methodParam.put("DeviceType", "2");
            methodParam.put("PlanIDs", planIDs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return methodParam;
    }

    /**
     * Carries both a wallet token and card account and profile values, each sent exactly as given,
     * along with the plan IDs, image and event for the new card.
     */
    public JSONObject getCreatePayByPhoneCardParams(String fairId, String imageURL, String reloadCredit, String reloadAmount, String planIDs,
                                                    String walletToken, String accountToken, String profileID, String fees, String eventID) {
        JSONObject methodParam = new JSONObject();
        try {
            methodParam.put("UserID", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_ID));
            methodParam.put("UserToken", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_TOKEN));
            methodParam.put("FairID", fairId);
            methodParam.put("ImageURL", imageURL);
            methodParam.put("ReloadCredit", reloadCredit);
            methodParam.put("ReloadAmount", reloadAmount);
            methodParam.put("DeviceType", "2");
            methodParam.put("PlanIDs", planIDs);
            methodParam.put("NonceForWallet", walletToken);
            methodParam.put("AccountID", accountToken);
            methodParam.put("ProfileID", profileID);
            // fees arrives already as text and is sent as ServiceCharge, unlike
            // reloadWristbandParams, which takes a double and sends it as Fees.
            methodParam.put("ServiceCharge", fees);
            methodParam.put("EventID", eventID);
            // Reads the same static liability-release flag as addUserBandsParams, at build time.
            if (AppGuestMM.IS_AGREE_ON_LIABILITY_RELEASE) {
                methodParam.put("HasAgreedLiabilityRelease", "1");
            } else {
                methodParam.put("HasAgreedLiabilityRelease", "0");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return methodParam;
    }

    public JSONObject getConvertBandToPayByPhoneParams(String fairId, String accountToken, String profileID, String serviceCharge, String bandID) {
        JSONObject methodParam = new JSONObject();
        try {
            methodParam.put("UserID", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_ID));
            methodParam.put("UserToken", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_TOKEN));
            // The serviceCharge argument is sent under Fees.
            methodParam.put("Fees", serviceCharge);
            methodParam.put("AccountID", accountToken);
            methodParam.put("ProfileID", profileID);
            methodParam.put("BandID", bandID);
            methodParam.put("DeviceType", "2");
            methodParam.put("FairID", fairId);
            // WalletToken is always an empty string here; only the card account and profile
            // identify the payment.
            methodParam.put("WalletToken", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return methodParam;
    }

    /**
     * Sends only the stored session pair, the same two keys as logOutParams and
     * getAWSCredentialsMethodParams.
     */
    public JSONObject getAllBralaVanPaymentMethodParams() {
        JSONObject methodParam = new JSONObject();
        try {
            methodParam.put("UserID", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_ID));
            methodParam.put("UserToken", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_TOKEN));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return methodParam;
    }

    /**
     * Flattens an SDK account object into the payload; account must not be null, because
     * isDefaultAccount and its getters are called on it without a check.
     */
    public JSONObject addEditCCPaymentMethodParams(CCConsumerAccount account, String bralaVanPaymentMethodID, String accountToken, String profileID) {
        JSONObject methodParam = new JSONObject();
        try {
            methodParam.put("UserID", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_ID));
            methodParam.put("UserToken", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_TOKEN));
            methodParam.put("BralaVanPaymentMethodID", bralaVanPaymentMethodID);
            // The account's default flag becomes 1 when true and 0 otherwise.
            methodParam.put("IsDefault", account.isDefaultAccount() ? "1" : "0");
            methodParam.put("DeviceType", "2");
            methodParam.put("AccountID", accountToken);

            // Each optional account field below follows the same pattern: both branches write the
            // key, so a value that Utility.isEmpty reports empty is still sent, as an empty
            // string.
            if (Utility.isEmpty(account.getAccountType()))
                methodParam.put("AccountType", "");
            else
                methodParam.put("AccountType", account.getAccountType());

            if (Utility.isEmpty(account.getAddress()))
                methodParam.put("Address", "");
            else
                methodParam.put("Address", account.getAddress());

            if (Utility.isEmpty(account.getCity()))
                methodParam.put("City", "");
            else
                methodParam.put("City", account.getCity());

            // This key is spelled in lowercase, unlike its neighbours; JSON keys are
            // case-sensitive, so changing the spelling changes the payload.
            if (Utility.isEmpty(account.getCountry()))
                methodParam.put("country", "");
            else
                methodParam.put("country", account.getCountry());

            if (Utility.isEmpty(account.getEmail()))
                methodParam.put("Email", "");
            else
                methodParam.put("Email", account.getEmail());

            if (Utility.isEmpty(account.getExpirationDate()))
                methodParam.put("ExpirationDate", "");
            else
                methodParam.put("ExpirationDate", account.getExpirationDate());

            if (Utility.isEmpty(account.getName()))
                methodParam.put("Name", "");
            else
                methodParam.put("Name", account.getName());

            if (Utility.isEmpty(account.getPhone()))
                methodParam.put("Phone", "");
            else
                methodParam.put("Phone", account.getPhone());

            if (Utility.isEmpty(account.getPostalCode()))
                methodParam.put("PostalCode", "");
            else
                methodParam.put("PostalCode", account.getPostalCode());

            // ProfileID sits among the account fields but comes from the profileID argument, not
            // from account.
            methodParam.put("ProfileID", profileID);

            if (Utility.isEmpty(account.getRegion()))
                methodParam.put("Region", "");
            else
                methodParam.put("Region", account.getRegion());

            // The account's own token is sent as PaymentMethodToken, separate from accountToken,
            // which goes under AccountID.
            if (Utility.isEmpty(account.getToken()))
                methodParam.put("PaymentMethodToken", "");
            else
                methodParam.put("PaymentMethodToken", account.getToken());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return methodParam;
    }

    /**
     * Identifies the payment method to delete by the same ID key that addEditCCPaymentMethodParams
     * sends.
     */
    public JSONObject deleteBralaVanPaymentMethodParams(String bralaVanPaymentMethodID) {
        JSONObject methodParam = new JSONObject();
        try {
            methodParam.put("UserID", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_ID));
            methodParam.put("UserToken", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_TOKEN));
            methodParam.put("BralaVanPaymentMethodID", bralaVanPaymentMethodID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return methodParam;
    }

    /**
     * Sends only the stored user ID and token.
     */
    public JSONObject getAWSCredentialsMethodParams() {
        JSONObject methodParam = new JSONObject();
        try {
            methodParam.put("UserID", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_ID));
            methodParam.put("UserToken", AppGuestMM.preferenceData.getValueFromKey(PreferenceData.USER_TOKEN));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return methodParam;
    }

    /**
     * Returns a fixed base service address that ends in a slash, so an operation name from the
     * fields above can be appended without adding a separator; the literal is returned on every
     * call rather than stored in a field.
     */
    public String getMainUrl() {
        return "https://master.service.example/Master_WCF/Service1.svc/";
    }
}
