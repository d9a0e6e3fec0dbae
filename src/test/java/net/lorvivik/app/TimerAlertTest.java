/*
 * Checks the timer alert: the Ntf calls that set and clear it, the alarm they schedule, what a
 * firing does in the background versus the foreground, and computeNextFireTime's rules for
 * one-shot, repeating, week-day and foreground alerts. Each test pins the clock, and fire moves it
 * to an alarm's time before sending it.
 */
package net.lorvivik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlarmSettings;
import android.app.MyNativeActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.lorvivik.stub.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class TimerAlertTest {
	private static final long M = 60000, H = 3600000, D = 86400000;
	// Under Robolectric the app's System.currentTimeMillis() reads the fake clock: pin it to Wednesday 2030-01-02 12:00.
	private long T;

	private void pinClock() {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(2030, Calendar.JANUARY, 2, 12, 0, 0);
		T = cal.getTimeInMillis();
		SystemClock.setCurrentTimeMillis(T);
	}

	private static long fire(ShadowAlarmManager am) throws Exception {
		// getNextScheduledAlarm removes the alarm it returns, so each call fires a fresh one;
		// idling lets the broadcast's receiver run.
		ShadowAlarmManager.ScheduledAlarm alarm = am.getNextScheduledAlarm();
		SystemClock.setCurrentTimeMillis(alarm.triggerAtTime);
		alarm.operation.send();
		ShadowLooper.idleMainLooper();
		return alarm.triggerAtTime;
	}

	@Test
	public void alertNotifiesInBackgroundSnoozesInFrontAndClears() throws Exception {
		ActivityController<MyNativeActivity> controller = Launcher.start();
		MyNativeActivity activity = controller.get();
		pinClock();
		Context app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		SharedPreferences prefs = app.getSharedPreferences("TimerAlert", Context.MODE_PRIVATE);

		// A date not in the yyyy/MM/dd HH:mm:ss form gives -1, as does a time already past.
		assertEquals(-1, activity.NtfSetTimerAlertByDate("2030-01-02", "Hi", "open", "", 0, 0, 0));
		String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(T + H);
		assertEquals(0, activity.NtfSetTimerAlertByDate(date, "Hi", "open", "", 0, 0, 0));
		assertEquals(T + H, am.peekNextScheduledAlarm().triggerAtTime);
		assertEquals(-1, activity.NtfSetTimerAlertByTime(T - M, "Hi", "open", "", 0, 0, 0));
		// A new alert replaces the last one: one RTC_WAKEUP alarm remains, due 60 s ahead, and its
		// time is stored as NextFireTime.
		assertEquals(0, activity.NtfSetTimerAlertBySecond(60, "Hi", "open", "", 1, 60, 3600));
		assertEquals(1, am.getScheduledAlarms().size());
		assertEquals(AlarmManager.RTC_WAKEUP, am.peekNextScheduledAlarm().type);
		assertEquals(T + M, prefs.getLong("NextFireTime", 0));

		controller.pause().stop();
		// In the background a firing posts notification 0 and leaves the fired count at 0.
		fire(am);
		Notification n = nm.getNotification(0);
		assertEquals("Hi", n.tickerText);
		assertEquals("Game", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("com.android.obbboot.ActivityMain",
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(0, activity.NtfGetTimerAlertFired());
		assertEquals(0, activity.NtfClearNotification());
		assertEquals(0, nm.size());

		controller.restart().start().resume();
		// The first repeat fired at T + M, so this one is at T + 2M: no notification, the fired
		// flag is set, its time is read back in seconds, and T + 3M is queued.
		long fired = fire(am);
		assertEquals(T + 2 * M, fired);
		assertEquals(0, nm.size());
		assertEquals(1, activity.NtfGetTimerAlertFired());
		assertEquals(fired / 1000, activity.NtfGetTimerAlertLastFired(), 0);
		assertEquals(T + 3 * M, am.peekNextScheduledAlarm().triggerAtTime);
		activity.NtfClearTimerAlertFired();
		assertEquals(0, activity.NtfGetTimerAlertFired());

		assertEquals(0, activity.NtfClearTimerAlert());
		assertEquals(0, am.getScheduledAlarms().size());
		assertTrue(prefs.getAll().isEmpty());
		activity.NtfSetTimerAlertBySecond(60, "Hi", "open", "", 0, 0, 0);
		// After a boot broadcast, neither an alarm nor a stored setting remains for the alert just
		// set.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertEquals(0, am.getScheduledAlarms().size());
		assertTrue(prefs.getAll().isEmpty());
	}

	private AlarmSettings alarm(long start, int flag, int interval, int end) {
		AlarmSettings a = new AlarmSettings();
		a.startFireTime = start;
		a.flag = flag;
		a.interval = interval;
		a.intervalEnd = end;
		return a;
	}

	@Test
	public void nextFireTimeRules() {
		pinClock();
		// one-shot: ahead; missed within the window; missed beyond it moves to the same time tomorrow
		assertEquals(T + M, alarm(T + M, 0, 60, 3600).computeNextFireTime(false));
		assertEquals(0, alarm(T - 30 * M, 0, 60, 3600).computeNextFireTime(false));
		AlarmSettings late = alarm(T - 2 * H, 0, 60, 3600);
		assertEquals(T - 2 * H + D, late.computeNextFireTime(false));
		assertEquals(T - 2 * H + D, late.startFireTime);
		// repeat every interval up to its end
		assertEquals(T + M, alarm(T - 30 * M, 1, 60, 3600).computeNextFireTime(false));
		assertEquals(0, alarm(T - 70000, 1, 60, 90).computeNextFireTime(false));
		// week days (T is a Wednesday); at most 7 fire times a day
		int wedFri = AlarmSettings.AlarmFlag_Wednesday | AlarmSettings.AlarmFlag_Friday;
		// Wednesday's time T - H is past, so Friday, two days on, is next; with the repeat bit
		// added and a two-hour window, the answer is next Wednesday, seven days on.
		assertEquals(T - H + 2 * D, alarm(T - H, wedFri, 60, 3600).computeNextFireTime(false));
		assertEquals(T - H + 7 * D, alarm(T - H, AlarmSettings.AlarmFlag_Wednesday | 1, 60, 7200).computeNextFireTime(false));
		// foreground: a missed start gives nothing unless bit 0x2 moves it to today or tomorrow
		assertEquals(0, alarm(T - H, 1, 60, 7200).computeNextFireTime(true));
		// Today's T - H has passed, so bit 0x2 moves the start to tomorrow, T - H + D, and writes
		// it into startFireTime.
		AlarmSettings reset = alarm(T - 2 * D - H, 2, 60, 3600);
		assertEquals(T - H + D, reset.computeNextFireTime(true));
		assertEquals(T - H + D, reset.startFireTime);
	}
}
