/*
 * Shows a paged list of either strategy guides or review articles for one game package, chosen by
 * the "TYPE" intent extra. onCreate sets up only the chosen list. Its initial-load, retry and
 * load-more callbacks all go through requestData, which moves to the next page and asks
 * HjDataClient for it. The result callbacks post a message to mHandler, which appends items, ends
 * the footer refresh, marks the last page or reports an error. Between onResume and onPause,
 * download events are also posted to mHandler to refresh the download count badge on the search
 * view.
 */
package com.dorrerel.gamecenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendalia.data.HjDataClient;
import com.zendalia.data.content.raw.listener.IHjRequestItemListListener;
import com.zendalia.data.content.raw.news.HjNewsListItem;
import com.zendalia.data.content.raw.strategy.HjStrategyListItem;
import com.dorrerel.gamecenter.App;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.adapter.HjEvaluatingListAdapter;
import com.dorrerel.gamecenter.adapter.HjStrategyListAdapter;
import com.dorrerel.gamecenter.download.ApkUpgradeManager;
import com.dorrerel.gamecenter.protocol.Apps3;
import com.dorrerel.gamecenter.ui.widget.GameSearchView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pada.juidownloadmanager.ApkDownloadManager;
import pada.juidownloadmanager.DownloadTask;
import pada.juidownloadmanager.DownloadTaskStateListener;
import pada.juinet.report.ReportedManager;
import pada.widget.IPadaLoadingViewListener;
import pada.widget.PadaLoadingUIListView;
import pada.widget.PadaPullListView;
import pada.widget.PadaToast;

/**
 * 欢聚数据平台，攻略/评测列表页
 * 
 */
public class HJStrategyEvaluatingListActivity extends BaseSlideOutActivity {
    /**
     * Values for the "TYPE" extra; any value other than TYPE_STRATEGY takes the evaluating branch
     * everywhere mType is tested.
     */
    public static final int TYPE_STRATEGY = 1;
    public static final int TYPE_EVALUATING = 2;

    /**
     * Handler message codes for request results; download events use what values 1 to 3, so these
     * stay clear of that range.
     */
    public static final int MESSAGE_DATA_EMPTY = 1001;
    public static final int MESSAGE_REQUEST_FAILED = 1002;
    public static final int MESSAGE_DATA_SUCCESS = 1003;

    private String TAG = "HJStrategyOrEvaluatingDetailActivity";
    private String mPkgName;
    private GameSearchView mGameSearchView;
    private PadaLoadingUIListView mLvStrategy;
    private PadaLoadingUIListView mLvEvaluating;

    private Apps3.AppDetail mAppDetail;
    private List<HjStrategyListItem> mStragetyList;
    private List<HjNewsListItem> mEvaluatingList;
    private HjStrategyListAdapter mStrategyAdapter;
    private HjEvaluatingListAdapter mEvaluatingAdapter;
    private int mType = TYPE_STRATEGY;
    /**
     * mPageSize is sent as the page size of every request. mCurrentPage is moved forward before
     * each request, so the first request asks for page 1.
     */
    private int mPageSize = 20;
    private int mCurrentPage = 0;
    /**
     * Stays true until the first success message is handled, so a first page that already has no
     * more data shows no last-page toast.
     */
    private boolean isFirstRequest = true;
    private ApkDownloadManager mApkDownloadManager;
    private ApkUpgradeManager mApkUpgradeManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Intent intent = getIntent();
        // Without a "TYPE" extra the strategy list is shown; a missing "PACKAGENAME" leaves
        // mPkgName null, and it is passed to the adapters and requests as is.
        mType = intent.getIntExtra("TYPE", TYPE_STRATEGY);
        mPkgName = intent.getStringExtra("PACKAGENAME");
        mApkDownloadManager = ApkDownloadManager.getInstance(this);
        mApkUpgradeManager = ApkUpgradeManager.getInstance(this);

        // APP_DETAIL is optional; when it is absent mAppDetail stays null and is handed to the
        // adapter that way.
        Serializable detail = intent.getSerializableExtra("APP_DETAIL");
        if (detail != null) {
            mAppDetail = (Apps3.AppDetail) detail;
        }
        mCurrentPage = 0;
        setContentView(R.layout.activity_strategy_evaluating_list);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(intent.getStringExtra("TITLE"));
        title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(HJStrategyEvaluatingListActivity.this, "gamecenter_pv");
                // Reports event 60004 before leaving through onBackPressed, so tapping the title
                // acts as a back button.
                ReportedManager.getInstance(HJStrategyEvaluatingListActivity.this).reportDownload(60004, "", "", "", "", "");
                onBackPressed();

            }
        });
        mGameSearchView = (GameSearchView) findViewById(R.id.search_view);
        // With TYPE_NULL the keyboard does not type into the search box on this screen.
        mGameSearchView.getInputEdit().setInputType(InputType.TYPE_NULL);

        mLvStrategy = (PadaLoadingUIListView) findViewById(R.id.list_strategy);
        mLvEvaluating = (PadaLoadingUIListView) findViewById(R.id.list_evaluating);
        // Only the selected list gets listeners, a backing list and an adapter. The other list is
        // hidden and its list and adapter fields stay null, so later code must branch on mType
        // before touching either one.
        if (mType == TYPE_STRATEGY) {
            mLvEvaluating.setVisibility(View.GONE);
            mLvStrategy.setPadaListViewListener(mIPadaListViewListener);
            mLvStrategy.setPadaLoadingViewListener(mPadaLoadingViewListener);
            mLvStrategy.setFooterPullEnable(true);
            mLvStrategy.setHeaderPullEnable(false);
            mStragetyList = new ArrayList<HjStrategyListItem>();
            mStrategyAdapter = new HjStrategyListAdapter(this, mStragetyList, mAppDetail, mPkgName);
            mLvStrategy.setAdapter(mStrategyAdapter);
            // The listeners and adapter are attached before this call, so the first load has a
            // list to fill.
            mLvStrategy.initRequestData();
        } else {
            mLvStrategy.setVisibility(View.GONE);
            mLvEvaluating.setPadaListViewListener(mIPadaListViewListener);
            mLvEvaluating.setPadaLoadingViewListener(mPadaLoadingViewListener);
            mLvEvaluating.setFooterPullEnable(true);
            mLvEvaluating.setHeaderPullEnable(false);
            mEvaluatingList = new ArrayList<HjNewsListItem>();
            mEvaluatingAdapter = new HjEvaluatingListAdapter(this, mEvaluatingList, mAppDetail, mPkgName);
            mLvEvaluating.setAdapter(mEvaluatingAdapter);
            mLvEvaluating.initRequestData();
        }

        // The base class onCreate runs last, after the content view and both lists exist.
        super.onCreate(savedInstanceState);
    }

    /**
     * Initial load, retry and load-more all reach this method; it sends each one to the fetch for
     * the current mType.
     */
    private void requestData() {
        if (mType == TYPE_STRATEGY) {
            requestStrategy();
        } else {
            requestEvaluating();

        }
    }

    /**
     * 请求游戏的评测
     */
    public void requestEvaluating() {
        // The page number goes up before the request is sent; the failure branch in mHandler takes
        // it back down. For example, the first call asks for page 1 and a second call asks for
        // page 2.
        mCurrentPage++;
        IHjRequestItemListListener<HjNewsListItem> listener = new IHjRequestItemListListener<HjNewsListItem>() {

            @Override
            public void onSuccess(long totalCount, boolean hasMore, List<HjNewsListItem> list) {

                // The result travels as a map with the keys "hasMore" and "data", which
                // refreshData reads back, so the list changes run on the handler's thread.
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("hasMore", hasMore);
                data.put("data", list);
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_DATA_SUCCESS, data));

            }

            @Override
            public void onFailed(int httpStatuscode, int errorCode, String string) {
                Log.w(TAG, "requestNewsList-onFailed httpStatusCode = " + httpStatuscode + ";errorCode = " + errorCode + ";errorMessage = " + string);
                mHandler.sendEmptyMessage(MESSAGE_REQUEST_FAILED);
            }

            @Override
            public void onEmpty() {
                Log.w(TAG, "requestNewsList::onEmpty~~~~~~");
                mHandler.sendEmptyMessage(MESSAGE_DATA_EMPTY);
            }
        };
        HjDataClient.getInstance(this).requestNewsList(listener, mPkgName, mPageSize, mCurrentPage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Download counts may have changed while the screen was paused, so the badge is recomputed
        // on every resume.
        refreshDownloadTip();
        MobclickAgent.onResume(this);
        ReportedManager.getInstance(this).reportDownload(60006, "enter", "HJStrategyEvaluatingListActivity", "", "", "");
        // Registered here and unregistered in onPause, so download events reach mHandler only
        // while the activity is in the foreground.
        mApkDownloadManager.registerListener(downloadTaskStateListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        ReportedManager.getInstance(this).reportDownload(60006, "exit", "HJStrategyEvaluatingListActivity", "", "", "");
        mApkDownloadManager.unregisterListener(downloadTaskStateListener);

    }

    /**
     * Turns state, progress and task-list events into handler messages 1, 3 and 2. The handler
     * treats all three the same way, by recounting the badge.
     */
    private final DownloadTaskStateListener downloadTaskStateListener = new DownloadTaskStateListener() {

        @Override
        public void onUpdateTaskState(DownloadTask changingTask) {
            if (changingTask != null) {
                Message msgUpdate = Message.obtain();
                msgUpdate.what = 1;
                msgUpdate.obj = changingTask;
                mHandler.sendMessage(msgUpdate);
            }
        }

        @Override
        public void onUpdateTaskProgress(DownloadTask task) {
            if (task != null) {
                Message msgUpdate = Message.obtain();
                msgUpdate.what = 3;
                msgUpdate.obj = task;
                mHandler.sendMessage(msgUpdate);
            }

        }

        @Override
        public void onUpdateTaskList(Object object) {
            mHandler.sendEmptyMessage(2);

        }
    };

    /**
     * The flag passed to setDownloadTip is true only when the combined count is above zero; the
     * count is computed again for the call itself.
     */
    private void refreshDownloadTip() {
        int downloadNum = getDownloadAndUpCount();

        if (downloadNum > 0) {

            mGameSearchView.setDownloadTip(getDownloadAndUpCount(), true);

        } else {
            mGameSearchView.setDownloadTip(getDownloadAndUpCount(), false);
        }
    }

    private int getDownloadAndUpCount() {
        // Adds active download tasks to upgrades that have no download task yet. For example, 2
        // tasks plus 3 pending upgrades give 5.
        int downloadNum = mApkDownloadManager.getTaskCount() + mApkUpgradeManager.getUpdateInfoNotInTaskCount();

        return downloadNum;
    }

    /**
     * A null map is ignored. The footer refresh is always stopped; new items are added only when
     * the list has at least one entry; and a false hasMore ends paging whether or not items
     * arrived.
     */
    private void refreshData(Map<String, Object> data) {
        if (data != null) {
            // hasMore was stored as a Boolean object, so toString followed by parseBoolean gives
            // back the same value.
            boolean hasMore = Boolean.parseBoolean(data.get("hasMore").toString());
            List list = (List) data.get("data");
            if (mType == TYPE_STRATEGY) {
                mLvStrategy.stopFooterRefresh();
                if (list != null && list.size() > 0) {
                    // The raw List from the map is appended unchecked; it holds HjStrategyListItem
                    // objects because only requestStrategy posts this message when mType is
                    // TYPE_STRATEGY.
                    mStragetyList.addAll(list);
                    mStrategyAdapter.notifyDataSetChanged();
                }

                // 显示最后条目
                if (!hasMore) {
                    setLastPageView(mLvStrategy);

                }

            } else {
                mLvEvaluating.stopFooterRefresh();
                if (list != null && list.size() > 0) {
                    mEvaluatingList.addAll(list);
                    mEvaluatingAdapter.notifyDataSetChanged();
                }

                // 显示最后条目
                if (!hasMore) {
                    setLastPageView(mLvEvaluating);

                }

            }
        }
    }

    /**
     * An empty list returns early and keeps its footer state. Otherwise footer pull is turned off,
     * so onLoadMore stops firing.
     */
    private void setLastPageView(PadaLoadingUIListView lv) {
        if (lv == null || lv.getAdapter().isEmpty()) {
            return;
        }
        lv.setFooterPullEnable(false);
        lv.stopFooterRefresh();
        lv.hideLoadingUI();
        // For example, if page 1 returns hasMore false, isFirstRequest is still true and no toast
        // is shown; if page 3 does, the toast appears.
        if (!isFirstRequest) {
            PadaToast.show(App.getAppContext(), App.getAppContext().getString(R.string.tip_last_page));
        }
    }

    private void setNetErrorView() {
        // Picks the visible list and its adapter by mType, matching the setup in onCreate.
        PadaLoadingUIListView lv = mType == TYPE_STRATEGY ? mLvStrategy : mLvEvaluating;
        BaseAdapter mAdapter = mType == TYPE_STRATEGY ? mStrategyAdapter : mEvaluatingAdapter;
        // If nothing has loaded yet, the adapter is invalidated; if items are already shown, they
        // stay, the footer spinner stops and a network-failure toast is shown.
        if (lv != null && mAdapter.isEmpty()) {
            mAdapter.notifyDataSetInvalidated();
        } else if (lv != null) {
            lv.stopFooterRefresh();
            PadaToast.show(App.getAppContext(), App.getAppContext().getString(R.string.error_msg_net_fail));
        }
    }

    /**
     * 请求游戏的攻略
     */
    public void requestStrategy() {
        // Works like requestEvaluating, but for strategy items: it moves to the next page and
        // posts the result to mHandler with the same message codes.
        mCurrentPage++;
        IHjRequestItemListListener<HjStrategyListItem> listener = new IHjRequestItemListListener<HjStrategyListItem>() {

            @Override
            public void onSuccess(long totalCount, boolean hasMore, List<HjStrategyListItem> list) {
                Log.d(TAG, "requestStrategyList::onSuccess~~~~~~totalCount=" + totalCount + ";hasMore=" + hasMore);
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("hasMore", hasMore);
                data.put("data", list);
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_DATA_SUCCESS, data));

            }

            @Override
            public void onFailed(int httpStatuscode, int errorCode, String string) {
                Log.w(TAG, "requestStrategyList-onFailed httpStatusCode = " + httpStatuscode + ";errorCode = " + errorCode + ";errorMessage = " + string);
                mHandler.sendEmptyMessage(MESSAGE_REQUEST_FAILED);
            }

            @Override
            public void onEmpty() {
                Log.w(TAG, "requestStrategyList::onEmpty~~~~~~");
                mHandler.sendEmptyMessage(MESSAGE_DATA_EMPTY);
            }
        };
        Log.w(TAG, "apkName:" + mPkgName);
        HjDataClient.getInstance(this).requestStrategyList(listener, mPkgName, mPageSize, mCurrentPage);
    }

    /**
     * Created while the activity object is being built, so the no-argument Handler is bound to
     * that thread's looper and runs every list and badge update there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                case 2:
                case 3:
                    // Messages can arrive after finish() has started; the isFinishing checks skip
                    // view work for a closing screen.
                    if (!isFinishing()) {
                        refreshDownloadTip();
                    }
                    break;
                case MESSAGE_DATA_SUCCESS:
                    if (!isFinishing()) {
                        Map<String, Object> data = (Map<String, Object>) msg.obj;
                        refreshData(data);

                    }
                    // This is cleared even while finishing, so only the very first success counts
                    // as the first request.
                    isFirstRequest = false;
                    break;
                // An empty result keeps the page that was moved forward. For example, if page 2
                // comes back empty, mCurrentPage stays 2 and the next load-more asks for page 3.
                case MESSAGE_DATA_EMPTY:
                    if (!isFinishing()) {
                        if (mType == TYPE_STRATEGY) {
                            mLvStrategy.stopFooterRefresh();
                            mLvStrategy.hideLoadingUI();
                        } else {
                            mLvEvaluating.stopFooterRefresh();
                            mLvEvaluating.hideLoadingUI();
                        }
                    }

                    break;

                case MESSAGE_REQUEST_FAILED:
                    // The failed page is asked again by the next retry or load-more.
                    mCurrentPage--;
                    // The view update runs only after the page count has been restored, whether or
                    // not the activity is finishing.
                    if (!isFinishing()) {
                        setNetErrorView();
                    }

                    break;
            }
        };
    };

    /**
     * onRefresh is left empty because header pull is turned off in onCreate; only the footer's
     * load-more fetches data.
     */
    private PadaPullListView.IPadaListViewListener mIPadaListViewListener = new PadaPullListView.IPadaListViewListener() {

        @Override
        public void onRefresh() {

        }

        @Override
        public void onLoadMore() {
            requestData();
        }
    };

    /**
     * Initial load, retry and load-more all go through requestData, and each call advances
     * mCurrentPage; a failed request gives its page back.
     */
    private IPadaLoadingViewListener mPadaLoadingViewListener = new IPadaLoadingViewListener() {

        @Override
        public void onRetryRequestData() {
            requestData();

        }

        // Called for the first load; like retry and load-more, it goes through requestData, so
        // each call moves the page forward by one.
        @Override
        public void onInitRequestData() {
            requestData();
        }

    };

}
