/*
 * Static entry points for many third-party score-wall SDKs, grouped per SDK into init, show, query
 * and sometimes destroy methods. Every group hands the SDK the shared USER_ID, so credits from
 * each wall are tied to the same id. Most query methods pass one of the app's listener objects
 * along with the SDK call. showDTNOffers, queryDTNScore and showGuomobOffers use instances stored
 * by initDTN and initGuomob, so those init methods must run first. A few groups have no separate
 * init and do their setup inside the show method.
 */
package com.velvevex.zkb.utils;

import android.app.Activity;
import android.graphics.Color;

import cn.dow.android.DOW;
import cn.dow.android.listener.DLoadListener;
import cn.guomob.android.intwal.OpenIntegralWall;
import cn.yeeguo.Yeeguo;

import com.ZMAD.offer.score.GetScoreWall;
import com.bb.dd.BeiduoPlatform;
import com.coolad.wall.CoolAdScore;
import com.coolad.wall.CoolAdView;
import com.datouniao.AdPublisher.AppConfig;
import com.datouniao.AdPublisher.AppConnect;
import com.dc.wall.DianCai;
import com.dlnetwork.DevInit;
import com.eadver.offer.scorewall.ScoreWallSDK;
import com.eadver.offer.sdk.YjfSDK;
import com.jy.func.JYOfferWall;
import com.mopan.sdk.MopanWallManager;
import com.qidian.intwal.QDOpenWall;
import com.qidian.intwal.ScoreManager;
import com.velvevex.zkb.listener.MyAddScoreListener;
import com.velvevex.zkb.listener.MyCheckPointListener;
import com.velvevex.zkb.listener.MyGetAmountNotifier;
import com.velvevex.zkb.listener.MyGetTotalMoneyListener;
import com.velvevex.zkb.listener.MyIAdWallGetPointsNotifier;
import com.velvevex.zkb.listener.MyIAdWallShowAppsNotifier;
import com.velvevex.zkb.listener.MyIEarnMoneyNotifier;
import com.velvevex.zkb.listener.MyIGetListener;
import com.velvevex.zkb.listener.MyIQueryMoneyNotifier;
import com.velvevex.zkb.listener.MyIWallNotifier;
import com.velvevex.zkb.listener.MyIntegral;
import com.velvevex.zkb.listener.MyOnAdScoreListener;
import com.velvevex.zkb.listener.MyOnPointsQueryListener;
import com.velvevex.zkb.listener.MyPointsChangeNotify;
import com.velvevex.zkb.listener.MyPointsChangeNotify2;
import com.velvevex.zkb.listener.MyPointsEarnNotify;
import com.velvevex.zkb.listener.MyReceiveNotifier;
import com.velvevex.zkb.listener.MyScoreListener;
import com.velvevex.zkb.listener.MyScoreManagerCallBack;
import com.velvevex.zkb.listener.MyScoreManagers;
import com.velvevex.zkb.listener.MyUpdateScordNotifier;
import com.velvevex.zkb.listener.MyYeeguoScoreOnListener;
import com.winad.android.offers.AdManager;
import com.zhidian.wall.manager.PointsChangeManager;
import com.zy.phone.SDKInit;

import net.midi.wall.sdk.AdWall;
import net.youmi.android.offers.OffersBrowserConfig;
import net.youmi.android.offers.OffersManager;
import net.youmi.android.offers.PointsManager;

/**
 * @ClassName: IntegralWallUtils
 * @Description: 第三方积分墙的初始化、调用和移除方法
 */

public class IntegralWallUtils {
	/**
	 * Assigned only in initGuomob; showGuomobOffers dereferences it without a null check.
	 */
	private static OpenIntegralWall openIntegralWallInstance;
	/**
	 * Assigned in initDTN; showDTNOffers and queryDTNScore dereference it directly, while
	 * destroyDTN checks it for null first.
	 */
	private static AppConnect appConnectInstance;
	/**
	 * Read at each SDK call rather than copied once, so a value assigned later only reaches calls
	 * made after the assignment.
	 */
	public static String USER_ID = "KDZ_USER_ID"; // 用户ID

	// WINADS积分墙
	public static void initWinAds(Activity mAppContext) {
		// queryWinAdsScore passes no listener of its own, so within this class MyAddScoreListener
		// is the only receiver handed to this SDK.
		AdManager.setAddScoreListener(mAppContext, new MyAddScoreListener());
		AdManager.setUserID(mAppContext, USER_ID);
	}

	public static void showWinAdsOffers(Activity mAppContext) {
		AdManager.showAdOffers(mAppContext);
	}

	public static void queryWinAdsScore(Activity mAppContext) {
		AdManager.getSyncAllScore(mAppContext);
	}

	// DEV积分墙
	public static void initDev(Activity mAppContext) {
		// showDevOffers and queryDevScore pass only the Activity, so the app id and user id they
		// use come from here.
		DevInit.initGoogleContext(mAppContext, "YOUR_DEV_APP_ID");
		DevInit.setCurrentUserID(mAppContext, USER_ID);
	}

	public static void showDevOffers(Activity mAppContext) {
		DevInit.showOffers(mAppContext);
	}

	public static void queryDevScore(Activity mAppContext) {
		DevInit.getTotalMoney(mAppContext, new MyGetTotalMoneyListener());
	}

	// MIDI积分墙
	public static void initMIDI(Activity mAppContext) {
		AdWall.init(mAppContext, "YOUR_MIDI_APP_ID", "YOUR_MIDI_APP_SECRET");
		// The Activity is named by a fully qualified string, so renaming or moving that class
		// needs this literal changed; the compiler does not check it.
		AdWall.setUserActivity(mAppContext, "com.velvevex.zkb.MDWallActivity");
		AdWall.setUserParam(USER_ID);
	}

	public static void showMIDIOffers(Activity mAppContext) {
		// The Activity argument is not used here; the only context this class gives AdWall is the
		// one passed to AdWall.init.
		AdWall.showAppOffers(new MyIAdWallShowAppsNotifier());
	}

	public static void queryMIDIScore(Activity mAppContext) {
		AdWall.getPoints(new MyIAdWallGetPointsNotifier());
	}

	// YOUMI积分墙
	public static void initYoumi(Activity mAppContext) {
		// 关闭调试日志
		net.youmi.android.AdManager.getInstance(mAppContext).setEnableDebugLog(false);
		// 初始化有米sdk
		net.youmi.android.AdManager.getInstance(mAppContext).init("YOUR_YOUMI_APP_ID", "YOUR_YOUMI_APP_SECRET");
		net.youmi.android.AdManager.getInstance(mAppContext).setUserDataCollect(true);
		/**
		 * true:服务器回调监听模式--------false:本地客户端回调监听模式
		 */
		OffersManager.setUsingServerCallBack(true);
		OffersManager.getInstance(mAppContext).setCustomUserId(USER_ID);
		OffersManager.getInstance(mAppContext).onAppLaunch();
		// queryYoumiScore passes no listener, so within this class these two notifiers are the
		// only ones given to PointsManager.
		PointsManager.getInstance(mAppContext).registerNotify(new MyPointsChangeNotify2());
		PointsManager.getInstance(mAppContext).registerPointsEarnNotify(new MyPointsEarnNotify());
	}

	public static void showYoumiOffers(Activity mAppContext) {
		// These static browser settings are applied just before each showOffersWall call, so they
		// hold for the wall opened next.
		OffersBrowserConfig.setBrowserTitleText("有米积分墙");
		OffersBrowserConfig.setBrowserTitleBackgroundColor(Color.RED);
		OffersBrowserConfig.setPointsLayoutVisibility(true);
		OffersManager.getInstance(mAppContext).showOffersWall();
	}

	public static void queryYoumiScore(Activity mAppContext) {
		PointsManager.getInstance(mAppContext).queryPoints();
	}

	public static void destroyYoumi(Activity mAppContext) {
		PointsManager.getInstance(mAppContext).unRegisterNotify(new MyPointsChangeNotify2());
		PointsManager.getInstance(mAppContext).unRegisterPointsEarnNotify(new MyPointsEarnNotify());
		// Pairs with the onAppLaunch call made in initYoumi.
		OffersManager.getInstance(mAppContext).onAppExit();
	}

	// DOW积分墙
	public static void initDM(Activity mAppContext) {

	}

	public static void showDMOffers(Activity mAppContext) {
		// The SDK is initialized with USER_ID on every show, right before show is called. All four
		// load callbacks have empty bodies, so load start, progress, success and failure have no
		// effect here.
		DOW.getInstance(mAppContext).init(USER_ID, new DLoadListener() {

			@Override
			public void onSuccess() {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading() {
			}

			@Override
			public void onFail() {
			}
		});
		DOW.getInstance(mAppContext).show(mAppContext);
	}

	// DTN积分墙
	public static void initDTN(Activity mAppContext) {
		// AppConfig collects the context, user id and receive notifier, and
		// AppConnect.getInstance(config) builds the instance the other DTN methods reuse.
		AppConfig config = new AppConfig();
		config.setCtx(mAppContext);
		config.setClientUserID(USER_ID);
		config.setReceiveNotifier(new MyReceiveNotifier());
		appConnectInstance = AppConnect.getInstance(config);
	}

	public static void showDTNOffers(Activity mAppContext) {
		appConnectInstance.ShowAdsOffers();
	}

	public static void queryDTNScore(Activity mAppContext) {
		appConnectInstance.GetAmount(new MyGetAmountNotifier());
	}

	public static void destroyDTN(Activity mAppContext) {
		if (appConnectInstance != null) {
			appConnectInstance.close();
		}
		// Also closes the instance looked up by context. appConnectInstance is checked for null
		// because it stays null if initDTN never ran.
		AppConnect.getInstance(mAppContext).close();
	}

	// YEEGUO积分墙
	public static void initYeeguo(Activity mAppContext) {
		Yeeguo.initYeeguo(mAppContext, "YOUR_YEEGUO_APP_KEY", USER_ID);
	}

	public static void showYeeguoOffers(Activity mAppContext) {
		// Show and query each pass a fresh MyYeeguoScoreOnListener, and both of its callbacks have
		// empty bodies, so score results from this SDK are not acted on.
		Yeeguo.showOffers(mAppContext, new MyYeeguoScoreOnListener());
	}

	public static void queryYeeguoScore(Activity mAppContext) {
		Yeeguo.getTotalScore(mAppContext, new MyYeeguoScoreOnListener());
	}

	// QIDIAN积分墙
	public static void initQD(Activity mAppContext) {
		// initQD gives the SDK no user id; showQDOffers passes USER_ID when the wall is shown.
		QDOpenWall.initServiceType(mAppContext);
	}

	public static void showQDOffers(Activity mAppContext) {
		QDOpenWall.getInstance().show(USER_ID);
	}

	public static void queryQDScore(Activity mAppContext) {
		ScoreManager.SelectScore(mAppContext, new MyScoreManagerCallBack());
	}

	// BEIDUO积分墙
	public static void initBeiduo(Activity mAppContext) {
		BeiduoPlatform.setAppId(mAppContext, "YOUR_BEIDUO_APP_ID", "YOUR_BEIDUO_APP_SECRET");
		BeiduoPlatform.setUserId(USER_ID);
	}

	public static void showBeiduoOffers(Activity mAppContext) {
		BeiduoPlatform.showOfferWall(mAppContext);
	}

	public static void queryBeiduoScore(Activity mAppContext) {
		BeiduoPlatform.getMoney(new MyIGetListener());
	}

	// GUOMOB积分墙
	public static void initGuomob(Activity mAppContext) {
		OpenIntegralWall.setGbKeyCode(mAppContext, "YOUR_GUOMOB_KEY_CODE");
		OpenIntegralWall.initServiceType(mAppContext);
		// The singleton is cached only after the key code and service type are set, and
		// showGuomobOffers uses this cached reference.
		openIntegralWallInstance = OpenIntegralWall.getInstance();
	}

	public static void showGuomobOffers(Activity mAppContext) {
		openIntegralWallInstance.show(USER_ID);
	}

	public static void queryGuomobScore(Activity mAppContext) {
	}

	public static void destroyGuomob(Activity mAppContext) {

	}

	// DIANCAI积分墙
	public static void initDianCai(Activity mAppContext) {
		DianCai.initApp(mAppContext, "YOUR_DIANCAI_APP_ID", "YOUR_DIANCAI_APP_KEY");
		DianCai.setUserId(USER_ID);
		// The earn notifier is given once at init, apart from the MyIQueryMoneyNotifier passed
		// with each query.
		DianCai.setEarnMoneyListener(new MyIEarnMoneyNotifier());
	}

	public static void showDianCaiOffers(Activity mAppContext) {
		DianCai.showOfferWall();
	}

	public static void queryDianCaiScore(Activity mAppContext) {
		DianCai.queryMoney(new MyIQueryMoneyNotifier());
	}

	// ZY积分墙
	public static void initZY(Activity mAppContext) {
		SDKInit.initAd(mAppContext, "YOUR_ZY_APP_KEY", USER_ID);
	}

	public static void showZYOffers(Activity mAppContext) {
		// The show method for this SDK is this single initAdList call; the app key and USER_ID
		// were passed earlier in initZY.
		SDKInit.initAdList(mAppContext);
	}

	public static void queryZYScore(Activity mAppContext) {
		SDKInit.checkIntegral(new MyIntegral());
	}

	// ZHIMENG积分墙
	public static void initZM(Activity mAppContext) {
		// Fully qualified because the simple name AdManager is already taken by the imported
		// com.winad class; a new manager is built and initialized on each call.
		com.ZMAD.offer.init.AdManager adManager = new com.ZMAD.offer.init.AdManager(mAppContext,
				"YOUR_ZM_APP_KEY", USER_ID);
		adManager.init();
	}

	public static void showZMOffers(Activity mAppContext) {
		GetScoreWall getScoreWall = new GetScoreWall();
		getScoreWall.get(mAppContext);
	}

	public static void queryZMScore(Activity mAppContext) {
		// Fully qualified to avoid a clash with the imported com.qidian ScoreManager; a fresh
		// manager is created for every query.
		com.ZMAD.offer.score.ScoreManager sManager = new com.ZMAD.offer.score.ScoreManager(mAppContext);
		sManager.queryScore(new MyScoreManagers());
	}

	// MOPAN积分墙
	public static void initMopan(Activity mAppContext) {
		// queryMopanScore passes no listener, so within this class MyIWallNotifier, set two lines
		// below, is the only listener given to this SDK.
		MopanWallManager.getInstance(mAppContext).startMopanWall("YOUR_MOPAN_APP_ID", "YOUR_MOPAN_APP_SECRET");
		MopanWallManager.getInstance(mAppContext).setUserID(USER_ID);
		MopanWallManager.getInstance(mAppContext).setListener(new MyIWallNotifier());
	}

	public static void showMopanOffers(Activity mAppContext) {
		MopanWallManager.getInstance(mAppContext).showAppWall();
	}

	public static void queryMopanScore(Activity mAppContext) {
		MopanWallManager.getInstance(mAppContext).getScores();
	}

	// YJF积分墙
	public static void initYjf(Activity mAppContext) {
		// getInstance takes a notifier on every call; init passes the app id, key, dev id and a
		// version string, and then setCoopInfo attaches USER_ID.
		YjfSDK.getInstance(mAppContext, new MyUpdateScordNotifier()).initInstance("YOUR_YJF_APP_ID",
				"YOUR_YJF_APP_KEY", "YOUR_YJF_DEV_ID", "sdk5.1.0");
		YjfSDK.getInstance(mAppContext, new MyUpdateScordNotifier()).setCoopInfo(USER_ID);
	}

	public static void showYjfOffers(Activity mAppContext) {
		ScoreWallSDK.getInstance(mAppContext).showScoreWall();
	}

	public static void queryYjfScore(Activity mAppContext) {
		// Score queries go through ScoreWallSDK rather than YjfSDK, with the Activity passed both
		// to getInstance and to getScore.
		ScoreWallSDK.getInstance(mAppContext).getScore(mAppContext, new MyUpdateScordNotifier());
	}

	public static void destroyYjf(Activity mAppContext) {
		// Looks up the instance with a null notifier, unlike the init path, which passes
		// MyUpdateScordNotifier.
		YjfSDK.getInstance(mAppContext, null).recordAppClose();
	}

	// JYA积分墙
	public static void initJY(Activity mAppContext) {
		// The Activity is passed twice, once to fetch the instance and once to init, followed by
		// three string keys and USER_ID.
		JYOfferWall.getInstance(mAppContext).init(mAppContext, "YOUR_JY_APP_ID", "YOUR_JY_ID",
				"YOUR_JY_APP_KEY", USER_ID);
	}

	public static void showJYOffers(Activity mAppContext) {
		JYOfferWall.getInstance(mAppContext).showOfferWall(mAppContext);
	}

	public static void queryJYScore(Activity mAppContext) {
		JYOfferWall.getInstance(mAppContext).checkPoints(new MyCheckPointListener());
	}

	// ZD积分墙
	public static void showZDOffers(Activity mAppContext) {
		// No separate init exists for this group: each show call initializes the SDK with USER_ID,
		// sets USER_ID again as the custom parameter, and then shows the wall.
		com.zhidian.wall.AdManager.getInstance(mAppContext).init("YOUR_ZD_APP_KEY", USER_ID, false);
		com.zhidian.wall.AdManager.getInstance(mAppContext).setCustomParam(USER_ID);
		com.zhidian.wall.AdManager.getInstance(mAppContext).showWall();
	}

	public static void queryZDScore(Activity mAppContext) {
		// Registers MyPointsChangeNotify on every query, before queryPoint is called.
		PointsChangeManager.getinstance().setPointChangeNotify(new MyPointsChangeNotify());
		com.zhidian.wall.AdManager.getInstance(mAppContext).queryPoint();
	}

	// YM积分墙
	public static void showYMOffers(Activity mAppContext) {
		// The show path passes USER_ID to getInsance, while queryYMScore calls it with only the
		// context and app id.
		com.telreto.util.PointsManager.getInsance(mAppContext, "YOUR_YM_APP_ID", USER_ID).showPointsWall();
	}

	public static void queryYMScore(Activity mAppContext) {
		com.telreto.util.PointsManager.getInsance(mAppContext, "YOUR_YM_APP_ID").queryPoints(new MyOnPointsQueryListener());
	}

	// COOL积分墙
	public static void initCool(Activity mAppContext) {
		CoolAdView.setUserId(USER_ID);
		// The listener is given as a Class object rather than an instance, so renaming or removing
		// MyScoreListener breaks this reference at compile time.
		CoolAdView.getInstance(mAppContext).setListenerName(MyScoreListener.class);
		CoolAdView.getInstance(mAppContext).setLogMode(false);
	}

	public static void showCoolOffers(Activity mAppContext) {
		// The wall request uses its own id and secret pair, separate from the pair used by
		// queryCoolScore.
		CoolAdView.getInstance(mAppContext).requestPointWall("YOUR_COOL_WALL_APP_ID", "YOUR_COOL_WALL_SECRET",
				false, 4);
	}

	public static void queryCoolScore(Activity mAppContext) {
		CoolAdScore.querryScore(mAppContext, "YOUR_COOL_SCORE_APP_ID", "YOUR_COOL_SCORE_SECRET",
				new MyOnAdScoreListener());
	}

	public static void destroyCool(Activity mAppContext) {
		// Releases the CoolAdView instance configured in initCool and used by showCoolOffers.
		CoolAdView.getInstance(mAppContext).destroy();
	}
}
