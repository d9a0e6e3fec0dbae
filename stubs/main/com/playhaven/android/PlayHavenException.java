// Stand-in for the PlayHaven SDK: not the real SDK, only the members this app calls.
package com.playhaven.android;

public class PlayHavenException extends Exception {
}
