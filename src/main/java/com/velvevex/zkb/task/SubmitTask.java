/*
 * Two independent starters. start1 launches the wall service when it is not running and the stored
 * "isTasking" flag is false. start2 runs EncryptTask2 on the shared pool for a stored app record
 * whose package is installed and not yet counted.
 */
package com.velvevex.zkb.task;

import android.content.Context;
import android.content.Intent;

import com.velvevex.zkb.base.QXApplication;
import com.velvevex.zkb.base.QXValues;
import com.velvevex.zkb.wall.entity.APP_INFO;
import com.velvevex.zkb.wall.service.QXHttpUtils;
import com.velvevex.zkb.wall.service.QXService;
import com.velvevex.zkb.wall.task.EncryptTask2;

import dotop.yyz_library.utils.PackageUtils;
import dotop.yyz_library.utils.PreferencesUtils;
import dotop.yyz_library.utils.SystemUtils;

public class SubmitTask {

	public static void start1(Context ctx) {
		// The flag defaults to true, so with no stored value the service is not started.
		if (!SystemUtils.isServiceWork(ctx, QXService.class.getName()) && !PreferencesUtils.getBoolean(ctx, "isTasking", true)) {
			Intent qxService = new Intent(QXValues.WALL_SERVICE_ACTION);
			// Setting the package makes the action an explicit service intent for this app.
			qxService.setPackage(ctx.getPackageName());
			ctx.startService(qxService);
		}
	}

	public static void start2(Context ctx) {
		// An empty stored string parses to null, which skips the task.
		APP_INFO app_INFO = QXApplication.sGson.fromJson(PreferencesUtils.getString(ctx, QXValues.WALL_KEY_APP_INFO, ""), APP_INFO.class);
		if (app_INFO != null && PackageUtils.checkPackageInstalled(ctx, app_INFO.getAd_packname())
				&& !PreferencesUtils.getBoolean(ctx, QXValues.WALL_KEY_IS_COUNT, false)) {
			EncryptTask2 task = new EncryptTask2(ctx);
			task.setApp_INFO(app_INFO);
			QXHttpUtils.service.execute(task);
		}
	}
}
