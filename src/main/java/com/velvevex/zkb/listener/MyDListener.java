/*
 * Implements DListener with callbacks that do nothing, so every notification is discarded.
 */
package com.velvevex.zkb.listener;

import cn.aow.android.DListener;

public class MyDListener implements DListener {

    /**
     * The error message is ignored.
     */
    @Override
    public void onError(String errorMsg) {
        
    };
    
    @Override
    public void onResponse(Object... args) {
    }
}
