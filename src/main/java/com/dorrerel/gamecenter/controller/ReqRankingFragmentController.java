/*
 * Loads three ranking lists in one batch request and delivers them together to a
 * ReqRankFragmentListener. getRequestAction, getRequestBody and getResponseAction each return a
 * three-entry list whose positions line up. Entry i of the body list is a ReqRankAppList for rank
 * type 3, 2 and 4 in that order, each asking for page 1 with 20 items, all sent under the rank
 * list action. handleResponseBody decodes the replies in order into mAppInfoList, so the position
 * of each inner list follows request order. A non-zero result code stops the batch through
 * onReqFailed, and a decode error goes to onNetError.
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

public class ReqRankingFragmentController extends AbstractBatchNetVolleyController {
    /**
     * Parallel lists: index i in the body, request-action and response-action lists all describe
     * the same sub-request.
     */
    private ArrayList<ByteString> mRequestBodyList = new ArrayList<ByteString>();
    private ArrayList<String> mRequestActionList = new ArrayList<String>();
    private ArrayList<String> mResponseActionList = new ArrayList<String>();
    /**
     * Holds the app list of each successful reply, one inner list per ranking in reply order;
     * cleared at the start of every handleResponseBody.
     */
    private List<List<Apps3.AppInfo>> mAppInfoList = new ArrayList<List<Apps3.AppInfo>>();

    private ProtocolListener.ReqRankFragmentListener mListener;
    private Context mContext;

    public ReqRankingFragmentController(Context context, ProtocolListener.ReqRankFragmentListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    protected Iterable<String> getRequestAction() {
        mRequestActionList.add(ProtocolListener.ACTION.ACTION_RANK_APPLIST);
        mRequestActionList.add(ProtocolListener.ACTION.ACTION_RANK_APPLIST);
        mRequestActionList.add(ProtocolListener.ACTION.ACTION_RANK_APPLIST);
        return mRequestActionList;
    }

    @Override
    protected Iterable<ByteString> getRequestBody() {
        // The first body asks for rank type 3; the order of these three blocks decides which inner
        // list the listener receives first.
        Apps3.ReqRankAppList.Builder rankingTopBuilder = Apps3.ReqRankAppList.newBuilder();
        rankingTopBuilder.setRankType(3);
        rankingTopBuilder.setPageIndex(1);
        rankingTopBuilder.setPageSize(20);
        mRequestBodyList.add(rankingTopBuilder.build().toByteString());

        Apps3.ReqRankAppList.Builder rankingNewestBuilder = Apps3.ReqRankAppList.newBuilder();
        rankingNewestBuilder.setRankType(2);
        rankingNewestBuilder.setPageIndex(1);
        rankingNewestBuilder.setPageSize(20);
        mRequestBodyList.add(rankingNewestBuilder.build().toByteString());

        Apps3.ReqRankAppList.Builder rankingGreatsBuilder = Apps3.ReqRankAppList.newBuilder();
        rankingGreatsBuilder.setRankType(4);
        rankingGreatsBuilder.setPageIndex(1);
        rankingGreatsBuilder.setPageSize(20);
        mRequestBodyList.add(rankingGreatsBuilder.build().toByteString());
        return mRequestBodyList;
    }

    @Override
    protected int getRequestMask() {
        return 0;
    }

    @Override
    protected Iterable<String> getResponseAction() {
        mResponseActionList.add(ProtocolListener.ACTION.ACTION_RANK_APPLIST_RESPONSE);
        mResponseActionList.add(ProtocolListener.ACTION.ACTION_RANK_APPLIST_RESPONSE);
        mResponseActionList.add(ProtocolListener.ACTION.ACTION_RANK_APPLIST_RESPONSE);
        return mResponseActionList;
    }

    @Override
    protected String getServerUrl() {
        return ServerUrl.getServerUrlApp();
    }

    @Override
    protected void handleResponseError(int errCode, String strMsg) {
        if (mListener != null) {
            mListener.onNetError(errCode, strMsg);
        }
    }

    @Override
    protected int getClientPos() {
        return 0;
    }

    @Override
    protected void handleResponseBody(List<ByteString> responseBody, List<String> responseActions, int reqID) {
        if (mListener != null) {
            // Clearing first means each delivery starts from an empty result instead of adding to
            // the previous one.
            mAppInfoList.clear();
            try {
                for (int i = 0; i < responseBody.size(); i++) {
                    ByteString body = responseBody.get(i);
                    Apps3.RspRankAppList rspRankAppList = Apps3.RspRankAppList.parseFrom(body);
                    int resCode = rspRankAppList.getRescode();
                    // A failing reply ends the method at once: onReqFailed gets that reply's code
                    // and message, and the success callback is skipped, so the listener never sees
                    // a partial set.
                    if (resCode == 0) {
                        mAppInfoList.add(rspRankAppList.getAppInfosList());
                    } else {
                        String resMsg = rspRankAppList.getResmsg();
                        mListener.onReqFailed(resCode, resMsg);
                        return;
                    }
                }
                // Reached only when every reply had code 0; three good replies give three inner
                // lists in the order rank type 3, 2, 4, passed on with the batch's reqID.
                mListener.onReqRankFragmentSucceed(mAppInfoList, reqID);
            } catch (InvalidProtocolBufferException e) {
                handleResponseError(ProtocolListener.ERROR.ERROR_BAD_PACKET, e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    protected String getCacheKey() {
        // The key is the URL followed by the rank list action three times; rank types and page
        // settings are left out because getRequestBody fixes them.
        String key = getServerUrl() + ProtocolListener.ACTION.ACTION_RANK_APPLIST
                + ProtocolListener.ACTION.ACTION_RANK_APPLIST
                + ProtocolListener.ACTION.ACTION_RANK_APPLIST;
        return key;
    }

    @Override
    protected boolean shouldCache() {
        return true;
    }
}
