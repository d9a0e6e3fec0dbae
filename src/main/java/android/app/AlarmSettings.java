/*
 * Holds one alarm's schedule and works out when it should next go off, with times in epoch
 * milliseconds and interval and intervalEnd in seconds. Flag bits 0x100 to 0x4000 pick weekdays,
 * while the low bits 0x1 and 0x2 choose repetition and re-dating. setup stores the fields and
 * calls computeNextFireTime, which can move startFireTime forward. The write and read pairs carry
 * the same keys through an Intent or the "TimerAlert" preferences, so another component can
 * rebuild the alarm.
 */
package android.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;

public class AlarmSettings {
	
	public static final int AlarmFlag_Sunday =   0x00000100;
	public static final int AlarmFlag_Monday =   0x00000200;
	public static final int AlarmFlag_Tuesday =  0x00000400;
	public static final int AlarmFlag_Wednesday =0x00000800;
	public static final int AlarmFlag_Thursday = 0x00001000;
	public static final int AlarmFlag_Friday =   0x00002000;
	public static final int AlarmFlag_Saturday = 0x00004000;
	
	public static final int AlarmState_Normal = 0;
	public static final int AlarmState_Snooze = 1;
	
	public long startFireTime;
	public long nextFireTime;
	public String message;
	public String action;
	public String soundName;
	public int flag;
	public int interval;
	public int intervalEnd;
	
	/**
	 * state and snoozeTime are not written by writeToIntent or saveToPrefs, so they exist only on
	 * this instance.
	 */
	public int state;
	public long snoozeTime;
	
	private final boolean active = true;
	
	public static long secondsToMillis(int seconds) {
		return seconds * 1000;
	}
	
	public static long calendarToMillis(Calendar calendar) {
		return calendar.getTimeInMillis();
	}
	
	public static Calendar millisToCalendar(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return calendar;
	}
	
	/**
	 * Removes every key in the same preferences file that saveToPrefs and loadFromPrefs use, so a
	 * later load keeps the object's current values.
	 */
	public static void clearPreferences(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("TimerAlert", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
	}
	
	/**
	 * Frame 0 is this method, so the scan starts at its caller and steps past frames whose method
	 * name contains '$'; the result reads like File.java(line): method().
	 */
	private static String getCallerInfo() {
		StackTraceElement[] stacks = new Exception().getStackTrace();
		int i = 1;
		while (stacks[i].getMethodName().contains("$")) {
			i += 1;
		}
		return stacks[i].getFileName() + "(" + stacks[i].getLineNumber() + "): " + stacks[i].getMethodName() + "()";
	}
	
	/**
	 * Returns the first fire time after now in epoch milliseconds, or 0 when none falls inside the
	 * search, and may rewrite startFireTime as a side effect. With no weekday bit set, one window
	 * starting at startFireTime is searched; otherwise up to 8 consecutive days are scanned.
	 */
	public long computeNextFireTime(boolean enterForeground) {
		long now = System.currentTimeMillis();
		long next = 0;
		int f = flag;
		int itv = interval;
		int endItv = intervalEnd;
		
		// loop days
		if ((f & (AlarmFlag_Sunday | AlarmFlag_Monday | AlarmFlag_Tuesday | AlarmFlag_Wednesday | AlarmFlag_Thursday | AlarmFlag_Friday | AlarmFlag_Saturday)) == 0) {
			long fireTime = startFireTime;
			boolean needReset;
			if (enterForeground) {
				// bit 0x2: move the start to today when entering foreground
				needReset = (f & 0x2) != 0;
			}
			else {
				// Outside foreground, the start is only re-dated once its whole window, start plus
				// intervalEnd seconds, has passed.
				needReset = fireTime + secondsToMillis(endItv) < now;
			}
			if (needReset) {
				// Keeps the time of day but moves the date to today, and to tomorrow if that is
				// still not later than now; e.g. a 07:00 start seen at 09:00 becomes 07:00 the
				// next day.
				if (fireTime <= now) {
					Calendar cal = millisToCalendar(fireTime);
					Calendar calNow = millisToCalendar(now);
					cal.set(Calendar.YEAR, calNow.get(Calendar.YEAR));
					cal.set(Calendar.MONTH, calNow.get(Calendar.MONTH));
					cal.set(Calendar.DAY_OF_MONTH, calNow.get(Calendar.DAY_OF_MONTH));
					fireTime = calendarToMillis(cal);
					if (fireTime <= now) {
						fireTime += secondsToMillis(86400);
					}
					startFireTime = fireTime;
				}
			}
			// When entering foreground with a start still not in the future, the search is skipped
			// and 0 is returned.
			if (fireTime <= now && enterForeground) {
				;
			}
			else {
				// bit 0x1: repeat every interval until the interval end
				if ((f & 0x1) == 0) {
					// With bit 0x1 clear, an end of 1 second means that for the usual itv of 60
					// the loop below tests only the start time.
					endItv = 1;
				}
				// Tests slots at offsets 0, itv, 2*itv and so on up to endItv seconds; e.g. itv 60
				// and endItv 180 try +0, +60, +120 and +180 s and keep the first one after now.
				for (int i = 0; i <= endItv; i += itv) {
					if (fireTime > now) {
						next = fireTime;
						break;
					}
					fireTime += secondsToMillis(itv);
				}
			}
		}
		
		// specify days
		else {
			boolean needReset;
			long dayFireTime = 0;
			long firstDay = startFireTime;
			if (enterForeground) {
				// Entering foreground always re-dates the start onto today, unlike the one-off
				// case, which depends on bit 0x2.
				needReset = true;
			}
			else {
				needReset = firstDay + secondsToMillis(endItv) < now;
			}
			if (needReset) {
				Calendar cal = millisToCalendar(firstDay);
				Calendar calNow = millisToCalendar(now);
				cal.set(Calendar.YEAR, calNow.get(Calendar.YEAR));
				cal.set(Calendar.MONTH, calNow.get(Calendar.MONTH));
				cal.set(Calendar.DAY_OF_MONTH, calNow.get(Calendar.DAY_OF_MONTH));
				dayFireTime = calendarToMillis(cal);
				// startFireTime only moves forward: a start already later than today's re-dated
				// value is kept as the first day.
				if (startFireTime < dayFireTime) {
					startFireTime = dayFireTime;
				}
				else {
					dayFireTime = startFireTime;
				}
			}
			else {
				dayFireTime = firstDay;
			}
			// A first day already in the past gets one extra day, so the same weekday a week later
			// is still reached.
			int dayCount = dayFireTime < now ? 7 + 1 : 7;
			// Without bit 0x1 the per-day slot loop stops after offset 0 for the usual itv, while
			// the day-window test below still uses the full endItv.
			int dayEndItv = (f & 0x1) != 0 ? endItv : 1;
			for (int j = 0; j < dayCount; j++) {
				if (dayFireTime + secondsToMillis(endItv) > now) {
					Calendar cal = millisToCalendar(dayFireTime);
					// DAY_OF_WEEK is 1 for Sunday, so Sunday tests bit 1 << 8 = 0x100 and Saturday
					// tests 1 << 14 = 0x4000, matching the flag constants.
					if ((f & (1 << (8 + cal.get(Calendar.DAY_OF_WEEK) - 1))) != 0) {
						long fireTime = dayFireTime;
						// Example: itv 60 and dayEndItv 3600 still stop after 7 slots per day, at
						// offsets 0 to 360 s.
						for (int i = 0, k = 0; i <= dayEndItv && k < 7; i += itv, k++) { // at most 7 fire times per day
							if (fireTime > now) {
								return fireTime;
							}
							fireTime += secondsToMillis(itv);
						}
					}
				}
				// Moves to the next day by adding 86,400 seconds, whether or not this day's bit
				// matched.
				dayFireTime += secondsToMillis(86400);
			}
		}
		
		return next;
	}
	
	public void clearSnooze() {
		state = AlarmState_Normal;
		snoozeTime = 0L;
	}
	
	/**
	 * Uses the same key names as saveToPrefs, which readFromIntent expects on the receiving side.
	 */
	public void writeToIntent(Intent intent) {
		intent.putExtra("StartFireTime", startFireTime);
		intent.putExtra("NextFireTime", nextFireTime);
		intent.putExtra("Message", message);
		intent.putExtra("Action", action);
		intent.putExtra("SoundName", soundName);
		intent.putExtra("Flag", flag);
		intent.putExtra("Interval", interval);
		intent.putExtra("IntervalEnd", intervalEnd);
	}
	
	/**
	 * Resets snooze state and nextFireTime, then asks computeNextFireTime for the first fire time.
	 * It returns false and logs a warning when none is found, leaving nextFireTime at 0;
	 * startFireTime may already have been moved by that call.
	 */
	public boolean setup(long firstAlarmTime, String message, String action, String soundName, int flag, int interval, int intervalEnd) {
		boolean result = false;
		int itv = interval > 0 ? interval : 60; // default: 1 minute
		int endItv = intervalEnd > 0 ? intervalEnd : 3600; // default: 1 hour
		
		startFireTime = firstAlarmTime;
		nextFireTime = 0L;
		this.message = message;
		this.action = action;
		this.soundName = soundName;
		this.flag = flag;
		this.interval = itv;
		this.intervalEnd = endItv;
		
		this.state = AlarmSettings.AlarmState_Normal;
		this.snoozeTime = 0L;
		
		long nextTime = computeNextFireTime(false);
		if (nextTime == 0) {
			Log.w("MyAlarmSystem", getCallerInfo() + ": date(" + firstAlarmTime + ") is not valid");
		}
		else {
			this.nextFireTime = nextTime;
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Records the current nextFireTime as the snooze time; clearSnooze undoes both fields.
	 */
	public void snooze() {
		state = AlarmState_Snooze;
		snoozeTime = nextFireTime;
	}
	
	public void saveToPrefs(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("TimerAlert", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putLong("StartFireTime", startFireTime);
		editor.putLong("NextFireTime", nextFireTime);
		editor.putString("Message", message);
		editor.putString("Action", action);
		editor.putString("SoundName", soundName);
		editor.putInt("Flag", flag);
		editor.putInt("Interval", interval);
		editor.putInt("IntervalEnd", intervalEnd);
		
		editor.commit();
	}
	
	/**
	 * Numeric fields fall back to their current values when an extra is missing, but the three
	 * strings become null instead.
	 */
	public void readFromIntent(Intent intent) {
		startFireTime = intent.getLongExtra("StartFireTime", startFireTime);
		nextFireTime = intent.getLongExtra("NextFireTime", nextFireTime);
		message = intent.getStringExtra("Message");
		action = intent.getStringExtra("Action");
		soundName = intent.getStringExtra("SoundName");
		flag = intent.getIntExtra("Flag", flag);
		interval = intent.getIntExtra("Interval", interval);
		intervalEnd = intent.getIntExtra("IntervalEnd", intervalEnd);
	}
	
	/**
	 * Every field keeps its current value when its key is absent, so after clearPreferences a
	 * fresh object keeps its Java defaults.
	 */
	public void loadFromPrefs(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("TimerAlert", Context.MODE_PRIVATE);
		
		startFireTime = prefs.getLong("StartFireTime", startFireTime);
		nextFireTime = prefs.getLong("NextFireTime", nextFireTime);
		message = prefs.getString("Message", message);
		action = prefs.getString("Action", action);
		soundName = prefs.getString("SoundName", soundName);
		flag = prefs.getInt("Flag", flag);
		interval = prefs.getInt("Interval", interval);
		intervalEnd = prefs.getInt("IntervalEnd", intervalEnd);
	}
	
	
}
