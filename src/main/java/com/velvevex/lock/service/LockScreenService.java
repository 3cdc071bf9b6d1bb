package com.velvevex.lock.service;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.view.WindowManager;

import com.coolerfall.daemon.Daemon;
import com.velvevex.lock.main.LockScreenActivity;
import com.velvevex.lock.model.Advertisement;
import com.velvevex.lock.model.MessageEvent;
import com.velvevex.lock.utils.DownloadUtils;
import com.velvevex.lock.utils.LockScreenUtils;
import com.velvevex.lock.view.LockWindowView;

import de.greenrobot.event.EventBus;

import dotop.yyz_library.utils.LogUtils;
import dotop.yyz_library.utils.PreferencesUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LockScreenService extends Service {

    public final static String START_ACTION = "start";
    public final static String LOCK_ACTION = "lock";
    public final static String UNLOCK_ACTION = "unlock";

    private Context mContext;
    private Class<?>[] mSetForegroundSignature = new Class[]{boolean.class};
    private Class<?>[] mStopForegroundSignature = new Class[]{boolean.class};
    private Object[] mSetForegroundArgs = new Object[1];
    private Object[] mStartForegroundArgs = new Object[2];
    private Object[] mStopForegroundArgs = new Object[1];
    private ActivityManager mActivityManager;
    private WindowManager mWindowManager;
    private KeyguardManager mKeyguardManager;
    private KeyguardManager.KeyguardLock mKeyguardLock;
    private LockWindowView mScreenView;
    private StatusViewManager mStatusViewManager;
    private Method mSetForeground;
    private Method mStartForeground;
    private static LockScreenService mInstance;
    private Method mStopForeground;
    private List<Advertisement> listdata = new ArrayList<>();
    private Timer mTimer = new Timer();
    protected BroadcastReceiver mScreenOnOrOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isLockScreen = PreferencesUtils.getBoolean(mContext, "lockScreen", false);
            boolean isTasking = PreferencesUtils.getBoolean(mContext, "isTasking", true);
            if (isLockScreen && isTasking) {
                mKeyguardLock.disableKeyguard();
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    if (listdata.size() == 0) {
                        listdata = DownloadUtils.getInstance(mContext).getmLocalAdv();
                    } else {
                        if (listdata.size() < 18) {
                            LockScreenUtils.getInstance(mContext).startLockScreen();
                        }
                    }
                    LogUtils.e("---------------------------------->当前张数：" + listdata.size());
                    Intent mFxLockIntent = new Intent(context,
                            LockScreenActivity.class);
                    mFxLockIntent.putParcelableArrayListExtra("LockScreen", (ArrayList) listdata);
                    mFxLockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mFxLockIntent);
                }
            }
        }
    };
    private BootBroadcastReceiver mBootBroadcastReceiver;

    public static LockScreenService getInstance() {
        if (mInstance == null) {
            mInstance = new LockScreenService();
        }
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        Daemon.run(this, LockScreenService.class, 120);
        mContext = getApplicationContext();
        DownloadUtils.getInstance(mContext).startDownloadImage(null);
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        mKeyguardLock = mKeyguardManager.newKeyguardLock("KeyguardLock");
        mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        initForegroundService();
        registerComponent();
        EventBus.getDefault().register(this);
    }

    public void onEvent(MessageEvent event) {
        if (event.getWhat() == MessageEvent.MESSAGE_DISPLAY_EVENT) {
            listdata = event.getMessage();
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.i("---------------------------->服务已经停止！");
        unregisterComponent();
        mKeyguardLock.reenableKeyguard();
        EventBus.getDefault().unregister(this);
        Intent intent = new Intent("com.velvevex.lock.service.destroy");
        sendBroadcast(intent);
        Intent mIntent = new Intent(mContext, LockScreenService.class);
        mIntent.setPackage(getPackageName());
        startService(mIntent);
    }

    protected void registerComponent() {
        IntentFilter mScreenOnOrOffFilter = new IntentFilter();
        mScreenOnOrOffFilter.setPriority(Integer.MAX_VALUE);
        mScreenOnOrOffFilter.addAction(Intent.ACTION_SCREEN_ON);
        mScreenOnOrOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenOnOrOffReceiver, mScreenOnOrOffFilter);

        IntentFilter localIntentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        localIntentFilter.setPriority(Integer.MAX_VALUE);

        mBootBroadcastReceiver = new BootBroadcastReceiver();
        registerReceiver(mBootBroadcastReceiver, localIntentFilter);
    }

    public void unregisterComponent() {
        if (mScreenOnOrOffReceiver != null) {
            unregisterReceiver(mScreenOnOrOffReceiver);
        }
        if (mBootBroadcastReceiver != null) {
            unregisterReceiver(mBootBroadcastReceiver);
        }
    }

    protected void removeView() {
        if (mScreenView != null) {
            mWindowManager.removeView(mScreenView);
            mScreenView = null;
            mStatusViewManager.unregisterComponent();
        }
    }

    private void initForegroundService() {
        try {
            mStopForeground = LockScreenService.class.getMethod("stopForeground", mStopForegroundSignature);
        } catch (NoSuchMethodException e) {
            mStopForeground = null;
            mStartForeground = null;
        }
        try {
            mSetForeground = getClass().getMethod("setForeground", mSetForegroundSignature);
        } catch (NoSuchMethodException e) {
            LogUtils.e("OS doesn't have Service.startForeground OR Service.setForeground!");
        }
    }

    protected void startForegroundCompat(int id, Notification notification) {
        if (mStartForeground != null) {
            mStartForegroundArgs[0] = Integer.valueOf(id);
            mStartForegroundArgs[1] = notification;
            invokeMethod(mStartForeground, mStartForegroundArgs);
            return;
        }
        mSetForegroundArgs[0] = Boolean.valueOf(true);
        invokeMethod(mSetForeground, mSetForegroundArgs);
    }

    protected void stopForegroundCompat(int id) {
        if (mStopForeground != null) {
            mStopForegroundArgs[0] = Boolean.valueOf(true);
            invokeMethod(mStopForeground, mStopForegroundArgs);
        } else {
            mSetForegroundArgs[0] = Boolean.valueOf(false);
            invokeMethod(mSetForeground, mSetForegroundArgs);
        }
    }

    protected void invokeMethod(Method method, Object[] args) {
        try {
            method.invoke(this, args);
        } catch (InvocationTargetException e) {
            LogUtils.e("Unable to invoke method", e);
        } catch (IllegalAccessException e) {
            LogUtils.e("Unable to invoke method", e);
        }
    }

    public String getLauncherPackageName(Context context) {

        // 获取系统启动的Intent
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        final ResolveInfo res = context.getPackageManager().resolveActivity(intent, 0);
        if (res.activityInfo == null) {
            return null;
        }
        if (res.activityInfo.packageName.equals("android")) {
            // 未设置默认桌面
            return null;
        } else {
            return res.activityInfo.packageName;
        }
    }

    protected boolean isLauncher(Context mContext) {
        String launcherName = getLauncherPackageName(mContext);
        if (launcherName == null) {
            return false;
        } else {
            String topActivityName = "";
            List<ActivityManager.RunningAppProcessInfo> tasks = mActivityManager.getRunningAppProcesses();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String[] activePackages;
                activePackages = tasks.get(0).pkgList;
                if (activePackages != null && activePackages.length > 0) {
                    return Arrays.asList(activePackages).contains(launcherName);
                }
            } else {
                List<ActivityManager.RunningTaskInfo> runningTaskInfos = mActivityManager.getRunningTasks(1);
                if (runningTaskInfos != null) {
                    topActivityName = runningTaskInfos.get(0).topActivity.getPackageName();
                    return topActivityName.equalsIgnoreCase(launcherName);
                }
            }
            return false;
        }
    }
}
