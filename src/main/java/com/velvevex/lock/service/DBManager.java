package com.velvevex.lock.service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvevex.lock.model.Advertisement;
import com.velvevex.lock.priv.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class DBManager {

    private Context context;
    private Gson mGson;
    private final String KEY_ADV_VALUE = "com.velvevex.lock.KEY_ADV_VALUE";
    private final String DEFAULT_VALUE = "";


    public DBManager(Context ctx) {
        this.context = ctx;
        if (mGson == null) {
            mGson = new Gson();
        }
    }

    public List<Advertisement> getAdList() {
        String jsonString = PreferencesUtils.getString(context, KEY_ADV_VALUE, DEFAULT_VALUE);
        List<Advertisement> listdata;

        if (jsonString.equals(DEFAULT_VALUE)) {
            listdata = new ArrayList<>();
        } else {
            listdata = mGson.fromJson(jsonString,
                    new TypeToken<List<Advertisement>>() {
                    }.getType());
        }

        return listdata;
    }

    public Advertisement getAdvertisement(String id) {
        Advertisement mAdvertisement = null;
        List<Advertisement> listdata = getAdList();
        for (Advertisement item : listdata) {
            if (id.equals(item.getAd_id())) {
                mAdvertisement = item;
                break;
            }
        }
        return mAdvertisement;
    }


    public void updateAdList(List<Advertisement> listdata) {
        String jsonString = mGson.toJson(listdata);
        PreferencesUtils.putString(context, KEY_ADV_VALUE, jsonString);
    }

    public void upDateAdvShowTime(final String id) {
        Advertisement mAdvertisement = getAdvertisement(id);
        if (mAdvertisement != null) {
            List<Advertisement> listdata = getAdList();
            int show_time = mAdvertisement.getAd_show();
            if (show_time > 0) {
                mAdvertisement.setAd_show(--show_time);
            } else {
                mAdvertisement.setAd_show(0);
            }
            int index = listdata.indexOf(mAdvertisement);
            listdata.set(index, mAdvertisement);
            updateAdList(listdata);
        }

    }
}
