/*
 * Its public fields are read directly by SharePlatformUtils when filling each platform's share
 * parameters.
 */
package com.velvevex.zkb.share;

import java.io.Serializable;

/**
 * 分享文本内容类
 */
public class ShareContent implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/** 文本内容 */
	public String text;

	/** 链接地址 */
	public String url;

	/** 图片地址 */
	public String image_url;
	
	/** 分享或邀请页面的标题 */
	public String title;
}
