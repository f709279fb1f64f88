/*
 * Asks the app server for the activities of one activity type and turns the reply into
 * ReqActivitiesListener callbacks. AbstractNetVolleyController calls these hooks. getRequestBody
 * encodes a ReqActivities message carrying the type, and the ReqActivities/RspActivities action
 * pair names the exchange. handleResponseBody then decodes RspActivities. Caching is on, keyed by
 * server URL, action and type.
 */
package com.dorrerel.gamecenter.controller;

import android.content.Context;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.dorrerel.gamecenter.net.ServerUrl;
import com.dorrerel.gamecenter.protocol.Apps3;

import pada.juinet.protocol.controller.AbstractNetVolleyController;

public class ReqActivitiesController extends AbstractNetVolleyController {

    private Context mContext;
    private int type;
    private ProtocolListener.ReqActivitiesListener mListener;

    public ReqActivitiesController(Context context, int type, ProtocolListener.ReqActivitiesListener listener) {
        this.mContext = context;
        this.type = type;
        this.mListener = listener;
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
    protected ByteString getRequestBody() {
        Apps3.ReqActivities.Builder builder = Apps3.ReqActivities.newBuilder();
        builder.setActivityType(this.type);
        return builder.build().toByteString();
    }

    @Override
    protected int getRequestMask() {
        return 0x00;
    }

    @Override
    protected String getRequestAction() {
        return ProtocolListener.ACTION.ACTION_ACTIVITIES;
    }

    @Override
    protected String getCacheKey() {
        // The type is part of the key, so each type is cached apart. For type 2 the key is the
        // server URL followed by "ReqActivitiestype2".
        return getServerUrl() + getRequestAction() + "type" + type;
    }

    @Override
    protected String getResponseAction() {
        return ProtocolListener.ACTION.ACTION_ACTIVITIES_RESPONSE;
    }

    @Override
    protected void handleResponseBody(ByteString body, int clientPosition) {
        // With no listener the body is not parsed and the reply is dropped.
        if (mListener != null) {
            try {
                Apps3.RspActivities resBody = Apps3.RspActivities.parseFrom(body);
                int resCode = resBody.getRescode();
                // Rescode 0 means success; any other value goes to onReqFailed along with the
                // server's resmsg.
                if (resCode == 0) {
                    mListener.onReqActivitiesSucceed(resBody.getActivitiesList(),clientPosition);
                } else {
                    String msg = resBody.getResmsg();
                    mListener.onReqFailed(resCode, msg);
                }

            } catch (InvalidProtocolBufferException e) {
                // A body that fails to parse goes through handleResponseError, so the listener
                // sees ERROR_BAD_PACKET (0x1001) in onNetError, not in onReqFailed.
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
    protected boolean shouldCache() {
        // Caching is enabled here, with getCacheKey supplying the key.
        return true;
    }
}
