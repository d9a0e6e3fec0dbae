/*
 * On any broadcast, cancels the pending alarm, clears the stored settings and resets the snooze
 * fields.
 */
package android.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiveAlarmResetActivity extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ReceiveAlarmActivity.cancelAlarm(context.getApplicationContext());
	}
}
