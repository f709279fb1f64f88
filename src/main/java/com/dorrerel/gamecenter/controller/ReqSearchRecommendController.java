/*
 * Fetches the search page's hot apps and hot search keywords in one batched request and hands both
 * lists to a search listener. The three list-building overrides must keep the same order, because
 * handleResponseBody identifies each reply only by its position: slot 0 is the hot-apps reply and
 * slot 1 is the hot-keys reply. Parse failures and nonzero result codes go to the listener's error
 * callbacks instead of the success callback. The combined result is cached under a key built from
 * the server URL and both actions.
 */
package com.dorrerel.gamecenter.controller;

import android.content.Context;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.dorrerel.gamecenter.net.ServerUrl;
import com.dorrerel.gamecenter.protocol.Apps3;

import java.util.ArrayList;
import java.util.List;

import pada.juinet.protocol.controller.AbstractBatchNetVolleyController;
import pada.util.LogUtils;

public class ReqSearchRecommendController extends AbstractBatchNetVolleyController {

	private Context mContext;

	private ProtocolListener.ReqSearchActivityListener mListener;

	/**
	 * Request bodies, request actions and response actions, filled by the matching getters below;
	 * index 0 belongs to hot apps and index 1 to hot keys in each.
	 */
	private ArrayList<ByteString> mRequestBodyList = new ArrayList<ByteString>();
	private ArrayList<String> mRequestActionList = new ArrayList<String>();
	private ArrayList<String> mResponseActionList = new ArrayList<String>();

	/**
	 * Results collected in handleResponseBody and passed to the listener as these same list
	 * objects.
	 */
	private List<Apps3.AppInfo> mAppInfolist = new ArrayList<Apps3.AppInfo>();
	private List<String> mKeylist = new ArrayList<String>();

	public ReqSearchRecommendController(Context ctx,
			ProtocolListener.ReqSearchActivityListener listener) {
		mListener = listener;
		mContext = ctx;
	}

	@Override
	protected Context getContext() {
		return mContext;
	}

	@Override
	protected Iterable<String> getRequestAction() {
		// Hot apps first, then hot keys; this order must match getRequestBody, getResponseAction
		// and the index checks in handleResponseBody.
		mRequestActionList.add(ProtocolListener.ACTION.ACTION_HOT_SEARCH_APPS);
		mRequestActionList.add(ProtocolListener.ACTION.ACTION_HOT_SEARCH_KEYS);
		return mRequestActionList;
	}

	@Override
	protected Iterable<ByteString> getRequestBody() {
		Apps3.ReqHotSearchApps.Builder builder = Apps3.ReqHotSearchApps
				.newBuilder();
		// Both request messages are sent with no fields set, so the request never varies; this is
		// why getCacheKey needs no parameters.
		mRequestBodyList.add(builder.build().toByteString());
		Apps3.ReqHotSearchKeys.Builder builderKeys = Apps3.ReqHotSearchKeys
				.newBuilder();
		mRequestBodyList.add(builderKeys.build().toByteString());
		return mRequestBodyList;
	}

	@Override
	protected int getRequestMask() {
		return 0;
	}

	@Override
	protected Iterable<String> getResponseAction() {
		mResponseActionList
				.add(ProtocolListener.ACTION.ACTION_HOT_SEARCH_APPS_RESPONSE);
		mResponseActionList
				.add(ProtocolListener.ACTION.ACTION_HOT_SEARCH_KEYS_RESPONSE);
		return mResponseActionList;
	}

	@Override
	protected String getServerUrl() {
		return ServerUrl.getServerUrlApp();
	}

	@Override
	protected void handleResponseError(int errCode, String strErr) {
		if (mListener != null) {
			mListener.onNetError(errCode, strErr);
		}
	}

	@Override
	protected int getClientPos() {
		return 0;
	}

	@Override
	protected void handleResponseBody(List<ByteString> listResBody,
			List<String> listAction, int netPos) {
		LogUtils.e("=========handleResponseBody");
		if (mListener != null) {
			// Cleared first so that a later call does not add to the previous results, which the
			// listener received as these same list objects.
			mAppInfolist.clear();
			mKeylist.clear();
			try {
				// Replies are matched by index, not by listAction. If only one reply arrives, the
				// success callback still fires with an empty key list. An empty batch yields two
				// empty lists, and replies past index 1 are skipped.
				for (int i = 0; i < listResBody.size(); i++) {
					ByteString tmpByteString = listResBody.get(i);
					if (i == 0) {
						Apps3.RspHotSearchApps resBody = Apps3.RspHotSearchApps
								.parseFrom(tmpByteString);
						int resCode = resBody.getRescode();
						if (resCode == 0) {
							mAppInfolist.addAll(resBody.getAppInfosList());
						} else {
							String resMsg = resBody.getResmsg();
							// A failing reply stops processing at once, so the success callback is
							// not called even if the other reply was good.
							mListener.onReqFailed(resCode, resMsg);
							return;
						}
					} else if (i == 1) {
						Apps3.RspHotSearchKeys resBody = Apps3.RspHotSearchKeys
								.parseFrom(tmpByteString);
						int resCode = resBody.getRescode();
						if (resCode == 0) {
							mKeylist.addAll(resBody.getKeysList());
						} else {
							String resMsg = resBody.getResmsg();
							mListener.onReqFailed(resCode, resMsg);
							return;
						}
					}

				}
				LogUtils.e("========mAppInfolist size: " + mAppInfolist.size()
						+ " mKeylist size: " + mKeylist.size());
				mListener.onReqSearchActivitySucceed(mAppInfolist, mKeylist,
						netPos);
			} catch (InvalidProtocolBufferException e) {
				// A body that is not valid protobuf goes through the same listener path as a
				// network error, with the bad-packet code.
				handleResponseError(ProtocolListener.ERROR.ERROR_BAD_PACKET, e.getMessage());
				e.printStackTrace();
			}
		}
	}

	@Override
	protected String getCacheKey() {
		// The key has no request parameters because neither request message sets a field.
		String key = getServerUrl()
				+ ProtocolListener.ACTION.ACTION_HOT_SEARCH_APPS
				+ ProtocolListener.ACTION.ACTION_HOT_SEARCH_KEYS;
		return key;
	}

	@Override
	protected boolean shouldCache() {
		return true;

	}

}
