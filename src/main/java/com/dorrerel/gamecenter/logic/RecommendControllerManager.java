/*
 * Holds the recommendation page's ad rows and game rows in memory and tracks a loading state for
 * the UI. reqGameList sends a ReqRecommendFragmentController request unless one is already
 * loading. The listener either stores fresh lists or keeps the cached ones, and the outcome
 * reaches the registered StateListener through mHandler messages. Every completed request, whether
 * it succeeded, returned 304 or failed, with or without cached data, then triggers the
 * search-config request and the splash-data request. Callers read the outcome with getState,
 * getGameList and getAdvList after onChange.
 */
package com.dorrerel.gamecenter.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dorrerel.gamecenter.controller.ProtocolListener;
import com.dorrerel.gamecenter.controller.ReqRecommendFragmentController;
import com.dorrerel.gamecenter.download.SplashDownloadManager;
import com.dorrerel.gamecenter.protocol.Apps3;

import java.util.List;

import pada.util.LogUtils;

public class RecommendControllerManager {

    private Context mContext;
    /**
     * Message codes used only between the request listener and mHandler.
     */
    private static final int MSG_GET_DATA= 1000;
    private static final int MSG_NET_ERROR= 1001;
    private static final int MSG_LOADING = 1002;
    private List<List<Apps3.AdElement>> mAdvList;
    private List<List<Apps3.AppInfo>> mGameList;

    private static RecommendControllerManager mRecommendControllerManager;
    /**
     * Values returned by getState; a new instance starts at NONETWORK_STATE until its first
     * request completes.
     */
    public static final int LOADING_STATE = 1;
    public static final int NONETWORK_STATE = 2;
    public static final int NORMAL_STATE = 3;
    private int mState = NONETWORK_STATE;

    /**
     * Only the application context of the first caller is kept. Later contexts are ignored until
     * clearAll.
     */
    public static RecommendControllerManager getInstance (Context aContext) {
        if (mRecommendControllerManager == null) {
            mRecommendControllerManager = new RecommendControllerManager(aContext.getApplicationContext());
        }
        return mRecommendControllerManager;
    }

    /**
     * Keeps the context as given; getInstance always passes the application context.
     */
    public RecommendControllerManager(Context context) {
        mContext = context;
    }

    private final ProtocolListener.ReqRecommendFragmentListener mReqRecommendRecommendListener = new ProtocolListener.ReqRecommendFragmentListener() {
        @Override
        public void onNetError(int errCode, String errorMsg) {
            LogUtils.e("onNetError:" + errorMsg + ",errCode:" + errCode);
            // If both lists are non-empty, a failed refresh keeps the old data, reports
            // NORMAL_STATE and does not notify the listener; otherwise MSG_NET_ERROR switches to
            // NONETWORK_STATE and notifies it.
            if (mAdvList != null && mAdvList.size() > 0 && mGameList != null && mGameList.size() > 0) {
                mState = NORMAL_STATE;
                SearchRecommendControllerManager.getInstance(mContext).reqConfig();
                SplashDownloadManager.getInstance(mContext).reqSplashData();
            } else {
                mHandler.sendEmptyMessage(MSG_NET_ERROR);
            }
        }

        @Override
        public void onReqFailed(int statusCode, String errorMsg) {
            LogUtils.e("errorMsg:" + errorMsg + ",statusCode:" + statusCode);
            // Same handling as onNetError: cached data hides the failure.
            if (mAdvList != null && mAdvList.size() > 0 && mGameList != null && mGameList.size() > 0) {
                mState = NORMAL_STATE;
                SearchRecommendControllerManager.getInstance(mContext).reqConfig();
                SplashDownloadManager.getInstance(mContext).reqSplashData();
            } else {
                mHandler.sendEmptyMessage(MSG_NET_ERROR);
            }

        }

        @Override
        public void onReqRecommendFragmentSucceed(List<List<Apps3.AdElement>> advlist, List<List<Apps3.AppInfo>> applist, int backCode) {
            // The state leaves LOADING_STATE here before either branch, so a later reqGameList can
            // send a new request.
            mState = NORMAL_STATE;
            // 304: keep the cached lists
            if (mAdvList != null && mAdvList.size() > 0 && mGameList != null && mGameList.size() > 0 && backCode == 304) {
                SearchRecommendControllerManager.getInstance(mContext).reqConfig();

                SplashDownloadManager.getInstance(mContext).reqSplashData();
            } else {
                // Reached for any code other than 304, or whenever the cache is empty, and the
                // cache is replaced even by empty lists. For example, a backCode of 200 with a
                // full cache still swaps in the new lists and notifies.
                mAdvList = advlist;
                mGameList = applist;
                mHandler.sendEmptyMessage(MSG_GET_DATA);
            }
        }
    };


    // handler
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler was created without an explicit Looper, so these cases, and onChange,
            // run on the thread that constructed the manager.
            switch (msg.what) {
                case MSG_GET_DATA: {
                    if (mListener != null) {
                        mListener.onChange();
                    }
                    SearchRecommendControllerManager.getInstance(mContext).reqConfig();
                    SplashDownloadManager.getInstance(mContext).reqSplashData();

                }
                break;

                case MSG_NET_ERROR: {
                    // This is the only place that sets NONETWORK_STATE after a request.
                    mState = NONETWORK_STATE;
                    if (mListener != null) {
                        mListener.onChange();
                    }
                    SearchRecommendControllerManager.getInstance(mContext).reqConfig();

                    SplashDownloadManager.getInstance(mContext).reqSplashData();

                }
                break;

                // The state stays LOADING_STATE as set by reqGameList; the listener only redraws.
                case MSG_LOADING:
                    if (mListener != null) {
                        mListener.onChange();
                    }
                break;
                default:
                    break;
            }
        }
    };

    public void reqGameList() {
        // While a request is outstanding, further calls are ignored until a callback moves the
        // state out of LOADING_STATE.
        if (mState != LOADING_STATE) {
            mState = LOADING_STATE;
            // The loading notice is sent only when there is no cached data, so existing content
            // stays on screen during a refresh.
            if (mAdvList == null || mGameList == null || mGameList.size() == 0 || mAdvList.size() == 0) {
                mHandler.sendEmptyMessage(MSG_LOADING);
            }
            ReqRecommendFragmentController controller = new ReqRecommendFragmentController(mContext, mReqRecommendRecommendListener);
            controller.doRequest();
        }

    }

    public interface StateListener{
        void onChange();
    }

    /**
     * Only one listener is kept, and setStateListener replaces it; every notification checks for
     * null.
     */
    private StateListener mListener;

    public void setStateListener(StateListener listener){
        mListener = listener;
    }

    public void clearAll() {
        // Only the static reference is dropped. The next getInstance builds a fresh instance with
        // no lists and NONETWORK_STATE, taking the context of that caller.
        mRecommendControllerManager = null;
    }

    public List<List<Apps3.AppInfo>> getGameList() {
        return mGameList;
    }

    public List<List<Apps3.AdElement>> getAdvList() {
        return mAdvList;
    }

    public int getState() {
        return mState;
    }
}
