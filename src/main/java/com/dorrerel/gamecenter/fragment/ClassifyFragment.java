/*
 * Shows app type categories in an expandable list whose column count follows the screen
 * orientation. reqGameList issues a ReqAppTypesController request, and the listener's results come
 * back as handler messages that fill the adapter, or show a no-network view when nothing is loaded
 * yet. The int state tracks the request: 1 while in flight, 2 after a failure, 3 otherwise. The
 * state and the category list are saved with the instance state, so a recreated fragment can
 * redraw at once or reissue an interrupted request. In onAttach the host activity is given this
 * fragment.
 */
package com.dorrerel.gamecenter.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.activity.HomePageActivity;
import com.dorrerel.gamecenter.adapter.ClassifyAdapter;
import com.dorrerel.gamecenter.controller.ProtocolListener;
import com.dorrerel.gamecenter.controller.ReqAppTypesController;
import com.dorrerel.gamecenter.protocol.Apps3;
import com.dorrerel.gamecenter.utils.UITools;

import java.util.ArrayList;
import java.util.List;

import pada.util.LogUtils;
import pada.widget.PadaLoadingView;

/**
 * 分类页面
 */
public class ClassifyFragment extends Fragment {

    private ClassifyAdapter mAdapter;
    private Context mContext;
    private View mainView;
    private ExpandableListView mListView;
    private PadaLoadingView mPadaLoadingView;
    private ArrayList<Apps3.AppType> mGroupInfoList = new ArrayList<Apps3.AppType>();

    public static final int  MSG_REFRESH_LIST=1000 ;
    public static final int MSG_RETRY_REQUEST_DATA = 2000;
    public static final int MSG_NET_ERROR = 2004;
    public static final int MSG_GET_SUCCESS = 2008;
    public static final int MSG_REQUEST_DATA = 3000;

    /**
     * Starts at 3 so the first reqGameList call passes its guard; 1 blocks further requests until
     * a listener callback sets 2 or 3.
     */
    private int state = 3;

    private final ProtocolListener.ReqAppTypesListener mReqAppTypesListener = new ProtocolListener.ReqAppTypesListener() {
        @Override
        public void onNetError(int errCode, String errorMsg) {
            LogUtils.e("errCode: "+ errCode  + " errorMsg: " + errorMsg);
            // The callbacks only post messages; all view changes happen in handleMessage on the
            // handler's thread.
            mHandler.sendEmptyMessage(MSG_NET_ERROR);
            state = 2;
        }

        @Override
        public void onReqFailed(int statusCode, String errorMsg) {
            LogUtils.e("statusCode: "+ statusCode  + " errorMsg: " + errorMsg);
            mHandler.sendEmptyMessage(MSG_NET_ERROR);
            state = 2;
        }

        @Override
        public void onReqAppTypesSucceed(List<Apps3.AppType> list, int backCode) {
            // With categories already held and backCode 304, the list and views are left as they
            // are; any other code replaces the whole list with the reply.
            if (mGroupInfoList.size() > 0 && backCode == 304) {
                state = 3;
                return;
            } else {
                mGroupInfoList.clear();
                mGroupInfoList.addAll(list);
                LogUtils.e("mGroupInfoList size: " + mGroupInfoList.size());
                mHandler.sendEmptyMessage(MSG_GET_SUCCESS);
                state = 3;
            }
        }
    };

    private final PadaLoadingView.IPadaListViewLoadingRetry mIPadaListViewLoadingRetry = new PadaLoadingView.IPadaListViewLoadingRetry() {
        @Override
        public void onRetry() {
            // The retry button goes through the same message as other requests, so the state guard
            // in reqGameList still applies.
            mHandler.sendEmptyMessage(MSG_REQUEST_DATA);
        }
    };

    /**
     * A Handler built with no arguments is bound to the looper of the thread that constructs the
     * fragment.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case MSG_REQUEST_DATA:
                    reqGameList();
                    break;

                case MSG_NET_ERROR: {
                    //如果没有网络
                    if(mGroupInfoList == null || mGroupInfoList.size() == 0){
                        mPadaLoadingView.showNoNetwork();
                    }
                }
                break;
                
                case MSG_GET_SUCCESS:
                    // 有网络
                    mPadaLoadingView.hide();
                    mAdapter.appendData(mGroupInfoList, true);
                    mListView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // The cast requires the host to be a HomePageActivity, which is handed this fragment so it
        // can reach it later.
        if (activity != null)
            ((HomePageActivity)activity).setClassifyFragment(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int landCount = getResources().getInteger(
                R.integer.classify_list_column_land);
        int portraitCount = getResources().getInteger(
                R.integer.classify_list_column_portrait);
        // The column count comes from resources for the current orientation;
        // onConfigurationChanged repeats the same choice.
        int columns = UITools.isPortrait() ? portraitCount : landCount;
        mAdapter = new ClassifyAdapter(mContext, columns);
        if(savedInstanceState != null){
            // Restores the list saved in onSaveInstanceState; a restored state of 2 makes
            // onCreateView show the no-network view when the list is empty.
            mGroupInfoList = (ArrayList<Apps3.AppType>) savedInstanceState.getSerializable("classfiy_fragment");
            state = savedInstanceState.getInt("state", 3);
            if (state == 1) {
                // The saved request did not survive recreation, so a new one is issued.
                state = 3;
                mHandler.sendEmptyMessage(MSG_REQUEST_DATA);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_classify1, container, false);
        mListView = (ExpandableListView) mainView.findViewById(R.id.classify_list);

        mPadaLoadingView = (PadaLoadingView) mainView.findViewById(R.id.loading);
        mPadaLoadingView.setOnRetryListener(mIPadaListViewLoadingRetry);
        mListView.setAdapter(mAdapter);
        // The first group opens at once, and the group click handler returns true, which consumes
        // taps so groups are not collapsed by the user.
        mListView.expandGroup(0);
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        // Held data is pushed to the adapter through MSG_GET_SUCCESS; otherwise state picks the
        // loading or no-network view, and state 3 leaves the layout's default.
        if(mGroupInfoList != null && mGroupInfoList.size() > 0){
            mHandler.sendEmptyMessage(MSG_GET_SUCCESS);
        }else{
        	//第一次加载
            if(state == 1){
                mPadaLoadingView.showLoading();
            }else if (state == 2){
                mPadaLoadingView.showNoNetwork();
            }
        }

        return mainView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int landCount = getResources().getInteger(
                R.integer.classify_list_column_land);
        int portraitCount = getResources().getInteger(
                R.integer.classify_list_column_portrait);
        int columns = UITools.isPortrait() ? portraitCount : landCount;
        // Only the adapter's column count changes on rotation; the list data and state stay as
        // they are.
        mAdapter.setColumnCount(columns);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("classfiy_fragment", mGroupInfoList);
        outState.putInt("state", state);
        super.onSaveInstanceState(outState);
    }

    public void reqGameList() {

        // While a request is in flight further calls do nothing; the loading view appears only
        // when no categories are held yet.
        if(state != 1) {
            state = 1;
            if(mGroupInfoList == null || mGroupInfoList.size() == 0){
                mPadaLoadingView.showLoading();
            }
            ReqAppTypesController controller = new ReqAppTypesController(mContext, mReqAppTypesListener);
            controller.doRequest();
        }
    }

}
