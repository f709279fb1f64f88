/*
 * Keeps the list of apps the platform reports as upgradable and answers questions about it.
 * doRequestUpdates turns each installed app's package, sign code and version into a LocalAppVer
 * and passes that list, with mListener, to a ReqAppsUpdateListController. A non-empty reply
 * replaces appDetails and, if a handler has been set, posts MSG_REFLASH_TIP to it.
 * getUpdateAppDetails, isNeedUpdate, removeUpdateApp and getUpdateInfoNotInTaskCount all read or
 * edit that one shared list, so callers see what the last non-empty reply left, minus any
 * removals.
 */
package com.dorrerel.gamecenter.download;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.dorrerel.gamecenter.activity.HomePageActivity;
import com.dorrerel.gamecenter.controller.ProtocolListener;
import com.dorrerel.gamecenter.controller.ReqAppsUpdateListController;
import com.dorrerel.gamecenter.protocol.Apps3;
import com.dorrerel.gamecenter.protocol.Apps3.AppDetail;
import com.dorrerel.gamecenter.protocol.Apps3.LocalAppVer;
import com.dorrerel.gamecenter.protocol.Apps3.LocalAppVer.Builder;

import java.util.ArrayList;
import java.util.List;

import pada.juidownloadmanager.ApkDownloadManager;
import pada.juidownloadmanager.ApkInstalledManager;
import pada.juidownloadmanager.DownloadTask;
import pada.juidownloadmanager.entry.LocalAppVerInfo;

/**
 *  判断是否需要升级
 */
public class ApkUpgradeManager {

    private static final String TAG = "ApkUpgradeManager";

    private static ApkUpgradeManager mApkUpgradeManager = null;

    private Context mContext;

    private ApkDownloadManager mApkDownloadManager;

    private ApkInstalledManager mApkInstalledManager;

    //平台返回的升级信息列表
    private List<AppDetail> appDetails = new ArrayList<AppDetail>();

    private Handler mHandler;

    //升级接口回调
    private ProtocolListener.RepAppsUpdateListener mListener = new ProtocolListener.RepAppsUpdateListener() {

        @Override
        public void onNetError(int errCode, String errorMsg) {
            // Network and request failures are only logged; appDetails keeps its previous
            // contents, so earlier update information stays usable.
            Log.d(TAG,"onNetError,errCode="+errCode+",errorMsg="+errorMsg);
        }

        @Override
        public void onReqFailed(int statusCode, String errorMsg) {
            Log.d(TAG,"onReqFailed,statusCode="+statusCode+",errorMsg="+errorMsg);
        }

        @Override
        public void onRepAppsUpdateSucceed(List<AppDetail> infoList) {
            Log.d(TAG,"onRepAppsUpdateSucceed,size="+infoList.size());
            // An empty reply leaves the previous update list in place and sends no message.
            // MSG_REFLASH_TIP goes only to the handler last set through setHandler.
            if(infoList.size()>0){
                appDetails.clear();
                appDetails.addAll(infoList);
                if(mHandler != null){
                    mHandler.sendEmptyMessage(HomePageActivity.MSG_REFLASH_TIP);
                }
            }
        }
    };

    /**
     * The download and installed-app managers are fetched once here and reused by every later call
     * on this instance.
     */
    private ApkUpgradeManager(Context context){
        mContext = context;
        mApkDownloadManager = ApkDownloadManager.getInstance(context);
        mApkInstalledManager = ApkInstalledManager.getInstance(context);
    }

    /**
     * The first call creates the instance and keeps the context passed then; contexts passed on
     * later calls are ignored.
     */
    public static ApkUpgradeManager getInstance(Context context){
        if(mApkUpgradeManager == null){
            mApkUpgradeManager = new ApkUpgradeManager(context);
        }
        return mApkUpgradeManager;
    }

    /**
     * 请求更新信息
     */
    public void doRequestUpdates(){
        Log.d(TAG,"doRequestUpdates");
        // The local version list is rebuilt on every request, so apps installed or removed since
        // the last request are reflected in what is sent.
        ReqAppsUpdateListController controller = new ReqAppsUpdateListController(generateLocalAppVer(), mListener);
        controller.doRequest();
    }


    /**
     * Sets the handler that receives MSG_REFLASH_TIP; with null, replies still update the list but
     * nothing is notified.
     */
    public void setHandler(Handler handler){
        mHandler = handler;
    }


    /**
     * 获取平台返回的升级信息列表
     */
    public List<AppDetail> getUpdateAppDetails(){
        Log.d(TAG,"appDetails.size( ) ="+appDetails.size());
        // An empty list starts a request but is still returned at once. The filled list arrives
        // later, announced by MSG_REFLASH_TIP.
        if(appDetails.size( ) ==0){
            doRequestUpdates();
        }

        return appDetails;
    }

    /**
     * 删除指定应用的更新信息
     */
    public void removeUpdateApp(int appId,String packName){
        AppDetail tmpAppDetail = null;

        if(appDetails.size( )>0){
            for(AppDetail appDetail:appDetails){
                // Both the package name and the app id must match; only the first matching entry
                // is removed, and a miss leaves the list unchanged.
                if(appDetail.getPackName().equals(packName) && appId == appDetail.getAppId()){
                    tmpAppDetail = appDetail;
                    break;
                }
            }
        }
        if(tmpAppDetail != null){
            appDetails.remove(tmpAppDetail);
        }
    }

    /**
     * 指定包名的应用是否需要升级
     */
    public boolean isNeedUpdate(String packageName){
        boolean isNeed = false;
        for(AppDetail appDetail : appDetails){
            // Only the package name is compared here, so an entry counts whatever its app id is.
            if(appDetail.getPackName().equals(packageName)){
                isNeed = true;
                break;
            }
        }
        return isNeed;
    }

    /**
     * 构建本地应用版本信息
     */
    private ArrayList<LocalAppVer> generateLocalAppVer() {

        // Each installed-app entry becomes one LocalAppVer carrying the same package, sign code,
        // version name and version code; an empty local list gives an empty request list.
        List<LocalAppVerInfo> localAppVerInfos = mApkInstalledManager.getLocalAppsUpdateInfo( );
        ArrayList<LocalAppVer> localAppVers = new ArrayList<Apps3.LocalAppVer>();
        for(LocalAppVerInfo localAppVerInfo:localAppVerInfos){
            Builder builder = LocalAppVer.newBuilder();
            builder.setPackName(localAppVerInfo.getPackName());
            builder.setSignCode(localAppVerInfo.getSignCode());
            builder.setVerName(localAppVerInfo.getVerName());
            builder.setVerCode(localAppVerInfo.getVerCode());
            localAppVers.add(builder.build());
        }
        Log.d(TAG,"localAppVers: "+localAppVers);
        return localAppVers;
    }

    /**
     * 获取平台返回的升级信息不在下载列表中的数量
     */
    public int getUpdateInfoNotInTaskCount() {
        // Starts from the full size and subtracts one for each entry whose package already has a
        // download task; for example, 5 updates with tasks for 2 of the packages gives 3.
        int count = appDetails.size();
        DownloadTask task;
        for(AppDetail appDetail:appDetails){
            task = mApkDownloadManager.getDownloadTaskByPackageName(appDetail.getPackName());
            if(task != null){
                count--;
            }
        }
        return count;
    }
}
