// Stand-in for the Fyber SDK: not the real SDK, only the members this app calls.
package com.fyber.ads;

import android.content.Intent;

public enum AdFormat {
	REWARDED_VIDEO;

	// Reads the format that RewardedVideoRequester put in the ad intent
	public static AdFormat fromIntent(Intent intent) {
		return (AdFormat) intent.getSerializableExtra("AD_FORMAT");
	}
}
