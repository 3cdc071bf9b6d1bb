/*
 * Logs under the fixed tag "yyz". String.valueOf makes a null message print as "null" instead of
 * failing.
 */
package dotop.yyz_library.utils;

import android.util.Log;

public class LogUtils {
	public static final String TAG = "yyz";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String msg, Throwable tr) {
		Log.e(TAG, String.valueOf(msg), tr);
	}
}
