/*
 * Hosts a pull-to-refresh web page and exposes a JsBindings object to its scripts as koudaizhuan.
 * Through it the page drives native sharing, offer walls, lock-screen control, installed-app
 * checks, picture saving and a date picker. Bridge calls either do UI work through runOnUiThread
 * or post a message to mHandler, whose switch on msg.what does the work on the main thread. Some
 * answers go back to the page by loading a javascript: URL. The url or abc_url intent extra gives
 * the first page and fixes the host that links must match to stay here, while currentUrl tracks
 * the last real page for refresh and reload.
 */
package com.velvevex.zkb.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.waps.AppConnect;

import com.velvevex.lock.main.LockDownloadTask;
import com.velvevex.lock.utils.LockScreenUtils;
import com.velvevex.zkb.R;
import com.velvevex.zkb.base.QXApplication;
import com.velvevex.zkb.base.QXValues;
import com.velvevex.zkb.base.QXSwipeActivity;
import com.velvevex.zkb.listener.MyOnTouchListener;
import com.velvevex.zkb.pulltorefresh.AdvancedWebView;
import com.velvevex.zkb.pulltorefresh.PullToRefreshBase;
import com.velvevex.zkb.pulltorefresh.PullToRefreshWebView;
import com.velvevex.zkb.share.I_ContentValue;
import com.velvevex.zkb.share.ImageDownloadStateListener;
import com.velvevex.zkb.share.ImageDownloder;
import com.velvevex.zkb.share.ShareContent;
import com.velvevex.zkb.share.SharePlatformUtils;
import com.velvevex.zkb.share.ShareUtills;
import com.velvevex.zkb.utils.JsonUtils;
import com.velvevex.zkb.wall.service.QXHttpUtils;
import com.squareup.okhttp.Request;
import com.zhy.utils.http.okhttp.OkHttpClientManager;

import dotop.wall_library.IntegralWallUtils;
import dotop.yyz_library.utils.LogUtils;
import dotop.yyz_library.utils.NetworkUtils;
import dotop.yyz_library.utils.PackageUtils;
import dotop.yyz_library.utils.PreferencesUtils;
import dotop.yyz_library.utils.SystemUtils;
import dotop.yyz_library.utils.TimeUtils;
import dotop.yyz_library.utils.ToastUtils;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewWebActivity extends QXSwipeActivity {

	/**
	 * Main-thread dispatcher for work posted by the bridge and by the image downloader. Share
	 * codes come from I_ContentValue. Small numbers are positions in the wall_strings array sent
	 * by openWall. 10000 pre-initialises a wall, 20000 saves a picture whose URL is in msg.obj,
	 * and 30000 opens the date picker.
	 */
	protected Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case I_ContentValue.MUL_SHARE_START:

				// The dialog is created here, then updated by MUL_SHARE_DONLOADING and closed by
				// MUL_SHARE_FINISH, so those messages only have a visible effect after this one.
				showDefaultProgressDialog(getString(R.string.waiting_pic));

				// mUrls must already hold the picture URLs, which both invateAticle overloads fill
				// before sending MUL_SHARE_START. The listener is given this handler, so progress
				// and results come back as the cases below.
				imageDownloder = new ImageDownloder(QXApplication.APP_FOLDER_PATH + File.separator, mUrls, new ImageDownloadStateListener(mHandler));
				imageDownloder.startDownload();
				break;

			case I_ContentValue.MUL_SHARE_FAIL:

				// Guarded because a failure message can arrive when no downloader was created; the
				// progress dialog is not closed here.
				if (imageDownloder != null) {
					imageDownloder.cancel();
				}

				break;

			case I_ContentValue.MUL_SHARE_DONLOADING:

				// arg1 fills the placeholder in the text_pic_progress format string.
				updateDefaultProgressDialog(String.format(getString(R.string.text_pic_progress), msg.arg1));

				break;
			case I_ContentValue.MUL_SHARE_FINISH:

				dismissDefaultProgressDialog();

				// obj carries the downloaded files, and the cast relies on the downloader sending
				// an ArrayList of File. share_text and share_url are the values from the most
				// recent invateAticle call.
				ArrayList<File> lisFiles = (ArrayList<File>) msg.obj;

				ShareUtills.mulWechatShare(mAppContext, lisFiles, share_text, share_url);
				break;

			// Cases 1 to 24 fire only when openWall finds a matching name at that index of
			// wall_strings, so reordering that array changes which wall opens; indices with no
			// case do nothing.
			case 10:

				integralWallUtils.showDianCaiOffers("YOUR_DIANCAI_APP_ID", "YOUR_DIANCAI_APP_KEY");
				break;

			case 17:

				integralWallUtils.showMopanOffers("YOUR_MOPAN_AID", "YOUR_MOPAN_SIGN");
				break;

			case 20:

				integralWallUtils.showYoumiOffers();
				break;

			case 15:

				integralWallUtils.showJYOffers("YOUR_JY_ID", "YOUR_JY_SUB_ID", "YOUR_JY_KEY");

				break;

			case 2:

				integralWallUtils.showMIDIOffers("YOUR_MIDI_APP_ID", "YOUR_MIDI_APP_SECRET");

				break;

			case 4:

				integralWallUtils.showDTNOffers();

				break;
			case 1:

				integralWallUtils.showDevOffers("YOUR_DEV_KEY");

				break;

			case 24:

				integralWallUtils.showBaiduOffers();

				break;

			case 21:

				AppConnect.getInstance(mAppContext);

				AppConnect.getInstance(mAppContext).showOffers(mAppContext);
				break;
			// Sent by isWall so the wall SDK is initialised before the page asks for it.
			case 10000:
				
				LogUtils.i("---------------------------->预先初始化积分墙");

				integralWallUtils.initYoumi("YOUR_YOUMI_APP_ID", "YOUR_YOUMI_APP_SECRET");

				break;
			case 20000:
				// Downloads into APP_FOLDER_PATH, and the response is the saved file path. That
				// path feeds both the toast and the media-scan broadcast that makes the picture
				// visible to galleries. The dialog shown by SaveQRCode is closed on both outcomes.
				OkHttpClientManager.getDownloadDelegate().downloadAsyn((String) msg.obj, QXApplication.APP_FOLDER_PATH, new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						dismissDefaultProgressDialog();
						ToastUtils.showToast("保存失败");
					}

					@Override
					public void onResponse(String response) {
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(response))));
						dismissDefaultProgressDialog();
						ToastUtils.showToast("已保存到".concat(response));
					}
				});
				break;

			case 30000:

				// The picker opens on today's date, and the chosen date goes back to the page
				// through mOnDateSetListener.
				Calendar calendar = Calendar.getInstance();

				DatePickerDialog dateDialog = new DatePickerDialog(mAppContext, mOnDateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

				dateDialog.show();

				break;

			}
		};
	};

	protected DatePickerDialog.OnDateSetListener mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// DatePicker months are zero-based, hence the +1. Year Y, monthOfYear 2 and day 5 send
			// callback_set_date('Y-3-5'), with no zero padding.
			webView.loadUrl("javascript:callback_set_date('" + year + "-" + (monthOfYear + 1) + "-" + dayOfMonth + "')");
		}
	};

	/**
	 * Hidden until the page calls showBottomView.
	 */
	private LinearLayout linearBottom;

	/**
	 * Text and link for the multi-image share, set by invateAticle and read when MUL_SHARE_FINISH
	 * arrives.
	 */
	private String share_text;
	private String share_url;

	/**
	 * Page scripts call these methods on a WebView binder thread, not the main thread. That is why
	 * view changes go through runOnUiThread or mHandler.
	 */
	public class JsBindings {

		@JavascriptInterface
		public void getTitle(final String aTitle) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					text_title.setText(aTitle);
				}
			});
		}

		@JavascriptInterface
		public void open_duiba(final String url) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					SkipCreditActivity(mAppContext, url);
				}
			});
		}

		@JavascriptInterface
		public void showBottomView(String text, String url) {
			ShareUtills.DESCRIPTION = text;
			ShareUtills.LINK = url;

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					linearBottom.setVisibility(View.VISIBLE);
				}
			});
		}

		@JavascriptInterface
		public void openNewWind(String url, String title) {
			Intent intent = new Intent(mAppContext, NewWebActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("isSetTitle", "isSetTitle");
			startActivity(intent);
		}

		@JavascriptInterface
		public void setAccessNetwork() {
			NetworkUtils.setNetworkMethod(mAppContext);
		}

		@JavascriptInterface
		public void invateAticle(String information) {

			String text = SystemUtils.decodeUnicode(information);

			int pic_index = text.indexOf("pic");
			int url_index = text.indexOf("url");
			int text_index = text.indexOf("text");

			String imgUrls = text.substring(pic_index + 6, url_index - 3);

			// Picture URLs are separated by |, which is escaped because split takes a regex.
			String[] sUrls = imgUrls.split("\\|");

			share_text = text.substring(text_index + 7, pic_index - 3);
			share_url = text.substring(url_index + 6, text.length() - 2);

			// The handler reads mUrls when MUL_SHARE_START is handled, so the list must be filled
			// before that message is sent.
			mUrls.clear();

			for (String string : sUrls) {
				mUrls.add(string);
			}

			mHandler.sendEmptyMessage(I_ContentValue.MUL_SHARE_START);

		}

		/**
		 * 邀请文章
		 */
		@JavascriptInterface
		public void invateAticle(String title, String url, String picUrls, String text) {

			// Installs a fresh list in the field. The MUL_SHARE_START case reads the field when it
			// runs, so it sees this list.
			mUrls = new ArrayList<String>();

			mUrls.clear();

			share_text = text;
			share_url = url;

			String[] mStr = picUrls.split("\\|");

			for (String string : mStr) {
				mUrls.add(string);
			}

			mHandler.sendEmptyMessage(I_ContentValue.MUL_SHARE_START);

		}

		/**
		 * 分享
		 */
		@JavascriptInterface
		public void giftShare(String title, String url, String imgUrl, String text) {
			// Shares one item straight to the WeChat helper, without the chooser that friendInvite
			// shows.
			ShareContent shareContent = new ShareContent();
			shareContent.title = title;
			shareContent.url = url;
			shareContent.image_url = imgUrl;
			shareContent.text = text;
			SharePlatformUtils.shareToWechat(mAppContext, shareContent);
		}

		@JavascriptInterface
		public void controlLockScreen(String str) {
			// Only "0" and "1" are acted on, and any other value is ignored. A null argument
			// throws NullPointerException at equals.
			if (str.equals("0")) {
				
				LogUtils.i("----------------------------->关闭了锁屏");
				
				LockScreenUtils.getInstance(mAppContext).stopLockScreenService(mAppContext);

			} else if (str.equals("1")) {
				
				LogUtils.i("----------------------------->开启了锁屏");
				
				// The lockScreen preference is written before the lock-screen service is started.
				PreferencesUtils.putBoolean(mAppContext, "lockScreen", true);

				LockScreenUtils.getInstance(mAppContext).startLockScreen();

			}

		}

		@JavascriptInterface
		public void reload() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// currentUrl is the last page started other than the no-wifi page. A reload
					// from the error page therefore retries the page that failed.
					webView.loadUrl(currentUrl);
				}
			});
		}

		@JavascriptInterface
		public void copyText(String content) {
			SystemUtils.copyTextToClip(mAppContext, content);
			ToastUtils.showUIToast("复制成功");
		}

		@JavascriptInterface
		public void shareMoments(String imgUrl, final String content) {
			ToastUtils.showUIToast("正在处理，请稍候......");

			// The image is downloaded first, and the share uses the saved file path delivered to
			// onResponse.
			OkHttpClientManager.getDownloadDelegate().downloadAsyn(imgUrl, QXApplication.APP_FOLDER_PATH, new OkHttpClientManager.ResultCallback<String>() {
				@Override
				public void onError(Request request, Exception e) {
					ToastUtils.showToast("分享失败！");
				}

				@Override
				public void onResponse(String response) {

					ShareUtills.mulWechatShare2(mAppContext, new File(response), content);
				}
			});
		}

		@JavascriptInterface
		public void openNewWind(String url) {
			Intent intent = new Intent(mAppContext, NewWebActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}

		/**
		 * 普通的分享
		 * 
		 * @param title
		 * @param shareUrl
		 * @param imgUrl
		 * @param shareContent
		 */
		@JavascriptInterface
		public void friendInvite(final String title, final String shareUrl, String imgUrl, final String shareContent) {

			// Shows a chooser dialog for one piece of content, unlike giftShare, which goes
			// straight to one platform.
			ShareContent mContent = new ShareContent();
			mContent.title = title;
			mContent.url = shareUrl;
			mContent.image_url = imgUrl;
			mContent.text = shareContent;
			ShareUtills.showShareDialog(mAppContext, mContent);
		}

		@JavascriptInterface
		public void v3_friendInvite_2(String mWeb) {
			try {
				// The argument is URL-encoded JSON, and each platform's content is read with
				// optString and parsed again as its own object. A missing key fails that inner
				// parse, so the JSONException is only logged and no dialog appears.
				JSONObject jsonObject = new JSONObject(java.net.URLDecoder.decode(mWeb));
				JSONObject jsonObjectTimeLine = new JSONObject(jsonObject.optString("timeline"));// 朋友圈
				JSONObject jsonObjectWeixin = new JSONObject(jsonObject.optString("weixin"));// 微信单聊

				// The list keeps the order timeline, then weixin.
				List<ShareContent> listdata = new ArrayList<ShareContent>();
				listdata.add(JsonUtils.parseJson(jsonObjectTimeLine));
				listdata.add(JsonUtils.parseJson(jsonObjectWeixin));
				ShareUtills.showShareDialog2(mAppContext, listdata);

			} catch (JSONException e) {
				LogUtils.e(e.getMessage(), e);
			}

		}

		@JavascriptInterface
		public void v3_friendInvite(String mWeb) {

			try {
				JSONObject jsonObject = new JSONObject(java.net.URLDecoder.decode(mWeb));
				JSONObject jsonObjectTimeLine = new JSONObject(jsonObject.optString("timeline"));// 朋友圈
				JSONObject jsonObjectWeixin = new JSONObject(jsonObject.optString("weixin"));// 微信单聊
				JSONObject jsonObjectQQ = new JSONObject(jsonObject.optString("qq"));// QQ好友
				JSONObject jsonObjectQZONE = new JSONObject(jsonObject.optString("qzone"));// QQ空间
				List<ShareContent> listdata = new ArrayList<ShareContent>();
				listdata.add(JsonUtils.parseJson(jsonObjectTimeLine));
				listdata.add(JsonUtils.parseJson(jsonObjectWeixin));
				listdata.add(JsonUtils.parseJson(jsonObjectQQ));
				listdata.add(JsonUtils.parseJson(jsonObjectQZONE));
				ShareUtills.showShareDialog(mAppContext, listdata);
			} catch (JSONException e) {
				LogUtils.e(e.getMessage(), e);
			}

		}

		/**
		 * 判断app是否安装
		 * 
		 * @param appid
		 * @param packname
		 */
		@JavascriptInterface
		public void check_installed_app(final String appid, final String packname) {
			// Answers asynchronously by calling the page's check_installed_app_callback. installed
			// is 1 or 0, and appid and packname are echoed back as given.
			String TempUrl = "";
			if (PackageUtils.checkPackageInstalled(mAppContext, packname)) { // 代表已经安装
				TempUrl = "javascript:check_installed_app_callback({\"appid\":\"" + appid + "\",\"installed\":1,\"packname\":\"" + packname + "\"})";
			} else {
				TempUrl = "javascript:check_installed_app_callback({\"appid\":\"" + appid + "\",\"installed\":0,\"packname\":\"" + packname + "\"})";
			}
			final String callbackUrl = TempUrl;
			// loadUrl has to run on the main thread, while this method runs on the bridge thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					webView.loadUrl(callbackUrl);
				}
			});
		}

		@JavascriptInterface
		public void open_installed_app(String packName) {
			// Any exception from resolving or launching the package, including one for a package
			// with no launch intent, is only logged.
			try {
				//返回一个使用Intent.ACTION_MAIN和Intent.CATEGORY_LAUNCHER阅读此包的activity.
				Intent intent = getPackageManager().getLaunchIntentForPackage(packName);
				startActivity(intent);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}

		@JavascriptInterface
		public void SaveQRCode(String picUrl) {
			// The dialog is shown on the main thread. The download itself runs from mHandler case
			// 20000, whose callbacks close the dialog.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showDefaultProgressDialog("正在保存");
				}
			});
			Message msg = Message.obtain();
			msg.obj = picUrl;
			msg.what = 20000;
			mHandler.sendMessage(msg);
		}

		/**
		 * 跳转
		 * 
		 * @param name
		 *            积分墙名称
		 * @param user_id
		 *            用户ID
		 */
		@JavascriptInterface
		public void openWall(String name, String user_id) {

			// A blank name would match every entry through contains, so it is rejected first.
			if (name == null || name.trim().equals("")) {
				return;
			}

			// 以积分墙在列表中的序号作为消息编号
			for (int i = 0; i < union_name.length; i++) {
				// Matching is by substring, so one name can match several entries and send one
				// message for each.
				if (union_name[i].contains(name)) {
					mHandler.sendEmptyMessage(i);
				}
			}

		}

		/**
		 * 选择日期
		 */
		@JavascriptInterface
		public void showDatePicker() {

			LogUtils.i("-------------------->选择日期");
			mHandler.sendEmptyMessage(30000);

		}

		/**
		 * 积分墙接口
		 */
		@JavascriptInterface
		public void openWallWind(String url) {

			LogUtils.i("---------------------->打开积分墙");
			
			// Opens the wall screen and also starts the wall service by its action.
			Intent mIntent = new Intent(mAppContext, IntegralWallAty.class);
			mIntent.putExtra(QXValues.WALL_KEY_URL, url);
			startActivity(mIntent);
			
			Intent qxService = new Intent(QXValues.WALL_SERVICE_ACTION);
			// setPackage keeps the service intent inside this app; Android requires service
			// intents to be explicit from API 21.
			qxService.setPackage(getPackageName());
			startService(qxService);

		}

		/**
		 * 跳转至QQ
		 */
		@JavascriptInterface
		public void openQQ(String qqNum) {

			LogUtils.i("---------------------->跳转至QQ");
			String url="mqqwpa://im/chat?chat_type=wpa&uin=" + qqNum;//mqqwpa://im/chat?chat_type=wpa&uin=QQ号码
			// If no installed app handles the mqqwpa scheme, the exception is caught and logged.
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
				LogUtils.i("---------------------->跳转至QQ失败");
			}
		}
		
		/**
		 * 打开新界面
		 */
		@JavascriptInterface
		public void openNewWind2(String url) {
			Intent mIntent = new Intent(mAppContext, NewWebActivity.class);
			mIntent.putExtra("url", url);
			startActivity(mIntent);
		}
		
		/**
		 * 预先初始化积分墙
		 */
		@JavascriptInterface
		public void isWall() {
			
			LogUtils.i("------------------------->初始化积分墙");
			
			mHandler.sendEmptyMessage(10000);
			
		}

	}

	private IntegralWallUtils integralWallUtils;

	/**
	 * Set to this activity in onCreate; dialogs and launches here use it as their context.
	 */
	private Activity mAppContext;
	private ProgressBar mProgressBar;

	private AdvancedWebView webView;
	private PullToRefreshWebView ptWebView;
	private Button btn_change;
	private Button btn_save;
	private String[] union_name;
	private ArrayList<String> mUrls = new ArrayList<String>();
	private ImageDownloder imageDownloder;
	private TextView text_title;
	/**
	 * mCurrentUrl is the first page from the intent and fixes the host allowed to load in this
	 * view. currentUrl is updated on every page start except the no-wifi page.
	 */
	private String mCurrentUrl;
	private ImageView imageRefresh;
	private String currentUrl;
	private RelativeLayout relative_top;
	private ImageView btn_back;

	private ProgressDialog mProgressDialog;

	protected void updateDefaultProgressDialog(String msg) {
		if (mProgressDialog != null) {
			mProgressDialog.setMessage(msg);
		}
	}

	protected void dismissDefaultProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Each call builds a new dialog and replaces the field, so update and dismiss act only on the
	 * latest one.
	 */
	protected void showDefaultProgressDialog(String msg) {
		mProgressDialog = new ProgressDialog(mAppContext);
		mProgressDialog.setMessage(msg);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_window);

		setSwipeAnyWhere(true);

		mAppContext = this;

		// The order of this array sets the message codes openWall sends to mHandler.
		union_name = getResources().getStringArray(R.array.wall_strings);

		initializeViews();
		
		integralWallUtils = IntegralWallUtils.getInstance(mAppContext);
	}

	protected PullToRefreshBase.OnRefreshListener<AdvancedWebView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<AdvancedWebView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<AdvancedWebView> refreshView) {
			// Re-sets the chrome client before reloading, the same as the refresh button does.
			webView.setWebChromeClient(webChromeClient);
			webView.loadUrl(currentUrl);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<AdvancedWebView> refreshView) {
		}
	};

	protected void initializeViews() {

		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(onClickListener);

		btn_change = (Button) findViewById(R.id.btn_change);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_change.setOnClickListener(onClickListener);
		btn_save.setOnClickListener(onClickListener);
		linearBottom = (LinearLayout) findViewById(R.id.linearBottom);
		text_title = (TextView) findViewById(R.id.tv_title);

		mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);

		imageRefresh = (ImageView) findViewById(R.id.image_refresh);

		imageRefresh.setOnClickListener(onClickListener);

		relative_top = (RelativeLayout) findViewById(R.id.relative_top);

		ptWebView = (PullToRefreshWebView) findViewById(R.id.web_detail);
		ptWebView.setOnRefreshListener(onRefreshListener);
		// Only pull-down refresh is used, and onPullUpToRefresh is empty.
		ptWebView.setPullLoadEnabled(false);

		webView = ptWebView.getRefreshableView();

		webView.setWebViewClient(webViewClient);

		webView.setWebChromeClient(webChromeClient);

		webView.setDownloadListener(downloadListener);

		// Scripts reach the bridge as window.koudaizhuan, the same name the getTitle injection in
		// onPageFinished uses.
		webView.addJavascriptInterface(new JsBindings(), "koudaizhuan");

		// If both extras are present, url loads after abc_url and ends up as mCurrentUrl.
		if (getIntent().hasExtra("abc_url")) {

			mCurrentUrl = getIntent().getStringExtra("abc_url");
			webView.loadUrl(mCurrentUrl);
		}

		if (getIntent().hasExtra("url")) {

			mCurrentUrl = getIntent().getStringExtra("url");
			webView.loadUrl(mCurrentUrl);
		}

		// abc_url screens get an 18sp header only when ad_name is given. All other screens get
		// 20sp and take their text from getTitle or onReceivedTitle.
		if (getIntent().hasExtra("abc_url")) {
			if (getIntent().hasExtra("ad_name")) {
				text_title.setTextSize(18.0f);
				text_title.setText(getIntent().getStringExtra("ad_name"));
			}
		} else {

			text_title.setTextSize(20.0f);

		}

		relative_top.setOnTouchListener(new MyOnTouchListener(webView));

	}

	protected WebViewClient webViewClient = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// The no-wifi page is excluded so currentUrl stays on the page that failed, and
			// refresh retries it.
			if (!url.contains("file:///android_asset/no-wifi")) {
				currentUrl = url;
			}

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// links stay in this view with the bridge only on the site the screen was opened on
			if (url.startsWith("http") && TextUtils.equals(Uri.parse(mCurrentUrl).getHost(), Uri.parse(url).getHost()) || url.startsWith("file:///android_asset")) {
				view.loadUrl(url);
			} else if (url.startsWith("http")) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} else if (url.startsWith("intent")) {
				try {
					Intent intent = Intent.parseUri(url, 0);
					// Restricts the parsed intent to browsable targets and clears its component
					// and selector. The launch then resolves like a link instead of naming a
					// component.
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					startActivity(intent);
				} catch (URISyntaxException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (ActivityNotFoundException e) {
					LogUtils.e(e.getMessage(), e);
				}
			} else {
				String[] url_types = getResources().getStringArray(R.array.url_types);
				for (String type : url_types) {
					if (url.startsWith(type)) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							LogUtils.e(e.getMessage(), e);
						}
					}
				}
			}

			// Every branch returns true, so the WebView never navigates on its own, and every load
			// goes through the branches above.
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Replaces the failed page with the bundled no-wifi page, and currentUrl keeps the
			// failed URL.
			dismissDefaultProgressDialog();
			webView.loadUrl("file:///android_asset/no-wifi.html");
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Asks the page for its apptitle element's text and passes it to JsBindings.getTitle.
			// If the element is missing, the script errors and the header is left unchanged.
			view.loadUrl("javascript:window.koudaizhuan.getTitle(document.getElementById('apptitle').innerHTML)");
			ptWebView.setLastUpdatedLabel(TimeUtils.formatDateTime(System.currentTimeMillis()));
			// Ends any pull-to-refresh and stops the refresh icon rotation that onClick started.
			ptWebView.onPullDownRefreshComplete();
			imageRefresh.clearAnimation();

		}

	};

	protected WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar is hidden from 60% progress on, not only at 100.
			if (newProgress >= 60) {
				mProgressBar.setVisibility(View.GONE);
			} else {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// Only screens opened with abc_url or isSetTitle use the document title; the others
			// rely on getTitle from the page.
			if (getIntent().hasExtra("abc_url") || getIntent().hasExtra("isSetTitle")) {
				text_title.setText(title);
			}
		}
	};

	protected DownloadListener downloadListener = new DownloadListener() {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {
			// Steps back off the page that started the download, then runs the download on the
			// QXHttpUtils executor.
			if (webView.canGoBack()) {
				webView.goBack();
			}
			LockDownloadTask downloadTask = new LockDownloadTask(mAppContext, url);
			QXHttpUtils.service.execute(downloadTask);

			// An abc_url screen opened with back closes once the download starts, and onDestroy
			// then opens MainActivity.
			if (getIntent().hasExtra("abc_url")) {
				if (getIntent().hasExtra("back")) {
					finish();
				}
			}

		}
	};

	/**
	 * Posted 200 ms after the save button's toast. It captures the WebView to a file whose path
	 * goes in the static BUSINESS_CARD_PATH. It then shares that file with the DESCRIPTION and
	 * LINK from showBottomView and broadcasts a media scan for it.
	 */
	protected Runnable saveAsImgTask = new Runnable() {

		@Override
		public void run() {
			ShareUtills.BUSINESS_CARD_PATH = ShareUtills.saveAsImg(mAppContext, webView);

			File mFile = new File(ShareUtills.BUSINESS_CARD_PATH);

			// Success of saveAsImg is judged only by whether the file exists; on failure only a
			// toast is shown.
			if (mFile.exists()) {
				ArrayList<File> arrayList = new ArrayList<File>();
				arrayList.add(mFile);
				ShareUtills.mulWechatShare(mAppContext, arrayList, ShareUtills.DESCRIPTION, ShareUtills.LINK);
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				intent.setData(Uri.fromFile(mFile));
				sendBroadcast(intent);
			} else {
				ToastUtils.showToast(getString(R.string.file_not_exists));
			}
		}
	};

	protected View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_back) {
				// With the back extra, the back button always returns to MainActivity. Otherwise
				// it closes all offer walls before finishing.
				if (getIntent().hasExtra("back")) {
					startActivity(new Intent(mAppContext, MainActivity.class));
					finish();
				} else {
					IntegralWallUtils.getInstance(mAppContext).closeAllOffers();
					finish();
				}
			}

			if (v.getId() == R.id.image_refresh) {

				// onPageFinished clears this rotation when the reload completes.
				final Animation operatingAnim = AnimationUtils.loadAnimation(mAppContext, R.anim.rotate_animation);
				operatingAnim.setInterpolator(new LinearInterpolator());
				imageRefresh.startAnimation(operatingAnim);

				webView.setWebChromeClient(webChromeClient);

				webView.loadUrl(currentUrl);

			}

			if (v.getId() == R.id.btn_change) {
				// Calls the page's own changeBusinessCard script function.
				webView.loadUrl("javascript:changeBusinessCard()");
			}

			if (v.getId() == R.id.btn_save) {
				ToastUtils.showToast(getString(R.string.save_screenshot));
				mHandler.postDelayed(saveAsImgTask, 200);
			}

		}
	};

	@Override
	public void onBackPressed() {
		// With back, being at the first page or having no history opens MainActivity and finishes;
		// otherwise the WebView steps back. Without back, it steps back or finishes.
		if (getIntent().hasExtra("back")) {
			if (webView.getUrl().equals(mCurrentUrl)) {
				startActivity(new Intent(mAppContext, MainActivity.class));
				finish();
				return;
			}
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				startActivity(new Intent(mAppContext, MainActivity.class));
				finish();
			}
		} else {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
		
		// Sets the isTasking preference to true each time this screen resumes.
		PreferencesUtils.putBoolean(mAppContext, "isTasking", true);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		webView.onDestroy();
		// For abc_url screens, leaving in any way reopens MainActivity.
		if (getIntent().hasExtra("abc_url")) {
			startActivity(new Intent(mAppContext, MainActivity.class));
		}

		super.onDestroy();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Every activity result is also passed on to the AdvancedWebView.
		webView.onActivityResult(requestCode, resultCode, intent);
	}

}
