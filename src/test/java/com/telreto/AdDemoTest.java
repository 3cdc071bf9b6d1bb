/*
 * Robolectric tests that drive MainActivity's ad and points buttons and check the results through
 * views, dialogs and captured log lines. Each test builds the activity with setup and presses
 * buttons through click, which runs queued main-looper work so that posted results land before the
 * asserts. The tests then read the points label, the banner view's children or ShadowLog. The last
 * test calls the listener and receiver classes directly and checks that the wall activity and the
 * broadcast receiver are wired in the manifest.
 */
package com.telreto;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telreto.view.AdView;
import com.velvevex.zkb.MDWallActivity;
import com.velvevex.zkb.R;
import com.velvevex.zkb.ScoreReciver;
import com.velvevex.zkb.ZMReceiver;
import com.velvevex.zkb.listener.MyDListener;
import com.velvevex.zkb.listener.MyXGIOperateCallback;
import com.velvevex.zkb.listener.MyYeeguoScoreOnListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdDemoTest {

	/**
	 * Every button the layout must wire; the first test checks each is a Button with a click
	 * listener attached.
	 */
	private static final int[] BUTTONS = {R.id.pop_ad_button, R.id.banner_ad_button, R.id.full_pop_ad_button,
			R.id.close_ad_button, R.id.points_wall_button, R.id.points_wall_extra_button, R.id.query_points_button,
			R.id.award_points_button, R.id.spend_points_button, R.id.reset_points_button};

	private static void click(Activity a, int id) {
		// performClick returns true only when a listener handled the click; idling the main looper
		// afterwards runs any work that handler posted, so the caller's assertions see its effect.
		assertTrue(a.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Scans every log line captured so far in the test; tag and message must both match exactly,
	 * so a message with extra text counts as absent.
	 */
	private static boolean logged(String tag, String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.tag.equals(tag) && item.msg.equals(msg)) {
				return true;
			}
		}
		return false;
	}

	private static String label(Activity a) {
		return ((TextView) a.findViewById(R.id.points_label)).getText().toString();
	}

	@Test
	public void opensWithButtonsLabelAndBannerThatFollowsTheScreen() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		for (int id : BUTTONS) {
			assertTrue(a.findViewById(id) instanceof Button);
			assertTrue(a.findViewById(id).hasOnClickListeners());
		}
		// Before any query the label already carries the points prefix.
		assertTrue(label(a).startsWith("积分："));
		AdView adView = (AdView) a.findViewById(R.id.adview);
		assertEquals(View.VISIBLE, adView.getVisibility());
		// Stopping the activity hides the banner and restarting shows it again, so the banner
		// follows the activity's own visibility.
		c.pause().stop();
		assertEquals(View.GONE, adView.getVisibility());
		c.restart().start().resume();
		assertEquals(View.VISIBLE, adView.getVisibility());
		// With a banner shown, destroying the activity must leave the AdView with no children.
		click(a, R.id.banner_ad_button);
		c.pause().stop().destroy();
		assertEquals(0, adView.getChildCount());
	}

	@Test
	public void adButtonsShowPlaceholdersAndCloseHidesAll() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(a, R.id.pop_ad_button);
		// getLatestDialog returns the dialog created last, so this reference is the pop ad's
		// dialog.
		Dialog pop = ShadowDialog.getLatestDialog();
		assertTrue(pop.isShowing());
		click(a, R.id.banner_ad_button);
		AdView adView = (AdView) a.findViewById(R.id.adview);
		assertEquals(1, adView.getChildCount());
		// The banner is a single TextView whose text includes the ad id string.
		assertTrue(((TextView) adView.getChildAt(0)).getText().toString().contains("WDsHZgJsAGI="));
		click(a, R.id.full_pop_ad_button);
		Dialog full = ShadowDialog.getLatestDialog();
		// Opening the full-screen ad creates a second dialog and leaves the first one showing, so
		// close must dismiss both.
		assertTrue(full != pop && full.isShowing() && pop.isShowing());
		// Close also empties the banner view.
		click(a, R.id.close_ad_button);
		assertFalse(pop.isShowing());
		assertFalse(full.isShowing());
		assertEquals(0, adView.getChildCount());
	}

	@Test
	public void bothPointsWallButtonsOpenTheWall() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(a, R.id.points_wall_button);
		// Logs build up over the test, so each assertion looks for its own exact message; the
		// extra button logs the same call with one more argument.
		assertTrue(logged("telreto", "showPointsWall UjFVN1U0Uz8="));
		click(a, R.id.points_wall_extra_button);
		assertTrue(logged("telreto", "showPointsWall UjFVN1U0Uz8= YOUR_POINTS_SECRET"));
	}

	@Test
	public void queryAwardSpendAndResetPoints() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Reset comes first so the balance starts at 0 whatever earlier state left behind; a spend
		// at 0 is refused, logging false with balance 0 and leaving the label unchanged.
		click(a, R.id.reset_points_button);
		assertTrue(logged("telreto", "reset = true"));
		click(a, R.id.query_points_button);
		assertEquals("积分：0", label(a));
		click(a, R.id.spend_points_button);
		assertTrue(logged("telreto", "onSpend = false 0"));
		assertEquals("积分：0", label(a));
		click(a, R.id.award_points_button);
		click(a, R.id.award_points_button);
		// Two awards give 20, so each award adds 10; the following spend takes 10 off, leaving 10.
		assertEquals("积分：20", label(a));
		click(a, R.id.spend_points_button);
		assertEquals("积分：10", label(a));
		click(a, R.id.reset_points_button);
		click(a, R.id.query_points_button);
		assertEquals("积分：0", label(a));
	}

	@Test
	public void pushWallAndBroadcastHandlers() {
		// The callbacks are called with null data and a code; only the log lines they write under
		// xUtils are checked.
		MyXGIOperateCallback xg = new MyXGIOperateCallback();
		xg.onSuccess(null, 0);
		xg.onFail(null, -1, "no network");
		assertTrue(logged("xUtils", "----------->信鸽推送注册成功！"));
		assertTrue(logged("xUtils", "----------->信鸽推送注册失败！no network"));
		// These listeners are only checked not to throw.
		new MyDListener().onResponse("a", 1);
		new MyDListener().onError("e");
		new MyYeeguoScoreOnListener().yeeguoScoreListener(1, 100, 10, "id", "name", "ok");
		new MyYeeguoScoreOnListener().yeeguoErrorListener("e");

		Application app = RuntimeEnvironment.getApplication();
		Intent wall = new Intent(app, MDWallActivity.class);
		// resolveActivity finds the wall activity only if the manifest declares it.
		assertNotNull(app.getPackageManager().resolveActivity(wall, 0));
		Activity w = Robolectric.buildActivity(MDWallActivity.class, wall).setup().get();
		// isShown is true only when the decor view and all its parents are visible and attached,
		// so the wall screen was really displayed.
		assertTrue(w.getWindow().getDecorView().isShown());

		// The receiver logs the content extra after a result= prefix.
		Intent score = new Intent().putExtra("content", "score 42");
		new ScoreReciver().onReceive(app, score);
		assertTrue(logged("====BroadCastReceiver", "result=score 42"));

		Intent zm = new Intent("com.ZMAD.result");
		// Exactly one receiver, a ZMReceiver, must be registered for this action; the broadcast
		// afterwards is only checked not to throw.
		List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(zm);
		assertEquals(1, receivers.size());
		assertSame(ZMReceiver.class, receivers.get(0).getClass());
		app.sendBroadcast(zm);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
