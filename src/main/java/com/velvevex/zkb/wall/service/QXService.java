/*
 * Tracks which app is in the foreground and counts how long an offer-wall task's app stays there.
 * Each start command registers a QXReceiver for the user-present broadcast and a Timer whose
 * RefreshTask runs every second. The task finds the foreground package, reloads the stored
 * APP_INFO and counting flag, and posts INCREASE_MESSAGE to the Handler when the task app is in
 * front. The handler adds a second of progress and saves the record. At the target it runs an
 * EncryptTask, whose STEP_THREE reply makes the handler post completion parameters and open
 * BlankActivity. onDestroy releases everything and wipes the stored task.
 */
package com.velvevex.zkb.wall.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvevex.zkb.R;
import com.velvevex.zkb.activity.BlankActivity;
import com.velvevex.zkb.activity.IntegralWallAty;
import com.velvevex.zkb.base.QXApplication;
import com.velvevex.zkb.base.QXValues;
import com.velvevex.zkb.wall.entity.APP_INFO;
import com.velvevex.zkb.wall.entity.DATA;
import com.velvevex.zkb.wall.task.EncryptTask;

import cz.msebera.android.httpclient.Header;

import dotop.yyz_library.utils.LogUtils;
import dotop.yyz_library.utils.PreferencesUtils;
import dotop.yyz_library.utils.SystemUtils;
import dotop.yyz_library.utils.ToastUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 后台服务，用于检测用户是否启动了相应应用，启动应用时用于计时
 */
public class QXService extends Service {

    /**
     * Set to the live service in onCreate and returned by getInstance.
     */
    private static QXService mInstance = null;

    /**
     * Parameter types used in onCreate to look up the framework's foreground methods by
     * reflection.
     */
    private static final Class<?>[] mSetForegroundSignature = new Class[]{boolean.class};
    // 新API专用方法
    private static final Class<?>[] mStartForegroundSignature = new Class[]{
            int.class, Notification.class};
    private static final Class<?>[] mStopForegroundSignature = new Class[]{boolean.class};
    private Method mSetForeground;
    private Method mStartForeground;
    private Method mStopForeground;
    protected Timer timer;
    /**
     * Written by getForegroundTask on the timer thread and compared with the task package in
     * RefreshTask. It keeps its last value when a lookup finds nothing.
     */
    protected String currentPackageName = QXValues.DEFAULT_PACKAGE_NAME;
    protected Context mAppContext;
    /**
     * Ticks spent outside the task app while counting. The toast shows only when it reaches 1, and
     * a counted tick or a finished report sets it back to 0.
     */
    protected int mCount;
    protected final int INCREASE_TIME = 5; // 计时完成前额外累加的秒数
    protected final int INCREASE_MESSAGE = 2299;
    /**
     * getForegroundTask uses usage stats only when fewer running processes than this are listed.
     * Otherwise it checks the package list of the first process.
     */
    protected final int MAX_PROCESS_COUNT = 10; // 运行进程数阈值
    /**
     * Reloaded from preferences on every tick; progress is added only while this is true.
     */
    protected boolean IS_COUNT;
    /**
     * Reloaded from preferences on every tick, so the handler and the notifications see the record
     * as last saved.
     */
    protected APP_INFO app_INFO;
    protected QXReceiver mQXReceiver;

    /**
     * Status 0 shows the server's message, any other status shows the local text. Both paths clear
     * the stored counting flag, and so does a reply that can't be read.
     */
    protected AsyncHttpResponseHandler mAsyncHttpResponseHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            LogUtils.i("------------------------------->任务完成！");
            try {
                // Decoded with the platform default charset.
                String response = new String(responseBody);
                JSONObject json = new JSONObject(response);
                int status = json.optInt("status");
                if (status == 0) {
                    showNotification2(json.optString("msg"));
                } else {
                    showNotification();
                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
                reset();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            LogUtils.i("------------------------------->任务失败！跳转至BlankActivity！");
            // 跳转到BlankActivity
            Intent intent = new Intent(mAppContext, BlankActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Uses the params the handler stored before posting, so the URL matches the request
            // that failed.
            intent.putExtra("key_url", QXHttpUtils.getUrl(mAppContext, params));
            QXService.this.startActivity(intent);
        }
    };
    /**
     * Completion parameters from the last STEP_THREE message, kept so the failure callback can
     * build the same BlankActivity URL.
     */
    private HashMap<String, String> params;

    /**
     * 1.任务完成时上报完成状态
     * 2.计时状态下递增任务进度
     */
    protected Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // STEP_THREE carries a DATA whose parameter map is copied into params before the post.
            if (msg.what == EncryptTask.STEP_THREE) {
                DATA data = (DATA) msg.obj;
                // 任务完成，上报服务器数据，post到自己的接口
                params = new HashMap<>(data.getParams());
                AsyncHttpClient client = new AsyncHttpClient();
                // The reply arrives on mAsyncHttpResponseHandler. BlankActivity below opens at
                // once, without waiting for it.
                client.post(mAppContext.getString(R.string.text_app_finished_url), new RequestParams(params), mAsyncHttpResponseHandler);

                // 跳转到BlankActivity
                Intent intent = new Intent(mAppContext, BlankActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("key_url", QXHttpUtils.getUrl(mAppContext, params));
                QXService.this.startActivity(intent);
            }
            if (msg.what == INCREASE_MESSAGE) {
                // Locked against RefreshTask's reload, so an increment is never saved over or lost.
                synchronized (QXService.this) {
                    if (IS_COUNT) {
                        // Being back in the task app resets the away count, so a later absence
                        // shows the toast again.
                        mCount = 0;
                        app_INFO.step_progress++;
                        // Equality rather than >=, so the report runs once, on the tick that
                        // reaches the target. For example, step_time 60 fires at progress 65.
                        if (app_INFO.step_progress == app_INFO.step_time + INCREASE_TIME) {
                            LogUtils.i("--------------------------->计时完成：" + currentPackageName);
                            EncryptTask task = new EncryptTask(mAppContext, EncryptTask.STEP_THREE);
                            task.setApp_INFO(app_INFO);
                            task.setmHandler(mHandler);
                            QXHttpUtils.service.execute(task);
                        } else {
                            LogUtils.i("---------------------------->当前进度：" + app_INFO.step_progress + "---------------------->总时长：" + app_INFO.step_time);
                        }
                        // Saved on every counted tick, so the next reload in RefreshTask, or a
                        // restarted service, carries on from this value.
                        PreferencesUtils.putString(mAppContext, QXValues.WALL_KEY_APP_INFO, QXApplication.sGson.toJson(app_INFO));
                    }
                }
            }
        }
    };

    public static QXService getInstance() {
        if (mInstance == null) {
            mInstance = new QXService();
        }
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Recorded here so getInstance returns the running service.
        mInstance = this;
        mAppContext = this;
        mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Prefers startForeground and stopForeground. If they are absent it falls back to
        // setForeground, and it throws when neither exists, so the service cannot start without
        // one.
        try {
            mStartForeground = getClass().getMethod("startForeground",
                    mStartForegroundSignature);
            mStopForeground = getClass().getMethod("stopForeground",
                    mStopForegroundSignature);
        } catch (NoSuchMethodException e) {
            mStartForeground = mStopForeground = null;
            try {
                mSetForeground = getClass().getMethod("setForeground",
                        mSetForegroundSignature);
            } catch (NoSuchMethodException efe) {
                throw new IllegalStateException(
                        "OS doesn't have Service.startForeground OR Service.setForeground!");
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Marks the service as running so QXReceiver does not start it again.
        PreferencesUtils.putBoolean(mAppContext, "isTasking", false);
        IntentFilter localIntentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        localIntentFilter.setPriority(Integer.MAX_VALUE);
        // Each start command replaces the receiver and timer of the one before, so onDestroy
        // releases all of them.
        if (mQXReceiver != null) {
            this.unregisterReceiver(mQXReceiver);
        }
        if (timer != null) {
            timer.cancel();
        }
        mQXReceiver = new QXReceiver();
        this.registerReceiver(mQXReceiver, localIntentFilter);
        TimerTask timerTask = new RefreshTask();
        timer = new Timer();
        // Delay 0 and period 1000 ms, so RefreshTask runs at once and then every second, and each
        // counted tick equals one second of progress.
        timer.scheduleAtFixedRate(timerTask, 0L, 1000L);
        // Id 33333 is the same one stopForegroundCompat passes in onDestroy.
        startForegroundCompat(33333, new NotificationCompat.Builder(mAppContext).build());
        LogUtils.i("--------------------------->启动服务");
        // Asks the system to recreate the service after it is killed, without a promise that
        // onStartCommand runs again.
        return START_STICKY_COMPATIBILITY;
    }

    /**
     * Shown when the server reports status 0. The title is the server's msg and tapping opens an
     * empty intent. It shares id 110011 with showNotification, so each replaces the other.
     */
    public void showNotification2(String msg) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mAppContext);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentTitle(msg);
        mBuilder.setNumber(1);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setAutoCancel(true);
        PendingIntent pendingIntent = PendingIntent.getActivity(mAppContext, 0, new Intent(), 0);
        mBuilder.setContentIntent(pendingIntent);
        Notification notification = mBuilder.build();
        nm.notify(110011, notification);
        mCount = 0;
        // Clearing the stored flag makes the next RefreshTask read IS_COUNT as false, which stops
        // further increments.
        PreferencesUtils.putBoolean(mAppContext, QXValues.WALL_KEY_IS_COUNT, false);
    }

    /**
     * Used for a non-zero status. Title and text are built from the task's ad name, and tapping
     * opens IntegralWallAty with the task income URL.
     */
    public void showNotification() {
        Intent intent = new Intent(this, IntegralWallAty.class);
        intent.putExtra(QXValues.WALL_KEY_URL, getString(R.string.text_v3_task_income_url));
        PendingIntent pd = PendingIntent.getActivity(this, 0, intent, 0);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mAppContext);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentTitle(app_INFO.getAd_name().concat(getString(R.string.text_finish_1)));
        mBuilder.setContentText(app_INFO.getAd_name().concat(getString(R.string.text_finish_2)));
        mBuilder.setNumber(1);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(pd);
        Notification notification = mBuilder.build();
        nm.notify(110011, notification);
        mCount = 0;
        PreferencesUtils.putBoolean(mAppContext, QXValues.WALL_KEY_IS_COUNT, false);
    }

    /**
     * Used when the reply can't be parsed: it stops counting without showing a notification.
     */
    public void reset() {
        mCount = 0;
        PreferencesUtils.putBoolean(mAppContext, QXValues.WALL_KEY_IS_COUNT, false);
    }

    /**
     * 获取当前前台应用的包名，结果存入currentPackageName
     */
    protected void getForegroundTask() {
        // 获取正在运行的activity
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // On Lollipop and later the size of the process list picks the method: usage stats when it
        // is small and access is granted, otherwise a package-list match against the task. Older
        // versions read the top activity of the first running task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> tasks = mActivityManager.getRunningAppProcesses();
            if (tasks.size() < MAX_PROCESS_COUNT) {
                if (SystemUtils.isStatAccessPermissionSet(this)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        UsageStatsManager usm = (UsageStatsManager) this.getSystemService(Context.USAGE_STATS_SERVICE);
                        long time = System.currentTimeMillis();
                        // Looks back 1000 * 1000 ms, which is 1,000,000 ms or about 16.7 minutes,
                        // in daily usage buckets.
                        List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);
                        if (appList != null && appList.size() > 0) {
                            // Keyed by last-used time, so lastKey gives the most recently used
                            // package. Entries with equal times overwrite each other, and the
                            // later one in the list is kept.
                            SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                            for (UsageStats usageStats : appList) {
                                mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                            }

                            if (mySortedMap != null && !mySortedMap.isEmpty()) {
                                currentPackageName = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                            }
                        }
                    } else {
                        // Reached only on API 21, the one version below LOLLIPOP_MR1 that passes
                        // the outer check.
                        currentPackageName = QXValues.DEFAULT_PACKAGE_NAME; // 非5.1以上手机未处理
                    }
                }
            } else {
                // Android 5.0以上的系统
                ActivityManager.RunningAppProcessInfo tasksInfo = tasks.get(0);
                String[] pkgList = tasksInfo.pkgList;
                if (app_INFO != null && pkgList != null && pkgList.length > 0) {
                    // Only whether the task package is present matters. Any other process sets the
                    // default name.
                    if (Arrays.asList(pkgList).contains(app_INFO.getAd_packname())) {
                        currentPackageName = app_INFO.getAd_packname();
                    } else {
                        currentPackageName = QXValues.DEFAULT_PACKAGE_NAME;
                    }
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = mActivityManager.getRunningTasks(1);
            if (runningTaskInfos != null) {
                ComponentName topActivity = runningTaskInfos.get(0).topActivity;
                currentPackageName = topActivity.getPackageName();
            }
        }
    }

    /**
     * Runs on the Timer thread once a second. Progress updates are posted to mHandler as
     * INCREASE_MESSAGE rather than done here.
     */
    protected class RefreshTask extends TimerTask {

        @Override
        public void run() {
            QXService.this.getForegroundTask();
            LogUtils.d("--------------------------->当前应用包名：" + QXService.this.currentPackageName);
            Type type = new TypeToken<APP_INFO>() {
            }.getType();
            // Both values are replaced together under the same lock the handler's increment uses.
            synchronized (QXService.this) {
                app_INFO = QXApplication.sGson.fromJson(PreferencesUtils.getString(QXService.this.mAppContext, QXValues.WALL_KEY_APP_INFO, ""), type);
                IS_COUNT = PreferencesUtils.getBoolean(QXService.this.mAppContext, QXValues.WALL_KEY_IS_COUNT);
            }
            // While sCheckPName is set, finding the store package checked below in front stops the
            // service. That runs onDestroy, which clears the stored task.
            if (QXApplication.sCheckPName) {
                if (currentPackageName.equalsIgnoreCase("com.xiaomi.market")) {
                    LogUtils.i("------------------------------->跳转到小米应用商店");
                    stopSelf();
                }
            }
            if (app_INFO != null && app_INFO.getAd_packname() != null) {
                // Case-insensitive match; the increment itself runs on the handler's thread.
                if (app_INFO.getAd_packname().equalsIgnoreCase(currentPackageName)) {
                    mHandler.sendEmptyMessage(INCREASE_MESSAGE);
                } else {
                    // Away ticks are counted only while counting is on.
                    if (IS_COUNT) {
                        ++mCount;
                        if (mCount == 1) {
                            // 显示toast
                            ToastUtils.showUIToast(app_INFO.getAd_name().concat(QXService.this.mAppContext.getString(R.string.text_jixushiwan)));
                        }
                    }
                }
            }
        }
    }

    /**
     * This is a wrapper around the new startForeground method, using the older
     * APIs if it is not available.
     */
    protected void startForegroundCompat(int id, Notification notification) {
        // If we have the new startForeground API, then use it.
        if (mStartForeground != null) {
            // mStartForeground is null only when the lookup in onCreate failed, and in that case
            // mSetForeground was found.
            mStartForegroundArgs[0] = id;
            mStartForegroundArgs[1] = notification;
            invokeMethod(mStartForeground, mStartForegroundArgs);
            return;
        }

        // Fall back on the old API.
        mSetForegroundArgs[0] = Boolean.TRUE;
        invokeMethod(mSetForeground, mSetForegroundArgs);
        // The old API takes no notification, so the notification is posted separately under the
        // same id.
        mNM.notify(id, notification);
    }

    /**
     * This is a wrapper around the new stopForeground method, using the older
     * APIs if it is not available.
     */
    protected void stopForegroundCompat(int id) {
        // If we have the new stopForeground API, then use it.
        if (mStopForeground != null) {
            mStopForegroundArgs[0] = Boolean.TRUE;
            invokeMethod(mStopForeground, mStopForegroundArgs);
            return;
        }
        // Fall back on the old API-
        mNM.cancel(id);
        mSetForegroundArgs[0] = Boolean.FALSE;
        invokeMethod(mSetForeground, mSetForegroundArgs);
    }

    private NotificationManager mNM;
    /**
     * Reused argument arrays, filled just before each invoke.
     */
    private Object[] mSetForegroundArgs = new Object[1];
    private Object[] mStartForegroundArgs = new Object[2];
    private Object[] mStopForegroundArgs = new Object[1];

    protected void invokeMethod(Method method, Object[] args) {
        try {
            // Invocation errors are logged and not rethrown, so the calling method carries on.
            method.invoke(this, args);
        } catch (InvocationTargetException e) {
            Log.w("ApiDemos", "Unable to invoke method", e);
        } catch (IllegalAccessException e) {
            Log.w("ApiDemos", "Unable to invoke method", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mQXReceiver != null) {
            this.unregisterReceiver(mQXReceiver);
        }
        if (timer != null) {
            timer.cancel();
        }
        if (mHandler != null) {
            // Drops pending increments so none runs after teardown.
            mHandler.removeMessages(INCREASE_MESSAGE);
        }
        QXApplication.sDownloadTasks.clear();
        // isTasking set to true stops QXReceiver from restarting the service. The wiped task
        // record and cleared counting flag mean a later start finds no task until one is saved
        // again.
        PreferencesUtils.putBoolean(mAppContext, "isTasking", true);
        PreferencesUtils.putString(mAppContext, QXValues.WALL_KEY_APP_INFO, "");
        PreferencesUtils.putBoolean(mAppContext, QXValues.WALL_KEY_IS_COUNT, false);
        stopForegroundCompat(33333);
        LogUtils.i("-------------------------------->服务已经停止");
    }
}
