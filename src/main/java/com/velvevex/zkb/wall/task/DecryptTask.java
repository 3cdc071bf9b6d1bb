package com.velvevex.zkb.wall.task;

/**
 * 解密
 */
@Deprecated
public abstract class DecryptTask {
}
