/*
 * Caches one boolean setting stored through PrefStore under the KeyNames.getKeyR key; the reader
 * and the writer share the two static fields.
 */
package com.wl.elib.os.keys;

import android.content.Context;

import com.wl.elib.os.storage.PrefStore;

public class FlagStore {

    private static boolean loaded = false;
    private static boolean flag = false;

    public static boolean isEnabled(Context context) {
        try {
            if (!loaded) {
                flag = PrefStore.getBoolean(context, KeyNames.getKeyR(), false);

                loaded = true;
            }

            return flag;
        } catch (Throwable e) {
            // A failed load leaves loaded false, so the next call tries the store again, and this
            // call returns the cached value.
            return flag;
        }
    }

    public static boolean setEnabled(Context context, boolean enabled) {
        try {
            flag = enabled;

            boolean saved = PrefStore.putBoolean(context, KeyNames.getKeyR(), enabled, -1L);
            // Force the next read to reload the stored value
            if (saved) {
                loaded = false;
            }

            return saved;
        } catch (Throwable e) {
            return false;
        }
    }
}
