/*
 * Fetches one page of a ranking list, chosen by rank type, page index and page size, and reports
 * it to a ReqRanksListener. The three constructor values go both into the ReqRankAppList request
 * body and into the cache key. The reply is decoded as RspRankAppList and split by result code:
 * code 0 calls the success callback with the rank's details and its app list, and any other code
 * calls the failure callback. A body that will not decode is folded into onNetError.
 */
package com.dorrerel.gamecenter.controller;

import android.content.Context;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.dorrerel.gamecenter.net.ServerUrl;
import com.dorrerel.gamecenter.protocol.Apps3;

import pada.juinet.protocol.controller.AbstractNetVolleyController;

public class ReqRankAppListController extends AbstractNetVolleyController {

    private ProtocolListener.ReqRanksListener mListener;
    private Context mContext;
    private String protocolVer;
    private int rankType;
    private int pageSize;
    private int page;

    public ReqRankAppListController(Context context, int rankType, int pageSize, int page, ProtocolListener.ReqRanksListener listener) {
        this.rankType = rankType;
        this.pageSize = pageSize;
        this.page = page;
        this.mListener = listener;
        this.mContext = context;
    }

    @Override
    protected ByteString getRequestBody() {
        Apps3.ReqRankAppList.Builder builder = Apps3.ReqRankAppList.newBuilder();
        // Page index, page size and rank type are copied straight from the constructor arguments,
        // with no range check here.
        builder.setPageIndex(page);
        builder.setPageSize(pageSize);
        builder.setRankType(rankType);
        return builder.build().toByteString();
    }

    @Override
    protected int getRequestMask() {
        return 0;
    }

    @Override
    protected String getRequestAction() {
        return ProtocolListener.ACTION.ACTION_RANK_APPLIST;
    }

    @Override
    protected String getResponseAction() {
        return ProtocolListener.ACTION.ACTION_RANK_APPLIST_RESPONSE;
    }

    @Override
    protected void handleResponseBody(ByteString body, int reqID) {
        // Without a listener the reply is dropped undecoded.
        if (mListener != null) {
            try {
                Apps3.RspRankAppList resBody = Apps3.RspRankAppList.parseFrom(body);
                int resCode = resBody.getRescode();
                // Code 0 forwards the rank's id and picture URL together with its app info list to
                // onReqRanksSucceed; other codes forward the code and message to onReqFailed.
                if (resCode == 0) {
                    mListener.onReqRanksSucceed(resBody.getRankId(), resBody.getRankId(), resBody.getRankPicUrl(), resBody.getAppInfosList());
                } else {
                    String resMsg = resBody.getResmsg();
                    mListener.onReqFailed(resCode, resMsg);
                }
            } catch (InvalidProtocolBufferException e) {
                // An undecodable body is turned into an ERROR_BAD_PACKET error and goes to
                // onNetError.
                handleResponseError(ProtocolListener.ERROR.ERROR_BAD_PACKET, e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void handleResponseError(int errCode, String strMsg) {
        if (mListener != null) {
            mListener.onNetError(errCode, strMsg);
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
        // Each setting is part of the key, so pages and rank types never share one: rank type 3,
        // page size 20, page 1 gives a key ending in "rankType3pageSize20page1".
        String key = getServerUrl() + getRequestAction() + "rankType" + rankType + "pageSize" + pageSize + "page" + page;
        return key;
    }

    @Override
    protected boolean shouldCache() {
        // Returns false, whereas the newest-app and related-apps controllers in this package
        // return true.
        return false;
    }
}
