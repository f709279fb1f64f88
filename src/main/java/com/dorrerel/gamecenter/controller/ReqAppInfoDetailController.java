/*
 * Asks the app server for one app's detail record and hands the result to a listener. The query is
 * an app id, a package id, a package name and a screen type. The constructor stores these four
 * values, getRequestBody packs them into a ReqAppDetail protobuf, and handleResponseBody parses an
 * RspAppDetail and routes it to the listener's success, failure or error callback. shouldCache
 * returns false, yet getCacheKey still builds a key from the same four values.
 */
package com.dorrerel.gamecenter.controller;

import android.content.Context;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.dorrerel.gamecenter.net.ServerUrl;
import com.dorrerel.gamecenter.protocol.Apps3;

import pada.juinet.protocol.controller.AbstractNetVolleyController;

public class ReqAppInfoDetailController extends AbstractNetVolleyController {
	private ProtocolListener.ReqAppDetailListener mListener;
	private Context mContext;
	private int appId; 
	private int packId; 
	private String packName; 
	private int type;
	
	public ReqAppInfoDetailController(Context context, int appId, int packId, String packName, int type, ProtocolListener.ReqAppDetailListener listener) {
		mContext = context;
		
		this.appId = appId;
		this.packId = packId;
		// A null package name is stored as an empty string, because getRequestBody passes this
		// field straight to the protobuf string setter, which rejects null.
		this.packName = packName == null ? "" : packName;
		this.type = type;
		
		mListener = listener;
	}

	@Override
	protected String getCacheKey() {
		// Joins URL, action and each labelled value; for example appId 5, packId 9, packName "a"
		// and type 1 append "appId5packId9packNameatype1".
		String cacheKey = getServerUrl() + getRequestAction() +
						  "appId" + appId + "packId" + packId + "packName" + packName + "type"+ type;
		return cacheKey;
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
	protected String getRequestAction() {
		return ProtocolListener.ACTION.ACTION_APP_DETAIL;
	}

	@Override
	protected ByteString getRequestBody() {
		Apps3.ReqAppDetail.Builder builder = Apps3.ReqAppDetail.newBuilder();
		builder.setAppId(appId);
		builder.setPackId(packId);
		builder.setScrType(type);
		builder.setPackName(packName);
		return builder.build().toByteString();
	}

	@Override
	protected int getRequestMask() {
		return 0;
	}

	@Override
	protected String getResponseAction() {
		return ProtocolListener.ACTION.ACTION_APP_DETAIL_RESPONSE;
	}

	@Override
	protected String getServerUrl() {
		return ServerUrl.getServerUrlApp();
	}

	@Override
	protected void handleResponseBody(ByteString byteString, int backCode) {
		if (mListener != null) {
			try {
				Apps3.RspAppDetail resBody = Apps3.RspAppDetail.parseFrom(byteString);
				int resCode = resBody.getRescode(); //返回码
				// Only rescode 0 delivers the app info. Any other code goes to onReqFailed with
				// the server's message. A body that cannot be parsed is reported through
				// handleResponseError as a bad packet, so the listener hears of it through
				// onNetError.
				if (resCode == 0) {
					//获取应用详情成功
					mListener.onReqAppInfoDetailSucceed(resBody.getAppInfo());
				} else {
					//获取应用详情失败
					String resMsg = resBody.getResmsg(); 
					mListener.onReqFailed(resCode, resMsg);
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
		// With no listener, every outcome is dropped silently.
		if (mListener != null) {
			mListener.onNetError(errCode, strErr);
		}
	}

	@Override
	protected boolean shouldCache() {
		return false;
	}

}
