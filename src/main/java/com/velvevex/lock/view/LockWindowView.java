/*
 * Builds the lock-screen view: a vertical pager of advertisement images, up and down arrow hints,
 * a lock control and a one-time guide overlay. initView() inflates the layout and wires an empty
 * shared page list into the pager adapter, so setPageData() must be called afterwards to fill it.
 * setPageData() restores the saved page index and shows that ad. It also publishes the ad's URL,
 * name and ID to LockScreenUtils, updates the local show count and reports the impression. The
 * pager listener repeats that work on every page change, so the static M_INDEX and the "M_INDEX"
 * preference always track the visible ad.
 */
package com.velvevex.lock.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.BitmapUtils;
import com.velvevex.lock.model.Advertisement;
import com.velvevex.lock.service.DBManager;
import com.velvevex.lock.utils.DownloadUtils;
import com.velvevex.lock.utils.LockHandler;
import com.velvevex.lock.utils.LockScreenUtils;

import dotop.lockscreen_library.R;
import dotop.yyz_library.utils.LogUtils;
import dotop.yyz_library.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 锁屏主视图
 */
public class LockWindowView extends RelativeLayout {

    /**
     * Static, so every instance shares one queue; reportShow() creates it lazily from the context
     * of the first instance that reports.
     */
    private static RequestQueue mVolleyQueue;

    private VerticalViewPager mPager;// 页卡内容
    private ViewPagerAdapter pagerAdapter;
    /**
     * The adapter holds this exact list instance, so setPageData() refills it in place instead of
     * replacing it.
     */
    private List<View> pageListView;// viewpager数据适配容器

    private View mainView;
    private LayoutInflater mInflater;
    private BitmapUtils bitmapUtils;
    private Context mContext;
    private LockHandler mLockHandler;
    private LockView lockView;
    private ImageView upImageView, downImageView;

    private ImageView lock_guide, guide_ok;

    private DBManager dbManager;

    /**
     * Counts lock-screen loads but is written back only when the guide is dismissed, so the guide
     * keeps showing until the user taps it.
     */
    private int screenloadcount;

    /**
     * Index of the currently shown ad, shared across instances and mirrored in the "M_INDEX"
     * preference.
     */
    public static int M_INDEX = 0;


    public LockWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public LockWindowView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    /**
     * 初始化数据
     */
    protected void initView() {

        if (mInflater == null) {
            mInflater = LayoutInflater.from(mContext);
        }
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(mContext);
            // RGB_565 uses two bytes per pixel, half of ARGB_8888, which keeps full-screen ad
            // images cheaper in memory.
            bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
            bitmapUtils.configMemoryCacheEnabled(true);
            bitmapUtils.configDiskCacheEnabled(true);
        }
        // 主消息句柄
        mLockHandler = new LockHandler(mContext);
        // With a non-null root the inflater attaches the layout to this view and returns the root,
        // so mainView is this view itself.
        mainView = mInflater.inflate(R.layout.layout_lock_view, this);

        lock_guide = (ImageView) mainView.findViewById(R.id.lock_guide);
        guide_ok = (ImageView) mainView.findViewById(R.id.guide_ok);
        // Example: the stored value is 0 on first use, so the count becomes 1 and the guide is
        // shown; after a tap, 1 is stored and the next load gives 2.
        screenloadcount = PreferencesUtils.getInt(mContext, "screenloadcount", 0);
        screenloadcount++;

        if (screenloadcount == 1) {
            lock_guide.setVisibility(View.VISIBLE);
            guide_ok.setVisibility(View.VISIBLE);
        }

        lockView = (LockView) mainView.findViewById(R.id.lock_view);

        lockView.setMainHandler(mLockHandler);

        downImageView = (ImageView) mainView.findViewById(R.id.arrow_down_img);
        upImageView = (ImageView) mainView.findViewById(R.id.arrow_up_img);

        mPager = (VerticalViewPager) mainView.findViewById(R.id.pager);

        // The listener hides the guide and persists the count.
        guide_ok.setOnClickListener(onClickListener);
        pageListView = new ArrayList<View>();
        pagerAdapter = new ViewPagerAdapter(pageListView);
        mPager.setAdapter(pagerAdapter);
    }

    /**
     * 更新页面
     */
    public void notifyPagesChanged() {
        // Guarded because this may run before or without setPageData(); adapter errors are logged
        // rather than thrown.
        if (pagerAdapter != null) {
            try {
                pagerAdapter.notifyDataSetChanged();
            } catch (Exception ex) {
                LogUtils.e(ex.getMessage(), ex);
            }
        }
    }

    /**
     * 设置页面数据
     *
     * @param adList
     */
    public void setPageData(final List<Advertisement> adList) {

        // Resumes from the page last selected; an empty adList reaches the lookups below and
        // throws.
        M_INDEX = PreferencesUtils.getInt(mContext, "M_INDEX", 0);


        // Example with 3 ads: a saved 4 or 5 is halved to 2, while a saved 6 is not halved and is
        // reset to 0 below.
        if (M_INDEX > 0 && M_INDEX >= adList.size() && M_INDEX < adList.size() * 2) {

            M_INDEX = M_INDEX / 2;

        }

        // 保存的位置超出当前列表时从第一项开始
        if (M_INDEX >= adList.size()) {
            M_INDEX = 0;
        }

        List<View> viewlist = new ArrayList<View>();

        for (int i = 0; i < adList.size(); i++) {
            // One page per ad; the image comes from its local download path, and BitmapUtils fills
            // the view asynchronously using its memory and disk caches.
            View pageView = mInflater.inflate(R.layout.layout_page_item, null);
            ImageView imgView = (ImageView) pageView.findViewById(R.id.item_img);
            String path = DownloadUtils.getPath(adList.get(i).getAd_pic());
            bitmapUtils.display(imgView, path);
            viewlist.add(pageView);

        }
        // Cleared and refilled in place, so the adapter sees the new pages after the next notify.
        pageListView.clear();
        pageListView.addAll(viewlist);
        if (adList.size() == 1) { // 去掉上下箭头
            downImageView.setVisibility(View.INVISIBLE);
            upImageView.setVisibility(View.INVISIBLE);
        }
        // Passing false jumps straight to the page with no scroll animation.
        mPager.setCurrentItem(M_INDEX, false);
        pagerAdapter.notifyDataSetChanged();
        // Example with 3 ads: index 0 shows only the up arrow, index 1 shows both and index 2
        // shows only the down arrow.
        int adsize = adList.size() - 1;
        if (adsize == 0) { // 去掉上下箭头

            downImageView.setVisibility(View.INVISIBLE);
            upImageView.setVisibility(View.INVISIBLE);

        } else if (M_INDEX == 0) { // 第一项

            downImageView.setVisibility(View.INVISIBLE);
            upImageView.setVisibility(View.VISIBLE);

        } else if (M_INDEX < adsize) { // 中间项

            downImageView.setVisibility(View.VISIBLE);
            upImageView.setVisibility(View.VISIBLE);

        } else { // 最后一项

            downImageView.setVisibility(View.VISIBLE);
            upImageView.setVisibility(View.INVISIBLE);
        }

        // Other code reads these static fields to find the ad currently on screen.
        LockScreenUtils.LOCK_SCREEN_URL = adList.get(M_INDEX).getAd_url();
        LockScreenUtils.LOCK_SCREEN_AD_NAME = adList.get(M_INDEX).getAd_name();
        LockScreenUtils.LOCK_SCREEN_AD_ID = adList.get(M_INDEX).getAd_id();

        PreferencesUtils.putString(mContext, "LOCK_SCREEN_AD_ID", adList.get(M_INDEX).getAd_id());

        LogUtils.i("------------------------>[当前展示]" + adList.get(M_INDEX).getAd_name());
        LogUtils.i("------------------------>[当前展示]" + adList.get(M_INDEX).getAd_url());




        if (dbManager == null) {
            dbManager = new DBManager(mContext);
        }

        // The local show counter is only incremented while the ad's show count is below 10; the
        // server report below is sent every time.
        if (adList.get(M_INDEX).getAd_show() < 10) {
            dbManager.upDateAdvShowTime(adList.get(M_INDEX).getAd_id());
        }
        mainView.setBackgroundResource(R.drawable.lockview_bg);
        reportShow(LockScreenUtils.LOCK_SCREEN_AD_ID);
        // A new listener replaces the old one on each call and captures this adList.
        mPager.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {


                M_INDEX++;

                if (M_INDEX == adList.size()) {
                    M_INDEX = 0;
                }

                // Same arrow rule as above, keyed by the pager position.
                int i = adList.size() - 1;

                if (i == 0) { // 去掉上下箭头

                    downImageView.setVisibility(View.INVISIBLE);
                    upImageView.setVisibility(View.INVISIBLE);

                } else if (position == 0) { // 第一项

                    downImageView.setVisibility(View.INVISIBLE);
                    upImageView.setVisibility(View.VISIBLE);

                } else if (position < i) { // 中间项

                    downImageView.setVisibility(View.VISIBLE);
                    upImageView.setVisibility(View.VISIBLE);

                } else { // 最后一项

                    downImageView.setVisibility(View.VISIBLE);
                    upImageView.setVisibility(View.INVISIBLE);
                }

                // The shown index follows the pager position and is saved so the next
                // setPageData() resumes here.
                M_INDEX = position;
                PreferencesUtils.putInt(mContext, "M_INDEX", M_INDEX);

                LockScreenUtils.LOCK_SCREEN_URL = adList.get(position).getAd_url();
                LockScreenUtils.LOCK_SCREEN_AD_NAME = adList.get(position).getAd_name();
                LockScreenUtils.LOCK_SCREEN_AD_ID = adList.get(position).getAd_id();


                PreferencesUtils.putString(mContext, "LOCK_SCREEN_AD_ID", adList.get(position).getAd_id());

                if (adList.get(position).getAd_show() < 10) {
                    dbManager.upDateAdvShowTime(adList.get(position).getAd_id());
                }
                reportShow(LockScreenUtils.LOCK_SCREEN_AD_ID);
                LogUtils.i("------------------------>[当前展示]" + adList.get(position).getAd_name());

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Hides the lock control as soon as the pages move by any pixel offset.
                if (positionOffsetPixels != 0) lockView.setVisibility(View.GONE);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // When scrolling settles, the lock control is shown again, fading in from 0.1 to
                // full opacity over 300 ms.
                if (state == VerticalViewPager.SCROLL_STATE_IDLE) {
                    for (int i = 0; i < 20; i++) {
                        AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
                        animation.setDuration(300);
                        lockView.setVisibility(View.VISIBLE);
                        lockView.startAnimation(animation);
                    }

                    pagerAdapter.notifyDataSetChanged();
                }
            }
        });
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the menu key keeps it from acting while the lock screen is shown.
        if (keyCode == KeyEvent.KEYCODE_MENU) {

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * 记录广告展示次数.
     *
     * @param id 广告ID
     */
    protected void reportShow(final String id) {
        if (mVolleyQueue == null) {
            mVolleyQueue = Volley.newRequestQueue(mContext);
        }

        // Sends a fire-and-forget GET with the ad ID appended to the path; the response and any
        // error are ignored.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://app.example/lockscreen/put_show/id/".concat(id),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });
        mVolleyQueue.add(stringRequest);
    }

    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            lock_guide.setVisibility(View.GONE);
            guide_ok.setVisibility(View.GONE);

            // Stores the count only now, so loads that end without a tap keep the guide pending.
            PreferencesUtils.putInt(mContext, "screenloadcount", screenloadcount);

        }
    };

}
