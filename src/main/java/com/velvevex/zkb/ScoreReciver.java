/*
 * Logs the content extra of every broadcast it receives, at error level, and does nothing else
 * with it.
 */
package com.velvevex.zkb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class ScoreReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle mBundle = intent.getExtras();
		Log.e("====BroadCastReceiver", "result=" + mBundle.getString("content"));

	}

}
