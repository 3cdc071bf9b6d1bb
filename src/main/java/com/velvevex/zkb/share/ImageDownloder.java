package com.velvevex.zkb.share;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.zip.GZIPInputStream;

/**
 * Downloads each URL on one worker thread in submission order. onDonloading, onFinish and per-URL
 * onFailed come from that worker. A rejected submission reports onFailed on the caller's thread.
 */
public class ImageDownloder {

	private static String TAG = ImageDownloder.class.getSimpleName();

	// single thread executor, the downloads run one after another
	private volatile ExecutorService SINGLE_TASK_EXECUTOR = Executors
			.newSingleThreadExecutor();

	public static final int IO_BUFFER_SIZE = 8 * 1024;

	private static final String CACHE_FILENAME_PREFIX = "cache_";

	private ArrayList<String> listURL;

	private String downloadPath; // the download image location

	/**
	 * The lock is static and shared by all instances, while size is counted per instance.
	 */
	private static Object lock = new Object();

	private int size = 0;

	private ArrayList<File> files = null;

	private DownloadStateListener listener;

	public interface DownloadStateListener {
		/**
		 * downoad finished, this called on the worker thread
		 * 
		 * @param files
		 */
		void onFinish(ArrayList<File> files);

		/**
		 * call when some error happens
		 */
		void onFailed();

		/**
		 * call on every request
		 * 
		 * @param num
		 */
		void onDonloading(int num);
	}

	// the constructor, param is download location and need to download images
	// URL.
	public ImageDownloder(String path, ArrayList<String> listURL,
			DownloadStateListener listener) {
		this.downloadPath = path;
		this.listURL = listURL;
		this.listener = listener;
	}

	public void setDefaultExecutor() {

	}

	public void startDownload() {

		// An empty list submits nothing, so no listener method is ever called. Null entries are
		// dropped first, so that onFinish counts only the submitted downloads.
		listURL.removeAll(Collections.singleton(null));
		for (String url : listURL) {
			if (url != null) {

				try {
					SINGLE_TASK_EXECUTOR.execute(new Runnable() {

						@Override
						public void run() {
							if (files == null) {
								files = new ArrayList<File>();
							}
							// The number reported is the count of saved files plus one. After two
							// saves it reports 3. Failed files are not added, so their number is
							// reused by the next URL.
							listener.onDonloading(files.size() + 1);
							File path = null;
							// The extension may appear anywhere in the URL. Matching URLs keep
							// their last path segment as file name; others get a timestamp name.
							if (url.contains(".png") || url.contains(".jpg")
									|| url.contains(".gif")
									|| url.contains(".webp")) {
								path = downloadBitmap(url);
							} else {
								path = downloadBitmap2(url);
							}
							if (path != null) {
								files.add(path);
							}
							// Counted on success and on failure, so onFinish fires once every
							// submitted task has run.
							statDownloadNum();
						}
					});
				} catch (RejectedExecutionException exec) {

					Log.e(TAG, "thread pool rejected error");
					listener.onFailed();
				} catch (Exception exe) {
					Log.e(TAG, exe.getMessage());
					listener.onFailed();
				}
			}
		}
	}

	/**
	 * Downloads the specified image into the download location, unless a file
	 * with that name is already there.
	 * 
	 * @param url
	 *            The URL of the image to download.
	 * 
	 * @return if null download failed otherwise return the local file
	 */
	private File downloadBitmap(String url) {
		HttpURLConnection urlConnection = null;
		BufferedOutputStream out = null;
		BufferedInputStream in = null;
		String fileName = extractName(url);
		File file = new File(downloadPath, fileName);

		// An existing file with that name is returned without downloading, so URLs with the same
		// last segment share one file.
		if (!file.exists() || !file.isFile()) {

			try {

				URL originURL = new URL(url);
				urlConnection = (HttpURLConnection) originURL.openConnection();
				in = new BufferedInputStream(urlConnection.getInputStream(),
						IO_BUFFER_SIZE);
				out = new BufferedOutputStream(new FileOutputStream(file),
						IO_BUFFER_SIZE);

				int b;
				while ((b = in.read()) != -1) {
					out.write(b);
				}
			} catch (Exception e) {
				Log.e(TAG, "download " + url + " error");
				listener.onFailed();
				// A failed URL is reported and left out of the result list; the remaining URLs
				// still download. Its partial file is removed, so no later share takes it as whole.
				file.delete();
				file = null;
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
				try {
					if (out != null) {
						out.close();
					}
				} catch (final Exception e) {
					Log.e(TAG, "Error in downloadBitmap - " + e);
				}
			}
		}
		return file;
	}

	private File downloadBitmap2(String url) {
		File file = null;
		HttpURLConnection conn = null;
		// The name is the current time in milliseconds plus .jpg, whatever the content type.
		String fileName = String.valueOf(System.currentTimeMillis()).concat(
				".jpg");
		try {
			URL uri = new URL(url);
			conn = (HttpURLConnection) uri.openConnection();// new Url转为Connection
			conn.setConnectTimeout(6000);
			InputStream inStream = conn.getInputStream();// Connection得到InputStream
			// A gzip Content-Encoding body is decompressed before it is saved.
			if ("gzip".equals(conn.getContentEncoding())) {
				// downloadPath is joined by plain concatenation here, so it must end with a
				// separator, unlike downloadBitmap.
				file = readDataForZgip(inStream, "GBK", downloadPath.concat(fileName));
			} else {
				file = readData(inStream, "GBK", downloadPath.concat(fileName));
			}
		} catch (Exception e) {
			listener.onFailed();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return file;
	}

	/**
	 * Buffers the whole body in memory, then writes it unchanged to absolutePath, replacing any
	 * existing file, and closes the input stream.
	 */
	public File readData(InputStream inSream, String charsetName, String absolutePath)
			throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inSream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();// data为byte类型
		File file = new File(absolutePath);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(file));
		bos.write(data);
		bos.flush();
		bos.close();
		outStream.close();
		inSream.close();
		return file;
	}

	@SuppressLint("SdCardPath")
	public File readDataForZgip(InputStream inStream, String charsetName,
			String absolutePath) throws Exception {

		GZIPInputStream gzin = new GZIPInputStream(inStream);
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = gzin.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		File file = new File(absolutePath);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(file));
		bos.write(data);
		bos.flush();
		bos.close();
		outStream.close();
		gzin.close();
		inStream.close();
		return file;
	}

	/**
	 * Creates a constant cache file path given a target cache directory and an
	 * image key.
	 * 
	 * @param cacheDir
	 * @param key
	 * @return The cache file path.
	 */
	public static String createFilePath(File cacheDir, String key) {
		String result = null;
		try {
			// Asterisks are removed before encoding. Key "a*b c" gives "cache_ab+c" in cacheDir.
			// Returns null if UTF-8 is unavailable.
			result = cacheDir.getAbsolutePath() + File.separator
					+ CACHE_FILENAME_PREFIX
					+ URLEncoder.encode(key.replace("*", ""), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "createFilePath - " + e);
		}
		return result;
	}

	/**
	 * call the method to get the download state, as the times of success
	 * request, multty threaded accessed.
	 */
	private void statDownloadNum() {
		// Incrementing and comparing under the lock keeps onFinish from firing twice.
		synchronized (lock) {
			size++;
			if (size == listURL.size()) {
				Log.d(TAG, "download finished total " + size);
				if (SINGLE_TASK_EXECUTOR != null) {
					// The executor is single-use: after the last file it is shut down and cleared.
					SINGLE_TASK_EXECUTOR.shutdown();
					SINGLE_TASK_EXECUTOR = null;
				}
				listener.onFinish(files);
			}
		}
	}

	private String extractName(String url) {//yellow.png
		return url.substring(url.lastIndexOf("/") + 1);
	}

	public void cancel() {
		// Queued downloads are dropped and the running one is interrupted, so onFinish is not
		// reached afterwards. After a finished run this does nothing.
		ExecutorService executor = SINGLE_TASK_EXECUTOR;
		if (executor != null && !executor.isShutdown()) {
			executor.shutdownNow();
		}
	}
}
