/*
 * Local check run before sending; true lets the content go out.
 */
package com.zendalia.data.http;

/**
 * 发送前的本地内容检查
 */
public interface ContentChecker {
	boolean isValid();
}
