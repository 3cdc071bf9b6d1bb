/*
 * Checks for a connected Wi-Fi network and opens the wireless settings screen.
 */
package dotop.yyz_library.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class NetworkUtils {
	public static boolean isWifiActive(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Returns false when there is no active network, when the active network is not Wi-Fi, or
		// when it is not yet connected.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
	}

	public static void setNetworkMethod(Context context) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		// NEW_TASK allows calls from a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
