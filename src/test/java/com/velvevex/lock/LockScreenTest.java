/*
 * Robolectric tests of the lock-screen feature against the stub server at BASE: switching it on
 * and off through the web page's JavaScript bridge, the service that starts on boot and opens
 * LockScreenActivity on screen-off, the ad list DBManager stores with its show counts, picture
 * downloads, drag targets on the lock view and the hourly unlock report. setUp clears static
 * singletons and starts the server so each test begins fresh. tearDown waits for pending HTTP
 * calls and restores the time zone that clock changes. The private helpers chain: firstScreenOff
 * enables the preference, boots, creates the service and sends screen-off, and serverScreenOff
 * adds a fetch from the server first.
 */
package com.velvevex.lock;

import android.app.*;
import android.content.*;
import android.net.*;
import android.os.*;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.*;
import android.widget.*;

import com.velvevex.lock.main.*;
import com.velvevex.lock.model.*;
import com.velvevex.lock.service.*;
import com.velvevex.lock.utils.*;
import com.velvevex.lock.view.*;
import com.velvevex.zkb.R;
import com.velvevex.zkb.TestSupport;
import com.velvevex.zkb.activity.NewWebActivity;
import com.velvevex.zkb.pulltorefresh.PullToRefreshWebView;
import com.velvevex.zkb.task.LockScreenTask;

import dotop.yyz_library.utils.PreferencesUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.*;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.*;

import static com.velvevex.zkb.TestSupport.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
	/**
	 * Base URL of the stub server that TestSupport starts on port 18080.
	 */
	private static final String BASE = "http://127.0.0.1:18080/";
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Each of these classes keeps a static mInstance; nulling it by reflection means the next
		// use builds a new object for this test's application, so nothing carries over from an
		// earlier test.
		for (Class<?> c : new Class<?>[]{SubmitUtils.class, DataUtils.class, DownloadUtils.class, LockScreenApplication.class, LockScreenService.class}) {
			Field f = c.getDeclaredField("mInstance");
			f.setAccessible(true);
			f.set(null, null);
		}
		app = RuntimeEnvironment.getApplication();
		TestSupport.startServer();
		// Tests start on a connected wifi network; wifi(false) switches to a non-wifi type later.
		wifi(true);
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.drain();
		// Passing null restores the default time zone, undoing clock for the next test.
		TimeZone.setDefault(null);
	}

	@Test
	public void webBridgeTurnsLockScreenOnAndOff() throws Exception {
		// Deleting ad 302's picture first means its existence later proves this test downloaded
		// it.
		File pic = new File(Environment.getExternalStorageDirectory(), ".yyz/ad-302.png");
		pic.delete();
		// The database starts with ad 301 at 3 shows and ad 900 at 0.
		new DBManager(app).updateAdList(Arrays.asList(ad("301", 3, BASE + "files/ad-301.png"), ad("900", 0, null)));
		NewWebActivity.JsBindings js = (NewWebActivity.JsBindings) shadowOf(((PullToRefreshWebView) Robolectric.setupActivity(NewWebActivity.class)
				.findViewById(R.id.web_detail)).getRefreshableView()).getJavascriptInterface("koudaizhuan");
		// Switching on through the bridge starts LockScreenService, which service() then creates
		// from the started intent.
		js.controlLockScreen("1");
		ServiceController<LockScreenService> service = service();
		fetched();
		// The fetch appends the server's ad 302 with 5 shows while 301 and 900 keep their counts;
		// the screen-off intent carries only ads with shows left, so 301:3,900:0,302:5 becomes
		// 301:3,302:5.
		assertEquals("301:3,900:0,302:5", ids(new DBManager(app).getAdList()));
		assertTrue(pic.exists());
		assertEquals("301:3,302:5", ids(screenOff().<Advertisement>getParcelableArrayListExtra("LockScreen")));
		ActivityManager.RunningServiceInfo r = new ActivityManager.RunningServiceInfo();
		r.service = new ComponentName(app, LockScreenService.class);
		// The shadow activity manager reports the service as running, and earlier start intents
		// are cleared; switching off must then make the service stop itself.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(r));
		shadowOf(app).clearStartedServices();
		js.controlLockScreen("0");
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		// A fresh service is created only to read its keyguard lock; with the preference no longer
		// set, screen-off and boot start nothing and leave the keyguard enabled.
		KeyguardManager.KeyguardLock keyguard = ReflectionHelpers.getField(service().get(), "mKeyguardLock");
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		boot();
		assertTrue(shadowOf(keyguard).isEnabled());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(shadowOf(app).getNextStartedService());
		// Setting the preference back makes boot start the service again, which service() asserts.
		PreferencesUtils.putBoolean(app, "lockScreen", true);
		boot();
		assertNotNull(service());
	}

	@Test
	public void screenOffShowsAdsAndCountsShows() throws Exception {
		// Before any fetch, the first screen-off carries three ads with id 2020 and 5 shows each,
		// and the three pictures from src/main/assets are copied byte for byte into .yyz on
		// external storage.
		assertEquals("2020:5,2020:5,2020:5", ids(firstScreenOff().<Advertisement>getParcelableArrayListExtra("LockScreen")));
		for (String n : new String[]{"a.png", "b.png", "c.png"}) {
			File copy = new File(Environment.getExternalStorageDirectory(), ".yyz/" + n);
			assertTrue(await(() -> copy.exists() && Arrays.equals(Files.readAllBytes(Paths.get("src/main/assets", n)), Files.readAllBytes(copy.toPath()))));
		}
		LockScreenTask.start(app);
		fetched();
		Intent intent = screenOff();
		LockScreenActivity a = open(intent);
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// After a fetch the pager holds one page per ad with shows left, two here, and each page's
		// image must have a drawable.
		assertTrue(await(() -> pager.getChildCount() == 2 && picture(pager, 0) && picture(pager, 1)));
		View down = a.findViewById(R.id.arrow_down_img), up = a.findViewById(R.id.arrow_up_img), guide = a.findViewById(R.id.lock_guide);
		// Visibilities are compared as one joined string: on the first page the down arrow is
		// invisible while the up arrow and the guide are visible.
		assertEquals(View.INVISIBLE + "" + View.VISIBLE + View.VISIBLE, "" + down.getVisibility() + up.getVisibility() + guide.getVisibility());
		// The guide's OK button hides the guide.
		a.findViewById(R.id.guide_ok).performClick();
		assertEquals(View.GONE, guide.getVisibility());
		pager.setCurrentItem(1);
		// On the last page the arrows swap.
		assertEquals(View.VISIBLE + "" + View.INVISIBLE, "" + down.getVisibility() + up.getVisibility());
		// Stored show counts after both pages were viewed.
		assertEquals("301:20,302:4", ids(new DBManager(app).getAdList()));
		// The guide stays hidden when the lock screen opens again.
		assertEquals(View.GONE, open(intent).findViewById(R.id.lock_guide).getVisibility());
	}

	@Test
	public void unlockTargetClosesAndReports() throws Exception {
		// At 10 o'clock, dragging the knob onto child 3 unlocks: the activity finishes, today's
		// 10:00 slot is marked, and the server's income page shows one unlock for that hour.
		clock(10);
		LockScreenActivity a = open(serverScreenOff());
		drag(a, 3);
		assertTrue(a.isFinishing());
		assertTrue(await(() -> slot(0, 10)));
		assertTrue(income().contains(" 10:00: 1<"));
	}

	@Test
	public void otherTargetOpensTheAd() throws Exception {
		Intent intent = serverScreenOff();
		LockScreenActivity a = open(intent);
		drag(a, 4);
		Intent web = shadowOf(app).getNextStartedActivity();
		// Child 4 opens the ad's page in NewWebActivity; class, URL, name and back extras are
		// compared as one joined string.
		assertEquals(NewWebActivity.class.getName() + BASE + "page/income.html|Daily bonus|back",
				web.getComponent().getClassName() + web.getStringExtra("abc_url") + "|" + web.getStringExtra("ad_name") + "|" + web.getStringExtra("back"));
		assertTrue(a.isFinishing());
		ViewGroup lock = (ViewGroup) a.findViewById(R.id.lock_view);
		// A tap on the knob without moving opens nothing; the server must then show one action
		// recorded for ad 301.
		touch(lock, MotionEvent.ACTION_DOWN, lock.getChildAt(2));
		touch(lock, MotionEvent.ACTION_UP, lock.getChildAt(2));
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(await(() -> income().contains("ad 301 actions: 1<")));
		// Opening the ad again on wifi ends in an ACTION_VIEW intent for the downloaded lockad.apk
		// and a notification, id 22202, whose title names the file.
		drag(open(intent), 4);
		assertTrue(await(() -> shadowOf(app).peekNextStartedActivity() != null));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertTrue(install.getAction().equals(Intent.ACTION_VIEW) && install.getData().getPath().endsWith("/lockad.apk"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(nm).getNotification(22202).extras.getString("android.title").contains("lockad.apk"));
		// Without wifi the drag asks first in a dialog and keeps the activity open; the negative
		// button finishes it, starts nothing and adds no notification, so the count stays at 1.
		wifi(false);
		LockScreenActivity c = open(intent);
		drag(c, 4);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing() && !c.isFinishing());
		dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(c.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(1, shadowOf(nm).size());
	}

	@Test
	public void keysDoNothingAndClockShows() throws Exception {
		clock(10);
		LockScreenActivity a = open(firstScreenOff());
		TextView time = (TextView) a.findViewById(R.id.lock_time);
		// clock(10) sets the local time to about 10:35, so the clock text starts with 10:3; after
		// clock(15) a TIME_TICK broadcast refreshes it to 15:3.
		assertTrue(time.getText().toString().startsWith("10:3"));
		assertTrue(((TextView) a.findViewById(R.id.lock_date)).getText().toString().startsWith(new SimpleDateFormat("MM月dd日").format(new Date())));
		clock(15);
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle();
		assertTrue(time.getText().toString().startsWith("15:3"));
		// Back, menu and the volume keys are consumed by onKeyDown and by dispatch, and the lock
		// screen stays open.
		for (int k : new int[]{KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN}) {
			assertTrue(a.onKeyDown(k, new KeyEvent(KeyEvent.ACTION_DOWN, k)));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, k));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, k));
		}
		assertFalse(a.isFinishing());
		shadowOf(app).clearStartedServices();
		// Home instead sends LOCK_ACTION to LockScreenService.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
		Intent lock = shadowOf(app).getNextStartedService();
		assertEquals(LockScreenService.class.getName() + LockScreenService.LOCK_ACTION, lock.getComponent().getClassName() + lock.getAction());
	}

	@Test
	public void dragPastTheRingStopsOnItsLine() throws Exception {
		LockScreenActivity a = open(firstScreenOff());
		ViewGroup lock = (ViewGroup) a.findViewById(R.id.lock_view);
		View c = lock.getChildAt(2), u = lock.getChildAt(3);
		// cx, cy is the knob's centre; dx, dy points from it to a spot a sixth of the way down
		// child 3. Releasing at five times that vector, far past the target, must still count as a
		// drop on it and finish the activity.
		float cx = lock.getWidth() / 2, cy = c.getTop() + c.getWidth() / 2, dx = (u.getLeft() + u.getRight()) / 2f - cx, dy = u.getTop() + u.getHeight() / 6f - cy;
		touch(lock, MotionEvent.ACTION_DOWN, c);
		for (int action : new int[]{MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, cx + 5 * dx, cy + 5 * dy, 0));
		}
		idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void failedPictureIsSkippedAndTheRestStillLoad() throws Exception {
		boolean[] done = {false};
		// The missing none.png fails, but the finish listener still fires once the list ends, and
		// ad-302.png is saved at the path getPath gives for its URL.
		DownloadUtils.getInstance(app).setOnFinishListening(() -> done[0] = true);
		DownloadUtils.getInstance(app).startDownloadImage(new ArrayList<>(Arrays.asList(BASE + "files/none.png", BASE + "files/ad-302.png")));
		assertTrue(await(() -> done[0]));
		assertTrue(new File(DownloadUtils.getPath(BASE + "files/ad-302.png")).exists());
	}

	@Test
	public void lockWindowKeepsIndexAcrossAds() {
		// A null list is accepted before the views are built.
		DownloadUtils.getInstance(app).startDownloadImage(null);
		List<Advertisement> ads = Arrays.asList(ad("a", 20, "a.png"), ad("b", 20, "b.png"), ad("c", 20, "c.png"));
		// Each pair is a stored M_INDEX and the position of the ad whose id setPageData must
		// publish in LOCK_SCREEN_AD_ID: 1 gives 1, 3 gives 1, 5 gives 2 and 6 gives 0.
		for (int[] c : new int[][]{{1, 1}, {3, 1}, {5, 2}, {6, 0}}) {
			PreferencesUtils.putInt(app, "M_INDEX", c[0]);
			new LockWindowView(app).setPageData(ads);
			assertEquals(ads.get(c[1]).getAd_id(), LockScreenUtils.LOCK_SCREEN_AD_ID);
		}
	}

	@Test
	public void showCountGoesDownToZero() {
		DBManager db = new DBManager(app);
		// Counting a show takes a from 2 to 1, leaves b at 0 rather than going negative, and an
		// unknown id zz changes nothing.
		db.updateAdList(Arrays.asList(ad("a", 2, null), ad("b", 0, null)));
		db.upDateAdvShowTime("a");
		db.upDateAdvShowTime("b");
		db.upDateAdvShowTime("zz");
		assertEquals("a:1,b:0", ids(db.getAdList()));
	}

	@Test
	public void submitPicksTheHourSlot() throws Exception {
		SubmitUtils s = SubmitUtils.getInstance(app);
		String url = app.getString(R.string.put_unlock_url);
		// At 7 o'clock a submit empties the ad list.
		clock(7);
		new DBManager(app).updateAdList(Arrays.asList(ad("a", 2, null)));
		s.submit(url);
		assertEquals(0, new DBManager(app).getAdList().size());
		clock(23);
		// Preferences in the com.velvevex.lock file: load count 1, current time set to yesterday's
		// 23:00 and that timestamp's key marked true.
		app.getSharedPreferences("com.velvevex.lock", 0).edit().putInt("key_load_count", 1).putLong("key_current_time", at(-1, 23))
				.putBoolean("" + at(-1, 23), true).apply();
		s.submit(url);
		// At 23 the submit marks today's 23:00 slot, refills the list with two ads and clears
		// yesterday's mark.
		assertTrue(await(() -> slot(0, 23) && new DBManager(app).getAdList().size() == 2));
		assertFalse(slot(-1, 23));
		// A second submit in the same hour is not counted again: after a short wait the server
		// still shows 1 for 23:00.
		s.submit(url);
		Thread.sleep(300);
		assertTrue(income().contains(" 23:00: 1<"));
	}

	/**
	 * Builds an Advertisement with only id, show count and picture set.
	 */
	private static Advertisement ad(String id, int show, String pic) {
		Advertisement a = new Advertisement();
		a.setAd_id(id);
		a.setAd_show(show);
		a.setAd_pic(pic);
		return a;
	}

	/**
	 * Joins id:show pairs with commas, for example 301:3,302:5; substring(1) drops the leading
	 * comma, so the list must not be empty.
	 */
	private static String ids(List<Advertisement> list) {
		StringBuilder b = new StringBuilder();
		for (Advertisement a : list) b.append(",").append(a.getAd_id()).append(":").append(a.getAd_show());
		return b.substring(1);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Connected network of type wifi when on, otherwise type 0, the mobile type.
	 */
	private void wifi(boolean on) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, on ? ConnectivityManager.TYPE_WIFI : 0, 0, true, true));
	}

	private void boot() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
	}

	/**
	 * Takes the next started service intent, which must target LockScreenService, and creates the
	 * service from it.
	 */
	private ServiceController<LockScreenService> service() {
		Intent i = shadowOf(app).getNextStartedService();
		assertEquals(LockScreenService.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildService(LockScreenService.class, i).create();
	}

	/**
	 * The screen-off broadcast must start LockScreenActivity; its intent carries the ad list for
	 * the tests to read or reopen.
	 */
	private Intent screenOff() {
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(LockScreenActivity.class.getName(), i.getComponent().getClassName());
		return i;
	}

	private Intent firstScreenOff() {
		PreferencesUtils.putBoolean(app, "lockScreen", true);
		boot();
		service();
		return screenOff();
	}

	private Intent serverScreenOff() throws Exception {
		firstScreenOff();
		LockScreenTask.start(app);
		fetched();
		return screenOff();
	}

	/**
	 * Waits until the download helper holds two files, the number of ads in the server's list.
	 */
	private void fetched() throws Exception {
		assertTrue(await(() -> DownloadUtils.getInstance(app).getmFiles().size() == 2));
	}

	/**
	 * Builds the activity through resume and runs posted work; it must not finish on opening.
	 */
	private static LockScreenActivity open(Intent i) {
		LockScreenActivity a = Robolectric.buildActivity(LockScreenActivity.class, i).setup().get();
		idle();
		assertFalse(a.isFinishing());
		return a;
	}

	private static boolean picture(ViewPager pager, int i) {
		return ((ImageView) pager.getChildAt(i).findViewById(R.id.item_img)).getDrawable() != null;
	}

	/**
	 * Presses child 2, the knob, moves onto the centre of the target child and releases there.
	 */
	private static void drag(LockScreenActivity a, int target) {
		ViewGroup lock = (ViewGroup) a.findViewById(R.id.lock_view);
		touch(lock, MotionEvent.ACTION_DOWN, lock.getChildAt(2));
		touch(lock, MotionEvent.ACTION_MOVE, lock.getChildAt(target));
		touch(lock, MotionEvent.ACTION_UP, lock.getChildAt(target));
		idle();
	}

	/**
	 * One-pointer event at the view's centre; getLeft and getTop are relative to the parent, which
	 * matches the coordinates the group receives.
	 */
	private static void touch(ViewGroup g, int action, View v) {
		g.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (v.getLeft() + v.getRight()) / 2f, (v.getTop() + v.getBottom()) / 2f, 0));
	}

	private static void clock(int hour) {
		// Adding floorMod(2100000 - now, one day) to now lands on 00:35 UTC of some day, rounded
		// down to the minute; the offset then subtracts 12 hours and adds hour - 12, so the local
		// clock reads about hour:35.
		long off = Math.floorMod(2100000L - System.currentTimeMillis(), 86400000L) / 60000 * 60000 - 43200000L;
		TimeZone.setDefault(new SimpleTimeZone((int) (off + (hour - 12) * 3600000L), "T"));
	}

	private static long at(int day, int hour) {
		Calendar c = Calendar.getInstance();
		// Today plus day at hour:00:00; Calendar.set leaves the current milliseconds, so the
		// division drops them and the value matches a whole-second key.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE) + day, hour, 0, 0);
		return c.getTimeInMillis() / 1000 * 1000;
	}

	private boolean slot(int day, int hour) {
		// Reads the slot mark from the lock package's own preferences, keyed by the timestamp at
		// gives.
		return com.velvevex.lock.priv.PreferencesUtils.getBoolean(app, String.valueOf(at(day, hour)), false);
	}

	private static String income() throws Exception {
		// The \A delimiter makes the whole page one token, so next returns all of it.
		return new Scanner(new URL(BASE + "page/income.html").openStream(), "UTF-8").useDelimiter("\\A").next();
	}
}
