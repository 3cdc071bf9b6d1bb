/*
 * Launches an activity under Robolectric and prints a text dump of its screen, any dialog still
 * showing and the last toast. It reuses a server already listening on port 18080 or starts the
 * stub, then picks the manifest launcher or the class the activity property names. print walks the
 * view tree recursively. Only the default launch asserts anything: the launcher class and the
 * default URL shown in a web view.
 */
package com.velvevex.zkb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: launches the manifest's launcher activity (or -Dactivity=...) with the server stub
 * running, and prints what its screen shows. In the test run it checks the app's start: the home page loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startsTheAppAndPrintsItsScreen() throws Exception {
		// A successful connect means something already listens on the port, so no second server is
		// started.
		try (Socket ignored = new Socket("127.0.0.1", 18080)) {
			System.out.println("server stub: already running");
		} catch (IOException notRunning) {
			TestSupport.startServer();
		}
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		String name = System.getProperty("activity", "");
		// An empty activity property falls back to the launcher intent; otherwise the named class
		// in this package is built.
		Intent intent = name.isEmpty() ? launcher : new Intent().setClassName(pkg, name);
		Activity activity = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		final Dialog[] dialog = new Dialog[1];
		// Waits up to the await limit for any dialog; the result is ignored, so a screen without
		// one just takes longer and prints no dialog.
		TestSupport.await(() -> (dialog[0] = ShadowDialog.getLatestDialog()) != null);
		StringBuilder screen = new StringBuilder("activity: " + activity.getClass().getName() + "\n");
		print(activity.getWindow().getDecorView(), screen);
		if (dialog[0] != null && dialog[0].isShowing()) {
			screen.append("dialog:\n");
			print(dialog[0].getWindow().getDecorView(), screen);
		}
		screen.append("toast: ").append(TestSupport.lastToast()).append('\n');
		System.out.print(screen);
		if (name.isEmpty()) {
			assertEquals(launcher.getComponent().getClassName(), "com.velvevex.zkb.activity.MainActivity");
			assertTrue(screen.toString(), screen.toString().contains("web view: " + activity.getString(R.string.default_url)));
		}
	}

	/**
	 * Views not visible are skipped with their whole subtree; a web view prints its last loaded
	 * URL, a TextView only non-empty text, and other groups recurse in child order.
	 */
	private static void print(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof WebView) {
			out.append("web view: ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("text: ").append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
