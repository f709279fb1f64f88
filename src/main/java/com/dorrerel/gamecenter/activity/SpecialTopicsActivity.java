/*
 * Shows the special-topics list and loads it through ReqTopicsController, with every view update
 * going through mUiHandler messages. onCreate builds the views and adapter and posts
 * MSG_REQUEST_DATA. reqDataList starts a request only when none is running. The listener callbacks
 * clear isReqing and post MSG_GET_DATA or MSG_NET_ERROR. mSpecialTopicList is the state shared
 * between the listener and the handler. onResume sends analytics, refreshes the adapter and the
 * download badge, and asks for data again. onConfigurationChanged re-picks the adapter's column
 * count for the new orientation.
 */
package com.dorrerel.gamecenter.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.adapter.SpecialTopicsListAdapter;
import com.dorrerel.gamecenter.controller.ProtocolListener;
import com.dorrerel.gamecenter.controller.ReqTopicsController;
import com.dorrerel.gamecenter.download.ApkUpgradeManager;
import com.dorrerel.gamecenter.protocol.Apps3;
import com.dorrerel.gamecenter.ui.widget.GameSearchView;
import com.dorrerel.gamecenter.utils.AnimationTool;
import com.dorrerel.gamecenter.utils.UITools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import pada.juidownloadmanager.ApkDownloadManager;
import pada.juidownloadmanager.ApkInstalledManager;
import pada.juidownloadmanager.JuiDownloadService;
import pada.juinet.report.ReportedManager;
import pada.widget.PadaLoadingView;
import pada.widget.PadaToast;

/**
 * 专题列表页
 * 
 */
public class SpecialTopicsActivity extends BaseSlideOutActivity {

    public static final String KEY_TITLE = "title";
    private static final String TAG = "GroupListActivity";
    
    private static final int MSG_REQUEST_DATA = 1000;
    private static final int MSG_GET_DATA = 1001;
    private static final int MSG_NET_ERROR = 2000;
    public static final int MSG_SHOW_TOAST = 2001;
    public static final int MSG_START_ANIM = 2002;
    public static final int MSG_REFRESH_LIST = 2003;
    
    private ListView mListView;
    
    /**
     * Set in reqDataList and cleared in each of the three listener callbacks, so only one
     * ReqTopicsController request runs at a time.
     */
    private boolean isReqing = false;
    
    /**
     * Written by the listener and read by mUiHandler and reqDataList; its size decides whether the
     * loading page is shown and whether a 304 reply is skipped.
     */
    private ArrayList<Apps3.Topic> mSpecialTopicList = new ArrayList<Apps3.Topic>();

    private AnimationTool mAnimationTool;

    private ApkDownloadManager mApkDownloadManager;
    private ApkInstalledManager mApkInstalledManager;
    private ApkUpgradeManager mApkUpgradeManager;
    
    private GameSearchView mGameSearchView;
    
    private TextView mTitle;
    
    private Context context;
    
    /**异常状态提示和loading页*/
    private PadaLoadingView mPadaLoadingView;
    private PadaLoadingView.IPadaListViewLoadingRetry mIPadaListViewLoadingRetry = new PadaLoadingView.IPadaListViewLoadingRetry() {
        
        @Override
        public void onRetry() {
            // Posts rather than calling reqDataList directly, so a retry takes the same handler
            // path as the first load.
            mUiHandler.sendEmptyMessage(MSG_REQUEST_DATA);
        }
    };

    /**
     * The callbacks only update state and post messages; all view changes happen in mUiHandler.
     */
    private ProtocolListener.ReqTopicsListener mReqSpecialTopicsListener = new ProtocolListener.ReqTopicsListener() {

        @Override
        public void onNetError(int volleyError, String statusMsg) {
            isReqing = false;
            mUiHandler.sendEmptyMessage(MSG_NET_ERROR);
        }

        @Override
        public void onReqFailed(int errorCode, String errorMsg) {
            isReqing = false;
            mUiHandler.sendEmptyMessage(MSG_NET_ERROR);
        }

        @Override
        public void onReqTopicsSucceed(List<Apps3.Topic> groupList, int backCode) {
            isReqing = false;
            // 如果错误码是304，已经有数据了，就不刷新
            if (mSpecialTopicList.size() > 0 && backCode == 304) {
                return;
            }
            // Clear before addAll so the list holds only the latest response, not an accumulation
            // of several.
            mSpecialTopicList.clear();
            mSpecialTopicList.addAll(groupList);
            mUiHandler.sendEmptyMessage(MSG_GET_DATA);
        }
    };
    
    private SpecialTopicsListAdapter mAdapter;
    
    private final Handler mUiHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case MSG_REQUEST_DATA:
                reqDataList();
                break;
                
            case MSG_GET_DATA:
                mPadaLoadingView.hide();
                mAdapter.addData(mSpecialTopicList);
                break;
            case MSG_NET_ERROR:
                // The no-network page appears only when nothing is displayed, so a failed refresh
                // leaves topics that are already shown in place.
                if (mAdapter != null && mAdapter.isEmpty()) {
                    mPadaLoadingView.showNoNetwork();
                }
                break;
            case MSG_SHOW_TOAST:
                // msg.obj must be a String; any other object fails this cast.
                PadaToast.show(context, (String)msg.obj);
                break;
            case MSG_REFRESH_LIST:
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApkDownloadManager = JuiDownloadService.getDownloadManager(this);
        mApkInstalledManager = ApkInstalledManager.getInstance(this);
        mApkUpgradeManager = ApkUpgradeManager.getInstance(this);
        setContentView(R.layout.activity_group_list);
        
        mPadaLoadingView = (PadaLoadingView) findViewById(R.id.loading);
        mPadaLoadingView.setOnRetryListener(mIPadaListViewLoadingRetry);
        
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(R.string.special_topics);
        mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                MobclickAgent.onEvent(SpecialTopicsActivity.this, "gamecenter_pv");
                ReportedManager.getInstance(SpecialTopicsActivity.this).reportDownload(60004, "", "", "", "", "");
                onBackPressed();
            }
        });
        mGameSearchView = (GameSearchView) findViewById(R.id.search_view);
        // Input type 0 is InputType.TYPE_NULL, so the search field does not take normal text input
        // here.
        mGameSearchView.getInputEdit().setInputType(0);

        
        context = this;

        // Both counts come from resources, and UITools.isPortrait() picks one, e.g. the portrait
        // value when the device is upright.
        int col = getResources().getInteger(R.integer.special_topics_list_column_land);
        int port = getResources().getInteger(R.integer.special_topics_list_column_portrait);
        
        mListView = (ListView) findViewById(R.id.list);
        View footerView = LayoutInflater.from(this).inflate(R.layout.listview_bottom_activity, null);
        mListView.addFooterView(footerView);
        
        mAdapter = new SpecialTopicsListAdapter(this, UITools.isPortrait() ? port : col);
        mListView.setAdapter(mAdapter);
                
        // On a new instance the list field has just been created empty, so this posts
        // MSG_REQUEST_DATA; the request runs when the handler processes the message.
        if (mSpecialTopicList.size() <= 0) {
            mUiHandler.sendEmptyMessage(MSG_REQUEST_DATA);
        } else {
            mUiHandler.sendEmptyMessage(MSG_GET_DATA);
        }
    }
    
    private void reqDataList() {
        // If onResume or a retry has already started a request, later calls do nothing until a
        // callback clears the flag.
        if (!isReqing) {
            isReqing = true;
            // The full-screen loading view is shown only for the first load; refreshes keep the
            // current list visible.
            if (mSpecialTopicList.size() == 0) {
                mPadaLoadingView.showLoading();
            }
            ReqTopicsController controller = new ReqTopicsController(this, mReqSpecialTopicsListener);
            controller.doRequest();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        ReportedManager.getInstance(this).reportDownload(60006, "enter",
                "SpecialTopicsActivity", "", "", "");
        mAdapter.notifyDataSetChanged();
        refreshDownloadTip();
        // Asks for fresh data on every resume; isReqing keeps this from overlapping a request
        // started by onCreate's posted message.
        reqDataList();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        ReportedManager.getInstance(this).reportDownload(60006, "exit",
                "SpecialTopicsActivity", "", "", "");
    }
    
    private void refreshDownloadTip() {
        // The count is download tasks plus upgrades not yet in a task, e.g. 2 tasks and 1 upgrade
        // show a badge of 3; a count of 0 hides the tip.
        if (getDownloadAndUpCount() > 0) {
            mGameSearchView.setDownloadTip(getDownloadAndUpCount(), true);
        } else {
            mGameSearchView.setDownloadTip(getDownloadAndUpCount(), false);
        }
    }
    private int getDownloadAndUpCount() {
        return (mApkDownloadManager.getTaskCount()) + mApkUpgradeManager.getUpdateInfoNotInTaskCount();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int col = getResources().getInteger(R.integer.special_topics_list_column_land);
        int port = getResources().getInteger(R.integer.special_topics_list_column_portrait);
        // Recomputes the column count from the new orientation so the adapter matches the rotated
        // layout.
        mAdapter.setColumnCount(UITools.isPortrait() ? port : col);

        super.onConfigurationChanged(newConfig);
    }

}
