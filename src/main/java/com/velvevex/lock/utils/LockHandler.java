/*
 * Handles the lock screen's exit actions: a plain unlock, opening the current advertisement, or
 * just closing. Unlock and open both advance LockWindowView.M_INDEX and persist it under "M_INDEX"
 * before quitting through LockScreenApplication. Opening reads its target from the static fields
 * of LockScreenUtils. An .apk link is downloaded on a background thread, after a confirmation
 * dialog when not on WiFi. Any other link is opened in a web activity and reported to the server
 * as a click.
 */
package com.velvevex.lock.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;

import com.velvevex.lock.main.LockDownloadTask;
import com.velvevex.lock.main.LockScreenApplication;
import com.velvevex.lock.view.LockWindowView;
import com.squareup.okhttp.Request;
import com.zhy.utils.http.okhttp.OkHttpClientManager;

import dotop.lockscreen_library.R;
import dotop.yyz_library.utils.LogUtils;
import dotop.yyz_library.utils.NetworkUtils;
import dotop.yyz_library.utils.PreferencesUtils;

public class LockHandler extends Handler {
    /**
     * Message codes read by handleMessage; any other code does nothing beyond the base class.
     */
    public static final int MSG_LAUNCH_HOME = 0;
    public static final int MSG_LAUNCH_OPEN = 4;
    public static final int MSG_FINISH = 8;
    private Context context;

    public LockHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_LAUNCH_HOME:
                // The in-memory index is advanced first and then stored, so the stored and
                // in-memory values agree after the app quits.
                LockWindowView.M_INDEX++;
                PreferencesUtils.putInt(context, "M_INDEX", LockWindowView.M_INDEX);
                LockScreenApplication.getInstance().quit();
                // After quitting, the unlock is reported by submitting the put_unlock_url string
                // through SubmitUtils.
                SubmitUtils.getInstance(context).submit(context.getString(R.string.put_unlock_url));
                break;
            case MSG_LAUNCH_OPEN:
                LockWindowView.M_INDEX++;
                PreferencesUtils.putInt(context, "M_INDEX", LockWindowView.M_INDEX);
                //文件如果是APP类型的文件，那么此时需要判断当前是否处于WIFI环境
                //如果是WIFI环境，那么可以下载
                //如果不是WIFI环境，那么下载需要给个弹窗询问
                if (LockScreenUtils.LOCK_SCREEN_URL.toLowerCase().contains(".apk")) {
                    if (NetworkUtils.isWifiActive(context)) {
                        LockDownloadTask downloadTask = new LockDownloadTask(context, LockScreenUtils.LOCK_SCREEN_URL);
                        // LockDownloadTask runs on its own thread, so the download does not block
                        // the thread that handles these messages.
                        new Thread(downloadTask).start();
                        LockScreenApplication.getInstance().quit();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("操作提示");
                        builder.setMessage("当前处于非WIFI环境，继续下载可能会产生流量费用。您要继续吗");
                        builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LockDownloadTask downloadTask = new LockDownloadTask(context, LockScreenUtils.LOCK_SCREEN_URL);
                                new Thread(downloadTask).start();
                                LockScreenApplication.getInstance().quit();
                            }
                        });

                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LockScreenApplication.getInstance().quit();
                            }
                        });

                        // The dialog cannot be dismissed without a choice, and both buttons end by
                        // quitting.
                        builder.setCancelable(false);

                        AlertDialog dialog = builder.create();

                        // TYPE_SYSTEM_ALERT puts the dialog above ordinary app windows, and the
                        // platform requires the system alert window permission for this window
                        // type.
                        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        dialog.show();
                    }
                } else {
                    // Any link that is not an APK opens an activity named by string, with the URL,
                    // the ad name and a "back" flag passed as extras.
                    Intent intent = new Intent();
                    intent.setClassName(context, "com.velvevex.zkb.activity.NewWebActivity");
                    intent.putExtra("abc_url", LockScreenUtils.LOCK_SCREEN_URL);
                    intent.putExtra("ad_name", LockScreenUtils.LOCK_SCREEN_AD_NAME);
                    intent.putExtra("back", "back");
                    context.startActivity(intent);
                    LockScreenApplication.getInstance().quit();
                    //点击广告以后直接认为当前点击是有效点击，那么此时需要当前广告的进度
                    OkHttpClientManager.getAsyn(context.getString(R.string.put_action_url).concat(LockScreenUtils.LOCK_SCREEN_AD_ID), mResultCallback);
                }
                break;
            case MSG_FINISH:
                LockScreenApplication.getInstance().quit();
                break;
        }
    }

    /**
     * The result of the click report is only logged and has no effect on what the user sees.
     */
    protected OkHttpClientManager.ResultCallback mResultCallback = new OkHttpClientManager.ResultCallback<String>() {
        @Override
        public void onError(Request request, Exception e) {
            LogUtils.i("-------------------------->请求失败");
        }

        @Override
        public void onResponse(String response) {
            LogUtils.i("-------------------------->请求成功");
        }
    };
}
