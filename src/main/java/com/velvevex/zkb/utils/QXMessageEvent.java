/*
 * Carries an integer event code and an optional text payload for EventBus delivery. The public
 * constants are the codes a sender puts in message, and a receiver compares them with
 * getMessage().
 */
package com.velvevex.zkb.utils;

/**
 * EventBus消息类，事件分发
 */
public class QXMessageEvent {

    public static final int LOGIN_MESSAGE = 8328; //事件：登录页面完成
    public static final int FINISH_MESSAGE = 8345;
    public static final int CHECK_UPDATE_SUCCESS = 139417;
    public static final int DOWNLOAD_START = 139520; // 下载开始
    public static final int DOWNLOADING = 139521; // 正在下载
    public static final int DOWNLOAD_FINISH = 139522; // 下载完成

    /**
     * Holds one of the constants above. The no-argument constructor leaves it at 0, which matches
     * none of them.
     */
    private int message; // 消息类型
    /**
     * Optional payload, null unless the two-argument constructor or setInfo fills it.
     */
    private String mInfo;

    public QXMessageEvent() {

    }

    public QXMessageEvent(int message) {
        this.message = message;
    }

    public QXMessageEvent(int message, String info) {
        this.message = message;
        mInfo = info;
    }

    public int getMessage() {
        return message;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public String getInfo() {
        return mInfo;
    }

    public void setInfo(String info) {
        this.mInfo = info;
    }

}
