/*
 * Lazily opens one KeyValueDb on the application context, named by KeyNames.getKeyLowerT at
 * version 1, and hands the same instance to every caller.
 */
package com.wl.elib.os.storage;

import android.content.Context;

import com.wl.elib.libs.adsbase.storage.BaseStoreHolder;
import com.wl.elib.libs.util.db.KeyValueDb;
import com.wl.elib.os.keys.KeyNames;

public class StoreHolder extends BaseStoreHolder {
    private static KeyValueDb store;

    public static synchronized KeyValueDb getStore(Context context) {
        try {
            if (store == null ) {
                store = new KeyValueDb(context.getApplicationContext(), KeyNames.getKeyLowerT(), 1);
            }
        } catch (Throwable e) {
        }
        // If construction threw, this returns null, and the next call tries again.
        return store;
    }

}
