/*
 * Stand-in for the native game (libmain), which is not part of this project: it starts the app
 * in Robolectric through the launcher entry (in native graphics mode, so fonts draw) and then
 * calls the Java side as the game does through JNI, one line of standard input a call:
 *   NAME args...                  public method NAME of MyNativeActivity
 *   Class.NAME args...            public static method of a net.lorvivik manager
 *   result REQUEST RESULT_CODE [key=value...] [data=URI]
 *                                 an activity result delivered to MyNativeActivity
 * Arguments: int, long, float, double, boolean, String ("" empty, "a b" with spaces), byte[] as hex.
 */
package net.lorvivik.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.MyNativeActivity;
import android.content.Intent;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeGameConsole {
	private static final String[] MANAGERS = { "www.WWWManager", "webview.WebViewManager",
			"tweet.TweetManager", "playhaven.PlayHavenManager", "fyber.FyberMovieManager", "iab.IabManager" };

	public static void main(String[] args) {
		org.junit.runner.Result result = new JUnitCore().run(NativeGameConsole.class);
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void play() throws Exception {
		ShadowLog.stream = System.out;
		MyNativeActivity activity = Launcher.launch();
		ShadowActivity shadow = shadowOf(activity);
		printStarted(shadow);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			List<String> words = split(line);
			if (words.isEmpty()) continue;
			try {
				String name = words.remove(0);
				if (name.equals("result")) {
					deliver(shadow, words);
					ShadowLooper.idleMainLooper();
				} else {
					Object value = call(activity, name, words);
					ShadowLooper.idleMainLooper();
					System.out.println("= " + show(value));
				}
			} catch (Exception e) {
				Throwable cause = e.getCause() != null ? e.getCause() : e;
				System.out.println("! " + cause);
			}
			printStarted(shadow);
		}
	}

	private static Object call(MyNativeActivity activity, String name, List<String> args) throws Exception {
		Class<?> type = MyNativeActivity.class;
		Object target = activity;
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			String className = name.substring(0, dot);
			type = null;
			for (String manager : MANAGERS) {
				if (manager.endsWith("." + className)) type = Class.forName("net.lorvivik." + manager);
			}
			if (type == null) throw new ClassNotFoundException(className);
			target = null;
			name = name.substring(dot + 1);
		}
		// A JNI call names the exact signature and can reach any method. This takes the first
		// public method with that name and argument count, so among overloads of equal arity the
		// choice is left to getMethods order.
		for (Method m : type.getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.size()
					&& (target != null || Modifier.isStatic(m.getModifiers()))) {
				Class<?>[] types = m.getParameterTypes();
				Object[] values = new Object[types.length];
				for (int i = 0; i < types.length; i++) values[i] = convert(types[i], args.get(i));
				return m.invoke(target, values);
			}
		}
		throw new NoSuchMethodException(name + " with " + args.size() + " arguments");
	}

	private static Object convert(Class<?> type, String s) {
		if (type == int.class) return Integer.parseInt(s);
		if (type == long.class) return Long.parseLong(s);
		if (type == float.class) return Float.parseFloat(s);
		if (type == double.class) return Double.parseDouble(s);
		if (type == boolean.class) return Boolean.parseBoolean(s) || s.equals("1");
		if (type == byte[].class) {
			byte[] b = new byte[s.length() / 2];
			for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
			return b;
		}
		return s;
	}

	private static void deliver(ShadowActivity shadow, List<String> args) {
		int request = Integer.parseInt(args.get(0));
		int resultCode = Integer.parseInt(args.get(1));
		Intent data = new Intent();
		for (String arg : args.subList(2, args.size())) {
			String[] kv = arg.split("=", 2);
			if (kv[0].equals("data")) data.setData(Uri.parse(kv[1]));
			else data.putExtra(kv[0], kv[1]);
		}
		shadow.callOnActivityResult(request, resultCode, data);
	}

	private static void printStarted(ShadowActivity shadow) {
		ShadowActivity.IntentForResult started;
		while ((started = shadow.getNextStartedActivityForResult()) != null) {
			Intent i = started.intent;
			System.out.println("started: action=" + i.getAction() + " data=" + i.getData()
					+ " component=" + (i.getComponent() == null ? null : i.getComponent().getClassName())
					+ " request=" + started.requestCode);
		}
	}

	private static String show(Object value) {
		String s;
		if (value instanceof byte[]) {
			StringBuilder hex = new StringBuilder();
			for (byte b : (byte[]) value) hex.append(String.format("%02x", b));
			s = hex.toString();
		} else if (value instanceof int[]) s = Arrays.toString((int[]) value);
		else if (value instanceof float[]) s = Arrays.toString((float[]) value);
		else if (value instanceof Object[]) s = Arrays.toString((Object[]) value);
		else s = String.valueOf(value);
		return s.length() > 300 ? s.substring(0, 300) + "..." : s;
	}

	private static List<String> split(String line) {
		List<String> words = new ArrayList<>();
		Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
		while (m.find()) words.add(m.group(1) != null ? m.group(1) : m.group(2));
		return words;
	}
}
