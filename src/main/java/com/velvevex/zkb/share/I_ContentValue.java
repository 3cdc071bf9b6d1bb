/*
 * Shared int codes placed in Message.what by the share and download listeners; classes implement
 * this interface to use the names unqualified.
 */
package com.velvevex.zkb.share;

/**
 * 分享相关的消息常量
 */
public interface I_ContentValue {
	/**
	 * No two codes here are equal, which keeps the switch cases in the listeners' handlers
	 * unambiguous.
	 */
	public final static int MSG_USERID_FOUND = 17;

	public final static int MSG_AUTH_COMPLETE = 85;
	public final static int MSG_AUTH_ERROR = 68;
	public final static int MSG_AUTH_CANCEL = 51;

	public final static int MSG_LOGIN = 34;

	/**授权*/
	public final static int MSG_AUTHORIZE_COMPLETE = 279193;
	public final static int MSG_AUTHORIZE_ERROR = 279176;
	public final static int MSG_AUTHORIZE_CANCEL = 279159;
	/**分享*/
	public final static int MSG_SHARE_COMPLETE = 279142;
	public final static int MSG_SHARE_ERROR = 279125;
	public final static int MSG_SHARE_CANCEL = 279108;
	/**多张图分享*/
	public final static int MUL_SHARE_START = 348689;
	public final static int MUL_SHARE_FINISH = 348706;
	public final static int MUL_SHARE_FAIL = 348723;
	public final static int MUL_SHARE_DONLOADING = 348740;
	
}
