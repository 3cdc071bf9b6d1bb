/*
 * Static helpers that share a ShareContent to Sina Weibo, QQ, Qzone, WeChat friends and WeChat
 * Moments through ShareSDK, plus a clipboard copy. The share methods get the platform from
 * ShareSDK, fill that platform's ShareParams from the content fields and, when they share, attach
 * a fresh SharePlatformListener so the result appears as a toast. Only the Weibo path checks
 * authorization first; Moments can instead divert to a multi-image share driven by static
 * ShareUtills state.
 */
package com.velvevex.zkb.share;

import android.content.Context;
import android.os.Build;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.velvevex.zkb.R;

import dotop.yyz_library.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;

public class SharePlatformUtils implements I_ContentValue {

	/** * 平台授权 *  */
	public static void authorizeToPlatform(Context mAppContext, Platform platform) {
		// This listener only shows a toast for the result, so a share that needed authorization
		// has to be started again afterwards.
		PlatformActionListener listener = new AuthorizePlatformListener(mAppContext);
		platform.setPlatformActionListener(listener);
		platform.authorize();
	}

	/** 新浪微博分享 */
	public static void shareToSinaWeibo(Context mAppContext, ShareContent shareContent) {
		Platform platform = ShareSDK.getPlatform(mAppContext, SinaWeibo.NAME);
		// isValid chooses between sharing now and authorizing first; a call that ends up
		// authorizing shares nothing.
		if(platform.isValid()) {
			directShareToSinaWeibo(mAppContext, shareContent);
		}
		else {
			authorizeToPlatform(mAppContext, platform);
		}
	}

	/** 新浪微博分享 */
	public static void directShareToSinaWeibo(Context mAppContext, ShareContent shareContent) {
		// No validity check here; shareToSinaWeibo reaches this only once isValid is true.
		Platform platform = ShareSDK.getPlatform(mAppContext, SinaWeibo.NAME);
		SinaWeibo.ShareParams shareParams = new SinaWeibo.ShareParams();
		PlatformActionListener sharePlatformListener = new SharePlatformListener(mAppContext);

		// Weibo gets the title, text and image URL only; shareContent.url is not set.
		shareParams.setTitle(shareContent.title);
		shareParams.setText(shareContent.text);
		shareParams.setImageUrl(shareContent.image_url);
		platform.setPlatformActionListener(sharePlatformListener);
		platform.share(shareParams);
	}

	/** QQ空间分享 */
	public static void shareToQZone(Context mAppContext, ShareContent shareContent) {
		Platform platform = ShareSDK.getPlatform(mAppContext, QZone.NAME);
		QZone.ShareParams shareParams = new QZone.ShareParams();
		PlatformActionListener sharePlatformListener = new SharePlatformListener(mAppContext);

		shareParams.setShareType(Platform.SHARE_WEBPAGE);
		shareParams.setTitle(shareContent.title);
		// A webpage share: the title doubles as the site name, and the one url fills the title
		// link, the site link and the page url.
		shareParams.setSite(shareContent.title);

		shareParams.setTitleUrl(shareContent.url); //标题的超链接
		shareParams.setSiteUrl(shareContent.url);

		shareParams.setText(shareContent.text);
		shareParams.setUrl(shareContent.url);
		shareParams.setImageUrl(shareContent.image_url);
		platform.setPlatformActionListener(sharePlatformListener);
		platform.share(shareParams);
	}

	/** 分享到QQ */
	public static void shareToQQ(Context mAppContext, ShareContent shareContent) {
		Platform platform = ShareSDK.getPlatform(mAppContext, QQ.NAME);
		QQ.ShareParams shareParams = new QQ.ShareParams();
		PlatformActionListener sharePlatformListener = new SharePlatformListener(mAppContext);

		// Same field mapping as shareToQZone, built on QQ's ShareParams type.
		shareParams.setShareType(Platform.SHARE_WEBPAGE);
		shareParams.setTitle(shareContent.title);
		shareParams.setSite(shareContent.title);

		shareParams.setTitleUrl(shareContent.url); //标题的超链接
		shareParams.setSiteUrl(shareContent.url);

		shareParams.setText(shareContent.text);
		shareParams.setUrl(shareContent.url);
		shareParams.setImageUrl(shareContent.image_url);
		platform.setPlatformActionListener(sharePlatformListener);
		platform.share(shareParams);
	}
	
	/** 分享到微信好友 */
	public static void shareToWechat(Context mAppContext, ShareContent shareContent) {
		Platform platform = ShareSDK.getPlatform(mAppContext, Wechat.NAME);
		Wechat.ShareParams shareParams = new Wechat.ShareParams();
		PlatformActionListener sharePlatformListener = new SharePlatformListener(mAppContext);

		// Unlike QQ and Qzone, no site name or site url is set.
		shareParams.setShareType(Platform.SHARE_WEBPAGE);
		shareParams.setTitle(shareContent.title);
		shareParams.setTitleUrl(shareContent.url); //标题的超链接
		shareParams.setText(shareContent.text);
		shareParams.setUrl(shareContent.url);
		shareParams.setImageUrl(shareContent.image_url);
		platform.setPlatformActionListener(sharePlatformListener);
		platform.share(shareParams);
	}

	/** 分享到微信朋友圈 */
	public static void shareToWechatMoments(Context mAppContext, ShareContent shareContent) {
		Platform platform = ShareSDK.getPlatform(mAppContext, WechatMoments.NAME);
		WechatMoments.ShareParams shareParams = new WechatMoments.ShareParams();
		PlatformActionListener sharePlatformListener = new SharePlatformListener(mAppContext);

		shareParams.setShareType(Platform.SHARE_WEBPAGE);

		// In invite mode the static flag diverts to ShareUtills.mulWechatShare with the
		// business-card image, description and link, and the ShareContent argument is not used.
		if(ShareUtills.IS_INVITE_VIEW) {
			if(ShareUtills.BUSINESS_CARD_PATH != null) {
				ArrayList<File> picPaths = new ArrayList<File>();
				picPaths.add(new File(ShareUtills.BUSINESS_CARD_PATH));
				ShareUtills.mulWechatShare(mAppContext, picPaths, ShareUtills.DESCRIPTION, ShareUtills.LINK);
			}
			// The flag is cleared even when no card path exists, so invite mode applies to a
			// single call; in that case nothing is shared.
			ShareUtills.IS_INVITE_VIEW = false;
		}
		else {
			// Moments uses the content's text, not its title, as the share title.
			shareParams.setTitle(shareContent.text);
			shareParams.setTitleUrl(shareContent.url); //标题的超链接
			shareParams.setText(shareContent.text);
			shareParams.setUrl(shareContent.url);
			shareParams.setImageUrl(shareContent.image_url);
			platform.setPlatformActionListener(sharePlatformListener);
			platform.share(shareParams);
		}
	}

	/**复制文本到剪贴板*/
	@SuppressWarnings("deprecation")
	public static void copyTextToClip(Context context, String content) {
		// API 11 and later use android.content.ClipboardManager with a ClipData; older versions
		// fall back to the deprecated android.text.ClipboardManager.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager)context.
					getSystemService(Context.CLIPBOARD_SERVICE);
			android.content.ClipData clip = android.content.ClipData.
					newPlainText("label", content);
			clipboard.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager)context.
					getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(content);
		}
		ToastUtils.showToast(context.getString(R.string.copy_success));
	}
}
