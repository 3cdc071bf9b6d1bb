/*
 * Fetches the advertisement list from the server and merges it into the locally stored list.
 * updateLocalJsonData posts a signed request asynchronously. On a usable reply it parses the JSON
 * into Advertisement objects, appends them after what DBManager already holds, drops duplicates
 * with removeDuplicate and saves the merged list. It then hands the listener only the entries
 * whose remaining show count is not zero, using removeObject. A failed request reaches the
 * listener's onFailed, while a reply judged invalid is only logged and neither listener method is
 * called.
 */
package com.velvevex.lock.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvevex.lock.model.Advertisement;
import com.velvevex.lock.service.DBManager;
import com.squareup.okhttp.Request;
import com.zhy.utils.http.okhttp.OkHttpClientManager;

import dotop.lockscreen_library.R;
import dotop.yyz_library.utils.LogUtils;
import dotop.yyz_library.utils.SystemUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataUtils {
    private static DataUtils mInstance;
    private Context mAppContext;

    /**
     * Keeps one shared instance, so only the context passed on the first call is stored and later
     * contexts are ignored.
     */
    public static DataUtils getmInstance(Context mContext) {
        if (mInstance == null) mInstance = new DataUtils(mContext);
        return mInstance;
    }

    public DataUtils(Context mContext) {
        this.mAppContext = mContext;
    }

    public void updateLocalJsonData(final OnUpdateFinishListener onUpdateFinishListener) {
        Map<String, String> params = new HashMap<>();
        params.put("udev", SystemUtils.getMIEI(mAppContext));
        // The sign is the md5 of the getMIEI value with the app_secret string appended, sent next
        // to the same getMIEI value as udev.
        params.put("sign", SystemUtils.md5(SystemUtils.getMIEI(mAppContext).concat(mAppContext.getString(R.string.app_secret))));
        OkHttpClientManager.postAsyn(mAppContext.getString(R.string.request_ad_url), params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                if (onUpdateFinishListener != null) {
                    onUpdateFinishListener.onFailed(e.getMessage());
                }
                LogUtils.i("-------------------------------->数据加载失败");
                LogUtils.e(e.getMessage(), e);
            }

            @Override
            public void onResponse(String response) {
                // Because && binds tighter than ||, a reply is rejected when it contains both
                // "status" and "msg", or when it contains "[]" anywhere; for example an object
                // with status and msg fields is rejected, and so is an empty array.
                if ((response.contains("status") && response.contains("msg") || response.contains("[]"))) {
                    LogUtils.i("------------------------------->服务器上的数据不是有效数据" + response);
                } else {
                    DBManager manager = new DBManager(mAppContext);
                    Gson gson = new Gson();
                    Type listType = new TypeToken<LinkedList<Advertisement>>() {
                    }.getType();
                    List<Advertisement> mData = gson.fromJson(response, listType);
                    List<Advertisement> mLocalData = manager.getAdList();
                    LogUtils.i("----------------------------->更新的数据：" + mData.size());
                    LogUtils.i("----------------------------->本地广告数据：" + mLocalData.size());
                    // Stored entries come first in the combined list, so when removeDuplicate
                    // meets a server entry equal to a stored one, the stored copy is kept.
                    mLocalData.addAll(mData);

                    mLocalData = removeDuplicate(mLocalData);
                    // The full merged list is saved, including entries whose show count is already
                    // 0.
                    manager.updateAdList(mLocalData);

                    if (onUpdateFinishListener != null) {
                        // removeObject filters mLocalData in place, so the logging below reports
                        // the list after zero-show entries are gone, while the database already
                        // holds the unfiltered list.
                        onUpdateFinishListener.onSuccess(removeObject(mLocalData));
                    }

                    LogUtils.i("----------------------------->过滤完成：" + mLocalData.size());
                    for (Advertisement advertisement : mLocalData) {
                        LogUtils.i("================[" + advertisement.getAd_name() + "][广告地址" + advertisement.getAd_url() + "]【剩余展示次数" + advertisement.getAd_show() + "】");
                    }
                }
            }
        });

    }

    /**
     * Keeps the first occurrence of each element in the original order, with equality decided by
     * the HashSet through Advertisement's equals and hashCode; for [A, B, A2] where A2 equals A,
     * the result is [A, B].
     */
    protected List<Advertisement> removeDuplicate(List<Advertisement> list) {
        Set<Advertisement> set = new HashSet<Advertisement>();
        List<Advertisement> newList = new ArrayList<Advertisement>();
        for (Iterator<Advertisement> iter = list.iterator(); iter.hasNext(); ) {
            Advertisement element = iter.next();
            if (set.add(element))
                newList.add(element);
        }
        return newList;
    }

    /**
     * Removes every entry whose getAd_show is 0 from the given list itself and returns that same
     * list. Walking from the end keeps the unvisited indices stable: for show counts [0, 3, 0],
     * i=2 removes the last entry, i=1 keeps 3, and i=0 removes the first, leaving [3].
     */
    protected List<Advertisement> removeObject(List<Advertisement> list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getAd_show() == 0) {
                list.remove(i);
            }
        }
        return list;
    }

    @Deprecated
    protected class SortComparator implements Comparator<Advertisement> {
        @Override
        public int compare(Advertisement lhs, Advertisement rhs) {
            // Orders by ascending getAd_weight.
            return lhs.getAd_weight() - rhs.getAd_weight();
        }
    }


    /**
     * Callback for updateLocalJsonData: onSuccess receives the merged list without zero-show
     * entries, and onFailed receives the message of the request's exception.
     */
    public interface OnUpdateFinishListener {
        void onSuccess(List<Advertisement> listdata);

        void onFailed(String message);
    }
}
