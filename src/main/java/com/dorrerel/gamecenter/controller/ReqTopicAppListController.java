/*
 * Requests one page of apps belonging to a single topic and passes the topic's banner URL and app
 * list to a listener. The constructor fixes the topic id, page size and page index, and
 * getRequestBody packs them into one protobuf request. handleResponseBody then sorts the reply
 * into success, server failure or bad-packet error.
 */
package com.dorrerel.gamecenter.controller;

import android.content.Context;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.dorrerel.gamecenter.net.ServerUrl;
import com.dorrerel.gamecenter.protocol.Apps3;

import pada.juinet.protocol.controller.AbstractNetVolleyController;

/**
 * 请求单个专题的应用列表
 */
public class ReqTopicAppListController extends AbstractNetVolleyController {
	private Context mContext;
	private ProtocolListener.ReqTopicAppListListener mListener;
	/**
	 * Request parameters, fixed at construction; another topic or page needs a new controller.
	 */
	private int topicId;
	private int pageSize;
	private int page;

	public ReqTopicAppListController(Context ctx, int topicId, int pageSize,
			int page, ProtocolListener.ReqTopicAppListListener listener) {
		mContext = ctx;
		this.topicId = topicId;
		this.pageSize = pageSize;
		this.page = page;
		mListener = listener;
	}

	@Override
	protected Context getContext() {
		return mContext;
	}

	@Override
	protected int getClientPos() {
		return 0;
	}

	@Override
	protected String getServerUrl() {
		return ServerUrl.getServerUrlApp();
	}

	@Override
	protected String getRequestAction() {
		return ProtocolListener.ACTION.ACTION_TOPIC_APPLIST;
	}

	@Override
	protected int getRequestMask() {
		return 0;
	}

	@Override
	protected String getResponseAction() {
		return ProtocolListener.ACTION.ACTION_TOPIC_APPLIST_RESPONSE;
	}

	@Override
	protected ByteString getRequestBody() {
		Apps3.ReqTopicAppList.Builder builder = Apps3.ReqTopicAppList.newBuilder();
		// The constructor's page argument goes into the page index field.
		builder.setPageIndex(page);
		builder.setPageSize(pageSize);
		builder.setTopicId(topicId);
		return builder.build().toByteString();
	}

	@Override
	protected void handleResponseError(int errCode, String strErr) {
		if (mListener != null) {
			mListener.onNetError(errCode, strErr);
		}
	}

	@Override
	protected void handleResponseBody(ByteString byteString, int clientPos) {
		if (mListener != null) {
			try {
				Apps3.RspTopicAppList resBody = Apps3.RspTopicAppList.parseFrom(byteString);
				int resCode = resBody.getRescode();
				if (resCode == 0) {
					// The clientPos argument is not passed on; the listener gets only the ads URL
					// and the app list.
					mListener.onReqTopicAppListSucceed(resBody.getTopicAdsUrl(), resBody.getAppInfosList());
				} else {
					String resMsg = resBody.getResmsg();
					mListener.onReqFailed(resCode, resMsg);
				}
			} catch (InvalidProtocolBufferException e) {
				// Unparseable bodies reach the listener's onNetError with the bad-packet code, not
				// onReqFailed.
				handleResponseError(ProtocolListener.ERROR.ERROR_BAD_PACKET, e.getMessage());
				e.printStackTrace();
			}
		}
	}

	@Override
	protected boolean shouldCache() {
		return false;
	}

	@Override
	protected String getCacheKey() {
		// Includes all three parameters, so topic 5, size 20, page 2 gives a key ending in
		// topicId5pageSize20page2; caching is off for this controller.
		return getServerUrl() + getRequestAction() + "topicId" + topicId
				+ "pageSize" + pageSize + "page" + page;
	}
}
