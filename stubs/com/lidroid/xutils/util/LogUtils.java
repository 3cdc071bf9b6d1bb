/*
 * A working replacement for com.lidroid.xutils.util.LogUtils (xUtils, not served), written from this app's callers only:
 * d(String) logs to android.util.Log.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
	public static void d(String msg) {
		// Logs under one fixed tag, whereas xUtils builds the tag from the calling class and
		// method.
		Log.d("xUtils", String.valueOf(msg));
	}
}
