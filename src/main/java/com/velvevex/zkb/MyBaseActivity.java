/*
 * Needs two back presses within two seconds to leave. The first press shows the exit toast and
 * stamps exitTime, which is inherited from QXSwipeActivity.
 */
package com.velvevex.zkb;

import android.app.Activity;

import com.velvevex.zkb.base.QXSwipeActivity;

import dotop.yyz_library.utils.ToastUtils;

public class MyBaseActivity extends QXSwipeActivity {

	protected Activity mAppContext;
	private boolean repeatPressedBack = true;

	public void setRepeatPressedBackCode(boolean repeatPressedBack) {
		this.repeatPressedBack = repeatPressedBack;
	}

	public void toastSomething(String text) {
		ToastUtils.showToast(text);
	}

	@Override
	public void onBackPressed() {
		// exitTime starts at 0, so the first press always toasts. A second press 1500 ms later
		// reaches super, while one 2500 ms later toasts again.
		if (repeatPressedBack && System.currentTimeMillis() - exitTime > 2000L) {
			toastSomething(getString(R.string.exit_app));
			exitTime = System.currentTimeMillis();
			return;
		}
		super.onBackPressed();
	}
}
