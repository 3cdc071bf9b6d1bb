/*
 * Turns the lock screen on or off from the "lockScreen" preference and, when it is on, refreshes
 * the ads and their images. startLockScreen starts LockScreenService, then asks DataUtils for the
 * merged ad list. Its listener collects each ad's picture path and hands the paths to
 * DownloadUtils. Once the images are ready, the list is posted on EventBus as a display event. The
 * public static fields hold the current ad's target, which LockHandler reads.
 */
package com.velvevex.lock.utils;

import android.content.Context;
import android.content.Intent;

import com.velvevex.lock.model.Advertisement;
import com.velvevex.lock.model.MessageEvent;
import com.velvevex.lock.service.LockScreenService;

import de.greenrobot.event.EventBus;

import dotop.lockscreen_library.R;
import dotop.yyz_library.utils.LogUtils;
import dotop.yyz_library.utils.PreferencesUtils;
import dotop.yyz_library.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class LockScreenUtils {
    //目标URL地址
    public static String LOCK_SCREEN_URL;
    //广告ID
    public static String LOCK_SCREEN_AD_ID;
    //广告名称
    public static String LOCK_SCREEN_AD_NAME;
    private Context mAppContext;

    /**
     * Every construction resets the shared URL and name to their defaults, and getInstance always
     * constructs, so each getInstance call overwrites values set elsewhere; LOCK_SCREEN_AD_ID is
     * not reset.
     */
    public LockScreenUtils(Context mContext) {
        this.mAppContext = mContext;
        LOCK_SCREEN_URL = mContext.getString(R.string.default_url);
        LOCK_SCREEN_AD_NAME = mContext.getString(R.string.app_name);
    }

    public static LockScreenUtils getInstance(Context mContext) {
        return new LockScreenUtils(mContext);
    }

    /**
     * 调试状态下启动锁屏
     */
    public void debugLockScreen() {
        startLockScreenService(mAppContext);
        // Passing null makes DownloadUtils prepare the folder and copy the bundled images, then
        // stop without downloading or calling any listener.
        DownloadUtils.getInstance(mAppContext).startDownloadImage(null);
    }

    /**
     * 根据设置打开或关闭锁屏悬浮框服务
     */
    public void startLockScreen() {
        // A missing preference counts as off, so the default path stops the service.
        boolean isLockScreen = PreferencesUtils.getBoolean(mAppContext, "lockScreen", false);
        if (isLockScreen) {
            //开启服务
            startLockScreenService(mAppContext);
            //同步服务器上的锁屏信息
            DataUtils.getmInstance(mAppContext).updateLocalJsonData(mOnUpdateFinishListener);
        } else {
            stopLockScreenService(mAppContext);
        }
    }

    protected DataUtils.OnUpdateFinishListener mOnUpdateFinishListener = new DataUtils.OnUpdateFinishListener() {
        @Override
        public void onSuccess(final List<Advertisement> listdata) {
            List<String> urls = new ArrayList<>();
            for (Advertisement advertisement : listdata) {
                urls.add(advertisement.getAd_pic());
            }
            // The listener is set on the shared DownloadUtils and replaces any earlier one, so
            // only the latest update's list gets posted.
            DownloadUtils.getInstance(mAppContext).setOnFinishListening(new DownloadUtils.OnFinishListening() {
                @Override
                public void onSuccess() {
                    LogUtils.i("------------------------------>本次图片下载完成，当前图片总数：" + listdata.size());
                    //发送当前需要展示的广告条到事件总线
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.MESSAGE_DISPLAY_EVENT, listdata));
                }

            });
            // This call must come after setOnFinishListening, because startDownloadImage calls the
            // listener right away when every image exists or WiFi is off.
            DownloadUtils.getInstance(mAppContext).startDownloadImage(urls);
        }

        @Override
        public void onFailed(String message) {
            LogUtils.i("------------------------------>本次图片下载失败");
            LogUtils.e(message);
        }
    };


    /**
     * 启动悬浮框的服务
     *
     * @param mContext 上下文
     */
    protected void startLockScreenService(Context mContext) {
        String serviceName = "com.velvevex.lock.service.LockScreenService";
        // The service is started only when isServiceWork reports it is not running, so repeated
        // calls do not start it again.
        boolean isWork = SystemUtils.isServiceWork(mContext, serviceName);
        if (isWork) {
            LogUtils.i("--------------------------->服务已经开启！");
        } else {
            Intent mIntent = new Intent(mContext, LockScreenService.class);
            mIntent.setPackage(mContext.getPackageName());
            mContext.startService(mIntent);
            LogUtils.i("--------------------------->服务启动成功！");
        }
    }

    /**
     * 停止悬浮框的服务
     *
     * @param mContext 上下文
     */
    public void stopLockScreenService(Context mContext) {
        // The preference is cleared even when the service is not running, so later startLockScreen
        // calls keep it stopped until the flag is set again.
        PreferencesUtils.putBoolean(mAppContext, "lockScreen", false);
        String serviceName = "com.velvevex.lock.service.LockScreenService";
        boolean isWork = SystemUtils.isServiceWork(mContext, serviceName);
        if (isWork) {
            // Stops the service through its own instance rather than through Context.stopService.
            LockScreenService.getInstance().stopSelf();
        }
    }
}
