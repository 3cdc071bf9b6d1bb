// Stand-in for ShareSDK: a share platform; with no client app or server here it is never valid, and authorize and share report an error.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public abstract class Platform {

	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_SHARE = 9;

	private PlatformActionListener listener;

	public abstract String getName();

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Always false in this stub, whereas in ShareSDK it tells whether the platform holds a valid
	 * authorization.
	 */
	public boolean isValid() {
		return false;
	}

	/**
	 * Only posts onError to the main looper in this stub, whereas ShareSDK opens the platform's
	 * client or web page to authorize.
	 */
	public void authorize() {
		reportError(ACTION_AUTHORIZING, "no " + getName() + " client or account on this device");
	}

	public void share(ShareParams params) {
		reportError(ACTION_SHARE, "no " + getName() + " client on this device to share " + params);
	}

	private void reportError(final int action, String message) {
		Log.i("ShareSDK", message);
		final PlatformActionListener l = listener;
		final Throwable error = new Throwable(message);
		if (l != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					l.onError(Platform.this, action, error);
				}
			});
		}
	}

	public static class ShareParams {
		private final HashMap<String, Object> params = new HashMap<String, Object>();

		public void setShareType(int shareType) { params.put("shareType", shareType); }
		public void setTitle(String title) { params.put("title", title); }
		public void setTitleUrl(String titleUrl) { params.put("titleUrl", titleUrl); }
		public void setText(String text) { params.put("text", text); }
		public void setUrl(String url) { params.put("url", url); }
		public void setImageUrl(String imageUrl) { params.put("imageUrl", imageUrl); }
		public void setSite(String site) { params.put("site", site); }
		public void setSiteUrl(String siteUrl) { params.put("siteUrl", siteUrl); }

		@Override
		public String toString() {
			return params.toString();
		}
	}
}
