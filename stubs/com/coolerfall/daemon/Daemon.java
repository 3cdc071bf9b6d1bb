/*
 * A working replacement for com.coolerfall.daemon.Daemon (not served), written from this app's one caller:
 * run(ctx, serviceClass, seconds) restarts the service every `seconds` through AlarmManager.
 */
package com.coolerfall.daemon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class Daemon {
	public static void run(Context context, Class<?> serviceClass, int interval) {
		PendingIntent operation = PendingIntent.getService(context, 0, new Intent(context, serviceClass), 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		long millis = interval * 1000L;
		// This stub uses a repeating alarm that never wakes the device, while the library keeps
		// the service running from a native process.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + millis, millis, operation);
	}
}
