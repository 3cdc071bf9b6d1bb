// Stand-in for the offer-wall library dotop.wall_library: each call logs the wall it would open with the keys given.
package dotop.wall_library;

import android.app.Activity;
import android.util.Log;

public class IntegralWallUtils {

	private final Activity activity;

	private IntegralWallUtils(Activity activity) {
		this.activity = activity;
	}

	public static IntegralWallUtils getInstance(Activity activity) {
		return new IntegralWallUtils(activity);
	}

	private void log(String msg) {
		Log.i("IntegralWall", msg + " (" + activity.getClass().getSimpleName() + ")");
	}

	public void initYoumi(String appId, String appSecret) { log("init youmi " + appId + " " + appSecret); }
	public void showYoumiOffers() { log("open youmi wall"); }
	public void showDianCaiOffers(String appId, String appKey) { log("open diancai wall " + appId + " " + appKey); }
	public void showMopanOffers(String aid, String sign) { log("open mopan wall " + aid + " " + sign); }
	public void showJYOffers(String id, String subId, String key) { log("open jy wall " + id + " " + subId + " " + key); }
	public void showMIDIOffers(String appId, String appSecret) { log("open midi wall " + appId + " " + appSecret); }
	public void showDTNOffers() { log("open datouniao wall"); }
	public void showDevOffers(String key) { log("open dev wall " + key); }
	public void showBaiduOffers() { log("open baidu wall"); }
	public void closeAllOffers() { log("close all walls"); }
}
