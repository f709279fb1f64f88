/*
 * Requests one page of apps matching a search keyword, filtered by a hot-keyword flag, an app
 * class and an app type, and delivers the resulting app list to a listener. The constructor stores
 * the query. getRequestBody builds a ReqAppList4SearchKey message and logs each field.
 * handleResponseBody parses an RspAppList4SearchKey and picks the success, failure or error
 * callback. Caching is on, and the key covers every query field, so each keyword and page
 * combination is cached on its own. The client position is not a constructor argument and is set
 * through setClientPos.
 */
package com.dorrerel.gamecenter.controller;

import android.content.Context;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.dorrerel.gamecenter.net.ServerUrl;
import com.dorrerel.gamecenter.protocol.Apps3;
import com.dorrerel.gamecenter.utils.Logger;

import pada.juinet.protocol.controller.AbstractNetVolleyController;

public class ReqAppList4SearchKeyController extends AbstractNetVolleyController {
	
	private static final String TAG = ReqAppList4SearchKeyController.class.getName();

	/**
	 * When this stays null, handleResponseBody does not even parse the response.
	 */
	private ProtocolListener.ReqAppList4SearchKeyListener mListener = null;

	private String searchKeyStr;	//检索词
	private int isHotKey;	//是否热点检索词
	private int appClass; //应用平台
	private int appType;	//应用类别
	private int pageSize;	//页面容量
	private int pageIndex;	//页码
	/**
	 * Stays 0 unless setClientPos is called before the request goes out, since getClientPos simply
	 * reports it.
	 */
	private int clientPos;
	private Context mContext;

	public ReqAppList4SearchKeyController(Context context, String searchkeystr, int ishotkey, int appclass, int apptype, int pagesize, int pageindex, ProtocolListener.ReqAppList4SearchKeyListener listener) {
		mListener = listener;
		searchKeyStr = searchkeystr;
		isHotKey = ishotkey;
		appClass = appclass;
		appType = apptype;
		pageSize = pagesize;
		pageIndex = pageindex;
		mContext = context;
	}

	@Override
	protected ByteString getRequestBody() {
		Apps3.ReqAppList4SearchKey.Builder builder = Apps3.ReqAppList4SearchKey.newBuilder();
		// The keyword is passed to a protobuf string setter as is, so it must not be null.
		builder.setSearchKeyStr(searchKeyStr);
		builder.setIsHotKey(isHotKey);
		builder.setAppClass(appClass);
		builder.setAppType(appType);
		builder.setPageSize(pageSize);
		builder.setPageIndex(pageIndex);
		
		// These log lines run each time the body is built, not once per controller.
		Logger.i(TAG, "ReqAppList4SearchKey request is start");
		Logger.i(TAG, "SearchKeyStr:" + searchKeyStr);
		Logger.i(TAG, "isHotKey:" + isHotKey);
		Logger.i(TAG, "appClass:" + appClass);
		Logger.i(TAG, "appType:" + appType);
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
		return ProtocolListener.ACTION.ACTION_APPLIST_4SEARCHKEY;
	}

	@Override
	protected String getResponseAction() {
		return ProtocolListener.ACTION.ACTION_APPLIST_4SEARCHKEY_RESPONSE;
	}

	@Override
	protected void handleResponseBody(ByteString byteString, int backCode) {
		if (mListener != null) {

			try {
				Apps3.RspAppList4SearchKey resBody = Apps3.RspAppList4SearchKey.parseFrom(byteString);
				int resCode = resBody.getRescode();

				// Only rescode 0 delivers the app list. Other codes carry the server message to
				// onReqFailed, and a parse failure becomes a bad-packet error through
				// handleResponseError.
				if (resCode == 0) {
					mListener.onReqAppList4SearchKeySucceed(resBody.getAppInfosList());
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
			mListener.onNetError(errCode, strErr);
		}
	}

	@Override
	protected String getServerUrl() {
		return ServerUrl.getServerUrlApp();
	}

	@Override
	protected int getClientPos() {
		return clientPos;
	}

	public void setClientPos(int clientpos) {
		clientPos = clientpos;
	}

	@Override
	protected Context getContext() {
		return mContext;
	}

	@Override
	protected boolean shouldCache() {
		return true;
	}
	
	@Override
	protected String getCacheKey() {
		// Keyword "rpg", hot flag 0, class 1, type 2, size 20 and index 1 append
		// "SearchKeyStrrpgisHotKey0appClass1appType2pageSize20pageIndex1". Because the page index
		// is part of the key, each page is cached separately.
		String cacheKey = getServerUrl() + getRequestAction() //请求地址
		+ "SearchKeyStr" + searchKeyStr
		+ "isHotKey" + isHotKey
		+ "appClass" + appClass
		+ "appType" + appType
		+ "pageSize" + pageSize
		+ "pageIndex" + pageIndex;		
		return cacheKey;
	}

}
