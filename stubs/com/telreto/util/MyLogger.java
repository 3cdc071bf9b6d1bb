// Stand-in for the telreto ad SDK: its logger.
package com.telreto.util;

import android.util.Log;

public class MyLogger {

	private static final MyLogger sLogger = new MyLogger();

	public static MyLogger jLog() {
		return sLogger;
	}

	public void d(String msg) {
		Log.d("telreto", msg);
	}
}
