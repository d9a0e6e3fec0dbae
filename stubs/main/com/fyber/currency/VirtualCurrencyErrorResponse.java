// Stand-in for the Fyber SDK: not the real SDK, only the members this app calls.
package com.fyber.currency;

public class VirtualCurrencyErrorResponse {
}
