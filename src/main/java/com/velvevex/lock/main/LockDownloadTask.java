package com.velvevex.lock.main;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.NotificationCompat;

import com.squareup.okhttp.Request;
import com.zhy.utils.http.okhttp.OkHttpClientManager;

import dotop.lockscreen_library.R;
import dotop.yyz_library.utils.LogUtils;
import dotop.yyz_library.utils.PackageUtils;
import dotop.yyz_library.utils.PreferencesUtils;
import dotop.yyz_library.utils.ToastUtils;

import java.io.File;

public class LockDownloadTask implements Runnable {

    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;
    private String downloadUrl;
    private String APP_FOLDER_PATH;
    private String mFileName;

    private Context mContext;
    private String LOCK_SCREEN_AD_ID;

    public LockDownloadTask(Context mContext, String downloadUrl) {
        this.mContext = mContext;
        this.downloadUrl = downloadUrl;
        APP_FOLDER_PATH = Environment.getExternalStorageDirectory().getPath().concat(File.separator).concat("yyz");
    }

    @Override
    public void run() {
        mHandler.sendEmptyMessage(0);
    }

    protected Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            mFileName = PackageUtils.getFileName(downloadUrl);
            if (mFileName != null) {
                LOCK_SCREEN_AD_ID = PreferencesUtils.getString(mContext, "LOCK_SCREEN_AD_ID");
                File file = new File(APP_FOLDER_PATH.concat(File.separator).concat(mFileName));
                if (file.exists()) {
                    file.delete();
                }
                mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                mBuilder = new NotificationCompat.Builder(mContext);
                mBuilder.setSmallIcon(R.mipmap.ic_launcher);
                mBuilder.setContentTitle("正在下载".concat(mFileName));
                mBuilder.setContentText("已下载：0%");
                mBuilder.setTicker("开始下载......".concat(mFileName));
                mBuilder.setAutoCancel(true);
                Intent mIntent = new Intent();
                mIntent.setClassName(mContext, "com.velvevex.zkb.activity.MainActivity");
                PendingIntent mPendingIntent = PendingIntent.getActivity(mContext, 0, mIntent, 0);
                mBuilder.setContentIntent(mPendingIntent);
                mNotificationManager.notify(22202, mBuilder.build());
                OkHttpClientManager
                        .getDownloadDelegate()
                        .downloadAsyn(downloadUrl, APP_FOLDER_PATH, mDownloadCallback);
                LogUtils.i("---------------------->下载地址：" + downloadUrl);
                ToastUtils.showToast(mFileName.concat("开始下载......"));
            }
        }
    };

    protected OkHttpClientManager.ResultCallback<String> mDownloadCallback = new OkHttpClientManager.ResultCallback<String>() {

        @Override
        public void onError(Request request, Exception e) {
            mNotificationManager.cancel(22202);
            ToastUtils.showToast("下载失败");
        }

        @Override
        public void onResponse(String response) {
            LogUtils.i("-------------------->下载完成");
            File mFile = new File(response);
            Intent mIntent = new Intent(Intent.ACTION_VIEW);
            mIntent.setDataAndType(Uri.fromFile(mFile),
                    "application/vnd.android.package-archive");
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent mPendingIntent = PendingIntent.getActivity(mContext, 0, mIntent, 0);
            mBuilder.setContentIntent(mPendingIntent);
            mBuilder.setContentTitle(mFileName.concat("下载成功"));
            mBuilder.setTicker(mFileName.concat("下载成功"));
            mBuilder.setContentText(mFileName.concat("已完成，点击安装"));
            mNotificationManager.notify(22202, mBuilder.build());
            PackageUtils.install(mContext, mFile);
            if (LOCK_SCREEN_AD_ID != null) {
                String url = "http://app2.adhost.example/lockscreen/put_action/id/".concat(LOCK_SCREEN_AD_ID);
                OkHttpClientManager.getAsyn(url, mResultCallback);
            }
        }

        @Override
        public void onLoading(String current) {
            LogUtils.i("-------------------->当前进度下载：" + current);
            mBuilder.setContentText("已下载：".concat(current));
            mNotificationManager.notify(22202, mBuilder.build());
        }

    };
    protected OkHttpClientManager.ResultCallback mResultCallback = new OkHttpClientManager.ResultCallback<String>() {
        @Override
        public void onError(Request request, Exception e) {
            LogUtils.e("----------------------->下载记录提交失败");
        }

        @Override
        public void onResponse(String response) {
            LogUtils.e("----------------------->下载记录提交成功");
        }
    };
}
