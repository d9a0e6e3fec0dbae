/*
 * Checks, under Robolectric, the device facts MyNativeActivity reports (memory, CPU and system
 * text, locale, time zone, paths, rotation, dpi and UUIDs), how its reachability follows the
 * active network, and that its AES calls match a plain CBC cipher with a zero IV.
 */
package net.lorvivik.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.MyNativeActivity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.Surface;

import java.io.File;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.lorvivik.stub.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {
	/**
	 * JUnit builds a new test instance for each test method, so each test gets its own launched
	 * activity.
	 */
	MyNativeActivity a = Launcher.launch();

	@Test
	@Config(qualifiers = "ja-rJP-xhdpi")
	public void reportsHostFacts() throws Exception {
		// The first line of the host's /proc/meminfo is MemTotal, so skipping its label leaves the
		// size in kB, and the activity must report the same figure.
		long total = new Scanner(new File("/proc/meminfo")).skip("MemTotal:").nextLong();
		assertEquals(total, a.getTotalMemoryKB());
		long avail = a.getAvailMemoryKB();
		assertTrue(avail > 0 && avail < total);
		assertTrue(a.getCpuInfoString().contains("processor"));
		assertTrue(a.getSystemString().contains("\nVERSION.SDK_INT=35\n"));
		assertEquals("JP", a.getCountry());
		assertEquals("ja", a.getLanguage());
		// Asia/Kolkata is UTC+5:30, so getTimeZone should give 5 * 60 + 30 = 330 minutes; the
		// default is reset before asserting so a failure cannot leak the zone into later tests.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		int tz = a.getTimeZone();
		TimeZone.setDefault(null);
		assertEquals(330, tz);
		assertEquals(a.getApplicationInfo().dataDir, a.getBaseDirectoryPath());
		assertEquals(Environment.getExternalStorageDirectory() + "/Android/data/net.lorvivik.game/files",
				a.getStorageDirectoryPath());
		shadowOf(a.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
		assertEquals(Surface.ROTATION_270, a.getRotation());
		assertEquals(320f, a.getDpiX(), 0);
		assertEquals(320f, a.getDpiY(), 0);
		String u = a.UuidGetString();
		assertEquals(u, UUID.fromString(u).toString());
		assertNotEquals(u, a.UuidGetString());
	}

	@Test
	public void reachabilityFollowsActiveNetwork() {
		assertEquals(1, a.NaNetworkGetReachability());
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo n = cm.getActiveNetworkInfo();
		// Reachability goes by the network's type name: renaming it MOBILE turns 1 into 2, while a
		// disconnected or absent network gives 0.
		ReflectionHelpers.setField(n, "mTypeName", "MOBILE");
		assertEquals(2, a.NaNetworkGetReachability());
		shadowOf(n).setConnectionStatus(false);
		assertEquals(0, a.NaNetworkGetReachability());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, a.NaNetworkGetReachability());
	}

	@Test
	public void aesRoundTripsWithZeroIvAndRejectsBadKey() throws Exception {
		byte[] key = "0123456789abcdef0123456789abcdef".getBytes(), text = "secret".getBytes();
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
		byte[] enc = a.encryptAES256(text, key);
		assertArrayEquals(c.doFinal(text), enc);
		assertArrayEquals(text, a.decryptAES256(enc, key));
		// 31 bytes is not an AES key length, so encryptAES256 returns null rather than throwing.
		assertNull(a.encryptAES256(text, new byte[31]));
	}
}
