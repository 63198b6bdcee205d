/*
 * Sends tokenizing and key requests to the configured endpoint and hands the results to caller
 * callbacks. Each public request method builds a query map with an action code and type json. It
 * runs HttpRequestExecutor.executeGet inside an AsyncTask off the main thread and handles the
 * returned CardDetails in onPostExecute. Errors are found first by extractError and then by an ER
 * action in the parsed response. Both card tokenizing paths share onTokenResult, while the Android
 * Pay and public key paths build their own response objects. Every request reads the shared
 * endPoint field when its background step runs, so setEndPoint has to come first to take effect.
 */
package com.bralavan.consumersdk.network;

import android.os.AsyncTask;

import com.bralavan.consumersdk.CCConsumerApiCallbacks;
import com.bralavan.consumersdk.CCConsumerTokenCallback;
import com.bralavan.consumersdk.domain.CCConsumerAccount;
import com.bralavan.consumersdk.domain.CCConsumerCardInfo;
import com.bralavan.consumersdk.domain.CCConsumerError;
import com.bralavan.consumersdk.domain.request.CCConsumerAndroidPayGetTokenRequest;
import com.bralavan.consumersdk.domain.response.CCConsumerApiAndroidPayTokenResponse;
import com.bralavan.consumersdk.domain.response.CCConsumerApiPublicKeyResponse;
import com.bralavan.consumersdk.network.dataobjects.CardDetails;
import com.bralavan.consumersdk.network.dataobjects.CardSecureResponse;
import com.bralavan.consumersdk.network.enums.TokenActionType;
import com.bralavan.consumersdk.utils.ConsumerLog;
import com.bralavan.consumersdk.utils.ErrorFactory;
import com.bralavan.consumersdk.utils.ReflectionUtils;

import java.util.HashMap;

@SuppressWarnings({"unchecked", "unused"})
public class CardSecureConsumerApi extends CCConsumerApi implements TokenApi {

	private static String logTag = "c";
	// Base URL for all requests, read on the background thread when each task runs.
	String endPoint;

	// Package-private, so code outside the package gets instances through
	// ApiFactory.createConsumerApi.
	CardSecureConsumerApi(){
	}


	// Turns a raw card-token response into a CCConsumerAccount or an error and calls exactly one
	// callback method. When a card is given, it adds the account type, postal code and an
	// expiration date without separator. When isSwipedData is true, as tokenizeData passes,
	// logging of the account is skipped; generateAccountForCard passes false.
	private void onTokenResult(CCConsumerCardInfo card, CardDetails cardDetails, CCConsumerTokenCallback callback, boolean isSwipedData) {
		CCConsumerError error = extractError(cardDetails);
		// The error == null test comes first because extractError returns null only when the
		// consumer object is non-null, so this cast never meets null. A response whose action is
		// ER carries its message in data.
		if (error ==null && TokenActionType.ER.equals(((CardSecureResponse)cardDetails.getConsumerObject()).getAction())) {
			error = ErrorFactory.createError("Card Secure response error: " + ((CardSecureResponse)cardDetails.getConsumerObject()).getData());
		}
		CCConsumerAccount account = null;
		if (error == null) {
			CardSecureResponse cardSecureResponse = (CardSecureResponse) cardDetails.getConsumerObject();
			account = new CCConsumerAccount();
			account.setToken(cardSecureResponse.getData());
			 // tokenizeData passes null here, so its account holds only the token.
			 if (card != null) {
				 account.setAccountType(card.getAccountType());
				 account.setPostalCode(card.getPostalCode());
				 account.setExpirationDate(card.getExpirationDateWithoutSeparator());
			 }
		}

		if (error != null) {
			ConsumerLog.logMessage(logTag, "[Error Tokenizing data]::" + error.toString());
			callback.onCCConsumerTokenResponseError(error);
		} else {

			if(!isSwipedData){
				ConsumerLog.logMessage(logTag, "[Account created]::" + account.toString());
			}
			callback.onCCConsumerTokenResponse(account);
		}
	}


	@Override
	public String getVersion() {
		return "3.0.0";
	}

	@Override
	public void setDebugEnabled(boolean enabled) {
		ConsumerLog.setEnabled(enabled);
	}

	@Override
	public void setEndPoint(String endPoint){
		this.endPoint = endPoint;
	}


	// A transport error message wins. Otherwise a missing parsed object becomes an error built
	// from the whole response, and only a parsed object yields null. Example: a 500 reply leaves
	// consumerObject unset with no error message, so the error comes from createErrorFromResponse.
	CCConsumerError extractError(CardDetails apiResponse) {
		return apiResponse.getErrorMessage()!=null ?
				ErrorFactory.createError(apiResponse.getErrorMessage()) :
				apiResponse.getConsumerObject()==null ? ErrorFactory.createErrorFromResponse(apiResponse) : null;
	}

	@Override
	public void tokenizeData(final String data, final CCConsumerTokenCallback callback) {
		// These parameters go into the GET query string; the map is final so the anonymous task
		// can read it.
		final HashMap<String, String> params = new HashMap<>();
		params.put("action", TokenActionType.CZ.toString());
		params.put("data", data);
		params.put("type", "json");

		// doInBackground runs the blocking HTTP call off the main thread. onPostExecute then
		// passes the result to onTokenResult on the main thread, so callbacks run there.
		new AsyncTask<Void, Void, CardDetails>() {
			@Override
			protected CardDetails doInBackground(Void... voids) {

				return HttpRequestExecutor.executeGet(endPoint, null, params, CardSecureResponse.class);

			}

			@Override
			protected void onPostExecute(CardDetails cardDetails) {
				super.onPostExecute(cardDetails);
				onTokenResult(null, cardDetails, callback,true);
			}
		}.execute();
	}

	@Override
	public void generateAccountForCard(final CCConsumerCardInfo card, final CCConsumerTokenCallback callback) {

		// Checked before any work, so a null card fails at once on the calling thread instead of
		// inside the task.
		if(card == null){
			throw new IllegalArgumentException("User Card object must not be null!");
		}

		ConsumerLog.logMessage(logTag, "[Card Object created]::" + card.toString());
		// Reads the card number from the card's private mCardNumber field by reflection; that
		// value becomes the data parameter.
		final String creditCard = (String) ReflectionUtils.getPrivateField(card, "mCardNumber");
		final HashMap<String, String> params = new HashMap<>();
		params.put("action", TokenActionType.CE.toString());
		params.put("data", creditCard);
		params.put("type", "json");

		new AsyncTask<Void, Void, CardDetails>() {
			@Override
			protected CardDetails doInBackground(Void... voids) {

				return HttpRequestExecutor.executeGet(endPoint, null, params, CardSecureResponse.class);

			}

			@Override
			protected void onPostExecute(CardDetails cardDetails) {
				super.onPostExecute(cardDetails);
				onTokenResult(card, cardDetails, callback,false);
			}
		}.execute();
	}

	@Override
	public void generateTokenFromAndroidPayload(final CCConsumerAndroidPayGetTokenRequest data, final CCConsumerApiCallbacks callbacks) {

		final HashMap<String, String> params = new HashMap<>();
		params.put("action", TokenActionType.CR.toString());
		// data is dereferenced without a check, so a null request throws before any task starts.
		params.put("data", data.getEncryptedMessage());
		params.put("ectype", "android");
		// Besides the encrypted message, the ephemeral public key and tag are sent as eckey and
		// echash, with ectype android.
		params.put("eckey", data.getEphemeralPublicKey());
		params.put("echash", data.getTag());
		params.put("type", "json");

		new AsyncTask<Void, Void, CardDetails>() {

			@Override
			protected CardDetails doInBackground(Void... voids) {

				return HttpRequestExecutor.executeGet(endPoint, null, params, CardSecureResponse.class);
			}

			@Override
			protected void onPostExecute(CardDetails result) {
				super.onPostExecute(result);

				CCConsumerError error = extractError(result);

				// Built before the error checks so both outcomes return the same type; on error it
				// carries only the error.
				CCConsumerApiAndroidPayTokenResponse response = new CCConsumerApiAndroidPayTokenResponse();
				if (error ==null && TokenActionType.ER.equals(((CardSecureResponse) result.getConsumerObject()).getAction())) {
					error = ErrorFactory.createError("Card Secure response error: " + ((CardSecureResponse)result.getConsumerObject()).getData());
				}
				// Response handling with error (if any)
				if (error == null) {

					response.setToken(((CardSecureResponse) result.getConsumerObject()).getData());
					ConsumerLog.logMessage(logTag, "[Token generated from encrypted Android Pay data]::[" + response.getToken() + "]");
				}else{
					ConsumerLog.logMessage(logTag, "[Error tokenizing encrypted android pay data]::[" + error.toString() + "]");
					response.setCCConsumerError(error);
				}
				// The callback receives the response in both cases; callers check its error to
				// tell success from failure.
				callbacks.onApiResponse(response);
			}
		}.execute();

	}


	@Override
	public void getPublicKey(final CCConsumerApiCallbacks callbacks){

		final HashMap<String, String> params = new HashMap<>();
		params.put("action", TokenActionType.KG.toString());
		params.put("encryptionHandler", "EC_ANDROID_PAY");
		params.put("data", "");
		params.put("type", "json");

		new AsyncTask<Void, Void, CardDetails>() {

			@Override
			protected CardDetails doInBackground(Void... voids) {

				// Parses into CCConsumerApiPublicKeyResponse rather than CardSecureResponse, so
				// the casts below use that type.
				return HttpRequestExecutor.executeGet(endPoint, null, params, CCConsumerApiPublicKeyResponse.class);
			}

			@Override
			protected void onPostExecute(CardDetails result) {
				super.onPostExecute(result);
				CCConsumerError error = extractError(result);
				CCConsumerApiPublicKeyResponse response  = new CCConsumerApiPublicKeyResponse();

				if (error ==null && TokenActionType.ER.equals(((CCConsumerApiPublicKeyResponse)result.getConsumerObject()).getAction())) {
					// For ER responses the message is read from the public key field.
					error = ErrorFactory.createError("Card Secure response error: " + ((CCConsumerApiPublicKeyResponse)result.getConsumerObject()).getPublicKey());
				}
				if (error == null) {
					// On success the parsed object replaces the empty one built above and is
					// returned as is.
					response =(CCConsumerApiPublicKeyResponse) result.getConsumerObject();
					ConsumerLog.logPublicKey(logTag, response);
				}else{
					ConsumerLog.logMessage(logTag, "[Error Retrieving public key]::" + error.toString());
					response.setCCConsumerError(error);
				}
				callbacks.onApiResponse(response);
			}
		}.execute();
	}
}
