/*
 * A vertical layout with a header above the refreshable child, hidden by a negative top padding
 * equal to the header's height. Pulling down while the child reports it is at its top scrolls this
 * layout to negative values, which reveals the header. The header then moves through RESET,
 * PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING, and returns to RESET once the owner calls
 * onPullDownRefreshComplete.
 */
package com.velvevex.zkb.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	protected T mRefreshableView;
	private HeaderLayout mHeader;
	private OnRefreshListener<T> mListener;
	private boolean mPullLoadEnabled = true;
	private float mDownY;
	private boolean mPulling;
	private int mTouchSlop;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new HeaderLayout(context);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, mHeader.getContentSize()));
		// The padding equals the header height, so the header is out of sight at scroll 0.
		setPadding(0, -mHeader.getContentSize(), 0, 0);
		mRefreshableView = createRefreshableView(context, attrs);
		// Zero height with weight 1 lets the child fill whatever space the header leaves.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mHeader.mLabel.setText(label);
	}

	public void onPullDownRefreshComplete() {
		mHeader.setState(ILoadingLayout.State.RESET);
		scrollTo(0, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mPulling = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - mDownY > mTouchSlop && isReadyForPullDown()
				&& mHeader.getState() != ILoadingLayout.State.REFRESHING) {
			// The gesture is taken over only for a downward move past the touch slop, while the
			// child is at its top and no refresh is running. It stays taken until the next down
			// event or the end of the gesture.
			mPulling = true;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			return isReadyForPullDown();
		case MotionEvent.ACTION_MOVE:
			if (mHeader.getState() != ILoadingLayout.State.REFRESHING && isReadyForPullDown()) {
				// Using half the finger travel, clamped at 0, gives the pull its resistance. At
				// density 2 the header is 120 px tall, so a 240 px drag reaches the release state.
				float distance = Math.max(0, (ev.getY() - mDownY) / 2);
				scrollTo(0, -(int) distance);
				mHeader.onPull(distance);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			// When released past the threshold, the layout stays scrolled exactly one header
			// height so the refreshing text shows, then notifies the listener. The listener must
			// later call onPullDownRefreshComplete.
			if (mHeader.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
				mHeader.setState(ILoadingLayout.State.REFRESHING);
				scrollTo(0, -mHeader.getContentSize());
				if (mListener != null) {
					mListener.onPullDownToRefresh(this);
				}
			} else if (mHeader.getState() != ILoadingLayout.State.REFRESHING) {
				onPullDownRefreshComplete();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * The header shows a status line and the label set by setLastUpdatedLabel, with a fixed height
	 * of 60 dp used both for hiding and as the release threshold.
	 */
	static class HeaderLayout extends LinearLayout implements ILoadingLayout {

		private State mState = State.NONE;
		private TextView mStateText;
		private TextView mLabel;
		private int mHeight;

		HeaderLayout(Context context) {
			super(context);
			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER);
			mHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
			mStateText = new TextView(context);
			mLabel = new TextView(context);
			addView(mStateText);
			addView(mLabel);
			// Leaves the header in RESET rather than NONE, so the pull text is set from the start.
			setState(State.RESET);
		}

		@Override
		public State getState() {
			return mState;
		}

		@Override
		public void onPull(float scrollDistance) {
			setState(scrollDistance >= mHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
		}

		@Override
		public void setState(State state) {
			mState = state;
			// REFRESHING and RELEASE_TO_REFRESH each have their own text; every other state,
			// including RESET and NONE, shows the pull text.
			mStateText.setText(state == State.REFRESHING ? "正在刷新..." : state == State.RELEASE_TO_REFRESH ? "松开刷新" : "下拉刷新");
		}

		@Override
		public int getContentSize() {
			return mHeight;
		}
	}
}
