/*
 * Package helpers for file names from URLs, APK install, install checks, launching by package
 * name, and checking that an archive parses.
 */
package dotop.yyz_library.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public class PackageUtils {
	public static String getFileName(String url) {
		if (url == null) {
			return null;
		}
		String name = url.substring(url.lastIndexOf('/') + 1);
		return name.length() == 0 ? null : name;
	}

	public static void install(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static boolean checkPackageInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void startAppByPackageName(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// Apps without a launcher entry are skipped silently.
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public static boolean getUninatllApkInfo(Context context, String archivePath) {
		// Returns true when the file can be read as an APK.
		return context.getPackageManager().getPackageArchiveInfo(archivePath, PackageManager.GET_ACTIVITIES) != null;
	}
}
