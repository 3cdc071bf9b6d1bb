/*
 * Scrolls a WebView back to the top on a double tap, counting ACTION_DOWN events whose timestamps
 * fall within 500 ms of each other.
 */
package com.velvevex.zkb.listener;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

/** 双击时把 WebView 滚动回顶部 */
public class MyOnTouchListener implements View.OnTouchListener{

	protected int count = 0 ;
	protected long firstClick = 0 ;
	protected long lastClick = 0 ;

	protected WebView webView;
	public MyOnTouchListener(WebView webView){
		this.webView = webView;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			// A first tap older than 500 ms resets the count, so this down becomes a new first
			// tap.
			if(firstClick != 0 && System.currentTimeMillis() - firstClick > 500)
				count = 0;
			count ++;
			if(count == 1){
				firstClick = System.currentTimeMillis();
			}else if(count == 2){
				lastClick = System.currentTimeMillis();
				if(lastClick - firstClick < 500){
					webView.scrollTo(0, 0);
				}
				clear();
			}
		}
		// Returning false leaves the event unconsumed, so the view still handles it normally.
		return false;
	}

	protected void clear(){
		count = 0;
		firstClick = 0;
		lastClick = 0;
	}
}
