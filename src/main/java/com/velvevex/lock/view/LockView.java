/*
 * Lays out a slide-to-unlock control: a draggable center button on one row, an unlock target to
 * its right and a dial target to its left, each with a highlight ring, plus an extra image near
 * the dial. The constructor creates and adds the children; onLayout then measures them
 * unconstrained, positions them by hand and builds the hit rectangles. A touch down near the
 * button is intercepted and starts tracking, moves slide the button along a circle and light the
 * target under it, and release posts a message to the handler given by setMainHandler and restores
 * the button.
 */
package com.velvevex.lock.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.velvevex.lock.utils.LockHandler;

import dotop.lockscreen_library.R;

public class LockView extends ViewGroup implements View.OnClickListener {

	private AlphaAnimation alpha;

	/**
	 * 解锁按钮半身宽高
	 */
	private int mUnlockViewHalfWidth;
	private int mUnlockViewHalfHeight;
	/**
	 * 仪表盘按钮半身宽高
	 */
	private int mDialViewHalfWidth;
	private int mDialViewHalfHeight;

	/**
	 * 布局宽高
	 */
	private int mWidth, mHight;
	/**
	 * Ring behind the center button; it starts invisible and is hidden again on each intercepted
	 * touch down. Its measured bounds, not the button's, give the bottoms of the targets and the
	 * extent of mCenterViewRect.
	 */
	private ImageView mAlphaView;
	private int mAlphaViewWidth;
	private int mAlphaViewHeight;
	/**
	 * 选择按钮宽高
	 */
	private ImageView mCenterView;
	private int mCenterViewWidth;
	private int mCenterViewHeight;

	/**
	 * 解锁，仪表按钮
	 */
	private ImageView mUnlockView;
	private ImageView mDialView;

	/**
	 * 选中后高亮
	 */
	private ImageView mUnlockLightView;
	private ImageView mDialLightView;

	/**
	 * 半屏宽度
	 */
	private int mScreenHalfWidth;
	/**
	 * 选择按钮上下坐标
	 */
	private int mCenterViewTop;
	private int mCenterViewBottom;
	/**
	 * Touch-down zone: the alpha view's bounds grown by OFF_SET on every side, rebuilt in
	 * onLayout; onInterceptTouchEvent reads it, so touches must follow the first changed layout.
	 */
	private Rect mCenterViewRect;
	private int mAlphaViewTop;
	private int mAlphaViewBottom;
	private int mViewHalfWidth;
	private int mViewHalfHeight;
	/**
	 * Taken from mUnlockLightView alone but used to place both highlight rings.
	 */
	private int mLightViewHalfWidth;
	private int mLightViewHalfHeight;

	/**
	 * 解锁和仪表区域
	 */
	private Rect unlockRect;
	private Rect dialRect;

	protected Context mContext;

	/**
	 * Extra image beside the dial target with 20 dp of left padding; it is measured and laid out
	 * like the others but takes part in no hit test.
	 */
	private ImageView mView;

	private static final String TAG = "FxLockView";
	/**
	 * While true, each fall-through in onInterceptTouchEvent and each onTouchEvent call writes a
	 * debug log line.
	 */
	private static final boolean DBG = true;

	public LockView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		mContext = context;
		initViews(context);
		onAnimationStart();
	}

	/**
	 * 根据手机的分辨率从 dip 的单位 转成为 px
	 */
	public int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to nearest: 3 dp at density 1.5
		// gives 4.5 + 0.5 = 5.0, so 5 rather than the truncated 4.
		return (int) (dpValue * scale + 0.5f);
	}

	@SuppressLint("DrawAllocation")
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// Sizes and positions are recomputed only when the bounds change; otherwise children keep
		// their earlier layout.
		if (changed) {
			// The right and bottom edges serve as width and height, which holds when left and top
			// are zero. Scaling by 8/5 puts the row at 4/7 of mHight, i.e. 32/35 of b: b = 1000
			// gives mHight 1600 and a row centered at 914.
			mWidth = r;
			mHight = b * 8 / 5;

			mScreenHalfWidth = mWidth >> 1;

			// Must run before the position math below, which reads the measured sizes.
			getViewMeasure();

			mCenterViewTop = mHight * 4 / 7 - (mCenterViewHeight >> 1);
			mCenterViewBottom = mHight * 4 / 7 + (mCenterViewHeight >> 1);
			mAlphaViewTop = mHight * 4 / 7 - (mAlphaViewHeight >> 1);
			mAlphaViewBottom = mHight * 4 / 7 + (mAlphaViewHeight >> 1);

			setChildViewLayout();
			setActivatedViewLayout();

			// Uses the same formulas as setChildViewLayout, so the hit zones follow the drawn
			// targets.
			getChildViewRect();

			mCenterViewRect = new Rect(mWidth / 2 - mAlphaViewWidth / 2 - OFF_SET, mAlphaViewTop - OFF_SET, mWidth / 2
			        + mAlphaViewWidth / 2 + OFF_SET, mAlphaViewBottom + OFF_SET);
		}
	}

	/**
	 * UNSPECIFIED specs let each child report its drawable's natural size, independent of this
	 * view's size; halves use >> 1, which floors odd sizes.
	 */
	private void getViewMeasure() {

		mAlphaView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
		        .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mAlphaViewWidth = mAlphaView.getMeasuredWidth();
		mAlphaViewHeight = mAlphaView.getMeasuredHeight();

		mCenterView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
		        .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mCenterViewWidth = mCenterView.getMeasuredWidth();
		mCenterViewHeight = mCenterView.getMeasuredHeight();

		mUnlockView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
		        .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mUnlockViewHalfWidth = mUnlockView.getMeasuredWidth() >> 1;
		mUnlockViewHalfHeight = mUnlockView.getMeasuredHeight() >> 1;

		mDialView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
		        .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mDialViewHalfWidth = mDialView.getMeasuredWidth() >> 1;
		mDialViewHalfHeight = mDialView.getMeasuredHeight() >> 1;

		mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
		        .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mViewHalfWidth = mView.getMeasuredWidth() >> 1;
		mViewHalfHeight = mView.getMeasuredHeight() >> 1;

		mUnlockLightView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
		        .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mLightViewHalfWidth = mUnlockLightView.getMeasuredWidth() >> 1;
		mLightViewHalfHeight = mUnlockLightView.getMeasuredHeight() >> 1;

	}

	/**
	 * The rings share their targets' centers; the unlock ring, like the unlock icon, is laid out
	 * at twice its measured width, the dial ring at its measured width.
	 */
	private void setActivatedViewLayout() {
		mUnlockLightView
		        .layout(mScreenHalfWidth + mCenterViewWidth * 3 / 2 - mLightViewHalfWidth * 2, mCenterViewTop
		                + mCenterViewHeight / 2 - mLightViewHalfHeight, mScreenHalfWidth + mCenterViewWidth * 3 / 2
		                + mLightViewHalfWidth * 2, mAlphaViewBottom - mCenterViewHeight / 2 + mLightViewHalfHeight);

		mDialLightView
		        .layout(mScreenHalfWidth - mCenterViewWidth * 3 / 2 - mLightViewHalfWidth, mCenterViewTop
		                + mCenterViewHeight / 2 - mLightViewHalfHeight, mScreenHalfWidth - mCenterViewWidth * 3 / 2
		                + mLightViewHalfWidth, mAlphaViewBottom - mCenterViewHeight / 2 + mLightViewHalfHeight);
	}

	/**
	 * Each target is centered on the button row, 1.5 button widths right (unlock) or left (dial)
	 * of the middle: with a 100 px button on a 1080 px width, unlock centers at x 690 and dial at
	 * 390. The bottom edges add half the alpha view's height and subtract half the button's.
	 */
	private void setChildViewLayout() {
		mAlphaView.layout(mScreenHalfWidth - mAlphaViewWidth / 2, mAlphaViewTop, mScreenHalfWidth + mAlphaViewWidth
		        / 2, mAlphaViewBottom);

		mCenterView.layout(mScreenHalfWidth - mCenterViewWidth / 2, mCenterViewTop, mScreenHalfWidth + mCenterViewWidth
		        / 2, mCenterViewBottom);

		mUnlockView.layout(mScreenHalfWidth + mCenterViewWidth * 3 / 2 - mUnlockViewHalfWidth * 2, mCenterViewTop
		        + mCenterViewHeight / 2 - mUnlockViewHalfHeight, mScreenHalfWidth + mCenterViewWidth * 3 / 2
		        + mUnlockViewHalfWidth * 2, mAlphaViewBottom - mCenterViewHeight / 2 + mUnlockViewHalfHeight);
		mDialView.layout(mScreenHalfWidth - mCenterViewWidth * 3 / 2 - mDialViewHalfWidth, mCenterViewTop
		        + mCenterViewHeight / 2 - mDialViewHalfHeight, mScreenHalfWidth - mCenterViewWidth * 3 / 2
		        + mDialViewHalfWidth, mAlphaViewBottom - mCenterViewHeight / 2 + mDialViewHalfHeight);

		// Spans from a third of its half width left of the dial center, shifted right by 8 dp, to
		// a full half width right of it.
		mView.layout(mScreenHalfWidth - mCenterViewWidth * 3 / 2 - mViewHalfWidth / 3 + dip2px(8), mCenterViewTop
		        + mCenterViewHeight / 2 - mViewHalfHeight, mScreenHalfWidth - mCenterViewWidth * 3 / 2 + mViewHalfWidth,
		        mAlphaViewBottom - mCenterViewHeight / 2 + mViewHalfHeight);
	}

	// 计算解锁和仪表View的边界值，用于Touch事件的边界判断
	private int OFF_SET = dip2px(10);

	/**
	 * Each zone is the target's laid-out rectangle grown by OFF_SET on every side; ShowLightView
	 * and doTriggerEvent test points against these.
	 */
	private void getChildViewRect() {
		unlockRect = new Rect(mScreenHalfWidth + mCenterViewWidth * 3 / 2 - mUnlockViewHalfWidth * 2 - OFF_SET,
		        mCenterViewTop + mCenterViewHeight / 2 - mUnlockViewHalfHeight - OFF_SET, mScreenHalfWidth
		                + mCenterViewWidth * 3 / 2 + mUnlockViewHalfWidth * 2 + OFF_SET, mAlphaViewBottom
		                - mCenterViewHeight / 2 + mUnlockViewHalfHeight + OFF_SET);
		dialRect = new Rect(mScreenHalfWidth - mCenterViewWidth * 3 / 2 - mDialViewHalfWidth - OFF_SET, mCenterViewTop
		        + mCenterViewHeight / 2 - mDialViewHalfHeight - OFF_SET, mScreenHalfWidth - mCenterViewWidth * 3 / 2
		        + mDialViewHalfWidth + OFF_SET, mAlphaViewBottom - mCenterViewHeight / 2 + mDialViewHalfHeight + OFF_SET);
	}

	/**
	 * Children are added in this order, which is also their drawing order, so the highlight rings,
	 * added last, draw over the button and targets.
	 */
	private void initViews(Context context) {
		mView = new ImageView(context);
		mView.setImageResource(R.drawable.renew_bg_selector);
		mView.setPadding(dip2px(20), 0, 0, 0);
		setViewsLayout(mView);
		mView.setVisibility(View.VISIBLE);

		mAlphaView = new ImageView(context);
		mAlphaView.setImageResource(R.drawable.lock_circle);
		setViewsLayout(mAlphaView);
		mAlphaView.setVisibility(View.INVISIBLE);

		mCenterView = new ImageView(context);
		mCenterView.setImageResource(R.drawable.roll_btn_press);
		setViewsLayout(mCenterView);
		mCenterView.setClickable(true);
		mCenterView.setVisibility(View.VISIBLE);

		mUnlockView = new ImageView(context);
		mUnlockView.setImageResource(R.drawable.jiesuo);
		setViewsLayout(mUnlockView);
		mUnlockView.setVisibility(View.VISIBLE);

		mDialView = new ImageView(context);
		mDialView.setImageResource(R.drawable.liulanqi);
		setViewsLayout(mDialView);
		mDialView.setVisibility(View.VISIBLE);

		mUnlockLightView = new ImageView(context);
		setLightDrawable(mUnlockLightView);
		setViewsLayout(mUnlockLightView);
		mUnlockLightView.setVisibility(View.INVISIBLE);

		mDialLightView = new ImageView(context);
		setLightDrawable(mDialLightView);
		setViewsLayout(mDialLightView);
		mDialLightView.setVisibility(View.INVISIBLE);
	}

	private void setLightDrawable(ImageView img) {
		img.setImageResource(R.drawable.lock_circle);
	}

	private void setViewsLayout(View image) {
		image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
		        ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(image);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true for a down inside mCenterViewRect routes the rest of the gesture to
		// onTouchEvent; any other event, including a down elsewhere, passes to the children.
		boolean isHandled = true;

		int action = ev.getAction();
		float x = ev.getX();
		float y = ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (mCenterViewRect.contains((int) x, (int) y)) {
				mTracking = true;
				mx = x;
				my = y;
				// Clears the ring's animation and hides the ring while the button is dragged.
				onAnimationEnd();
				mAlphaView.setVisibility(View.INVISIBLE);
				break;
			}
			// a touch outside the center button is not intercepted
		default:
			if (DBG)
				Log.d(TAG, "onInterceptTouchEvent()");
			isHandled = false;
		}

		return isHandled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// While tracking, every event swaps in the pressed image; moves drag the button and up or
		// cancel ends the drag.
		boolean isHandled = false;
		if (mTracking) {
			final int action = event.getAction();
			float x = event.getX();
			float y = event.getY();
			mCenterView.setImageResource(R.drawable.icon_roll_press);
			switch (action) {
			case MotionEvent.ACTION_MOVE:
				handleMoveView(x, y);
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mTracking = false;
				// Uses the last point stored by handleMoveView (the down point when there was no
				// move), not the coordinates of this up or cancel event.
				doTriggerEvent(mx, my);
				resetMoveView();
				break;

			default:
				break;
			}
		}

		if (DBG)
			Log.d(TAG, "onTouchEvent()");
		// Consumes every event while tracking; after up or cancel mTracking is already false, so
		// the result comes from the superclass.
		return mTracking || super.onTouchEvent(event) ? true : isHandled;
	}

	/**
	 * Last button point, set on down and on each move, possibly clamped to the drag circle; read
	 * on release.
	 */
	private float mx, my;

	private float dist2(float dx, float dy) {
		return dx * dx + dy * dy;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void handleMoveView(float x, float y) {
		int mHalfCenterViewWidth = mCenterViewWidth >> 1;
		// The radius is 1.5 button widths, the same offset at which both targets are centered, so
		// a fully extended drag reaches a target's center.
		int Radius = mCenterViewWidth + mHalfCenterViewWidth;

		// keep the dragged button on a circle around the center
		if ((Math.sqrt(dist2(x - mScreenHalfWidth, y - (mCenterView.getTop() + mCenterViewWidth / 2))) > Radius)) {
			// The raw x is kept because x is overwritten before y is scaled by the same distance.
			// With width 100, radius 150 and circle center (540, 950), a touch at (840, 950) is
			// 300 away, so x = 150/300*300+540 = 690 and y stays 950.
			float x0 = x;
			x = (float) (Radius
			        / Math.sqrt(dist2(x - mScreenHalfWidth,
			                y - (mCenterView.getTop() + mHalfCenterViewWidth))) * (x - mScreenHalfWidth) + mScreenHalfWidth);
			y = (float) (Radius
			        / Math.sqrt(dist2(x0 - mScreenHalfWidth,
			                y - (mCenterView.getTop() + mHalfCenterViewWidth))) * (y - (mCenterView.getTop() + mHalfCenterViewWidth)) + mCenterView
			        .getTop() + mHalfCenterViewWidth);
		}
		mx = x;
		my = y;

		// Only the horizontal translation follows the touch; the clamped y still decides the
		// lights and the release target.
		mCenterView.setX((int) x - mCenterView.getWidth() / 2);

		ShowLightView(x, y);

		invalidate();
	}

	private Handler mainHandler = null;

	private void doTriggerEvent(float x, float y) {

		// Unlock is tested first, so a point in both zones counts as unlock; a release outside
		// both sends nothing.
		if (unlockRect.contains((int) x, (int) y)) {
			onAnimationEnd();
			// The chosen target stays hidden; resetMoveView does not show it again.
			setTargetViewInvisible(mUnlockView);
			// setMainHandler must have been called before a release lands in a target.
			mainHandler.obtainMessage(LockHandler.MSG_LAUNCH_HOME).sendToTarget();
		} else if (dialRect.contains((int) x, (int) y)) {
			onAnimationEnd();
			setTargetViewInvisible(mDialView);
			mainHandler.obtainMessage(LockHandler.MSG_LAUNCH_OPEN).sendToTarget();
		}
	}

	private void ShowLightView(float x, float y) {
		// setLightVisible shows one ring without hiding the other; both rings are hidden and the
		// button shown only when the point leaves both zones.
		if (unlockRect.contains((int) x, (int) y)) {
			setLightVisible(mUnlockLightView);
		} else if (dialRect.contains((int) x, (int) y)) {
			setLightVisible(mDialLightView);
		} else {
			setLightInvisible();
		}
	}

	private void setLightVisible(ImageView view) {
		view.setVisibility(View.VISIBLE);
		mCenterView.setVisibility(View.INVISIBLE);
	}

	private void setLightInvisible() {
		View[] mActivatedViews = { mUnlockLightView, mDialLightView };
		for (View view : mActivatedViews) {
			view.setVisibility(View.INVISIBLE);
		}
		mCenterView.setVisibility(View.VISIBLE);
	}

	private void setTargetViewInvisible(ImageView img) {
		img.setVisibility(View.INVISIBLE);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void resetMoveView() {
		// Returns the translation to the centered position and Y to the layout top, undoing the
		// drag, then restores the unpressed image.
		mCenterView.setX(mWidth / 2 - mCenterViewWidth / 2);
		mCenterView.setY(mCenterView.getTop());
		onAnimationStart();
		mCenterView.setImageResource(R.drawable.icon_roll);
		invalidate();
	}

	/**
	 * The handler receives MSG_LAUNCH_HOME or MSG_LAUNCH_OPEN when a drag is released in a target
	 * zone.
	 */
	public void setMainHandler(Handler handler) {
		this.mainHandler = handler;
	}

	/**
	 * Set by an intercepted down in mCenterViewRect and cleared on up or cancel; onTouchEvent does
	 * nothing with events while it is false.
	 */
	private boolean mTracking = false;

	@Override
	protected void onAnimationEnd() {
		// Besides the View callback, this is called directly on touch down and on release to
		// detach any animation from the alpha view.
		super.onAnimationEnd();
		if (alpha != null) {
			alpha = null;
		}
		mAlphaView.setAnimation(null);
	}

	@Override
	protected void onAnimationStart() {
		super.onAnimationStart();
	}

}
