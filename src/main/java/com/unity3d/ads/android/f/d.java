package com.unity3d.ads.android.f;

/**
 * Holds a single replaceable {@link a_2} reference.
 */
public class d {
	/**
	 * Starts null and may be set to null again by either the constructor or a(), so readers must
	 * handle null.
	 */
	private a_2 a = null;

	public d(a_2 value) {
		a = value;
	}
	
	public void a(a_2 value) {
		a = value;
	}
}
