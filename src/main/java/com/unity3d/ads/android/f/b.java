/*
 * Declares an interface whose implementers must supply two no-argument void methods.
 */
package com.unity3d.ads.android.f;

public interface b {
	
    public void d();
    
    public void e();
    
}
