/*
 * Declares an empty interface, so implementing it adds no methods to a class.
 */
package com.unity3d.ads.android.f;

public interface a_2 {

}
