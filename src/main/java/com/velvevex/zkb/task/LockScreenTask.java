/*
 * Starts the lock screen through the LockScreenUtils instance for the given context.
 */
package com.velvevex.zkb.task;

import android.content.Context;

import com.velvevex.lock.utils.LockScreenUtils;

public class LockScreenTask {

	public static void start(Context ctx) {
		LockScreenUtils.getInstance(ctx).startLockScreen();
	}
}
