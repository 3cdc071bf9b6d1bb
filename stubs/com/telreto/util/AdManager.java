// Stand-in for the telreto ad SDK: an ad slot; obtainAd takes a placeholder ad, showAd shows it, closeAd hides it.
package com.telreto.util;

import android.content.Context;

public abstract class AdManager {

	protected final Context context;
	protected final String adId;
	protected String ad;

	protected AdManager(Context context, String adId) {
		this.context = context;
		this.adId = adId;
	}

	public void obtainAd() {
		ad = "Ad placeholder (" + getClass().getSimpleName() + " " + adId + ")";
		MyLogger.jLog().d("obtainAd " + ad);
	}

	public void showAd() {
		if (ad == null) {
			MyLogger.jLog().d("showAd: no ad obtained");
			return;
		}
		show();
	}

	protected abstract void show();

	public abstract void closeAd();

	public void reStart() {
	}

	public void stop() {
	}

	public void closeResource() {
		closeAd();
		ad = null;
	}
}
