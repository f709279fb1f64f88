/*
 * Drives a four-panel account screen that a RowMenuView switches between: an activities list
 * (index 0), a guess-you-like game list (1), a manager list (2) and a settings list (3). It also
 * shows the PSF account state and a QR code for downloading PSF. Network controllers report to
 * listener fields, which clear the request flags and post codes to mHandler. The handler is the
 * one place that touches views, and it draws a result only if currentView still names the panel
 * the data belongs to. mActivitiesList, mGameList and currentView are kept across recreation
 * through the saved-state bundle. Download-manager callbacks are turned into the raw message codes
 * 1, 2 and 3 and go through the same handler.
 */
package com.dorrerel.gamecenter.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.dorrerel.gamecenter.App;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.activity.AppManageActivity;
import com.dorrerel.gamecenter.activity.HomePageActivity;
import com.dorrerel.gamecenter.adapter.ActivitiesAdapter;
import com.dorrerel.gamecenter.adapter.GeneralListAdapter;
import com.dorrerel.gamecenter.adapter.ListNameArrowAdapter;
import com.dorrerel.gamecenter.adapter.SettingListAdapter;
import com.dorrerel.gamecenter.controller.ProtocolListener;
import com.dorrerel.gamecenter.controller.ReqActivitiesController;
import com.dorrerel.gamecenter.controller.ReqGuessYouLikesController;
import com.dorrerel.gamecenter.logic.DownloadAnimInterface;
import com.dorrerel.gamecenter.logic.PSFManager;
import com.dorrerel.gamecenter.protocol.Apps3;
import pada.juiselfupdate.protocol.Updater;
import com.dorrerel.gamecenter.ui.MyLoginProcessDialog;
import com.dorrerel.gamecenter.ui.widget.RowMenuView;
import com.dorrerel.gamecenter.ui.widget.UpdateDialog;
import com.dorrerel.gamecenter.utils.QRcodeUtils;
import com.dorrerel.gamecenter.utils.UITools;
import com.dorrerel.gamecenter.utils.UpdateManager;
import com.dorrerel.gamecenter.utils.UpdateUtils;
import com.dorrerel.padasf.sdk.aidl.PadaAidlManager;
import com.dorrerel.padasf.sdk.aidl.ReqLoginPSFListioner;
import com.dorrerel.padasf.sdk.entry.PsfUserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pada.juidownloadmanager.ApkInstalledManager;
import pada.juidownloadmanager.DownloadTask;
import pada.juidownloadmanager.IDownloadTaskStateListener;
import pada.juidownloadmanager.entry.LocalAppVerInfo;
import pada.juidownloadmanager.utils.PackageUtils;
import pada.juinet.report.ReportedManager;
import pada.util.LogUtils;
import pada.widget.PadaLoadingView;
import pada.widget.PadaToast;

/**
 * Acts as the menu's selection listener and as a download task listener. onAttach hands this
 * instance to the hosting HomePageActivity.
 */
public class PadaCoinFragment extends Fragment implements RowMenuView.onMenuSelectedListioner, IDownloadTaskStateListener {
    private boolean silenceLoginReq = true;

    /**
     * PSF 最低版本号
     */
    private final int MIN_PSF_VERSION_CODE = 410;
    private View mRootView;
    private ExpandableListView mActivityListView;
    private ListView mLikeListView;
    private ActivitiesAdapter mActivityAdapter;
    private View mParentActivityList;

    private GeneralListAdapter mAdapter;
    private PadaLoadingView mPadaLoadingView;

    private RowMenuView mLeftMenu;

    /**
     * Both lists are shared by the request callbacks, the handler and the saved state. They are
     * refilled in place on success, so their contents survive panel switches and a request is
     * needed only while a list is empty.
     */
    private ArrayList<Apps3.ActivityInfo> mActivitiesList = new ArrayList<Apps3.ActivityInfo>();
    private ArrayList<Apps3.AppInfo> mGameList = new ArrayList<Apps3.AppInfo>();

    /**
     * Each flag is set just before a controller request starts and cleared in every callback of
     * the matching listener. While it is true, a second request for that list is refused and the
     * panel shows the loading view instead.
     */
    private boolean isReqingGame = false;
    private boolean isReqingActivities = false;

    /**
     * Index of the visible panel: 0 activities, 1 guess-you-like, 2 manager, 3 settings. Data
     * messages for any other panel are dropped in the handler, and the value is persisted in
     * onSaveInstanceState.
     */
    private int currentView = 0;

    private ListView mLvManager;
    private ListView mLvSetting;
    private ListNameArrowAdapter mManagerAdapter;
    private List<Map> mManagerData;
    private SettingListAdapter mSettingAdapter;
    private UpdateDialog mUpdateDialog;
    private MyLoginProcessDialog mCheckingDialog;
    private View mEmptyView;
    private PSFManager mUserInfoManager;
    private View mNotLoginView;
    private View mLoginView;
    private TextView mTVAccountName;
    private TextView mTVParcoin;
    private PadaAidlManager mPSFLoginManager;
    private ImageView mBarCodeImg;
    /**
     * Initial text encoded into the QR code. reqPSFdownloadURL overwrites it when the server
     * answers, and setQrImage reads it on a worker thread.
     */
    private String PSF_DOWN_LOAD_URL = "http://fs1.download.example/M00/03/14/wKgFR1RsC4-EB6E4AAAAAMNbhcI738.apk";
    /**
     * The recharge intent pairs this custom action with the pay URI as its data.
     */
    private static final String RECHARGE_URL = "pada://padasf/pay";
    private static final String RECHARGE_ACTION = "com.dorrerel.payaction";
    private static final String PSF_PACKAGE_NAME = "com.dorrerel.padasf";


    /**
     * 请求猜你喜欢游戏的回调
     */
    private ProtocolListener.ReqGuessYouLikesListener mReqGuessYouLikesListener = new ProtocolListener.ReqGuessYouLikesListener() {
        // The flag is cleared before posting the error so that a retry from the error screen can
        // start a fresh request.
        @Override
        public void onNetError(int errCode, String errorMsg) {
            LogUtils.e("errCode: " + errCode + " errorMsg: " + errorMsg);
            isReqingGame = false;
            mHandler.sendEmptyMessage(MSG_NET_ERROR);
        }

        @Override
        public void onReqFailed(int statusCode, String errorMsg) {
            LogUtils.e("statusCode: " + statusCode + " errorMsg: " + errorMsg);
            isReqingGame = false;
            mHandler.sendEmptyMessage(MSG_NET_ERROR);
        }

        @Override
        public void onReqGuessYouLikesSucceed(List<Apps3.AppInfo> list, int backCode) {
            isReqingGame = false;
            // A 304 code while games are already cached keeps the old list and skips the redraw.
            // If nothing is cached yet, even a 304 copies the given list. Example: 5 cached games
            // with backCode 304 returns here; an empty cache with backCode 304 falls through and
            // fills the list.
            if (mGameList.size() > 0 && backCode == 304) {
                return;
            }
            // The existing ArrayList is cleared and refilled instead of replaced, so the field
            // keeps pointing at the same object that the adapter and the saved state use.
            mGameList.clear();
            mGameList.addAll(list);

            // Views are not touched here. MSG_GET_DATA is posted, and the handler shows the list
            // only if panel 1 is selected.
            mHandler.sendEmptyMessage(MSG_GET_DATA);
        }
    };
    private ApkInstalledManager mApkInstalledManager;
    /**
     * Scratch list reused by filterInstalledApp to collect games before they are removed.
     */
    private ArrayList<Apps3.AppInfo> installList = new ArrayList<Apps3.AppInfo>();
    // 请求猜你喜欢数据
    public static final int MSG_REQUEST_DATA = 1210;
    // 获取游戏信息
    public static final int MSG_GET_DATA = 1209;
    // 网络错误
    public static final int MSG_NET_ERROR = 1208;
    // 请求活动
    public static final int MSG_REQUEST_ACTIVITY_DATA = 1213;
    // 显示活动
    public static final int MSG_GET_ACTIVITY_DATA = 1211;
    // 网络错误
    public static final int MSG_NET_ACTIVITIES_ERROR = 1212;
    // 显示更新组件
    private static final int MSG_SHOW_UPDATE_DIALOG = 1203;
    // 显示Toast
    private static final int MSG_SHOWTOAST = 1204;
    public static final int MSG_SHOW_ABOUT_DIALOG = 1205;
    // 刷新游戏列表
    public static final int MSG_REFRESH_LIST = 1206;
    // 检查更新
    private static final int MSG_CHECK_UPDATE = 1202;
    // 检查更新结果
    private static final int MSG_DEAL_UPDATE_RESULT = 1215;
    // 登录成功
    public static final int MSG_LOGIN_SUCCESS = 1207;
    // 展示二维码
    private static final int MSG_SHOW_QR_CODE = 1214;
    // 开始检查更新
    public static final int MSG_CHECK_UPDATE_LOAD = 1201;
    // 登陆失败
    public static final int MSG_LOGIN_FAIL = 1216;
    /**
     * Set in onAttach, which runs before onCreate, where the adapters and managers are built from
     * it.
     */
    private Context mContext;
    private DownloadAnimInterface mIPadaAnimInterface;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // The host must be a HomePageActivity, or this cast throws a ClassCastException.
        if (activity != null) {
            ((HomePageActivity) activity).setPadaCoinFragment(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One column in portrait and two in landscape. onConfigurationChanged applies the same
        // rule again after rotation.
        mAdapter = new GeneralListAdapter(mContext,
                UITools.isPortrait() ? 1 : 2);
        mAdapter.setGameType(ProtocolListener.GAMES_TYPE.YOU_LIKE_GAMES_TYPE);
        mAdapter.setHandler(mHandler);
        mActivityAdapter = new ActivitiesAdapter(mContext);
        // The host activity must also implement DownloadAnimInterface. The handler's
        // MSG_START_ANIM case forwards icon animations to it.
        mIPadaAnimInterface = (DownloadAnimInterface) mContext;
        mApkInstalledManager = ApkInstalledManager.getInstance(mContext);
        // Restoring both lists lets a recreated fragment show cached panels without a network
        // round trip. The restored index is applied in onCreateView through setSelectedView.
        if (savedInstanceState != null) {
            mActivitiesList = (ArrayList<Apps3.ActivityInfo>) savedInstanceState.getSerializable("activity_list");
            mGameList = (ArrayList<Apps3.AppInfo>) savedInstanceState.getSerializable("related_game_list");

            currentView = savedInstanceState.getInt("currentView");
            // The request flags are not restored: requests in flight belonged to the previous
            // instance and its listeners.
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_pada_account_center, container, false);
        mLikeListView = (ListView) mRootView.findViewById(R.id.youlike);
        mLikeListView.setAdapter(mAdapter);
        mParentActivityList = mRootView.findViewById(R.id.parent_activity_list);
        mActivityListView = (ExpandableListView) mRootView.findViewById(R.id.activity_list);
        mEmptyView = mRootView.findViewById(R.id.empty);
        ((TextView) mRootView.findViewById(R.id.tip)).setText(R.string.no_activities);
        mActivityListView.setAdapter(mActivityAdapter);
        // Returning true consumes every group click, so together with expandGroup(0) below the
        // first group stays expanded and cannot be collapsed.
        mActivityListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        mActivityListView.expandGroup(0);

        mPadaLoadingView = (PadaLoadingView) mRootView.findViewById(R.id.loading);
        // The retry button reissues the request only for panels 0 and 1, which are the ones that
        // load from the network.
        mPadaLoadingView.setOnRetryListener(mIPadaListViewLoadingRetry);
        mLeftMenu = (RowMenuView) mRootView.findViewById(R.id.leftMenu);
        mBarCodeImg = (ImageView) mRootView.findViewById(R.id.img_qrcode);
        mUserInfoManager = PSFManager.getInstance();
        mNotLoginView = mRootView.findViewById(R.id.viewNoLogin);
        mLoginView = mRootView.findViewById(R.id.viewLogin);
        mTVAccountName = (TextView) mRootView.findViewById(R.id.tv_account_name);
        mTVParcoin = (TextView) mRootView.findViewById(R.id.tv_parcoin);
        mPSFLoginManager = PadaAidlManager.getInstance(getActivity());
        // The login listener is registered here before any login call, either from the login
        // button or from resumeView.
        mPSFLoginManager.setLoginListioner(mLoginListioner);
        mRootView.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, "pacoin", "login");
                // PSF is checked twice: first installed at any version (minimum 0), then installed
                // at MIN_PSF_VERSION_CODE or later. Any miss goes to the download flow. Example:
                // an installed version 400 passes the first check, fails the second against 410,
                // and calls dealDownloadPSF.
                if (PackageUtils.checkApkInstall(v.getContext(), PSF_APP_NAME, 0)) {
                    if (PackageUtils.checkApkInstall(v.getContext(), PSF_APP_NAME, MIN_PSF_VERSION_CODE)) {
                        // An explicit tap passes false, whereas resumeView passes true for its
                        // automatic login.
                        mPSFLoginManager.login(false);
                    } else {
                        PSFManager.getInstance().dealDownloadPSF(getActivity());
                    }
                } else {
                    PSFManager.getInstance().dealDownloadPSF(getActivity());
                }
            }
        });

        mRootView.findViewById(R.id.btn_recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a recent enough PSF, the pay URI is sent through the recharge action.
                // Otherwise the code tries PSF's launch intent, which getLaunchIntentForPackage
                // returns as null for a package with no launcher entry. Any exception from that
                // path is caught and only printed.
                if (PackageUtils.checkApkInstall(v.getContext(), PSF_APP_NAME, MIN_PSF_VERSION_CODE)) {
                    MobclickAgent.onEvent(mContext, "pacoin", "recharge");
                    Intent intent = new Intent();
                    intent.setAction(RECHARGE_ACTION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(RECHARGE_URL));
                    startActivity(intent);
                } else {
                    try {
                        PackageManager localPackageManager = getActivity().getPackageManager();
                        Intent intent = new Intent();
                        intent = localPackageManager.getLaunchIntentForPackage(PSF_APP_NAME);
                        App.getAppContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        mLeftMenu.setOnMenuSelectedListioner(this);
        // Selects the restored index, or 0 when there was no saved state.
        mLeftMenu.setSelectedView(currentView);

        // The QR code is drawn at once from the initial URL, then drawn again when
        // reqPSFdownloadURL receives the server URL.
        setQrImage();
        reqPSFdownloadURL();
        return mRootView;
    }


    /**
     * Reads the user cached in PSFManager by mLoginListioner. It shows either the name and coin
     * count, or the not-logged-in view with both fields cleared. It runs from the handler's login
     * cases, so view access stays on the handler's thread.
     */
    private void refreshPSFaccountView() {
        PsfUserInfo mUserInfo = mUserInfoManager.getUserInfo();
        if (null != mUserInfo) {
            mNotLoginView.setVisibility(View.GONE);
            mLoginView.setVisibility(View.VISIBLE);
            PsfUserInfo mPSFUserInfo = mUserInfoManager.getUserInfo();
            if (mPSFUserInfo != null) {
                mTVAccountName.setText(mPSFUserInfo.getUserName());
                mTVParcoin.setText(mPSFUserInfo.getParCoin() + "");
            }
        } else {
            mNotLoginView.setVisibility(View.VISIBLE);
            mLoginView.setVisibility(View.GONE);
            mTVAccountName.setText("");
            mTVParcoin.setText("");
        }

    }

    /**
     * On success the fetched URL replaces PSF_DOWN_LOAD_URL and the QR image is regenerated. On
     * failure the previous URL and image are kept.
     */
    private void reqPSFdownloadURL() {
        PSFManager.getInstance().reqPSFdownloadURL(getActivity(), new PSFManager.ReqDownloadUrlListener() {

            @Override
            public void onSuccess(String strUrl) {
                PSF_DOWN_LOAD_URL = strUrl;
                setQrImage();
                LogUtils.e("====ur=" + strUrl);
            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * QR encoding runs on a new thread, and the bitmap goes to the handler as MSG_SHOW_QR_CODE.
     * isInActivity is checked first because getResources needs an attached fragment. An encoding
     * or resource error is only printed, and the current image stays in place.
     */
    private void setQrImage() {
        new Thread() {
            public void run() {
                if (isInActivity()) {
                    try {
                        Bitmap bm = QRcodeUtils.createQRCode(PSF_DOWN_LOAD_URL, getResources().getDimensionPixelSize(
                                R.dimen.par_psf_download_qrcode_rect), 1);
                        if (bm != null) {
                            mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_QR_CODE, bm));
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                }
            }

            ;
        }.start();
    }

    private void showActivityView() {
        initActivityView();
    }

    /**
     * There are three cases. With cached activities the list is drawn at once. With none and no
     * request running, the list is hidden and a request starts, which shows loading. With none but
     * a request already running, loading is shown until MSG_GET_ACTIVITY_DATA arrives.
     */
    private void initActivityView() {
        if (mActivitiesList.size() > 0) {
            mPadaLoadingView.hide();
            mActivityAdapter.appendData(mActivitiesList, true);
            mParentActivityList.setVisibility(View.VISIBLE);
            mActivityListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        } else if (mActivitiesList.size() <= 0 && !isReqingActivities) {
            mParentActivityList.setVisibility(View.GONE);
            reqActivitiesList();
        } else {
            mPadaLoadingView.showLoading();
            mParentActivityList.setVisibility(View.GONE);
        }

    }

    /**
     * Same three cases as the activity panel. Cached games are not drawn directly: MSG_GET_DATA is
     * posted, so installed apps are filtered out on the same path a fresh result takes.
     */
    private void showLikeGameView() {
        if (mGameList.size() <= 0 && !isReqingGame) {
            reqGameList();
        } else if (mGameList.size() > 0) {
            mHandler.sendEmptyMessage(MSG_GET_DATA);
        } else {
            mPadaLoadingView.showLoading();
        }
    }

    /**
     * Used for a user-visible load, so it shows the loading view and hides the empty tip before
     * requesting. onResume calls reqActivities directly, which refreshes in the background without
     * changing the UI.
     */
    private void reqActivitiesList() {
        mPadaLoadingView.showLoading();
        mEmptyView.setVisibility(View.GONE);
        reqActivities();
    }

    /**
     * Public entry point. The flag makes overlapping calls, such as onResume during a running
     * load, start only one request.
     */
    public void reqActivities() {
        if (!isReqingActivities) {
            isReqingActivities = true;
            ReqActivitiesController controller = new ReqActivitiesController(mContext, 1, mReqActivitiesListener);
            controller.doRequest();
        }
    }

    /**
     * Each resume refreshes the login and update state and asks for activities again. A 304 answer
     * with data already cached is ignored by the listener.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumeView();
        reqActivities();
        LogUtils.e("onResume");
    }
    

    /**
     * When PSF meets the minimum version, a login is attempted with true and the result comes back
     * through mLoginListioner. Otherwise the not-logged-in view is forced. It also refreshes the
     * settings update icon and redraws any adapter that exists, which picks up download events
     * dropped while the fragment was hidden.
     */
    private void resumeView() {
        LogUtils.e("resumeView");
        if (PackageUtils.checkApkInstall(mContext, PSF_APP_NAME, MIN_PSF_VERSION_CODE)) {
            mPSFLoginManager.login(true);
        } else {
            mNotLoginView.setVisibility(View.VISIBLE);
            mLoginView.setVisibility(View.GONE);
            mTVAccountName.setText("");
            mTVParcoin.setText("");
        }
        mLeftMenu.setSettingUpdateIcon(UpdateManager.getInstance().showUpdateIcon());
        if (null != mSettingAdapter) {
            mSettingAdapter.notifyDataSetChanged();
        }
        if(null != mAdapter){
            mAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Runs resumeView again each time the hint turns true, so the account state is refreshed
     * whenever the page becomes visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.e("isVisibleToUser=" + isVisibleToUser);
        if (isVisibleToUser) {
            resumeView();
        }

    }

    private void reqGameList() {
        mPadaLoadingView.showLoading();
        reqGame();
    }

    /**
     * A new list of local app versions is built for each request, so apps installed since the last
     * request are included.
     */
    private void reqGame() {
        if (!isReqingGame) {
            isReqingGame = true;
            ReqGuessYouLikesController controller = new ReqGuessYouLikesController(mContext, generateLocalAppVer(),
                    mReqGuessYouLikesListener);
            controller.doRequest();
        }
    }

    /**
     * Copies each LocalAppVerInfo from ApkInstalledManager into an Apps3.LocalAppVer, in the same
     * order. It returns an empty list when no local apps are reported.
     */
    private ArrayList<Apps3.LocalAppVer> generateLocalAppVer() {
        List<LocalAppVerInfo> localAppVerInfos = mApkInstalledManager.getLocalAppsUpdateInfo();
        ArrayList<Apps3.LocalAppVer> localAppVers = new ArrayList<Apps3.LocalAppVer>();
        for (LocalAppVerInfo lai : localAppVerInfos) {
            Apps3.LocalAppVer.Builder builder = Apps3.LocalAppVer.newBuilder();
            builder.setPackName(lai.getPackName());
            builder.setSignCode(lai.getSignCode());
            builder.setVerName(lai.getVerName());
            builder.setVerCode(lai.getVerCode());
            localAppVers.add(builder.build());
        }
        return localAppVers;
    }

    /**
     * 过滤掉已安装的应用
     */
    private void filterInstalledApp() {
        installList.clear();
        for (Apps3.AppInfo info : mGameList) {
            if (mApkInstalledManager.isApkLocalInstalled(info.getPackName())) {
                installList.add(info);
            }
        }
        mGameList.removeAll(installList);
    }

    /**
     * The manager list is built lazily on first selection and reused afterwards.
     */
    private void showManagerView() {
        if (mManagerAdapter == null)
            initManagerView();
        mPadaLoadingView.hide();
        mLvManager.setVisibility(View.VISIBLE);
    }

    private void initManagerView() {
        mLvManager = (ListView) mRootView.findViewById(R.id.lv_manager);
        // Builds two rows, PSF and game management. Each row is a map with the keys lefttext,
        // showRightArrow and onclicklistioner, which ListNameArrowAdapter reads.
        mManagerAdapter = new ListNameArrowAdapter(getActivity()) {
            @Override
            public List generateData() {
                List list = new ArrayList();
                Map map = new HashMap();
                map.put("lefttext", getString(R.string.psf_app_name));
                map.put("showRightArrow", true);
                map.put("onclicklistioner", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(mContext, "gamecenter_pv");
                        ReportedManager.getInstance(mContext).reportDownload(60004, "", "", "", "", "");
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("manager_item_onclick", getString(R.string.psf_app_name));
                        MobclickAgent.onEvent(mContext, "pacoin", hashMap);

                        // Opening PSF from this row accepts any installed version (minimum 0),
                        // unlike login and recharge, which require MIN_PSF_VERSION_CODE.
                        if (PackageUtils.checkApkInstall(v.getContext(), PSF_APP_NAME, 0)) {
                            App.startAPP(PSF_APP_NAME);
                        } else {
                            PSFManager.getInstance().dealDownloadPSF(getActivity());
                        }
                    }
                });
                list.add(map);

                map = new HashMap();
                map.put("lefttext", getString(R.string.game_manage_label));
                map.put("showRightArrow", true);
                map.put("onclicklistioner", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(mContext, "gamecenter_pv");
                        ReportedManager.getInstance(mContext).reportDownload(60004, "", "", "", "", "");
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("manager_item_onclick", getString(R.string.game_manage_label));
                        MobclickAgent.onEvent(mContext, "pacoin", hashMap);
                        Intent intent = new Intent(v.getContext(), AppManageActivity.class);
                        startActivity(intent);
                    }
                });
                list.add(map);
                return list;
            }
        };
        mLvManager.setAdapter(mManagerAdapter);

    }

    /**
     * The settings list is also created once, on first selection.
     */
    private void showSettingView() {
        if (mSettingAdapter == null)
            initSettingView();
        mPadaLoadingView.hide();
        mLvSetting.setVisibility(View.VISIBLE);
    }

    private void initSettingView() {
        mLvSetting = (ListView) mRootView.findViewById(R.id.lv_setting);
        mSettingAdapter = new SettingListAdapter();
        // The handler's MSG_SHOW_UPDATE_DIALOG and MSG_DEAL_UPDATE_RESULT cases call
        // mSettingAdapter, so they rely on this adapter having been created.
        mSettingAdapter.setHandler(mHandler);
        mLvSetting.setAdapter(mSettingAdapter);
    }

    /**
     * Only the guess-you-like column count follows the new orientation. The cached data and other
     * panels are left as they are.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        mAdapter.setColumnCount(UITools.isPortrait() ? 1 : 2);
    }

    /**
     * Each case hides the other three panels, shows its own and stores the index, so async results
     * arriving later land only on the selected panel. The manager and settings lists are created
     * lazily, which is why every view is null-checked before it is hidden.
     */
    @Override
    public void onMenuSelected(int position, String lable) {
        MobclickAgent.onEvent(mContext, "gamecenter_pv");
        ReportedManager.getInstance(mContext).reportDownload(60004, "", "", "", "", "");
        switch (position) {

            case 0:
                currentView = 0;
                if (mLikeListView != null) {
                    mLikeListView.setVisibility(View.GONE);
                }
                if (mLvManager != null) {
                    mLvManager.setVisibility(View.GONE);
                }
                if (mLvSetting != null) {
                    mLvSetting.setVisibility(View.GONE);
                }
                showActivityView();
                reportData("活动");
                break;
            case 1:
                currentView = 1;
                if (mParentActivityList != null) {
                    mParentActivityList.setVisibility(View.GONE);
                }
                if (mLvManager != null) {
                    mLvManager.setVisibility(View.GONE);
                }
                if (mLvSetting != null) {
                    mLvSetting.setVisibility(View.GONE);
                }
                showLikeGameView();
                reportData("猜你喜欢");

                break;
            case 2:
                currentView = 2;
                if (mParentActivityList != null) {
                    mParentActivityList.setVisibility(View.GONE);
                }
                if (mLikeListView != null) {
                    mLikeListView.setVisibility(View.GONE);
                }
                if (mLvSetting != null) {
                    mLvSetting.setVisibility(View.GONE);
                }
                showManagerView();
                reportData("管理");
                break;
            case 3:
                currentView = 3;
                if (mParentActivityList != null) {
                    mParentActivityList.setVisibility(View.GONE);
                }
                if (mLikeListView != null) {
                    mLikeListView.setVisibility(View.GONE);
                }
                if (mLvManager != null) {
                    mLvManager.setVisibility(View.GONE);
                }
                showSettingView();
                reportData("设置");
                break;
        }
    }

    /**
     * Maps a panel index to its root view with the same mapping onMenuSelected uses. It returns
     * null for an unknown index or for a lazy list not built yet.
     */
    private View getCurrentView(int currentViewIndex) {
        View view = null;
        switch (currentViewIndex) {

            case 0:
                view = mParentActivityList;
                break;
            case 1:
                view = mLikeListView;
                break;
            case 2:
                view = mLvManager;
                break;
            case 3:
                view = mLvSetting;
                break;

        }
        return view;
    }


    /**
     * Sends the tab label under the key tab_onclick with the pacoin event.
     */
    private void reportData(String tab) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("tab_onclick", tab);
        MobclickAgent.onEvent(mContext, "pacoin", map);
    }


    /**
     * Saves exactly the three values that onCreate reads back: both lists and the panel index.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("activity_list", mActivitiesList);
        outState.putSerializable("related_game_list", mGameList);

        outState.putInt("currentView", currentView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Settings preferences are written out before the fragment pauses.
        App.getSettingContent().savePreferences();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 更新Download Task对象, 进度与文件大小相关
     */
    @Override
    public void onUpdateTaskProgress(DownloadTask task) {
        // Download events are forwarded only while the fragment is attached, visible and has its
        // adapter. Events dropped here are caught up by resumeView's notifyDataSetChanged when the
        // fragment becomes visible again.
        if (isInActivity() && task != null && mAdapter != null && isVisible()) {
            Message msg = Message.obtain();
            // 更新下载进度
            msg.what = 3;
            msg.obj = task;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 更新Download Task对象, 状态相关
     */
    @Override
    public void onUpdateTaskState(DownloadTask task) {
        if (isInActivity() && task != null && mAdapter != null && isVisible()) {
            Message msg = Message.obtain();
            // 更新下载状态
            msg.what = 1;
            msg.obj = task;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 本地所有task状态发生变化
     */
    @Override
    public void onUpdateTaskList(Object obj) {
        // Raw code 2 triggers a full notifyDataSetChanged of the game list.
        if (isInActivity() && mAdapter != null && isVisible()) {
            // 刷新列表
            mHandler.sendEmptyMessage(2);
        }
    }

    /**
     * True only while a host activity exists and is not finishing. Background callbacks use it as
     * a guard before touching resources or showing UI.
     */
    private boolean isInActivity() {
        return getActivity() != null && !getActivity().isFinishing();
    }

    /**
     * Public hook for install completion. It posts MSG_REFRESH_LIST so the finished task's row is
     * redrawn on the handler's thread.
     */
    public void apkInstallFinish(DownloadTask info) {
        if (mAdapter != null) {
            Message msg = Message.obtain();
            msg.what = MSG_REFRESH_LIST;
            msg.obj = info;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * A Handler made with no Looper argument binds to the Looper of the thread that creates the
     * fragment. Worker threads and network callbacks post here instead of touching views directly.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REQUEST_DATA:
                    // 请求猜你喜欢数据
                    reqGameList();
                    break;
                case MSG_REQUEST_ACTIVITY_DATA:
                    reqActivitiesList();
                    break;
                case MSG_GET_DATA:
                    // If the user has left panel 1, the message is dropped. The games stay cached
                    // and are drawn by showLikeGameView on the next visit.
                    if (currentView == 1) {
                        mPadaLoadingView.hide();
                        mLikeListView.setVisibility(View.VISIBLE);
                        filterInstalledApp();
                        mAdapter.appendData(mGameList, true);

                    }
                    break;
                case MSG_GET_ACTIVITY_DATA:
                    if (currentView == 0) {
                        mPadaLoadingView.hide();
                        mParentActivityList.setVisibility(View.VISIBLE);

                        mActivityAdapter.appendData(mActivitiesList, true);
                        // An empty successful result shows the no-activities tip set in
                        // onCreateView instead of an empty list.
                        if (mActivitiesList.size() == 0) {
                            mEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            mEmptyView.setVisibility(View.GONE);
                            mActivityListView.setVisibility(View.VISIBLE);
                        }

                    }

                    break;
                case MSG_NET_ERROR:
                    // The no-network state replaces the panel only when nothing is shown yet. A
                    // failed refresh over cached games keeps the old list visible.
                    if (currentView == 1 && (mAdapter == null || mAdapter.isEmpty())) {
                        mPadaLoadingView.showNoNetwork();
                        mLikeListView.setVisibility(View.GONE);
                    }
                    break;
                case MSG_NET_ACTIVITIES_ERROR:
                    if (currentView == 0
                            && (mActivitiesList == null || mActivitiesList.size() == 0)) {
                        mPadaLoadingView.showNoNetwork();
                        mParentActivityList.setVisibility(View.GONE);
                    }
                    break;

                case MSG_SHOW_UPDATE_DIALOG:
                    mSettingAdapter.notifyDataSetChanged();
                    // The sender must put an Updater.RspUpdate in obj, or this cast fails.
                    mUpdateDialog = new UpdateDialog(getActivity(), (Updater.RspUpdate) msg.obj);
                    mUpdateDialog.setListeners(mUpdateListener, mUpdateCancelListener);
                    mUpdateDialog.show();
                    break;

                case MSG_SHOWTOAST:
                    Bundle bundle = msg.getData();
                    String strMsg = bundle.getString("msg");
                    PadaToast.show(getActivity(), strMsg);
                    break;

                // The checking dialog is created once and reused. Both selfUpdate callbacks post
                // MSG_DEAL_UPDATE_RESULT: success with no obj, so no toast appears, and failure
                // with the message text as obj, which is shown as a toast.
                case MSG_CHECK_UPDATE_LOAD: {
                    if (mCheckingDialog == null) {
                        mCheckingDialog = new MyLoginProcessDialog(getActivity(), getString(R.string.checkupdate));
                    }
                    mCheckingDialog.show();
                    UpdateManager.getInstance().selfUpdate(getActivity(), new UpdateManager.UpdateListener() {

                        @Override
                        public void onSuccessed() {
                            mHandler.sendEmptyMessage(MSG_DEAL_UPDATE_RESULT);
                        }

                        @Override
                        public void onFailed(String msg) {
                            mHandler.sendMessage(mHandler.obtainMessage(MSG_DEAL_UPDATE_RESULT, msg));
                        }
                    });
                }

                    break;
                case MSG_REFRESH_LIST:
                    //安装成功时候刷新列表
                    mAdapter.updateDownloadState((DownloadTask) msg.obj);

                    break;
                case MSG_LOGIN_SUCCESS:
                    refreshPSFaccountView();

                    break;

                case MSG_LOGIN_FAIL:
                    refreshPSFaccountView();
                    break;

                case MSG_SHOW_QR_CODE:
                    Bitmap bm = (Bitmap) msg.obj;
                    if (null != bm) {
                        mBarCodeImg.setImageBitmap(bm);
                    }
                    break;

                case MSG_DEAL_UPDATE_RESULT:
                    // The update result may arrive after the host has finished, so the UI is
                    // touched only while still attached.
                    if (isInActivity()) {
                        mLeftMenu.setSettingUpdateIcon(UpdateManager.getInstance().showUpdateIcon());
                        mSettingAdapter.notifyDataSetChanged();
                        if (mCheckingDialog != null) {
                            mCheckingDialog.dismiss();
                        }
                        if (msg.obj != null) {
                            PadaToast.show(getActivity(), msg.obj.toString());
                        }
                    }
                    break;

                case ProtocolListener.MSG_START_ANIM:
                    // 开始图标动画
                    ImageView iv = (ImageView) msg.obj;
                    mIPadaAnimInterface.startIconAnimation(iv);
                    break;
                // Raw codes 1 to 3 come only from the download listener methods above and are
                // separate from the named MSG constants.
                case 1:
                    mAdapter.updateDownloadState((DownloadTask) msg.obj);
                    break;
                case 2:
                    mAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    DownloadTask task = (DownloadTask) msg.obj;
                    // Progress and file length are narrowed to int before they reach the adapter,
                    // together with the task's sign code and package name.
                    mAdapter.updateProgress(task.signCode, task.packageName, (int) (task.progress),
                            (int) task.fileLength);
                    break;
            }
        }

    };

    /**
     * 活动请求的回调
     */
    private ProtocolListener.ReqActivitiesListener mReqActivitiesListener = new ProtocolListener.ReqActivitiesListener() {
        @Override
        public void onNetError(int errCode, String errorMsg) {
            LogUtils.e("======mReqActivitiesListener onNetError errCode:" + errCode + "errorMsg: " + errorMsg);
            isReqingActivities = false;
            mHandler.sendEmptyMessage(MSG_NET_ACTIVITIES_ERROR);
        }

        @Override
        public void onReqFailed(int statusCode, String errorMsg) {
            LogUtils.e("======mReqActivitiesListener onReqFailed statusCode:" + statusCode + "errorMsg: " + errorMsg);
            isReqingActivities = false;
            mHandler.sendEmptyMessage(MSG_NET_ACTIVITIES_ERROR);
        }

        @Override
        public void onReqActivitiesSucceed(List<Apps3.ActivityInfo> list, int backCode) {
            isReqingActivities = false;
            // Same 304 rule as for games: cached activities are kept and no redraw is posted.
            if (mActivitiesList.size() > 0 && backCode == 304) {
                return;
            }
            mActivitiesList.clear();
            mActivitiesList.addAll(list);
            mHandler.sendEmptyMessage(MSG_GET_ACTIVITY_DATA);
        }
    };
    /**
     * Package name used for every PSF install check and launch in this class.
     */
    private String PSF_APP_NAME = PSF_PACKAGE_NAME;

    /**
     * Dismisses the update dialog if it is showing.
     */
    private final View.OnClickListener mUpdateListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
                mUpdateDialog.dismiss();
            }

            if (UpdateUtils.getUpdateState()) {
            }

        }
    };

    /**
     * Cancel only dismisses the dialog, so the update state and menu icon stay unchanged.
     */
    private final View.OnClickListener mUpdateCancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
                mUpdateDialog.dismiss();
            }
        }
    };


    /**
     * Success caches the user in the shared PSFManager before posting, so refreshPSFaccountView
     * reads it. Failure clears the cache, and the same refresh shows the not-logged-in view.
     * Cancel only logs and leaves the views unchanged.
     */
    private ReqLoginPSFListioner mLoginListioner = new ReqLoginPSFListioner() {

        @Override
        public void onSuccess(PsfUserInfo userInfo) {
            mUserInfoManager.setUserInfo(userInfo);
            mHandler.sendEmptyMessage(PadaCoinFragment.MSG_LOGIN_SUCCESS);
        }

        @Override
        public void onFail() {
            mUserInfoManager.setUserInfo(null);
            mHandler.sendEmptyMessage(MSG_LOGIN_FAIL);
        }

        @Override
        public void onCancel() {
            Log.d("ReqLoginPSFListioner", "REQ LOGIN CANCEL");
        }
    };

    /**
     * Retry reissues the request for the selected network panel. Panels 2 and 3 are local lists
     * with nothing to retry.
     */
    private PadaLoadingView.IPadaListViewLoadingRetry mIPadaListViewLoadingRetry = new PadaLoadingView.IPadaListViewLoadingRetry() {
        @Override
        public void onRetry() {
            if (currentView == 1) {
                mHandler.sendEmptyMessage(MSG_REQUEST_DATA);
            } else if (currentView == 0) {
                mHandler.sendEmptyMessage(MSG_REQUEST_ACTIVITY_DATA);
            }
        }
    };
}
