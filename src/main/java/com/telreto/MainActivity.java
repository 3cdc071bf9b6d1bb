/*
 * A demo screen that connects ten buttons to three ad managers and a points service. Every click
 * is routed by view id through the single onClick method. Only the banner manager follows the
 * activity lifecycle: it is restarted in onStart, stopped in onStop and released in onDestroy.
 * Points operations report back through listener callbacks, which write the new total into
 * pointsLabel.
 */
package com.telreto;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telreto.util.AdManager;
import com.telreto.util.BannerAdManager;
import com.telreto.util.FullPopAdManager;
import com.telreto.util.MyLogger;
import com.telreto.util.PointsManager;
import com.telreto.util.PopAdManager;
import com.telreto.view.AdView;
import com.velvevex.zkb.R;

public class MainActivity extends Activity implements View.OnClickListener {

	private Button popAdButton;
	private Button bannerAdButton;
	private Button fullPopAdButton;
	private Button pointsWallButton;
	private Button closeAdButton;
	private Button queryPointsButton;
	private Button awardPointsButton;
	private Button spendPointsButton;
	private Button resetPointsButton;
	private Button pointsWallExtraButton;

	private TextView pointsLabel;

	/**
	 * These are typed as AdManager so that onClick can call obtainAd, showAd and closeAd on each
	 * of them in the same way.
	 */
	private AdManager bannerAdManager;
	private AdManager popAdManager;
	private AdManager fullPopAdManager;

	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_telreto_main);

		initViews();
		// This must run after initViews, because BannerAdManager is given the adView that
		// initViews looks up.
		initParams();
		bindClickListeners();
	}

	private void initViews() {
		popAdButton = (Button) findViewById(R.id.pop_ad_button);
		bannerAdButton = (Button) findViewById(R.id.banner_ad_button);
		fullPopAdButton = (Button) findViewById(R.id.full_pop_ad_button);
		adView = (AdView) findViewById(R.id.adview);
		pointsWallButton = (Button) findViewById(R.id.points_wall_button);
		closeAdButton = (Button) findViewById(R.id.close_ad_button);
		queryPointsButton = (Button) findViewById(R.id.query_points_button);
		awardPointsButton = (Button) findViewById(R.id.award_points_button);
		spendPointsButton = (Button) findViewById(R.id.spend_points_button);
		pointsLabel = (TextView) findViewById(R.id.points_label);
		resetPointsButton = (Button) findViewById(R.id.reset_points_button);
		pointsWallExtraButton = (Button) findViewById(R.id.points_wall_extra_button);

	}

	private void initParams() {
		// Only the banner manager gets a host view (the AdView from the layout); the two pop-up
		// managers get just this activity.
		bannerAdManager = new BannerAdManager(adView, this, "WDsHZgJsAGI=");
		popAdManager = new PopAdManager(this, "UjFQN1AyBmI=");
		fullPopAdManager = new FullPopAdManager(this, "VDcHYFc1Dmg=");

	}

	private void bindClickListeners() {
		popAdButton.setOnClickListener(this);
		bannerAdButton.setOnClickListener(this);
		fullPopAdButton.setOnClickListener(this);
		pointsWallButton.setOnClickListener(this);
		closeAdButton.setOnClickListener(this);
		queryPointsButton.setOnClickListener(this);
		awardPointsButton.setOnClickListener(this);
		spendPointsButton.setOnClickListener(this);
		resetPointsButton.setOnClickListener(this);
		pointsWallExtraButton.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This resumes the banner manager each time the activity becomes visible, as the
		// counterpart of stop in onStop.
		bannerAdManager.reStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		bannerAdManager.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the banner manager is released here; the pop-up managers get no matching call.
		bannerAdManager.closeResource();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
// 弹出广告
		case R.id.pop_ad_button:
			// Each click asks the manager to obtain an ad and then show it, always in that order.
			popAdManager.obtainAd();
			popAdManager.showAd();
			break;
// 横幅广告
		case R.id.banner_ad_button:
			bannerAdManager.obtainAd();
			bannerAdManager.showAd();
			break;
// 全屏弹出广告
		case R.id.full_pop_ad_button:
			fullPopAdManager.obtainAd();
			fullPopAdManager.showAd();
			break;
// 积分墙
		case R.id.points_wall_button:
			// PointsManager is fetched through getInsance on every click rather than kept in a
			// field, and both points-wall buttons pass the same id string.
			PointsManager.getInsance(this, "UjFVN1U0Uz8=").showPointsWall();
			break;
// 积分墙
		case R.id.points_wall_extra_button:
			// This passes the same id plus a second string, using the three-argument form of
			// getInsance.
			PointsManager.getInsance(this, "UjFVN1U0Uz8=", "YOUR_POINTS_SECRET").showPointsWall();
			break;
// 关闭广告
		case R.id.close_ad_button:
			// All three kinds of ad are closed together, whichever ones were shown.
			bannerAdManager.closeAd();
			popAdManager.closeAd();
			fullPopAdManager.closeAd();
			break;
// 查询积分
		case R.id.query_points_button:
			// The listener receives the total and shows it in pointsLabel, in the form 积分：N.
			PointsManager.getInsance(this, "UjFVN1U0Uz8=").queryPoints(new PointsManager.OnPointsQueryListener() {

				@Override
				public void onQuery(int currentPoints) {
					MyLogger.jLog().d("currentPoints = " + currentPoints);
					MainActivity.this.pointsLabel.setText("积分：" + currentPoints);
				}
			});
			break;
// 积分赠送，即开发者奖励给用户积分
		case R.id.award_points_button:
			// This awards a fixed 10 points. The label is set from currentPoints whether isSuccess
			// is true or false, so on failure it shows whatever total the callback passes.
			PointsManager.getInsance(this, "UjFVN1U0Uz8=").awardPoints(10, new PointsManager.OnPointsAwardListener() {

				@Override
				public void onAward(boolean isSuccess, int currentPoints) {
					MyLogger.jLog().d("onAward = " + isSuccess + " " + currentPoints);
					MainActivity.this.pointsLabel.setText("积分：" + currentPoints);
				}
			});
			break;
// 积分消费，即积分被消耗，花掉了
		case R.id.spend_points_button:
			// This spends 10 points and updates the label the same way as the award case,
			// regardless of isSuccess.
			PointsManager.getInsance(this, "UjFVN1U0Uz8=").spendPoints(10, new PointsManager.OnPointsSpendListener() {

				@Override
				public void onSpend(boolean isSuccess, int currentPoints) {
					MyLogger.jLog().d("onSpend = " + isSuccess + " " + currentPoints);
					MainActivity.this.pointsLabel.setText("积分：" + currentPoints);
				}
			});
			break;
// 重置积分
		case R.id.reset_points_button:
			// Reset only logs its result and leaves pointsLabel unchanged, so the label keeps the
			// last total until the next query, award or spend.
			PointsManager.getInsance(this, "UjFVN1U0Uz8=").resetPoints(new PointsManager.OnPointsResetListener() {

				@Override
				public void onReset(boolean isSuccess) {
					MyLogger.jLog().d("reset = " + isSuccess);
				}
			});
			break;
		default:
			break;

		}
	}

}
