/*
 * Stores and manages saved payment cards for the BralaVan consumer SDK by relaying each SDK
 * request to the app's web services and answering the SDK once the response is parsed. Every SDK
 * method stores the callback it was given and posts a JSON request through NetworkTask with one of
 * three request codes. The response returns through doBackGround, which parses it by request code,
 * and then through onTaskComplete, which builds the matching SDK response object and calls the
 * stored callback. The get-all response fills the two cached card lists and profileID, and update,
 * delete and save all read them, so getAccounts has to run first for those calls to find their
 * card. Only one callback and one pending account are held at a time, so a later call replaces
 * what an earlier one stored.
 */
package com.app.magicmoneyguest.activity.manageband.payment;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.app.magicmoneyguest.AppGuestMM;
import com.app.magicmoneyguest.R;
import com.app.magicmoneyguest.model.ClsCCCreditCard;
import com.app.magicmoneyguest.model.ClsMyWristbands;
import com.app.magicmoneyguest.network.AsyncTaskCompleteListener;
import com.app.magicmoneyguest.network.ClsNetworkResponse;
import com.app.magicmoneyguest.network.NetworkKey;
import com.app.magicmoneyguest.network.NetworkParam;
import com.app.magicmoneyguest.network.NetworkTask;
import com.app.magicmoneyguest.utilities.Utility;
import com.bralavan.consumersdk.CCConsumerApiBridge;
import com.bralavan.consumersdk.CCConsumerApiBridgeCallbacks;
import com.bralavan.consumersdk.domain.CCConsumerAccount;
import com.bralavan.consumersdk.domain.response.CCConsumerApiBridgeDeleteAccountResponse;
import com.bralavan.consumersdk.domain.response.CCConsumerApiBridgeGetAccountsResponse;
import com.bralavan.consumersdk.domain.response.CCConsumerApiBridgeSaveAccountResponse;
import com.bralavan.consumersdk.domain.response.CCConsumerApiBridgeUpdateAccountResponse;
import com.bralavan.consumersdk.enums.CCConsumerCardIssuer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge that the BralaVan consumer SDK calls to list, save, update and delete stored cards;
 * each call goes to the app's own web services, and the result is handed back through the SDK
 * callback.
 */
public class BralaVanApiBridgeImpl implements CCConsumerApiBridge, Parcelable, NetworkKey, AsyncTaskCompleteListener {

    /**
     * These request codes go to NetworkTask.execute as strings and come back through
     * getRequestCode(), which routes each response in doBackGround and onTaskComplete.
     */
    private static final int REQUEST_GET_ALL_PAYMENT_METHOD = 1;
    private static final int REQUEST_ADD_EDIT_PAYMENT_METHOD = 2;
    private static final int REQUEST_DELETE_PAYMENT_METHOD = 3;
    /**
     * Callback from the most recent SDK call; every SDK method overwrites it, so each reply goes
     * to whichever call came last.
     */
    private CCConsumerApiBridgeCallbacks ccApiBridgeCallbacks;
    /**
     * SDK-facing accounts built by the last successful get-all; saveAccountToCustomer reads its
     * size to decide the default flag.
     */
    private ArrayList<CCConsumerAccount> ccConsumerAccountArrayList = new ArrayList<>();
    /**
     * Account passed to the last save or update; onTaskComplete hands this same object back to the
     * SDK.
     */
    private CCConsumerAccount addUpdateAccountCCObject;
    /**
     * Server records kept index for index with ccConsumerAccountArrayList; update and delete
     * search it by account ID to find the server-side IDs.
     */
    private ArrayList<ClsCCCreditCard> clsCCCreditCardArrayList = new ArrayList<>();
    /**
     * Profile ID of the first card from the last get-all, or "" when that list was empty; sent
     * with every newly saved card.
     */
    private String profileID = "";
    /**
     * Save and update share REQUEST_ADD_EDIT_PAYMENT_METHOD, so this flag, set just before each
     * add/edit request, tells onTaskComplete which SDK response to build.
     */
    private boolean isUpdateMethodFlow;

    public BralaVanApiBridgeImpl() {
    }

    /**
     * Nothing is read from the Parcel, and writeToParcel writes nothing, so an instance rebuilt
     * through CREATOR starts with empty lists, an empty profileID and no callback.
     */
    protected BralaVanApiBridgeImpl(Parcel in) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * The SDK receives the result in onTaskComplete: the refreshed list on success, or the
     * previously cached list if the request failed.
     */
    @Override
    public void getAccounts(CCConsumerApiBridgeCallbacks apBridgeCallbacks) {
        Log.e("Account Detail","AccountDetailCalled");
        ccApiBridgeCallbacks = apBridgeCallbacks;
            callGetAllCCPaymentMethodWebService();
    }

    @Override
    public void saveAccountToCustomer(CCConsumerAccount ccConsumerAccount, CCConsumerApiBridgeCallbacks ccConsumerApiBridgeCallbacks) {
        /*Here Call Save Card API*/
        ccApiBridgeCallbacks = ccConsumerApiBridgeCallbacks;
        addUpdateAccountCCObject = ccConsumerAccount;
        // For a new card, the payment method ID and account ID are sent empty, while updateAccount
        // fills them from the cached record.
        String ccPaymentMethodID = "";
        String accountID = "";

        /*Check if this card added first time or not.If it is first time then set its default status true else false*/
        if (ccConsumerAccountArrayList.size() == 0) {
            // Example: if getAccounts returned no cards or has not run, the list is empty and the
            // card is sent as default; with two cached cards it is sent as non-default. Nothing
            // here adds the card to the list, so the size stays the same until the next
            // getAccounts.
            addUpdateAccountCCObject.setDefaultAccount(true);
        } else {
            addUpdateAccountCCObject.setDefaultAccount(false);
        }

        isUpdateMethodFlow = false;

        // Passes the profileID field, which is the profile of the first card from the last
        // get-all.
        callAddEditCCPaymentMethodWebService(addUpdateAccountCCObject, ccPaymentMethodID, accountID, profileID);
    }

    @Override
    public void deleteCustomerAccount(CCConsumerAccount ccConsumerAccount, CCConsumerApiBridgeCallbacks ccConsumerApiBridgeCallbacks) {

        // The callback is stored before the lookup, so onTaskComplete answers it with a delete
        // response.
        ccApiBridgeCallbacks = ccConsumerApiBridgeCallbacks;

        /*Here Call Delete Card API*/
        String id = "";
        // Finds the server-side ID by matching account IDs and takes the first match; if no cached
        // record matches, id stays "" and the request is still sent with it.
        for (int i = 0; i < clsCCCreditCardArrayList.size(); i++) {
            ClsCCCreditCard clsCCCreditCard = clsCCCreditCardArrayList.get(i);
            if (ccConsumerAccount.getAccountId().equals(clsCCCreditCard.getAccountID())) {
                id = clsCCCreditCard.getID();
                break;
            }
        }
        callDeleteBralaVanPaymentMethodWebService(id);
    }

    @Override
    public void updateAccount(CCConsumerAccount ccConsumerAccount, CCConsumerApiBridgeCallbacks ccConsumerApiBridgeCallbacks) {
        /*Here Call Update Card API*/
        ccApiBridgeCallbacks = ccConsumerApiBridgeCallbacks;
        addUpdateAccountCCObject = ccConsumerAccount;
        String ccPaymentMethodID = "";
        String accountID = "";
        // This local hides the profileID field, so an update sends the matching record's own
        // profile ID, or "" when no record matches.
        String profileID = "";

        // The first record whose account ID equals the SDK account's supplies all three IDs;
        // without a match, all three are sent empty.
        for (int i = 0; i < clsCCCreditCardArrayList.size(); i++) {
            ClsCCCreditCard clsCCCreditCard = clsCCCreditCardArrayList.get(i);
            if (ccConsumerAccount.getAccountId().equals(clsCCCreditCard.getAccountID())) {
                ccPaymentMethodID = clsCCCreditCard.getID();
                accountID = clsCCCreditCard.getAccountID();
                profileID = clsCCCreditCard.getProfileID();
                break;
            }
        }
        // Set before the request is started, so the flag is already in place when onTaskComplete
        // reads it.
        isUpdateMethodFlow = true;

        callAddEditCCPaymentMethodWebService(addUpdateAccountCCObject, ccPaymentMethodID, accountID, profileID);
    }

    /*Card Connect Payment Method Web Services*/
    private void callGetAllCCPaymentMethodWebService() {

        // Uses the application context from AppGuestMM.get(), since the bridge is not tied to an
        // Activity.
        NetworkTask networkTask = new NetworkTask(AppGuestMM.get());
        networkTask.setmCallback(this);
        // All three requests use setGet(false) with a JSON body given through setRequest; the
        // request code is passed as the second argument to execute.
        networkTask.setGet(false);

        NetworkParam param = new NetworkParam();
        JSONObject jsObjRequest = param.getAllBralaVanPaymentMethodParams();
        networkTask.setRequest(jsObjRequest.toString());

        // The endpoint is the base URL from NetworkParam joined with the service path for listing
        // cards.
        String serviceURL = param.getMainUrl() + param.getAllBralaVanPaymentMethod();
        networkTask.execute(serviceURL, String.valueOf(REQUEST_GET_ALL_PAYMENT_METHOD));
    }

    private void callAddEditCCPaymentMethodWebService(CCConsumerAccount ccConsumerAccount, String ccPaymentMethodID, String accountID, String profileID) {

        NetworkTask networkTask = new NetworkTask(AppGuestMM.get());
        networkTask.setmCallback(this);
        networkTask.setGet(false);

        NetworkParam param = new NetworkParam();

        // NetworkParam builds the add/edit body from the SDK account and the three IDs chosen by
        // the caller.
        JSONObject jsObjRequest = param.addEditCCPaymentMethodParams(ccConsumerAccount, ccPaymentMethodID, accountID, profileID);
        networkTask.setRequest(jsObjRequest.toString());

        String serviceURL = param.getMainUrl() + param.getAddEditBralaVanPaymentMethod();
        networkTask.execute(serviceURL, String.valueOf(REQUEST_ADD_EDIT_PAYMENT_METHOD));
    }

    private void callDeleteBralaVanPaymentMethodWebService(String id) {

        NetworkTask networkTask = new NetworkTask(AppGuestMM.get());
        networkTask.setmCallback(this);
        networkTask.setGet(false);

        NetworkParam param = new NetworkParam();
        JSONObject jsObjRequest = param.deleteBralaVanPaymentMethodParams(id);
        networkTask.setRequest(jsObjRequest.toString());

        String serviceURL = param.getMainUrl() + param.getDeleteBralaVanPaymentMethod();
        networkTask.execute(serviceURL, String.valueOf(REQUEST_DELETE_PAYMENT_METHOD));
    }

    @Override
    public ClsNetworkResponse doBackGround(ClsNetworkResponse clsResponse) {
        // A failed response goes back unchanged and a successful one is parsed; any other request
        // code yields null, which onTaskComplete reports with a connection toast and no SDK
        // callback.
        if (clsResponse.getRequestCode() == REQUEST_GET_ALL_PAYMENT_METHOD) {
            if (!clsResponse.isSuccess()) {
                return clsResponse;
            } else {
                return parsingGetAllPaymentMethodResponse(clsResponse);
            }
        } else if (clsResponse.getRequestCode() == REQUEST_ADD_EDIT_PAYMENT_METHOD) {
            if (!clsResponse.isSuccess()) {
                return clsResponse;
            } else {
                return parsingAddEditCCPaymentMethodResponse(clsResponse);
            }
        } else if (clsResponse.getRequestCode() == REQUEST_DELETE_PAYMENT_METHOD) {
            if (!clsResponse.isSuccess()) {
                return clsResponse;
            } else {
                return parsingDeleteCCPaymentMethodResponse(clsResponse);
            }
        } else {
            return null;
        }
    }

    /**
     * Expects GetAllBralaVanPaymentMethodResult.resultStatus.Status == 1. Any other status, or
     * any parse error, marks the response failed with a display message, and the cached lists are
     * left as they were.
     */
    private ClsNetworkResponse parsingGetAllPaymentMethodResponse(ClsNetworkResponse clsResponse) {
        if (clsResponse != null && clsResponse.getResult_String() != null) {
            try {
                String strResult = clsResponse.getResult_String();
                JSONObject jsObj = new JSONObject(strResult);
                jsObj = jsObj.getJSONObject("GetAllBralaVanPaymentMethodResult");

                JSONObject jsObjResultStatus = jsObj.getJSONObject("resultStatus");
                // optInt gives 0 when Status is missing or not numeric, so such a response takes
                // the failure branch.
                if (jsObjResultStatus.optInt("Status") == 1) {
                    JSONArray jsArrPaymentMethod = jsObj.getJSONArray("BralaVanPaymentMethodDetailList");

                    // Both lists are cleared and then appended together, so index i in one refers
                    // to the same card as index i in the other.
                    ccConsumerAccountArrayList.clear();
                    clsCCCreditCardArrayList.clear();
                    if (jsArrPaymentMethod != null && jsArrPaymentMethod.length() > 0) {
                        for (int i = 0; i < jsArrPaymentMethod.length(); i++) {
                            // Utility turns each JSON element into a ClsCCCreditCard, and the SDK
                            // account below is copied from that record.
                            ClsCCCreditCard clsCCCreditCard = Utility.parseBralaVanAllPaymentMethod(jsArrPaymentMethod.getJSONObject(i));

                            CCConsumerAccount ccConsumerAccount = new CCConsumerAccount();
                            ccConsumerAccount.setDefaultAccount(clsCCCreditCard.getIsDefault());
                            ccConsumerAccount.setProfileId(clsCCCreditCard.getProfileID());
                            ccConsumerAccount.setAccountId(clsCCCreditCard.getAccountID());
                            // The server's card type string is mapped to an SDK issuer by exact
                            // match in getAccountType.
                            ccConsumerAccount.setAccountType(getAccountType(clsCCCreditCard.getAccountType()));
                            ccConsumerAccount.setAccountUpdaterOptOut(clsCCCreditCard.getAuoptout());
                            ccConsumerAccount.setAddress(clsCCCreditCard.getAddress());
                            ccConsumerAccount.setCity(clsCCCreditCard.getCity());
                            // Driver license, SSN digits and government-issued are set to fixed
                            // blank or false values instead of being taken from the record.
                            ccConsumerAccount.setDriverLicense("");
                            ccConsumerAccount.setEmail(clsCCCreditCard.getEmail());
                            ccConsumerAccount.setName(clsCCCreditCard.getName());
                            ccConsumerAccount.setExpirationDate(clsCCCreditCard.getExpiry());
                            ccConsumerAccount.setGovernmentIssued(false);
                            ccConsumerAccount.setPhone(clsCCCreditCard.getPhone());
                            ccConsumerAccount.setPostalCode(clsCCCreditCard.getPostal());
                            ccConsumerAccount.setCountry(clsCCCreditCard.getCountry());
                            ccConsumerAccount.setRegion(clsCCCreditCard.getRegion());
                            ccConsumerAccount.setSsnL4("");
                            // The record's account value is placed in the SDK token field.
                            ccConsumerAccount.setToken(clsCCCreditCard.getAccount());

                            ccConsumerAccountArrayList.add(ccConsumerAccount);
                            clsCCCreditCardArrayList.add(clsCCCreditCard);

                            // Only the first card sets profileID; for example, cards with profiles
                            // P1 and P2 leave profileID as P1.
                            if (i == 0) {
                                profileID = clsCCCreditCard.getProfileID();
                            }
                        }
                    } else {
                        // An empty list clears profileID, so the next saved card is sent with an
                        // empty profile ID.
                        profileID = "";
                    }
                    clsResponse.setSuccess(true);
                } else {
                    clsResponse.setDispMessage(jsObjResultStatus.optString("StatusMessage"));
                    clsResponse.setSuccess(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                clsResponse.setDispMessage(e.toString());
                clsResponse.setSuccess(false);
            } catch (Exception e) {
                e.printStackTrace();
                clsResponse.setDispMessage(e.toString());
                clsResponse.setSuccess(false);
            }
        } else {
            // A new response object replaces the input here, so the original request code is not
            // carried over to it.
            clsResponse = new ClsNetworkResponse();
            clsResponse.setSuccess(false);
            clsResponse.setDispMessage(AppGuestMM.get().getResources().getString(R.string.problem_in_connection));
        }
        return clsResponse;
    }

    /**
     * Reads AddEditBralaVanPaymentMethodResult.resultStatus: Status 1 means success, and any other
     * value takes StatusMessage as the display text; no cached state changes here.
     */
    private ClsNetworkResponse parsingAddEditCCPaymentMethodResponse(ClsNetworkResponse clsResponse) {
        if (clsResponse != null && clsResponse.getResult_String() != null) {
            try {
                String strResult = clsResponse.getResult_String();
                JSONObject jsObj = new JSONObject(strResult);
                jsObj = jsObj.getJSONObject("AddEditBralaVanPaymentMethodResult");

                JSONObject jsObjResultStatus = jsObj.getJSONObject("resultStatus");
                if (jsObjResultStatus.optInt("Status") == 1) {
                    clsResponse.setSuccess(true);
                } else {
                    clsResponse.setDispMessage(jsObjResultStatus.optString("StatusMessage"));
                    clsResponse.setSuccess(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                clsResponse.setDispMessage(e.toString());
                clsResponse.setSuccess(false);
            } catch (Exception e) {
                e.printStackTrace();
                clsResponse.setDispMessage(e.toString());
                clsResponse.setSuccess(false);
            }
        } else {
            clsResponse = new ClsNetworkResponse();
            clsResponse.setSuccess(false);
            clsResponse.setDispMessage(AppGuestMM.get().getResources().getString(R.string.problem_in_connection));
        }
        return clsResponse;
    }

    /**
     * Same status check as add/edit, under DeleteBralaVanPaymentMethodResult.
     */
    private ClsNetworkResponse parsingDeleteCCPaymentMethodResponse(ClsNetworkResponse clsResponse) {
        if (clsResponse != null && clsResponse.getResult_String() != null) {
            try {
                String strResult = clsResponse.getResult_String();
                JSONObject jsObj = new JSONObject(strResult);
                jsObj = jsObj.getJSONObject("DeleteBralaVanPaymentMethodResult");

                JSONObject jsObjResultStatus = jsObj.getJSONObject("resultStatus");
                if (jsObjResultStatus.optInt("Status") == 1) {
                    clsResponse.setSuccess(true);
                } else {
                    clsResponse.setDispMessage(jsObjResultStatus.optString("StatusMessage"));
                    clsResponse.setSuccess(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                clsResponse.setDispMessage(e.toString());
                clsResponse.setSuccess(false);
            } catch (Exception e) {
                e.printStackTrace();
                clsResponse.setDispMessage(e.toString());
                clsResponse.setSuccess(false);
            }
        } else {
            clsResponse = new ClsNetworkResponse();
            clsResponse.setSuccess(false);
            clsResponse.setDispMessage(AppGuestMM.get().getResources().getString(R.string.problem_in_connection));
        }
        return clsResponse;
    }

    @Override
    public void onTaskComplete(ClsNetworkResponse clsResponse) {
        // A null response comes from an unrecognised request code in doBackGround; it shows a
        // toast and returns without answering the SDK.
        if (clsResponse == null) {
            Toast.makeText(AppGuestMM.get(), R.string.problem_in_connection, Toast.LENGTH_LONG).show();
            return;
        } else if (!clsResponse.isSuccess()) {
            // A failure is shown as a toast but does not return, so the SDK callback below is
            // still called.
            Toast.makeText(AppGuestMM.get(), clsResponse.getDispMessage(), Toast.LENGTH_LONG).show();
        }

        // The SDK callback is answered even when the request failed
        if (clsResponse.getRequestCode() == REQUEST_GET_ALL_PAYMENT_METHOD) {
            CCConsumerApiBridgeGetAccountsResponse getAccountsResponse = new CCConsumerApiBridgeGetAccountsResponse();
            getAccountsResponse.setCCConsumerAccounts(ccConsumerAccountArrayList);
            // If the request failed, the lists were not touched and the SDK receives the
            // previously cached accounts.
            ccApiBridgeCallbacks.onApiResponse(getAccountsResponse);
        } else if (clsResponse.getRequestCode() == REQUEST_ADD_EDIT_PAYMENT_METHOD) {
            if (isUpdateMethodFlow) {
                CCConsumerApiBridgeUpdateAccountResponse updateAccountResponse = new CCConsumerApiBridgeUpdateAccountResponse();
                updateAccountResponse.setCCConsumerAccount(addUpdateAccountCCObject);
                ccApiBridgeCallbacks.onApiResponse(updateAccountResponse);
            } else {
                //Set number of cards present in Wristband Parsing Object
                if (clsResponse.isSuccess() && AppGuestMM.myAllWristbandList != null && AppGuestMM.myAllWristbandList.size() > 0) {
                    for (int i = 0; i < AppGuestMM.myAllWristbandList.size(); i++) {
                        ClsMyWristbands item = AppGuestMM.myAllWristbandList.get(i);
                        // The modified item is put back at the same index in the shared list.
                        item.setNumberOfCreditCard(item.getNumberOfCreditCard() + 1);
                        AppGuestMM.myAllWristbandList.set(i, item);
                    }
                }

                CCConsumerApiBridgeSaveAccountResponse saveAccountResponse = new CCConsumerApiBridgeSaveAccountResponse();
                // The SDK gets back the object it passed in, with the default flag that
                // saveAccountToCustomer set.
                saveAccountResponse.setCCConsumerAccount(addUpdateAccountCCObject);
                ccApiBridgeCallbacks.onApiResponse(saveAccountResponse);
            }
        } else if (clsResponse.getRequestCode() == REQUEST_DELETE_PAYMENT_METHOD) {

            //Reset number of cards present in Wristband Parsing Object
            if (clsResponse.isSuccess() && AppGuestMM.myAllWristbandList != null && AppGuestMM.myAllWristbandList.size() > 0) {
                // Each wristband's count goes down by one after every successful delete call. The
                // count is not bounded below zero.
                for (int i = 0; i < AppGuestMM.myAllWristbandList.size(); i++) {
                    ClsMyWristbands item = AppGuestMM.myAllWristbandList.get(i);
                    item.setNumberOfCreditCard(item.getNumberOfCreditCard() - 1);
                    AppGuestMM.myAllWristbandList.set(i, item);
                }
            }

            // The delete response carries no account and is sent whether or not the delete
            // succeeded.
            CCConsumerApiBridgeDeleteAccountResponse deleteAccountResponse = new CCConsumerApiBridgeDeleteAccountResponse();
            ccApiBridgeCallbacks.onApiResponse(deleteAccountResponse);
        }
    }

    /**
     * Matches are exact and case-sensitive: "MC" maps to MASTERCARD, but "mc" or "MASTERCARD" maps
     * to ISSUER_OTHER. A null type throws here, and the catch blocks in the get-all parser turn
     * that into a failed response.
     */
    private CCConsumerCardIssuer getAccountType(String cardType) {
        if (cardType.equals("NONE")) {
            return CCConsumerCardIssuer.ISSUER_NONE;
        } else if (cardType.equals("AMEX")) {
            return CCConsumerCardIssuer.ISSUER_AMEX;
        } else if (cardType.equals("VISA")) {
            return CCConsumerCardIssuer.ISSUER_VISA;
        } else if (cardType.equals("DISC")) {
            return CCConsumerCardIssuer.ISSUER_DISCOVER;
        } else if (cardType.equals("MC")) {
            return CCConsumerCardIssuer.ISSUER_MASTERCARD;
        } else if (cardType.equals("DINERS")) {
            return CCConsumerCardIssuer.ISSUER_DINERS;
        } else if (cardType.equals("JCB")) {
            return CCConsumerCardIssuer.ISSUER_JCB;
        } else if (cardType.equals("MAESTRO")) {
            return CCConsumerCardIssuer.ISSUER_MAESTRO;
        } else {
            return CCConsumerCardIssuer.ISSUER_OTHER;
        }
    }

    /**
     * CREATOR builds instances through the Parcel constructor, which reads nothing, so each
     * rebuilt bridge starts empty.
     */
    public static final Creator<BralaVanApiBridgeImpl> CREATOR = new Creator<BralaVanApiBridgeImpl>() {
        @Override
        public BralaVanApiBridgeImpl createFromParcel(Parcel in) {
            return new BralaVanApiBridgeImpl(in);
        }

        @Override
        public BralaVanApiBridgeImpl[] newArray(int size) {
            return new BralaVanApiBridgeImpl[size];
        }
    };
}
