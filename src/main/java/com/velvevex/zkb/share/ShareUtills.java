/*
 * Shows a grid dialog of share targets and sends the chosen content to the target picked. Also
 * shares local images through an explicit intent to one external app, and renders a WebView into a
 * PNG file. The dialog builders differ only in which ShareContent each grid slot receives; share
 * then picks the platform by slot position.
 */
package com.velvevex.zkb.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.velvevex.zkb.R;
import com.velvevex.zkb.base.QXApplication;

import dotop.yyz_library.utils.LogUtils;
import dotop.yyz_library.utils.PackageUtils;
import dotop.yyz_library.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享对话框、微信朋友圈多图分享、网页截图
 */
public class ShareUtills {

	public static String BUSINESS_CARD_PATH;
	public static String DESCRIPTION;
	public static String LINK;
	public static boolean IS_INVITE_VIEW = false;

	public static void showShareDialog(Activity activity, ShareContent content) {
		// All six slots share the same content.
		showGrid(activity, new ShareContent[] { content, content, content, content, content, content });
	}

	/** list: timeline, weixin, qq, qzone; Sina and copy take the weixin entry */
	public static void showShareDialog(Activity activity, List<ShareContent> list) {
		// The list needs at least four entries. With the documented order, tapping slot 1 sends
		// list.get(0) through shareToWechatMoments.
		ShareContent weixin = list.get(1);
		showGrid(activity, new ShareContent[] { weixin, list.get(0), weixin, list.get(2), list.get(3), weixin });
	}

	/** list: timeline, weixin */
	public static void showShareDialog2(Activity activity, List<ShareContent> list) {
		// Only two slots show, so list.get(1) goes to shareToWechat and list.get(0) goes to
		// shareToWechatMoments.
		showGrid(activity, new ShareContent[] { list.get(1), list.get(0) });
	}

	/** contents[i] is shared by grid item i (GridShareAdapter's order); the web pages call from their own thread */
	private static void showGrid(final Activity activity, final ShareContent[] contents) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				GridView grid = new GridView(activity);
				grid.setNumColumns(3);
				grid.setAdapter(new GridShareAdapter(activity) {
					@Override
					public int getCount() {
						return contents.length;
					}
				});
				final AlertDialog dialog = new AlertDialog.Builder(activity).setView(grid).create();
				grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						dialog.dismiss();
						share(activity, position, contents[position]);
					}
				});
				dialog.show();
			}
		});
	}

	private static void share(Activity activity, int item, ShareContent content) {
		// Slot positions are fixed. Slots 0 and 1 go to the two chat targets, 2 opens
		// SinaShareActivity with the content under "key", 3 and 4 go to shareToQQ and
		// shareToQZone, and 5 copies content.url. Any other position does nothing.
		switch (item) {
		case 0:
			SharePlatformUtils.shareToWechat(activity, content);
			break;
		case 1:
			SharePlatformUtils.shareToWechatMoments(activity, content);
			break;
		case 2:
			Intent intent = new Intent(activity, SinaShareActivity.class);
			intent.putExtra("key", content);
			activity.startActivity(intent);
			break;
		case 3:
			SharePlatformUtils.shareToQQ(activity, content);
			break;
		case 4:
			SharePlatformUtils.shareToQZone(activity, content);
			break;
		case 5:
			SharePlatformUtils.copyTextToClip(activity, content.url);
			break;
		}
	}

	/** 多张图片分享到微信朋友圈 */
	public static void mulWechatShare(Context context, ArrayList<File> files, String text, String link) {
		// If the target app is not installed, the user gets a toast and nothing is sent.
		if (!PackageUtils.checkPackageInstalled(context, "com.tencent.mm")) {
			ToastUtils.showToast(context.getString(R.string.text_no_install_wechat));
			return;
		}
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (File file : files) {
			uris.add(Uri.fromFile(file));
		}
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		// The explicit component skips the system chooser. The text travels in the "Kdescription"
		// extra, with the link added after a space when one is given, so "hi" and "x" give "hi x".
		intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
		intent.setType("image/*");
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		intent.putExtra("Kdescription", link == null ? text : text + " " + link);
		// NEW_TASK lets a non-Activity context start the share.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void mulWechatShare2(Context context, File file, String text) {
		ArrayList<File> files = new ArrayList<File>();
		files.add(file);
		mulWechatShare(context, files, text, null);
	}

	/** 把网页画成PNG，存到APP_FOLDER_PATH，返回路径 */
	public static String saveAsImg(Context context, WebView webView) {
		File file = new File(QXApplication.APP_FOLDER_PATH, "card_" + System.currentTimeMillis() + ".png");
		// The bitmap matches the view's on-screen size, so only the visible part is captured. The
		// view must already be laid out, because a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
		webView.draw(new Canvas(bitmap));
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			LogUtils.e(e.getMessage(), e);
		}
		bitmap.recycle();
		// The path is returned even when writing failed and the error was only logged, so callers
		// cannot assume the file exists.
		return file.getAbsolutePath();
	}
}
