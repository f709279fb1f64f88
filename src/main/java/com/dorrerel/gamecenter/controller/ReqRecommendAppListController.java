/*
 * Fetches one page of a recommendation list, chosen by recommendation type, page index and page
 * size, for a ReqRecommendsListener. The constructor stores page, size, listener and context in
 * final fields, and these values shape both the ReqRecommAppList request body and the cache key.
 * The reply is decoded as RspRecommAppList. Result code 0 passes the recommendation's id, name,
 * picture URL and app list to onReqRecommendsSucceed, any other code goes to onReqFailed, and an
 * undecodable body is reported through onNetError with ERROR_BAD_PACKET.
 */
package com.dorrerel.gamecenter.controller;

import android.content.Context;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.dorrerel.gamecenter.net.ServerUrl;
import com.dorrerel.gamecenter.protocol.Apps3;

import pada.juinet.protocol.controller.AbstractNetVolleyController;

public class ReqRecommendAppListController extends AbstractNetVolleyController {

    private final ProtocolListener.ReqRecommendsListener mListener;
    private final Context mContext;
    private final int page;
    private final int pageSize;

    private int recommType;

    public ReqRecommendAppListController(Context context, int recommType, int pageSize, int page,
                                         ProtocolListener.ReqRecommendsListener listener) {
        this.pageSize = pageSize;
        this.page = page;
        this.recommType = recommType;
        this.mListener = listener;
        this.mContext = context;
    }

    @Override
    protected ByteString getRequestBody() {

        Apps3.ReqRecommAppList.Builder builder = Apps3.ReqRecommAppList.newBuilder();
        // The body carries exactly the three values given to the constructor; nothing else is set.
        builder.setPageIndex(page);
        builder.setPageSize(pageSize);
        builder.setRecommType(recommType);
        return builder.build().toByteString();
    }

    @Override
    protected int getRequestMask() {
        return 0;
    }

    @Override
    protected String getRequestAction() {
        return ProtocolListener.ACTION.ACTION_RECOMMEND_APPLIST;
    }

    @Override
    protected String getResponseAction() {
        return ProtocolListener.ACTION.ACTION_RECOMMEND_APPLIST_RESPONSE;
    }

    @Override
    protected void handleResponseBody(ByteString body, int reqID) {
        // With no listener the reply is neither decoded nor reported.
        if (mListener != null) {
            try {
                Apps3.RspRecommAppList resBody = Apps3.RspRecommAppList.parseFrom(body);
                int resCode = resBody.getRescode();
                // Only code 0 counts as success; any other value, positive or negative, is passed
                // to onReqFailed along with the server's message.
                if (resCode == 0) {
                    mListener.onReqRecommendsSucceed(resBody.getRecommendId()
                            , resBody.getRecommendName()
                            , resBody.getRecommendPicUrl()
                            , resBody.getAppInfosList()
                    );
                } else {
                    String resMsg = resBody.getResmsg();
                    mListener.onReqFailed(resCode, resMsg);
                }
            } catch (InvalidProtocolBufferException e) {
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
        // All three settings are in the key: page size 30, page 1 and type 1 give a key ending in
        // "pageSize30page1recommType1".
        String key = getServerUrl() + getRequestAction() + "pageSize" + pageSize + "page" + page + "recommType" + recommType;
        return key;
    }

    @Override
    protected boolean shouldCache() {
        // Returns false, so this single-list request does not ask for caching, unlike the batch
        // recommend controller, which returns true.
        return false;
    }
}
