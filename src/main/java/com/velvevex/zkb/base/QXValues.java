/*
 * Holds string constants used elsewhere as intent or storage keys, a service action name, a URL
 * key and a default package name; the class has no behavior of its own.
 */
package com.velvevex.zkb.base;

public class QXValues {
	public static final String WALL_KEY_APP_INFO = "com.dotop.velvevex.WALL_KEY_APP_INFO";
	public static final String WALL_KEY_PNAME = "com.dotop.velvevex.WALL_KEY_PNAME";
	public static final String WALL_KEY_IS_COUNT = "com.dotop.velvevex.WALL_KEY_IS_COUNT";
	public static final String WALL_SERVICE_ACTION = "com.dotop.velvevex.wall.QXService2";
	public static final String WALL_KEY_URL = "com.dotop.velvevex.wall.WALL_KEY_URL";
	public static final String DEFAULT_PACKAGE_NAME = "com.velvevex.zkb.default";
	public static final String QX_KEY_LOAD_COUNT = "com.velvevex.zkb.activity.QX_KEY_LOAD_COUNT";
}
