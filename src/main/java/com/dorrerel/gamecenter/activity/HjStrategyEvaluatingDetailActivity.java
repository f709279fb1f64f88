/*
 * Shows the HTML body of a strategy or evaluation article in a WebView, fetched by the id passed
 * in the launching Intent, above a card for a related app that has one download/open button.
 * onCreate reads the extras, issues the request that matches the type, and then calls setupView.
 * Network callbacks post messages to mHandler, which on the main thread loads the HTML, switches
 * to the no-network retry state, or fills in the app card. The button's state comes from the
 * shared download, installed and upgrade managers: bindBnt sets it on each resume, and the
 * task-state listener, registered in onResume and unregistered in onPause, keeps it current.
 * Starting a download posts MSG_START_ANIM, and the icon animation it triggers ends by refreshing
 * the download count tip in the search bar.
 */
package com.dorrerel.gamecenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendalia.data.HjDataClient;
import com.zendalia.data.content.raw.listener.IHjRequestItemDetailListener;
import com.zendalia.data.content.raw.news.HjNewsDetail;
import com.zendalia.data.content.raw.strategy.HjStrategyDetail;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorrerel.gamecenter.App;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.adapter.GeneralListAdapter;
import com.dorrerel.gamecenter.controller.ProtocolListener;
import com.dorrerel.gamecenter.controller.ReqAppInfoDetailController;
import com.dorrerel.gamecenter.download.ApkUpgradeManager;
import com.dorrerel.gamecenter.logic.DisplayOptions;
import com.dorrerel.gamecenter.logic.DownloadAnimInterface;
import com.dorrerel.gamecenter.protocol.Apps3;
import com.dorrerel.gamecenter.statistic.StatisticManager;
import com.dorrerel.gamecenter.ui.NoWifiContinueDownloadDialog;
import com.dorrerel.gamecenter.ui.NoWifiDialog;
import com.dorrerel.gamecenter.ui.entry.ItemViewHolder;
import com.dorrerel.gamecenter.ui.widget.GameSearchView;
import com.dorrerel.gamecenter.ui.widget.OnWifiClickListener;
import com.dorrerel.gamecenter.utils.AnimationTool;
import com.dorrerel.gamecenter.utils.Tools;
import com.dorrerel.gamecenter.utils.UITools;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

import pada.juidownloadmanager.ApkDownloadManager;
import pada.juidownloadmanager.ApkInstalledManager;
import pada.juidownloadmanager.DownloadTask;
import pada.juidownloadmanager.DownloadTaskStateListener;
import pada.juinet.report.ReportedManager;
import pada.util.LogUtils;
import pada.widget.PadaLoadingView;

/**
 * Implements DownloadAnimInterface so that startIconAnimation can fly the app icon toward the
 * download entry of the search bar.
 */
public class HjStrategyEvaluatingDetailActivity extends BaseSlideOutActivity implements
	DownloadAnimInterface {
    private static final String TAG = "StrategyDetailActivity";

    private PadaLoadingView mLoadingView;
    /**
     * Stays empty when the "ID" extra is missing, and in that case onCreate finishes the activity
     * without building any views.
     */
    private String mId = ""; // 战略id

    private WebView mContentWebView = null;
    /**
     * TYPE_STRATEGY, which is also the default when the extra is absent, selects the strategy
     * request; any other value takes the news request path.
     */
    private int mType;
    /**
     * The "TITLE" extra is read into this field, but onCreate then replaces it with a string
     * resource chosen by mType, and that resource is what the title bar shows.
     */
    private String mTitle;
    /**
     * Used to fetch the app detail when none was passed in, and to filter download callbacks in
     * updateProgress and updateDownloadState down to this one app.
     */
    private String mAppPackageName;
    /**
     * Null until it is either passed in as "APP_DETAIL" or fetched by requestAppDetail;
     * initAppItemView and the card's click handlers expect it to be non-null.
     */
    private Apps3.AppDetail mAppDetail;

    private GameSearchView mGameSearchView;

    /**
     * Target view that AnimationTool animates when a download starts.
     */
    private ImageView mDownloadAnimationView;

    /**
     * Created lazily on the first startIconAnimation call.
     */
    private AnimationTool mAnimationTool;

    private ApkInstalledManager mApkInstalledManager;
    private ApkDownloadManager mApkDownloadManager;
    private ApkUpgradeManager mApkUpgradeManager;

    // 网络请求成功
    private static final int MESSAGE_SUCCESS = 0x01;
    // 网络请求失败
    private static final int MESSAGE_FAILED = 0x02;

    /**
     * Style argument sent with both the strategy and the news detail requests.
     */
    private static final String STYLE_VIEW_ONLY_CONTENT ="v1";

    /**
     * Posted once requestAppDetail has stored a fetched AppDetail, so the card is built on the
     * main thread.
     */
    private static final int MESSAGE_REQ_DETAIL_APP_INFO_SUCCESS = 0x03;

    /**
     * Values for the "TYPE" extra, compared in onCreate.
     */
    public static final int TYPE_STRATEGY = 1;
    public static final int TYPE_EVALUATING = 2;

    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApkInstalledManager = ApkInstalledManager.getInstance(this);
        mApkDownloadManager = ApkDownloadManager.getInstance(this);
        mApkUpgradeManager = ApkUpgradeManager.getInstance(this);

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_stategy_detail);
        // 读取mType id, title
        mLoadingView = (PadaLoadingView) this.findViewById(R.id.loadingView);
        // The loading state stays visible until mHandler receives either a success or a failure
        // message.
        mLoadingView.showLoading();

        mId = getIntent().getStringExtra("ID");
        mType = getIntent().getIntExtra("TYPE", TYPE_STRATEGY);
        mTitle = getIntent().getStringExtra("TITLE");
        mAppPackageName = getIntent().getStringExtra("PACKAGE_NAME");
        // Cast to Apps3.AppDetail, so any other Serializable type under this key would throw a
        // ClassCastException.
        final Serializable obj = getIntent().getSerializableExtra("APP_DETAIL");
        if (obj != null) {
            mAppDetail = (Apps3.AppDetail) obj;
        }

        // Without an id nothing can be requested, so the activity finishes before views or
        // listeners are set up.
        if (TextUtils.isEmpty(mId)) {
            this.finish();
        } else {
            // Each branch registers a retry listener that shows loading again and repeats the same
            // request that was made first.
            if (mType == TYPE_STRATEGY) {
                mTitle = getString(R.string.stategy_detail_info);
                requestStrategyDetail();
                mLoadingView.setOnRetryListener(new PadaLoadingView.IPadaListViewLoadingRetry() {
                    @Override
                    public void onRetry() {
                        mLoadingView.showLoading();
                        requestStrategyDetail();
                    }
                });
            } else {
                mTitle = getString(R.string.evaluating_detail_info);
                requestNewsDetail();
                mLoadingView.setOnRetryListener(new PadaLoadingView.IPadaListViewLoadingRetry() {
                    @Override
                    public void onRetry() {
                        mLoadingView.showLoading();
                        requestNewsDetail();
                    }
                });
            }
            // Running setupView after the request is issued still works: mHandler processes
            // messages on the main looper only after onCreate returns, so mContentWebView is
            // assigned before any MESSAGE_SUCCESS is handled.
            setupView();
        }
    }

    private void setupView() {
        // The card stays hidden until app details are available, either right away from the intent
        // or after requestAppDetail succeeds.
        mItemViewHolder = new ItemViewHolder(this.findViewById(R.id.app_info_parent));
        mItemViewHolder.frame.setVisibility(View.GONE);
        mDownloadAnimationView = (ImageView) findViewById(R.id.anim_view);
        // With no AppDetail passed in, the app is looked up by package name alone, with 0 for both
        // the app id and the pack id.
        if (mAppDetail == null) {
            requestAppDetail(0, 0, mAppPackageName);
        } else {
            initAppItemView();
        }

        mContentWebView = (WebView) this.findViewById(R.id.detail_content);
        final TextView title = (TextView) this.findViewById(R.id.title);
        title.setText(mTitle);
        // Tapping the title reports analytics events and then acts like the back button.
        title.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {
                MobclickAgent.onEvent(HjStrategyEvaluatingDetailActivity.this, "gamecenter_pv");
                ReportedManager.getInstance(HjStrategyEvaluatingDetailActivity.this).reportDownload(
                        60004, "", "", "", "", "");
                onBackPressed();
            }
        });
        mGameSearchView = (GameSearchView) this.findViewById(R.id.search_view);
        // Input type 0 is InputType.TYPE_NULL, so the search field on this screen is not
        // configured for text entry.
        mGameSearchView.getInputEdit().setInputType(0);

        final WebSettings setting = mContentWebView.getSettings();
        // JavaScript and plugins are enabled for the article HTML, and single-column layout fits
        // the content to the screen width.
        setting.setJavaScriptEnabled(true);
        setting.setPluginState(WebSettings.PluginState.ON);
        setting.setDefaultTextEncodingName("UTF-8");
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    @Override protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        ReportedManager.getInstance(this).reportDownload(60006, "enter",
                "HjStrategyEvaluatingDetailActivity", "", "", "");

        // Recomputed on every resume, because tasks may have started or finished while another
        // screen was in front.
        refreshDownloadTip();
        mApkDownloadManager.batchUpdateTasksState();
        // bindBnt runs after batchUpdateTasksState so that it reads the refreshed task states.
        bindBnt();

        // The listener is registered only while the activity is resumed; onPause unregisters the
        // same instance.
        mApkDownloadManager.registerListener(downloadTaskStateListener);
        // mContentWebView is assigned only in setupView, so it is null when onCreate finished
        // early.
        if (mContentWebView != null) {
            mContentWebView.resumeTimers();
            mContentWebView.onResume();
        }
    }

    @Override protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        ReportedManager.getInstance(this).reportDownload(60006, "exit",
                "HjStrategyEvaluatingDetailActivity", "", "", "");
        mApkDownloadManager.unregisterListener(downloadTaskStateListener);
        if (mContentWebView != null) {
            // pauseTimers affects every WebView in the process, which is why onResume and the
            // success handler call resumeTimers. clearCache(true) also removes cached files on
            // disk.
            mContentWebView.pauseTimers();
            mContentWebView.onPause();
            mContentWebView.clearCache(true);
        }
    }

    /**
     * The WebView is detached from its parent and then destroyed before super.onDestroy runs.
     */
    @Override protected void onDestroy() {
        if (mContentWebView != null) {
            final ViewGroup parent = (ViewGroup) mContentWebView.getParent();
            parent.removeView(mContentWebView);
            mContentWebView.removeAllViews();
            mContentWebView.destroy();
        }
        super.onDestroy();
    }

    /**
     * 请求资讯详情
     */
    private void requestNewsDetail() {
        // Callbacks only post to mHandler, so the WebView and the loading view are touched only on
        // the main thread.
        final IHjRequestItemDetailListener<HjNewsDetail> listener = new IHjRequestItemDetailListener<HjNewsDetail>() {
            @Override public void onSuccess(final HjNewsDetail newsDetail) {
                // The content string travels as Message.obj; the handler turns it into HTML with
                // toString().
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SUCCESS, newsDetail.content));
            }

            @Override public void onFailed(final int httpStatusCode, final int errorCode, final String errorMessage) {
                Log.w(TAG, "requestNewsDetail-onFailed httpStatusCode = " + httpStatusCode + ";errorCode = "
                        + errorCode + ";errorMessage = " + errorMessage);
                mHandler.sendEmptyMessage(MESSAGE_FAILED);
            }
        };
        // Sends mId and the content-only style; the result arrives through the listener above.
        HjDataClient.getInstance(this).requestNewsDetail(listener, mId, STYLE_VIEW_ONLY_CONTENT);
    }

    /**
     * 请求攻略详情
     */
    private void requestStrategyDetail() {
        // Mirrors requestNewsDetail, but for the strategy endpoint and the HjStrategyDetail type.
        final IHjRequestItemDetailListener<HjStrategyDetail> listener = new IHjRequestItemDetailListener<HjStrategyDetail>() {
            @Override public void onSuccess(final HjStrategyDetail strategyDetail) {
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SUCCESS, strategyDetail.content));
            }

            @Override public void onFailed(final int httpStatusCode, final int errorCode, final String errorMessage) {
                Log.w(TAG, "requestStrategyDetail-onFailed httpStatusCode = " + httpStatusCode + ";errorCode = "
                        + errorCode + ";errorMessage = " + errorMessage);
                mHandler.sendEmptyMessage(MESSAGE_FAILED);
            }

        };
        HjDataClient.getInstance(this).requestStrategyDetail(listener, mId, STYLE_VIEW_ONLY_CONTENT);
    }

    /**
     * Created during activity construction, so it is bound to the main looper. Each isFinishing
     * check drops a result that arrives after the activity has started finishing.
     */
    private Handler mHandler = new Handler() {
        @Override public void handleMessage(final Message msg) {
            switch (msg.what) {
            case MESSAGE_SUCCESS:
                Log.d(TAG, "detail_content=" + msg.obj.toString());
                if (!isFinishing()) {
                    mLoadingView.setVisibility(View.GONE);
                    // Timers may still be paused from a previous onPause, since they are global to
                    // all WebViews, so they are resumed before the page loads.
                    mContentWebView.resumeTimers();
                    mContentWebView.onResume();
                    // Loads the HTML with an empty base URL, the text/html MIME type, UTF-8
                    // encoding and no history URL.
                    mContentWebView.loadDataWithBaseURL("", msg.obj.toString(), "text/html", "utf-8", null);
                }
                break;
            case MESSAGE_FAILED:
                if (!isFinishing()) {
                    // The no-network view offers retry, and the listener set in onCreate repeats
                    // the original request.
                    mLoadingView.showNoNetwork();
                }
                break;
            case MESSAGE_REQ_DETAIL_APP_INFO_SUCCESS:
                if (!isFinishing()) {
                    initAppItemView();
                }
                break;
            // Posted by the download button handlers with the app's icon ImageView as obj.
            case ProtocolListener.MSG_START_ANIM: // 启动下载图标动画
                final ImageView iv = (ImageView) msg.obj;
                startIconAnimation(iv);
                break;
            }
        }
    };

    /**
     * Failures are only logged, so the app card stays hidden when the lookup fails.
     */
    private void requestAppDetail(final int appId, final int packId, final String packName) {
        Log.d(TAG, "doRequestAppDetail,packName =" + packName);
        final ReqAppInfoDetailController controller = new ReqAppInfoDetailController(this, appId, packId, packName, 1,
                new ProtocolListener.ReqAppDetailListener() {
                    @Override public void onNetError(final int errCode, final String errorMsg) {
                        Log.e(TAG, "onNetError,errCode=" + errCode + ",errorMsg=" + errorMsg);
                    }

                    @Override public void onReqFailed(final int statusCode, final String errorMsg) {
                        Log.e(TAG, "onReqFailed,statusCode=" + statusCode + ",errorMsg=" + errorMsg);
                    }

                    @Override public void onReqAppInfoDetailSucceed(final Apps3.AppDetail appinfo) {
                        Log.e(TAG, "onReqAppInfoDetailSucceed AppDetail=" + appinfo.toString());
                        // mAppDetail is written before the message is posted, so initAppItemView,
                        // running later on the main thread, sees the fetched value.
                        mAppDetail = appinfo;
                        mHandler.sendEmptyMessage(MESSAGE_REQ_DETAIL_APP_INFO_SUCCESS);
                    }
                });
        controller.doRequest();
    }

    private ItemViewHolder mItemViewHolder;

    /**
     * Requires mAppDetail to be non-null. It makes the card visible, fills in text, rating and
     * icon, wires both click handlers, and then syncs the button state.
     */
    private void initAppItemView() {
        mItemViewHolder.frame.setVisibility(View.VISIBLE);
        mItemViewHolder.mAppName.setText(mAppDetail.getShowName());
        mItemViewHolder.mAppInfo.setText(mAppDetail.getRecommWord());
        // The recommendation level is halved for the rating bar; if the level is an integer, 9
        // becomes 4 because integer division drops the half.
        mItemViewHolder.mAppRate.setRating(mAppDetail.getRecommLevel() / 2);
        ImageLoader.getInstance().displayImage(mAppDetail.getIconUrl(), mItemViewHolder.mAppIcon,
                DisplayOptions.optionsIcon);
        mItemViewHolder.frame.setLongClickable(false);

        // label1 to label7 are paired with the single-bit masks 0x01 through 0x40, and each label
        // is visible only when GeneralListAdapter.isShowFlag accepts the recommendation flag with
        // its mask.
        mItemViewHolder.label1.setVisibility(GeneralListAdapter.isShowFlag(mAppDetail.getRecommFlag(), 0x01) ? View.VISIBLE
                : View.GONE);
        mItemViewHolder.label2.setVisibility(GeneralListAdapter.isShowFlag(mAppDetail.getRecommFlag(), 0x02) ? View.VISIBLE
                : View.GONE);
        mItemViewHolder.label3.setVisibility(GeneralListAdapter.isShowFlag(mAppDetail.getRecommFlag(), 0x04) ? View.VISIBLE
                : View.GONE);
        mItemViewHolder.label4.setVisibility(GeneralListAdapter.isShowFlag(mAppDetail.getRecommFlag(), 0x08) ? View.VISIBLE
                : View.GONE);
        mItemViewHolder.label5.setVisibility((GeneralListAdapter.isShowFlag(mAppDetail.getRecommFlag(), 0x10)) ? View.VISIBLE
                : View.GONE);
        mItemViewHolder.label6.setVisibility((GeneralListAdapter.isShowFlag(mAppDetail.getRecommFlag(), 0x20)) ? View.VISIBLE
                : View.GONE);
        mItemViewHolder.label7.setVisibility((GeneralListAdapter.isShowFlag(mAppDetail.getRecommFlag(), 0x40)) ? View.VISIBLE
                : View.GONE);

        // Opens AppInfoActivity with two extras, an AppInfo built from the detail and the detail
        // itself. Rapid repeated taps are ignored.
        mItemViewHolder.frame.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {
                if (!UITools.isFastDoubleClick()) {
                    LogUtils.e("======跳转到详情");
                    final Intent intentDetail = new Intent(v.getContext(), AppInfoActivity.class);
                    intentDetail.putExtra("group_info", createAppInfo(mAppDetail));
                    intentDetail.putExtra("APPDETAIL", mAppDetail);
                    v.getContext().startActivity(intentDetail);
                }
            }
        });
        // Three cases: installed and up to date launches the app; installed but outdated starts an
        // update download; not installed acts on the existing task state or starts a new task, and
        // does so only while a network is available.
        mItemViewHolder.mAppDown.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {
                // When the wifi-only setting is on and Tools.is3G reports mobile data, a dialog is
                // shown before any download is started or resumed.
                final boolean bWifiToDownload = App.getSettingContent().getSettingData().bWifiToDownload;
                final DownloadTask dinfo = mApkDownloadManager.getDownloadTaskBySignCode("" + mAppDetail.getAppId());
                final boolean isInstalled = mApkInstalledManager.isApkLocalInstalled(mAppDetail.getPackName());
                final boolean isNeedUpdate = mApkUpgradeManager.isNeedUpdate(mAppDetail.getPackName());
                if (isInstalled && !isNeedUpdate) {
                    final Intent intent = new Intent(Intent.ACTION_MAIN);
                    // Launches the first activity class that the installed-app manager reports for
                    // the package, in a new task.
                    intent.setClassName(mAppDetail.getPackName(),
                            mApkInstalledManager.getFirstClassNameByPackageName(mAppDetail.getPackName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (isInstalled && isNeedUpdate) {
                    if (bWifiToDownload && Tools.is3G(HjStrategyEvaluatingDetailActivity.this)) {
                        showOnWifiDialog(mAppDetail);
                    } else {
                        mApkDownloadManager.startDownload(Tools.createDownloadInfo(mAppDetail,
                                StatisticManager.getInstance().reportPos(8)));
                        mItemViewHolder.mAppDown.setText(R.string.connectting);
                        // Posts the icon so mHandler runs the fly-to-download animation on the
                        // main thread.
                        mHandler.sendMessage(mHandler.obtainMessage(ProtocolListener.MSG_START_ANIM, mItemViewHolder.mAppIcon));
                    }
                } else {
                    if (Tools.isNetworkAvailable(HjStrategyEvaluatingDetailActivity.this)) {
                        if (dinfo != null) {
                            // Running states (preparing, waiting, started, loading) are stopped,
                            // so the button works as a pause. Succeeded installs. Stopped and the
                            // network, server and free-space failures resume. Broken or deleted
                            // tasks restart from scratch. A task whose file no longer exists is
                            // removed.
                            switch (dinfo.getState()) {
                            case PREPARING:
                            case WAITING:
                            case STARTED:
                            case LOADING:
                                mApkDownloadManager.stopDownload(dinfo);
                                break;
                            case SUCCEEDED:
                                mApkDownloadManager.installDownload(dinfo);
                                break;
                            case STOPPED:
                            case FAILED_NETWORK:
                            case FAILED_SERVER:
                            case FAILED_NOFREESPACE:
                                if (bWifiToDownload && Tools.is3G(HjStrategyEvaluatingDetailActivity.this)) {
                                    showContinueDialog(dinfo);
                                } else {
                                    mApkDownloadManager.resumeDownload(dinfo);
                                }
                                break;
                            case FAILED_BROKEN:
                            case DELETED:
                                if (bWifiToDownload && Tools.is3G(HjStrategyEvaluatingDetailActivity.this)) {
                                    showContinueDialog(dinfo);
                                } else {
                                    mApkDownloadManager.restartDownload(dinfo);
                                }
                                break;
                            case FAILED_NOEXIST:
                                mApkDownloadManager.removeDownload(dinfo);
                                break;
                            default:
                                break;
                            }
                        } else {
                            if (bWifiToDownload && Tools.is3G(HjStrategyEvaluatingDetailActivity.this)) {
                                showOnWifiDialog(mAppDetail);
                            } else {
                                mApkDownloadManager.startDownload(Tools.createDownloadInfo(mAppDetail,
                                        StatisticManager.getInstance().reportPos(8)));
                                mItemViewHolder.mAppDown.setText(R.string.connectting);
                                mHandler.sendMessage(mHandler.obtainMessage(ProtocolListener.MSG_START_ANIM, mItemViewHolder.mAppIcon));
                            }
                        }
                    }
                }
            }
        });
        // Syncs the button with the current task or install state right after the card is shown.
        bindBnt();
    }

    /**
     * A known download task takes precedence. Only when there is none does install and upgrade
     * status choose UPDATE, INSTALLED or NOTSTART. Nothing happens while mAppDetail is null.
     */
    private void bindBnt() {
        if (mAppDetail != null) {
            final DownloadTask dinfo = mApkDownloadManager.getDownloadTaskBySignCode(String.valueOf(mAppDetail
                    .getAppId()));
            if (dinfo != null) {
                if (dinfo.fileLength > 0) {
                    // The double division keeps the fraction before scaling, and the fileLength
                    // check avoids dividing by zero. For example, 2,500,000 of 10,000,000 bytes
                    // gives 25.
                    final int percent = (int) ((double) dinfo.progress / dinfo.fileLength * 100);
                    mItemViewHolder.mAppDown.setProgress(percent);
                }
                mItemViewHolder.mAppDown.setState(dinfo.getState());
            } else {
                if (mApkInstalledManager.isApkLocalInstalled(mAppDetail.getPackName())) {
                    if (mApkUpgradeManager.isNeedUpdate(mAppDetail.getPackName())) {
                        mItemViewHolder.mAppDown.setState(DownloadTask.TaskState.UPDATE);
                    } else {
                        mItemViewHolder.mAppDown.setState(DownloadTask.TaskState.INSTALLED);
                    }
                } else {
                    mItemViewHolder.mAppDown.setState(DownloadTask.TaskState.NOTSTART);
                }
            }
        }
    }

    /**
     * Copies ten fields from the detail into a new AppInfo for AppInfoActivity; a null detail
     * yields null.
     */
    private Apps3.AppInfo createAppInfo(final Apps3.AppDetail appDetail) {
        Apps3.AppInfo appinfo = null;
        if (appDetail == null)
            return appinfo;

        final Apps3.AppInfo.Builder build = Apps3.AppInfo.newBuilder();
        build.setAppId(appDetail.getAppId());
        build.setIconUrl(appDetail.getIconUrl());
        build.setPackId(appDetail.getPackId());
        build.setPackName(appDetail.getPackName());
        build.setPackSize(appDetail.getPackSize());
        build.setPackUrl(appDetail.getPackUrl());
        build.setRecommFlag(appDetail.getRecommFlag());
        build.setRecommWord(appDetail.getRecommWord());
        build.setRecommLevel(appDetail.getRecommLevel());
        build.setShowName(appDetail.getShowName());
        appinfo = build.build();

        return appinfo;
    }

    /**
     * On confirm, the state is read again at click time: broken or deleted tasks restart, and all
     * others resume.
     */
    private void showContinueDialog(final DownloadTask dinfo) {
        final NoWifiContinueDownloadDialog dialog = new NoWifiContinueDownloadDialog(this, R.style.MyDialog);
        dialog.setNoWifiContinueDownloadListener(new OnWifiClickListener.NoWifiContinueDownloadListener() {
            @Override public void NoWifiContinueListener(final View v) {
                if (dinfo.getState() == DownloadTask.TaskState.FAILED_BROKEN
                        || dinfo.getState() == DownloadTask.TaskState.DELETED) {
                    mApkDownloadManager.restartDownload(dinfo);
                } else {
                    mApkDownloadManager.resumeDownload(dinfo);
                }
            }
        });
        dialog.show();
    }

    /**
     * Ignores progress for any package other than mAppPackageName. For example, dlsize 3 of
     * totalsize 4 gives (3.0 / 4) * 100 = 75.
     */
    private void updateProgress(final String appId, final String packagename, final int dlsize, final int totalsize) {
        if (mItemViewHolder != null) {
            if (!packagename.equals(mAppPackageName)) {
                return;
            }
            if (totalsize > 0) {
                final int percent = (int) (((double) dlsize / totalsize) * 100);
                mItemViewHolder.mAppDown.setProgress(percent);
            }
        }
    }

    /**
     * Applies a state change only when both the package name and the sign code, which is the app
     * id as a string, match the displayed app.
     */
    final private void updateDownloadState(final DownloadTask di) {
        if ((di == null) || mAppDetail == null) {
            return;
        }
        if (mItemViewHolder == null) {
            return;
        }
        if ((di != null) && (di.packageName != null) && di.packageName.equals(mAppPackageName)//
                && di.signCode.equals(String.valueOf(mAppDetail.getAppId()))) {

            final long totalsize = di.fileLength;
            // Progress is updated only when the total size is known, since dividing by a zero
            // length is meaningless; the state is set either way.
            if (totalsize > 0) {
                final double percent = (((double) di.progress / totalsize) * 100);

                mItemViewHolder.mAppDown.setProgress((int) percent);
            }

            mItemViewHolder.mAppDown.setState(di.getState());
        }
    }

    /**
     * Task-state and progress callbacks update the card button; task-list updates need nothing
     * here.
     */
    private final DownloadTaskStateListener downloadTaskStateListener = new DownloadTaskStateListener() {
        @Override public void onUpdateTaskState(final DownloadTask di) {
            updateDownloadState(di);
        }

        @Override public void onUpdateTaskProgress(final DownloadTask di) {
            // progress and fileLength are narrowed to int before updateProgress computes the
            // percentage.
            updateProgress(di.signCode, di.packageName, (int) di.progress, (int) di.fileLength);
        }

        @Override public void onUpdateTaskList(final Object obj) {
        }
    };

    /**
     * Confirming the dialog queues the download without letting it run, through
     * addTaskToDownLoadList.
     */
    private void showOnWifiDialog(final Apps3.AppDetail info) {
        final NoWifiDialog dialog = new NoWifiDialog(this, R.style.MyDialog);
        dialog.setKnowBtnOnClickListener(new NoWifiDialog.KnowBtnOnClickListener() {
            @Override public void onKnowClickListener(final View v) {
                addTaskToDownLoadList(info);
            }
        });
        dialog.show();
    }

    /**
     * Starts the task and then, on a background thread after 500 ms, looks it up by app id and
     * stops it, so it stays in the download list for the user to resume later.
     */
    private void addTaskToDownLoadList(final Apps3.AppDetail info) {
        mApkDownloadManager.startDownload(Tools.createDownloadInfo(info, StatisticManager.getInstance()
                .reportPos(8)));
        new Thread() {
            @Override public void run() {// 加入下载列表后暂停该任务
                try {
                    sleep(500);
                } catch (final InterruptedException e) {
                    e.printStackTrace();
                }
                final DownloadTask dinfo = mApkDownloadManager.getDownloadTaskBySignCode(String.valueOf(info
                        .getAppId()));
                mApkDownloadManager.stopDownload(dinfo);
            }
        }.start();
    }

    /**
     * Once the icon animation finishes, the download count tip is refreshed.
     */
    private final AnimationTool.AnimationEndListener mAnimationEndListener = new AnimationTool.AnimationEndListener() {
        @Override public void onAnimationEnd() {
            refreshDownloadTip();
        }
    };

    /**
     * With a null icon there is nothing to animate, so only the tip is refreshed. Otherwise the
     * animation is offset by the status bar height.
     */
    @Override public void startIconAnimation(final ImageView iv) {
        LogUtils.e("============startIconAnimation");
        if (mAnimationTool == null) {
            mAnimationTool = new AnimationTool(this);
        }
        if (iv == null) {
            refreshDownloadTip();
        } else {
            final int statusBarHeight = UITools.getSystemTitleBarHeight(HjStrategyEvaluatingDetailActivity.this);
            mAnimationTool.startIconAnimation(mDownloadAnimationView, iv, R.dimen.icon_size, 0, false,
                    statusBarHeight, mAnimationEndListener);
        }
    }

    /**
     * The tip is highlighted only when at least one download or pending update exists.
     */
    private void refreshDownloadTip() {
        final int count = getDownloadAndUpCount();
        if (count > 0) {
            mGameSearchView.setDownloadTip(getDownloadAndUpCount(), true);
        } else {
            mGameSearchView.setDownloadTip(getDownloadAndUpCount(), false);
        }
    }

    // 求下载和更新的个数和
    private int getDownloadAndUpCount() {
        return mApkDownloadManager.getTaskCount() + mApkUpgradeManager.getUpdateInfoNotInTaskCount();
    }

}
