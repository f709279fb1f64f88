/*
 * A download button for the app detail screen that both shows and drives one app's download. A
 * click reads the app detail stored in the view's tag and asks the shared download, installed and
 * upgrade managers about that app. It then launches, pauses, resumes, restarts, installs, removes
 * or starts a download. The owning screen pushes state and progress back through setState and
 * setProgress, which only repaint the button. When the wifi-only setting is on and the device is
 * on 3G, a confirmation dialog stands between the click and any resume, restart or new download.
 */
package com.dorrerel.gamecenter.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.dorrerel.gamecenter.App;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.controller.ProtocolListener;
import com.dorrerel.gamecenter.download.ApkUpgradeManager;
import com.dorrerel.gamecenter.protocol.Apps3;
import com.dorrerel.gamecenter.statistic.StatisticManager;
import com.dorrerel.gamecenter.ui.NoWifiContinueDownloadDialog;
import com.dorrerel.gamecenter.ui.NoWifiDialog;
import com.dorrerel.gamecenter.utils.Tools;

import pada.juidownloadmanager.ApkDownloadManager;
import pada.juidownloadmanager.ApkInstalledManager;
import pada.juidownloadmanager.DownloadTask;
import pada.juidownloadmanager.entry.DownloadInfo;
import pada.juinet.APNUtil;
import pada.widget.PadaToast;

/**
 * 应用详情页下方的下载进度条状按钮
 */
public class BottomProgressButton extends Button {

    private ApkDownloadManager mApkDownloadManager;
    private Context mContext;
    /**
     * Supplied by the owner through setHandler. A fresh download posts MSG_START_ANIM to it, so it
     * must be set before the button is clicked for an app that has no task yet.
     */
    private Handler mHandler;
    private ApkInstalledManager mApkInstalledManager;
    private ApkUpgradeManager mApkUpgradeManager;

    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    /**
     * Every constructor ends here. The click listener is attached once, and the three manager
     * singletons are fetched from the given context.
     */
    public BottomProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setOnClickListener(mListener);
        mApkDownloadManager = ApkDownloadManager.getInstance(context);
        mApkInstalledManager = ApkInstalledManager.getInstance(context);
        mApkUpgradeManager = ApkUpgradeManager.getInstance(context);
    }

    public BottomProgressButton(Context context, AttributeSet attrs) {
        // Falls back to the progressButtonStyle theme attribute as the default style.
        this(context, attrs, R.attr.progressButtonStyle);
    }

    public BottomProgressButton(Context context) {
        this(context, null);
    }


    private final OnClickListener mListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The app detail must be stored under tag_appinfo on the clicked view; without it the
            // click is ignored.
            Apps3.AppDetail mAppInfo = (Apps3.AppDetail) v.getTag(R.id.tag_appinfo);
            if (mAppInfo == null)
                return;
            // Tasks are looked up by the app id as a string; null means no task exists for this
            // app, which leads to the fresh-download branch below.
            DownloadTask dinfo = mApkDownloadManager.getDownloadTaskBySignCode(String.valueOf(mAppInfo.getAppId()));
            boolean bWifiToDownload = App.getSettingContent().getSettingData().bWifiToDownload;
            boolean isInstalled = mApkInstalledManager.isApkLocalInstalled(mAppInfo.getPackName());
            boolean isNeedUpdate = mApkUpgradeManager.isNeedUpdate(mAppInfo.getPackName());
            // Launching comes before the network check, so an installed, up-to-date app opens even
            // offline. Its entry activity is the first class name the installed manager reports
            // for the package.
            if (isInstalled && !isNeedUpdate) {//已安装并且没有更新的
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName(mAppInfo.getPackName(), mApkInstalledManager.getFirstClassNameByPackageName(mAppInfo.getPackName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                return;
            }
            // Every remaining path needs a connection; isNetworkAvailable has already shown the
            // error toast, so the click just ends.
            if (!isNetworkAvailable()) {
                return;
            }
            if (dinfo != null) {
                // Active states pause the task and SUCCEEDED installs it. STOPPED and the network,
                // server and space failures resume it, FAILED_BROKEN and DELETED restart it, and
                // FAILED_NOEXIST removes it. Any state not listed falls through with no action.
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
                        //在wifi下下载文件为3G网络则弹出提示框
                        if (bWifiToDownload && Tools.is3G(mContext)) {
                            // The dialog's confirm callback re-reads the task state, so this one
                            // helper serves both the resume branch here and the restart branch
                            // below.
                            showContinueDialog(dinfo);
                            break;
                        }
                        mApkDownloadManager.resumeDownload(dinfo);
                        break;
                    case FAILED_BROKEN:
                    case DELETED:
                        if (bWifiToDownload && Tools.is3G(mContext)) {
                            showContinueDialog(dinfo);
                            break;
                        }
                        mApkDownloadManager.restartDownload(dinfo);
                        break;
                    case FAILED_NOEXIST:
                        mApkDownloadManager.removeDownload(dinfo);
                        break;
                }
            } else {
                //在wifi下下载文件为3G网络则弹出提示框
                if (bWifiToDownload && Tools.is3G(mContext)) {
                    // Confirming this dialog goes through addTaskToDownLoadList, which leaves the
                    // new task stopped rather than running.
                    showOnWifiDialog(mAppInfo);
                } else {
                    // With no prompt needed, the start is reported at position 0 and the download
                    // begins. The button shows the connecting text until setState repaints it, and
                    // the handler is told to start the animation.
                    StatisticManager.getInstance().reportDownloadStart(mAppInfo.getAppId(), mAppInfo.getPackId(), 0);
                    DownloadInfo downloadInfo = Tools.createDownloadInfo(mAppInfo, StatisticManager.getInstance().reportPos(0));
                    mApkDownloadManager.startDownload(downloadInfo);
                    setText(R.string.connectting);
                    mHandler.sendEmptyMessage(ProtocolListener.MSG_START_ANIM);
                }
            }
        }
    };

    /**
     * Shows the network error toast and returns false when no connection exists, so callers only
     * need to return.
     */
    private boolean isNetworkAvailable() {
        if (!APNUtil.isNetworkAvailable(mContext)) {
            PadaToast.show(mContext, mContext.getString(R.string.error_msg_net_fail));
            return false;
        }

        return true;
    }

    private void showContinueDialog(final DownloadTask dinfo) {
        final NoWifiContinueDownloadDialog noWifiContinueDownloadDialog = new NoWifiContinueDownloadDialog(mContext, R.style.MyDialog);
        noWifiContinueDownloadDialog.setNoWifiContinueDownloadListener(new OnWifiClickListener.NoWifiContinueDownloadListener() {
            @Override
            public void NoWifiContinueListener(View view) {
                // The state is read when the user confirms, not when the dialog opened: broken or
                // deleted tasks restart, and any other state resumes.
                if (dinfo.getState() == DownloadTask.TaskState.FAILED_BROKEN ||
                        dinfo.getState() == DownloadTask.TaskState.DELETED) {
                    mApkDownloadManager.restartDownload(dinfo);
                    return;
                }
                mApkDownloadManager.resumeDownload(dinfo);
            }
        });
        noWifiContinueDownloadDialog.show();
    }

    private void showOnWifiDialog(final Apps3.AppDetail info) {
        final NoWifiDialog noWifiDialog = new NoWifiDialog(mContext, R.style.MyDialog);
        noWifiDialog.setKnowBtnOnClickListener(new NoWifiDialog.KnowBtnOnClickListener() {
            @Override
            public void onKnowClickListener(View view) {
                addTaskToDownLoadList(info);
            }
        });
        noWifiDialog.show();
    }

    /**
     * Reports and starts the download. A background thread then waits 500 ms, looks the task up
     * again by its app id key and stops it, so the task ends up in the download list in a stopped
     * state.
     */
    private void addTaskToDownLoadList(final Apps3.AppDetail info) {
        StatisticManager.getInstance().reportDownloadStart(info.getAppId(), info.getPackId(), 0);
        mApkDownloadManager.startDownload(Tools.createDownloadInfo(info, StatisticManager.getInstance().reportPos(0)));
        new Thread() {
            public void run() {
                try {
                    // The delay separates starting the task from looking it up. If the sleep is
                    // interrupted, the trace is printed and the lookup runs early.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                DownloadTask dinfo = mApkDownloadManager.getDownloadTaskBySignCode(String.valueOf(info.getAppId()));
                mApkDownloadManager.stopDownload(dinfo);
            }
        }.start();
    }

    /**
     * Only repaints the button; the download task itself is not touched.
     */
    public void setState(DownloadTask.TaskState state) {
        changeBackground(state);
    }

    /**
     * Shows the value as a percentage, e.g. 42 becomes "42%". No range check is made.
     */
    public void setProgress(int progress) {
        this.setText(progress + "%");
    }

    /**
     * STARTED and LOADING leave the text alone, so the percentage from setProgress stays visible.
     * INSTALLING changes only the text. Text colour is set only by INSTALLED (gray) and UPDATE
     * (white), so every other state keeps whichever colour was applied last.
     */
    private void changeBackground(DownloadTask.TaskState state) {
        switch (state) {
            case PREPARING:
                this.setBackgroundResource(R.drawable.yellow_bnt_selector);
                this.setText(mContext.getString(R.string.connectting));
                break;
            case WAITING:
                this.setBackgroundResource(R.drawable.yellow_bnt_selector);
                this.setText(mContext.getString(R.string.waiting));
                break;
            case STARTED:
            case LOADING:
                this.setBackgroundResource(R.drawable.yellow_bnt_selector);
                break;
            case SUCCEEDED:
                this.setBackgroundResource(R.drawable.blue_btn_selector);
                this.setText(mContext.getString(R.string.app_install));
                break;
            case STOPPED:
                this.setBackgroundResource(R.drawable.blue_btn_selector);
                this.setText(mContext.getString(R.string.app_resume));
                break;

            case FAILED_NETWORK:
                this.setBackgroundResource(R.drawable.green_btn_selector);
                this.setText(mContext.getString(R.string.app_retry));
                break;
            case FAILED_SERVER:
                this.setBackgroundResource(R.drawable.green_btn_selector);
                this.setText(mContext.getString(R.string.app_retry));
                break;
            case FAILED_NOFREESPACE:
                this.setBackgroundResource(R.drawable.green_btn_selector);
                this.setText(mContext.getString(R.string.app_retry));
                break;
            case FAILED_BROKEN:
                this.setBackgroundResource(R.drawable.green_btn_selector);
                this.setText(mContext.getString(R.string.app_redownload));
                break;
            case DELETED:
                this.setBackgroundResource(R.drawable.green_btn_selector);
                this.setText(mContext.getString(R.string.app_redownload));
                break;
            case FAILED_NOEXIST:
                this.setBackgroundResource(R.drawable.red_bnt_selector);
                this.setText(mContext.getString(R.string.app_delete));
                break;
            case INSTALLING:
                this.setText(mContext.getString(R.string.installing));
                break;
            case NOTSTART:
                this.setBackgroundResource(R.drawable.green_btn_selector);
                this.setText(mContext.getString(R.string.app_download));
                break;
            case INSTALLED:
                this.setBackgroundResource(R.drawable.white_bnt_selector);
                this.setTextColor(this.getResources().getColor(R.color.gray_6e));
                this.setText(mContext.getString(R.string.app_installed));
                break;
            case UPDATE:
                this.setBackgroundResource(R.drawable.green_btn_selector);
                this.setText(mContext.getString(R.string.app_update));
                this.setTextColor(mContext.getResources().getColor(R.color.white));
                break;

        }

    }

}
