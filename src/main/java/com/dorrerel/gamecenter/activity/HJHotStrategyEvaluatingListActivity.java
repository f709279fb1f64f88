/*
 * Shows a paged list of hot strategy or evaluating items, chosen by the TYPE intent extra, along
 * with download badges and icon animations. The list view's init, retry and load-more callbacks
 * all go to requestData, whose network listener posts results to mHandler. The handler then
 * appends pages through refreshData or ends paging through setLastPageView. Download task changes
 * reach mHandler the same way, through a listener registered in onResume and removed in onPause,
 * and mHandler updates the adapter from those messages. mCurrentPage and isFirstRequest are shared
 * between the request path and the handler.
 */
package com.dorrerel.gamecenter.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendalia.data.HjDataClient;
import com.zendalia.data.content.raw.hotdata.HjHotDataListItem;
import com.zendalia.data.content.raw.listener.IHjRequestItemListListener;
import com.dorrerel.gamecenter.App;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.adapter.HjHotDataListAdapter;
import com.dorrerel.gamecenter.controller.ProtocolListener;
import com.dorrerel.gamecenter.download.ApkUpgradeManager;
import com.dorrerel.gamecenter.logic.DownloadAnimInterface;
import com.dorrerel.gamecenter.ui.widget.GameSearchView;
import com.dorrerel.gamecenter.utils.AnimationTool;
import com.dorrerel.gamecenter.utils.UITools;
import com.umeng.analytics.MobclickAgent;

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

public class HJHotStrategyEvaluatingListActivity extends BaseSlideOutActivity implements DownloadAnimInterface {

    /**
     * Number of items asked for per page; both data requests pass it.
     */
    private static final int PAGE_SIZE = 10;

    public static final int TYPE_STRAGETY = 1;
    public static final int TYPE_EVALUATING = 2;
    public static final int MESSAGE_DATA_EMPTY = 1001;
    public static final int MESSAGE_REQUEST_FAILED = 1002;
    public static final int MESSAGE_DATA_SUCCESS = 1003;

    /**
     * 0 means no page has been requested yet; requestData raises it before asking, so the first
     * request is for page 1.
     */
    private int mCurrentPage = 0;
    private int mType = TYPE_STRAGETY;
    /**
     * Stays true until the first successful response is handled, which keeps setLastPageView from
     * showing the last-page toast on the first load.
     */
    private boolean isFirstRequest = true;

    private ApkDownloadManager mApkDownloadManager;
    private ApkUpgradeManager mApkUpgradeManager;

    private AnimationTool mAnimationTool;

    private ImageView mDownloadAnimationView;
    private GameSearchView mGameSearchView;
    private TextView mTvTitle;

    PadaLoadingUIListView mPullListView;
    private HjHotDataListAdapter mAdapter;
    /**
     * Backing list that refreshData appends to; it is the list handed to the adapter in onCreate.
     */
    private List mListDatas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_strategy_evaluating_list);
        mDownloadAnimationView = (ImageView)findViewById(R.id.anim_view);
        // Any TYPE value other than TYPE_STRAGETY is treated as evaluating, both for the title
        // here and for the request in requestData.
        mType = getIntent().getIntExtra("TYPE", TYPE_STRAGETY);
        mTvTitle = (TextView) findViewById(R.id.title);
        mTvTitle.setText(getString(mType == TYPE_STRAGETY ? R.string.strategy : R.string.evaluating));
        mTvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(HJHotStrategyEvaluatingListActivity.this, "gamecenter_pv");
                ReportedManager.getInstance(HJHotStrategyEvaluatingListActivity.this).reportDownload(60004, "", "", "", "", "");
                onBackPressed();
            }
        });
        mGameSearchView = (GameSearchView) findViewById(R.id.search_view);
        // TYPE_NULL keeps the soft keyboard from editing the search field's text on this screen.
        mGameSearchView.getInputEdit().setInputType(InputType.TYPE_NULL);
        mPullListView = (PadaLoadingUIListView) findViewById(R.id.list);
        mPullListView.setPadaListViewListener(mIPadaListViewListener);
        mPullListView.setPadaLoadingViewListener(mPadaLoadingViewListener);
        // Only footer pull is enabled, which is why onRefresh below is empty and paging happens
        // only through load-more.
        mPullListView.setFooterPullEnable(true);
        mPullListView.setHeaderPullEnable(false);

        mApkDownloadManager = ApkDownloadManager.getInstance(this);
        mApkUpgradeManager = ApkUpgradeManager.getInstance(this);

        mListDatas = new ArrayList<>();
        mAdapter = new HjHotDataListAdapter(this, mType, mListDatas);
        mAdapter.setHandler(mHandler);
        mPullListView.setAdapter(mAdapter);
        // Called after the adapter and both listeners are set, because loading callbacks go into
        // requestData and the handler works on the adapter.
        mPullListView.initRequestData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        ReportedManager.getInstance(this).reportDownload(60006,
                "enter", "HJHotStrategyEvaluatingListActivity", "","", "");
        // Registered here and removed in onPause, so download callbacks post to the handler only
        // while the screen is in front. batchUpdateTasksState and notifyDataSetChanged then bring
        // rows up to date with changes made while paused.
        mApkDownloadManager.registerListener(downloadTaskStateListener);
        refreshDownloadTip();
        mApkDownloadManager.batchUpdateTasksState();
        mAdapter.notifyDataSetChanged();
    }

    private void refreshDownloadTip() {
        // The badge count is the task count plus pending upgrades that are not yet tasks. For
        // example, 2 tasks and 1 upgrade give setDownloadTip(3, true), while a total of 0 passes
        // false.
        if(getDownloadAndUpCount()>0){
            mGameSearchView.setDownloadTip(getDownloadAndUpCount(),true);
        }else{
            mGameSearchView.setDownloadTip(getDownloadAndUpCount(),false);
        }
    }

    private int getDownloadAndUpCount() {
        return mApkDownloadManager.getTaskCount() + mApkUpgradeManager.getUpdateInfoNotInTaskCount();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        ReportedManager.getInstance(this).reportDownload(60006,
                "exit", "HJHotStrategyEvaluatingListActivity", "","", "");
        mApkDownloadManager.unregisterListener(downloadTaskStateListener);
    }

    private PadaPullListView.IPadaListViewListener mIPadaListViewListener = new PadaPullListView.IPadaListViewListener() {

        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
            requestData();
        }
    };

    private IPadaLoadingViewListener mPadaLoadingViewListener = new IPadaLoadingViewListener() {

        @Override
        public void onRetryRequestData() {
            requestData();
        }

        @Override
        public void onInitRequestData() {
            requestData();
        }
    };

    /**
     * The page number is raised before each request, so the first call asks for page 1 and each
     * later call asks for the next page of PAGE_SIZE items; a failed request gives its page back.
     */
    public void requestData() {
        mCurrentPage++;
        // Results come back through this listener and are forwarded as messages, so list and page
        // changes happen in mHandler rather than in the callback. For example, the first call asks
        // for page 1 and load-more then asks for page 2. If page 2 fails, the handler drops back
        // to 1, so a retry asks for 2 again.
        IHjRequestItemListListener<HjHotDataListItem> listener = new IHjRequestItemListListener<HjHotDataListItem>() {

            @Override
            public void onSuccess(long totalCount, boolean hasMore, List<HjHotDataListItem> list) {
                // hasMore is boxed into the map and read back in refreshData through toString.
                Map map = new HashMap();
                map.put("hasMore", hasMore);
                map.put("data", list);
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_DATA_SUCCESS, map));
            }

            @Override
            public void onFailed(int httpStatusCode, int errorCode, String errorMessage) {
                mHandler.sendEmptyMessage(MESSAGE_REQUEST_FAILED);
            }

            @Override
            public void onEmpty() {
                mHandler.sendEmptyMessage(MESSAGE_DATA_EMPTY);
            }
        };
        if (mType == TYPE_STRAGETY) {
            HjDataClient.getInstance(this).requestHotStrategyList(listener, PAGE_SIZE, mCurrentPage);
        } else {
            HjDataClient.getInstance(this).requestHotNewsList(listener, PAGE_SIZE, mCurrentPage);
        }
    }

    /**
     * Each callback posts to mHandler with code 1 for a state change, 3 for progress and 2 for a
     * list change. Nothing is posted when the task or the adapter is null.
     */
    private final DownloadTaskStateListener downloadTaskStateListener = new DownloadTaskStateListener() {
        @Override
        public void onUpdateTaskState(DownloadTask mDownloadTask) {
            if (mDownloadTask != null && mAdapter != null) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = mDownloadTask;
                mHandler.sendMessage(msg);
            }
        }

        @Override
        public void onUpdateTaskProgress(DownloadTask mDownloadTask) {
            if (mDownloadTask != null && mAdapter != null) {
                Message msg = Message.obtain();
                msg.what = 3;
                msg.obj = mDownloadTask;
                mHandler.sendMessage(msg);
            }
        }

        @Override
        public void onUpdateTaskList(Object obj) {
            if (mAdapter != null) {
                mHandler.sendEmptyMessage(2);
            }
        }
    };

    private final AnimationTool.AnimationEndListener mAnimationEndListener = new AnimationTool.AnimationEndListener() {

        @Override
        public void onAnimationEnd() {
            refreshDownloadTip();
        }
    };

    @Override
    public void startIconAnimation(ImageView newIcon) {
        // The animation tool is made on first use and reused afterwards.
        if (mAnimationTool == null) {
            mAnimationTool = new AnimationTool(this);
        }

        // With no icon to animate, only the badge is refreshed. Otherwise the icon is animated
        // toward mDownloadAnimationView, offset by the status bar height, and
        // mAnimationEndListener refreshes the badge when the animation ends.
        if (newIcon == null) {
            refreshDownloadTip();
        } else {
            int statusBarHeight = UITools.getSystemTitleBarHeight(this);
            mAnimationTool.startIconAnimation(mDownloadAnimationView, newIcon, R.dimen.icon_size, 0, false,
                    statusBarHeight, mAnimationEndListener);
        }
    }

    /**
     * Codes 1, 2 and 3 come from the download listener and MSG_START_ANIM carries an ImageView to
     * animate; the MESSAGE_ codes must stay distinct from all of them.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case ProtocolListener.MSG_START_ANIM:
                if (!HJHotStrategyEvaluatingListActivity.this.isFinishing()) {
                    ImageView iv = (ImageView) msg.obj;
                    startIconAnimation(iv);
                }
                break;
            case 1:
                mAdapter.updateDownloadState((DownloadTask) msg.obj);
                break;

            case 3:
                DownloadTask task = (DownloadTask) msg.obj;
                // Progress and file length are narrowed to int before they reach the adapter.
                mAdapter.updateProgress(task.signCode, task.packageName, (int) task.progress, (int) task.fileLength);
                break;

            case 2:
                mAdapter.notifyDataSetChanged();
                break;

            // An empty response leaves mCurrentPage raised and isFirstRequest unchanged, and
            // setLastPageView does nothing while the adapter has no rows.
            case MESSAGE_DATA_EMPTY:
                if (!HJHotStrategyEvaluatingListActivity.this.isFinishing()) {
                    mPullListView.stopFooterRefresh();
                    mPullListView.hideLoadingUI();
                    setLastPageView(mPullListView);
                }
                break;
            case MESSAGE_REQUEST_FAILED:
                // The failed page is asked again by the next retry or load-more.
                mCurrentPage--;
                mPullListView.stopFooterRefresh();
                // Invalidating only when nothing is loaded keeps the rows already shown in place
                // after a failed load-more.
                if (mAdapter.isEmpty()) {
                    mAdapter.notifyDataSetInvalidated();
                }
                break;
            case MESSAGE_DATA_SUCCESS:
                if (!HJHotStrategyEvaluatingListActivity.this.isFinishing()) {
                    Map dataAndTotal = (Map) msg.obj;
                    HJHotStrategyEvaluatingListActivity.this.refreshData(dataAndTotal);
                }
                // Cleared even when the activity is finishing, so later last-page handling can
                // show its toast.
                isFirstRequest = false;
                break;
            default:
                break;
            }
        }
    };

    /**
     * Adds a successful page to the list. The footer spinner is stopped first, rows are appended
     * only when the page has items, and a false hasMore closes paging through setLastPageView. A
     * null map does nothing.
     */
    private void refreshData(Map obj) {
        if (obj != null) {
            boolean hasMore = Boolean.parseBoolean(obj.get("hasMore").toString());
            List dataList = (List) obj.get("data");
            mPullListView.stopFooterRefresh();
            if (dataList != null && dataList.size() > 0) {
                mListDatas.addAll(dataList);
                mAdapter.notifyDataSetChanged();
            }

            if (!hasMore) {
                setLastPageView(mPullListView);
            }
        }
    }

    /**
     * Ends paging only when the list already has rows. It turns footer pull off, stops the footer
     * spinner and hides the loading UI, then shows the last-page toast once a first response has
     * succeeded.
     */
    private void setLastPageView(PadaLoadingUIListView lv) {
        if (lv != null && !lv.getAdapter().isEmpty()) {
            lv.setFooterPullEnable(false);
            lv.stopFooterRefresh();
            lv.hideLoadingUI();
            if (!isFirstRequest) {
                PadaToast.show(App.getAppContext(), App.getAppContext().getString(R.string.tip_last_page));
            }
        }
    }
}
