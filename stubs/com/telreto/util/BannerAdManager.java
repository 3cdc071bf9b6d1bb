// Stand-in for the telreto ad SDK: the banner, a placeholder text inside the AdView while the screen runs.
package com.telreto.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.telreto.view.AdView;

public class BannerAdManager extends AdManager {

	private final AdView adView;
	private TextView banner;

	public BannerAdManager(AdView adView, Context context, String adId) {
		super(context, adId);
		this.adView = adView;
	}

	@Override
	protected void show() {
		if (banner == null) {
			banner = new TextView(context);
			adView.addView(banner);
		}
		banner.setText(ad);
		adView.setVisibility(View.VISIBLE);
	}

	@Override
	public void closeAd() {
		if (banner != null) adView.removeView(banner);
		banner = null;
	}

	@Override
	public void reStart() {
		adView.setVisibility(View.VISIBLE);
	}

	@Override
	public void stop() {
		adView.setVisibility(View.GONE);
	}
}
