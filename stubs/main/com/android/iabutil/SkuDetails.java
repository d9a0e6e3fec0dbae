// Stand-in for the Google Play billing helper: not the real thing, only the members this app calls
// (none: IabManager only holds a reference to one).
package com.android.iabutil;

public class SkuDetails {
}
