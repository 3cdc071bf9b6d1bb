/*
 * Signs a user in through a ShareSDK platform (WeChat or QQ) and passes the profile to JavaScript
 * running in a WebView. authorize either takes a shortcut when the platform already holds a valid
 * session with a user id, or registers platformActionListener and asks the platform for user info.
 * onComplete builds a User, turns it into JSON with a Gson that keeps only @Expose fields, stores
 * a javascript: call in mInfo, and loads it into the WebView on the UI thread. The numeric codes
 * posted through UIHandler reach callback, which only logs them.
 */
package com.velvevex.zkb.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.util.LogUtils;
import com.velvevex.zkb.bean.ContentValue;
import com.velvevex.zkb.bean.User;

import java.util.HashMap;

public class LoginUtils implements ContentValue {

	private Activity mAppContext;
	private WebView webView;
	private Gson gson;
	private String mInfo;

	public LoginUtils(Activity mAppContext, WebView webView) {
		this.mAppContext = mAppContext;
		this.webView = webView;
		GsonBuilder builder = new GsonBuilder();
		// Only User fields marked @Expose end up in the JSON handed to the page.
		builder.excludeFieldsWithoutExposeAnnotation();
		gson = builder.create();

	}

	public void authorize(Platform plat) {
		// Cached-session path: it only posts status messages, and nothing is sent to the WebView.
		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();
			if (!TextUtils.isEmpty(userId)) {
				UIHandler.sendEmptyMessage(1, callback);
				login(plat.getName(), userId, null);
				return;
			}
		}
		// The listener must be registered before showUser so that the result arrives in
		// onComplete, onError or onCancel.
		plat.setPlatformActionListener(platformActionListener);
		plat.SSOSetting(false);
		plat.showUser(null);
	}

	private Handler.Callback callback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				LogUtils.d("----------MSG_LOGIN-------");
				break;
			case 3: {
				LogUtils.d("-------MSG_AUTH_CANCEL--------");
			}
				break;
			case 4: {
				LogUtils.d("-------MSG_AUTH_ERROR--------");
			}
				break;
			case 5: {
				LogUtils.d("--------MSG_AUTH_COMPLETE-------");
			}
				break;
			}
			// Returning false reports the message as not consumed; codes without a case, such as
			// 1, are silently ignored.
			return false;
		}
	};

	private PlatformActionListener platformActionListener = new PlatformActionListener() {

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			if (action == Platform.ACTION_USER_INFOR) {
				UIHandler.sendEmptyMessage(4, callback);
			}
			t.printStackTrace();
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			// Only the user-info action posts a status message, but the User below is built for
			// any completed action.
			if (action == Platform.ACTION_USER_INFOR) {
				UIHandler.sendEmptyMessage(5, callback);
				login(platform.getName(), platform.getDb().getUserId(), res);
			}

			User userInfo = new User();
			userInfo.setStatus("success");
			// For WeChat every field comes from res, and sign is the MD5 of openid with a fixed
			// suffix appended.
			if (platform.getName().equals(Wechat.NAME)) {
				userInfo.setNickname(res.get("nickname").toString());
				userInfo.setOpenid(res.get("openid").toString());
				userInfo.setUnionid(res.get("unionid").toString());
				userInfo.setFigureurl(res.get("headimgurl").toString());
				userInfo.setDevice_id(SystemUtils.getMIEI(mAppContext));
				userInfo.setVersion_name(SystemUtils
						.getVersionName(mAppContext));
				userInfo.setPackageName("com.velvevex.zkb");
				userInfo.setTimestamp(String.valueOf(System.currentTimeMillis()));
				userInfo.setR_id(SystemUtils.getChannel(mAppContext));
				userInfo.setSign(SystemUtils
						.md5(res.get("openid").toString()
								.concat("SIGN_SALT_PLACEHOLDER")));
				// mInfo is a field because the Runnable reads it later; for a platform other than
				// these two it keeps whatever an earlier call stored.
				mInfo = "javascript:"+"weixin_login_callback("+gson.toJson(userInfo)+")";
				// Device id and version name are passed to SystemUtils.write as one delimited
				// string, on the WeChat path only.
				SystemUtils.write(
						mAppContext,
						";{device_id:"
								+ SystemUtils.getMIEI(mAppContext)
								+ "};{ver:"
								+ SystemUtils.getVersionName(mAppContext)
								+ "};{client-kdz-android}");
			} else if(platform.getName().equals(QQ.NAME)){
				// For QQ, openid and sign come from the platform's stored user id rather than res.
				// No unionid, version name or package is set.
				userInfo.setNickname(res.get("nickname").toString());
				userInfo.setOpenid(platform.getDb().getUserId());
				userInfo.setFigureurl(res.get("figureurl_qq_2").toString());
				userInfo.setSign(SystemUtils.md5(platform.getDb().getUserId().concat("SIGN_SALT_PLACEHOLDER")));
				userInfo.setDevice_id(SystemUtils.getMIEI(mAppContext));
				userInfo.setTimestamp(String.valueOf(System.currentTimeMillis()));
				userInfo.setR_id(SystemUtils.getChannel(mAppContext));
				mInfo = "javascript:"+"qq_login_callback("+gson.toJson(userInfo)+")";
			}
			mAppContext.runOnUiThread(new Runnable() {//记住要在主线程中调用js代码
		         @Override
		         public void run() {
		        	 webView.loadUrl(mInfo);
					}
		    });
            // This clears the platform's stored authorization, so the next authorize goes through
            // showUser again instead of the cached shortcut.
            platform.removeAccount();
		}

		@Override
		public void onCancel(Platform platform, int action) {
			if (action == Platform.ACTION_USER_INFOR) {
				UIHandler.sendEmptyMessage(3, callback);
			}
		}
	};

	/**
	 * Only the platform name travels, as msg.obj with code 2; userId and userInfo are not used.
	 */
	private void login(String plat, String userId,
			HashMap<String, Object> userInfo) {
		Message msg = new Message();
		msg.what = 2;
		msg.obj = plat;
		UIHandler.sendMessage(msg, callback);
	}

}
