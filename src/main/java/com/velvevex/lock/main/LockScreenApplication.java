package com.velvevex.lock.main;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

public class LockScreenApplication {

    private static LockScreenApplication mInstance;

    private List<Activity> activityList = new LinkedList<>();

    public static LockScreenApplication getInstance() {
        if (mInstance == null) {
            mInstance = new LockScreenApplication();
        }
        return mInstance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void quit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
    }
}
