// Stand-in for the PlayHaven SDK: not the real SDK, only the members this app calls.
package com.playhaven.android.view;

public class PlayHavenView {
	public enum DismissType {
	}
}
