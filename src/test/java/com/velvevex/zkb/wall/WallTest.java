/*
 * Covers the task wall: IntegralWallAty and its bridge, QXService with its timer-driven usage
 * counting, QXReceiver and QXInstalledReceiver, EncryptTask signing of step reports, and the
 * notifications and BlankActivity screens that follow. Task state lives in preferences under the P
 * prefix (APP_INFO, IS_COUNT and PNAME); store seeds those values and pref, counting and progress
 * read them back. The service's own timer is cancelled, and its RefreshTask is run by hand through
 * tick, with the foreground app faked through usage stats. Step reports go to the local server
 * through post and done, and setUp resets the static singletons and the shared download set before
 * each test.
 */
package com.velvevex.zkb.wall;

import android.app.*;
import android.app.usage.UsageStatsManager;
import android.content.*;
import android.net.Uri;
import android.os.*;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.*;
import android.webkit.*;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.velvevex.zkb.*;
import com.velvevex.zkb.activity.*;
import com.velvevex.zkb.pulltorefresh.PullToRefreshWebView;
import com.velvevex.zkb.utils.JsonUtils;
import com.velvevex.zkb.wall.entity.DATA;
import com.velvevex.zkb.wall.service.*;
import com.velvevex.zkb.wall.task.*;
import com.zhy.utils.http.okhttp.OkHttpClientManager;

import dotop.yyz_library.utils.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.net.*;
import java.util.*;
import java.util.concurrent.CountDownLatch;

import static com.velvevex.zkb.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.*;
import static com.velvevex.zkb.base.QXApplication.*;

@RunWith(RobolectricTestRunner.class)
public class WallTest {

	/**
	 * B is the page folder, NOTE and WEA are stub package names, KEY is the extra that carries the
	 * page to open, and P prefixes every preference key.
	 */
	static final String B = "http://127.0.0.1:18080/page/", WALL = B + "wall.html", DEEP = B + "deep.html", INCOME = B + "income.html",
			NOTE = "com.zkbstub.notepad", WEA = "com.zkbstub.weather", KEY = "com.dotop.velvevex.wall.WALL_KEY_URL", P = "com.dotop.velvevex.WALL_KEY_";
	final Application app = RuntimeEnvironment.getApplication();
	final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	IntegralWallAty wall;
	WebView web;
	IntegralWallAty.JsBindings js;
	QXService svc;
	/**
	 * Grows with each faked usage record so the most recently added package is always the one most
	 * recently used.
	 */
	long used;
	/**
	 * Download URL that info writes into every task JSON built after it is set.
	 */
	String down = "-";

	/**
	 * Clearing the mInstance fields makes the next access build fresh singletons; DEV_ID also
	 * takes part in the request signature.
	 */
	@Before
	public void setUp() throws Exception {
		startServer();
		setStaticField(DownloadTask.class, "mInstance", null);
		setStaticField(QXService.class, "mInstance", null);
		sDownloadTasks.clear();
		sCheckPName = false;
		DEV_ID = "d9";
	}

	@Test
	public void wallLoadsGoesBackAndCloses() throws Exception {
		// With the KEY extra the page in it is loaded, and the back button finishes the screen.
		open(DEEP);
		wall.findViewById(R.id.btn_back).performClick();
		assertTrue(wall.isFinishing());
		open(null);
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Task wall");
		assertEquals("Task wall", ((TextView) wall.findViewById(R.id.tv_title)).getText().toString());
		WebViewClient c = shadowOf(web).getWebViewClient();
		// A URL on another host is handed off as a started activity and does not change the page
		// in the web view.
		c.shouldOverrideUrlLoading(web, "http://other.example/page");
		assertEquals("http://other.example/page", next().getDataString());
		assertEquals(WALL, loaded());
		c.shouldOverrideUrlLoading(web, INCOME);
		shadowOf(web).pushEntryToHistory(WALL);
		shadowOf(web).pushEntryToHistory(INCOME);
		c.onPageStarted(web, INCOME, null);
		// A load error replaces the page with the no-wifi page, and refresh then reloads the page
		// that last started, INCOME.
		c.onReceivedError(web, -2, "offline", INCOME);
		assertTrue(loaded().endsWith("no-wifi.html"));
		wall.findViewById(R.id.image_refresh).performClick();
		assertEquals(INCOME, loaded());
		// Loading about:blank first shows that the pull gesture reloads the page remembered from
		// onPageStarted, not the current URL.
		web.loadUrl("about:blank");
		PullToRefreshWebView pt = (PullToRefreshWebView) wall.findViewById(R.id.web_detail);
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 2000 }, { MotionEvent.ACTION_UP, 2000 } })
			pt.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 5, e[1], 0));
		assertEquals(INCOME, loaded());
		// Two taps on the middle of the top bar scroll the web view back to the top.
		web.scrollTo(0, 300);
		View top = wall.findViewById(R.id.relative_top);
		for (int k = 0; k < 2; k++)
			top.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, top.getWidth() / 2, 1, 0));
		assertEquals(0, web.getScrollY());
		// While there is history, back navigates the web view once and the screen stays open.
		back();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(wall.isFinishing());
		service(null);
		ActivityManager.RunningServiceInfo on = new ActivityManager.RunningServiceInfo();
		on.service = new ComponentName(app, QXService.class);
		// QXService is listed as running, so the back press that finishes the screen also stops it
		// and clears the stored task and counting flag.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(on));
		store(info("101", NOTE, "1", 60), true);
		back();
		assertTrue(wall.isFinishing());
		assertTrue(shadowOf(svc).isStoppedBySelf());
		assertEquals("", pref("APP_INFO"));
		assertFalse(counting());
	}

	@Test
	public void emptyOrStepZeroToasts() throws Exception {
		open(null);
		// ptstart expects Base64 JSON; an empty string gives the invalid-data toast.
		js.ptstart("", NOTE);
		assertEquals(s(R.string.text_wuxiaoshuju), lastToast());
		// Step 0 only shows its step_tips text and starts nothing.
		js.ptstart(b64(info("101", NOTE, "0", 60)), NOTE);
		assertEquals("tips0", lastToast());
		assertNull(next());
	}

	@Test
	public void newStepOneInstallsOrOpens() throws Exception {
		ShadowSystemProperties.override("ro.miui.ui.version.name", "V7");
		open(null);
		// Step 1 for an app that is not installed downloads it behind a progress dialog, records
		// the package in PNAME and asks before starting the installer.
		down = B.replace("page", "files") + "notepad.apk";
		js.ptstart(b64(info("101", NOTE, "1", 60)), NOTE);
		assertEquals(s(R.string.downloading2), shadowOf((ProgressDialog) dialog()).getMessage());
		assertTrue(await(() -> dialog() instanceof AlertDialog));
		assertTrue(pref("PNAME").contains(NOTE));
		assertNull(next());
		click(dialog());
		Intent i = next();
		assertEquals("application/vnd.android.package-archive", i.getType());
		assertTrue(i.getData().getPath().endsWith("/notepad.apk"));
		install(WEA);
		// Once the app is installed, the same step opens it instead, starts counting and dismisses
		// the progress dialog.
		js.ptstart(b64(info("102", WEA, "1", 30)), WEA);
		assertEquals(s(R.string.text_task_opening), shadowOf((ProgressDialog) dialog()).getMessage());
		assertTrue(await(this::counting));
		assertEquals(WEA, next().getPackage());
		assertFalse(dialog().isShowing());
	}

	@Test
	public void knownLaterStepOpensOrDownloadsOnce() throws Exception {
		done(info("101", NOTE, "1", 60), 3);
		open(null);
		// PNAME holds package names separated by spaces.
		PreferencesUtils.putString(app, P + "PNAME", NOTE + " " + WEA + " ");
		install(NOTE);
		js.ptstart(b64(info("101", NOTE, "2", 30)), NOTE);
		assertEquals(NOTE, next().getPackage());
		assertTrue(await(this::counting));
		// This socket never accepts, so a download from it hangs and stays listed in
		// sDownloadTasks.
		try (ServerSocket stall = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			String url = down = "http://127.0.0.1:" + stall.getLocalPort() + "/weather.apk";
			js.ptstart(b64(info("102", WEA, "2", 30)), WEA);
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			ProgressDialog pd = (ProgressDialog) shown.get(shown.size() - 2);
			click(shown.get(shown.size() - 1));
			assertTrue(await(() -> sDownloadTasks.contains(url)));
			// A second request for an app that is still downloading only toasts and opens no new
			// dialog.
			js.ptstart(b64(info("102", WEA, "1", 30)), WEA);
			assertEquals(s(R.string.text_task_download), lastToast());
			assertEquals(shown.size(), ShadowDialog.getShownDialogs().size());
			// The progress dialog's positive button cancels the download and clears the task set.
			pd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue(await(() -> s(R.string.text_down_cancel_2).equals(lastToast())));
			assertTrue(sDownloadTasks.isEmpty());
		}
	}

	@Test
	public void installBroadcastReportsOpened() throws Exception {
		String t = info("101", NOTE, "1", 60);
		// done posts the first report for the task before the install broadcast arrives.
		done(t, 1);
		store(t, false);
		install(NOTE);
		// An add broadcast for the stored package launches it and starts counting.
		added(NOTE);
		assertEquals(NOTE, next().getPackage());
		assertTrue(await(this::counting));
		assertEquals(s(R.string.text_shiwansanfenzhong), lastToast());
	}

	@Test
	public void serviceCountsReportsStopsRestarts() throws Exception {
		// A step_time of 0 means the first counted tick already meets the target.
		String t = info("101", NOTE, "1", 0);
		done(t, 2);
		((NewWebActivity.JsBindings) bridge(Robolectric.setupActivity(NewWebActivity.class))).openWallWind(WALL);
		assertEquals(WALL, next().getStringExtra(KEY));
		service(shadowOf(app).getNextStartedService());
		svc.onStartCommand(new Intent(), 0, 2);
		((Timer) getField(svc, "timer")).cancel();
		// A second start command must not register QXReceiver again.
		assertEquals(1, shadowOf(app).getRegisteredReceivers().stream().filter(w -> w.getBroadcastReceiver() instanceof QXReceiver).count());
		store(t, true);
		tick(NOTE, 4);
		assertEquals(4, progress());
		// A null front keeps the last faked app in front, so this tick counts again and, with the
		// target met, posts the finish notification whose intent opens INCOME.
		tick(null, 1);
		assertEquals("N101" + s(R.string.text_finish_1), notified());
		assertEquals(INCOME, shadowOf(shadowOf(nm).getNotification(110011).contentIntent).getSavedIntent().getStringExtra(KEY));
		assertFalse(counting());
		Intent blank = next();
		nm.cancelAll();
		// Creating the BlankActivity that the finish started posts the notification again after
		// cancelAll cleared it.
		Robolectric.buildActivity(BlankActivity.class, blank).create();
		notified();
		// With the package check on, a tick while another app is in front makes the service stop
		// itself.
		sCheckPName = true;
		tick("com.xiaomi.market", 1);
		assertTrue(shadowOf(svc).isStoppedBySelf());
		// USER_PRESENT restarts the service through its QXService2 action.
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		assertEquals("com.dotop.velvevex.wall.QXService2", shadowOf(app).getNextStartedService().getAction());
	}

	@Test
	public void detailNeedsUsageAccess() throws Exception {
		open(null);
		access(AppOpsManager.MODE_IGNORED);
		// The bridge call is made from another thread, as page calls are; idle then lets the
		// dialog it posts appear.
		Thread bridge = new Thread(() -> js.openWallWind(DEEP));
		bridge.start();
		bridge.join();
		idle();
		click(dialog());
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, next().getAction());
		access(AppOpsManager.MODE_ALLOWED);
		js.openWallWind(DEEP);
		Intent i = next();
		assertEquals(DEEP, i.getStringExtra(KEY));
		assertEquals(IntegralWallAty.class.getName(), i.getComponent().getClassName());
	}

	@Test
	public void checkInstalledNetworkAndReload() throws Exception {
		open(null);
		install(NOTE);
		shadowOf(web).getWebViewClient().onPageStarted(web, INCOME, null);
		// The callback reports installed as 1 or 0 along with the appid and package that were
		// passed.
		js.check_installed_app("101", NOTE);
		assertEquals("javascript:check_installed_app_callback({\"appid\":\"101\",\"installed\":1,\"packname\":\"" + NOTE + "\"})", loaded());
		js.check_installed_app("102", WEA);
		assertTrue(loaded().endsWith("({\"appid\":\"102\",\"installed\":0,\"packname\":\"" + WEA + "\"})"));
		js.setAccessNetwork();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, next().getAction());
		js.reload();
		assertEquals(INCOME, loaded());
	}

	@Test
	public void rule_signOrdersPerStep() throws Exception {
		// Each order lists uid 7, ad 101, DEV_ID d9 and step 1 in a different sequence: code 32768
		// signs "1017d91", 32769 signs "7d91011" and 32770 signs "71011d9", each followed by the
		// app secret.
		String t = info("101", NOTE, "1", 60), order[] = { "101" + "7" + "d9" + "1", "7" + "d9" + "101" + "1", "7" + "101" + "1" + "d9" };
		for (int k = 0; k < 3; k++) {
			DATA d = enc(32768 + k, t);
			assertEquals(SystemUtils.md5(order[k] + s(R.string.app_secret)), d.getParams().get("sign"));
			// Posting to the next step's URL is rejected, so each code is only valid at the URL
			// with the same index.
			assertTrue(post((k + 1) % 3, d).contains("sign error"));
			assertTrue(post(k, d).contains("\"status\":1"));
		}
	}

	@Test
	public void rule_handlersTakeTheirStepCodes() throws Exception {
		open(null);
		service(null);
		install(WEA);
		String t = info("102", WEA, "1", 30);
		Handler wh = getField(wall, "mHandler"), sh = getField(svc, "mHandler");
		// Each handler ignores codes meant for the other one: nothing starts and PNAME stays
		// empty.
		run(wall, 32770, t, wh);
		run(svc, 32768, t, sh);
		run(svc, 32769, t, sh);
		settle();
		assertNull(next());
		assertEquals("", pref("PNAME"));
		// Code 32768 on the wall handler opens the installed app and starts counting.
		run(wall, 32768, t, wh);
		assertTrue(await(this::counting));
		// NOTE is not installed here; the service handler answers this code with a notification
		// whose title is the expected text.
		run(svc, 32770, info("101", NOTE, "1", 30), sh);
		assertEquals("Note Pad step 1 is not opened yet", notified());
	}

	@Test
	public void rule_progressTargetSentOnceFailedPostOpensBlank() throws Exception {
		service(null);
		store(info("101", NOTE, "1", 1), true);
		// Ticks while another app is in front do not count, so five ticks on NOTE leave progress
		// at 5 even though the target is 1.
		tick("x.away", 2);
		tick(NOTE, 5);
		settle();
		assertEquals(5, progress());
		assertNull(next());
		// Once the server stops, the next tick's report fails and two activity starts follow.
		server.StubServer.stop();
		tick(null, 1);
		Intent[] blank = new Intent[1];
		assertTrue(await(() -> (blank[0] = next()) != null));
		assertTrue(await(() -> (blank[0] = next()) != null));
		// Ticks keep counting (5, 6, 7) but no further screen is started.
		tick(null, 1);
		settle();
		assertEquals(7, progress());
		assertNull(next());
		// Opening the last started intent shows the unfinished-task toast and ends counting.
		Robolectric.buildActivity(BlankActivity.class, blank[0]).create();
		assertTrue(await(() -> String.valueOf(lastToast()).startsWith("任务未完成")));
		assertFalse(counting());
	}

	@Test
	public void rule_awayToastOncePerAbsence() throws Exception {
		service(null);
		String t = info("101", NOTE, "1", 60);
		store(t, true);
		int n = toasts();
		// Three ticks away from the app give a single toast.
		tick("x.away", 3);
		assertEquals(n + 1, toasts());
		assertEquals("N101" + s(R.string.text_jixushiwan), lastToast());
		tick(NOTE, 1);
		tick("x.away", 2);
		// The second absence toasts once more while counting; the ticks after counting is switched
		// off add none.
		store(t, false);
		tick(null, 2);
		assertEquals(n + 2, toasts());
	}

	/**
	 * Sets the usage-stats app op for this app's uid and package.
	 */
	void access(int mode) {
		shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
				android.os.Process.myUid(), app.getPackageName(), mode);
	}

	void open(String url) {
		Intent i = new Intent(app, IntegralWallAty.class);
		if (url != null) i.putExtra(KEY, url);
		wall = Robolectric.buildActivity(IntegralWallAty.class, i).setup().get();
		js = (IntegralWallAty.JsBindings) bridge(wall);
		// Every open must start on the page given, or on WALL by default.
		assertEquals(url == null ? WALL : url, loaded());
	}

	Object bridge(Activity a) {
		// Also stores the inner web view in web, so loaded reads from the most recent bridged
		// screen.
		web = ((PullToRefreshWebView) a.findViewById(R.id.web_detail)).getRefreshableView();
		return shadowOf(web).getJavascriptInterface("koudaizhuan");
	}

	void service(Intent i) throws Exception {
		if (i == null) i = new Intent("com.dotop.velvevex.wall.QXService2").setPackage(app.getPackageName());
		// Checks that the manifest routes the intent to QXService before starting it.
		assertEquals(QXService.class.getName(), app.getPackageManager().resolveService(i, 0).serviceInfo.name);
		svc = Robolectric.buildService(QXService.class, i).create().startCommand(0, 1).get();
		Timer timer = getField(svc, "timer");
		CountDownLatch first = new CountDownLatch(1);
		// Timer runs tasks one at a time on one thread, so this latch fires only after tasks
		// already due have run; cancelling afterwards leaves tick as the only driver.
		timer.schedule(new TimerTask() { public void run() { first.countDown(); } }, 0);
		first.await();
		timer.cancel();
	}

	void tick(String front, int n) throws Exception {
		if (front != null) shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
				ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(front).setLastTimeStamp(Long.MAX_VALUE).setLastTimeUsed(++used).build());
		for (int k = 0; k < n; k++, idle())
			((TimerTask) callConstructor((Class) Class.forName(QXService.class.getName() + "$RefreshTask"), ClassParameter.from(QXService.class, svc))).run();
	}

	void added(String pkg) {
		Intent i = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
		// Checks that the manifest routes the broadcast, then calls the receiver directly.
		assertEquals(QXInstalledReceiver.class.getName(), app.getPackageManager().queryBroadcastReceivers(i, 0).get(0).activityInfo.name);
		new QXInstalledReceiver().onReceive(app, i);
		idle();
	}

	void install(String pkg) {
		// A launcher activity is registered so the app's launch intent resolves.
		ComponentName c = new ComponentName(pkg, pkg + ".Main");
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
	}

	void store(String info, boolean counting) {
		PreferencesUtils.putString(app, P + "APP_INFO", info);
		PreferencesUtils.putBoolean(app, P + "IS_COUNT", counting);
	}

	String notified() throws Exception {
		// Notification 110011 may be posted from a background thread, so it is polled for.
		assertTrue(await(() -> shadowOf(nm).getNotification(110011) != null));
		return shadowOf(nm).getNotification(110011).extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	void run(Context c, int code, String info, Handler h) {
		// The task runs synchronously here, and its result arrives as a message on the given
		// handler.
		EncryptTask task = new EncryptTask(c, code);
		task.setApp_INFO(JsonUtils.json2AppINFO(info));
		task.setmHandler(h);
		task.run();
	}

	DATA enc(int code, String info) {
		DATA[] d = new DATA[1];
		run(app, code, info, new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) { d[0] = (DATA) m.obj; }
		});
		// The handler is on the main looper, so idling delivers the message before d[0] is read.
		idle();
		return d[0];
	}

	String post(int url, DATA d) throws Exception {
		String[] r = new String[1];
		// Index 0, 1 and 2 select the download, opened and finished report URLs, matching codes
		// 32768, 32769 and 32770.
		int[] u = { R.string.text_app_down_url, R.string.text_app_opened_url, R.string.text_app_finished_url };
		OkHttpClientManager.postAsyn(s(u[url]), d.getParams(), new OkHttpClientManager.ResultCallback<String>() {
			// An error is stored as text so the wait ends on either outcome.
			public void onError(Request q, Exception e) { r[0] = "" + e; }
			public void onResponse(String a) { r[0] = a; }
		});
		assertTrue(await(() -> r[0] != null));
		return r[0];
	}

	void done(String info, int steps) throws Exception {
		// Reports steps in order, each signed with the matching code and sent to the matching URL.
		for (int k = 0; k < steps; k++)
			assertTrue(post(k, enc(32768 + k, info)).contains("\"status\":1"));
	}

	/**
	 * Gives background threads a fixed half second before running what they posted to the main
	 * looper.
	 */
	void settle() throws Exception { Thread.sleep(500); idle(); }

	static void click(Dialog d) { ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle(); }

	void back() { wall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); }
	static int toasts() { return ShadowToast.shownToastCount(); }
	static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
	static Dialog dialog() { return ShadowDialog.getLatestDialog(); }
	boolean counting() { return PreferencesUtils.getBoolean(app, P + "IS_COUNT"); }
	int progress() { return JsonUtils.json2AppINFO(pref("APP_INFO")).step_progress; }
	String pref(String k) { return PreferencesUtils.getString(app, P + k, ""); }
	Intent next() { return shadowOf(app).getNextStartedActivity(); }
	String loaded() { return shadowOf(web).getLastLoadedUrl(); }
	String s(int id) { return app.getString(id); }
	static String b64(String s) { return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP); }

	/**
	 * ad_name becomes N plus the ad id, step_tips becomes tips plus the step, and the download URL
	 * comes from down.
	 */
	String info(String ad, String pkg, String step, int time) {
		return "{\"uid\":\"7\",\"ad_id\":\"" + ad + "\",\"ad_name\":\"N" + ad + "\",\"ad_packname\":\"" + pkg + "\",\"ad_downurl\":\"" + down
				+ "\",\"step_id\":\"" + step + "\",\"step_tips\":\"tips" + step + "\",\"step_time\":" + time + "}";
	}
}
