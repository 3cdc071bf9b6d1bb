/*
 * Moves ImageDownloder's worker-thread callbacks onto the Handler's thread as messages: progress
 * number in arg1, the downloaded file list in obj, and failure as an empty message.
 */
package com.velvevex.zkb.share;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;

/**
 * 把图片下载状态转发给 Handler
 */
public class ImageDownloadStateListener implements ImageDownloder.DownloadStateListener, I_ContentValue {

	private Handler mHandler;

	public ImageDownloadStateListener(Handler mHandler) {
		this.mHandler = mHandler;
	}

	@Override
	public void onDonloading(int num) {
		Message msg = new Message();
		msg.what = MUL_SHARE_DONLOADING;
		msg.arg1 = num;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onFinish(ArrayList<File> files) {
		Message msg = new Message();
		msg.what = MUL_SHARE_FINISH;
		msg.obj = files;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onFailed() {
		mHandler.sendEmptyMessage(MUL_SHARE_FAIL);
	}

}
