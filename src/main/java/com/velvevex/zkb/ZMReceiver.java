/*
 * Receives broadcasts and compares their action with com.ZMAD.result; no other work is done.
 */
package com.velvevex.zkb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ZMReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        if (action.equals("com.ZMAD.result")) {
        }
	}

}
