/*
 * Drives NewWebActivity, its web view callbacks, its JavaScript bridge and DownloadService under
 * Robolectric, using the local HTTP server that TestSupport.startServer brings up. Each test
 * builds the screen through open, which also caches the inner web view and the bridge object
 * registered as koudaizhuan. The tests then call the captured WebViewClient, WebChromeClient and
 * DownloadListener directly and read results back from shadows: last loaded URL, next started
 * activity, dialogs, toasts, notifications and broadcasts. The main looper is paused, so loaded
 * and title idle it before reading, and work that finishes on background threads is polled through
 * TestSupport.await.
 */
package com.velvevex.zkb.activity;

import android.app.*;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.velvevex.zkb.*;
import com.velvevex.zkb.pulltorefresh.*;
import com.velvevex.zkb.base.QXApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {

	/**
	 * F is the folder that downloads are fetched from and URL is the page every screen starts on;
	 * both need the local server only when a test actually reaches the network.
	 */
	static final String F = "http://127.0.0.1:18080/files/", URL = "http://127.0.0.1:18080/page/wall.html";
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * These three are replaced on every open call, so after a second open in one test they refer
	 * only to the newest screen.
	 */
	NewWebActivity web;
	AdvancedWebView wv;
	NewWebActivity.JsBindings js;

	@Test
	public void opensUrlOrAdTakesTitleSwipesBackAndDownloads() throws Exception {
		TestSupport.startServer();
		open(new Intent().putExtra("url", URL));
		assertEquals(URL, loaded());
		// A URL on another host is not loaded in place; it is handed off as a started activity
		// whose data is that URL.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://other.example/page");
		assertEquals("http://other.example/page", started().getDataString());
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, URL + "?again");
		assertEquals(URL + "?again", loaded());
		// Finishing a page makes the screen ask the page for its title through the bridge; the
		// test answers by calling getTitle itself.
		shadowOf(wv).getWebViewClient().onPageFinished(wv, URL);
		assertTrue(loaded().startsWith("javascript:window.koudaizhuan.getTitle("));
		js.getTitle("Wall");
		// With the url extra, a title that came through the bridge is kept and a later
		// onReceivedTitle is ignored; the ad launch below shows the opposite behaviour.
		shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, "other");
		assertEquals("Wall", title());
		// Only the sign of dx differs between the two swipes: a leftward move leaves the screen
		// open and a rightward move of the same size finishes it.
		swipe(-200);
		assertFalse(web.isFinishing());
		swipe(200);
		assertTrue(web.isFinishing());

		// The ad launch reads abc_url instead of url and shows ad_name as the first title; with
		// back set to 1, a back press starts MainActivity before finishing.
		open(new Intent().putExtra("abc_url", URL).putExtra("ad_name", "Ad").putExtra("back", "1"));
		assertEquals(URL, loaded());
		assertEquals("Ad", title());
		shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, "Page");
		assertEquals("Page", title());
		web.onBackPressed();
		assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(web.isFinishing());
		// The saved file takes the last path segment of the download URL, and the notification
		// with id 22202 is titled with that file name followed by fixed text.
		shadowOf(wv).getDownloadListener().onDownloadStart(F + "weather.apk", "", "", "application/vnd.android.package-archive", 0);
		assertInstaller(new File(QXApplication.APP_FOLDER_PATH, "weather.apk"));
		assertEquals("weather.apk下载成功", notification(22202).extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void bridgeWallsDateCopyAndQRCode() throws Exception {
		TestSupport.startServer();
		open(new Intent().putExtra("url", URL));
		js.openWall("youmi", "1");
		js.openWall("", "1");
		js.isWall();
		loaded();
		web.findViewById(R.id.btn_back).performClick();
		// The log suffix is stripped so the check ignores which class wrote each line; exactly
		// three entries are expected, so the call with an empty wall name and isWall add none.
		assertEquals("open youmi wall|init youmi YOUR_YOUMI_APP_ID YOUR_YOUMI_APP_SECRET|close all walls", ShadowLog.getLogsForTag("IntegralWall").stream()
				.map(l -> l.msg.replace(" (NewWebActivity)", "")).collect(Collectors.joining("|")));
		assertTrue(web.isFinishing());
		String before = loaded();
		js.showDatePicker();
		// Opening the picker loads nothing; a script URL appears only after a date is confirmed.
		assertEquals(before, loaded());
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so month index 0 reaches the page as 1 in the
		// callback string.
		date.updateDate(2020, 0, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("javascript:callback_set_date('2020-1-5')", loaded());
		js.copyText("abc");
		assertEquals("复制成功", TestSupport.lastToast());
		assertEquals("abc", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
		File png = new File(QXApplication.APP_FOLDER_PATH, "ad-301.png");
		js.SaveQRCode(F + "ad-301.png");
		// SaveQRCode downloads on another thread, so the toast that names the saved path is polled
		// for instead of read once.
		assertTrue(TestSupport.await(() -> ("已保存到" + png.getPath()).equals(TestSupport.lastToast())));
		assertTrue(png.length() > 0);
		// The media scan request for the saved picture must be the most recent broadcast.
		Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(png), scan.getData());
	}

	@Test
	public void fileInputOpensThePickerAndHandsThePickToThePage() {
		open(new Intent().putExtra("url", URL));
		// A one-slot array lets the callback lambda store the URIs the page receives.
		Uri[][] page = new Uri[1][];
		assertTrue(shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, v -> page[0] = v, null));
		Intent picker = shadowOf(web).getNextStartedActivityForResult().intent;
		// The started intent is a chooser that wraps the GET_CONTENT request in EXTRA_INTENT.
		assertEquals(Intent.ACTION_GET_CONTENT, picker.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
		Uri file = Uri.parse("content://media/photo.png");
		// The picker result is routed back through the activity into the page's callback as a
		// single-element array.
		shadowOf(web).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
		assertArrayEquals(new Uri[]{file}, page[0]);
	}

	@Test
	public void downloadServiceInstallsOrFails() throws Exception {
		TestSupport.startServer();
		File apk = new File(app.getCacheDir(), "note.apk");
		// The dir extra holds the full target file path, not a folder; the progress notification
		// with id 0 is already showing a percentage right after the command starts.
		DownloadService s = Robolectric.buildService(DownloadService.class,
				new Intent().putExtra("url", F + "notepad.apk").putExtra("dir", apk.getPath()).putExtra("name", "Note")).create().startCommand(0, 1).get();
		assertTrue(notification(0).extras.getString(Notification.EXTRA_TEXT).endsWith("%"));
		assertInstaller(apk);
		assertTrue(shadowOf(s).isStoppedBySelf());
		// After the installer starts, the service stops itself and removes its notification.
		assertNull(notification(0));
		// An intent with no extras fails at once with a toast and posts no notification.
		s = Robolectric.buildService(DownloadService.class, new Intent()).create().startCommand(0, 2).get();
		assertEquals("下载失败", TestSupport.lastToast());
		assertTrue(shadowOf(s).isStoppedBySelf());
		assertNull(notification(0));
		s = Robolectric.buildService(DownloadService.class).create().get();
		// A null intent is accepted and only makes the service stop itself.
		s.onStartCommand(null, 0, 3);
		assertTrue(shadowOf(s).isStoppedBySelf());
		// A file the server does not have leaves notification 0 in place with its text changed to
		// the failure message.
		s = Robolectric.buildService(DownloadService.class,
				new Intent().putExtra("url", F + "none.apk").putExtra("dir", apk.getPath()).putExtra("name", "Note")).create().startCommand(0, 4).get();
		assertTrue(TestSupport.await(() -> "下载失败".equals(notification(0).extras.getString(Notification.EXTRA_TEXT))));
		assertTrue(shadowOf(s).isStoppedBySelf());
	}

	private void open(Intent i) {
		// setup runs the full create, start and resume sequence before the views are looked up.
		web = Robolectric.buildActivity(NewWebActivity.class, i.setClass(app, NewWebActivity.class)).setup().get();
		// The id belongs to the pull-to-refresh wrapper; the bridge and all callbacks are on the
		// inner web view.
		wv = ((PullToRefreshWebView) web.findViewById(R.id.web_detail)).getRefreshableView();
		js = (NewWebActivity.JsBindings) shadowOf(wv).getJavascriptInterface("koudaizhuan");
	}

	private String loaded() {
		// Loads and callbacks posted to the main looper only take effect after idling, so reading
		// without it can return an older URL.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(wv).getLastLoadedUrl();
	}

	private String title() {
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) web.findViewById(R.id.tv_title)).getText().toString();
	}

	private void swipe(int dx) {
		// The press starts at (100, 200) and is released 50 ms later, moved dx sideways and 10
		// down, so dx alone decides the direction.
		web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
		web.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100 + dx, 210, 0));
	}

	/**
	 * Each call removes one entry from the queue of started activities and returns null once it is
	 * empty, so a second call never repeats the same intent.
	 */
	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static void assertInstaller(File apk) throws Exception {
		final Intent[] i = new Intent[1];
		// The download finishes on another thread, so this waits until some activity has been
		// started and keeps that intent for the checks below.
		assertTrue(TestSupport.await(() -> (i[0] = started()) != null));
		assertEquals(Intent.ACTION_VIEW, i[0].getAction());
		assertEquals("application/vnd.android.package-archive", i[0].getType());
		assertEquals(Uri.fromFile(apk), i[0].getData());
		assertTrue(apk.length() > 0);
	}

	private Notification notification(int id) {
		// Returns null once the notification has been cancelled, which the download tests rely on.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}
}
