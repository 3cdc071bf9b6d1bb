/*
 * Makes sure the advertisement images exist in a hidden folder on external storage, downloading
 * the missing ones one at a time. startDownloadImage prepares the folder and its .nomedia file,
 * starts copying three bundled asset images, drops URLs whose file is already present, and on WiFi
 * starts the first download. Each finished or failed download posts a message to mHandler, which
 * removes that URL from urls and starts the next. urls, currentDownloadUrl and mFiles are
 * therefore shared across the whole chain, and only one download runs at a time. OnFinishListening
 * fires once urls is empty, or right away when not on WiFi.
 */
package com.velvevex.lock.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.velvevex.lock.model.Advertisement;
import com.squareup.okhttp.Request;
import com.zhy.utils.http.okhttp.OkHttpClientManager;

import dotop.lockscreen_library.R;
import dotop.yyz_library.utils.LogUtils;
import dotop.yyz_library.utils.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadUtils {
    //目标下载地址
    private static String DOWNLOAD_DIR;
    //指定文件不被系统图库索引扫描
    private static String DOWNLOAD_DIR_HIDE_FILE;
    //message标识
    private static int MESSAGE_DOWNLOAD_SUCCESS = 8198;
    //单例
    private static DownloadUtils mInstance;
    //上下文
    private Context mContext;
    //图片链接集合
    private List<String> urls;
    //已下载图片的文件
    private List<File> mFiles = new ArrayList<>();
    //本地图片（位于assets文件夹下的）
    private List<Advertisement> mLocalAdv = new ArrayList<>();
    //下载完成回调
    private OnFinishListening onFinishListening;
    //当前正在下载的图片地址
    private String currentDownloadUrl;

    /**
     * Keeps one shared instance, so only the context passed on the first call is stored.
     */
    public static DownloadUtils getInstance(Context mAppContext) {
        if (mInstance == null) mInstance = new DownloadUtils(mAppContext);
        return mInstance;
    }

    public DownloadUtils(Context mAppContext) {
        mContext = mAppContext;
    }

    /**
     * 开始下载图片
     * 步骤：
     * 1、创建图片存储路径；
     * 2、判断需要下载的照片是否已经下载过；
     * 3、判断当前处于是否处于WIFI环境下；
     * 4、如果处于非WIFI环境，那么此时只做照片是否已经下载的检查；
     * 5、如果图片全部存在，结束并回调；
     *
     * @param listdata 图片链接集合
     */
    public void startDownloadImage(List<String> listdata) {
        //创建下载地址如果它个文件不存在
        createFileOrFolder();
        //复制本地资源文件到SD卡上
        copyLocalFiles();
        // A null or empty list returns here after the folder was prepared and the asset copy
        // started, without calling the finish listener.
        if (listdata == null || listdata.size() <= 0) {
            LogUtils.i("-------------------------------->下载链接获取失败！");
            return;
        }
        // The caller's own list is kept and shrunk in place by checkUrlToFileExit and
        // removeElement.
        this.urls = listdata;
        // mFiles is rebuilt on each call from the files found on disk plus the files downloaded
        // later.
        mFiles.clear();
        checkUrlToFileExit(urls);
        if (urls.size() == 0) {
            // Every image is already on disk, so the listener is told at once.
            if (onFinishListening != null) onFinishListening.onSuccess();
        } else {
            if (NetworkUtils.isWifiActive(mContext)) {
                // Only the first URL is started here; the rest follow one by one through mHandler.
                OkHttpClientManager
                        .getDownloadDelegate()
                        .downloadAsyn(
                                currentDownloadUrl = urls.get(0),//下载地址
                                DOWNLOAD_DIR,//下载路径
                                mDownloadResultCallback//下载结果回调接口
                        );
            } else {
                // Off WiFi nothing is downloaded, yet the listener still gets onSuccess, so images
                // not yet on disk stay missing until a later run on WiFi.
                if (onFinishListening != null) onFinishListening.onSuccess();
            }

        }
    }

    /**
     * 判断文件是否已经存在，已存在的从链接集合中移除
     *
     * @param urls 图片链接集合
     */
    protected void checkUrlToFileExit(List<String> urls) {
        // Removing through the iterator lets the list shrink during the walk without a
        // ConcurrentModificationException.
        for (Iterator<String> iterator = urls.iterator(); iterator.hasNext(); ) {
            String url = iterator.next();
            // The expected file is DOWNLOAD_DIR plus the text after the URL's last slash; for
            // example "/pic/a.png" maps to DOWNLOAD_DIR/a.png, which is where MyAsyncTask copies
            // the bundled a.png.
            String TARGET = DOWNLOAD_DIR.concat(File.separator).concat(getFileName(url));
            LogUtils.i("------------------->" + TARGET);
            File file = new File(TARGET);
            if (file.exists()) {
                mFiles.add(file);
                iterator.remove();
            }
        }
    }

    //移除链接
    protected void removeElement(String url) {
        // Removes every entry equal to url, so a URL listed twice is not fetched a second time.
        for (Iterator<String> iterator = urls.iterator(); iterator.hasNext(); ) {
            String item = iterator.next();
            if (item.equals(url)) {
                iterator.remove();
            }
        }
    }

    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both a success and an error post this message, so a failed image is skipped rather
            // than ending the chain.
            if (msg.what == MESSAGE_DOWNLOAD_SUCCESS) {
                String downloadUrl = msg.obj.toString();
                removeElement(downloadUrl);

                // urls.get(0) is the next pending URL, because the finished one was removed just
                // above.
                if (urls.size() == 0) {
                    if (onFinishListening != null) onFinishListening.onSuccess();
                } else {
                    OkHttpClientManager
                            .getDownloadDelegate()
                            .downloadAsyn(
                                    currentDownloadUrl = urls.get(0),//下载地址
                                    DOWNLOAD_DIR,//下载路径
                                    mDownloadResultCallback//下载结果回调接口
                            );
                }
            }
        }
    };

    /**
     * 创建下载目录及.nomedia文件
     */
    protected void createFileOrFolder() {
        // Runs at the start of startDownloadImage; getPath, checkUrlToFileExit and the copy task
        // read the static paths set here, which hold null until this has run once.
        DOWNLOAD_DIR = Environment.getExternalStorageDirectory().getPath().concat(File.separator).concat(".yyz");
        DOWNLOAD_DIR_HIDE_FILE = DOWNLOAD_DIR.concat(File.separator).concat(".nomedia");

        File mFolder = new File(DOWNLOAD_DIR);
        if (!mFolder.exists()) {
            mFolder.mkdir();
        }
        File nomedia = new File(DOWNLOAD_DIR_HIDE_FILE);
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
    }

    protected void copyLocalFiles() {
        // mLocalAdv is rebuilt on every call, so repeated starts do not duplicate the built-in
        // entries.
        mLocalAdv.clear();
        String[] names = {"a.png", "b.png", "c.png"};
        String[] ad_names = {mContext.getString(R.string.xizhezhe_name), mContext.getString(R.string.ehuobang_name), mContext.getString(R.string.zhaiweidian_name)};
        String[] ad_urls = {mContext.getString(R.string.xizhezhe_url), mContext.getString(R.string.ehuobang_url), mContext.getString(R.string.zhaiweidian_url)};
        // The copies run asynchronously, so a file may not exist yet when checkUrlToFileExit later
        // looks for it.
        copyBigDataToSD(names);
        for (int i = 0; i < names.length; i++) {
            Advertisement advertisement = new Advertisement();
            advertisement.setAd_id("2020");
            advertisement.setAd_url(ad_urls[i]);
            advertisement.setAd_name(ad_names[i]);
            advertisement.setAd_urltype(0);
            advertisement.setAd_weight(0);
            // ad_pic is "/pic/" plus the asset name; getFileName strips it back to that name, so
            // getPath points at the copied file.
            advertisement.setAd_pic("/pic/".concat(names[i]));
            // Each built-in entry starts with 5 remaining shows and weight 0, and all three share
            // the same id.
            advertisement.setAd_show(5);
            mLocalAdv.add(advertisement);
        }
    }

    /**
     * 异步复制assets中的素材到SD卡
     *
     * @param names 素材文件名
     */
    protected void copyBigDataToSD(String[] names) {
        for (String name : names) {
            new MyAsyncTask().execute(name);
        }
    }

    //下载的回调方法
    protected OkHttpClientManager.ResultCallback<String> mDownloadResultCallback = new OkHttpClientManager.ResultCallback<String>() {
        @Override
        public void onError(Request request, Exception e) {
            LogUtils.e(e.getMessage(), e);
            //跳过失败的图片，继续下载其余的
            mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_DOWNLOAD_SUCCESS, currentDownloadUrl));
        }

        @Override
        public void onResponse(String response) {
            Message message = Message.obtain();
            message.what = MESSAGE_DOWNLOAD_SUCCESS;
            message.obj = currentDownloadUrl;
            mHandler.sendMessage(message);

            // The response string is treated as the saved file's path, and the file is added to
            // mFiles only if it exists there.
            File file = new File(response);
            if (file.exists()) {
                mFiles.add(file);
            }
        }
    };

    public void setOnFinishListening(OnFinishListening onFinishListening) {
        this.onFinishListening = onFinishListening;
    }

    /**
     * Returns the live list, which keeps growing while downloads continue.
     */
    public List<File> getmFiles() {
        return mFiles;
    }

    public List<Advertisement> getmLocalAdv() {
        return mLocalAdv;
    }

    //根据地址获取文件名
    private static String getFileName(String urlString) {
        // Returns the text after the last '/'; with no slash, lastIndexOf gives -1 and the whole
        // string comes back, so "a.png" stays "a.png".
        return urlString.substring(urlString.lastIndexOf("/") + 1, urlString.length());
    }

    //根据地址获取文件绝对路径
    public static String getPath(String urlString) {
        // Depends on createFileOrFolder having run, because DOWNLOAD_DIR is null before that.
        return DOWNLOAD_DIR.concat(File.separator).concat(getFileName(urlString));
    }

    public interface OnFinishListening {
        public void onSuccess();
    }

    //复制assets文件到SD卡
    protected class MyAsyncTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            // A file that is already present is left alone, so each asset is copied only once.
            String path = DOWNLOAD_DIR.concat(File.separator).concat(params[0]);
            File file = new File(path);
            if (file.exists()) {
                LogUtils.i("----------------------->复制成功：" + file.getAbsolutePath());
            } else {
                try {
                    OutputStream myOutput = new FileOutputStream(path);
                    InputStream myInput = mContext.getResources().getAssets().open(params[0]);
                    byte[] buffer = new byte[1024];
                    // read returns -1 at the end of the stream, which ends the loop; each pass
                    // writes only the bytes actually read, up to 1024.
                    for (int length = myInput.read(buffer); length > 0; length = myInput.read(buffer)) {
                        myOutput.write(buffer, 0, length);
                    }
                    myOutput.flush();
                    myInput.close();
                    myOutput.close();
                } catch (IOException e) {
                    LogUtils.e(e.getMessage(), e);
                }
            }
            return null;
        }
    }
}
