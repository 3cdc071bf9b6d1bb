/*
 * Shared network helpers. It provides one thread pool, shared JSON and encryption objects, a
 * download starter, a retry dialog that restarts a failed install's download, and a builder for
 * the completion URL with encoded query parameters.
 */
package com.velvevex.zkb.wall.service;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velvevex.zkb.R;
import com.velvevex.zkb.wall.entity.APP_INFO;
import com.velvevex.zkb.wall.entity.DialogMessage;
import com.velvevex.zkb.wall.task.DownloadTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cryptonode.jncryptor.AES256JNCryptor;

public class QXHttpUtils {

    /**
     * In a cached pool, idle threads are reused and a new thread is created whenever all are busy,
     * so the number of threads is not bounded.
     */
    public static ExecutorService service = Executors.newCachedThreadPool();

    public static Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    public static AES256JNCryptor cryptor = new AES256JNCryptor();

    public static void startDownloadTask(Context ctx, String url, String name, Handler handler) {
        // The task comes from getInstance and is configured through its setters before it is
        // queued.
        DownloadTask task = DownloadTask.getInstance(ctx);
        task.setDownloadUrl(url);
        task.setmName(name);
        task.setHandler(handler);
        service.execute(task);
    }

    public static void showRetryDialog(final Activity activity, final APP_INFO app_INFO, final Handler handler) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.text_tips).setMessage(app_INFO.ad_name + "尚未安装，是否重新下载？").setPositiveButton("重新下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startDownloadTask(activity, app_INFO.ad_downurl, app_INFO.ad_name, handler);
                    }
                }).setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        handler.sendEmptyMessage(DialogMessage.MESSAGE_DISMISS);
                    }
                }).create();
                // Neither the back key nor an outside tap closes the dialog, so one of its two
                // buttons always decides. Cancel reports MESSAGE_DISMISS to the handler.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
    }

    public static String getUrl(Context ctx, Map<String, String> params) {
        StringBuilder url = new StringBuilder(ctx.getString(R.string.text_app_finished_url));
        char separator = '?';
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // The first pair follows '?' and later pairs follow '&'. Both key and value are
                // URL-encoded in UTF-8, in the map's iteration order, so {a="1 2", b="x"} gives
                // base?a=1+2&b=x.
                url.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
        return url.toString();
    }
}
