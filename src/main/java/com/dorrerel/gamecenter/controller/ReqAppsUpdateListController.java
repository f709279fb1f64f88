/*
 * Sends the version records of locally installed apps to the server and passes the app info list
 * it returns to a listener. The constructor takes only the version list and the listener. The
 * context comes from App.getAppContext, so callers supply none. getRequestBody adds every version
 * record to a ReqAppsUpdate message. handleResponseBody parses an RspAppsUpdate and picks the
 * success, failure or error callback. Caching is on, with a key that includes the version list's
 * text form.
 */
package com.dorrerel.gamecenter.controller;

import android.content.Context;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.dorrerel.gamecenter.App;
import com.dorrerel.gamecenter.net.ServerUrl;
import com.dorrerel.gamecenter.protocol.Apps3;

import java.util.ArrayList;

import pada.juinet.protocol.controller.AbstractNetVolleyController;

public class ReqAppsUpdateListController extends AbstractNetVolleyController {

	private static final String TAG = ReqAppsUpdateListController.class.getName();
	private ProtocolListener.RepAppsUpdateListener mListener = null;
	/**
	 * The constructor keeps the caller's list by reference, so changes the caller makes before the
	 * request is built end up in the body and the cache key.
	 */
	private ArrayList<Apps3.LocalAppVer> localAppVer;

	public ReqAppsUpdateListController(ArrayList<Apps3.LocalAppVer> localappver, ProtocolListener.RepAppsUpdateListener listener) {
		mListener = listener;
		localAppVer = localappver;
	}

	@Override
	protected ByteString getRequestBody() {
		Apps3.ReqAppsUpdate.Builder builder = Apps3.ReqAppsUpdate.newBuilder();
		builder.addAllLocalAppVer(localAppVer);
		return builder.build().toByteString();
	}

	@Override
	protected int getRequestMask() {
		return 0;
	}

	@Override
	protected String getRequestAction() {
		return ProtocolListener.ACTION.ACTION_APPS_UPDATE;
	}

	@Override
	protected String getResponseAction() {
		return ProtocolListener.ACTION.ACTION_APPS_UPDATE_RESPONSE;
	}

	@Override
	protected void handleResponseBody(ByteString byteString, int backCode) {
		if (mListener != null) {

			try {
				Apps3.RspAppsUpdate resBody = Apps3.RspAppsUpdate.parseFrom(byteString);
				int resCode = resBody.getRescode();
				// Only rescode 0 passes on the app info list. Other codes go to onReqFailed with
				// the server message, and a body that cannot be parsed is reported as a bad
				// packet.
				if (resCode == 0) {
					mListener.onRepAppsUpdateSucceed(resBody.getAppInfosList());
				} else {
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
			//因为暂时无网络或其他网络错误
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
		// The application context is used, so this controller holds no reference to the caller's
		// context.
		return App.getAppContext();
	}

	@Override
	protected boolean shouldCache() {
		//需要缓存
		return true;
	}
	
	@Override
	protected String getCacheKey() {
		String cacheKey;
		// The list's toString joins each element's own toString, so two different version lists
		// give different keys. With no list, the key is the URL and action alone.
		if (localAppVer != null) {
			cacheKey = getServerUrl() + getRequestAction() + localAppVer.toString();
		} else {
			cacheKey = getServerUrl() + getRequestAction();
		}

		cacheKey = getServerUrl() + getRequestAction() + cacheKey;
		return cacheKey;
		
	}

}
