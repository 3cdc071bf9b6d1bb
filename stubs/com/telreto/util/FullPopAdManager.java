// Stand-in for the telreto ad SDK: the full-screen ad, a full-screen dialog with a placeholder text.
package com.telreto.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class FullPopAdManager extends PopAdManager {

	public FullPopAdManager(Context context, String adId) {
		super(context, adId);
	}

	@Override
	protected Dialog createDialog() {
		Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setText(ad);
		dialog.setContentView(text);
		return dialog;
	}
}
