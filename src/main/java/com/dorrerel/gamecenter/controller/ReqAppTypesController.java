/*
 * Fetches the full list of app categories and hands it to a listener. The request carries no
 * parameters: getRequestBody sends an empty ReqAppTypes message. handleResponseBody parses an
 * RspAppTypes and, on success, passes the category list along with the backCode it received.
 * Caching is on, and the key is only the URL plus the action, so every instance shares one cache
 * entry.
 */
package com.dorrerel.gamecenter.controller;

import android.content.Context;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.dorrerel.gamecenter.net.ServerUrl;
import com.dorrerel.gamecenter.protocol.Apps3;

import pada.juinet.protocol.controller.AbstractNetVolleyController;

/**
 * 参数列表后面必须有ProtocolListener的派生类作为参数，用来处理具体的响应信息
 */
public class ReqAppTypesController extends AbstractNetVolleyController{

	private final ProtocolListener.ReqAppTypesListener mListener;
	private final Context mContext;
	
	public ReqAppTypesController(Context context, ProtocolListener.ReqAppTypesListener listener) {
		mListener = listener;
		mContext = context;
	}

	@Override
	protected ByteString getRequestBody() {
		// No fields are set, so the body is just the empty message's serialized form.
		Apps3.ReqAppTypes.Builder builder = Apps3.ReqAppTypes.newBuilder();
		return builder.build().toByteString();
	}

	@Override
	protected int getRequestMask() {
		return 0;
	}

	@Override
	protected String getRequestAction() {
		return ProtocolListener.ACTION.ACTION_APP_TYPES;
	}

	@Override
	protected String getResponseAction() {
		return ProtocolListener.ACTION.ACTION_APP_TYPES_RESPONSE;
	}

	@Override
	protected void handleResponseBody(ByteString byteString, int backCode) {
		if (mListener != null) {
			try {
				Apps3.RspAppTypes resBody = Apps3.RspAppTypes.parseFrom(byteString);
				int resCode = resBody.getRescode(); //返回码
				// Rescode 0 passes the list together with backCode unchanged. Any other code sends
				// the server message to onReqFailed, and a parse failure becomes a bad-packet
				// error.
				if (resCode == 0) {
					//获取程序分类列表成功
					mListener.onReqAppTypesSucceed(resBody.getAppTypesList(), backCode);
				} else {
					//获取程序分类列表失败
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
	protected boolean shouldCache() {
		//需要缓存
		return true;
	}
	
	@Override
	protected String getCacheKey() {
		// The request has no parameters, so nothing beyond the URL and action is needed to tell
		// responses apart.
		String cacheKey = getServerUrl() + getRequestAction(); //请求地址
		return cacheKey;
	}

}
