/*
 * Hosts the app's web pages in a pull-to-refresh WebView and exposes a JavaScript bridge that lets
 * those pages start a WeChat login, share, open other apps and reload. Page callbacks keep
 * currentUrl on the last real page so the refresh icon, pull-down and bridge reload all return to
 * it, and a local asset page is shown on load errors. Each onResume checks an update URL, and a
 * newer server version opens an upgrade dialog that can only download the package or close the
 * activity. The REFRESH preference, set from the page and cleared with cookies, decides whether
 * onResume reloads the start page.
 */
package com.velvevex.zkb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.sharesdk.framework.ShareSDK;

import com.velvevex.zkb.R;
import com.velvevex.zkb.base.QXApplication;
import com.velvevex.zkb.base.QXSwipeActivity;
import com.velvevex.zkb.pulltorefresh.AdvancedWebView;
import com.velvevex.zkb.pulltorefresh.PullToRefreshBase;
import com.velvevex.zkb.pulltorefresh.PullToRefreshWebView;
import com.velvevex.zkb.share.ShareContent;
import com.velvevex.zkb.share.ShareUtills;
import com.velvevex.zkb.task.LockScreenTask;
import com.velvevex.zkb.task.SubmitTask;
import com.velvevex.zkb.utils.QXMessageEvent;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.utils.http.okhttp.OkHttpClientManager;

import de.greenrobot.event.EventBus;

import dotop.yyz_library.utils.LogUtils;
import dotop.yyz_library.utils.NetworkUtils;
import dotop.yyz_library.utils.PackageUtils;
import dotop.yyz_library.utils.PreferencesUtils;
import dotop.yyz_library.utils.SystemUtils;
import dotop.yyz_library.utils.TimeUtils;
import dotop.yyz_library.utils.ToastUtils;

import java.io.File;

import org.json.JSONObject;

public class MainActivity extends QXSwipeActivity {

	/**
	 * Static so other classes can reach the WeChat API; each onCreate replaces it, and it is set
	 * before the bridge's Login can run.
	 */
	public static IWXAPI sIWXAPI;

	private PullToRefreshWebView ptWebView;
	private AdvancedWebView webview;
	private ProgressBar mProgressBar;
	private ImageView imageRefresh;
	private ProgressDialog mProgressDialog;
	private Activity mAppContext;
	/**
	 * Last page loaded other than the no-wifi asset, so every reload path goes back to real
	 * content.
	 */
	private String currentUrl;
	/**
	 * Set only when the upgrade button is tapped, so dismissing the upgrade dialog that way does
	 * not finish the activity; onResume resets it.
	 */
	private boolean isShowingProgress;

	/**
	 * The spin started here is stopped only in onPageFinished, so it lasts exactly one reload of
	 * currentUrl.
	 */
	protected View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Animation operatingAnim = AnimationUtils.loadAnimation(mAppContext,
					R.anim.rotate_animation);
			operatingAnim.setInterpolator(new LinearInterpolator());
			imageRefresh.startAnimation(operatingAnim);
			webview.loadUrl(currentUrl);
		}
	};

	/**
	 * Pull-up loading is disabled in initializeViews, which is why only the pull-down branch does
	 * anything.
	 */
	protected PullToRefreshBase.OnRefreshListener<AdvancedWebView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<AdvancedWebView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<AdvancedWebView> refreshView) {
			webview.loadUrl(currentUrl);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<AdvancedWebView> refreshView) {
		}
	};

	protected WebViewClient webViewClient = new WebViewClient() {
		// The && binds tighter than ||, so a page stays in this view when it is http or https on
		// the same host as default_url, or is a bundled asset. For example, a link on that host
		// loads here, while a tel: link or another host goes to ACTION_VIEW, and a missing handler
		// is only logged. Returning true in both branches means the WebView never loads a URL by
		// itself.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// only the app's own pages stay in this view with the bridge; other links open outside
			if (url.startsWith("http") && Uri.parse(getString(R.string.default_url)).getHost().equals(Uri.parse(url).getHost()) || url.startsWith("file:///android_asset")) {
				view.loadUrl(url);
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Leaving the error page out keeps a retry from reloading the error page instead of
			// the page that failed.
			if (!url.contains("file:///android_asset/no-wifi")) {
				currentUrl = url;
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Loading the asset fires onPageStarted again, but the check above keeps currentUrl on
			// the failing page.
			webview.loadUrl("file:///android_asset/no-wifi.html");
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs for every finished load, whatever started it, so it ends the pull-to-refresh
			// state, the progress bar and the icon spin together.
			ptWebView.setLastUpdatedLabel(TimeUtils.formatDateTime(System.currentTimeMillis()));
			ptWebView.onPullDownRefreshComplete();
			mProgressBar.setVisibility(View.GONE);
			imageRefresh.clearAnimation();
		}
	};

	/**
	 * Requested on every onResume and again after a failed download; the progress dialog shown
	 * before a retry is closed in both outcomes.
	 */
	protected OkHttpClientManager.ResultCallback<String> mUpdateCallback = new OkHttpClientManager.ResultCallback<String>() {
		@Override
		public void onError(Request request, Exception e) {
			dismissDefaultProgressDialog();
			LogUtils.i("--------------------------->检查更新失败");
		}

		@Override
		public void onResponse(String response) {
			dismissDefaultProgressDialog();
			try {
				JSONObject jsonObject = new JSONObject(response);
				// Defaulting to 0 means a reply without a version never offers an upgrade, since
				// the installed code is at least 0.
				final int version = jsonObject.optInt("version", 0);
				jsonObject.optInt("autoup");
				int currentVersion = getVersionCode(mAppContext);
				String title = jsonObject.optString("title");
				final String url = jsonObject.optString("url");
				// getString throws when message is missing, so the catch below skips the dialog
				// entirely in that case.
				String message = jsonObject.getString("message");
				// Example: installed versionCode 3 and server version 4 shows the dialog; equal or
				// lower shows nothing.
				if (currentVersion < version) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mAppContext);
					final AlertDialog alertDialog = builder.setTitle(title).setMessage(message).create();
					LinearLayout layout = new LinearLayout(mAppContext);
					layout.setPadding(20, 10, 20, 20);
					layout.setOrientation(LinearLayout.VERTICAL);
					layout.setGravity(Gravity.CENTER);
					Button button = new Button(mAppContext);
					button.setTextSize(18);
					button.setTextColor(Color.WHITE);
					button.setText("马上升级");
					button.setBackgroundResource(R.drawable.btn_bg_selector_2);
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Must be set before dismiss(), because the dismiss listener reads it
							// at once to decide whether to finish.
							isShowingProgress = true;
							alertDialog.dismiss();
							LogUtils.d("-------------------------->开始下载更新");
							showDefaultProgressDialog(getString(R.string.downloading2));
							OkHttpClientManager.getDownloadDelegate().downloadAsyn(url,
									QXApplication.APP_FOLDER_PATH, mDownloadCallback, "Download");
						}
					});
					layout.addView(button);
					alertDialog.setView(layout);
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// Any dismissal other than the button, such as Back, closes the
							// activity, so the app cannot be used until it upgrades.
							if (!isShowingProgress) {
								finish();
							}
						}
					});
					alertDialog.show();
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	};

	protected OkHttpClientManager.ResultCallback<String> mDownloadCallback = new OkHttpClientManager.ResultCallback<String>() {
		@Override
		public void onError(Request request, Exception e) {
			dismissDefaultProgressDialog();
			ToastUtils.showToast(getString(R.string.download_fail));
			//重新检查更新
			showDefaultProgressDialog(getString(R.string.downloading2));
			// Restarts the whole check, so the upgrade dialog reappears and the user can retry the
			// download.
			OkHttpClientManager.getAsyn(getString(R.string.update_url).concat(
					String.valueOf(System.currentTimeMillis())), mUpdateCallback);
		}

		@Override
		public void onLoading(String percent) {
			// The percent string from the download library is appended to the downloading message
			// on each progress step.
			updateDefaultProgressDialog(getString(R.string.downloading).concat(percent));
		}

		@Override
		public void onResponse(String response) {
			LogUtils.i("-------------------------->下载完成：" + response);
			dismissDefaultProgressDialog();
			ToastUtils.showToast(getString(R.string.download_success));
			File mFile = new File(response);
			// response is the downloaded file's path inside APP_FOLDER_PATH, handed to the package
			// installer.
			PackageUtils.install(mAppContext, mFile);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_main);
		mAppContext = this;
		// Created before initializeViews so sIWXAPI already exists when the first page can call
		// Login.
		sIWXAPI = WXAPIFactory.createWXAPI(mAppContext, getString(R.string.WX_APP_ID), true);
		sIWXAPI.registerApp(getString(R.string.WX_APP_ID));
		initializeViews();
		SubmitTask.start1(mAppContext);
		SubmitTask.start2(mAppContext);
		LockScreenTask.start(mAppContext);
		EventBus.getDefault().register(this);
	}

	@SuppressLint("AddJavascriptInterface")
	protected void initializeViews() {
		imageRefresh = (ImageView) findViewById(R.id.image_refresh);
		imageRefresh.setOnClickListener(onClickListener);
		mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);
		ptWebView = (PullToRefreshWebView) findViewById(R.id.webview);
		ptWebView.setOnRefreshListener(onRefreshListener);
		ptWebView.setPullLoadEnabled(false);
		webview = ptWebView.getRefreshableView();
		webview.setWebViewClient(webViewClient);
		// Pages reach JsBindings through the koudaizhuan object; its methods run off the main
		// thread, hence the runOnUiThread calls inside it.
		webview.addJavascriptInterface(new JsBindings(), "koudaizhuan");
		// Long-pressing the page opens the cache and cookie menu built in onCreateContextMenu.
		registerForContextMenu(webview);
		webview.loadUrl(getString(R.string.default_url));
		mProgressBar.invalidate();
	}

	/**
	 * EventBus delivers this on the main thread between register in onCreate and unregister in
	 * onDestroy; a login event's info is loaded as the next URL.
	 */
	public void onEventMainThread(QXMessageEvent messageEvent) {
		if (messageEvent.getMessage() == QXMessageEvent.LOGIN_MESSAGE) {
			LogUtils.i("------------------------>登陆信息：" + messageEvent.getInfo());
			ToastUtils.showToast("正在跳转");
			webview.onResume();
			webview.loadUrl(messageEvent.getInfo());
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids 0 and 1 are the ones onContextItemSelected checks.
		menu.add(0, 0, 0, "清除缓存");
		menu.add(0, 1, 0, "清除Cookie");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == 0) {
			webview.clearCache(true);
			webview.clearHistory();
			ToastUtils.showToast(getString(R.string.text_clear_success));
		} else if (item.getItemId() == 1) {
			CookieSyncManager.createInstance(getApplicationContext());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			CookieSyncManager.getInstance().sync();
			ToastUtils.showToast(getString(R.string.text_clear_success));
			// Clearing cookies also clears REFRESH, so onResume stops reloading the start page
			// until the page calls onFinished again.
			PreferencesUtils.putBoolean(mAppContext, "REFRESH", false);
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a Back press at 10000 ms stores exitTime; a second press at 11500 ms (gap
			// 1500) stops ShareSDK and finishes, while one at 12500 ms only shows the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000L) {
				ToastUtils.showToast(getString(R.string.exit_app));
				exitTime = System.currentTimeMillis();
			} else {
				ShareSDK.stopSDK(getApplicationContext());
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen cancels the tagged package download and closes its progress dialog.
		OkHttpClientManager.cancelTag("Download");
		dismissDefaultProgressDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webview.onResume();
		// Cleared so a later upgrade dialog dismissed without the button finishes the activity
		// again.
		isShowingProgress = false;
		// REFRESH stays true after onFinished until cookies are cleared, so every resume in
		// between reloads default_url.
		boolean isRefreshing = PreferencesUtils.getBoolean(mAppContext, "REFRESH", false);
		if (isRefreshing) {
			webview.loadUrl(getString(R.string.default_url));
		}
		// Appending the current time in milliseconds makes every update request URL different.
		OkHttpClientManager.getAsyn(getString(R.string.update_url).concat(String.valueOf(System
				.currentTimeMillis())), mUpdateCallback);
	}

	@Override
	protected void onDestroy() {
		// The web view is torn down before the activity's own onDestroy runs.
		webview.onDestroy();
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Every result is also forwarded to AdvancedWebView.
		webview.onActivityResult(requestCode, resultCode, intent);
	}

	protected void showDefaultProgressDialog(String msg) {
		// A new dialog replaces the field each time, so dismiss and update act only on the latest
		// one.
		mProgressDialog = new ProgressDialog(mAppContext);
		mProgressDialog.setMessage(msg);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}

	protected void dismissDefaultProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	protected void updateDefaultProgressDialog(String msg) {
		if (mProgressDialog != null) {
			mProgressDialog.setMessage(msg);
		}
	}

	/**
	 * Returns 0 when the package lookup fails, which makes any positive server version count as
	 * newer.
	 */
	protected int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.e(e.getMessage(), e);
		}
		return versionCode;
	}

	/**
	 * Bridge methods are called by page scripts; the ones that touch the WebView hop to the UI
	 * thread first.
	 */
	public class JsBindings {

		@JavascriptInterface
		public void Login(String loginType) {
			// On an emulator no login is attempted; otherwise only the weixin type sends a
			// request, and other types just show the waiting toast.
			if (SystemUtils.isVirtualMachine()) {
				ToastUtils.showUIToast("无效设备！");
			} else {
				ToastUtils.showUIToast(getString(R.string.waiting));
				if (loginType.equals("weixin")) {
					if (!sIWXAPI.isWXAppInstalled()) {
						ToastUtils.showUIToast(getString(R.string.text_no_install_wechat));
					} else {
						SendAuth.Req req = new SendAuth.Req();
						req.scope = "snsapi_userinfo";
						req.state = "wechat_yyz";
						sIWXAPI.sendReq(req);
					}
				}
			}
		}

		@JavascriptInterface
		public void openQQ(String qqNum) {
			LogUtils.i("------------------------------>打开QQ");
			// The QQ number from the page is appended unchanged to the chat scheme URL.
			String url = "mqqwpa://im/chat?chat_type=wpa&uin=".concat(qqNum);
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}

		@JavascriptInterface
		public void onFinished() {
			// Marks that the next onResume should reload the start page.
			PreferencesUtils.putBoolean(mAppContext, "REFRESH", true);
			LogUtils.i("------------------->onFinished()");
		}

		@JavascriptInterface
		public void setAccessNetwork() {
			NetworkUtils.setNetworkMethod(mAppContext);
		}

		@JavascriptInterface
		public void openNewWind(String url){
			// The URL goes to NewWebActivity under the extra key url.
			Intent intent = new Intent(mAppContext, NewWebActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}

		@JavascriptInterface
		public void reload() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webview.loadUrl(currentUrl);
				}
			});
		}

		@JavascriptInterface
		public void friendInvite(String title, String url, String pic, String text){
			ShareContent shareContent = new ShareContent();
			shareContent.title = title;
			shareContent.url = url;
			shareContent.image_url = pic;
			shareContent.text = text;
			ShareUtills.showShareDialog(mAppContext , shareContent);
		}

		@JavascriptInterface
		public void check_installed_app(String appid, String packname) {
			String jsString;
			if (PackageUtils.checkPackageInstalled(mAppContext, packname)) {
				// Example: appid a1, packname com.x, installed gives
				// check_installed_app_callback({"appid":"a1","installed":1,"packname":"com.x"}),
				// run as a javascript: URL in the page; a missing package sends installed 0.
				jsString = "javascript:check_installed_app_callback({\"appid\":\"" + appid + "\",\"installed\":1,\"packname\":\"" + packname + "\"})";
			} else {
				jsString = "javascript:check_installed_app_callback({\"appid\":\"" + appid + "\",\"installed\":0,\"packname\":\"" + packname + "\"})";
			}
			final String script = jsString;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webview.loadUrl(script);
				}
			});
		}

		@JavascriptInterface
		public void open_installed_app(String packname) {
			try {
				// getLaunchIntentForPackage returns null for a package with no launcher entry, and
				// the resulting startActivity failure is caught and logged.
				Intent intent = getPackageManager().getLaunchIntentForPackage(packname);
				startActivity(intent);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}

		@JavascriptInterface
		public void open_duiba(final String url){
			// SkipCreditActivity is called on the UI thread with the page's URL.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SkipCreditActivity(mAppContext,url);
				}
			});
		}
	}
}
