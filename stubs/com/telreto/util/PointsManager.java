// Stand-in for the telreto ad SDK: the points account, kept here with the points it is told about; the points wall only logs.
package com.telreto.util;

import android.content.Context;

public class PointsManager {

	public interface OnPointsQueryListener {
		void onQuery(int currentPoints);
	}

	public interface OnPointsAwardListener {
		void onAward(boolean isSuccess, int currentPoints);
	}

	public interface OnPointsSpendListener {
		void onSpend(boolean isSuccess, int currentPoints);
	}

	public interface OnPointsResetListener {
		void onReset(boolean isSuccess);
	}

	private static PointsManager sInstance;
	private String appId;
	private String secret;
	private int points;

	public static PointsManager getInsance(Context context, String appId) {
		return getInsance(context, appId, null);
	}

	public static synchronized PointsManager getInsance(Context context, String appId, String secret) {
		if (sInstance == null) sInstance = new PointsManager();
		sInstance.appId = appId;
		sInstance.secret = secret;
		return sInstance;
	}

	public void showPointsWall() {
		MyLogger.jLog().d("showPointsWall " + appId + (secret == null ? "" : " " + secret));
	}

	public synchronized void queryPoints(OnPointsQueryListener listener) {
		listener.onQuery(points);
	}

	public synchronized void awardPoints(int amount, OnPointsAwardListener listener) {
		points += amount;
		listener.onAward(true, points);
	}

	public synchronized void spendPoints(int amount, OnPointsSpendListener listener) {
		boolean ok = amount <= points;
		if (ok) points -= amount;
		listener.onSpend(ok, points);
	}

	public synchronized void resetPoints(OnPointsResetListener listener) {
		points = 0;
		listener.onReset(true);
	}
}
