/*
 * Decides on each submit call whether the current unlock falls in an hour slot, from 8:00 to the
 * end of today, that has not yet been reported, and if so posts a signed request to the given URL.
 * initRealTime rebuilds today's boundary times into fields that both submit and the response
 * callback read, and submit calls it first. A per-slot flag, a first-load time and a load count
 * are kept through PreferencesUtils, and a call before 8:00 wipes them. The callback marks the
 * slot as done only when the response's status field is "1".
 */
package com.velvevex.lock.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.velvevex.lock.priv.PreferencesUtils;
import com.squareup.okhttp.Request;
import com.zhy.utils.http.okhttp.OkHttpClientManager;

import dotop.lockscreen_library.R;
import dotop.yyz_library.utils.LogUtils;
import dotop.yyz_library.utils.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交服务器验证
 *
 */
public class SubmitUtils {
    /**
     * Created by the first getInstance call and then reused.
     */
    private static SubmitUtils mInstance;
    protected Context mAppContext;
    // mills
    private long TIME_HOUR = 1000 * 60 * 60;// 1小时的时间

    /**
     * Epoch milliseconds for today, recomputed by initRealTime; the callback reads the values set
     * by the most recent submit.
     */
    private long CURRENT_TIME,// 当前时间
            START_TIME,// 当天00:00时间
            EIGHT_HOUR,
            NINE_HOUR,
            TEN_HOUR,
            ELEVEN_HOUR,
            TWELVE_HOUR,
            THIRTEEN_HOUR,
            FOURTEEN_HOUR,
            FIFTTEEN_HOUR,
            SIXTEEN_HOUR,
            SEVENTEEN_HOUR,
            EIGHTEEN_HOUR,
            NINETEEN_HOUR,
            TWENTY_HOUR,
            TWENTY_ONE_HOUR,
            TWENTY_TWO_HOUR,
            TWENTY_THREE_HOUR,
            END_TIME;// 当天23:59:59.999时间

    /**
     * submit overwrites this with the start time of the current slot, and the callback stores its
     * boolean under whatever value it holds when the response arrives.
     */
    private String key_current_value = "key_current_value";
    private String key_load_count = "key_load_count";
    private String key_current_time = "key_current_time";

    // 当前时间与各时段端点的差值
    private List<TIME_MESSAGE> distances;
    private int load_count = 0;
    private OkHttpClientManager.ResultCallback<String> mStringResultCallback =
            new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    LogUtils.e(e.getMessage(), e);
                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        LogUtils.i("----------------->当前解锁状态" + jsonObject.getString("msg"));
                        if (jsonObject.getString("status").trim().equals("1")) {
                            LogUtils.i("-------------------->解锁成功");
                            long current_time = PreferencesUtils.getLong(mAppContext, key_current_time);
                            // Compared against the 8:00 of the latest initRealTime, so a time
                            // saved on an earlier day clears everything and restarts the day's
                            // record with CURRENT_TIME.
                            if (current_time < EIGHT_HOUR) {// 如果缓存的时间为昨天的时间，清除缓存
                                clearAllData();
                                // 保存当前时间
                                PreferencesUtils.putLong(mAppContext, key_current_time, CURRENT_TIME);
                                DataUtils.getmInstance(mAppContext).updateLocalJsonData(null);
                            }
                            // Marks the slot as submitted, so later submit calls in the same hour
                            // skip the request.
                            PreferencesUtils.putBoolean(mAppContext, key_current_value, true);
                        }
                    } catch (JSONException e) {
                        LogUtils.e(e.getMessage(), e);
                    }
                }
            };

    public SubmitUtils(Context mContext) {
        this.mAppContext = mContext;
    }

    /**
     * Later calls return the same instance and ignore their argument.
     */
    public static SubmitUtils getInstance(Context mAppContext) {
        if (mInstance == null) {
            mInstance = new SubmitUtils(mAppContext);
        }
        return mInstance;
    }

    /**
     * 清除所有数据
     */
    private void clearAllData() {
        // Resets the load count to 0 after the wipe, so the first call after 8:00 counts as load 1
        // again.
        PreferencesUtils.clearData(mAppContext);
        PreferencesUtils.putInt(mAppContext, key_load_count, 0);
    }

    /**
     * 当前时段尚未提交时，向服务器提交本次解锁
     */
    public void submit(String urlString) {
        initRealTime();

        long[][] TIME_AREAS = new long[][]{
                {EIGHT_HOUR, NINE_HOUR},
                {NINE_HOUR, TEN_HOUR},
                {TEN_HOUR, ELEVEN_HOUR},
                {ELEVEN_HOUR, TWELVE_HOUR},
                {TWELVE_HOUR, THIRTEEN_HOUR},
                {THIRTEEN_HOUR, FOURTEEN_HOUR},
                {FOURTEEN_HOUR, FIFTTEEN_HOUR},
                {FIFTTEEN_HOUR, SIXTEEN_HOUR},
                {SIXTEEN_HOUR, SEVENTEEN_HOUR},
                {SEVENTEEN_HOUR, EIGHTEEN_HOUR},
                {EIGHTEEN_HOUR, NINETEEN_HOUR},
                {NINETEEN_HOUR, TWENTY_HOUR},
                {TWENTY_HOUR, TWENTY_ONE_HOUR},
                {TWENTY_ONE_HOUR, TWENTY_TWO_HOUR},
                {TWENTY_TWO_HOUR, TWENTY_THREE_HOUR},
                {TWENTY_THREE_HOUR, END_TIME}
        };


        // Any unlock between midnight and 8:00 wipes the day's flags instead of submitting.
        if (CURRENT_TIME >= START_TIME && CURRENT_TIME < EIGHT_HOUR) {// 在8:00之前解锁，清除所有数据
            clearAllData();
        } else if (CURRENT_TIME >= EIGHT_HOUR && CURRENT_TIME <= END_TIME) {
            // 当天首次加载时记录加载次数与当前时间
            load_count = PreferencesUtils.getInt(mAppContext, key_load_count, 0);
            load_count++;
            // The stored count only moves from 0 to 1, so key_current_time keeps the time of the
            // first post-8:00 call after a wipe.
            if (load_count == 1) {
                PreferencesUtils.putInt(mAppContext, key_load_count, load_count);
                PreferencesUtils.putLong(mAppContext, key_current_time, CURRENT_TIME);
            }

            // 16 slots with 2 endpoints each gives 32 entries; initRealTime gives a fresh list on
            // every call, so entries do not pile up.
            for (int i = 0; i < TIME_AREAS.length; i++) {// 取出各段时间差值
                for (int j = 0; j < TIME_AREAS[i].length; j++) {
                    TIME_MESSAGE tMessage = new TIME_MESSAGE();
                    tMessage.area = i;
                    tMessage.point = j;
                    tMessage.distance = Math.abs(TIME_AREAS[i][j] - CURRENT_TIME);
                    distances.add(tMessage);
                }
            }
            // Ascending by distance, so index 0 holds the endpoint nearest to now.
            Collections.sort(distances, new SortComparator());

            // 取得最近时间时段
            long recentlyTime = TIME_AREAS[distances.get(0).area][distances.get(0).point];
            for (TIME_MESSAGE tMessage : distances) {
                if (TIME_AREAS[tMessage.area][tMessage.point] == recentlyTime) {
                    // The lower bound is exclusive, so a call at exactly 8:00:00.000 matches no
                    // slot and sends nothing.
                    if (CURRENT_TIME > TIME_AREAS[tMessage.area][0]
                            && CURRENT_TIME <= TIME_AREAS[tMessage.area][1]) {
                        key_current_value = String.valueOf(TIME_AREAS[tMessage.area][0]);

                        // 若本时段尚未提交，则提交数据，提交状态在回调中存放
                        if (!PreferencesUtils.getBoolean(mAppContext, key_current_value, false)) {
                            LogUtils.i("----------------------->发出请求");
                            Map<String, String> params = new HashMap<String, String>();
                            // The signature input is getMIEI, then the same timestamp string sent
                            // below, then the app_secret resource, joined in that order and passed
                            // to SystemUtils.md5.
                            String sign = SystemUtils.md5(SystemUtils.getMIEI(mAppContext).
                                    concat(String.valueOf(CURRENT_TIME)).concat(mAppContext.getString(R.string.app_secret)));

                            params.put("udev", SystemUtils.getMIEI(mAppContext));
                            params.put("timestamp", String.valueOf(CURRENT_TIME));
                            params.put("sign", sign);

                            // Asynchronous; the slot flag is written only when
                            // mStringResultCallback handles a status of "1".
                            OkHttpClientManager.postAsyn(urlString, params, mStringResultCallback);
                        }
                    }

                }
            }
        }
    }

    /**
     * 将时间格式化为 MM-dd HH:mm
     *
     * @param time
     * @return
     */
    private String refFormatNowDate(long time) {
        // Uses the default time zone, giving month, day, hour and minute, such as two-digit month
        // and day followed by a 24-hour time.
        Date nowTime = new Date(time);
        SimpleDateFormat sdFormatter = new SimpleDateFormat("MM-dd HH:mm");
        return sdFormatter.format(nowTime);
    }

    /**
     * 获取当前日期的开始时刻
     *
     * @return
     */
    private Long getStartTime() {
        // Starts from the current instant in the default time zone and zeroes the time fields,
        // giving today's midnight.
        Calendar todayStart = Calendar.getInstance();
        todayStart.set(Calendar.HOUR_OF_DAY, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.SECOND, 0);
        todayStart.set(Calendar.MILLISECOND, 0);
        return todayStart.getTime().getTime();
    }

    /**
     * 获取当前日期的结束时刻
     *
     * @return
     */
    private Long getEndTime() {
        // Same day as getStartTime, set to the last millisecond before the next midnight.
        Calendar todayEnd = Calendar.getInstance();
        todayEnd.set(Calendar.HOUR_OF_DAY, 23);
        todayEnd.set(Calendar.MINUTE, 59);
        todayEnd.set(Calendar.SECOND, 59);
        todayEnd.set(Calendar.MILLISECOND, 999);
        return todayEnd.getTime().getTime();
    }

    /**
     * 获取当前时间的小时数
     *
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    private int getCurrentHour() {
        // The two-digit 24-hour field is parsed as an int, so 09 becomes 9.
        SimpleDateFormat df = new SimpleDateFormat("HH");
        return Integer.valueOf(df.format(new Date()));
    }

    /**
     * 初始化时间
     */
    public void initRealTime() {
        CURRENT_TIME = System.currentTimeMillis();// 当前时间
        START_TIME = getStartTime();// 当天00:00时间
        // TIME_HOUR is 3,600,000 ms, so 8:00 is midnight plus 28,800,000, and each later hour adds
        // another 3,600,000.
        EIGHT_HOUR = START_TIME + (8 * TIME_HOUR);
        NINE_HOUR = EIGHT_HOUR + 1 * TIME_HOUR;// 9:00
        TEN_HOUR = EIGHT_HOUR + 2 * TIME_HOUR;// 10:00
        ELEVEN_HOUR = EIGHT_HOUR + 3 * TIME_HOUR;// 11:00
        TWELVE_HOUR = EIGHT_HOUR + 4 * TIME_HOUR;// 12:00
        THIRTEEN_HOUR = EIGHT_HOUR + 5 * TIME_HOUR;// 13:00
        FOURTEEN_HOUR = EIGHT_HOUR + 6 * TIME_HOUR;// 14:00
        FIFTTEEN_HOUR = EIGHT_HOUR + 7 * TIME_HOUR;// 15:00
        SIXTEEN_HOUR = EIGHT_HOUR + 8 * TIME_HOUR;// 16:00
        SEVENTEEN_HOUR = EIGHT_HOUR + 9 * TIME_HOUR;// 17:00
        EIGHTEEN_HOUR = EIGHT_HOUR + 10 * TIME_HOUR;// 18:00
        NINETEEN_HOUR = EIGHT_HOUR + 11 * TIME_HOUR;// 19:00
        TWENTY_HOUR = EIGHT_HOUR + 12 * TIME_HOUR;// 20:00
        TWENTY_ONE_HOUR = EIGHT_HOUR + 13 * TIME_HOUR;// 21:00
        TWENTY_TWO_HOUR = EIGHT_HOUR + 14 * TIME_HOUR;// 22:00
        TWENTY_THREE_HOUR = EIGHT_HOUR + 15 * TIME_HOUR;// 23:00
        END_TIME = getEndTime();// 当天23:59:59.999时间

        // The distance list is rebuilt here for each submit.
        distances = new ArrayList<TIME_MESSAGE>();
    }

    /**
     * 排序帮助类
     */
    protected class SortComparator implements Comparator<TIME_MESSAGE> {

        @Override
        public int compare(TIME_MESSAGE lhs, TIME_MESSAGE rhs) {
            // Every distance is between an endpoint from 8:00 to 23:59:59.999 and a time in the
            // same range, so it stays under about 57,600,000 ms and fits an int without changing
            // sign.
            return (int) (lhs.getDistance() - rhs.getDistance());
        }
    }

    /**
     * 时段数据保存类
     */
    protected class TIME_MESSAGE {
        /**
         * Index into TIME_AREAS, from 0 to 15.
         */
        int area;
        /**
         * 0 for the slot's start and 1 for its end.
         */
        int point;
        /**
         * Absolute gap in milliseconds between this endpoint and CURRENT_TIME.
         */
        long distance;

        public long getDistance() {
            return distance;
        }

        public void setDistance(long distance) {
            this.distance = distance;
        }
    }
}
