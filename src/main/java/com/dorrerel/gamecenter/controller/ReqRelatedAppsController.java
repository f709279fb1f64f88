/*
 * Fetches one page of apps related to a given app id for a ReqRelatedAppsListener. The app id,
 * page index and page size feed both the ReqRelatedApps request body and the cache key. The
 * decoded RspRelatedApps reply goes to onReqRelatedAppsSucceed with its app list and the request
 * id when the result code is 0, and to onReqFailed otherwise. It goes to onNetError with
 * ERROR_BAD_PACKET when the body cannot be decoded.
 */
package com.dorrerel.gamecenter.controller;

import android.content.Context;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.dorrerel.gamecenter.net.ServerUrl;
import com.dorrerel.gamecenter.protocol.Apps3;

import pada.juinet.protocol.controller.AbstractNetVolleyController;

public class ReqRelatedAppsController extends AbstractNetVolleyController {

    private Context mContext;
    private int pageSize;
    private int page;
    private int appId;
    private ProtocolListener.ReqRelatedAppsListener mListener;

    public ReqRelatedAppsController(Context context, int pageSize, int page, int appId, ProtocolListener.ReqRelatedAppsListener listener) {
        this.mContext = context;
        this.pageSize = pageSize;
        this.page = page;
        this.appId = appId;
        this.mListener = listener;
    }

    @Override
    protected String getCacheKey() {
        // Unlike the other controllers in this package, the key starts at the action and leaves
        // out the server URL; page size 10, page 2 and app id 5 give the action followed by
        // "pageSize10page2appId5".
        String key = getRequestAction() + "pageSize" + pageSize
                + "page" + page + "appId" + appId;
        return key;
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
        return ProtocolListener.ACTION.ACTION_RELATED_APPS;
    }

    @Override
    protected ByteString getRequestBody() {
        Apps3.ReqRelatedApps.Builder reqRelatedApps = Apps3.ReqRelatedApps.newBuilder();
        // App id, page index and page size are copied as given, with no check that they are
        // positive.
        reqRelatedApps.setAppId(appId);
        reqRelatedApps.setPageIndex(page);
        reqRelatedApps.setPageSize(pageSize);
        return reqRelatedApps.build().toByteString();
    }

    @Override
    protected int getRequestMask() {
        return 0;
    }

    @Override
    protected String getResponseAction() {
        return ProtocolListener.ACTION.ACTION_RELATED_APPS_RESPONSE;
    }

    @Override
    protected String getServerUrl() {
        return ServerUrl.getServerUrlApp();
    }

    @Override
    protected void handleResponseBody(ByteString body, int reqID) {
        // With no listener the reply is neither decoded nor reported.
        if (mListener != null) {
            try {
                Apps3.RspRelatedApps resBody = Apps3.RspRelatedApps.parseFrom(body);
                int resCode = resBody.getRescode();
                if (resCode == 0) {
                    // The list is passed on together with reqID, the only controller shown here
                    // with a single request that hands its request id to the success callback.
                    mListener.onReqRelatedAppsSucceed(resBody.getAppInfosList(), reqID);
                } else {
                    String resMsg = resBody.getResmsg();
                    mListener.onReqFailed(resCode, resMsg);
                }
            } catch (InvalidProtocolBufferException e) {
                // An undecodable body is reported as ERROR_BAD_PACKET through onNetError, like a
                // transport failure.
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
    protected boolean shouldCache() {
        return true;
    }
}
