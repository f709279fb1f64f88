/*
 * Asks the server for the newest app record matching one package name and reports the outcome to a
 * ReqNewestPadaAppListener. The overrides supply the pieces of one exchange: a ReqNewestPadaApp
 * body carrying the package name, the paired request and response action strings, the app server
 * URL and a cache key. handleResponseBody then decodes the reply as RspNewestPadaApp and routes it
 * by result code. Both decode failures and transport errors reach the listener through onNetError.
 */
package com.dorrerel.gamecenter.controller;

import android.content.Context;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.dorrerel.gamecenter.net.ServerUrl;
import com.dorrerel.gamecenter.protocol.Apps3;

import pada.juinet.protocol.controller.AbstractNetVolleyController;

public class ReqNewestPadaAppController extends AbstractNetVolleyController {

    private ProtocolListener.ReqNewestPadaAppListener mListener;
    private Context mContext;
    private String apkName;
    private String protocolVer;

    public ReqNewestPadaAppController(Context context, String apkName,
                                      ProtocolListener.ReqNewestPadaAppListener listener) {
        this.apkName = apkName;
        this.mListener = listener;
        this.mContext = context;
    }

    @Override
    protected ByteString getRequestBody() {
        Apps3.ReqNewestPadaApp.Builder builder = Apps3.ReqNewestPadaApp.newBuilder();
        // The package name given to the constructor is the only field set on the request body.
        builder.setPackName(apkName);
        return builder.build().toByteString();
    }

    @Override
    protected int getRequestMask() {
        return 0;
    }

    @Override
    protected String getRequestAction() {
        return ProtocolListener.ACTION.ACTION_REQ_NEWEST_PADA_APP;
    }

    @Override
    protected String getResponseAction() {
        return ProtocolListener.ACTION.ACTION_REQ_NEWEST_PADA_APP_RESPONSE;
    }

    @Override
    protected void handleResponseBody(ByteString body, int reqID) {
        // With no listener the body is not decoded at all, so nothing is reported.
        if (mListener != null) {
            try {
                Apps3.RspNewestPadaApp rspNewestPadaApp = Apps3.RspNewestPadaApp.parseFrom(body);
                int resCode = rspNewestPadaApp.getRescode();
                // Result code 0 hands the whole decoded message to onReqSucceed; any other code
                // passes the code and the server's message to onReqFailed.
                if (resCode == 0) {
                    mListener.onReqSucceed(rspNewestPadaApp);
                } else {
                    String resMsg = rspNewestPadaApp.getResmsg();
                    mListener.onReqFailed(resCode, resMsg);
                }
            } catch (InvalidProtocolBufferException e) {
                // A body that cannot be decoded is reported the same way as a network error, with
                // ERROR_BAD_PACKET as the code and the parser's message as the text.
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
        // The key joins URL, request action and package name, so each package gets its own entry;
        // for package "a.b" the key ends in "PackNamea.b".
        String key = getServerUrl() + getRequestAction() + "PackName" + apkName;
        return key;
    }

    @Override
    protected boolean shouldCache() {
        return true;
    }
}
