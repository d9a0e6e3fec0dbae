// Stand-in for the PlayHaven SDK: not the real SDK, only the members this app calls.
package com.playhaven.android.req;

import android.content.Context;

public class OpenRequest {
	public void send(Context context) {
	}
}
