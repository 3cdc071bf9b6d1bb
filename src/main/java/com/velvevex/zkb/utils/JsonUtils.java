/*
 * Turns JSON into the app's data objects. A task record becomes an APP_INFO through Gson, using
 * the shared instance on QXApplication, and a JSONObject's fields are copied one by one into a new
 * ShareContent.
 */
package com.velvevex.zkb.utils;

import com.google.gson.reflect.TypeToken;
import com.velvevex.zkb.base.QXApplication;
import com.velvevex.zkb.share.ShareContent;
import com.velvevex.zkb.wall.entity.APP_INFO;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class JsonUtils {
    /**
     * 解析Gson
     */
    public static APP_INFO json2AppINFO(String jsonStr) {
        Type type =  new TypeToken<APP_INFO>(){}.getType();
        return QXApplication.sGson.fromJson(jsonStr, type);
    }

    public static ShareContent parseJson(JSONObject jsonObject) {
        ShareContent shareContent = new ShareContent();
        // optString gives an empty string instead of throwing when a key is absent, so every
        // ShareContent field is set. The image URL is read from the key pic.
        shareContent.title = jsonObject.optString("title");
        shareContent.url = jsonObject.optString("url");
        shareContent.image_url = jsonObject.optString("pic");
        shareContent.text = jsonObject.optString("text");
        return shareContent;
    }
}
