/*
 * Fetches one page of the apps in a given category and hands the list to a listener. The
 * constructor stores the category id, page size and page number. getRequestBody packs them into a
 * ReqAppTypeAppList message, and handleResponseBody parses an RspAppTypeAppList and routes it to
 * the success, failure or error callback. shouldCache returns false.
 */
package com.dorrerel.gamecenter.controller;

import android.content.Context;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.dorrerel.gamecenter.net.ServerUrl;
import com.dorrerel.gamecenter.protocol.Apps3;

import pada.juinet.protocol.controller.AbstractNetVolleyController;

public class ReqAppTypeAppListController extends AbstractNetVolleyController {

	private ProtocolListener.ReqAppTypeAppListListener mListener;
	private Context mContext;
	
	private int pageSize; //分页size
	private int page; //第几页
	private int type; //分类的id
	
	/**
	 * The argument order is category id, then page size, then page number. A caller that swaps the
	 * last two asks for the wrong page.
	 */
	public ReqAppTypeAppListController(Context context, int type, int pageSize, int page,
			ProtocolListener.ReqAppTypeAppListListener listener) {
		mContext = context;
		
		this.pageSize = pageSize;
		this.page = page;
		this.type = type;
		
		mListener = listener;
	}

	@Override
	protected String getCacheKey() {
		// The key uses the same action constant that getRequestAction returns. For example, type
		// 3, size 20 and page 2 append "pageSize20page2type3".
		String cacheKey = getServerUrl() + ProtocolListener.ACTION.ACTION_APP_TYPE_APPLIST +
							"pageSize" + pageSize + "page" + page + "type" + type;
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
		return ProtocolListener.ACTION.ACTION_APP_TYPE_APPLIST;
	}

	@Override
	protected ByteString getRequestBody() {
		Apps3.ReqAppTypeAppList.Builder builder = Apps3.ReqAppTypeAppList.newBuilder();
		builder.setTypeId(type);
		builder.setPageIndex(page);
		builder.setPageSize(pageSize);
		return builder.build().toByteString();
	}

	@Override
	protected int getRequestMask() {
		return 0;
	}

	@Override
	protected String getResponseAction() {
		return ProtocolListener.ACTION.ACTION_APP_TYPE_APPLIST_RESPONSE;
	}

	@Override
	protected String getServerUrl() {
		return ServerUrl.getServerUrlApp();
	}

	@Override
	protected void handleResponseBody(ByteString byteString, int backCode) {
		if (mListener != null) {
			try {
				Apps3.RspAppTypeAppList resBody = Apps3.RspAppTypeAppList.parseFrom(byteString);
				int resCode = resBody.getRescode(); //返回码
				// Only rescode 0 passes on the app list. Other codes go to onReqFailed with the
				// server message, and a body that cannot be parsed is reported as a bad packet
				// through handleResponseError.
				if (resCode == 0) {
					mListener.onReqAppTypeAppListSucceed(resBody.getAppInfosList());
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
		// Network errors and bad packets both reach the listener here as onNetError, and are
		// dropped when there is no listener.
		if (mListener != null) {
			mListener.onNetError(errCode, strErr);
		}
	}

	@Override
	protected boolean shouldCache() {
		return false;
	}
}
