/*
 * Shows short, vertically centred toasts built from a custom layout. One static Toast and its
 * TextView are created on the first call and reused afterwards.
 */
package com.velvevex.zkb.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velvevex.zkb.R;

public class ToastUtils {
	private static Toast toast = null;
	private static View layout = null;
	private static TextView text = null;

	public static void showToast(Context context, String tvString) {
		// The first call inflates the view with the context it is given. Later calls only replace
		// the text, so quick repeated calls update one toast instead of stacking several.
		if (toast == null) {
			toast = new Toast(context);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			LayoutInflater inflater = LayoutInflater.from(context);
			layout = inflater.inflate(R.layout.layout_toast, null);
			text = (TextView) layout.findViewById(R.id.text);
			text.setTextColor(Color.WHITE);
			text.setTextSize(18.0f);
			text.setText(tvString);
			toast.setView(layout);
		} else {
			text.setText(tvString);
		}
		toast.show();
	}

	/**
	 * Before any toast has been created this does nothing.
	 */
	public static void cancelToast() {
		if (toast != null) {
			toast.cancel();
		}
	}
}
