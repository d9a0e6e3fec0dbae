// Stand-in for the Fyber SDK: not the real SDK, only the members this app calls.
package com.fyber.requesters;

public class VirtualCurrencyRequester {
	public static VirtualCurrencyRequester create(VirtualCurrencyCallback callback) {
		return new VirtualCurrencyRequester();
	}
}
