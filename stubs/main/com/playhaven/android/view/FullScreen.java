// Stand-in for the PlayHaven SDK: not the real SDK, only the members this app calls.
package com.playhaven.android.view;

import android.content.Context;
import android.content.Intent;

public class FullScreen {
	// The intent names no activity: the content screen is not part of the stand-in
	public static Intent createIntent(Context context, String placement) {
		return new Intent().putExtra("placementTag", placement);
	}
}
