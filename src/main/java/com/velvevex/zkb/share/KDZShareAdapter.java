/*
 * Customizes the authorization page. It hides the SDK logo and the title bar, turns off the
 * default pop-up animation, and slides the page body in from the left instead.
 */
package com.velvevex.zkb.share;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

/**
 * @ClassName: KDZShareAdapter
 * @Description: 授权页面定制：隐藏标题栏和Logo，并添加滑入动画
 */

public class KDZShareAdapter extends AuthorizeAdapter {

	@Override
	public void onCreate() {
		hideShareSDKLogo();
		disablePopUpAnimation();
		getTitleLayout().setVisibility(View.GONE);
		View bodyView = (View) getBodyView().getParent();
		// Starts one full own width to the left (-1 relative to self) and ends at rest (0), over
		// 200 ms.
		final TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(200);
		bodyView.setAnimation(animation);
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
