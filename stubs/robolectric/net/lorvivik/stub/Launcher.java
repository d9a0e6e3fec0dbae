/*
 * Host stand-in: starts the app the way the phone's launcher does, through the manifest's
 * launcher entry, in Robolectric.
 */
package net.lorvivik.stub;

import android.app.MyNativeActivity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class Launcher {
	/** Creates, starts, resumes and shows MyNativeActivity from the launcher intent. */
	public static ActivityController<MyNativeActivity> start() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return Robolectric.buildActivity(MyNativeActivity.class, intent).setup();
	}

	public static MyNativeActivity launch() {
		return start().get();
	}
}
