/*
 * Shows the detail page for one app: a header with icon, name, rating, size, download count and
 * tag labels, a single download button, and three tabs (details, related recommendations, user
 * comments) in a ViewPager. The app comes from the intent, either as a serialized extra or parsed
 * from a "/appinfo" URI, and handlerIntent then fills the header, builds the tabs and posts a
 * request for the app's detail. The network reply is handed to all three fragments and then to
 * mUiHandler, which runs every header update on the main thread. While the page is resumed, a
 * download listener forwards task events to two of the fragments and updates the header button.
 * Tasks are matched to the shown app by signCode, which holds the app ID as a string.
 */
package com.dorrerel.gamecenter.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zendalia.data.HjDataClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorrerel.gamecenter.App;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.controller.ProtocolListener;
import com.dorrerel.gamecenter.controller.ReqAppInfoDetailController;
import com.dorrerel.gamecenter.download.ApkUpgradeManager;
import com.dorrerel.gamecenter.fragment.AppInfoSoftWareDetailFragment;
import com.dorrerel.gamecenter.fragment.AppInfoUserCommentFragment;
import com.dorrerel.gamecenter.fragment.RelateRecommendFragment;
import com.dorrerel.gamecenter.logic.DisplayOptions;
import com.dorrerel.gamecenter.logic.DownloadAnimInterface;
import com.dorrerel.gamecenter.logic.SearchRecommendControllerManager;
import com.dorrerel.gamecenter.logic.entry.UriGroupElemInfo;
import com.dorrerel.gamecenter.protocol.Apps3;
import com.dorrerel.gamecenter.statistic.StatisticManager;
import com.dorrerel.gamecenter.ui.NoWifiContinueDownloadDialog;
import com.dorrerel.gamecenter.ui.NoWifiDialog;
import com.dorrerel.gamecenter.ui.widget.GameSearchView;
import com.dorrerel.gamecenter.ui.widget.HorizontalImageTextViews;
import com.dorrerel.gamecenter.ui.widget.OnWifiClickListener;
import com.dorrerel.gamecenter.ui.widget.PagerSlidingTabStrip;
import com.dorrerel.gamecenter.ui.widget.ProgressButton;
import com.dorrerel.gamecenter.ui.widget.RoundCornerImageView;
import com.dorrerel.gamecenter.utils.AnimationTool;
import com.dorrerel.gamecenter.utils.StringUtils;
import com.dorrerel.gamecenter.utils.Tools;
import com.dorrerel.gamecenter.utils.UITools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import pada.juidownloadmanager.ApkDownloadManager;
import pada.juidownloadmanager.ApkInstalledManager;
import pada.juidownloadmanager.DownloadTask;
import pada.juidownloadmanager.DownloadTaskStateListener;
import pada.juidownloadmanager.JuiDownloadService;
import pada.juidownloadmanager.entry.DownloadInfo;
import pada.juinet.APNUtil;
import pada.juinet.report.ReportedManager;
import pada.util.LogUtils;
import pada.widget.PadaLoadingView;
import pada.widget.PadaToast;

/**
 * As an InstallFinishListener it receives apkInstallFinish from the installed-app manager. As a
 * DownloadAnimInterface it runs the icon fly-to-tip animation through startIconAnimation.
 */
public class AppInfoActivity extends BaseSlideOutFragmentActivity implements
        ApkInstalledManager.InstallFinishListener, DownloadAnimInterface {

    private static final String TAG = "AppInfoActivity";

    public static final String APP_INFO_TAG = "appinfo_tag";
    public static final String APP_TYPE = "app_type";

    /**
     * What codes for mUiHandler. ProtocolListener.MSG_START_ANIM is handled in the same switch, so
     * its value must differ from these four.
     */
    private static final int MSG_REQUEST_DETAIL_DATA = 1000;
    private static final int MSG_GET_DETAIL = 1001;
    private static final int MSG_NET_ERROR = 1002;
    private static final int MSG_REFRESH_APP_DOWNLOAD_BTN = 2001;

    private final int mAppPosType = 0;

    private Context mContext;

    private RoundCornerImageView mAppIcon;
    private TextView mAppTitle;
    private RatingBar mAppRating;
    private TextView mAppDownload;
    private TextView mAppSize;
    private View mVertical_line;
    private ProgressButton mAppDownloadBtn;
    private TextView mTvTitle;

    /**
     * Passed by reference to the adapter, so clearing and refilling it in initFragments changes
     * the pages the adapter returns. Its order (detail, related, comments) must match the titles
     * in getPageTitle for positions 0, 1 and 2.
     */
    private final ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
    private AppInfoSoftWareDetailFragment mSoftWareDetailFragment;

    private RelateRecommendFragment mRelateRecommendFragment;

    private AppInfoUserCommentFragment mUserEvaluateFragment;

    private TabsViewPagerAdapter mTabsViewPagerAdapter;

    private PagerSlidingTabStrip mTabs;
    private ViewPager mViewPager;

    /**
     * mAppInfo is the app being shown and is replaced only when handlerIntent sees a different
     * app. mAppInfoDetail stays null until the server reply arrives, and MSG_NET_ERROR shows the
     * no-network view only while it is null.
     */
    private Apps3.AppInfo mAppInfo;
    private Apps3.AppDetail mAppInfoDetail;

    private HorizontalImageTextViews mAppTagFlagViews;

    // 渠道号
    private int chnNo = 0;

    private PadaLoadingView mPadaLoading;

    private StatisticManager mStatisticManager;

    private ApkInstalledManager mApkInstalledManager;
    private ApkDownloadManager mApkDownloadManager;
    private ApkUpgradeManager mApkUpgradeManager;

    // 下载动画的视图
    private ImageView mDownloadAnimationView;
    int progress = 0;
    private GameSearchView mGameSearchView;

    private AnimationTool mAnimationTool;

    /**
     * Bit masks tested against the detail's tag flag. For example, a flag of 0x05 sets
     * B_SAFTY_FLAG and B_FREE, so only the safety and free labels are shown.
     */
    private final int B_SAFTY_FLAG = 0x01;
    private final int B_NO_AD = 0x02;
    private final int B_FREE = 0x04;
    private final int B_AUTHORITY = 0x08;

    // 任务状态的监听器
    private final DownloadTaskStateListener downloadTaskStateListener = new DownloadTaskStateListener() {

        // Forwards every task change to the detail and related fragments. It then updates the
        // header button only when both the package name and the signCode match the shown app.
        @Override
        public void onUpdateTaskState(final DownloadTask dinfo) {
            if (mRelateRecommendFragment != null) {
                mRelateRecommendFragment.onUpdateTaskState(dinfo);
            }
            if (mSoftWareDetailFragment != null) {
                mSoftWareDetailFragment.onUpdateTaskState(dinfo);
            }

            if (dinfo.packageName.equals(mAppInfo.getPackName())
                    && dinfo.signCode.equals(String.valueOf(mAppInfo.getAppId()))) {
                LogUtils.e("实际更新状态的应用:" + dinfo.appName + "|应用编号:" + dinfo.signCode);
                if (dinfo.fileLength > 0) {
                    // The ratio is taken in double so that a partial download is not cut to 0
                    // before scaling. For example, 2,500,000 of 10,000,000 bytes gives 0.25 × 100
                    // = 25. The fileLength > 0 check avoids dividing by zero before the size is
                    // known.
                    int progress = (int) ((double) dinfo.progress / dinfo.fileLength * 100);
                    mAppDownloadBtn.setProgress(progress);
                }
                LogUtils.e("=========refresh above button state=" + dinfo.getState());

                // The state is set even when the length is still unknown, so the button can change
                // mode before any progress shows.
                mAppDownloadBtn.setState(dinfo.getState());
            }
        }

        /** 更新进度 **/
        @Override
        public void onUpdateTaskProgress(DownloadTask dinfo) {
            LogUtils.e("请求更新进度的应用:" + dinfo.appName + "|应用编号:" + dinfo.signCode);
            if (dinfo != null) {

                if (mRelateRecommendFragment != null) {
                    mRelateRecommendFragment.onUpdateTaskProgress(dinfo);
                }
                if (mSoftWareDetailFragment != null) {
                    mSoftWareDetailFragment.onUpdateTaskProgress(dinfo);
                }

                // Progress is matched on the signCode alone, while state changes also check the
                // package name.
                if (dinfo.signCode.equals(String.valueOf(mAppInfo.getAppId()))) {
                    LogUtils.e("实际更新进度的应用:" + dinfo.appName + "|应用编号:" + dinfo.signCode);

                    if (dinfo.fileLength > 0) {
                        int progress = (int) ((double) dinfo.progress / dinfo.fileLength * 100);
                        mAppDownloadBtn.setProgress(progress);
                    }
                }
            }
        }

        @Override
        public void onUpdateTaskList(Object object) {

            // The list-change event is passed on as null whatever object arrived, so the fragments
            // must refresh from their own data.
            if (mRelateRecommendFragment != null) {
                mRelateRecommendFragment.onUpdateTaskList(null);
            }
            if (mSoftWareDetailFragment != null) {
                mSoftWareDetailFragment.onUpdateTaskList(null);
            }
        }
    };

    /**
     * The retry button of the no-network view runs the whole detail request again, showing the
     * spinner first.
     */
    private final PadaLoadingView.IPadaListViewLoadingRetry mIPadaListViewLoadingRetry = new PadaLoadingView.IPadaListViewLoadingRetry() {
        @Override
        public void onRetry() {
            initRequestData();
        }
    };

    /**
     * Created while the activity is being built, so it is bound to the main thread. Network and
     * install callbacks post here so that views are touched only on that thread.
     */
    private final Handler mUiHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
            case MSG_REQUEST_DETAIL_DATA:
                reqAppDetailData();
                break;
            case MSG_GET_DETAIL:
                // The isFinishing guard skips view updates when a reply lands after the page has
                // begun to close.
                if (!isFinishing()) {
                    mPadaLoading.hide();
                    mViewPager.setVisibility(View.VISIBLE);
                    // Because the adapter returns POSITION_NONE, this rebuilds every tab's view
                    // from the detail the fragments just got.
                    mTabsViewPagerAdapter.notifyDataSetChanged();

                    String countString = "";
                    // If the amount formatter throws NumberFormatException, the raw download count
                    // is shown without the suffix.
                    try {
                        countString += StringUtils.amountToChineStr(mAppInfoDetail.getDownTimes())
                                + getString(R.string.app_detail_download_time_suffix);
                    } catch (NumberFormatException ot) {
                        countString += mAppInfoDetail.getDownTimes();
                        ot.printStackTrace();
                    }

                    mAppDownload.setText(countString);
                    mAppSize.setText(StringUtils.byteToString(mAppInfoDetail.getPackSize()));
                    mVertical_line.setVisibility(View.VISIBLE);
                    int appTabFlag = mAppInfoDetail.getAppTagFlag();
                    bindDataAppTabFlagView(appTabFlag);
                }
                break;
            case MSG_NET_ERROR:
                // A failed retry after a successful load leaves the loaded page in place rather
                // than hiding it.
                if (!isFinishing() && mAppInfoDetail == null) {
                    mViewPager.setVisibility(View.GONE);
                    mPadaLoading.showNoNetwork();
                }
                break;

            case MSG_REFRESH_APP_DOWNLOAD_BTN:
                if (!isFinishing()) {
                    bindDownLoadBtn(mAppDownloadBtn);
                }
                break;
            // 开始下载动画
            case ProtocolListener.MSG_START_ANIM:
                if (!isFinishing()) {
                    startIconAnimation(mAppIcon);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Both failure kinds lead to the same MSG_NET_ERROR handling. Success hands the detail to
     * setAppDetail, which leaves all view work to mUiHandler.
     */
    private final ProtocolListener.ReqAppDetailListener mReqAppInfoDetailListener = new ProtocolListener.ReqAppDetailListener() {
        @Override
        public void onNetError(final int errCode, final String errorMsg) {
            LogUtils.e("onNetError errCode: " + errCode + " errorMsg: " + errorMsg);
            mUiHandler.sendEmptyMessage(MSG_NET_ERROR);
        }

        @Override
        public void onReqFailed(final int statusCode, final String errorMsg) {
            LogUtils.e("onReqFailed errCode: " + statusCode + " errorMsg: " + errorMsg);
            mUiHandler.sendEmptyMessage(MSG_NET_ERROR);
        }

        @Override
        public void onReqAppInfoDetailSucceed(Apps3.AppDetail appInfo) {
            LogUtils.e("onReqAppInfoDetailSucceed " + appInfo + "mAppInfo.getAppId( )"
                    + mAppInfo.getAppId());
            setAppDetail(appInfo);
        }
    };

    /**
     * A new controller is built for each request, from the app ID, pack ID, package name and a
     * fixed 0, with mReqAppInfoDetailListener as the callback.
     */
    private void reqAppDetailData() {
        Log.e(TAG, mAppInfo.toString());
        ReqAppInfoDetailController controller = new ReqAppInfoDetailController(this,
                mAppInfo.getAppId(), mAppInfo.getPackId(), mAppInfo.getPackName(), 0,
                mReqAppInfoDetailListener);
        controller.doRequest();

    }

    /**
     * All three fragments must already exist. handlerIntent keeps that order by calling
     * initFragments before initRequestData. The fragments get the data before MSG_GET_DETAIL is
     * posted, so the tab rebuild it triggers sees the new detail.
     */
    private void setAppDetail(Apps3.AppDetail appDetail) {
        mAppInfoDetail = appDetail;
        mSoftWareDetailFragment.setData(mAppInfoDetail);

        mUserEvaluateFragment.setData(mAppInfoDetail);

        mRelateRecommendFragment.setData(mAppInfoDetail);

        mUiHandler.sendEmptyMessage(MSG_GET_DETAIL);
    }

    /**
     * Chooses one action for the header button: launch the installed app, drive the existing task
     * by its state, or start a new download. When the "Wi-Fi only" setting is on and the device is
     * on mobile data, a dialog is shown first.
     */
    private final View.OnClickListener mListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mAppInfo != null) {
                DownloadTask dinfo = mApkDownloadManager.getDownloadTaskBySignCode(String
                        .valueOf(mAppInfo.getAppId()));
                boolean bWifiToDownload = App.getSettingContent().getSettingData().bWifiToDownload;
                boolean isInstalled = mApkInstalledManager
                        .isApkLocalInstalled(mAppInfo.getPackName());
                boolean isNeedUpdate = mApkUpgradeManager.isNeedUpdate(mAppInfo.getPackName());

                // An installed app with no update pending is launched by its first class name.
                // This branch comes before the network check, so launching works offline.
                if(isInstalled&&!isNeedUpdate){
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setClassName(mAppInfo.getPackName(),
                            mApkInstalledManager.getFirstClassNameByPackageName(mAppInfo.getPackName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    return ;
                }
                
                // Every download action below needs a network; without one a toast is shown and
                // nothing changes.
                if(!isNetworkAvailable()){
                    return ;
                }
                
                if (dinfo != null) {

                    // A task that is pending or running is stopped, so the same button pauses it.
                    // A finished task is sent to install.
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

                    // 下载，续传，重传
                    case STOPPED:
                    case FAILED_NETWORK:
                    case FAILED_SERVER:
                    case FAILED_NOFREESPACE:
                        // Stopped and failed-but-resumable tasks keep their partial data, so they
                        // resume rather than restart, unless the Wi-Fi-only dialog must ask first.
                        if (bWifiToDownload && Tools.is3G(mContext)) {
                            showContinueDialog(dinfo);
                        } else {
                            mApkDownloadManager.resumeDownload(dinfo);
                        }
                        break;

                    // Broken or deleted files cannot be resumed and are downloaded again from the
                    // start.
                    case FAILED_BROKEN:
                    case DELETED:
                        if (bWifiToDownload && Tools.is3G(mContext)) {
                            showContinueDialog(dinfo);
                        } else {
                            mApkDownloadManager.restartDownload(dinfo);
                        }
                        break;

                    // A task whose file no longer exists is only removed from the list; the next
                    // click then finds no task and starts fresh.
                    case FAILED_NOEXIST:
                        mApkDownloadManager.removeDownload(dinfo);
                        break;
                    default:
                        break;
                    }
                } else {

                    // No task exists yet. The download start is reported in both branches, before
                    // the dialog or the actual start.
                    if (bWifiToDownload && Tools.is3G(mContext)) {
                        StatisticManager.getInstance().reportDownloadStart(mAppInfo.getAppId(),
                                mAppInfo.getPackId(), 0);
                        showOnWifiDialog(mAppInfo);
                    } else {
                        StatisticManager.getInstance().reportDownloadStart(mAppInfo.getAppId(),
                                mAppInfo.getPackId(), 0);

                        DownloadInfo downloadInfo = Tools.createDownloadInfo(mAppInfo,
                                StatisticManager.getInstance().reportPos(0));
                        mApkDownloadManager.startDownload(downloadInfo);
                        // The progress is reset so the button does not show an old value before
                        // the first progress event.
                        mAppDownloadBtn.setProgress(0);
                        // Message MSG_START_ANIM runs the icon animation on the handler, and
                        // refreshDownloadTip runs when the animation ends.
                        mUiHandler.sendEmptyMessage(ProtocolListener.MSG_START_ANIM);
                    }
                }
            }
        }
    };

    /**
     * When the icon animation ends, the download count badge in the search view is refreshed, so
     * the new task appears in the count only after the animation finishes.
     */
    private final AnimationTool.AnimationEndListener mAnimationEndListener = new AnimationTool.AnimationEndListener(){

        @Override
        public void onAnimationEnd() {
            refreshDownloadTip();
        }
        
    };
    
    /**
     * All setup is done in setupView, which onNewIntent reuses.
     */
    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_info_main);

        setupView();
    }

    /**
     * Runs on create and on each new intent. It fetches the three managers and the views again,
     * then hands off to handlerIntent, which decides whether anything must be reloaded.
     */
    private void setupView() {
        HjDataClient.getInstance(this).onMainActivityCreate();
        mApkInstalledManager = ApkInstalledManager.getInstance(App.getAppContext());
        mApkDownloadManager = JuiDownloadService.getDownloadManager(App.getAppContext());
        mApkUpgradeManager = ApkUpgradeManager.getInstance(App.getAppContext());

        mGameSearchView = (GameSearchView) findViewById(R.id.search_view);
        // TYPE_NULL keeps the soft keyboard from opening on the search field shown in this page's
        // header.
        mGameSearchView.getInputEdit().setInputType(InputType.TYPE_NULL);

        // 初始化上下文
        this.mContext = this;

        mDownloadAnimationView = (ImageView) findViewById(R.id.anim_view);

        mTvTitle = (TextView) findViewById(R.id.title);
        // The title works as a back button. It first records an analytics event and a report with
        // code 60004.
        mTvTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View arg0) {

                MobclickAgent.onEvent(AppInfoActivity.this, "gamecenter_pv");
                ReportedManager.getInstance(AppInfoActivity.this).reportDownload(
                        60004, "", "", "", "", "");
                AppInfoActivity.this.onBackPressed();
            }
        });

        mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        
        mTabs.setTabSelectTextColorResource(R.color.white);
        mTabs.setTextColorResource(R.color.pl_black);
        
        mViewPager = (ViewPager) findViewById(R.id.tab_pager);

        mViewPager.setVisibility(View.GONE);
        // With three tabs, a limit of 3 keeps every page alive when switching tabs.
        mViewPager.setOffscreenPageLimit(3);

        mPadaLoading = (PadaLoadingView) findViewById(R.id.pada_loading);
        mPadaLoading.setOnRetryListener(mIPadaListViewLoadingRetry);
        mStatisticManager = StatisticManager.getInstance();

        handlerIntent();
    }

    /**
     * setIntent must come before setupView so that getIntent in handlerIntent and handleAction
     * reads the new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        setupView();
    }

    /**
     * Takes the app from the "group_info" extra. If neither that nor "APPDETAIL" is present, it
     * parses the app from the intent URI. Because handleAction writes mAppInfo directly, the
     * previous value is saved and restored so the comparison below still checks against the app
     * currently shown.
     */
    private void handlerIntent() {
        Apps3.AppInfo mTempAppInfo = (Apps3.AppInfo) getIntent().getSerializableExtra("group_info");
        Apps3.AppDetail mTempAppDetail = (Apps3.AppDetail) getIntent().getSerializableExtra("APPDETAIL");

        if (mTempAppInfo == null && mTempAppDetail == null) {
            // 从 uri 解析出的应用信息作为新的应用信息
            Apps3.AppInfo previousAppInfo = mAppInfo;
            handleAction();
            mTempAppInfo = mAppInfo;
            mAppInfo = previousAppInfo;
        }
        // Everything is reloaded only for a different app. The detail is cleared so a network
        // error shows the no-network view again, and the same app passed again leaves the page as
        // it is.
        if (mAppInfo == null || !mAppInfo.equals(mTempAppInfo)) {
            Log.e(TAG, "===========start init appDETAILVIEW");
            mAppInfo = mTempAppInfo;
            mAppInfoDetail = null;

            mTvTitle.setText(mAppInfo.getShowName());
            initHeaderAppInfo(mAppInfo);
            initFragments();
            initRequestData();
        }
    }

    /**
     * Acts only on this activity's own action with a URI path of "/appinfo". It builds mAppInfo
     * from the URI and re-initializes App with the "chnNo" extra, which defaults to 0. In every
     * other case mAppInfo is left unchanged.
     */
    public void handleAction() {
        String action = getIntent().getAction();

        if (action != null && action.equals("com.dorrerel.gamecenter.activity.AppInfoActivity")) {

            Uri uri = getIntent().getData();
            if (uri != null && uri.getPath().equals("/appinfo")) {
                mAppInfo = Tools.createAppInfo(new UriGroupElemInfo(uri));

                chnNo = getIntent().getIntExtra("chnNo", 0);

                // 从应用详细跳转到应用详细，初始化一些参数
                App.init();
                App.initChnNo(chnNo);

            } else {
                LogUtils.e("uri is null");
            }
        }
    }

    /**
     * Each fragment is created only while its field is null, so a new intent reuses the existing
     * fragments. Only the detail fragment is given mUiHandler, so it can post messages such as
     * MSG_START_ANIM to this activity.
     */
    public void initFragments() {
        if (mSoftWareDetailFragment == null) {
            mSoftWareDetailFragment = new AppInfoSoftWareDetailFragment();
            mSoftWareDetailFragment.setHandler(mUiHandler);
        }

        if (mUserEvaluateFragment == null) {
            mUserEvaluateFragment = new AppInfoUserCommentFragment();
        }

        if (mRelateRecommendFragment == null) {
            mRelateRecommendFragment = new RelateRecommendFragment();
        }

        mFragmentList.clear();
        mFragmentList.add(mSoftWareDetailFragment);
        mFragmentList.add(mRelateRecommendFragment);
        mFragmentList.add(mUserEvaluateFragment);

        setViewPager();
    }

    /**
     * The adapter is built on the first call only: a new app's tabs are made again from its
     * detail when it comes (getItemPosition), not now from the last app's. The tabs are then bound
     * again to the pager.
     */
    public void setViewPager() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (mTabsViewPagerAdapter == null) {
            mTabsViewPagerAdapter = new TabsViewPagerAdapter(fragmentManager, mFragmentList);
            mViewPager.setAdapter(mTabsViewPagerAdapter);
        }
        mViewPager.setCurrentItem(0);

        // The 4 dp margin is converted to pixels for the screen; at a density of 2.0 that is 8 px
        // between pages.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        mViewPager.setPageMargin(pageMargin);

        // Bind the tabs to the ViewPager
        mTabs.setViewPager(mViewPager);
    }

    /**
     * Looks up the header views each time, since a new app reuses the same layout. The rating is
     * half the recommend level, so a level of 8 shows four stars.
     */
    private void initHeaderAppInfo(final Apps3.AppInfo appInfo) {
        mAppIcon = (RoundCornerImageView) findViewById(R.id.app_icon);

        mAppTitle = (TextView) findViewById(R.id.app_name);
        mAppRating = (RatingBar) findViewById(R.id.app_rating);
        mAppDownload = (TextView) findViewById(R.id.app_download);
        mAppSize = (TextView) findViewById(R.id.app_size);
        mVertical_line = findViewById(R.id.vertical_line);
        mAppDownloadBtn = (ProgressButton) findViewById(R.id.download);
        mAppTagFlagViews = (HorizontalImageTextViews) findViewById(R.id.appTabFlag);
        mAppTitle.setText(appInfo.getShowName());
        mAppRating.setRating(appInfo.getRecommLevel() / 2);
        ImageLoader.getInstance().displayImage(appInfo.getIconUrl(), mAppIcon,
                DisplayOptions.optionsIcon);

        bindDownLoadBtn(mAppDownloadBtn);
    }

    /**
     * State priority is: an existing task sets progress and state; otherwise an installed app
     * shows UPDATE or INSTALLED; otherwise NOTSTART. The parameter hides the field of the same
     * name, and mAppInfo must be set or nothing is bound.
     */
    private void bindDownLoadBtn(ProgressButton mAppDownloadBtn) {
        if (mAppInfo != null) {
            mAppDownloadBtn.setOnClickListener(mListener);

            DownloadTask dinfo = mApkDownloadManager.getDownloadTaskBySignCode(String
                    .valueOf(mAppInfo.getAppId()));

            if (dinfo != null) {
                if (dinfo.fileLength > 0) {
                    int progress = (int) ((double) dinfo.progress / dinfo.fileLength * 100);
                    mAppDownloadBtn.setProgress(progress);
                }
                mAppDownloadBtn.setState(dinfo.getState());

            } else if (mApkInstalledManager.isApkLocalInstalled(mAppInfo.getPackName())) {

                if (mApkUpgradeManager.isNeedUpdate(mAppInfo.getPackName())) {
                    mAppDownloadBtn.setState(DownloadTask.TaskState.UPDATE);
                } else {
                    mAppDownloadBtn.setState(DownloadTask.TaskState.INSTALLED);
                }
            } else {
                mAppDownloadBtn.setState(DownloadTask.TaskState.NOTSTART);
            }
        }
    }

    /**
     * Builds one map per set bit, with a drawable resource ID under "imageUrl" and a label under
     * "name", in the order safety, no ad, free, authority. A flag of 0 gives an empty list, which
     * clears the labels.
     */
    private void bindDataAppTabFlagView(final int appTagFlag) {
        LogUtils.e("==appTagFlag=" + appTagFlag);
        List<Map> list = new ArrayList<Map>();

        if ((appTagFlag & B_SAFTY_FLAG) == B_SAFTY_FLAG) {
            Map m = new HashMap();
            m.put("imageUrl", R.drawable.icon_safety);
            m.put("name", getString(R.string.app_lable_safety));
            list.add(m);
        }
        if ((appTagFlag & B_NO_AD) == B_NO_AD) {
            Map m = new HashMap();
            m.put("imageUrl", R.drawable.icon_no_ad);
            m.put("name", getString(R.string.app_lable_no_ad));
            list.add(m);
        }
        if ((appTagFlag & B_FREE) == B_FREE) {
            Map m = new HashMap();
            m.put("imageUrl", R.drawable.icon_free);
            m.put("name", getString(R.string.app_lable_free));
            list.add(m);
        }

        if ((appTagFlag & B_AUTHORITY) == B_AUTHORITY) {
            Map m = new HashMap();
            m.put("imageUrl", R.drawable.icon_authority);
            m.put("name", getString(R.string.app_lable_authority));
            list.add(m);
        }
        mAppTagFlagViews.setItemDatas(list);

    }

    /**
     * The request is posted instead of called directly, so it runs after the loading view is shown
     * and after the current message has finished.
     */
    private void initRequestData() {
        mPadaLoading.showLoading();
        mUiHandler.sendEmptyMessage(MSG_REQUEST_DETAIL_DATA);
    }

    /**
     * Listeners are registered on every resume, and the badge is refreshed. batchUpdateTasksState
     * runs before the button is rebound, so changes made while the page was paused show at once.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        ReportedManager.getInstance(AppInfoActivity.this).reportDownload(
                60006, "enter", "AppInfoActivity", "", "", "");

        mApkDownloadManager.registerListener(downloadTaskStateListener);
        mApkInstalledManager.addInstallListener(this);

        refreshDownloadTip();

        mApkDownloadManager.batchUpdateTasksState();
        bindDownLoadBtn(mAppDownloadBtn);
    }

    /**
     * Only the download listener is removed here, so progress arrives only while the page is in
     * front. The install listener stays until onDestroy.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        ReportedManager.getInstance(this).reportDownload(
                60006, "exit", "AppInfoActivity", "", "", "");

        mApkDownloadManager.unregisterListener(downloadTaskStateListener);

    }

    /**
     * Pages come straight from the shared mFragmentList; getItem returns null when the list is
     * empty.
     */
    public class TabsViewPagerAdapter extends FragmentPagerAdapter {

        private final ArrayList<Fragment> mList;

        public TabsViewPagerAdapter(final FragmentManager fm, final ArrayList<Fragment> list) {
            super(fm);
            mList = list;
        }

        @Override
        public Fragment getItem(final int position) {
            return mList.size() > 0 ? mList.get(position) : null;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        // notifyDataSetChanged on a new detail makes each tab's view again from the new data
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Titles follow the fragment order in mFragmentList and are uppercased in the default
         * locale. Any position other than 0, 1 or 2 gets null.
         */
        @Override
        public CharSequence getPageTitle(final int position) {
            String title = null;
            Locale l = Locale.getDefault();

            switch (position) {
            case 0:
                title = getString(R.string.app_info_navigation_software_detail_tab_title)
                        .toUpperCase(l);
                break;
            case 1:
                title = getString(R.string.relate_recommend).toUpperCase(l);
                break;

            case 2:
                title = getString(R.string.app_info_navigation_user_evaluate_tab_title)
                        .toUpperCase(l);
                break;

            default:
                break;
            }
            return title;
        }
    }

    /**
     * On confirm it uses the same split as the click handler: restart for broken or deleted files,
     * otherwise resume. The state is read at confirm time, not when the dialog opened.
     */
    private void showContinueDialog(final DownloadTask dinfo) {
        NoWifiContinueDownloadDialog dialog = new NoWifiContinueDownloadDialog(mContext,
                R.style.MyDialog);
        dialog.setNoWifiContinueDownloadListener(new OnWifiClickListener.NoWifiContinueDownloadListener() {

            @Override
            public void NoWifiContinueListener(View v) {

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
     * The download is queued only when the dialog's confirm button is pressed. Closing the dialog
     * any other way adds no task.
     */
    private void showOnWifiDialog(final Apps3.AppInfo info) {
        NoWifiDialog dialog = new NoWifiDialog(mContext, R.style.MyDialog);
        dialog.setKnowBtnOnClickListener(new NoWifiDialog.KnowBtnOnClickListener() {
            @Override
            public void onKnowClickListener(final View v) {
                addTaskToDownLoadList(info);
            }
        });
        dialog.show();
    }

    /**
     * Starts the download, then on a background thread waits 500 ms. It then looks the task up by
     * app ID and stops it, leaving it in the download list in a stopped state.
     */
    private void addTaskToDownLoadList(final Apps3.AppInfo info) {

        mApkDownloadManager.startDownload(Tools.createDownloadInfo(info,
                StatisticManager.getInstance().reportPos(0)));

        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                DownloadTask dinfo = mApkDownloadManager.getDownloadTaskBySignCode(String
                        .valueOf(info.getAppId()));
                mApkDownloadManager.stopDownload(dinfo);
            }
        }.start();

    }

    /**
     * Shows the network-failure toast as a side effect whenever it returns false.
     */
    private boolean isNetworkAvailable() {
        boolean flag = true;
        if (!APNUtil.isNetworkAvailable(mContext)) {
            PadaToast.show(mContext, AppInfoActivity.this.getString(R.string.error_msg_net_fail));
            flag = false;
        }
        return flag;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The signCode is parsed as an int for the upgrade manager, so it must be numeric. The button
     * refresh is posted to mUiHandler and applies only to the shown app. Both fragments are told
     * about every finished install.
     */
    @Override
    public void apkInstallFinish(DownloadTask task) {
        if(task != null && mAppInfo != null){
            mApkUpgradeManager.removeUpdateApp(
                    Integer.parseInt(task.signCode),
                    task.packageName);
            if(task.signCode.equals(String.valueOf(mAppInfo.getAppId()))){
                Message msg = Message.obtain();
                msg.what = MSG_REFRESH_APP_DOWNLOAD_BTN;
                msg.obj =task;
                mUiHandler.sendMessage(msg);
            }
            if(mRelateRecommendFragment!=null){
                mRelateRecommendFragment.apkInstallFinish(task);
            }
            if(mSoftWareDetailFragment!=null){
                mSoftWareDetailFragment.apkInstallFinish(task);
            }
        }
    }

    /**
     * The badge count is the number of download tasks plus updates that have no task. For example,
     * 2 tasks and 1 pending update show 3 with the flag set to true; a total of 0 passes false.
     */
    private void refreshDownloadTip() {
        int count = getDownloadAndUpCount();
        if (count > 0) {
            mGameSearchView.setDownloadTip(getDownloadAndUpCount(), true);
        } else {
            mGameSearchView.setDownloadTip(getDownloadAndUpCount(), false);
        }
    }

    private int getDownloadAndUpCount() {
        return mApkDownloadManager.getTaskCount()
                + mApkUpgradeManager.getUpdateInfoNotInTaskCount();
    }

    /**
     * Removes the install listener added in onResume and detaches the search view from
     * SearchRecommendControllerManager.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mApkInstalledManager.removeInstallListener(this);
        SearchRecommendControllerManager.getInstance(this).removeSearchView(mGameSearchView);
    }

    /**
     * initFragments creates a fragment only when its field is null, so a fragment set here is the
     * one put into the tabs on the next initFragments.
     */
    public void setmSoftWareDetailFragment(AppInfoSoftWareDetailFragment mSoftWareDetailFragment) {
        this.mSoftWareDetailFragment = mSoftWareDetailFragment;
    }

    public void setmUserEvaluateFragment(AppInfoUserCommentFragment mUserEvaluateFragment) {
        this.mUserEvaluateFragment = mUserEvaluateFragment;
    }

    public void setRelateRecommendFragment(final RelateRecommendFragment fragment) {
        mRelateRecommendFragment = fragment;
    }

    /**
     * 应用下载动画
     */
    @Override
    public void startIconAnimation(ImageView iv) {
        // AnimationTool is created once and reused. With no source view, only the badge is
        // refreshed. Otherwise the icon flies into mDownloadAnimationView, offset by the status
        // bar height, and mAnimationEndListener refreshes the badge when it ends.
        if (mAnimationTool == null) {
            mAnimationTool = new AnimationTool(this);
        }
        if (iv == null) {
            refreshDownloadTip();
        } else {
            int statusBarHeight = UITools.getSystemTitleBarHeight(this);
            mAnimationTool.startIconAnimation(mDownloadAnimationView, iv, R.dimen.icon_size, 0,
                    false, statusBarHeight, mAnimationEndListener);
        }
    }
}
