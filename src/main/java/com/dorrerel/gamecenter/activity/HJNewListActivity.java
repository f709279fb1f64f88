/*
 * Shows a screen with two groups of hot items, a strategy list and a news list, in an
 * always-expanded ExpandableListView. Each group is filled from its own HjDataClient request. Each
 * request's callback posts a message to mHandler, which stores the group in mDatas. The adapter
 * reads mDatas directly, so a put followed by notifyDataSetChanged is what updates the list. The
 * activity also keeps the search view's download badge in step with the download and upgrade
 * managers, and forwards download-task events to the adapter, but only between onResume and
 * onPause.
 */
package com.dorrerel.gamecenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendalia.data.HjDataClient;
import com.zendalia.data.content.raw.hotdata.HjHotDataListItem;
import com.zendalia.data.content.raw.listener.IHjRequestItemListListener;
import com.dorrerel.gamecenter.App;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.adapter.HjHotDataExpandableListAdapter;
import com.dorrerel.gamecenter.controller.ProtocolListener;
import com.dorrerel.gamecenter.download.ApkUpgradeManager;
import com.dorrerel.gamecenter.logic.DownloadAnimInterface;
import com.dorrerel.gamecenter.ui.widget.GameSearchView;
import com.dorrerel.gamecenter.utils.AnimationTool;
import com.dorrerel.gamecenter.utils.AnimationTool.AnimationEndListener;
import com.dorrerel.gamecenter.utils.UITools;
import com.umeng.analytics.MobclickAgent;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import pada.juidownloadmanager.ApkDownloadManager;
import pada.juidownloadmanager.ApkInstalledManager;
import pada.juidownloadmanager.DownloadTask;
import pada.juidownloadmanager.DownloadTaskStateListener;
import pada.juidownloadmanager.JuiDownloadService;
import pada.juinet.report.ReportedManager;
import pada.widget.PadaLoadingView;
import pada.widget.PadaLoadingView.IPadaListViewLoadingRetry;

/**
 * Install-finish callbacks and icon animations both go through mHandler or the badge refresh, just
 * as the network results do.
 */
public class HJNewListActivity extends BaseSlideOutActivity implements ApkInstalledManager.InstallFinishListener, DownloadAnimInterface {
    private String TAG = "NewHotListActivity";

    /**
     * Every message code here shares the single switch in mHandler, together with
     * ProtocolListener.MSG_START_ANIM, so each handled code must stay distinct.
     */
    private static final int MSG_REFRESH_LIST = 0;
    /**
     * The number of items each request asks for; only the first few items of each group are shown
     * here.
     */
    private static int STRATEGY_SIZE = 3;
    private static int EVALUATING_SIZE = 3;

    public static final int MESSAGE_STRATEGY_DATA_EMPTY = 1;
    public static final int MESSAGE_REQUEST_FAILED = 2;
    public static final int MESSAGE_STRATEGY_DATA_SUCCESS = 3;
    /**
     * The second request posts this code both on success, with a map, and on empty, without one.
     */
    public static final int MESSAGE_EVALUATING_DATA_EMPTY = 4;

    private ExpandableListView mListView;
    private HjHotDataExpandableListAdapter mAdapter;
    private TextView mTvTitle;
    private PadaLoadingView mLoadingView;
    private GameSearchView mGameSearchView;
    private Context mContext;
    // 动画图标
    private ImageView mDownloadAnimationView;
    private ApkDownloadManager mApkDownloadManager;
    private ApkUpgradeManager mApkUpgradeManager;

    private AnimationTool mAnimationTool;

    /**
     * Groups are keyed by position and kept in ascending order, so strategy (key 1) always comes
     * before news (key 2) whatever order the responses arrive in. The subtraction comparator
     * cannot overflow with keys this small.
     */
    private TreeMap<Integer, Map> mDatas = new TreeMap<Integer, Map>(new Comparator<Integer>() {

        @Override
        public int compare(Integer lhs, Integer rhs) {
            return lhs - rhs;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        HjDataClient.getInstance(this).onMainActivityCreate();
        setContentView(R.layout.activity_hot_news_list);
        mContext = this;
        mApkDownloadManager = JuiDownloadService.getDownloadManager(App.getAppContext());
        mApkUpgradeManager = ApkUpgradeManager.getInstance(App.getAppContext());

        mGameSearchView = (GameSearchView) findViewById(R.id.search_view);
        // TYPE_NULL sets no text input type on the search field's edit box.
        mGameSearchView.getInputEdit().setInputType(InputType.TYPE_NULL);
        mDownloadAnimationView = (ImageView) findViewById(R.id.anim_view);
        mLoadingView = (PadaLoadingView) findViewById(R.id.loadingView);
        mLoadingView.setOnRetryListener(mIPadaListViewLoadingRetry);
        // The loading view stays up until the handler either fills a group or reports no network.
        mLoadingView.showLoading();
        mTvTitle = (TextView) findViewById(R.id.title);
        mTvTitle.setText(getString(R.string.news));
        mTvTitle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mListView = (ExpandableListView) findViewById(R.id.lv_strategy);
        // The adapter is given the live mDatas map, not a copy of it, along with the handler, so
        // it can post messages that mHandler handles.
        mAdapter = new HjHotDataExpandableListAdapter(HJNewListActivity.this, mDatas);
        mAdapter.setHandler(mHandler);
        mListView.setAdapter(mAdapter);
        // 取消分组单击事件
        mListView.setOnGroupClickListener(new OnGroupClickListener() {

            // Returning true consumes every group click, so groups cannot be collapsed; together
            // with expandListView this keeps every group open.
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        // Both requests start at once, and either may finish first; the handler copes with any
        // order.
        requestStrategy();
        requestEvaluating();
        super.onCreate(savedInstanceState);
    }

    /**
     * A newly added group starts collapsed, so every group is expanded again after each add.
     */
    private void expandListView() {
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            mListView.expandGroup(i);
        }
    }

    /**
     * A null obj, as sent by the news onEmpty path, adds nothing. Putting under an existing
     * position replaces that group, so a retry does not duplicate groups. For example, position 1
     * with hasMore true gives {has_more: true, onMoreClickLitioner: l, key_title: name,
     * child_data: list}.
     */
    private void initListView(int position, String groupName, OnClickListener l, Map obj) {
        Map data = new HashMap();
        if (obj != null) {
            if (obj.containsKey("hasMore")) {
                // The value is a Boolean put by onSuccess, so Boolean.TRUE becomes "true" and
                // parses to true; any other text parses to false.
                data.put("has_more", Boolean.parseBoolean(obj.get("hasMore").toString()));
                data.put("onMoreClickLitioner", l);
            }
            data.put("key_title", groupName);
            data.put("child_data", obj.get("data"));
            mDatas.put(position, data);
            mAdapter.notifyDataSetChanged();
            expandListView();
        }
    }

    /**
     * 热点攻略列表
     */
    public void requestStrategy() {
        // The callbacks do not touch views themselves; they post to mHandler, which was created on
        // the main thread, so UI changes run there.
        IHjRequestItemListListener<HjHotDataListItem> listener = new IHjRequestItemListListener<HjHotDataListItem>() {

            @Override
            public void onSuccess(long totalCount, boolean hasMore, List<HjHotDataListItem> list) {
                Log.d(TAG, "requestStrategyList::onSuccess~~~~~~totalCount=" + totalCount + ";hasMore=" + hasMore);
                Map map = new HashMap();
                map.put("hasMore", hasMore);
                map.put("data", list);
                // The map travels as msg.obj and is cast back in the MESSAGE_STRATEGY_DATA_SUCCESS
                // case.
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_STRATEGY_DATA_SUCCESS, map));
            }

            @Override
            public void onFailed(int httpStatusCode, int errorCode, String errorMessage) {
                Log.w(TAG, "requestStrategyList-onFailed httpStatusCode = " + httpStatusCode + ";errorCode = " + errorCode
                        + ";errorMessage = " + errorMessage);
                // A failure in either request sends this same code.
                mHandler.sendEmptyMessage(MESSAGE_REQUEST_FAILED);
            }

            @Override
            public void onEmpty() {
                Log.w(TAG, "requestStrategyList::onEmpty~~~~~~");
                mHandler.sendEmptyMessage(MESSAGE_STRATEGY_DATA_EMPTY);
            }
        };
        // 获取热点攻略列表
        HjDataClient.getInstance(this).requestHotStrategyList(listener, STRATEGY_SIZE, 1);
    }

    /**
     * 热点资讯列表
     */
    public void requestEvaluating() {
        IHjRequestItemListListener<HjHotDataListItem> listener = new IHjRequestItemListListener<HjHotDataListItem>() {

            @Override
            public void onSuccess(long totalCount, boolean hasMore, List<HjHotDataListItem> list) {
                Log.d(TAG, "requestEvaluatingList::onSuccess~~~~~~totalCount=" + totalCount + ";hasMore=" + hasMore);
                Map map = new HashMap();
                map.put("hasMore", hasMore);
                map.put("data", list);
                // Success posts MESSAGE_EVALUATING_DATA_EMPTY with the list. onEmpty posts the
                // same code with no object, which adds no group, since initListView ignores a null
                // map, and hides the loading view only when another group is shown.
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_EVALUATING_DATA_EMPTY, map));

            }

            @Override
            public void onFailed(int httpStatusCode, int errorCode, String errorMessage) {
                Log.w(TAG, "requestEvaluatingList-onFailed httpStatusCode = " + httpStatusCode + ";errorCode = " + errorCode
                        + ";errorMessage = " + errorMessage);
                mHandler.sendEmptyMessage(MESSAGE_REQUEST_FAILED);
            }

            @Override
            public void onEmpty() {
                Log.w(TAG, "requestEvaluatingList::onEmpty~~~~~~");
                mHandler.sendEmptyMessage(MESSAGE_EVALUATING_DATA_EMPTY);
            }
        };
        // 获取热点资讯列表
        HjDataClient.getInstance(this).requestHotNewsList(listener, EVALUATING_SIZE, 1);
    }

    /**
     * The flag is true only for a positive count. For example, 2 tasks plus 1 pending upgrade
     * gives 3 and true, while 0 gives false.
     */
    private void refreshDownloadTip() {
        int count = getDownloadAndUpCount();
        if (count > 0) {
            mGameSearchView.setDownloadTip(getDownloadAndUpCount(), true);
        } else {
            mGameSearchView.setDownloadTip(getDownloadAndUpCount(), false);
        }
    }

    /**
     * Upgrades are counted only if they are not already in a task, so an upgrade that is
     * downloading is counted once, as a task.
     */
    private int getDownloadAndUpCount() {
        return mApkDownloadManager.getTaskCount() + mApkUpgradeManager.getUpdateInfoNotInTaskCount();
    }

    /**
     * Task states are refreshed in one batch before the adapter redraws, so the rows show current
     * states when the screen resumes.
     */
    private void refreshList() {
        mApkDownloadManager.batchUpdateTasksState();
        mAdapter.onUpdateTaskList(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // This enter report is paired with the exit report in onPause.
        ReportedManager.getInstance(this).reportDownload(60006, "enter", "HJNewListActivity", "", "", "");
        // Registration here must stay balanced with unregistration in onPause, so the adapter gets
        // download callbacks only while the activity is visible.
        mApkDownloadManager.registerListener(downloadTaskStateListener);
        refreshDownloadTip();
        refreshList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        ReportedManager.getInstance(this).reportDownload(60006, "exit", "HJNewListActivity", "", "", "");
        mApkDownloadManager.unregisterListener(downloadTaskStateListener);
    }

    @Override
    public void apkInstallFinish(DownloadTask task) {
        // The adapter update is posted through mHandler rather than run here; a null task or an
        // adapter that does not exist yet is ignored.
        if (task != null && mAdapter != null) {
            Message msg = Message.obtain();
            msg.what = MSG_REFRESH_LIST;
            msg.obj = task;
            mHandler.sendMessage(msg);
        }
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            // Each request posts its own result. No-network is shown only while no group is
            // filled, and the list is shown as soon as any group is, whatever the arrival order.
            switch (msg.what) {
            case MESSAGE_STRATEGY_DATA_EMPTY:
                // An empty result shows no-network only if the other group has not already filled
                // the list.
                if (mDatas.isEmpty()) {
                    mLoadingView.showNoNetwork();// 无数据
                }
                break;
            case MESSAGE_REQUEST_FAILED:
                if (mDatas.isEmpty()) {
                    mLoadingView.showNoNetwork();// 无网络
                }
                break;
            case MESSAGE_STRATEGY_DATA_SUCCESS:
                // Success hides the loading view whether or not the news group has arrived.
                mLoadingView.hide();
                initListView(1, getString(R.string.strategy), mLoadMoreStrategyData, (Map) msg.obj);
                break;
            case MESSAGE_EVALUATING_DATA_EMPTY:
                // The news group goes under key 2; the loading view is hidden only if some group
                // now exists, which is not the case when this message carries no map.
                initListView(2, getString(R.string.evaluating), mLoadMoreEvaluatingData, (Map) msg.obj);
                if (!mDatas.isEmpty()) {
                    mLoadingView.hide();
                }
                break;
            case MSG_REFRESH_LIST:
                mAdapter.updateDownloadState((DownloadTask) msg.obj);
                break;
            case ProtocolListener.MSG_START_ANIM:
                // msg.obj must be an ImageView here; the animation is skipped once the activity is
                // finishing.
                if (!isFinishing()) {
                    android.widget.ImageView iv = (android.widget.ImageView) msg.obj;
                    startIconAnimation(iv);
                }
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    private IPadaListViewLoadingRetry mIPadaListViewLoadingRetry = new IPadaListViewLoadingRetry() {

        @Override
        public void onRetry() {
            // Retry starts both requests again, and their results replace the groups under the
            // same keys.
            mLoadingView.showLoading();
            requestStrategy();
            requestEvaluating();
        }
    };

    private OnClickListener mLoadMoreStrategyData = new OnClickListener() {

        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(mContext, "gamecenter_pv");
            ReportedManager.getInstance(mContext).reportDownload(60004, "", "", "", "", "");
            Intent intent = new Intent(v.getContext(), HJHotStrategyEvaluatingListActivity.class);
            // TYPE 1 opens the full list for the strategy group; the news button passes TYPE 2.
            intent.putExtra("TYPE", 1);
            startActivity(intent);
        }
    };

    private OnClickListener mLoadMoreEvaluatingData = new OnClickListener() {

        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(mContext, "gamecenter_pv");
            ReportedManager.getInstance(mContext).reportDownload(60004, "", "", "", "", "");

            Intent intent = new Intent(v.getContext(), HJHotStrategyEvaluatingListActivity.class);
            intent.putExtra("TYPE", 2);
            startActivity(intent);
        }
    };

    /**
     * Every download event goes straight to the adapter, which redraws the affected rows.
     */
    private final DownloadTaskStateListener downloadTaskStateListener = new DownloadTaskStateListener() {

        @Override
        public void onUpdateTaskState(DownloadTask task) {
            mAdapter.onUpdateTaskState(task);
        }

        @Override
        public void onUpdateTaskProgress(DownloadTask task) {
            mAdapter.onUpdateTaskProgress(task);
        }

        @Override
        public void onUpdateTaskList(Object obj) {
            mAdapter.onUpdateTaskList(obj);
        }
    };
    private final AnimationEndListener mAnimationEndListener = new AnimationEndListener() {

        @Override
        public void onAnimationEnd() {
            // The badge is refreshed when the animation ends, so the new count appears once the
            // icon has landed.
            refreshDownloadTip();
        }
    };

    @Override
    public void startIconAnimation(android.widget.ImageView iv) {
        if (mAnimationTool == null) {
            mAnimationTool = new AnimationTool(this);
        }
        if (iv == null) {
            refreshDownloadTip();
        } else {
            int statusBarHeight = UITools.getSystemTitleBarHeight(this);
            mAnimationTool.startIconAnimation(mDownloadAnimationView, iv, R.dimen.icon_size, 0, false, statusBarHeight,
                    mAnimationEndListener);
        }
    }
}
