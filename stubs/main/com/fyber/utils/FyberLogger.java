// Stand-in for the Fyber SDK: not the real SDK, only the members this app calls.
package com.fyber.utils;

public class FyberLogger {
	public static void enableLogging(boolean enable) {
	}
}
