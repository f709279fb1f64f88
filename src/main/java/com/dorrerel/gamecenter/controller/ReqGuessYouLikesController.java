/*
 * Sends the version records of locally installed apps under the ACTION_GUESS_YOU_LIKES action and
 * passes the returned app info list to a listener. The constructor stores the context, the version
 * list and the listener. getRequestBody adds every record to a ReqGuessYouLikes message, and
 * handleResponseBody parses an RspGuessYouLikes and routes it to the success, failure or error
 * callback. Caching is on, with a key built from the version list.
 */
package com.dorrerel.gamecenter.controller;

import android.content.Context;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.dorrerel.gamecenter.net.ServerUrl;
import com.dorrerel.gamecenter.protocol.Apps3;

import java.util.ArrayList;

import pada.juinet.protocol.controller.AbstractNetVolleyController;

public class ReqGuessYouLikesController extends AbstractNetVolleyController {

	private ProtocolListener.ReqGuessYouLikesListener mListener;
	private Context mContext;
	
	private int pageSize; //分页size
	private int page; //第几页
	/**
	 * The list is kept by reference, so changes the caller makes before the request is built show
	 * up in both the body and the cache key.
	 */
	private ArrayList<Apps3.LocalAppVer> mAppList;
	public ReqGuessYouLikesController(Context context, ArrayList<Apps3.LocalAppVer> list,
			ProtocolListener.ReqGuessYouLikesListener listener) {
		mContext = context;
		mAppList = list;
		mListener = listener;
	}

	@Override
	protected String getCacheKey() {
		String cacheKey;
		// The list's text form joins each element's toString, so each distinct version list gets
		// its own cache entry. With no list, the key is the URL and action alone.
		if(mAppList != null){
			cacheKey =  getServerUrl() + getRequestAction() + mAppList.toString();
		}else{
			cacheKey =  getServerUrl() + getRequestAction();
		}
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
		return ProtocolListener.ACTION.ACTION_GUESS_YOU_LIKES;
	}

	@Override
	protected ByteString getRequestBody() {
		Apps3.ReqGuessYouLikes.Builder builder = Apps3.ReqGuessYouLikes.newBuilder();
		builder.addAllLocalAppVer(mAppList);
		return builder.build().toByteString();
	}

	@Override
	protected int getRequestMask() {
		return 0;
	}

	@Override
	protected String getResponseAction() {
		return ProtocolListener.ACTION.ACTION_GUESS_YOU_LIKES_RESPONSE;
	}

	@Override
	protected String getServerUrl() {
		return ServerUrl.getServerUrlApp();
	}

	@Override
	protected void handleResponseBody(ByteString byteString, int backCode) {
		if (mListener != null) {
			try {
				Apps3.RspGuessYouLikes resBody = Apps3.RspGuessYouLikes.parseFrom(byteString);
				int resCode = resBody.getRescode(); //返回码
				// On rescode 0, the app list and the received backCode are both passed through.
				// Other codes send the server message to onReqFailed, and a parse failure becomes
				// a bad-packet error.
				if (resCode == 0) {
					mListener.onReqGuessYouLikesSucceed(resBody.getAppInfosList(), backCode);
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
		// Network errors and bad packets both end up here and are dropped when there is no
		// listener.
		if (mListener != null) {
			mListener.onNetError(errCode, strErr);
		}
	}

	@Override
	protected boolean shouldCache() {
		//需要缓存
		return true;
	}
}
