/*
 * Host stand-in: starts the app the way the phone's launcher does, through the manifest's
 * launcher entry, in Robolectric, on a phone with what a phone always has: a media store
 * (MediaStoreProvider), mounted external storage and Wi-Fi as its active network.
 */
package net.lorvivik.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.MyNativeActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class Launcher {
	/** Creates, starts, resumes and shows MyNativeActivity from the launcher intent. */
	public static ActivityController<MyNativeActivity> start() {
		Context context = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		shadowOf(network).setConnectionType(ConnectivityManager.TYPE_WIFI);
		// setConnectionType leaves getTypeName unchanged, so the type name is set here too.
		ReflectionHelpers.setField(network, "mTypeName", "WIFI");
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return Robolectric.buildActivity(MyNativeActivity.class, intent).setup();
	}

	public static MyNativeActivity launch() {
		return start().get();
	}
}
