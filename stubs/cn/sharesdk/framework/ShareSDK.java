// Stand-in for ShareSDK: hands out the platforms by NAME.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	public static Platform getPlatform(Context context, String name) {
		if (SinaWeibo.NAME.equals(name)) return new SinaWeibo();
		if (QQ.NAME.equals(name)) return new QQ();
		if (QZone.NAME.equals(name)) return new QZone();
		if (Wechat.NAME.equals(name)) return new Wechat();
		if (WechatMoments.NAME.equals(name)) return new WechatMoments();
		return null;
	}

	/**
	 * Only logs in this stub, whereas ShareSDK's stopSDK shuts the SDK down.
	 */
	public static void stopSDK(Context context) {
		Log.i("ShareSDK", "stopSDK");
	}
}
