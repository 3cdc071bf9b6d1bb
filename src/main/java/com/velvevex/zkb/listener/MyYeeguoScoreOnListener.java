/*
 * Implements both score-wall callbacks with empty bodies, so any score report or error string
 * passed here is received and dropped.
 */
package com.velvevex.zkb.listener;

import cn.yeeguo.YeeguoScoreOnListener;

/**
 * @ClassName: MyYeeguoScoreOnListener
 * @Description: 易过积分墙相关监听
 */

public class MyYeeguoScoreOnListener implements YeeguoScoreOnListener {
	@Override
	public void yeeguoScoreListener(int integralUnit, int totalScore, int myScore, String ad_id, String ad_name,
			String resultMessage) {
	}

	@Override
	public void yeeguoErrorListener(String s) {
	}
}
