package com.velvevex.zkb;

import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.shadows.ShadowToast;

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
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	public static String lastToast() {
		shadowOf(Looper.getMainLooper()).idle();
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		return toast.getView() != null ? ((TextView) toast.getView().findViewById(R.id.text)).getText().toString()
				: ShadowToast.getTextOfLatestToast();
	}
}
