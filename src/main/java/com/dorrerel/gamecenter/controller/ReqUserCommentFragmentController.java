/*
 * Loads an app's rating summary and one page of its user comments in a single batched request,
 * then reports both to a listener. getRequestAction, getRequestBody and getResponseAction each add
 * two entries in the same order, score info first and comments second. handleResponseBody relies
 * on that order, treating reply 0 as the score summary and every later reply as a comment page.
 * The app id goes into both requests, while page size and page index go only into the comment
 * request. Results gather in two fields that are handed to the listener on success.
 */
package com.dorrerel.gamecenter.controller;

import android.content.Context;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.dorrerel.gamecenter.fragment.UserScoreInfo;
import com.dorrerel.gamecenter.net.ServerUrl;
import com.dorrerel.gamecenter.protocol.Apps3;

import java.util.ArrayList;
import java.util.List;

import pada.juinet.protocol.controller.AbstractBatchNetVolleyController;
import pada.util.LogUtils;

public class ReqUserCommentFragmentController extends
		AbstractBatchNetVolleyController {

	private Context mContext;

	private ProtocolListener.ReqUserCommentFragmentListener mListener;
	/**
	 * Request parameters; appid is used by both requests and by the cache key, the paging values
	 * only by the comment request.
	 */
	private int appid;
	private int pagesize;
	private int pageindex;

	private ArrayList<ByteString> mRequestBodyList = new ArrayList<ByteString>();
	private ArrayList<String> mRequestActionList = new ArrayList<String>();
	private ArrayList<String> mResponseActionList = new ArrayList<String>();

	/**
	 * Filled by handleResponseBody. The comment list is replaced rather than added to, while the
	 * score object is reused and overwritten field by field.
	 */
	private List<Apps3.UserCommentInfo> mUserCommentInfoList = new ArrayList<Apps3.UserCommentInfo>();
	private UserScoreInfo mUserScoreInfo = new UserScoreInfo();

	public ReqUserCommentFragmentController(Context ctx, int appid,
			int pagesize, int pageindex,
			ProtocolListener.ReqUserCommentFragmentListener listener) {
		mContext = ctx;
		mListener = listener;
		this.appid = appid;
		this.pagesize = pagesize;
		this.pageindex = pageindex;
	}

	@Override
	protected Context getContext() {
		return mContext;
	}

	@Override
	protected Iterable<String> getRequestAction() {
		// Score info must stay first, because handleResponseBody parses index 0 as
		// RspUserScoreInfo and any other index as RspUserComments.
		mRequestActionList.add(ProtocolListener.ACTION.ACTION_USER_SCORE_INFO);
		mRequestActionList.add(ProtocolListener.ACTION.ACTION_USER_COMMENTS);
		return mRequestActionList;
	}

	@Override
	protected Iterable<ByteString> getRequestBody() {
		Apps3.ReqUserScoreInfo.Builder builderUserScore = Apps3.ReqUserScoreInfo
				.newBuilder();
		builderUserScore.setAppId(appid);
		mRequestBodyList.add(builderUserScore.build().toByteString());

		Apps3.ReqUserComments.Builder builder = Apps3.ReqUserComments
				.newBuilder();
		builder.setAppId(appid);
		builder.setPageSize(pagesize);
		builder.setPageIndex(pageindex);
		mRequestBodyList.add(builder.build().toByteString());

		return mRequestBodyList;
	}

	@Override
	protected int getRequestMask() {
		return 0;
	}

	@Override
	protected Iterable<String> getResponseAction() {
		mResponseActionList
				.add(ProtocolListener.ACTION.ACTION_USER_SCORE_INFO_RESPONSE);
		mResponseActionList
				.add(ProtocolListener.ACTION.ACTION_USER_COMMENTS_RESPONSE);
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
			List<String> listAction, int pos) {
		if (mListener != null) {
			try {
				for (int i = 0; i < listResBody.size(); i++) {
					ByteString tmpByteString = listResBody.get(i);
					// Any index other than 0 is parsed as a comment reply, so a third reply would
					// also be read as comments and would replace the list from the second.
					if (i == 0) {
						Apps3.RspUserScoreInfo resBody = Apps3.RspUserScoreInfo
								.parseFrom(tmpByteString);
						int resCode = resBody.getRescode();
						if (resCode == 0) {
							// Copies each score field from the protobuf reply into the reusable
							// UserScoreInfo.
							mUserScoreInfo
									.setCommentTimes(resBody.getCommentTimes());
							mUserScoreInfo
									.setScoreTimes(resBody.getScoreTimes());
							mUserScoreInfo.setScoreAvg(resBody.getScoreAvg());
							mUserScoreInfo.setScoreSum(resBody.getScoreSum());
							mUserScoreInfo
									.setScoreTime1(resBody.getScoreTime1());
							mUserScoreInfo
									.setScoreTime2(resBody.getScoreTime2());
							mUserScoreInfo
									.setScoreTime3(resBody.getScoreTime3());
							mUserScoreInfo
									.setScoreTime4(resBody.getScoreTime4());
							mUserScoreInfo
									.setScoreTime5(resBody.getScoreTime5());

							mUserScoreInfo.setUserCommentInfo(resBody
									.getUserCommentInfo());
						} else {
							String resMsg = resBody.getResmsg();
							// A failed score reply ends processing before the comment reply is
							// parsed, and no success callback follows.
							mListener.onReqFailed(resCode, resMsg);
							return;
						}
					} else {
						Apps3.RspUserComments resBody = Apps3.RspUserComments
								.parseFrom(tmpByteString);
						int resCode = resBody.getRescode();
						if (resCode == 0) {
							// If the batch holds only the score reply, this line never runs and
							// the listener receives the initial empty list, or the list left by an
							// earlier call.
							mUserCommentInfoList = resBody.getUserCommentsList();
						} else {
							String resMsg = resBody.getResmsg();
							mListener.onReqFailed(resCode, resMsg);
							return;
						}

					}

				}
				LogUtils.e("mUserScoreInfo: " + mUserScoreInfo
						+ " mUserCommentInfoList size: "
						+ mUserCommentInfoList.size());
				mListener.onReqUserCommentFragmentSucceed(mUserScoreInfo,
						mUserCommentInfoList);
			} catch (InvalidProtocolBufferException e) {
				// A parse failure in either reply skips the success callback and is reported as a
				// bad packet through onNetError.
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
		// The key varies only by app id; page size and page index are not part of it. Caching is
		// off for this controller.
		return getServerUrl() + ProtocolListener.ACTION.ACTION_USER_SCORE_INFO
				+ ProtocolListener.ACTION.ACTION_USER_COMMENTS + "appid"
				+ appid;
	}
}
