/*
 * Receives either one parsed detail, or the HTTP status with the server's error code and message.
 */
package com.zendalia.data.content.raw.listener;

/**
 * 详情请求的结果
 */
public interface IHjRequestItemDetailListener<T> {

	void onSuccess(T detail);

	void onFailed(int httpStatusCode, int errorCode, String errorMessage);
}
