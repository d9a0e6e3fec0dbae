// Stand-in for the PlayHaven SDK: not the real SDK, only the members this app calls.
package com.playhaven.android;

import android.content.Context;
import android.content.SharedPreferences;

public class PlayHaven {
	public static void configure(Context context, String token, String secret) throws PlayHavenException {
	}

	public static void setLogLevel(int level) {
	}

	public static boolean getOptOut(Context context) throws PlayHavenException {
		return prefs(context).getBoolean("optOut", false);
	}

	public static void setOptOut(Context context, boolean optOut) throws PlayHavenException {
		prefs(context).edit().putBoolean("optOut", optOut).apply();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("playhaven", Context.MODE_PRIVATE);
	}
}
