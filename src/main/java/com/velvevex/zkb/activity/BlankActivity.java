/*
 * Sends a GET to the URL passed in "key_url" and closes at once. The result is handled later,
 * through QXService notifications or a toast.
 */
package com.velvevex.zkb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.velvevex.zkb.wall.service.QXService;
import com.squareup.okhttp.Request;
import com.zhy.utils.http.okhttp.OkHttpClientManager;

import dotop.yyz_library.utils.LogUtils;

import org.json.JSONObject;

public class BlankActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("key_url");
        // The callback runs after finish(), so it uses only the application context and the
        // QXService singleton.
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtils.e(e.getMessage(), e);
                LogUtils.e("----------------------------->数据提交失败！");
                // On a network failure the service state is reset and the user is told to relaunch
                // the task.
                QXService.getInstance().reset();
                Toast.makeText(getApplicationContext(), "任务未完成。请从一元赚中重新打开此应用再试。", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String response) {
                LogUtils.i("----------------------------->请求结果：" + response);

                LogUtils.i("-------------------------------->任务完成(BlankActivity)");
                try {
                    JSONObject obj = new JSONObject(response);
                    // optInt returns 0 when "status" is missing, so a response without it counts
                    // as a failed task.
                    int status = obj.optInt("status");
                    if (status == 0) { //任务失败
                        QXService.getInstance().showNotification2(obj.optString("msg"));
                    } else { //任务成功
                        QXService.getInstance().showNotification();
                    }
                } catch (Exception ex) {

                }
            }
        });

        // Called at once so the activity never stays on screen; the request carries on without it.
        finish();
    }
}
