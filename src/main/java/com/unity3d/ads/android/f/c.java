/*
 * Declares an interface requiring one no-argument method that returns nothing.
 */
package com.unity3d.ads.android.f;

public interface c {
	
    public void a();
    
}
