/*
 * Asks the app server for the ad elements of one position type and passes them to a
 * ReqAdElementsListener. AbstractNetVolleyController drives the hooks. getRequestBody encodes a
 * ReqAdElements message with the position type, and the ReqAdElements/RspAdElements action pair
 * names the exchange. handleResponseBody decodes RspAdElements into a success, a server failure,
 * or a net error when the body cannot be parsed. Caching is turned off, though a key is still
 * built from URL, action and advType.
 */
package com.dorrerel.gamecenter.controller;

import android.content.Context;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.dorrerel.gamecenter.net.ServerUrl;
import com.dorrerel.gamecenter.protocol.Apps3;

import pada.juinet.protocol.controller.AbstractNetVolleyController;
import pada.util.LogUtils;

public class ReqAdElementsController extends AbstractNetVolleyController {
    private Context mContext;
    private int advType;
    private ProtocolListener.ReqAdElementsListener mListener;

    private String protocolVersion;

    public ReqAdElementsController(Context context, int advType,ProtocolListener.ReqAdElementsListener listener) {
        this.advType =advType;
        this.mListener = listener;
        this.mContext = context;
    }
    @Override
    protected ByteString getRequestBody() {
        LogUtils.d("protocolVersion : "+protocolVersion + " advType: "+advType);
        Apps3.ReqAdElements.Builder builder = Apps3.ReqAdElements.newBuilder();
        // advType is sent in the message's position-type field.
        builder.setPosType(this.advType);
        return builder.build().toByteString();
    }

    @Override
    protected int getRequestMask() {
        return 0x00;
    }

    @Override
    protected String getRequestAction() {
        return ProtocolListener.ACTION.ACTION_AD_ELEMENTS;
    }

    @Override
    protected String getResponseAction() {
        return ProtocolListener.ACTION.ACTION_AD_ELEMENTS_RESPONSE;
    }

    @Override
    protected void handleResponseBody(ByteString body, int clientPosition) {
        // With a null listener the reply is ignored without being parsed.
        if (mListener != null) {
            try {
                Apps3.RspAdElements rspAdElements = Apps3.RspAdElements.parseFrom(body);
                int resCode = rspAdElements.getRescode();
                // Only rescode 0 counts as success; any other code, with resmsg, goes to
                // onReqFailed.
                if(resCode ==0){
                    mListener.onReqAdElementsSucceed(rspAdElements.getAdElementsList());
                }else{
                    String msg = rspAdElements.getResmsg();
                    mListener.onReqFailed(resCode, msg);
                }

            } catch (InvalidProtocolBufferException e) {
                // A parse failure is routed through handleResponseError, so the listener receives
                // ERROR_BAD_PACKET in onNetError.
                handleResponseError(ProtocolListener.ERROR.ERROR_BAD_PACKET, e.getMessage());
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void handleResponseError(int code, String strErr) {
        if (mListener != null) {
            mListener.onNetError(code, strErr);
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
        return this.mContext;
    }

    @Override
    protected String getCacheKey() {
        // For advType 3 this yields the server URL followed by "ReqAdElementsadvType3".
        String cacheKey = getServerUrl() + getRequestAction()
                + "advType" + advType;
        return cacheKey;
    }

    @Override
    protected boolean shouldCache() {
        // Caching is off here, while ReqActivitiesController turns it on.
        return false;
    }

}
