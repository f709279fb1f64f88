/*
 * Coordinates fetching, downloading and installing the payment package named by PSF_PACKAGE_NAME
 * through one shared instance. reqPSFdownloadURL asks a ReqNewestPadaAppController for the newest
 * package info. On success it stores that info and its pack URL, then notifies the caller.
 * startDownloadPSF later builds a download from the stored info. dealDownloadPSF looks up an
 * existing task for the package and, depending on its state, shows a progress toast, installs,
 * resumes, restarts or removes it, or asks before continuing on mobile data. With no task it opens
 * a DowloadPSFDialog.
 */
package com.dorrerel.gamecenter.logic;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.dorrerel.gamecenter.App;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.controller.ProtocolListener;
import com.dorrerel.gamecenter.controller.ReqNewestPadaAppController;
import com.dorrerel.gamecenter.protocol.Apps3;
import com.dorrerel.gamecenter.ui.NoWifiContinueDownloadDialog;
import com.dorrerel.gamecenter.ui.widget.DowloadPSFDialog;
import com.dorrerel.gamecenter.ui.widget.OnWifiClickListener;
import com.dorrerel.gamecenter.utils.Tools;
import com.dorrerel.padasf.sdk.entry.PsfUserInfo;

import pada.juidownloadmanager.ApkDownloadManager;
import pada.juidownloadmanager.DownloadTask;
import pada.juinet.APNUtil;
import pada.util.LogUtils;
import pada.widget.PadaToast;

/**
 * @Description 支付SF相关接口
 */
public class PSFManager {

    public static final String RECHARGE_ACTION = "com.dorrerel.payaction"; // 充值的Action
    public static final String RECHARGE_URL = "pada://padasf/pay"; // 支付页面的事件回溯
    public static final String PSF_PACKAGE_NAME = "com.dorrerel.padasf"; // 支付SF的包名

    /**
     * Fetched once in the constructor with the application context; dealDownloadPSF and the
     * continue-dialog callback both act on tasks through it.
     */
    private ApkDownloadManager mApkDownloadManager;

    private static PSFManager mInstance;
    /**
     * Null until setAppInfo or a successful reqPSFdownloadURL fills it; startDownloadPSF builds
     * its download info from this value.
     */
    private Apps3.RspNewestPadaApp mAppInfo;
    private String downloadUrl;
    private PsfUserInfo userInfo;

    public Apps3.RspNewestPadaApp getAppInfo() {
        return mAppInfo;
    }

    public void setAppInfo(Apps3.RspNewestPadaApp app) {
        mAppInfo = app;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public PsfUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(PsfUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    private PSFManager() {
        mApkDownloadManager = ApkDownloadManager.getInstance(App.getAppContext());
    }

    public interface ReqDownloadUrlListener {
        void onSuccess(String downloadUrl);

        void onFail();
    }

    /**
     * 获取单例
     */
    public synchronized static PSFManager getInstance() {
        if (mInstance == null) {
            mInstance = new PSFManager();
        }
        return mInstance;
    }

    /**
     * Needs mAppInfo to have been set beforehand, normally by reqPSFdownloadURL; it uses the
     * download manager for the passed context rather than the stored field.
     */
    public void startDownloadPSF(Context context) {
        ApkDownloadManager dm = ApkDownloadManager.getInstance(context);
        // 下载
        dm.startDownload(Tools.createDownloadInfo(mAppInfo));
    }

    /**
     * 下载支付
     */
    public void dealDownloadPSF(Activity act) {
        // The lookup is by package name, so any earlier download of this package is reused
        // whatever URL it came from.
        DownloadTask dinfo = mApkDownloadManager.getDownloadTaskByPackageName(PSF_PACKAGE_NAME);
        boolean bWifiToDownload = App.getSettingContent().getSettingData().bWifiToDownload;
        // Without a network, isNetworkAvailable has already shown the failure toast and no task is
        // touched.
        if (!isNetworkAvailable(act)) {
            return;
        }
        if (dinfo != null) {
            switch (dinfo.getState()) {
                // A task that is already queued or running is left alone; the user only gets the
                // loading tip.
                case PREPARING:
                case WAITING:
                case STARTED:
                case LOADING:
                    PadaToast.show(act, act.getString(R.string.download_psf_tip_loading));
                    break;
                case SUCCEEDED:
                    mApkDownloadManager.installDownload(dinfo);
                    break;
                // Interrupted tasks are resumed from their partial data, unless the wifi-only
                // setting is on and Tools.is3G reports true, in which case the user decides in a
                // dialog.
                case STOPPED:
                case FAILED_NETWORK:
                case FAILED_SERVER:
                case FAILED_NOFREESPACE:
                    if (bWifiToDownload && Tools.is3G(App.getAppContext())) {
                        showContinueDialog(act, dinfo);
                    } else {
                        mApkDownloadManager.resumeDownload(dinfo);
                        PadaToast.show(act, act.getString(R.string.download_psf_tip_loading));
                    }
                    break;
                // Broken or deleted tasks are restarted rather than resumed, with the same
                // wifi-only check first.
                case FAILED_BROKEN:
                case DELETED:
                    if (bWifiToDownload && Tools.is3G(App.getAppContext())) {
                        showContinueDialog(act, dinfo);
                    } else {
                        mApkDownloadManager.restartDownload(dinfo);
                        PadaToast.show(act, act.getString(R.string.download_psf_tip_loading));
                    }
                    break;
                // The task is removed without a new download, so the next call finds no task and
                // shows DowloadPSFDialog instead.
                case FAILED_NOEXIST:
                    mApkDownloadManager.removeDownload(dinfo);
                    break;
                default:
                    break;
            }
        } else {
            new DowloadPSFDialog(act).show();
        }
    }

    /**
     * Returns true when APNUtil reports a network; otherwise shows the net-failure toast and
     * returns false.
     */
    private boolean isNetworkAvailable(Context context) {
        boolean isOk = true;
        if (!APNUtil.isNetworkAvailable(context)) {
            isOk = false;
            PadaToast.show(context, context.getString(R.string.error_msg_net_fail));
        }
        return isOk;
    }

    private void showContinueDialog(Activity act, final DownloadTask dinfo) {
        NoWifiContinueDownloadDialog dialog = new NoWifiContinueDownloadDialog(act,
                R.style.MyDialog);
        dialog.setNoWifiContinueDownloadListener(new OnWifiClickListener.NoWifiContinueDownloadListener() {
            @Override
            public void NoWifiContinueListener(View v) {
                // The state is read again when the user confirms, so restart versus resume follows
                // the same split as dealDownloadPSF; unlike that path, no loading toast is shown
                // here.
                if (dinfo.getState() == DownloadTask.TaskState.FAILED_BROKEN || dinfo.getState() == DownloadTask.TaskState.DELETED) {
                    mApkDownloadManager.restartDownload(dinfo);
                } else {
                    mApkDownloadManager.resumeDownload(dinfo);
                }
            }
        });
        dialog.show();
    }

    /**
     * Both network errors and request failures reach the caller as onFail, and a null listener is
     * allowed on every path.
     */
    public void reqPSFdownloadURL(Context cxt, final ReqDownloadUrlListener listener) {
        ReqNewestPadaAppController controller = new ReqNewestPadaAppController(
                cxt, PSFManager.PSF_PACKAGE_NAME,
                new ProtocolListener.ReqNewestPadaAppListener() {
                    @Override
                    public void onNetError(int errCode, String errorMsg) {
                        if (listener != null) {
                            listener.onFail();
                        }
                    }

                    @Override
                    public void onReqFailed(int statusCode, String errorMsg) {
                        if (listener != null) {
                            listener.onFail();
                        }
                    }

                    @Override
                    public void onReqSucceed(Apps3.RspNewestPadaApp psfAppInfo) {
                        // The info and URL are stored before the listener runs, so a listener that
                        // calls startDownloadPSF from onSuccess uses the new values.
                        setAppInfo(psfAppInfo);
                        setDownloadUrl(psfAppInfo.getPackUrl());
                        if (listener != null) {
                            listener.onSuccess(psfAppInfo.getPackUrl());
                        }
                        LogUtils.e("====ur=" + psfAppInfo.getPackUrl());
                    }
                });
        // The request starts only here; constructing the controller alone sends nothing.
        controller.doRequest();
    }
}
