/*
 * Closes the activity on a rightward swipe. The swipe is detected in dispatchTouchEvent, before
 * any child sees the touch, and every event is still passed on unchanged.
 */
package com.velvevex.zkb.base;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

import com.velvevex.zkb.activity.NewWebActivity;

public class QXSwipeActivity extends AppCompatActivity {

	protected long exitTime;
	private boolean swipeAnyWhere;
	private boolean swiping;
	private float downX;
	private float downY;

	public void setSwipeAnyWhere(boolean swipeAnyWhere) {
		this.swipeAnyWhere = swipeAnyWhere;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float density = getResources().getDisplayMetrics().density;
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			// A swipe counts only if it starts within 24 dp of the left edge, unless swipeAnyWhere
			// is set; at density 3 that is 72 px.
			swiping = swipeAnyWhere || downX < 24 * density;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && swiping) {
			swiping = false;
			float dx = ev.getX() - downX;
			// The finger must travel more than 100 dp to the right and more than twice the
			// vertical travel. At density 3, 301 px right with 150 px down closes the activity,
			// but 301 px right with 151 px down does not.
			if (dx > 100 * density && dx > 2 * Math.abs(ev.getY() - downY)) {
				finish();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public void SkipCreditActivity(Activity activity, String url) {
		Intent intent = new Intent(activity, NewWebActivity.class);
		intent.putExtra("url", url);
		activity.startActivity(intent);
	}
}
