/*
 * Downloads one Android package described by the starting intent's extras, then opens the system
 * installer for it. onStartCommand reads url, dir and name, posts a 0% notification and starts a
 * worker thread. The worker streams the file to disk, updating the same notification (id 0) as it
 * goes, and reports through updateHandler. The handler then either launches the installer or shows
 * a failure text, and stops the service. The worker and the handler share the notification fields
 * and the pending intent.
 */
package com.velvevex.zkb;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.velvevex.zkb.activity.MainActivity;
import com.velvevex.zkb.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends Service {
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;
	/**
	 * These are the message codes the worker sends to updateHandler.
	 */
	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;
	private String url;
	private Context mAppContext;
	private String target;
	private String name;

	private Thread downThread;
	/**
	 * The no-argument Handler binds to the thread that builds the service. Notification updates on
	 * success or failure and startActivity therefore run there, not on the worker.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case DOWNLOAD_COMPLETE:

				Uri uri = Uri.fromFile(new File(target));
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The notification's tap action is replaced with the install intent, so tapping it
				// also opens the installer.
				updatePendingIntent = PendingIntent.getActivity(mAppContext, 0,
						installIntent, 0);

				updateNotification.defaults = Notification.DEFAULT_SOUND;
				setLatestEventInfo(mAppContext, name,
						"下载完成，点击安装", updatePendingIntent);

				updateNotificationManager.notify(0, updateNotification);
				startActivity(installIntent);
				// The installer is also opened directly, and cancelAll then removes the completion
				// notification right after it was posted.
				updateNotificationManager.cancelAll();
				stopSelf();

				break;
			case DOWNLOAD_FAIL:
				// This reuses the pending intent from onStartCommand, so tapping the failure
				// notice opens MainActivity.
				setLatestEventInfo(mAppContext, name,
						"下载失败", updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
				stopSelf();
				break;
			default:
				stopSelf();
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mAppContext = this;
		// a sticky restart after the process was killed brings no intent
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		url = intent.getStringExtra("url");
		target = intent.getStringExtra("dir");
		name = intent.getStringExtra("name");
		// All three extras are required; if any one is missing, the service stops without starting
		// a download.
		if (url == null || target == null || name == null) {
			ToastUtils.showToast(mAppContext, "下载失败");
			stopSelf();
			return START_NOT_STICKY;
		}

		updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// This bare Notification only carries icon, ticker and defaults, which setLatestEventInfo
		// reads when it replaces it with a built one.
		updateNotification = new Notification();

		updateIntent = new Intent(mAppContext, MainActivity.class);
		updatePendingIntent = PendingIntent.getActivity(mAppContext, 0,
				updateIntent, 0);

		updateNotification.icon = R.drawable.ic_launcher;
		updateNotification.tickerText = "开始下载";
		setLatestEventInfo(mAppContext, name, "0%",
				updatePendingIntent);
		updateNotificationManager.notify(0, updateNotification);

		// Each start command creates a new thread and overwrites downThread, so onDestroy can only
		// interrupt the most recent one.
		downThread = new Thread(new updateRunnable());
		downThread.start();

		// The default result lets the system restart the service, which is why the null-intent
		// case is handled above.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		try {
			if (downThread != null) {
				downThread.interrupt();
				downThread = null;
			}
		} catch (UnsupportedOperationException e) {

		}
		super.onDestroy();
	}

	/**
	 * Builds a new Notification each time, copying icon, ticker and defaults from the current one.
	 * Those three fields carry over between updates, while title, text and tap action are
	 * replaced.
	 */
	private void setLatestEventInfo(Context context, CharSequence title, CharSequence text, PendingIntent intent) {
		updateNotification = new Notification.Builder(context).setSmallIcon(updateNotification.icon)
				.setTicker(updateNotification.tickerText).setDefaults(updateNotification.defaults)
				.setContentTitle(title).setContentText(text).setContentIntent(intent).build();
	}

	public class updateRunnable implements Runnable {
		Message message;

		public updateRunnable() {
			// The message is obtained when the runnable is built, and run only sets its what
			// field, so one Message serves both outcomes.
			message = updateHandler.obtainMessage();
		}

		@Override
		public void run() {

			message.what = DOWNLOAD_COMPLETE;

			try {
				long downloadSize = downloadUpdateFile(url, new File(target));
				// If zero bytes are downloaded, no message is sent, so neither handler branch runs
				// and the service is not stopped.
				if (downloadSize > 0) {
					updateHandler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();

				// Any exception is reported as DOWNLOAD_FAIL, including the one thrown on a 404
				// response.
				message.what = DOWNLOAD_FAIL;
				updateHandler.sendMessage(message);
			}
		}

		private long downloadUpdateFile(String downloadUrl, File saveFile)
				throws Exception {
			int downloadCount = 0;
			int currentSize = 0;
			long totalSize = 0;
			int updateTotalSize = 0;

			HttpURLConnection httpConnection = null;
			InputStream is = null;
			FileOutputStream fos = null;

			try {
				URL url = new URL(downloadUrl);
				httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setRequestProperty("User-Agent",
						"PacificHttpClient");
				if (currentSize > 0) {
					httpConnection.setRequestProperty("RANGE", "bytes="
							+ currentSize + "-");
				}
				httpConnection.setConnectTimeout(10000);
				httpConnection.setReadTimeout(20000);
				// The declared content length is the denominator of the percentage shown in the
				// notification.
				updateTotalSize = httpConnection.getContentLength();
				if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
					throw new Exception("fail!");
				}
				is = httpConnection.getInputStream();
				// Opening with false overwrites any existing file at target instead of appending
				// to it.
				fos = new FileOutputStream(saveFile, false);
				byte buffer[] = new byte[4096];
				int readsize = 0;
				while ((readsize = is.read(buffer)) > 0) {
					fos.write(buffer, 0, readsize);
					totalSize += readsize;
					// update the notification roughly every 10 percent
					if ((downloadCount == 0)
							|| (int) (totalSize * 100 / updateTotalSize) - 10 > downloadCount) {
						// The first chunk always triggers an update. After that, downloadCount
						// rises by 10 per update, so with downloadCount at 10 the next update
						// waits for 21% (21 - 10 > 10), then 31%, 41% and so on. A chunk that
						// jumps several steps causes several updates in a row.
						downloadCount += 10;
						setLatestEventInfo(mAppContext, name
								+ "  正在下载", (int) (totalSize * 100
								/ updateTotalSize) + "%", updatePendingIntent);
						updateNotificationManager.notify(0, updateNotification);
					}
				}
			} finally {
				// The connection is released and both streams are closed even when the copy
				// throws, before the exception reaches run.
				if (httpConnection != null) {
					httpConnection.disconnect();
				}
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			}
			// Returns the number of bytes actually written, which run checks against zero.
			return totalSize;
		}
	}

}
