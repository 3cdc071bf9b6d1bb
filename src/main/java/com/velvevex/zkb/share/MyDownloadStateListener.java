/*
 * Turns image-download callbacks into messages on the given Handler, so its thread reacts to them.
 * Finish puts the downloaded file list in obj, progress puts the value in arg1, and failure sends
 * an empty message, with the what codes taken from I_ContentValue.
 */
package com.velvevex.zkb.share;

import android.os.Handler;
import android.os.Message;

import com.velvevex.zkb.share.I_ContentValue;

import java.io.File;
import java.util.ArrayList;

/**
 * @ClassName: MyDownloadStateListener
 * @Description: 这是一个自定义图片下载状态监听，用来监听图片下载过程中的各种状态
 */

public class MyDownloadStateListener implements ImageDownloder.DownloadStateListener, I_ContentValue {
	private Handler mHandler;

	public MyDownloadStateListener(Handler handler) {
		this.mHandler = handler;
	}

	@Override
	public void onFinish(ArrayList<File> files) {
		Message message = new Message();
		message.what = MUL_SHARE_FINISH;
		message.obj = files;
		mHandler.sendMessage(message);
	}

	@Override
	public void onFailed() {
		mHandler.sendEmptyMessage(MUL_SHARE_FAIL);
	}

	@Override
	public void onDonloading(int progress) {
		Message message = new Message();
		message.what = MUL_SHARE_DONLOADING;
		message.arg1 = progress;
		mHandler.sendMessage(message);
	}
}
