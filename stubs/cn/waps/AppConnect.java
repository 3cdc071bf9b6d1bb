// Stand-in for the Waps offer-wall SDK: showOffers logs the wall it would open.
package cn.waps;

import android.content.Context;
import android.util.Log;

public class AppConnect {

	private static AppConnect sInstance;

	public static synchronized AppConnect getInstance(Context context) {
		if (sInstance == null) sInstance = new AppConnect();
		return sInstance;
	}

	public void showOffers(Context context) {
		Log.i("AppConnect", "open waps wall (" + context.getClass().getSimpleName() + ")");
	}
}
