/*
 * Builds three lookup keys. Each comes from a fixed pair of KeyNames strings, passed in a fixed
 * order to the build method inherited from KeyFactory.
 */
package com.wl.elib.os.keys;

import com.wl.elib.libs.adsbase.KeyFactory;

public class LookupKeys extends KeyFactory {

    public static String getLookupI() {
        return build(KeyNames.getKeyLowerM(), KeyNames.getKeyK());
    }

    public static String getLookupJ() {
        return build(KeyNames.getKeyU(), KeyNames.getKeyLowerN());
    }

    public static String getLookupK() {
        return build(KeyNames.getKeyT(), KeyNames.getKeyLowerR());
    }
}
