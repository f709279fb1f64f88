/*
 * Static helpers that copy app records from the protocol types into download tasks, download
 * records and trimmed AppInfo copies, plus small checks on time, network and SIM state. Each
 * factory method builds a fresh object field by field and shares no state. The network and SIM
 * checks read system services at call time.
 */
package com.dorrerel.gamecenter.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.format.Time;

import com.dorrerel.gamecenter.App;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.logic.entry.UriGroupElemInfo;
import com.dorrerel.gamecenter.protocol.Apps3;

import pada.juidownloadmanager.DownloadTask;
import pada.juidownloadmanager.entry.DownloadInfo;
import pada.juinet.APNUtil;
import pada.util.LogUtils;
import pada.widget.PadaToast;

public class Tools {


    /**
     * Starts the task in PREPARING with progress 0; the app ID becomes the string signCode, and no
     * file length is copied.
     */
    public static DownloadTask createDownloadTask(Apps3.AppInfo appInfo, int nFromPos) {
        DownloadTask dinfo = new DownloadTask();
        dinfo.appDownloadURL = appInfo.getPackUrl();
        dinfo.packageName = appInfo.getPackName();
        dinfo.appName = appInfo.getShowName();
        dinfo.signCode = "" + appInfo.getAppId();
        dinfo.packId = appInfo.getPackId();
        dinfo.nFromPos = nFromPos;
        dinfo.progress = 0;
        dinfo.appIconURL = appInfo.getIconUrl();
        dinfo.setState(DownloadTask.TaskState.PREPARING);
        return dinfo;
    }

    /**
     * Copies only identity, icon and recommendation fields into a new AppInfo; fields such as the
     * package URL and size stay at builder defaults.
     */
    public static Apps3.AppInfo createAppInfo(Apps3.AppInfo elemInfo) {
        Apps3.AppInfo.Builder appInfo = Apps3.AppInfo.newBuilder();
        appInfo.setAppId(elemInfo.getAppId());
        appInfo.setPackName(elemInfo.getPackName());
        appInfo.setShowName(elemInfo.getShowName());
        appInfo.setPackId(elemInfo.getPackId());
        appInfo.setIconUrl(elemInfo.getIconUrl());
        appInfo.setRecommLevel(elemInfo.getRecommLevel());
        appInfo.setRecommFlag(elemInfo.getRecommFlag());
        appInfo.setRecommWord(elemInfo.getRecommWord());
        return appInfo.build();
    }

    /**
     * Unlike createDownloadTask, this also copies the package size into fileLength and sets no
     * task state.
     */
    public static DownloadInfo createDownloadInfo(Apps3.AppInfo appInfo, int fromPos){
        LogUtils.e("===========appInfo.pkgName="+appInfo.getPackName());
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.signCode = String.valueOf(appInfo.getAppId());
        downloadInfo.appName = appInfo.getShowName();
        downloadInfo.appDownloadURL = appInfo.getPackUrl();
        downloadInfo.appIconURL = appInfo.getIconUrl();
        downloadInfo.fileLength = appInfo.getPackSize();
        downloadInfo.nFromPos = fromPos;
        downloadInfo.packageName = appInfo.getPackName();
        downloadInfo.packId = appInfo.getPackId();
        return downloadInfo;
    }

    /**
     * With no app ID to use, signCode and packId are derived from hash codes of the package name
     * and of the package MD5 string. The name and icon are fixed values, and nFromPos is always 0.
     */
    public static DownloadInfo createDownloadInfo(Apps3.RspNewestPadaApp psfAppInfo) {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.signCode = ""+(psfAppInfo.getPackName().hashCode());
        downloadInfo.appName = "我的Pa币";
        downloadInfo.appDownloadURL = psfAppInfo.getPackUrl();
        downloadInfo.appIconURL = "drawable://2130837897";
        downloadInfo.fileLength = psfAppInfo.getPackSize();
        downloadInfo.nFromPos = 0;
        downloadInfo.packageName = psfAppInfo.getPackName();
        downloadInfo.packId = psfAppInfo.getPackMD5( ).hashCode( );
        LogUtils.e(downloadInfo.toString());
        return downloadInfo;
    }

    /**
     * Same field mapping as the AppInfo overload, read from an AppDetail.
     */
    public static DownloadInfo createDownloadInfo(Apps3.AppDetail appInfo, int fromPos){
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.signCode = String.valueOf(appInfo.getAppId());
        downloadInfo.appName = appInfo.getShowName();
        downloadInfo.appDownloadURL = appInfo.getPackUrl();
        downloadInfo.appIconURL = appInfo.getIconUrl();
        downloadInfo.fileLength = appInfo.getPackSize();
        downloadInfo.nFromPos = fromPos;
        downloadInfo.packageName = appInfo.getPackName();
        downloadInfo.packId = appInfo.getPackId();
        return downloadInfo;
    }

    /**
     * JSON-based counterpart of the other createAppInfo; the main pack ID becomes packId.
     */
    public static Apps3.AppInfo createAppInfo(UriGroupElemInfo jsonElemInfo){
        Apps3.AppInfo.Builder appInfo = Apps3.AppInfo.newBuilder();

        LogUtils.e("jsonElemInfo.getMainVerName( )="+jsonElemInfo.getMainVerName());

        appInfo.setAppId(jsonElemInfo.getAppId());
        appInfo.setPackName(jsonElemInfo.getPackName());
        appInfo.setShowName(jsonElemInfo.getShowName());
        appInfo.setPackId(jsonElemInfo.getMainPackId());
        appInfo.setIconUrl(jsonElemInfo.getIconUrl());
        appInfo.setRecommLevel(jsonElemInfo.getRecommLevel());
        appInfo.setRecommFlag(jsonElemInfo.getRecommFlag());
        appInfo.setRecommWord(jsonElemInfo.getRecommWord());
        return appInfo.build();
    }

    /**
     * Packs the current local time into decimal digits: the year, then two digits each for month,
     * day, hour, minute and second. Time months start at 0, hence the +1. Each step shifts by 100,
     * so a field of at most 99 never spills into its neighbour.
     */
    public static long getSystemTime(){
        Time time = new Time();
        time.setToNow();

        long longTime = time.year * 100 + time.month + 1;
        longTime = 100 * longTime + time.monthDay;
        longTime = 100 * longTime + time.hour;
        longTime = 100 * longTime + time.minute;
        longTime = 100 * longTime + time.second;

        return longTime;
    }

    /**
     * Returns true for any active mobile-type connection, whatever its generation, and false when
     * there is no active network or it is not mobile.
     */
    public static boolean is3G(Context context){
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netWorkInfo = manager.getActiveNetworkInfo();

        if (netWorkInfo != null
                && netWorkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        return false;
    }

    /**
     * Shows the network-failure toast as a side effect before returning false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (!APNUtil.isNetworkAvailable(context)) {
            PadaToast.show(context, context.getString(R.string.error_msg_net_fail));
            return false;
        }
        return true;
    }

    /**
     * Only SIM_STATE_READY counts; absent, locked or unknown states all return false.
     */
    public static boolean isHasSim() {
        boolean isHas = true;
        TelephonyManager tm = (TelephonyManager) App.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        LogUtils.d("SimState: " + tm.getSimState());
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            return isHas;
        } else {
            isHas = false;
            return isHas;
        }
    }

}
