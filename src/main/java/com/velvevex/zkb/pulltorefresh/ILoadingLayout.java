package com.velvevex.zkb.pulltorefresh;

/**
 * Define the behavior of Loading Layout.
 * <br>Include: PULL_TO_REFRESH,RELEASE_TO_REFRESH,REFRESHING
 */
public interface ILoadingLayout {

	/**
	 * Pulling Status <br>
	 * 1. PULL_TO_REFRESH: move the visble part of header to scrren , and in <br> 
	 * 2. RELEASE_TO_REFRESH: full visible , and release to refresh <br>
	 * 3. REFRESHING: full visible, and refresh action called <br>
	 * 4. NONE: invisble <br>
	 */
	public enum State {
		/**
		 * Besides the four states above, RESET, LOADING and NO_MORE_DATA exist; LOADING is
		 * deprecated.
		 */
		NONE, RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, @Deprecated LOADING,NO_MORE_DATA
	}

	/**
	 * Get current Loading Status
	 */
	public State getState();

	/**
	 * Handle pulling event 
	 * @param scrollDistance PULL offset value
	 */
	public void onPull(float scrollDistance);

	/**
	 * Change to target state
	 */
	public void setState(State state) ;

	/**
	 * Get content height<br>
	 * The outside PULL view should migrate on itself!
	 */
	public int getContentSize();
	
}
