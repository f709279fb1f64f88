/*
 * Requests the list of topic entries with an empty protobuf request and delivers the topics,
 * together with the client position, to a listener. Server result codes other than zero go to
 * onReqFailed, and unparseable replies go to onNetError with the bad-packet code.
 */
package com.dorrerel.gamecenter.controller;

import android.content.Context;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.dorrerel.gamecenter.net.ServerUrl;
import com.dorrerel.gamecenter.protocol.Apps3;

import pada.juinet.protocol.controller.AbstractNetVolleyController;

/**
 * 请求专题入口
 */
public class ReqTopicsController extends AbstractNetVolleyController {

	private Context mContext;
	private ProtocolListener.ReqTopicsListener mListener;

	public ReqTopicsController(Context ctx, ProtocolListener.ReqTopicsListener listener) {
		mContext = ctx;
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
		return ProtocolListener.ACTION.ACTION_TOPICS;
	}

	@Override
	protected int getRequestMask() {
		return 0;
	}

	@Override
	protected String getResponseAction() {
		return ProtocolListener.ACTION.ACTION_TOPICS_RESPONSE;
	}

	@Override
	protected ByteString getRequestBody() {
		// No fields are set, so every request is identical, which lets getCacheKey leave out
		// parameters.
		Apps3.ReqTopics.Builder builder = Apps3.ReqTopics.newBuilder();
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
				Apps3.RspTopics resBody = Apps3.RspTopics.parseFrom(byteString);
				int resCode = resBody.getRescode();
				if (resCode == 0) {
					// The clientPos received here is forwarded along with the topics list.
					mListener.onReqTopicsSucceed(resBody.getTopicsList(),clientPos);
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
	protected boolean shouldCache() {
		return true;
	}

	@Override
	protected String getCacheKey() {
		// Server URL plus action is enough for the key because the request body never changes;
		// shouldCache returns true for this controller.
		return getServerUrl() + getRequestAction();
	}
}
