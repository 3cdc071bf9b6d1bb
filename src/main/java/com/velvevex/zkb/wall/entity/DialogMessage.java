/*
 * Message with a type code and a text body that tells a dialog to show, hide, update or give a
 * permission prompt. The constants are the type codes.
 */
package com.velvevex.zkb.wall.entity;

/**
 * 和服务通信消息类
 */
public class DialogMessage {

    public static final int MESSAGE_SHOW = 8226; //显示提示框
    public static final int MESSAGE_DISMISS = 8227; // 隐藏提示框
    public static final int MESSAGE_UPDATE = 8228; // 更新提示框
    public static final int MESSAGE_M = 8229; // M权限提示
    public static final int MESSAGE_MIUI = 131648;

    /**
     * Zero when built with the no-argument constructor, which matches none of the constants.
     */
    private int message; // 消息类型
    private String content; // 消息内容

    public DialogMessage() {

    }

    public DialogMessage(int message, String content) {
        this.message = message;
        this.content = content;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public int getMessage() {
        return message;
    }
}
