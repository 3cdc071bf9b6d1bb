/*
 * Pull-to-refresh around an AdvancedWebView, where a pull may start only when the page is scrolled
 * to its very top.
 */
package com.velvevex.zkb.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

public class PullToRefreshWebView extends PullToRefreshBase<AdvancedWebView> {

	public PullToRefreshWebView(Context context) {
		super(context);
	}

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected AdvancedWebView createRefreshableView(Context context, AttributeSet attrs) {
		// attrs are not passed on, so XML attributes style only the outer layout.
		return new AdvancedWebView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		return mRefreshableView.getScrollY() == 0;
	}
}
