/*
 * Settles the caching choices of AbstractNetVolleyController: requests are never cached, and the
 * HTTP status code is dropped before the body reaches the subclass.
 */
package pada.juinet.protocol.controller;

import com.google.protobuf.ByteString;

/**
 * 不用缓存的网络请求控制器: 一个请求一个action, 包头、回包检查与
 * AbstractNetVolleyController 相同, 回包Body不带backCode
 */
public abstract class AbstractNetController extends AbstractNetVolleyController {

	/** 处理响应包Body */
	protected abstract void handleResponseBody(final ByteString responseBody);

	@Override
	protected final void handleResponseBody(ByteString responseBody, int backcode) {
		// backCode, which can be 304, is not passed on from here.
		handleResponseBody(responseBody);
	}

	@Override
	protected final boolean shouldCache() {
		return false;
	}

	@Override
	protected final String getCacheKey() {
		// The key joins the URL with the action's string form.
		return getServerUrl() + getRequestAction();
	}
}
