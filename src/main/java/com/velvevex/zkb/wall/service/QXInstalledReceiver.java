/*
 * Handles the package-installed broadcast. It reads the task record stored as JSON in preferences.
 * If the new package matches the task's package, it launches that app and queues an EncryptTask2
 * on the shared executor to report the install. QXApplication.sCheckPName is cleared on every
 * broadcast.
 */
package com.velvevex.zkb.wall.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.velvevex.zkb.base.QXApplication;
import com.velvevex.zkb.base.QXValues;
import com.velvevex.zkb.wall.entity.APP_INFO;
import com.velvevex.zkb.wall.task.EncryptTask2;

import dotop.yyz_library.utils.LogUtils;
import dotop.yyz_library.utils.PackageUtils;
import dotop.yyz_library.utils.PreferencesUtils;

import java.lang.reflect.Type;

/**
 * 应用安装成功之后的回调，用于启动应用并执行后续操作
 */
public class QXInstalledReceiver extends BroadcastReceiver {

    public QXInstalledReceiver() {
    }

    /**
     * Only the installed package whose name is the stored one counts as the task's app.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        // Cleared before any check, so it is turned off even when no task is stored or the package
        // differs.
        QXApplication.sCheckPName = false;
        // 1.首先获取存储在本地的数据
        Type type = new TypeToken<APP_INFO>() {
        }.getType();
        // A missing preference falls back to an empty string, which Gson parses to null, so the
        // no-task branch runs.
        APP_INFO app_INFO = QXApplication.sGson.fromJson(PreferencesUtils.getString(context, QXValues.WALL_KEY_APP_INFO, ""), type);
        if (app_INFO == null) {
            LogUtils.i("----------------------->当前存储的任务数据为空！");
        } else {
            // 2.判断是否为同一包名的应用安装完成的回调
            if (intent.getData().getSchemeSpecificPart().equals(app_INFO.getAd_packname())) {
                // 3.启动应用
                PackageUtils.startAppByPackageName(context, app_INFO.getAd_packname());
                // 4.触发一次服务调用，去上报应用安装完成
                EncryptTask2 task = new EncryptTask2(context);
                // The task gets the record it reports on before it is submitted.
                task.setApp_INFO(app_INFO);
                QXHttpUtils.service.execute(task);
            }
        }

    }
}
