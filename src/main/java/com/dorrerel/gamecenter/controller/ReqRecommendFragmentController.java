/*
 * Loads three ad slots and two recommendation lists in one batch request and hands them to a
 * ReqRecommendFragmentListener. The action, body and response-action getters each build a
 * five-entry list with matching positions. Entries 0 to 2 are ReqAdElements for position types 2,
 * 3 and 4, and entries 3 and 4 are ReqRecommAppList for recommendation types 1 and 2, page 1, 30
 * items each. handleResponseBody relies on that order, decoding by index into mAdElementsList and
 * mAppInfoList. The listener gets both lists only when all five replies carry code 0; the first
 * failing reply ends processing through onReqFailed.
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

public class ReqRecommendFragmentController extends AbstractBatchNetVolleyController {

    /**
     * Parallel lists: index i in each one names the same sub-request, and handleResponseBody
     * expects the ads at indices 0 to 2.
     */
    private ArrayList<ByteString> mRequestBodyList = new ArrayList<ByteString>();
    private ArrayList<String> mRequestActionList = new ArrayList<String>();
    private ArrayList<String> mResponseActionList = new ArrayList<String>();

    private ProtocolListener.ReqRecommendFragmentListener mListener;
    private Context mContext;

    /**
     * One inner list of ad elements per ad reply, in position-type order 2, 3, 4.
     */
    private List<List<Apps3.AdElement>> mAdElementsList = new ArrayList<List<Apps3.AdElement>>();
    /**
     * One inner list of app infos per recommend reply, recommendation type 1 first and then type
     * 2.
     */
    private List<List<Apps3.AppInfo>> mAppInfoList = new ArrayList<List<Apps3.AppInfo>>();

    public ReqRecommendFragmentController(Context context, ProtocolListener.ReqRecommendFragmentListener listener) {
        this.mContext = context;
        this.mListener = listener;
        this.mListener = listener;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    protected Iterable<String> getRequestAction() {
        // Three ad actions come first and then two recommend actions; this order must match
        // getRequestBody, getResponseAction and the index split in handleResponseBody.
        mRequestActionList.add(ProtocolListener.ACTION.ACTION_AD_ELEMENTS);
        mRequestActionList.add(ProtocolListener.ACTION.ACTION_AD_ELEMENTS);
        mRequestActionList.add(ProtocolListener.ACTION.ACTION_AD_ELEMENTS);

        mRequestActionList.add(ProtocolListener.ACTION.ACTION_RECOMMEND_APPLIST);
        mRequestActionList.add(ProtocolListener.ACTION.ACTION_RECOMMEND_APPLIST);
        return mRequestActionList;
    }

    @Override
    protected Iterable<ByteString> getRequestBody() {
        // Ad bodies differ only in position type, here 2, then 3 and 4 below, and that order fixes
        // which inner list of mAdElementsList each slot becomes.
        Apps3.ReqAdElements.Builder adElementsBuilder = Apps3.ReqAdElements.newBuilder();
        adElementsBuilder.setPosType(2);
        mRequestBodyList.add(adElementsBuilder.build().toByteString());

        Apps3.ReqAdElements.Builder adElementsBuilder2 = Apps3.ReqAdElements.newBuilder();
        adElementsBuilder2.setPosType(3);
        mRequestBodyList.add(adElementsBuilder2.build().toByteString());

        Apps3.ReqAdElements.Builder adElementsBuilder3 = Apps3.ReqAdElements.newBuilder();
        adElementsBuilder3.setPosType(4);
        mRequestBodyList.add(adElementsBuilder3.build().toByteString());

        // The recommend bodies follow the ads at indices 3 and 4: type 1 and then type 2, each
        // page 1 of 30 items.
        Apps3.ReqRecommAppList.Builder todayBuilder = Apps3.ReqRecommAppList.newBuilder();
        todayBuilder.setRecommType(1);
        todayBuilder.setPageSize(30);
        todayBuilder.setPageIndex(1);
        mRequestBodyList.add(todayBuilder.build().toByteString());

        Apps3.ReqRecommAppList.Builder weekBuilder = Apps3.ReqRecommAppList.newBuilder();
        weekBuilder.setRecommType(2);
        weekBuilder.setPageSize(30);
        weekBuilder.setPageIndex(1);
        mRequestBodyList.add(weekBuilder.build().toByteString());

        return mRequestBodyList;
    }

    @Override
    protected int getRequestMask() {
        return 0;
    }

    @Override
    protected Iterable<String> getResponseAction() {
        mResponseActionList.add(ProtocolListener.ACTION.ACTION_AD_ELEMENTS_RESPONSE);
        mResponseActionList.add(ProtocolListener.ACTION.ACTION_AD_ELEMENTS_RESPONSE);
        mResponseActionList.add(ProtocolListener.ACTION.ACTION_AD_ELEMENTS_RESPONSE);
        mResponseActionList.add(ProtocolListener.ACTION.ACTION_RECOMMEND_APPLIST_RESPONSE);
        mResponseActionList.add(ProtocolListener.ACTION.ACTION_RECOMMEND_APPLIST_RESPONSE);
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
            // Both result lists are emptied so each delivery starts fresh rather than adding to an
            // earlier result.
            mAdElementsList.clear();
            mAppInfoList.clear();
            try {
                // Replies are matched to a parser by position only, and responseActions is not
                // read, so adding or reordering a sub-request means moving the split at 3 as well.
                for (int i = 0; i < responseBody.size(); i++) {
                    ByteString body = responseBody.get(i);
                    // the first three responses are ad elements, the rest recommend lists
                    if (i < 3) {
                        Apps3.RspAdElements rspAdElements = Apps3.RspAdElements.parseFrom(body);
                        int resCode = rspAdElements.getRescode();
                        if (resCode == 0) {
                            mAdElementsList.add(rspAdElements.getAdElementsList());
                        } else {
                            String resMsg = rspAdElements.getResmsg();
                            // A failing ad reply returns before the recommend replies are
                            // examined, so the listener gets one onReqFailed and no success call.
                            mListener.onReqFailed(resCode, resMsg);
                            return;
                        }
                    } else {
                        Apps3.RspRecommAppList rspRankAppList = Apps3.RspRecommAppList.parseFrom(body);
                        int resCode = rspRankAppList.getRescode();
                        if (resCode == 0) {
                            mAppInfoList.add(rspRankAppList.getAppInfosList());
                        } else {
                            String resMsg = rspRankAppList.getResmsg();
                            // Same rule for the recommend replies: the first non-zero code wins
                            // and the lists gathered so far are never delivered.
                            mListener.onReqFailed(resCode, resMsg);
                            return;
                        }
                    }
                }
                LogUtils.e("========mAdElementsList size: " + mAdElementsList.size());
                // Reached only after every reply succeeded; five good replies leave 3 inner lists
                // in mAdElementsList and 2 in mAppInfoList, passed on with the batch's reqID.
                mListener.onReqRecommendFragmentSucceed(mAdElementsList, mAppInfoList, reqID);
            } catch (InvalidProtocolBufferException e) {
                // A decode failure at any index abandons the whole batch and is reported as
                // ERROR_BAD_PACKET through onNetError.
                handleResponseError(ProtocolListener.ERROR.ERROR_BAD_PACKET, e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    protected String getCacheKey() {
        // The key is the URL plus the five actions in request order; body parameters are fixed in
        // getRequestBody, so they are not part of it.
        String key = getServerUrl() + ProtocolListener.ACTION.ACTION_AD_ELEMENTS
                + ProtocolListener.ACTION.ACTION_AD_ELEMENTS
                + ProtocolListener.ACTION.ACTION_AD_ELEMENTS
                + ProtocolListener.ACTION.ACTION_RECOMMEND_APPLIST
                + ProtocolListener.ACTION.ACTION_RECOMMEND_APPLIST;
        return key;
    }

    @Override
    protected boolean shouldCache() {
        return true;
    }
}
