/*
 * Sets process-wide statics at startup: storage paths under the external storage root, the toast
 * helper and a device id. These fields stay null until onCreate has run.
 */
package com.velvevex.zkb.base;

import android.app.Application;
import android.os.Environment;

import com.google.gson.Gson;

import dotop.yyz_library.utils.SystemUtils;
import dotop.yyz_library.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QXApplication extends Application {

	public static String APP_FOLDER_PATH;
	public static String APP_WALL_DOWNLOAD_DIR;
	public static List<String> sDownloadTasks = new ArrayList<String>();
	public static Gson sGson = new Gson();
	public static String DEV_ID;
	public static boolean sCheckPName;

	@Override
	public void onCreate() {
		super.onCreate();
		APP_FOLDER_PATH = Environment.getExternalStorageDirectory().getPath().concat(File.separator).concat("yyz");
		APP_WALL_DOWNLOAD_DIR = APP_FOLDER_PATH.concat(File.separator).concat("wall");
		// The result is ignored, so an existing folder is fine and a failure only shows up when
		// files are written.
		new File(APP_WALL_DOWNLOAD_DIR).mkdirs();
		ToastUtils.init(this);
		// getMIEI falls back to ANDROID_ID and returns an empty string rather than null.
		DEV_ID = SystemUtils.getMIEI(this);
	}
}
