/*
 * Hosts an offer-wall web page in a pull-to-refresh WebView and lets the page start app tasks
 * through a JavaScript bridge registered as "koudaizhuan". The page calls ptstart with Base64 JSON
 * describing an app and its step; the bridge either shows a tip, opens the installed app, starts a
 * download, or runs an EncryptTask on QXHttpUtils.service. The task's result comes back to
 * mHandler as a STEP_ONE or STEP_TWO message carrying DATA, which mHandler posts to the download
 * or opened endpoint. current_url is shared by the page callbacks, the refresh paths, onResume and
 * the bridge, and always holds the last real page rather than the local no-wifi page. A progress
 * dialog, reused across threads through runOnUiThread, tracks work that is running.
 */
package com.velvevex.zkb.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvevex.zkb.R;
import com.velvevex.zkb.base.QXApplication;
import com.velvevex.zkb.base.QXValues;
import com.velvevex.zkb.base.QXSwipeActivity;
import com.velvevex.zkb.listener.MyOnTouchListener;
import com.velvevex.zkb.pulltorefresh.AdvancedWebView;
import com.velvevex.zkb.pulltorefresh.PullToRefreshBase;
import com.velvevex.zkb.pulltorefresh.PullToRefreshWebView;
import com.velvevex.zkb.utils.JsonUtils;
import com.velvevex.zkb.wall.entity.APP_INFO;
import com.velvevex.zkb.wall.entity.DATA;
import com.velvevex.zkb.wall.entity.DialogMessage;
import com.velvevex.zkb.wall.service.QXHttpUtils;
import com.velvevex.zkb.wall.service.QXService;
import com.velvevex.zkb.wall.task.DownloadTask;
import com.velvevex.zkb.wall.task.EncryptTask;
import com.squareup.okhttp.Request;
import com.zhy.utils.http.okhttp.OkHttpClientManager;

import dotop.yyz_library.utils.LogUtils;
import dotop.yyz_library.utils.NetworkUtils;
import dotop.yyz_library.utils.PackageUtils;
import dotop.yyz_library.utils.PreferencesUtils;
import dotop.yyz_library.utils.SettingUtils;
import dotop.yyz_library.utils.SystemUtils;
import dotop.yyz_library.utils.TimeUtils;
import dotop.yyz_library.utils.ToastUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The back button, the back key and closeOfferWall all tear down shared wall state, while the
 * bridge and mHandler drive the task flow; every view field is set in initializeView, which
 * onCreate calls before anything reads it.
 */
public class IntegralWallAty extends QXSwipeActivity {
	private AdvancedWebView webView;
	private PullToRefreshWebView ptWebView;
	private ImageView btn_back;
	private ImageView imageRefresh;

	/**
	 * Holds this activity so that anonymous callbacks and bridge methods can pass it as a Context
	 * and use it as a dialog owner.
	 */
	private Activity mContext;
	private ProgressBar mProgressBar;
	private TextView textView;
	private RelativeLayout relative_top;
	private ProgressDialog mProgressDialog;
	/**
	 * The page to reload on refresh, on resume and through the bridge's reload. onPageStarted
	 * keeps it up to date and never points it at the local no-wifi page.
	 */
	private String current_url;

	/**
	 * onReceivedTitle posts to the UI thread before touching the title view, so it works on
	 * whatever thread the callback arrives on.
	 */
	protected WebChromeClient webChromeClient = new WebChromeClient() {

		@Override
		public void onReceivedTitle(WebView view, final String title) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					textView.setText(title);
				}
			});
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar hides once loading passes 60 percent rather than waiting for 100; at 45 it
			// shows, and at 61 it is gone.
			if (newProgress > 60) {
				mProgressBar.setVisibility(View.GONE);
			} else {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * Ends the pull-to-refresh and the spinning refresh icon when a page finishes, and swaps in a
	 * local page when loading fails.
	 */
	protected WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			// Stamps the refresh header with the finish time, then closes the pull gesture and
			// stops the icon animation that the refresh button started.
			ptWebView.setLastUpdatedLabel(TimeUtils.formatDateTime(System.currentTimeMillis()));
			ptWebView.onPullDownRefreshComplete();
			imageRefresh.clearAnimation();
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Skipping the error page means that a refresh after a failure retries the page that
			// failed instead of reloading the error page itself.
			if(!url.contains("file:///android_asset/no-wifi")){
				current_url = url;
			}
		}

		@Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// The local page replaces the failed one; its bridge call to reload sends the view
			// back to current_url.
			view.loadUrl("file:///android_asset/no-wifi.html");
        }
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// only the wall's own pages stay in this view with the bridge; other links open outside
			if (url.startsWith("http") && Uri.parse(getString(R.string.wall_default_url)).getHost().equals(Uri.parse(url).getHost()) || url.startsWith("file:///android_asset")) {
				view.loadUrl(url);
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
			// Returning true in both branches means the WebView never loads a link on its own.
			// Same-host or asset links go through loadUrl, and the rest go to an ACTION_VIEW
			// intent; a link no app can open is only logged.
			return true;
		}
	};
	/**
	 * This Handler is created while the activity is built on the main thread, so handleMessage
	 * runs on the UI thread and can build dialogs directly; background tasks report to it through
	 * msg.what.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DialogMessage.MESSAGE_MIUI) {
				// MIUI V7 notice before installing the downloaded package
				final File mFile = (File) msg.obj;
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("重要提示").setMessage("检测到您的系统版本为MIUI V7。" + "新版的MIUI V7安装之前可能会有【安装包有检测】过程，" + "如若有，请务必点击左下角【安全扫描】—>【原始版本】—>【安装】这些步骤来完成安装，否则您将获取不到任何收益！").setPositiveButton("知道了", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Installation starts only from this button, after the dialog has been
						// dismissed.
						PackageUtils.install(mContext, mFile);
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setCancelable(false);
				alertDialog.show();

			} else if (msg.what == DialogMessage.MESSAGE_DISMISS) {
				dismissDefaultProgressDialog2();
			} else if (msg.what == DialogMessage.MESSAGE_UPDATE) {
				// download progress text
				updateDefaultProgressDialog2(msg.obj.toString());
			} else if (msg.what == EncryptTask.STEP_ONE) {
				// step 1: encrypted parameters are ready
				LogUtils.i("----------------------->step_id=1，加密线程执行完毕");
				// For STEP_ONE, msg.obj is the DATA built by the encrypt task: the form parameters
				// to post plus the APP_INFO they belong to.
				DATA data = (DATA) msg.obj;
				final Map<String, String> params = data.getParams();
				final APP_INFO app_INFO = data.getApp_INFO();
				LogUtils.i("----------------------->step_id=1，开始请求，参数：" + app_INFO.ad_name + "    " + app_INFO.step_id);
				// The response is a JSON object, and only status 1 counts as success. Any other
				// status, or a body that is not JSON, closes the progress dialog and goes no
				// further.
				OkHttpClientManager.postAsyn(getString(R.string.text_app_down_url), params, new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						dismissDefaultProgressDialog2();
						ToastUtils.showToast(getString(R.string.text_request_fail));
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							int status = jsonObject.optInt("status");
							if (status == 1) {
								// WALL_KEY_PNAME stores package names separated by spaces, each
								// with a trailing space, for example "com.a com.b ".
								String PNAME_CONTENT = PreferencesUtils.getString(mContext, QXValues.WALL_KEY_PNAME, "");
								// Padding both sides with spaces makes the match exact: " com.a
								// com.b " contains " com.b ", while " com.ab" would not match "
								// com.a ". A package already in the list is not added twice.
								if (!(" " + PNAME_CONTENT).contains(" " + app_INFO.ad_packname + " ")) {
									PNAME_CONTENT += app_INFO.ad_packname.concat(" ");
									PreferencesUtils.putString(mContext, QXValues.WALL_KEY_PNAME, PNAME_CONTENT);
									LogUtils.i("--------------->保存成功" + PNAME_CONTENT);
								}
								LogUtils.i("----------------------->step_id=1，请求成功");
								// An installed app is launched at once, and a STEP_TWO task
								// reports the open. This message comes back to this same handler.
								if (PackageUtils.checkPackageInstalled(mContext, app_INFO.ad_packname)) {
									LogUtils.i("----------------------->step_id=1，已经安装，直接打开");
									PackageUtils.startAppByPackageName(mContext, app_INFO.ad_packname);
									LogUtils.i("----------------------->step_id=1，已经安装，直接打开/执行第二步");
									EncryptTask task = new EncryptTask(mContext, EncryptTask.STEP_TWO);
									task.setApp_INFO(app_INFO);
									task.setmHandler(mHandler);
									QXHttpUtils.service.execute(task);
								} else {
									LogUtils.i("----------------------->step_id=1，开始下载/安装");
									// The download task receives mHandler, so its progress,
									// dismiss and MIUI messages return to the branches above.
									QXHttpUtils.startDownloadTask(mContext, app_INFO.ad_downurl, app_INFO.ad_name, mHandler);
								}
							} else {
								// A non-success status closes the dialog, so the user is not left
								// behind a dialog that cannot be cancelled.
								dismissDefaultProgressDialog2();
								ToastUtils.showToast("请求失败！");
							}
						} catch (JSONException e) {
							dismissDefaultProgressDialog2();
							LogUtils.e(e.getMessage(), e);
						}
					}
				});

			} else if (msg.what == EncryptTask.STEP_TWO) {
				// step 2: report that the app was opened
				DATA data = (DATA) msg.obj;
				final Map<String, String> params = data.getParams();
				// STEP_TWO posts the opened report. The dialog is closed on every outcome: on
				// error, before the body is parsed, and again if parsing fails.
				OkHttpClientManager.postAsyn(getString(R.string.text_app_opened_url), params, new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						dismissDefaultProgressDialog2();
					}

					@Override
					public void onResponse(String response) {
						LogUtils.i("--------------------->【步骤二】：" + response);
						dismissDefaultProgressDialog2();
						try {
							JSONObject jsonObject = new JSONObject(response);
							int status = jsonObject.optInt("status");
							if (status == 1) {
								LogUtils.i("---------------------------->步骤2请求完毕");
								// The count flag becomes true only here; onCreate and
								// closeOfferWall reset it to false.
								PreferencesUtils.putBoolean(mContext, QXValues.WALL_KEY_IS_COUNT, true);
							} else {
								ToastUtils.showToast(getString(R.string.text_request_fail));
							}
						} catch (JSONException e) {
							dismissDefaultProgressDialog2();
							LogUtils.e(e.getMessage(), e);
						}
					}
				});
			}
		};
	};
	/**
	 * No page is loaded here. onResume, which always runs after onCreate, loads current_url.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.layout_window);
		initializeView();
		// A page can open a further copy of this activity through openWallWind, passing its URL in
		// the extra; without the extra the default wall page is used.
		if (getIntent().hasExtra(QXValues.WALL_KEY_URL)) {
			current_url = getIntent().getStringExtra(QXValues.WALL_KEY_URL);
		} else {
			current_url = getString(R.string.wall_default_url);
		}
		relative_top.setOnTouchListener(new MyOnTouchListener(webView));
		// Each new wall screen starts with the count flag false, until a STEP_TWO report succeeds.
		PreferencesUtils.putBoolean(mContext, QXValues.WALL_KEY_IS_COUNT, false);
	}

	/**
	 * Wires the title bar, progress bar and pull-to-refresh view. Pulling up is disabled, so only
	 * pull-down refresh reaches onRefreshListener.
	 */
	@SuppressLint("AddJavascriptInterface")
	protected void initializeView() {
		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(onClickListener);
		imageRefresh = (ImageView) findViewById(R.id.image_refresh);
		imageRefresh.setOnClickListener(onClickListener);
		
		relative_top = (RelativeLayout) findViewById(R.id.relative_top);
	
		mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);

		textView = (TextView) findViewById(R.id.tv_title);

		ptWebView = (PullToRefreshWebView) findViewById(R.id.web_detail);
		ptWebView.setOnRefreshListener(onRefreshListener);
		ptWebView.setPullLoadEnabled(false);

		// The inner AdvancedWebView gets the clients and the bridge; the PullToRefreshWebView only
		// wraps it for the refresh gesture.
		webView = ptWebView.getRefreshableView();
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);
		// With LOAD_NO_CACHE every load, including refreshes and onResume reloads, goes to the
		// network.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Pages loaded in this view, which shouldOverrideUrlLoading limits to the wall host and
		// assets, can reach JsBindings as the global "koudaizhuan".
		webView.addJavascriptInterface(new JsBindings(), "koudaizhuan");
	}

	/**
	 * Handles both title-bar buttons. A view other than these two ids does nothing.
	 */
	protected View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_back) {
				// Before any page has loaded, getUrl is null and the tap is ignored.
				if(webView.getUrl() == null){
					return;
				}
				// On the default wall page or the deep task page, back leaves the wall entirely
				// through closeOfferWall; on any other page it steps back in history, and it
				// finishes the activity when there is no history.
				if(webView.getUrl().equals(getString(R.string.wall_default_url)) || webView.getUrl().equals(getString(R.string.wall_deep_task_url))){
					closeOfferWall();
				}else if(webView.canGoBack()){
					webView.goBack();
				}else{
					finish();
				}
			}
			// The refresh icon spins until onPageFinished clears the animation.
			if(v.getId() == R.id.image_refresh){
				Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_animation);  
		        operatingAnim.setInterpolator(new LinearInterpolator());  
		        imageRefresh.startAnimation(operatingAnim);  
				// The chrome client is set again before the reload, so title and progress updates
				// keep coming from webChromeClient.
				webView.setWebChromeClient(webChromeClient);
				webView.loadUrl(current_url);
			}
		}
	};
	/**
	 * A pull-down reloads current_url the same way as the refresh button, and onPageFinished ends
	 * the gesture. onPullUpToRefresh is empty because pull-up loading is disabled.
	 */
	protected PullToRefreshBase.OnRefreshListener<AdvancedWebView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<AdvancedWebView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<AdvancedWebView> refreshView) {
			webView.setWebChromeClient(webChromeClient);
			webView.loadUrl(current_url);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<AdvancedWebView> refreshView) {
		}

	};

	/**
	 * The back key follows the same rules as the title-bar back button. Only a step back in
	 * history returns true here; the other paths fall through to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(webView.getUrl() == null){
				return true;
			}
			// Leaving from the wall's root pages clears the download list and the stored task
			// state.
			if(webView.getUrl().equals(getString(R.string.wall_default_url)) || webView.getUrl().equals(getString(R.string.wall_deep_task_url))){
				closeOfferWall();
			}else if(webView.canGoBack()){
				webView.goBack();
				return true;
			}else{
				finish();
			}
		}
		// Keys other than back, and the back paths that do not return early, use the default
		// Activity handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reloading on every resume refreshes the page after the user comes back from an installed
	 * app, the settings screen or an installer.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
		webView.loadUrl(current_url);
		// With no download recorded in sDownloadTasks, any progress dialog still showing is stale
		// and is closed.
		if (QXApplication.sDownloadTasks.size() == 0) {
			dismissDefaultProgressDialog2();
		}
	}

	/**
	 * Stops QXService if it is running, empties the shared download list, clears the stored
	 * APP_INFO, resets the count flag and finishes.
	 */
	protected void closeOfferWall() {
		boolean isWork = SystemUtils.isServiceWork(mContext, "com.velvevex.zkb.wall.service.QXService");
		if (isWork) {
			QXService.getInstance().stopSelf();
		}
		LogUtils.i("------------------------>退出积分墙");
		// sDownloadTasks is shared through QXApplication, so clearing it also changes the
		// duplicate-download checks in ptstart and the dismiss check in onResume.
		QXApplication.sDownloadTasks.clear();
		PreferencesUtils.putString(mContext, QXValues.WALL_KEY_APP_INFO, "");
		PreferencesUtils.putBoolean(mContext, QXValues.WALL_KEY_IS_COUNT, false);
		finish();
	}

	/**
	 * This is the listener for the cancel button on the progress dialog; it asks the DownloadTask
	 * instance to cancel its download.
	 */
	protected DialogInterface.OnClickListener onClickListener2 = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			DownloadTask.getInstance(mContext).cancelDownload();
		}
	};

	/**
	 * Builds a new dialog each time and stores it in mProgressDialog. It cannot be cancelled by
	 * touch or by back, so only the cancel button or a dismiss call closes it.
	 */
	protected void showDefaultProgressDialog2(final String msg) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mProgressDialog = new ProgressDialog(mContext);
				mProgressDialog.setMessage(msg);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.text_down_cancel), onClickListener2);
				mProgressDialog.show();
			}
		});
	}

	/**
	 * Posting to the UI thread lets network callbacks and the bridge thread call this method. The
	 * null and isShowing checks make it do nothing before the first show or after a dismiss.
	 */
	protected void dismissDefaultProgressDialog2() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Progress text from downloads arrives through MESSAGE_UPDATE.
	 */
	protected void updateDefaultProgressDialog2(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Nothing happens until showDefaultProgressDialog2 has created a dialog at least
				// once; a hidden dialog is shown again with the new text.
				if (mProgressDialog != null) {
					if (!mProgressDialog.isShowing()) {
						showDefaultProgressDialog2(msg);
					}
					mProgressDialog.setMessage(msg);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * JavaScript calls these methods on the WebView's bridge thread, not on the UI thread, so any
	 * method that touches views or dialogs goes through runOnUiThread.
	 */
	public class JsBindings {
		/**
		 * json is Base64 of an APP_INFO object. step_id "0" only shows step_tips. Otherwise the
		 * path depends on whether ad_packname is already in the stored list, on whether step_id is
		 * 1, and on whether the app is installed.
		 */
		@JavascriptInterface
		public void ptstart(String json, String pName) {
			LogUtils.i("-------------------->应用包名：" + pName);
			if (json == null || json.trim().equals("")) {
				ToastUtils.showUIToast(getString(R.string.text_wuxiaoshuju));
			} else {
				// The decoded bytes become a string in the platform default charset, and the
				// parsed APP_INFO is saved under WALL_KEY_APP_INFO before any branch runs.
				String jsonStr = new String(Base64.decode(json, Base64.NO_WRAP));
				APP_INFO app_INFO = JsonUtils.json2AppINFO(jsonStr);
				PreferencesUtils.putString(mContext, QXValues.WALL_KEY_APP_INFO, QXApplication.sGson.toJson(app_INFO));
				// step_id is trimmed before each comparison, so " 0 " and "0" both count as the
				// tip-only step.
				if (app_INFO.step_id.trim().equals("0")) {
					ToastUtils.showUIToast(app_INFO.step_tips);
				} else {
					// A package already in the list has passed the STEP_ONE request, so this
					// branch skips the download request and works directly with the installed or
					// downloaded app.
					String PNAME_CONTENT = PreferencesUtils.getString(mContext, QXValues.WALL_KEY_PNAME, "");
					if ((" " + PNAME_CONTENT).contains(" " + app_INFO.ad_packname + " ")) {
						// For step_id 2 or higher, an installed app is opened and reported through
						// STEP_TWO. If the app is missing, QXHttpUtils.showRetryDialog handles it
						// with the dialog already showing.
						if (Integer.valueOf(app_INFO.step_id.trim()) > 1) {
							if (PackageUtils.checkPackageInstalled(mContext, app_INFO.ad_packname)) {
								PackageUtils.startAppByPackageName(mContext, app_INFO.ad_packname);
								ToastUtils.showUIToast(getString(R.string.text_shiwansanfenzhong));
								EncryptTask task = new EncryptTask(mContext, EncryptTask.STEP_TWO);
								task.setApp_INFO(app_INFO);
								task.setmHandler(mHandler);
								QXHttpUtils.service.execute(task);
							} else {
								showDefaultProgressDialog2(getString(R.string.download_start));
								QXHttpUtils.showRetryDialog(mContext, app_INFO, mHandler);
							}
						}else{
							if (PackageUtils.checkPackageInstalled(mContext, app_INFO.ad_packname)) {
								LogUtils.i("----------------------->step_id=1，已经安装，直接打开");
								PackageUtils.startAppByPackageName(mContext, app_INFO.ad_packname);
								ToastUtils.showUIToast(getString(R.string.text_shiwansanfenzhong));
								LogUtils.i("----------------------->step_id=1，已经安装，直接打开/执行第二步");
								EncryptTask task = new EncryptTask(mContext, EncryptTask.STEP_TWO);
								task.setApp_INFO(app_INFO);
								task.setmHandler(mHandler);
								QXHttpUtils.service.execute(task);
							} else {
								LogUtils.i("----------------------->step_id=1，开始下载/安装");
								// A download URL already in sDownloadTasks only shows a toast, so
								// the same package is not downloaded twice.
								if (QXApplication.sDownloadTasks.contains(app_INFO.ad_downurl)) {
									ToastUtils.showUIToast(getString(R.string.text_task_download));
								} else {
									showDefaultProgressDialog2(getString(R.string.download_start));
									QXHttpUtils.startDownloadTask(mContext, app_INFO.ad_downurl, app_INFO.ad_name, mHandler);
								}
							}
						}
					} else {
						// For a package not yet in the list, step 1 sends the STEP_ONE request
						// first; mHandler then saves the package and opens or downloads it. The
						// dialog text depends only on whether the app is installed.
						if (app_INFO.step_id.trim().equals("1")) {
							if (PackageUtils.checkPackageInstalled(mContext, app_INFO.ad_packname)) {
								showDefaultProgressDialog2(getString(R.string.text_task_opening));
							} else {
								showDefaultProgressDialog2(getString(R.string.downloading2));
							}
							LogUtils.i("----------------------->step_id=1，开启加密线程" + app_INFO.toString());
							EncryptTask task = new EncryptTask(mContext, EncryptTask.STEP_ONE);
							task.setApp_INFO(app_INFO);
							task.setmHandler(mHandler);
							QXHttpUtils.service.execute(task);
						} else {
							if (PackageUtils.checkPackageInstalled(mContext, app_INFO.ad_packname)) {
								LogUtils.i("----------------------->step_id=1，已经安装，直接打开");
								PackageUtils.startAppByPackageName(mContext, app_INFO.ad_packname);
								ToastUtils.showUIToast(getString(R.string.text_shiwansanfenzhong));
								LogUtils.i("----------------------->step_id=1，已经安装，直接打开/执行第二步");
								EncryptTask task = new EncryptTask(mContext, EncryptTask.STEP_TWO);
								task.setApp_INFO(app_INFO);
								task.setmHandler(mHandler);
								QXHttpUtils.service.execute(task);
							} else {
								LogUtils.i("----------------------->step_id=1，开始下载/安装");
								if (QXApplication.sDownloadTasks.contains(app_INFO.ad_downurl)) {
									ToastUtils.showUIToast(getString(R.string.text_download_warning));
								} else {
									showDefaultProgressDialog2(getString(R.string.download_start));
									QXHttpUtils.startDownloadTask(mContext, app_INFO.ad_downurl, app_INFO.ad_name, mHandler);
								}
							}
						}
					}
				}
			}
		}
		/**
		 * Opens url in a new IntegralWallAty. From Lollipop on, when getRunningAppProcesses lists
		 * fewer than 10 entries and usage access has not been granted, it shows a prompt leading
		 * to the usage access settings instead. For example, SDK 21 with 3 entries and no access
		 * gives the prompt, while 12 entries open the page directly.
		 */
		@JavascriptInterface
		public void openWallWind(String url) {
			LogUtils.i("--------------------->打开详情页");
			ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> tasks = mActivityManager.getRunningAppProcesses();
			// Below Lollipop, or with 10 or more entries listed, the page opens with no permission
			// check.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if (tasks.size() < 10) {
					if (!SettingUtils.isStatAccessPermissionSet(mContext)) {
						// the bridge runs on its own thread: the dialog is built and shown on the UI thread
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
								builder.setTitle(getString(R.string.text_tips));
								builder.setMessage(getString(R.string.text_tips_detail));
								builder.setPositiveButton(getString(R.string.text_go_setting), new DialogInterface.OnClickListener() {
									@TargetApi(Build.VERSION_CODES.LOLLIPOP)
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										try {
											startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
										} catch (Exception e) {
											LogUtils.e(e.getMessage(), e);
											new AlertDialog.Builder(mContext).setMessage(getString(R.string.text_error_message)).setPositiveButton(getString(R.string.text_ok_2), null).create().show();
										}
									}
								});
								builder.setNegativeButton(getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								AlertDialog dialog = builder.create();
								dialog.setCancelable(false);
								dialog.setCanceledOnTouchOutside(false);
								dialog.show();
							}
						});
					}else{
						// Each call stacks a new activity; its back handling and onDestroy are
						// separate from this one's.
						Intent intent = new Intent(mContext,IntegralWallAty.class);
						intent.putExtra(QXValues.WALL_KEY_URL, url);
						startActivity(intent);
					}
				}else{
					Intent intent = new Intent(mContext,IntegralWallAty.class);
					intent.putExtra(QXValues.WALL_KEY_URL, url);
					startActivity(intent);
				}
			}else{
				Intent intent = new Intent(mContext,IntegralWallAty.class);
				intent.putExtra(QXValues.WALL_KEY_URL, url);
				startActivity(intent);
			}
		}

		/**
		 * The answer goes back to the page by loading a javascript: URL on the UI thread. For
		 * appid 7 with the app installed, the page gets
		 * check_installed_app_callback({"appid":"7","installed":1,"packname":...}), and installed
		 * is 0 otherwise.
		 */
		@JavascriptInterface
		public void check_installed_app(String appid, String packname) {
			String jsString = "";
			// values are quoted so that page input cannot break out of the script
			if (PackageUtils.checkPackageInstalled(mContext, packname)) {
				jsString = "javascript:check_installed_app_callback({\"appid\":" + JSONObject.quote(appid) + ",\"installed\":1,\"packname\":" + JSONObject.quote(packname) + "})";
			} else {
				jsString = "javascript:check_installed_app_callback({\"appid\":" + JSONObject.quote(appid) + ",\"installed\":0,\"packname\":" + JSONObject.quote(packname) + "})";
			}
			final String script = jsString;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl(script);
				}
			});
		}

		/**
		 * Passes this activity to NetworkUtils.setNetworkMethod so the page can trigger it through
		 * the bridge.
		 */
		@JavascriptInterface
		public void setAccessNetwork() {
			NetworkUtils.setNetworkMethod(mContext);
		}
		
		/**
		 * The local no-wifi page can use this to return to the last real page kept in current_url.
		 */
		@JavascriptInterface
		public void reload(){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl(current_url);
				}
			});
			
		}
	}

	/**
	 * Releases the AdvancedWebView before the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		webView.onDestroy();
		// An intent carrying the "abc" extra starts MainActivity as this screen closes.
		if(getIntent().hasExtra("abc")){
			startActivity(new Intent(this,MainActivity.class));
		}
		super.onDestroy();
	}

	/**
	 * The result is forwarded to AdvancedWebView after the base handling.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		webView.onActivityResult(requestCode, resultCode, intent);
	}
}
