/*
 * Robolectric tests of MainActivity, the home screen hosting a pull-to-refresh web view. They
 * cover its start-up services and stored task, the web view client's error, refresh and link
 * handling, the update dialog and download, the koudaizhuan JavaScript bridge, the EventBus login
 * message, the context menu and exit on back. start destroys any earlier activity, builds a new
 * one and caches the web view and its bridge in fields the tests share, and destroy runs after
 * each test. loaded idles the main looper first, since much of the activity's work is posted.
 */
package com.velvevex.zkb.activity;

import android.app.*;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.*;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velvevex.lock.service.LockScreenService;
import com.velvevex.zkb.*;
import com.velvevex.zkb.base.*;
import com.velvevex.zkb.pulltorefresh.*;
import com.velvevex.zkb.utils.QXMessageEvent;

import de.greenrobot.event.EventBus;
import dotop.yyz_library.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Pages on the stub server and the bundled asset shown after a load error.
	 */
	static final String S = "http://127.0.0.1:18080/page/", INCOME = S + "income.html", WALL = S + "wall.html", NO_WIFI = "file:///android_asset/no-wifi.html";
	final Application app = RuntimeEnvironment.getApplication();
	ActivityController<MainActivity> ctl;
	MainActivity home;
	AdvancedWebView wv;
	MainActivity.JsBindings js;

	@Test
	public void startAppliesLockScreenAndResumesStoredTask() throws Exception {
		TestSupport.startServer();
		// With lockScreen on, a stored wall task for an installed package and isTasking false,
		// start launches the wall service and then LockScreenService, and logs under yyz that the
		// task's step is not downloaded yet.
		install("com.zkbstub.notepad");
		PreferencesUtils.putString(app, QXValues.WALL_KEY_APP_INFO, "{\"uid\":\"10001\",\"ad_id\":\"101\",\"step_id\":\"1\",\"ad_packname\":\"com.zkbstub.notepad\"}");
		PreferencesUtils.putBoolean(app, "lockScreen", true);
		PreferencesUtils.putBoolean(app, "isTasking", false);
		start();
		assertEquals(QXValues.WALL_SERVICE_ACTION, shadowOf(app).getNextStartedService().getAction());
		assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(TestSupport.await(() -> ShadowLog.getLogsForTag("yyz").stream().anyMatch(l -> l.msg.contains("Note Pad step 1 is not downloaded yet"))));
		// With both flags reversed no service starts.
		PreferencesUtils.putBoolean(app, "lockScreen", false);
		PreferencesUtils.putBoolean(app, "isTasking", true);
		start();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void refreshAndPullReloadErrorShowsNoWifiOtherLinksLeave() throws Exception {
		start();
		WebViewClient c = shadowOf(wv).getWebViewClient();
		c.onPageStarted(wv, INCOME, null);
		// A load error on the income page replaces it with the no-wifi asset; the refresh button
		// then reloads the page that failed, not the asset.
		c.onReceivedError(wv, -2, "offline", INCOME);
		assertEquals(NO_WIFI, loaded());
		// Opening and closing the asset only proves it is bundled.
		home.getAssets().open("no-wifi.html").close();
		c.onPageStarted(wv, NO_WIFI, null);
		home.findViewById(R.id.image_refresh).performClick();
		assertEquals(INCOME, loaded());
		c.onReceivedError(wv, -2, "offline", INCOME);
		PullToRefreshWebView pt = (PullToRefreshWebView) home.findViewById(R.id.webview);
		// Down at y 10, moves to 100 and 400, then up: a pull that refreshes, reloading the failed
		// page again.
		int[][] pull = { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 100 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } };
		for (int[] p : pull) {
			pt.dispatchTouchEvent(MotionEvent.obtain(0, 0, p[0], 50, p[1], 0));
		}
		assertEquals(INCOME, loaded());
		c.onPageFinished(wv, INCOME);
		// After a finish, the header's second child shows the refresh time in the yyyy-MM-dd HH:mm
		// pattern TimeUtils uses.
		assertTrue(((TextView) ((ViewGroup) pt.getChildAt(0)).getChildAt(1)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// tel: links go to an ACTION_VIEW activity; server pages load in place, while other hosts
		// open outside and leave the web view on WALL.
		assertTrue(c.shouldOverrideUrlLoading(wv, "tel:123"));
		Intent i = started();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("tel:123", i.getDataString());
		c.shouldOverrideUrlLoading(wv, WALL);
		assertEquals(WALL, loaded());
		c.shouldOverrideUrlLoading(wv, "http://other.example/page");
		assertEquals("http://other.example/page", started().getDataString());
		assertEquals(WALL, loaded());
		// With checkActivities on, an intent no activity resolves throws; the weixin: link must
		// still be consumed.
		shadowOf(app).checkActivities(true);
		assertTrue(c.shouldOverrideUrlLoading(wv, "weixin://dl/chat"));
	}

	@Test
	public void updateOnlyForNewerVersionDownloadsAndInstalls() throws Exception {
		TestSupport.startServer();
		// With the app at version 2 no dialog appears; at version 1 a pause and resume checks
		// again and shows it.
		setVersion(2);
		start();
		TestSupport.drain();
		loaded();
		assertNull(ShadowDialog.getLatestDialog());
		setVersion(1);
		ctl.pause().resume();
		// The update shows a progress dialog that is gone once zkb-2.apk reaches the installer,
		// followed by the success toast, and the home activity stays open.
		update().performClick();
		Dialog p = ShadowDialog.getLatestDialog();
		assertTrue(p instanceof ProgressDialog && p.isShowing());
		WebScreenTest.assertInstaller(new File(QXApplication.APP_FOLDER_PATH, "zkb-2.apk"));
		assertFalse(p.isShowing());
		assertEquals(app.getString(R.string.download_success), TestSupport.lastToast());
		assertFalse(home.isFinishing());
	}

	@Test
	public void failedDownloadToastsAndChecksAgain() throws Exception {
		File data = Files.createTempDirectory("zkb").toFile();
		// settings.properties in a temporary ZKB_DATA directory names version 2 and none.apk, and
		// the server is started after the property is set.
		Files.write(new File(data, "settings.properties").toPath(), "version=2\napk=none.apk\nmessage=m\n".getBytes());
		System.setProperty("ZKB_DATA", data.getPath());
		try {
			TestSupport.startServer();
			start();
			View button = update();
			Dialog first = ShadowDialog.getLatestDialog();
			button.performClick();
			// A failed download shows the failure toast, then a new dialog with the same button,
			// and no progress dialog is left showing.
			assertTrue(TestSupport.await(() -> app.getString(R.string.download_fail).equals(TestSupport.lastToast())));
			assertTrue(TestSupport.await(() -> ShadowDialog.getLatestDialog() != first && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "马上升级") != null));
			assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		} finally {
			// Clearing the property and starting the server again in finally gives later tests the
			// default data even when an assertion fails.
			System.clearProperty("ZKB_DATA");
			TestSupport.startServer();
		}
	}

	@Test
	public void homeBridge() throws Exception {
		start();
		// A generic/sdk fingerprint is refused with a toast; after reset, a missing com.tencent.mm
		// gives another toast, and once that package is installed the send is logged with the app
		// id.
		ShadowBuild.setFingerprint("generic/sdk");
		js.Login("weixin");
		assertEquals("无效设备！", TestSupport.lastToast());
		ShadowBuild.reset();
		js.Login("weixin");
		assertEquals(app.getString(R.string.text_no_install_wechat), TestSupport.lastToast());
		install("com.tencent.mm");
		js.Login("weixin");
		assertTrue(ShadowLog.getLogsForTag("WXAPI").stream().anyMatch(l -> l.msg.endsWith("wechat_yyz app=" + app.getString(R.string.WX_APP_ID) + " sent=true")));
		js.openQQ("123");
		// openQQ builds an mqqwpa chat URI around the given number.
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=123", started().getDataString());
		js.setAccessNetwork();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, started().getAction());
		// openNewWind and open_duiba both start NewWebActivity with the url extra.
		js.openNewWind(INCOME);
		assertWeb(INCOME);
		js.open_duiba(WALL);
		loaded();
		assertWeb(WALL);
		js.open_installed_app(app.getPackageName());
		assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
		js.check_installed_app("7", "com.zkbstub.weather");
		// check_installed_app answers through a JavaScript callback URL, with installed 0 and then
		// 1 once the package exists.
		assertTrue(loaded().startsWith("javascript:check_installed_app_callback({\"appid\":\"7\",\"installed\":0,"));
		install("com.zkbstub.weather");
		js.check_installed_app("7", "com.zkbstub.weather");
		assertTrue(loaded().contains("\"installed\":1"));
		shadowOf(wv).getWebViewClient().onPageStarted(wv, INCOME, null);
		// reload reloads the current page and a resume keeps it; after onFinished the next resume
		// goes back to default_url.
		js.reload();
		assertEquals(INCOME, loaded());
		ctl.pause().resume();
		assertEquals(INCOME, loaded());
		js.onFinished();
		ctl.pause().resume();
		assertEquals(app.getString(R.string.default_url), loaded());
	}

	@Test
	public void loginEventLoadsItsUrl() {
		start();
		// Only LOGIN_MESSAGE loads the event's URL; FINISH_MESSAGE leaves the default page.
		EventBus.getDefault().post(new QXMessageEvent(QXMessageEvent.FINISH_MESSAGE, INCOME));
		assertEquals(app.getString(R.string.default_url), loaded());
		EventBus.getDefault().post(new QXMessageEvent(QXMessageEvent.LOGIN_MESSAGE, INCOME));
		assertEquals(INCOME, loaded());
	}

	@Test
	public void contextMenuClearsCacheOrCookies() {
		start();
		// Item 0 clears cache and history; item 1 clears cookies and stores REFRESH as false,
		// since the read default is true.
		menu(0);
		assertTrue(shadowOf(wv).wasClearCacheCalled() && shadowOf(wv).wasClearHistoryCalled());
		assertEquals(app.getString(R.string.text_clear_success), TestSupport.lastToast());
		CookieManager.getInstance().setCookie(INCOME, "a=b");
		PreferencesUtils.putBoolean(app, "REFRESH", true);
		menu(1);
		assertNull(CookieManager.getInstance().getCookie(INCOME));
		assertFalse(PreferencesUtils.getBoolean(app, "REFRESH", true));
	}

	@Test
	public void backTwiceLeaves() {
		start();
		// The first back only shows the exit_app toast; the second finishes the activity.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(app.getString(R.string.exit_app), TestSupport.lastToast());
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}

	@After
	public void destroy() {
		if (ctl != null) {
			ctl.destroy();
		}
	}

	/**
	 * Destroying first means a second start in the same test does not leave the earlier activity
	 * alive.
	 */
	private void start() {
		destroy();
		ctl = Robolectric.buildActivity(MainActivity.class).setup();
		home = ctl.get();
		wv = ((PullToRefreshWebView) home.findViewById(R.id.webview)).getRefreshableView();
		js = (MainActivity.JsBindings) shadowOf(wv).getJavascriptInterface("koudaizhuan");
	}

	private String loaded() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(wv).getLastLoadedUrl();
	}

	private void menu(int item) {
		// The web view's context menu is an AlertDialog list; the item is clicked by position.
		assertTrue(wv.showContextMenu());
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
	}

	private Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	private void assertWeb(String url) {
		Intent i = started();
		assertEquals(NewWebActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(url, i.getStringExtra("url"));
	}

	/**
	 * Waits for a dialog and returns its 马上升级 button, or null if the newest dialog has none.
	 */
	private View update() throws Exception {
		assertTrue(TestSupport.await(() -> ShadowDialog.getLatestDialog() != null));
		return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "马上升级");
	}

	/**
	 * Registers a bare package with the shadow package manager so installed-app checks find it.
	 */
	private void install(String pkg) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(p);
	}

	/**
	 * Reinstalls this app's package info with the given versionCode.
	 */
	private void setVersion(int code) throws Exception {
		PackageInfo p = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		p.versionCode = code;
		shadowOf(app.getPackageManager()).installPackage(p);
	}

	/**
	 * Depth-first search for a TextView whose text equals the given text exactly; the first match
	 * in child order wins.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}
}
