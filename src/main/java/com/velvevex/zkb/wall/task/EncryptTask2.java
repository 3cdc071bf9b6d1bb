/*
 * Reports that an ad-wall app was opened. It builds the same encrypted, signed parameters as
 * EncryptTask but posts them itself. run encrypts the four fields with secret_key, Base64-encodes
 * them, signs uid, dev_id, ad_id, step_id and app_secret with md5 (the STEP_TWO order), and posts
 * to text_app_opened_url. The callback shows a toast and sets WALL_KEY_IS_COUNT when the response
 * status is 1. setApp_INFO must be called before run, since every field is read from it.
 */
package com.velvevex.zkb.wall.task;

import android.content.Context;
import android.util.Base64;

import com.google.gson.annotations.Expose;
import com.velvevex.zkb.R;
import com.velvevex.zkb.base.QXApplication;
import com.velvevex.zkb.base.QXValues;
import com.velvevex.zkb.wall.entity.APP_INFO;
import com.velvevex.zkb.wall.service.QXHttpUtils;
import com.squareup.okhttp.Request;
import com.zhy.utils.http.okhttp.OkHttpClientManager;

import dotop.yyz_library.utils.LogUtils;
import dotop.yyz_library.utils.PreferencesUtils;
import dotop.yyz_library.utils.SystemUtils;
import dotop.yyz_library.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.cryptonode.jncryptor.CryptorException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用开启
 */
public class EncryptTask2 implements Runnable {

    private Context ctx;

    private APP_INFO app_INFO;

    private String dev_id;

    public EncryptTask2(Context ctx) {
        this.ctx = ctx;
        // Copied once here, so the posted dev_id is the value QXApplication.DEV_ID held when this
        // task was created.
        this.dev_id = QXApplication.DEV_ID;
    }

    public void setApp_INFO(APP_INFO app_INFO) {
        this.app_INFO = app_INFO;
    }

    @Override
    public void run() {

        try {

            Data data = new Data();

            data.setAd_id(app_INFO.ad_id);
            data.setUid(app_INFO.uid);
            data.setDev_id(dev_id);
            data.setStep_id(app_INFO.step_id);

            // The JSON payload repeats the same four values that are also sent in clear in params.
            byte[] encryptData = QXHttpUtils.gson.toJson(data).getBytes();

            byte[] ciphertext = QXHttpUtils.cryptor.encryptData(encryptData, ctx.getString(R.string.secret_key).toCharArray());

            // NO_WRAP keeps the Base64 text free of line breaks inside the form value.
            String sParams = new String(Base64.encode(ciphertext, Base64.NO_WRAP));

            Map<String,String> params = new HashMap();

            params.put("uid",app_INFO.uid);

            params.put("dev_id",dev_id);

            params.put("ad_id",app_INFO.ad_id);

            params.put("step_id",app_INFO.step_id);

            params.put("params",sParams);

            // The order is uid, dev_id, ad_id, step_id, then app_secret. With uid "42", dev_id
            // "d", ad_id "7" and step_id "1", the hashed text is "42d71" plus the secret. A null
            // field makes concat throw NullPointerException, which is not caught.
            String sign = SystemUtils.md5(app_INFO.uid.concat(dev_id).concat(app_INFO.ad_id).concat(app_INFO.step_id).concat(ctx.getString(R.string.app_secret)));

            params.put("sign",sign);

            // The post is asynchronous, so run returns at once and the outcome arrives in
            // mStringResultCallback.
            OkHttpClientManager.postAsyn(ctx.getString(R.string.text_app_opened_url),params,mStringResultCallback);

        }catch (CryptorException e) {
            // On an encryption failure nothing is posted; the error is only logged.
            LogUtils.e(e.getMessage(),e);
        }
    }

    public class Data {

        @Expose
        private String ad_id;
        @Expose
        private String uid;
        @Expose
        private String dev_id;
        @Expose
        private String step_id;

        public String getAd_id() {
            return ad_id;
        }

        public void setAd_id(String ad_id) {
            this.ad_id = ad_id;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getDev_id() {
            return dev_id;
        }

        public void setDev_id(String dev_id) {
            this.dev_id = dev_id;
        }

        public String getStep_id() {
            return step_id;
        }

        public void setStep_id(String step_id) {
            this.step_id = step_id;
        }
    }

    /**
     * 请求回调2
     */
    protected OkHttpClientManager.ResultCallback<String> mStringResultCallback = new OkHttpClientManager.ResultCallback<String>() {
        // Network errors are only logged; WALL_KEY_IS_COUNT is left untouched.
        @Override
        public void onError(Request request, Exception e) {
            LogUtils.e(e.getMessage());
        }

        @Override
        public void onResponse(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // optInt gives 0 when status is missing or not numeric, so such replies fall to
                // the logging branch.
                int status = jsonObject.optInt("status");
                if(status==1) {
                    ToastUtils.showToast(ctx.getString(R.string.text_shiwansanfenzhong));
                    // Only status 1 sets the flag, and nothing here clears it.
                    PreferencesUtils.putBoolean(ctx, QXValues.WALL_KEY_IS_COUNT, true);
                } else {
                    LogUtils.e(response);
                }
            } catch (JSONException e) {
                // An unparsable response is logged, and neither the toast nor the flag happens.
                LogUtils.e(e.getMessage(), e);
            }
        }
    };

}
