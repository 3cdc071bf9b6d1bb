/*
 * Tests call startServer in setup, await whenever background work posts back to the main looper,
 * drain in teardown and lastToast to read what the app showed. Every waiting helper idles the main
 * looper before it checks, so posted callbacks have run.
 */
package com.velvevex.zkb;

import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.OkHttpClient;
import com.zhy.utils.http.okhttp.OkHttpClientManager;

import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the server stub as a fixture, waiting on the main looper, the toast shown last. */
public final class TestSupport {

	public static void startServer() throws java.io.IOException {
		server.StubServer.start(18080);
	}

	/** Runs the main looper until the condition holds, for at most 15 s; returns whether it held. */
	public static boolean await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// The condition is checked after each idle; if it throws, the wait ends with that
			// exception.
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** Runs the main looper until no call of the app's HTTP client is left, so that none reaches the next test. */
	public static void drain() throws Exception {
		// The app's client is read by reflection from OkHttpClientManager's static sClient; its
		// dispatcher counts running and queued calls.
		Dispatcher d = ((OkHttpClient) ReflectionHelpers.getStaticField(OkHttpClientManager.class, "sClient")).getDispatcher();
		Callable<Boolean> none = () -> d.getRunningCallCount() + d.getQueuedCallCount() == 0;
		// The count must be zero and still be zero after one more idle of the main looper, which
		// catches a call that a just-delivered callback starts; the outer await's time limit
		// covers both checks.
		if (!await(() -> none.call() && await(none))) {
			throw new AssertionError("HTTP calls still running");
		}
	}

	public static String lastToast() {
		shadowOf(Looper.getMainLooper()).idle();
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		// A toast with a custom view is read through its R.id.text TextView, otherwise through the
		// shadow's plain text.
		return toast.getView() != null ? ((TextView) toast.getView().findViewById(R.id.text)).getText().toString()
				: ShadowToast.getTextOfLatestToast();
	}
}
