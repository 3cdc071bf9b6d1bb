/*
 * Defines what a pull-to-refresh header or load-more footer view must support: the caller pushes
 * state changes and pull distances into it and reads back its pixel size for layout.
 */
package com.handmark.pulltorefresh;

/**
 * 加载进度View的统一抽象
 * 
 */
public interface ILoadingLayout {

	public enum State {
		/** 未知 **/
		NONE,
		/** 重置状态 **/
		RESET,
		/** 下拉刷新 **/
		PULL_TO_REFRESH,
		/** 松开刷新 **/
		RELEASE_TO_REFRESH,
		/** 正在刷新 **/
		REFRESHING,
		/** 加载更多 **/
		@Deprecated
		LOADING,
		/** 无更多数据 **/
		NO_MORE_DATA;
	}

	/**
	 * 设置状态
	 * 
	 * @param state
	 *            State
	 */
	public void setState(State state);

	/**
	 * 获取当前刷新状态
	 * 
	 * @return State
	 */
	public State getState();

	/**
	 * 由外部来调用, 下拉或滑动
	 * 
	 * @param distance
	 */
	public void onPull(float distance);

	/**
	 * 获取刷新头，或者上拉加载更多Layout的像素值
	 * 
	 * @return int
	 */
	public int getContentSize();

}
