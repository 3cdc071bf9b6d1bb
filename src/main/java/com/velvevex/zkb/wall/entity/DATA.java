/*
 * Pairs a string parameter map with an APP_INFO record, as a plain holder with no checks.
 */
package com.velvevex.zkb.wall.entity;

import java.util.Map;

public class DATA {

    private Map<String, String> params;
    private APP_INFO app_INFO;

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public APP_INFO getApp_INFO() {
        return app_INFO;
    }

    public void setApp_INFO(APP_INFO app_INFO) {
        this.app_INFO = app_INFO;
    }
}
