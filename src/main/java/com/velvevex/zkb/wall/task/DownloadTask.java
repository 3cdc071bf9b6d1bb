/*
 * Downloads an APK from a URL into QXApplication.APP_WALL_DOWNLOAD_DIR and installs it, reporting
 * progress and dialog dismissal to an optional caller Handler. The caller sets the URL, display
 * name and Handler, then runs the task. run posts to an internal Handler, which calls
 * startDownload. A file already on disk is installed directly if PackageUtils accepts it;
 * otherwise it is deleted and fetched again. While a download is in flight its URL is held in the
 * shared QXApplication.sDownloadTasks list, and success, error or cancel removes it.
 */
package com.velvevex.zkb.wall.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.velvevex.zkb.R;
import com.velvevex.zkb.base.QXApplication;
import com.velvevex.zkb.wall.entity.DialogMessage;
import com.squareup.okhttp.Request;
import com.zhy.utils.http.okhttp.OkHttpClientManager;

import dotop.yyz_library.utils.LogUtils;
import dotop.yyz_library.utils.PackageUtils;
import dotop.yyz_library.utils.PreferencesUtils;
import dotop.yyz_library.utils.SystemUtils;
import dotop.yyz_library.utils.ToastUtils;

import java.io.File;

/**
 * 下载类
 *
 */
public class DownloadTask implements Runnable {

    /**
     * 下载地址
     */
    private String downloadUrl;
    /**
     * 下载后展示的名字
     */
    private String mName;
    /**
     * 回调
     */
    private Handler mHandler;

    private Context mContext;

    /**
     * Shared instance handed out by getInstance; the public constructor can still create separate
     * instances.
     */
    private static DownloadTask mInstance = null;

    /**
     * Set by cancelDownload so that the next onError shows the cancel message instead of a
     * failure; onError resets it.
     */
    private boolean isCancel;

    /**
     * Creates the instance lazily with the first context passed; later calls return that same
     * instance and ignore ctx.
     */
    public static DownloadTask getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new DownloadTask(ctx);
        }
        return mInstance;
    }

    public DownloadTask(Context ctx) {
        this.mContext = ctx;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    /**
     * The target path is the download directory plus the file name PackageUtils derives from the
     * URL. A null name means no usable file name, so the dialog is dismissed and a failure toast
     * shown.
     */
    public void startDownload() {
        //下载文件最终文件
        String fileName = PackageUtils.getFileName(downloadUrl);
        if (fileName != null) {
            String path = QXApplication.APP_WALL_DOWNLOAD_DIR.concat(File.separator).concat(fileName);
            File mTargetFile = new File(path);

            /**
             * 先检查本地是否已有该文件：若是有效安装包则直接安装，否则先删除再下载；没有则直接下载！
             */
            if (mTargetFile.exists()) {
                // An existing file is installed only when getUninatllApkInfo returns true;
                // otherwise it is deleted so the new download starts from nothing.
                if (PackageUtils.getUninatllApkInfo(mContext, path)) {
                    sendMessage(DialogMessage.MESSAGE_DISMISS, null);
                    installAPK(mTargetFile);
                } else {
                    mTargetFile.delete();
                    // The URL is registered as active before the request starts. It is also passed
                    // as the request tag, which cancelDownload later hands to cancelTag.
                    addTaskUrl(downloadUrl);
                    OkHttpClientManager.getDownloadDelegate().downloadAsyn(downloadUrl, QXApplication.APP_WALL_DOWNLOAD_DIR, mDownloadResultCallback,downloadUrl);
                }
            } else {
                addTaskUrl(downloadUrl);
                OkHttpClientManager.getDownloadDelegate().downloadAsyn(downloadUrl, QXApplication.APP_WALL_DOWNLOAD_DIR, mDownloadResultCallback,downloadUrl);
            }
        } else {
            sendMessage(DialogMessage.MESSAGE_DISMISS, null);
            ToastUtils.showToast(mContext.getString(R.string.download_fail));
            LogUtils.e("------------------------->下载地址有误：" + downloadUrl);
        }
    }

    /**
     * 下载回调
     */
    protected OkHttpClientManager.ResultCallback<String> mDownloadResultCallback = new OkHttpClientManager.ResultCallback<String>() {

        // The isCancel flag picks between the cancel toast and the named failure toast; either way
        // the URL leaves the active list.
        @Override
        public void onError(Request request, Exception e) {
            sendMessage(DialogMessage.MESSAGE_DISMISS, null);
            removeTaskUrl(downloadUrl);
            if (isCancel) {
                ToastUtils.showToast(mContext.getString(R.string.text_down_cancel_2));
            } else {
                ToastUtils.showToast(mName.concat(mContext.getString(R.string.download_fail)));
            }
            isCancel = false;
            LogUtils.i("----------------------------->下载失败：" + e.getMessage());
        }

        @Override
        public void onResponse(String response) {
            // The callback's String is treated as the path of the saved file and passed straight
            // to installAPK.
            sendMessage(DialogMessage.MESSAGE_DISMISS, null);
            removeTaskUrl(downloadUrl);
            ToastUtils.showToast(mName.concat(mContext.getString(R.string.download_success)));
            installAPK(new File(response));
        }

        @Override
        public void onLoading(String data) {
            LogUtils.i("--------------------------->下载进度：" + data);
            // The progress text is appended to the downloading label and sent as MESSAGE_UPDATE.
            sendMessage(DialogMessage.MESSAGE_UPDATE, mContext.getString(R.string.downloading).concat(data));
        }
    };

    /**
     * Does not download on the calling thread: it posts an empty message to handler, which was
     * bound when this object was constructed, so startDownload runs on that thread.
     */
    @Override
    public void run() {
        handler.sendEmptyMessage(0);
    }

    /**
     * Does nothing when no Handler is set; the String travels in obj.
     */
    protected void sendMessage(int what, String value) {
        if (null != mHandler) {
            Message m = Message.obtain();
            //数据
            m.what = what;
            m.obj = value;
            //发送
            mHandler.sendMessage(m);
        }
    }

    /**
     * 通过Handler开始下载
     */
    protected Handler handler = new Handler() {
        // The message content is ignored; any message starts a download.
        public void handleMessage(Message msg) {
            startDownload();
        }
    };

    /**
     * 加入当前下载任务
     *
     * @param url
     */
    public void addTaskUrl(String url) {
        // The contains check keeps each URL in the list once, so a single remove clears it.
        if (!QXApplication.sDownloadTasks.contains(url)) {
            QXApplication.sDownloadTasks.add(url);
        }
    }

    /**
     * 移除下载任务
     *
     * @param url
     */
    public void removeTaskUrl(String url) {
        if (QXApplication.sDownloadTasks.contains(url)) {
            QXApplication.sDownloadTasks.remove(url);
        }
    }

    /**
     * 取消下载
     */
    public void cancelDownload() {
        // The URL is removed and isCancel set before the tag is cancelled, so an onError arriving
        // after cancellation already sees the flag.
        try {
            removeTaskUrl(downloadUrl);
            isCancel = true;
            OkHttpClientManager.cancelTag(downloadUrl);
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * 安装
     *
     * @param mTargetFile
     */
    protected void installAPK(File mTargetFile) {
        QXApplication.sCheckPName = true;
        // The install counter is read with default 0 and incremented. Only when it becomes 1,
        // SystemUtils.getSystemProperty() returns true and a Handler is set does the file go to
        // the caller as MESSAGE_MIUI; every other case installs directly. Example: stored 0
        // becomes 1 and takes the Handler branch; stored 1 becomes 2 and installs directly.
        int check_count = PreferencesUtils.getInt(mContext, "check_count", 0);
        check_count += 1;
        if (check_count == 1) {
            if (SystemUtils.getSystemProperty()) {
                if (mHandler == null) {
                    PackageUtils.install(mContext, mTargetFile);
                } else {
                    Message message = Message.obtain();
                    message.what = DialogMessage.MESSAGE_MIUI;
                    message.obj = mTargetFile;
                    mHandler.sendMessage(message);
                }
            } else {
                PackageUtils.install(mContext, mTargetFile);
            }
        } else {
            PackageUtils.install(mContext, mTargetFile);
        }
        // The incremented count is saved after every install, so only the first install can take
        // the Handler branch.
        PreferencesUtils.putInt(mContext, "check_count", check_count);
    }
}
