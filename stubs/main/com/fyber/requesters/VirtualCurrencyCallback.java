// Stand-in for the Fyber SDK: not the real SDK, only the members this app calls.
package com.fyber.requesters;

import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;

public interface VirtualCurrencyCallback {
	void onSuccess(VirtualCurrencyResponse response);

	void onError(VirtualCurrencyErrorResponse error);

	void onRequestError(RequestError requestError);
}
