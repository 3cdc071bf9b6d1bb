/*
 * Shows toasts through a stored application context; init must run first, since both show methods
 * pass that context on. showUIToast posts the call to the main looper, so any thread can use it.
 */
package dotop.yyz_library.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ToastUtils {
	private static Context sContext;

	public static void init(Context context) {
		// Keeping the application context rather than the given one means an activity passed here
		// is not held after it ends.
		sContext = context.getApplicationContext();
	}

	public static void showToast(String msg) {
		com.velvevex.zkb.utils.ToastUtils.showToast(sContext, msg);
	}

	public static void showUIToast(final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				showToast(msg);
			}
		});
	}
}
