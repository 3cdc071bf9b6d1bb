/*
 * Shows the current time and date in two text views of a given layout and redraws them on each
 * minute tick broadcast. The constructor registers the receiver, so unregisterComponent must be
 * called once when the view goes away.
 */
package com.velvevex.lock.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import dotop.lockscreen_library.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StatusViewManager {
	private Context mContext;
	private TextView mTimeView, mDateView;

	private BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	public StatusViewManager(View view, Context context) {
		mContext = context;
		mTimeView = (TextView) view.findViewById(R.id.lock_time);
		mDateView = (TextView) view.findViewById(R.id.lock_date);
		// Filled at once because the first tick can be up to a minute away.
		refresh();
		mContext.registerReceiver(mTimeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
	}

	private void refresh() {
		Date now = new Date();
		mTimeView.setText(new SimpleDateFormat("HH:mm").format(now));
		// Both formats use the default locale, so the weekday text follows the device language.
		mDateView.setText(new SimpleDateFormat("MM月dd日 EEEE").format(now));
	}

	public void unregisterComponent() {
		mContext.unregisterReceiver(mTimeReceiver);
	}
}
