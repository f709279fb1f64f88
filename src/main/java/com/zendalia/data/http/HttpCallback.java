package com.zendalia.data.http;

import org.apache.http.HttpResponse;

/**
 * 请求结果回调。HttpTask 调用 onSuccess、onError、onNetworkError；实现类可改写 onSuccessReceived、
 * onErrorReceived，它们由默认的 onSuccess、onError 转调。
 */
public interface HttpCallback {

	/**
	 * 2xx 应答
	 */
	default void onSuccess(HttpResponse response) {
		onSuccessReceived(response);
	}

	default void onSuccessReceived(HttpResponse response) {
	}

	/**
	 * 非 2xx 应答
	 */
	default void onError(HttpResponse response) {
		onErrorReceived(response);
	}

	default void onErrorReceived(HttpResponse response) {
	}

	/**
	 * 没有拿到应答（连接失败、读写出错）
	 */
	void onNetworkError();
}
