/*
 * Callback pair for posting a comment: a verify result on success, or the HTTP status and server
 * error on failure.
 */
package com.zendalia.data.content.raw.listener;

/**
 * 发表评论的结果，verifyResult 取 HjCommentVerifyResult 的值
 */
public interface IHjPublishCommentListener {

	void onVerifyResult(int verifyResult);

	void onFailed(int httpStatusCode, int errorCode, String errorMessage);
}
