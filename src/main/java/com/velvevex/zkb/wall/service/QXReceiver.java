/*
 * Restarts the wall service when a registered broadcast arrives, but only if QXService is not
 * running and the stored isTasking flag is false. QXService registers it for the user-present
 * broadcast.
 */
package com.velvevex.zkb.wall.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvevex.zkb.base.QXValues;

import dotop.yyz_library.utils.PreferencesUtils;
import dotop.yyz_library.utils.SystemUtils;

public class QXReceiver extends BroadcastReceiver {
    public QXReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isServiceWorked = SystemUtils.isServiceWork(context, "com.velvevex.zkb.wall.service.QXService");
            // 检测当前状态是否处于安装应用状态
        boolean isTasking = PreferencesUtils.getBoolean(context, "isTasking", true);
        if (!isServiceWorked && !isTasking) {
            Intent qxService = new Intent(QXValues.WALL_SERVICE_ACTION);
            // Setting the package limits the action intent to this app's own service.
            qxService.setPackage(context.getPackageName());
            context.startService(qxService);
        }
    }
}
