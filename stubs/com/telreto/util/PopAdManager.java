// Stand-in for the telreto ad SDK: the pop-up ad, a dialog with a placeholder text.
package com.telreto.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class PopAdManager extends AdManager {

	private Dialog dialog;

	public PopAdManager(Context context, String adId) {
		super(context, adId);
	}

	protected Dialog createDialog() {
		return new AlertDialog.Builder(context).setMessage(ad).create();
	}

	@Override
	protected void show() {
		closeAd();
		dialog = createDialog();
		dialog.show();
	}

	@Override
	public void closeAd() {
		if (dialog != null) dialog.dismiss();
		dialog = null;
	}
}
