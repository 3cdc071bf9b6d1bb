/*
 * Holds the JPush message permission name as a string constant.
 */
package com.velvevex.zkb;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE="com.velvevex.zkb.permission.JPUSH_MESSAGE";
    }
}
