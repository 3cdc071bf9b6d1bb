/*
 * Supplies the strings used elsewhere in the library as a storage key, a database name, log
 * messages and lookup parts. Each one is produced at call time by StringCodec.decode and is not
 * held in a field. Callers get a fresh string on every call, so repeated use, such as each
 * FlagStore load and write, runs the decode again.
 */
package com.wl.elib.os.keys;

import com.wl.elib.libs.util.codec.StringCodec;

public class KeyNames {
    public static String getKeyA() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    /**
     * Logged by RequirementChecker.checkNetwork when the connectivity check fails.
     */
    public static String getKeyB() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyC() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyD() {
        return StringCodec.decode("", "android", "".getBytes());

    }

    public static String getKeyE() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyF() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyG() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    /**
     * Logged by RequirementChecker.hasPointsReceiver, together with the PointsReceiver class name,
     * when no qualifying receiver is registered.
     */
    public static String getKeyH() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyI() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyJ() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    /**
     * Second argument of the build call in LookupKeys.getLookupI, after getKeyLowerM.
     */
    public static String getKeyK() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    /**
     * Logged by RequirementChecker.checkComponents with the class name of the first missing
     * activity, service or receiver. One message therefore covers all four component checks.
     */
    public static String getKeyL() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyM() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyN() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyO() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyP() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyQ() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    /**
     * FlagStore reads and writes its boolean through PrefStore under this key. Both sides call
     * this same getter, so a read finds what was written.
     */
    public static String getKeyR() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyS() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    /**
     * First argument of the build call in LookupKeys.getLookupK, with getKeyLowerR second.
     */
    public static String getKeyT() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    /**
     * First argument of the build call in LookupKeys.getLookupJ, with getKeyLowerN second.
     */
    public static String getKeyU() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    /**
     * Logged by RequirementChecker.hasPermission together with the name of the permission missing
     * from the list.
     */
    public static String getKeyV() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyLowerA() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyLowerB() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyLowerC() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyLowerD() {
        return StringCodec.decode("", "android", "".getBytes());

    }

    public static String getKeyLowerE() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyLowerF() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyLowerG() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyLowerH() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyLowerI() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyLowerJ() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyLowerK() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyLowerL() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    /**
     * First argument of the build call in LookupKeys.getLookupI, with getKeyK second.
     */
    public static String getKeyLowerM() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    /**
     * Second argument of the build call in LookupKeys.getLookupJ, after getKeyU.
     */
    public static String getKeyLowerN() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyLowerO() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyLowerP() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyLowerQ() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    /**
     * Second argument of the build call in LookupKeys.getLookupK, after getKeyT.
     */
    public static String getKeyLowerR() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyLowerS() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    /**
     * Database name that StoreHolder passes to KeyValueDb when it first creates the store.
     */
    public static String getKeyLowerT() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyLowerU() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyLowerV() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyLowerW() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyLowerX() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyLowerY() {
        return StringCodec.decode("", "android", "".getBytes());
    }

    public static String getKeyLowerZ() {
        return StringCodec.decode("", "android", "".getBytes());
    }
}
