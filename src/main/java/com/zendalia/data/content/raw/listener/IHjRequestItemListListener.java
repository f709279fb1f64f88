/*
 * Receives one page of items with the total and a has-more flag, an empty result, or a failure
 * with status and error.
 */
package com.zendalia.data.content.raw.listener;

import java.util.List;

/**
 * 列表请求的结果
 */
public interface IHjRequestItemListListener<T> {

	void onSuccess(long totalCount, boolean hasMore, List<T> list);

	void onFailed(int httpStatusCode, int errorCode, String errorMessage);

	void onEmpty();
}
