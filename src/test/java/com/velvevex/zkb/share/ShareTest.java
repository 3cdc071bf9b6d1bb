/*
 * Tests the share flow reached from the JavaScript bridges of MainActivity and NewWebActivity: a
 * dialog holding a GridView of targets, the Sina edit screen, multi-picture posts to the moments
 * screen, the business-card bar and the authorize page adapters. No platform client is installed
 * on the emulated device, so each platform share ends in a ShareSDK log line beginning with "no
 * <platform> client". sharedTo reads that line back together with the text that was sent. Picture
 * downloads come from the local server, so tests that use them start it and poll with
 * TestSupport.await.
 */
package com.velvevex.zkb.share;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvevex.zkb.R;
import com.velvevex.zkb.TestSupport;
import com.velvevex.zkb.activity.MainActivity;
import com.velvevex.zkb.activity.NewWebActivity;
import com.velvevex.zkb.base.QXApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest implements I_ContentValue {

	static final String F = "http://127.0.0.1:18080/files/", URL = "http://127.0.0.1:18080/page/home.html", PIC = F + "ad-301.png";
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by web(); businessCardBar reads views from it after the bridge call.
	 */
	NewWebActivity web;

	@Test
	public void friendInviteGridSharesToEachPlatform() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		((MainActivity.JsBindings) js(home)).friendInvite("T", URL, PIC, "home");
		GridView g = grid();
		assertEquals(6, g.getAdapter().getCount());
		clickToast(g, 0, R.string.share_failed);
		sharedTo("Wechat", "home");
		NewWebActivity.JsBindings js = web();
		js.friendInvite("T", URL, PIC, "web");
		g = grid();
		assertEquals(6, g.getAdapter().getCount());
		// Index 2 is null because that cell opens the Sina screen, which has its own test, and
		// cell 5 copies the link, so the loop skips both.
		String[] platforms = { "Wechat", "WechatMoments", null, "QQ", "QZone" };
		for (int i : new int[] { 0, 1, 3, 4 }) {
			clickToast(g, i, R.string.share_failed);
			sharedTo(platforms[i], "web");
		}
		// The listener toasts on completion or cancel whatever arguments it gets, so nulls are
		// enough here.
		SharePlatformListener l = new SharePlatformListener(app);
		l.onComplete(null, 0, null);
		assertEquals(app.getString(R.string.share_succeed), TestSupport.lastToast());
		l.onCancel(null, 0);
		assertEquals(app.getString(R.string.share_cancel), TestSupport.lastToast());
	}

	@Test
	public void sinaItemOpensSinaScreen() throws Exception {
		TestSupport.startServer();
		web().friendInvite("T", URL, PIC, "sina");
		click(grid(), 2);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(SinaShareActivity.class.getName(), intent.getComponent().getClassName());
		SinaShareActivity s = Robolectric.buildActivity(SinaShareActivity.class, intent).setup().get();
		EditText et = (EditText) s.findViewById(R.id.et_content);
		// The edit box is filled with the invite text, a fixed label and the link, in that order.
		assertEquals("sina详情点击： " + URL, et.getText().toString());
		ImageView iv = (ImageView) s.findViewById(R.id.image_icon);
		// The preview picture is fetched from PIC in the background, so its drawable is polled
		// for.
		assertTrue(TestSupport.await(() -> iv.getDrawable() != null));
		et.setText("edited");
		s.findViewById(R.id.btn_share_to_sina).performClick();
		// The share sends the edited text, not the text the screen was opened with.
		sharedTo("SinaWeibo", "edited");
		assertTrue(TestSupport.await(() -> app.getString(R.string.share_failed).equals(TestSupport.lastToast())));
		// A broadcast with action zkb makes the screen show its result dialog; pressing the
		// negative button then finishes the screen.
		s.sendBroadcast(new Intent("zkb"));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(texts(d.getWindow().getDecorView()).contains("分享成功"));
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(s.isFinishing());
		// A fresh instance is needed because the first one is already finishing.
		SinaShareActivity s2 = Robolectric.buildActivity(SinaShareActivity.class, intent).setup().get();
		s2.findViewById(R.id.image_back).performClick();
		assertTrue(s2.isFinishing());
	}

	@Test
	public void copyItemCopiesLink() throws Exception {
		web().friendInvite("T", URL, PIC, "copy");
		clickToast(grid(), 5, R.string.copy_success);
		assertEquals(URL, clip());
	}

	@Test
	public void v3FriendInviteSharesEachEntry() throws Exception {
		NewWebActivity.JsBindings js = web();
		js.v3_friendInvite(URLEncoder.encode("{\"timeline\":{\"text\":\"tl\",\"url\":\"u1\"},\"weixin\":{\"text\":\"wx\",\"url\":\"u2\"},"
				+ "\"qq\":{\"text\":\"qq\",\"url\":\"u3\"},\"qzone\":{\"text\":\"qz\",\"url\":\"u4\"}}", "UTF-8"));
		GridView g = grid();
		String[][] want = { { "Wechat", "wx" }, { "WechatMoments", "tl" }, null, { "QQ", "qq" }, { "QZone", "qz" } };
		for (int i : new int[] { 0, 1, 3, 4 }) {
			click(g, i);
			sharedTo(want[i][0], want[i][1]);
		}
		click(g, 5);
		assertEquals("u2", clip());
		js.v3_friendInvite_2(URLEncoder.encode("{\"timeline\":{\"text\":\"t2\"},\"weixin\":{\"text\":\"w2\"}}", "UTF-8"));
		g = grid();
		// The _2 variant builds a grid with only the two entries it was given, weixin first.
		assertEquals(2, g.getAdapter().getCount());
		click(g, 0);
		sharedTo("Wechat", "w2");
		click(g, 1);
		sharedTo("WechatMoments", "t2");
	}

	@Test
	public void invateAticleSharesPicturesToMoments() throws Exception {
		TestSupport.startServer();
		NewWebActivity.JsBindings js = web();
		// Picture URLs are joined with a pipe, so the progress text counts 2; without the
		// messaging app installed the flow stops with the not-installed toast.
		js.invateAticle("T", URL, PIC + "|" + F + "ad-302.png", "pics");
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(TestSupport.await(() -> app.getString(R.string.text_no_install_wechat).equals(TestSupport.lastToast())));
		assertTrue(texts(pd.getWindow().getDecorView()).contains(String.format(app.getString(R.string.text_pic_progress), 2)));
		installWechat();
		// The one-argument form takes JSON; its escaped text decodes to one character, and the
		// description becomes text, a space and the url.
		js.invateAticle("{\"text\":\"\\u4f60\",\"pic\":\"" + PIC + "|" + F + "ad-302.png\",\"url\":\"" + URL + "\"}");
		Intent i = startedMoments(2);
		assertEquals("你 " + URL, i.getStringExtra("Kdescription"));

		final List<Integer> got = new ArrayList<Integer>();
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(msg.what);
			}
		};
		// Port 0 picks any free port and a backlog of 1 is enough for the single request this
		// server answers.
		try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			new Thread(() -> {
				try (Socket c = cut.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(c.getInputStream()));
					// Reading until the blank line consumes the request headers before the reply
					// is written.
					while (!request.readLine().isEmpty()) {
					}
					// The chunked header announces 0x400 bytes but only a few follow before the
					// socket closes, so this download breaks partway through.
					c.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\npartial".getBytes());
				} catch (IOException e) {
				}
			}).start();
			// The list mixes a good picture, a null entry and the truncated one; four messages are
			// expected, two downloading, one fail and one finish, and the broken file is not left
			// on disk.
			new ImageDownloder(QXApplication.APP_FOLDER_PATH + File.separator, new ArrayList<String>(Arrays.asList(PIC, null,
					"http://127.0.0.1:" + cut.getLocalPort() + "/cut.png")), new MyDownloadStateListener(h)).startDownload();
			assertTrue(TestSupport.await(() -> got.size() == 4));
		}
		assertEquals(Arrays.asList(MUL_SHARE_DONLOADING, MUL_SHARE_DONLOADING, MUL_SHARE_FAIL, MUL_SHARE_FINISH), got);
		assertFalse(new File(QXApplication.APP_FOLDER_PATH, "cut.png").exists());
	}

	@Test
	public void shareMomentsAndGiftShare() throws Exception {
		TestSupport.startServer();
		installWechat();
		NewWebActivity.JsBindings js = web();
		// A single picture is sent, so the moments intent carries one stream.
		js.shareMoments(PIC, "moment");
		assertEquals("moment", startedMoments(1).getStringExtra("Kdescription"));
		js.giftShare("T", URL, PIC, "gift");
		sharedTo("Wechat", "gift");
		assertEquals(app.getString(R.string.share_failed), TestSupport.lastToast());
	}

	@Test
	public void businessCardBar() throws Exception {
		installWechat();
		// Passing text and a link to showBottomView makes the bottom bar visible; both values
		// reappear in the description below.
		web().showBottomView("card", URL);
		assertEquals(View.VISIBLE, web.findViewById(R.id.linearBottom).getVisibility());
		web.findViewById(R.id.btn_change).performClick();
		// The first WebView in the view tree is the one behind the bar buttons.
		WebView wv = find(web.getWindow().getDecorView(), WebView.class);
		assertEquals("javascript:changeBusinessCard()", shadowOf(wv).getLastLoadedUrl());
		// These fields give the web view a 320 by 400 frame without a layout pass, so the
		// screenshot taken on save has a non-empty size.
		ReflectionHelpers.setField(wv, "mRight", 320);
		ReflectionHelpers.setField(wv, "mBottom", 400);
		web.findViewById(R.id.btn_save).performClick();
		assertEquals(app.getString(R.string.save_screenshot), TestSupport.lastToast());
		// The share after saving runs as delayed work, so the clock is advanced 300 ms before the
		// started intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Intent i = startedMoments(1);
		assertEquals("card " + URL, i.getStringExtra("Kdescription"));
		Uri png = i.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
		assertTrue(png.getPath().endsWith(".png") && new File(png.getPath()).length() > 0);
		boolean scanned = false;
		for (Intent b : shadowOf(app).getBroadcastIntents()) {
			// Every broadcast is scanned because the media scan request for the screenshot does
			// not have to be the last one.
			scanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(b.getAction()) && png.equals(b.getData());
		}
		assertTrue(scanned);
	}

	@Test
	public void sinaWithoutAccountAuthorizes() throws Exception {
		ShareContent c = new ShareContent();
		c.text = "x";
		// With no authorized account the share stops at authorization: a failure toast appears and
		// no "to share" log line is written.
		SharePlatformUtils.shareToSinaWeibo(app, c);
		assertEquals(app.getString(R.string.authorize_failed), TestSupport.lastToast());
		assertFalse(lastShareLog().contains("to share"));
	}

	@Test
	public void authorizePageAdapters() throws Exception {
		// The activity is only built, not created; the adapters need it only as a host for their
		// views.
		Activity a = Robolectric.buildActivity(Activity.class).get();
		for (cn.sharesdk.framework.authorize.AuthorizeAdapter ad : Arrays.asList(new KDZShareAdapter(), new QXShareAdapter())) {
			ad.setActivity(a);
			ad.onCreate();
			assertEquals(View.GONE, ad.getTitleLayout().getVisibility());
			// onCreate hides the title bar and starts a slide animation on the container of the
			// body view.
			assertTrue(((View) ad.getBodyView().getParent()).getAnimation() instanceof TranslateAnimation);
		}
	}

	private NewWebActivity.JsBindings web() {
		web = Robolectric.buildActivity(NewWebActivity.class, new Intent(app, NewWebActivity.class).putExtra("url", URL)).setup().get();
		return (NewWebActivity.JsBindings) js(web);
	}

	private static Object js(Activity a) {
		// Looks up the first WebView depth-first and returns the bridge registered under
		// koudaizhuan, or null if none is registered.
		return shadowOf(find(a.getWindow().getDecorView(), WebView.class)).getJavascriptInterface("koudaizhuan");
	}

	private static GridView grid() {
		// Uses the most recent dialog, so it must be called right after the bridge call that
		// opened the grid.
		return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class);
	}

	private static void click(GridView g, int i) {
		// The cell view comes from the adapter and the position doubles as the item id.
		g.performItemClick(g.getAdapter().getView(i, null, g), i, i);
	}

	private void clickToast(GridView g, int i, int toast) {
		// Resetting first means a toast left over from an earlier click cannot satisfy the
		// assertion.
		ShadowToast.reset();
		click(g, i);
		assertEquals(app.getString(toast), TestSupport.lastToast());
	}

	private static String lastShareLog() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ShareSDK");
		// Fails with an index error if nothing has been logged under the ShareSDK tag yet.
		return logs.get(logs.size() - 1).msg;
	}

	private static void sharedTo(String platform, String text) {
		String log = lastShareLog();
		// The log itself is the failure message, so a mismatch shows what was actually shared.
		assertTrue(log, log.startsWith("no " + platform + " client") && log.contains("text=" + text));
	}

	private String clip() {
		return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
	}

	private void installWechat() {
		PackageInfo p = new PackageInfo();
		p.packageName = "com.tencent.mm";
		// Registering a package under that name is enough for the app to treat the messaging
		// client as installed.
		shadowOf(app.getPackageManager()).installPackage(p);
	}

	private Intent startedMoments(int pictures) throws Exception {
		final Intent[] i = new Intent[1];
		// The moments intent can be started from a background thread after picture downloads
		// finish, so the queue is polled.
		assertTrue(TestSupport.await(() -> (i[0] = shadowOf(app).getNextStartedActivity()) != null));
		assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", i[0].getComponent().getClassName());
		assertEquals(Intent.ACTION_SEND_MULTIPLE, i[0].getAction());
		assertEquals(pictures, i[0].getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
		return i[0];
	}

	/**
	 * Collects the text of every TextView in the tree, each followed by a newline; the tests only
	 * use contains on the result.
	 */
	private static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "\n";
		}
		StringBuilder s = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return s.toString();
	}

	/**
	 * Pre-order depth-first search that returns the first view of the given type, the root
	 * included, or null.
	 */
	private static <T extends View> T find(View v, Class<T> c) {
		if (c.isInstance(v)) {
			return c.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), c);
			if (t != null) {
				return t;
			}
		}
		return null;
	}
}
