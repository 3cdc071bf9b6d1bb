/*
 * Logs the outcome of push-service registration at debug level: the failure line includes the
 * message passed by the SDK, and the success line is fixed text.
 */
package com.velvevex.zkb.listener;

import com.lidroid.xutils.util.LogUtils;
import com.tencent.android.tpush.XGIOperateCallback;

/**
 * @ClassName: MyXGIOperateCallback
 * @Description: 信鸽推送注册结果的回调
 */

public class MyXGIOperateCallback implements XGIOperateCallback {

	@Override
	public void onFail(Object data, int errCode, String msg) {
		LogUtils.d("----------->信鸽推送注册失败！" + msg);
	}

	@Override
	public void onSuccess(Object data, int flag) {
		LogUtils.d("----------->信鸽推送注册成功！");
	}
}
