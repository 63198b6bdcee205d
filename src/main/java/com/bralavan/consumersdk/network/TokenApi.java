/*
 * Declares one call that tokenizes a string and reports the result through a callback.
 */
package com.bralavan.consumersdk.network;

import com.bralavan.consumersdk.CCConsumerTokenCallback;

public interface TokenApi {
	void tokenizeData(String data, CCConsumerTokenCallback callback);
}
