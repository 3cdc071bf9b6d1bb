/*
 * Turns ShareSDK authorization callbacks into toasts. Each callback posts one MSG_AUTHORIZE_* code
 * to a Handler, and handleMessage shows the matching success, cancel or failure string read from
 * the stored context.
 */
package com.velvevex.zkb.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.velvevex.zkb.R;

import dotop.yyz_library.utils.ToastUtils;

import java.util.HashMap;

public class AuthorizePlatformListener implements PlatformActionListener, I_ContentValue {

	private Context mAppContext;
	
	public AuthorizePlatformListener(Context mAppContext) {
		this.mAppContext = mAppContext;
	}
	
	@Override
	public void onCancel(Platform platform, int action) {
		handler.sendEmptyMessage(MSG_AUTHORIZE_CANCEL);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
		handler.sendEmptyMessage(MSG_AUTHORIZE_COMPLETE);
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		handler.sendEmptyMessage(MSG_AUTHORIZE_ERROR);
	}

	/**
	 * The Handler is bound to the Looper of the thread that constructs this listener, so construct
	 * it on a Looper thread; whatever thread ShareSDK calls back on, the toast then runs on that
	 * Looper.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Codes other than the three authorize codes are ignored and show no toast.
			switch(msg.what) {
				case MSG_AUTHORIZE_COMPLETE : {
					showToast(mAppContext.getString(R.string.authorize_succeed));
				}
				break;
				case MSG_AUTHORIZE_CANCEL : {
					showToast(mAppContext.getString(R.string.authorize_cancel));
				}
				break;
				case MSG_AUTHORIZE_ERROR : {
					showToast(mAppContext.getString(R.string.authorize_failed));
				}
				break;
			}
		}
	};
	
	/** 调用工具类显示消息 */
	protected void showToast(String msg) {
		ToastUtils.showToast(msg);
	}

}
