/*
 * Builds signed, encrypted request parameters for one step of an ad task and hands them to a
 * Handler instead of sending them. run serializes ad_id, uid, dev_id and step_id to JSON through
 * the inner Data class. It encrypts that JSON with QXHttpUtils.cryptor, using the secret_key
 * resource as the password, and Base64-encodes the result. The constructor's step chooses the
 * order in which the fields and app_secret are joined before md5. step is also reused as
 * message.what, so the receiver can tell which step produced the DATA payload. setApp_INFO must be
 * called before run.
 */
package com.velvevex.zkb.wall.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.google.gson.annotations.Expose;
import com.velvevex.zkb.R;
import com.velvevex.zkb.base.QXApplication;
import com.velvevex.zkb.wall.entity.APP_INFO;
import com.velvevex.zkb.wall.entity.DATA;
import com.velvevex.zkb.wall.service.QXHttpUtils;

import dotop.yyz_library.utils.LogUtils;
import dotop.yyz_library.utils.SystemUtils;

import java.util.HashMap;
import java.util.Map;

import org.cryptonode.jncryptor.CryptorException;

/**
 * data加密
 */
public class EncryptTask implements Runnable {

    private Context ctx;

    /**
     * Expected to be STEP_ONE, STEP_TWO or STEP_THREE; any other value leaves sign empty.
     */
    private int step;

    private APP_INFO app_INFO;

    public static final int STEP_ONE = 0x8000;

    public static final int STEP_TWO = 0x8001;

    public static final int STEP_THREE = 0x8002;

    /**
     * Copied from QXApplication.DEV_ID at construction, so later changes to that field are not
     * seen by this task.
     */
    private String dev_id;

    /**
     * 回调
     */
    private Handler mHandler;

    public EncryptTask(Context ctx, int step) {
        this.ctx = ctx;
        this.step = step;
        this.dev_id = QXApplication.DEV_ID;
    }

    public void setApp_INFO(APP_INFO app_INFO) {
        this.app_INFO = app_INFO;
    }

    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    @Override
    public void run() {

        try {

            Data data = new Data();

            data.setAd_id(app_INFO.ad_id);
            data.setUid(app_INFO.uid);
            data.setDev_id(dev_id);
            data.setStep_id(app_INFO.step_id);

            // getBytes uses the platform default charset.
            byte[] encryptData = QXHttpUtils.gson.toJson(data).getBytes();

            // If encryption throws CryptorException, the catch below only logs it and no message
            // is sent.
            byte[] ciphertext = QXHttpUtils.cryptor.encryptData(encryptData, ctx.getString(R.string.secret_key).toCharArray());

            String sign = "";

            // NO_WRAP keeps the Base64 text on one line, with no line breaks inside the form
            // value.
            String sParams = new String(Base64.encode(ciphertext, Base64.NO_WRAP));

            Map<String,String> params = new HashMap();

            // Only the join order differs. With ad_id "7", uid "42", dev_id "d" and step_id "1",
            // STEP_ONE hashes "742d1", STEP_TWO "42d71" and STEP_THREE "4271d", each followed by
            // app_secret. A null field makes concat throw NullPointerException, which is not
            // caught here.
            if(step==EncryptTask.STEP_ONE) {
                sign = SystemUtils.md5(app_INFO.ad_id.concat(app_INFO.uid).concat(dev_id).concat(app_INFO.step_id).concat(ctx.getString(R.string.app_secret)));

            }else if(step==EncryptTask.STEP_TWO) {

                sign = SystemUtils.md5(app_INFO.uid.concat(dev_id).concat(app_INFO.ad_id).concat(app_INFO.step_id).concat(ctx.getString(R.string.app_secret)));

            }else if(step==EncryptTask.STEP_THREE) {

                sign = SystemUtils.md5(app_INFO.uid.concat(app_INFO.ad_id).concat(app_INFO.step_id).concat(dev_id).concat(ctx.getString(R.string.app_secret)));

            }

            params.put("uid",app_INFO.uid);

            params.put("dev_id",dev_id);

            params.put("ad_id",app_INFO.ad_id);

            params.put("step_id",app_INFO.step_id);

            params.put("params",sParams);

            params.put("sign",sign);

            // Without a Handler, the built parameters are dropped.
            if (null != mHandler) {
                Message message = Message.obtain();
                message.what = step;
                DATA tasks = new DATA();
                tasks.setParams(params);
                tasks.setApp_INFO(app_INFO);
                message.obj = tasks;
                //发送
                mHandler.sendMessage(message);
            }

        }catch (CryptorException e) {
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
}
