/*
 * Sends one add-comment request. The constructor keeps the user name, app id, star score,
 * installed version code and name, and the comment text. getRequestBody packs them, with the
 * device brand, into a protobuf message. These overrides supply the request's body, action names
 * and server address. The reply bytes come to handleResponseBody, which tells the listener of
 * success or of a server-side failure; bad packets and network errors reach it as onNetError
 * through handleResponseError.
 */
package com.dorrerel.gamecenter.controller;

import android.content.Context;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.dorrerel.gamecenter.DeviceInfo;
import com.dorrerel.gamecenter.net.ServerUrl;
import com.dorrerel.gamecenter.protocol.Apps3;

import pada.juinet.protocol.controller.AbstractNetVolleyController;

/**
 * Submits the user's score and comment on an app. On success the listener gets the new
 * comment's id and the name that it is shown under.
 */
public class ReqAddCommentController extends AbstractNetVolleyController {

	private Context mContext;
	private String userName;
	private int appId;
	private int userScore;
	private int verCode;
	private String verName;
	private String comments;

	private ProtocolListener.ReqAddCommentListener mListener = null;

	public ReqAddCommentController(Context context, String username, int appid,
			int starRating, int vercode, String vername, String commentContent,
			ProtocolListener.ReqAddCommentListener listener) {
		mContext = context;
		userName = username;
		appId = appid;
		userScore = starRating;
		verCode = vercode;
		verName = vername;
		comments = commentContent;
		mListener = listener;
	}

	@Override
	protected ByteString getRequestBody() {
		Apps3.ReqAddComment.Builder builder = Apps3.ReqAddComment.newBuilder();
		builder.setAppId(appId);
		builder.setUserName(userName);
		builder.setUserScore(userScore);
		builder.setComments(comments);
		builder.setLocalVerCode(verCode);
		builder.setLocalVerName(verName);
		// The brand comes from DeviceInfo, so setDeviceInfo must have run first, or the name is
		// null.
		builder.setBrandName(DeviceInfo.getMachineName());
		return builder.build().toByteString();
	}

	@Override
	protected int getRequestMask() {
		return 0;
	}

	@Override
	protected String getRequestAction() {
		return ProtocolListener.ACTION.ACTION_ADD_COMMENTS;
	}

	@Override
	protected String getResponseAction() {
		return ProtocolListener.ACTION.ACTION_ADD_COMMENTS_RESPONSE;
	}

	@Override
	protected void handleResponseBody(ByteString byteString, int backCode) {
		// Without a listener the reply is not even parsed, since no one would hear the result.
		if (mListener != null) {
			try {
				Apps3.RspAddComment resBody = Apps3.RspAddComment.parseFrom(byteString);
				int resCode = resBody.getRescode();
				// A rescode of 0 is success; any other code goes to onReqFailed with the server's
				// message.
				if (resCode == 0) {
					mListener.onReqAddCommentSucceed(resBody.getCommentId(), resBody.getUserName());
				} else {
					mListener.onReqFailed(resCode, resBody.getResmsg());
				}
			} catch (InvalidProtocolBufferException e) {
				//错误的数据包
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
		// For app 12 the key is the server address, then the add-comment action, then "appId12".
		return getServerUrl() + getRequestAction() + "appId" + appId;
	}

	@Override
	protected boolean shouldCache() {
		// every submit is a new comment
		return false;
	}
}
