/*
 * A working replacement for com.zhy.utils.http.okhttp.OkHttpClientManager (not served), built on OkHttp 2.7.5
 * and written from this app's callers only: static getAsyn, postAsyn (form POST), getDownloadDelegate().downloadAsyn
 * (saves to dir + "/" + the part of the url after the last '/') and cancelTag. Every callback runs on the main looper.
 */
package com.zhy.utils.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class OkHttpClientManager {
	private static final OkHttpClient sClient = new OkHttpClient();
	private static final DownloadDelegate sDownloadDelegate = new DownloadDelegate();

	public static abstract class ResultCallback<T> {
		public abstract void onError(Request request, Exception e);

		public abstract void onResponse(T response);

		public void onLoading(String progress) {
		}
	}

	public static DownloadDelegate getDownloadDelegate() {
		return sDownloadDelegate;
	}

	public static void getAsyn(String url, ResultCallback<String> callback) {
		enqueue(new Request.Builder().url(url), callback);
	}

	public static void postAsyn(String url, Map<String, String> params, ResultCallback<String> callback) {
		FormEncodingBuilder form = new FormEncodingBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			form.add(param.getKey(), param.getValue());
		}
		enqueue(new Request.Builder().url(url).post(form.build()), callback);
	}

	public static void cancelTag(Object tag) {
		sClient.cancel(tag);
	}

	private static void enqueue(Request.Builder builder, final ResultCallback<String> callback) {
		sClient.newCall(builder.build()).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				sendError(request, e, callback);
			}

			@Override
			public void onResponse(Response response) {
				try {
					checkSuccess(response);
					sendResponse(response.body().string(), callback);
				} catch (IOException e) {
					sendError(response.request(), e, callback);
				}
			}
		});
	}

	private static void checkSuccess(Response response) throws IOException {
		if (!response.isSuccessful()) {
			response.body().close();
			throw new IOException("HTTP " + response.code() + " " + response.request().urlString());
		}
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	private static void sendError(final Request request, final Exception e, final ResultCallback<String> callback) {
		post(new Runnable() {
			@Override
			public void run() {
				callback.onError(request, e);
			}
		});
	}

	private static void sendResponse(final String response, final ResultCallback<String> callback) {
		post(new Runnable() {
			@Override
			public void run() {
				callback.onResponse(response);
			}
		});
	}

	private static void sendLoading(final String progress, final ResultCallback<String> callback) {
		post(new Runnable() {
			@Override
			public void run() {
				callback.onLoading(progress);
			}
		});
	}

	public static class DownloadDelegate {
		public void downloadAsyn(String url, String destDir, ResultCallback<String> callback) {
			downloadAsyn(url, destDir, callback, null);
		}

		public void downloadAsyn(String url, final String destDir, final ResultCallback<String> callback, Object tag) {
			final String fileName = url.substring(url.lastIndexOf('/') + 1);
			sClient.newCall(new Request.Builder().url(url).tag(tag).build()).enqueue(new Callback() {
				@Override
				public void onFailure(Request request, IOException e) {
					sendError(request, e, callback);
				}

				@Override
				public void onResponse(Response response) {
					File file = new File(destDir, fileName);
					try {
						checkSuccess(response);
						long total = response.body().contentLength(), done = 0;
						InputStream in = response.body().byteStream();
						OutputStream out = new FileOutputStream(file);
						try {
							byte[] buf = new byte[8192];
							int n, last = -1;
							while ((n = in.read(buf)) != -1) {
								out.write(buf, 0, n);
								done += n;
								int percent = total > 0 ? (int) (done * 100 / total) : -1;
								if (percent != last) {
									last = percent;
									sendLoading(percent + "%", callback);
								}
							}
						} finally {
							out.close();
							in.close();
						}
						sendResponse(file.getAbsolutePath(), callback);
					} catch (IOException e) {
						file.delete();
						sendError(response.request(), e, callback);
					}
				}
			});
		}
	}
}
