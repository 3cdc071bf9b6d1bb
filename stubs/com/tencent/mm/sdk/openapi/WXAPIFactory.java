// Stand-in for the WeChat SDK: WeChat is asked for through PackageManager; a request only reaches it if it is installed, and is logged.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

	/**
	 * checkSignature is ignored here, while the WeChat SDK uses it to check WeChat's signing
	 * certificate.
	 */
	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				Log.i("WXAPI", "registerApp " + id);
				return true;
			}

			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			// This only logs and returns whether WeChat is installed; the SDK would pass the
			// request on to WeChat.
			public boolean sendReq(SendAuth.Req req) {
				boolean installed = isWXAppInstalled();
				Log.i("WXAPI", "sendReq scope=" + req.scope + " state=" + req.state + " app=" + appId + " sent=" + installed);
				return installed;
			}
		};
	}
}
