/*
 * Submits a new comment for a package and reports the server's verification state to an
 * IHjPublishCommentListener. execute first asks the ContentChecker given to setChecker. Only if
 * that check passes does the inherited execution run a PublishCommentTask, whose response
 * CommentVerifyResultParser turns into a verify code. setChecker and setListener must both be
 * called before execute: the check reads the checker directly, and results are dropped without a
 * listener.
 */
package com.zendalia.data.content.raw.comment;

import android.content.Context;

import com.zendalia.data.content.raw.ContentRequest;
import com.zendalia.data.content.raw.HjErrorResponseModel;
import com.zendalia.data.content.raw.ResponseParser;
import com.zendalia.data.content.raw.listener.IHjPublishCommentListener;
import com.zendalia.data.http.ContentChecker;
import com.zendalia.data.http.HttpTask;
import com.zendalia.data.util.ErrorCodes;

import org.apache.http.HttpResponse;

public class CommentPublisher extends ContentRequest<HjCommentVerifyResult> {
	
	private Context context = null;
	private String content = "";
	private String packageName = "";
	private int gameRating = 0;
	
	private IHjPublishCommentListener listener = null;
	private ContentChecker checker = null;
	
	public CommentPublisher(Context context,String content,String packageName,int gameRating) {
		this.context = context;
		this.content = content;
		this.packageName = packageName;
		this.gameRating = gameRating;
	}

	@Override
	protected HttpTask createTask() {
		HttpTask task = new PublishCommentTask(context,packageName, content,gameRating);
		return task;
	}
	
	public void setListener(IHjPublishCommentListener listener) {
		this.listener = listener;
	}
	
	public void setChecker(ContentChecker checker) {
		this.checker = checker;
	}
	@Override
	protected ResponseParser<HjCommentVerifyResult> createParser() {
		return new CommentVerifyResultParser();
	}
	@Override
	public void onSuccessReceived(HttpResponse response) {
		if (listener != null) {
			HjCommentVerifyResult result = parser.parseResponse(response);
			if (result != null) {
				// Only the integer code from the response's result field reaches the listener.
				listener.onVerifyResult(result.verifyResult);
			} else {
				listener.onFailed(response.getStatusLine().getStatusCode(), ErrorCodes.errorParse,
						ErrorCodes.msgParseError);
			}
		}
	}

	
	@Override
	public void onErrorReceived(HttpResponse response) {
		if (listener != null) {
			HjErrorResponseModel errorModel = parser.parseError(response);
			// An unparsable error body is reported as a network error that still carries the real
			// status code.
			if (errorModel != null) {
				listener.onFailed(response.getStatusLine().getStatusCode(),errorModel.errorCode,errorModel.errorMessage);
			}else{
				listener.onFailed(response.getStatusLine().getStatusCode(),ErrorCodes.errorNetwork,ErrorCodes.msgNetworkError);
			}
		}

	}
	@Override
	public void execute() {
		// A rejected comment never reaches the network; instead the listener gets status 0 with
		// the invalid-parameter code.
		if (isContentValid()) {
			super.execute();
		} else {
			if (listener != null) {
				listener.onFailed(0, ErrorCodes.errorInvalidParam, ErrorCodes.msgInvalidComment);
			}
		}

	}

	@Override
	public void onNetworkError() {
		if (listener != null) {
			listener.onFailed(0, ErrorCodes.errorNetwork, ErrorCodes.msgNetworkError);
		}
	}

	/**
	 * Delegates entirely to the configured checker; the publisher's own content and gameRating are
	 * not inspected here.
	 */
	public boolean isContentValid() {
		return checker.isValid();
	}
	
	
}
