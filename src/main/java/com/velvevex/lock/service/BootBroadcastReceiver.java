package com.velvevex.lock.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dotop.yyz_library.utils.PreferencesUtils;

public class BootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isLockScreen = PreferencesUtils.getBoolean(context, "lockScreen", false);
        Intent mIntent = new Intent(context, LockScreenService.class);
        mIntent.setPackage(context.getPackageName());
        if (isLockScreen) {
            context.startService(mIntent);
        }
    }
}
