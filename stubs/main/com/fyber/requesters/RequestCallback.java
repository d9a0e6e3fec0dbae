// Stand-in for the Fyber SDK: not the real SDK, only the members this app calls.
package com.fyber.requesters;

import android.content.Intent;

import com.fyber.ads.AdFormat;

public interface RequestCallback {
	void onAdAvailable(Intent intent);

	void onRequestError(RequestError requestError);

	void onAdNotAvailable(AdFormat adFormat);
}
