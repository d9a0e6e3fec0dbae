/*
 * Broadcast receiver that fires alarms built by AlarmSettings and re-arms them one occurrence at a
 * time. scheduleAlarm packs the settings into a broadcast PendingIntent set with AlarmManager and
 * saves them to preferences. onReceive rebuilds the settings from the delivered extras and snoozes
 * when the native activity is in the foreground, or else shows a notification and plays a sound.
 * It then schedules the next occurrence, and the static snooze fields are an in-memory copy kept
 * by the synchronized static methods.
 */
package android.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

public class ReceiveAlarmActivity extends BroadcastReceiver {
	
	/**
	 * These mirror the last snooze in this process only; getSnoozeState and getSnoozeTime read
	 * them and ignore their context.
	 */
	private static int snoozeState = AlarmSettings.AlarmState_Normal;
	private static long snoozeTime = 0;
	
	private SoundPool soundPool = null;
	private int soundId = -1;
	private SoundPool.OnLoadCompleteListener loadListener = new SoundLoadListener(this);
	
	static public synchronized void cancelAlarm(Context context) {
		// The intent has no extras here, but PendingIntent matching ignores extras, so this finds
		// the one scheduleAlarm registered with request code 0.
		Intent intent = new Intent(context, ReceiveAlarmActivity.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		
		AlarmSettings.clearPreferences(context);
		
		snoozeState = AlarmSettings.AlarmState_Normal;
		snoozeTime = 0;
	}
		
	static public synchronized void scheduleAlarm(Context context, AlarmSettings alarm) {
		Intent intent = new Intent(context, ReceiveAlarmActivity.class);
		alarm.writeToIntent(intent);
		// FLAG_CANCEL_CURRENT drops any earlier pending intent so the new extras are the ones
		// delivered, keeping a single scheduled alarm.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, alarm.nextFireTime, sender);
		
		alarm.saveToPrefs(context);
	}
	
	static public synchronized void cancelNotifications(Context context) {
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}
	
	static public synchronized void clearSnooze(Context context) {
		AlarmSettings alarm = new AlarmSettings();
		alarm.loadFromPrefs(context);
		alarm.clearSnooze();
		alarm.saveToPrefs(context);
		
		snoozeState = AlarmSettings.AlarmState_Normal;
		snoozeTime = 0;
	}
	
	static public synchronized void snooze(Context context) {
		AlarmSettings alarm = new AlarmSettings();
		alarm.loadFromPrefs(context);
		alarm.snooze();
		alarm.saveToPrefs(context);
		
		snoozeState = alarm.state;
		snoozeTime = alarm.snoozeTime;
	}
	
	static public synchronized int getSnoozeState(Context context) {
		return snoozeState;
	}
	
	static public synchronized long getSnoozeTime(Context context) {
		return snoozeTime;
	}
	
	@Override
	public synchronized void onReceive(Context context, Intent intent) {
		Context appContext = context.getApplicationContext();
		
		AlarmSettings alarm = new AlarmSettings();
		alarm.readFromIntent(intent);
		
		// Alarms with an empty message or action are not shown but are still rescheduled below.
		if (alarm.message != null && alarm.message.length() > 0 && alarm.action != null && alarm.action.length() > 0) {
			if (MyNativeActivity.isForeground()) {
				snooze(appContext);
			}
			else {
				NotificationManager nm = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification n = new Notification();
				Intent i;
				try {
					i = new Intent();
					i.setClassName(appContext, "com.android.obbboot.ActivityMain");
				}
				catch (Exception e) {
					i = new Intent(appContext, MyNativeActivity.class);
				}
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, 0);
				// Icon and title are looked up by resource name at run time, so the app must ship
				// a drawable named status and a string named app_name.
				n.icon = appContext.getResources().getIdentifier("status", "drawable", appContext.getPackageName());
				n.tickerText = alarm.message;
				n.number = 0;
				n.setLatestEventInfo(appContext, appContext.getString(appContext.getResources().getIdentifier("app_name", "string", appContext.getPackageName())), alarm.message, pendingIntent);
				// Id 0 is reused, so each alarm replaces the previous notification.
				nm.cancel(n.number);
				nm.notify(n.number, n);
				
				if (alarm.soundName != null && alarm.soundName.length() > 0) {
					// The pool is created once per receiver instance with one stream on the alarm
					// audio stream, and the previously loaded sample is released before the next
					// load.
					if (soundPool == null) {
						soundPool = new SoundPool(1, AudioManager.STREAM_ALARM, 0);
						soundPool.setOnLoadCompleteListener(loadListener);
					}
					if (soundId != -1) {
						soundPool.stop(soundId);
						soundPool.unload(soundId);
						soundId = -1;
					}
					
					String fileName = String.format("and/%s.ogg", alarm.soundName);
					AssetManager mgr = context.getAssets();
					AssetFileDescriptor afd;
					
					try {
						afd = mgr.openFd(fileName);
						// load only starts decoding; SoundLoadListener plays the sample when
						// loading completes.
						soundId = soundPool.load(afd, 1);
						afd.close();
					}
	                catch (IOException e) {
	                	e.printStackTrace();
	                }
				}
			}
		}
		
		// Runs for every delivery, so each alarm schedules its successor; when no later time
		// exists the chain ends.
		long nextTime = alarm.computeNextFireTime(false);
		if (nextTime != 0) {
			alarm.nextFireTime = nextTime;
			scheduleAlarm(appContext, alarm);
		}
	}
}
