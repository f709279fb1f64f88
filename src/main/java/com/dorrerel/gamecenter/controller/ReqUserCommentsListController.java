/*
 * Requests one page of user comments for an app and passes the comment list to a listener. The app
 * id, page size and page index are fixed at construction and packed into the request in
 * getRequestBody, which also logs them. A zero result code leads to onReqUserCommentsSucceed, any
 * other code to onReqFailed, and an unparseable body to onNetError with the bad-packet code.
 */
package com.dorrerel.gamecenter.controller;

import android.content.Context;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.dorrerel.gamecenter.net.ServerUrl;
import com.dorrerel.gamecenter.protocol.Apps3;
import com.dorrerel.gamecenter.utils.Logger;

import pada.juinet.protocol.controller.AbstractNetVolleyController;

public class ReqUserCommentsListController extends AbstractNetVolleyController {

	private Context mContext;
	private int appId;
	private int pageSize;
	private int pageIndex;

	/**
	 * May be null; both response handlers then drop the result without calling anything.
	 */
	private ProtocolListener.ReqUserCommentsListener mListener = null;

	private static final String TAG = ReqUserCommentsListController.class
			.getName();

	public ReqUserCommentsListController(
			Context context,
			int appid,
			int pagesize,
			int pageindex,
			ProtocolListener.ReqUserCommentsListener mListener) {
		// The parameter has the same name as the field, so the this qualifier is needed to assign
		// the field.
		this.mListener = mListener;
		this.appId = appid;
		this.pageSize = pagesize;
		this.pageIndex = pageindex;
		mContext = context;
	}

	@Override
	protected ByteString getRequestBody() {
		Apps3.ReqUserComments.Builder builder = Apps3.ReqUserComments
				.newBuilder();
		builder.setAppId(appId);
		builder.setPageSize(pageSize);
		builder.setPageIndex(pageIndex);
		// Logs the parameters under the class name as tag each time the body is built.
		Logger.i(TAG, "usercomments request is start");
		Logger.i(TAG, "appId:" + appId);
		Logger.i(TAG, "pageSize:" + pageSize);
		Logger.i(TAG, "pageIndex:" + pageIndex);
		return builder.build().toByteString();
	}

	@Override
	protected int getRequestMask() {
		return 0;
	}

	@Override
	protected String getRequestAction() {
		return ProtocolListener.ACTION.ACTION_USER_COMMENTS;
	}

	@Override
	protected String getResponseAction() {
		return ProtocolListener.ACTION.ACTION_USER_COMMENTS_RESPONSE;
	}

	@Override
	protected void handleResponseBody(ByteString byteString, int netPos) {
		if (mListener != null) {
			try {
				Apps3.RspUserComments resBody = Apps3.RspUserComments
						.parseFrom(byteString);
				int resCode = resBody.getRescode();
				if (resCode == 0) {
					// The netPos argument is not forwarded to the listener.
					mListener.onReqUserCommentsSucceed(resBody
							.getUserCommentsList());
				} else {
					String resMsg = resBody.getResmsg();
					mListener.onReqFailed(resCode, resMsg);
				}
			} catch (InvalidProtocolBufferException e) {
				handleResponseError(ProtocolListener.ERROR.ERROR_BAD_PACKET, e.getMessage());
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void handleResponseError(int errCode, String strErr) {
		if (mListener != null) {
			mListener.onNetError(errCode, strErr);
		}
	}

	@Override
	protected String getServerUrl() {
		return ServerUrl.getServerUrlApp();
	}

	@Override
	protected int getClientPos() {
		return 0;
	}

	@Override
	protected Context getContext() {
		return mContext;
	}

	@Override
	protected String getCacheKey() {
		// Includes all three parameters, so app 7, size 10, page 1 appends
		// appId7pageSize10pageIndex1 after the URL and action; caching is off for this controller.
		return getServerUrl() + getRequestAction() + "appId" + appId
				+ "pageSize" + pageSize + "pageIndex" + pageIndex;
	}

	@Override
	protected boolean shouldCache() {
		return false;
	}

}
