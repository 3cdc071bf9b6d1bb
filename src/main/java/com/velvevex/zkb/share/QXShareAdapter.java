/*
 * Customises ShareSDK's authorization page on creation: hides its logo and title bar, disables the
 * default pop-up animation and slides the body's parent in from the left instead.
 */
package com.velvevex.zkb.share;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class QXShareAdapter extends AuthorizeAdapter{

	@Override
	public void onCreate() {
		//隐藏ShareSDK的Logo
		hideShareSDKLogo();
		//禁用弹出动画
		disablePopUpAnimation();
		//隐藏标题布局
		getTitleLayout().setVisibility(View.GONE);

		View parent = (View) getBodyView().getParent();
		// Starts one full own width to the left (-1) and ends in place (0), run over 200 ms.
		TranslateAnimation ra = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -1,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		ra.setDuration(200);
		parent.setAnimation(ra);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onFinish() {
		return super.onFinish();
	}
}
