// Stand-in for the Fyber SDK: not the real SDK, only the members this app calls.
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;

import com.fyber.ads.AdFormat;

public class RewardedVideoRequester {
	private final RequestCallback callback;

	private RewardedVideoRequester(RequestCallback callback) {
		this.callback = callback;
	}

	public static RewardedVideoRequester create(RequestCallback callback) {
		return new RewardedVideoRequester(callback);
	}

	public RewardedVideoRequester withVirtualCurrencyRequester(VirtualCurrencyRequester requester) {
		return this;
	}

	// Answers at once with an ad intent that AdFormat.fromIntent reads as a rewarded video
	public void request(Context context) {
		callback.onAdAvailable(new Intent().putExtra("AD_FORMAT", AdFormat.REWARDED_VIDEO));
	}
}
