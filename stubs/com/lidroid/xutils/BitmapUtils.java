/*
 * A working replacement for com.lidroid.xutils.BitmapUtils (xUtils, not served), written from this app's callers only:
 * BitmapUtils(ctx), configDefaultBitmapConfig, configMemoryCacheEnabled, configDiskCacheEnabled and
 * display(ImageView, String), which loads a local path or an http(s) url on a background thread and sets it on the main looper.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);
	private static final LruCache<String, Bitmap> sMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private final Context mContext;
	private Bitmap.Config mConfig = Bitmap.Config.ARGB_8888;
	private boolean mMemoryCacheEnabled = true;
	private boolean mDiskCacheEnabled = true;

	public BitmapUtils(Context context) {
		mContext = context.getApplicationContext();
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		mConfig = config;
		return this;
	}

	public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
		mMemoryCacheEnabled = enabled;
		return this;
	}

	public BitmapUtils configDiskCacheEnabled(boolean enabled) {
		mDiskCacheEnabled = enabled;
		return this;
	}

	/**
	 * Loads have no link to the view in this stub, so a view given two uris shows whichever load
	 * finishes last; xUtils cancels a view's earlier load.
	 */
	public void display(final ImageView view, final String uri) {
		final String key = uri + "#" + mConfig;
		Bitmap cached = mMemoryCacheEnabled ? sMemoryCache.get(key) : null;
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri);
				if (bitmap == null) {
					LogUtils.d("no picture at " + uri);
					return;
				}
				if (mMemoryCacheEnabled) {
					sMemoryCache.put(key, bitmap);
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						view.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	private Bitmap load(String uri) {
		// Decodes at full size in this stub, while xUtils scales the bitmap down to a maximum
		// size, by default the screen's.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = mConfig;
		if (uri == null || !uri.startsWith("http")) {
			return BitmapFactory.decodeFile(uri, options);
		}
		try {
			if (!mDiskCacheEnabled) {
				InputStream in = new URL(uri).openStream();
				try {
					return BitmapFactory.decodeStream(in, null, options);
				} finally {
					in.close();
				}
			}
			// Files in this disk cache are never evicted, unlike the size-limited disk cache of
			// xUtils.
			File file = new File(mContext.getCacheDir(), "xbitmap" + File.separator + Integer.toHexString(uri.hashCode()));
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				File tmp = new File(file.getPath() + ".tmp");
				InputStream in = new URL(uri).openStream();
				OutputStream out = new FileOutputStream(tmp);
				try {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) != -1; ) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
					in.close();
				}
				tmp.renameTo(file);
			}
			return BitmapFactory.decodeFile(file.getPath(), options);
		} catch (IOException e) {
			LogUtils.d("load failed " + uri + ": " + e);
			return null;
		}
	}
}
