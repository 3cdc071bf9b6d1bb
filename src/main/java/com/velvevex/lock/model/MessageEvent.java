package com.velvevex.lock.model;

import java.util.List;

public class MessageEvent {
    private List<Advertisement> message;

    public static final int MESSAGE_DISPLAY_EVENT = 0x2006;

    private int what;

    public List<Advertisement> getMessage() {
        return message;
    }

    public void setMessage(List<Advertisement> message) {
        this.message = message;
    }

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public MessageEvent(int what, List<Advertisement> message) {
        this.what = what;
        this.message = message;
    }
}
