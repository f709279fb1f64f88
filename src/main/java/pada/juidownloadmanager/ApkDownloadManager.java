/*
 * Runs a queue of APK downloads. Tasks live in a DownloadTaskManager and are saved to its
 * database. Each request is posted to mManagerHandler, which starts an HttpUtils download. A
 * DownloadRequestCallBack then moves the task through LOADING, STOPPED, failure or success. Every
 * state change goes through updateTaskState, which saves some states and sends messages to the
 * registered Handlers through sendMsgToUi, while a single optional ApkDownloadManagerListener gets
 * start, progress, stop, failure and success callbacks. A finished file is renamed from its .tmp
 * path, checked on a worker thread, and may be installed in the background. Connectivity changes
 * schedule a delayed pass that resumes tasks on Wi-Fi or stops them all otherwise.
 */
package pada.juidownloadmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.List;
import java.util.Vector;

import pada.juidownloader.HttpUtils;
import pada.juidownloader.exception.HttpException;
import pada.juidownloader.http.HttpHandler;
import pada.juidownloader.http.ResponseInfo;
import pada.juidownloader.http.callback.RequestCallBack;
import pada.util.LogUtils;
import pada.juidownloadmanager.DownloadTask.TaskState;
import pada.juidownloadmanager.entry.DownloadInfo;
import pada.juidownloadmanager.utils.JuiDownloadDateUtils;
import pada.juidownloadmanager.utils.JuiDownloadStorageUtils;
import pada.juidownloadmanager.utils.JuiDownloadStringUtils;
import pada.juidownloadmanager.utils.PackageUtils;
import pada.juidownloadmanager.utils.SilentInstallThreadTask;
import pada.juidownloadmanager.utils.ThreadTask;
import pada.juinet.report.ReportedManager;

public class ApkDownloadManager {
    private static final String TAG = "ApkDownloadManager";
    /**
     * Built in the constructor with a request thread pool of MAX_DOWNLOAD_THREAD, and used by
     * doDownload for every transfer.
     */
    private HttpUtils mHttpUtils = null;
    /**
     * Its only effect is in onLoading, where it makes the instantaneous speed get written into the
     * task's stateMsg.
     */
    private boolean bDebug = false; // 默认关闭调试模式

    // 下载状态的回调
    public interface ApkDownloadManagerListener {
        public void onDownloadTaskStart(DownloadTask task);

        public void onDownloadSuccessed(DownloadTask task);

        public void onDownloadTaskFailed(DownloadTask task, String errorMsg);

        public void onDownloadLoading(DownloadTask task);

        /**
         * Called only for the no-free-space, server-error and network-error failures. A user stop
         * and onStopped never call it.
         */
        public void onDownloadTaskStop(DownloadTask task, TaskState state, String errorMsg);
    }

    /**
     * Holds at most one listener. Registering a non-null listener replaces the previous one, and a
     * null is ignored.
     */
    private ApkDownloadManagerListener mApkDownloadManagerListener = null;
    /**
     * Duplicates and nulls are rejected on registration, so each Handler receives each broadcast
     * from sendMsgToUi once.
     */
    private final Vector<Handler> mRegisterListenerList = new Vector<Handler>(); // 注册的状态刷新监听
    /**
     * Delay in milliseconds before the resume pass after a connectivity broadcast. A new broadcast
     * inside that window cancels the pending pass, so only the last one runs.
     */
    private static final int MSG_DELAY_TIME = 3500;
    private Context mContext = null;
    private final DownloadTaskManager mDownloadTaskManager;
    /**
     * Created lazily by getInstance and keeps the Context from that first call.
     */
    private static ApkDownloadManager mApkDownloadManager = null;
    // 下载完成后自动安装
    private boolean mAutoInstall = true;
    /**
     * Error text passed to onDownloadTaskStop when the free-space check in doDownload fails.
     */
    private static final String NOFREESPACE = "存储空间不足";

    /**
     * The message codes handled by mManagerHandler: one starts a single task, the other runs the
     * Wi-Fi resume pass.
     */
    private static final int MSG_REQUEST_DOWNLOAD = 2;
    private static final int MSG_RESUME_DOWNLOAD = 4;

    private SoundPool sp;
    private int music;
    /**
     * Set true by the constructor. The first CONNECTIVITY_ACTION broadcast after that only clears
     * it and does not schedule a resume.
     */
    private boolean bFirstConnect;

    /**
     * 播放下载完成的提示音
     */
    public void playPrompt() {
        // Plays the sound loaded in the constructor at full left and right volume, priority 0, no
        // loop, normal rate.
        sp.play(music, 1, 1, 0, 0, 1);
    }

    /**
     * 开启日志调试模式
     */
    public void openDebugMode() {
        bDebug = true;
    }

    /**
     * 关闭日志调试模式
     */
    public void closeDebugMode() {
        bDebug = false;
    }

    public void registerDownloadManagerListener(ApkDownloadManagerListener listener) {
        if (null != listener) {
            mApkDownloadManagerListener = listener;
        }
    }

    public void unregisterDownloadManagerListener() {
        mApkDownloadManagerListener = null;
    }

    /**
     * 注册到管理器
     * 
     * @param handler listener
     */
    public void registerListener(Handler handler) {
        // The contains check keeps the Vector free of duplicates, so a handler registered twice is
        // still notified once.
        if ((null != handler) && !mRegisterListenerList.contains(handler)) {
            mRegisterListenerList.add(handler);
        }
    }

    public void unregisterListener(Handler handler) {
        if ((null != handler) && mRegisterListenerList.contains(handler)) {
            mRegisterListenerList.remove(handler);
        }
    }

    /**
     * 设置在下载完成后是否自动进行安装，默认设置为true
     */
    public void setAutoInstall(boolean autoInstall) {
        mAutoInstall = autoInstall;
    }

    /**
     * 获得下载队列中当前显示的下载项个数
     */
    public int getTaskCount() {
        // Counts every task in the manager's list, whatever its state.
        return mDownloadTaskManager.getTaskList().size();
    }

    /**
     * 获得下载队列中处于非成功或者失败状态的 下载项个数
     */
    public int getDownloadingTaskCount() {
        return mDownloadTaskManager.getDownloadingTaskCount();
    }

    /**
     * 判断signCode是否在下载队列中
     */
    public boolean isAppInTaskList(String signCode) {
        return mDownloadTaskManager.isAppInList(signCode);
    }

    /**
     * 根据包名获得DownloadInfo
     */
    public DownloadTask getDownloadTaskByPackageName(String packageName) {
        return mDownloadTaskManager.getTask(packageName);
    }

    public DownloadTask getDownloadTaskBySignCode(String signCode) {
        return mDownloadTaskManager.getTaskBySignCode(signCode);
    }

    public List<DownloadTask> getTaskList() {
        return mDownloadTaskManager.getTaskList();
    }

    /**
     * 将下载列表的下载队列信息存入db
     */
    public void saveAllTaskToDB() {
        // Guarded although the field is final and set in the constructor.
        if (null != mDownloadTaskManager) {
            mDownloadTaskManager.saveAllTaskToDB();
        }
    }

    /**
     * 开始下载，并加入到管理器的下载列表中
     * 
     * downloadInfo 为new一个downloadInfo对象即可
     */
    public void startDownload(DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            Log.e(TAG, "downloadinfo is null!");
            return;
        }
        // The task is wrapped from the given info. addNewTask returning false is taken to mean the
        // task is already queued, and then nothing is reported, saved or started.
        DownloadTask info = DownloadTaskManager.createTask(downloadInfo);
        boolean bResult = mDownloadTaskManager.addNewTask(info);
        if (!bResult) {
            Log.w(TAG, "downloadInfo is exist in download queue!" + " | info=" + downloadInfo.toString());
            return;
        }
        // Reported with action "req" before the task is saved or requested.
        ReportedManager.getInstance(mContext).reportDownload(60001, "req", downloadInfo.signCode, downloadInfo.packageName, "", "");

        // Saved before the request, so the queue entry survives even if the download never starts.
        mDownloadTaskManager.saveTaskToDB(info);
        // This only posts a message, so doDownload runs later on the handler's thread. The
        // listener below is therefore notified before the transfer starts, even when the URL check
        // marks the task DOWNLOAD_PATH_NOEXIST.
        doDownloadRequest(info);

        if (null != mApkDownloadManagerListener) {
            Log.d(TAG, "onDownloadTaskStart");
            mApkDownloadManagerListener.onDownloadTaskStart(info);
        }
    }

    /**
     * 停止下载，但不会将该DownloadInfo从管理器的下载列表中移出
     * 
     * dinfo 为从列表中获得
     */
    public void stopDownload(DownloadTask dinfo) {
        // Only PREPARING, STARTED, LOADING and WAITING tasks can be stopped; any other state is
        // logged and ignored. The task must be non-null because it is dereferenced first.
        if (!canStop(dinfo.getState())) {
            Log.e(TAG, "state is error ! state=" + dinfo.getState().toString());
            return;
        }
        // A PREPARING task has no HTTP handler yet, so it is switched to STOPPED directly and
        // reported.
        if (dinfo.getState() == TaskState.PREPARING) {
            updateTaskState(dinfo, TaskState.STOPPED);
            ReportedManager.getInstance(mContext).reportDownload(60001, "stop", dinfo.signCode, dinfo.packageName, dinfo.progress + "", dinfo.avgSpeed + "");
            return;
        }
        HttpHandler<File> handler = dinfo.getHttpHandler();
        // The state is not changed here. The STOPPED transition happens in
        // DownloadRequestCallBack.onStopped when that callback is invoked.
        if (handler != null && !handler.isStopped()) {
            ReportedManager.getInstance(mContext).reportDownload(60001, "stop", dinfo.signCode, dinfo.packageName, dinfo.progress + "", dinfo.avgSpeed + "");
            handler.stop();
        } else {
            // Reached, for example, by a WAITING task whose handler is null or already stopped;
            // its state stays as it was.
            Log.e(TAG, "handler = null");
        }
    }

    /**
     * 停止所有下载 不会将该DownloadInfo从管理器的下载列表中移出
     */
    public void stopAllDownload() {
        List<DownloadTask> downloadInfoList = mDownloadTaskManager.getTaskList();
        for (DownloadTask downloadInfo : downloadInfoList) {
            // Tasks in states that cannot be stopped only produce an error log inside
            // stopDownload.
            stopDownload(downloadInfo);
            // If the task still looks active after the stop request, its progress is set to the
            // bytes actually on disk so a later resume starts there. For example, progress
            // 5,000,000 with a 4,800,000-byte file becomes 4,800,000.
            if (downloadInfo.getState() == TaskState.PREPARING || downloadInfo.getState() == TaskState.LOADING
                    || downloadInfo.getState() == TaskState.WAITING) {
                File file = new File(downloadInfo.getFileSavePath());
                if (null != file && file.exists() && downloadInfo.progress != file.length()) {
                    Log.d(TAG, "downloadInfo.progress: " + downloadInfo.progress + " file.length: " + file.length());
                    downloadInfo.progress = file.length();
                }
            }
        }
    }

    /**
     * 从头开始重新下载
     */
    public void restartDownload(DownloadTask dinfo) {
        stopDownload(dinfo);
        if (!TextUtils.isEmpty(dinfo.getFileSavePath())) { // 同步删除，否则重新下载会续传旧文件
            // The file is deleted on the calling thread before reset() and the new request, so the
            // fresh download cannot pick up the old partial file.
            new File(dinfo.getFileSavePath()).delete();
        }
        dinfo.reset();
        doDownloadRequest(dinfo);
    }

    /**
     * 停止下载并移除下载队列中的项目
     */
    public void removeDownload(DownloadTask dinfo) {
        // The task is stopped before it is removed, so its handler no longer writes to the file.
        // The UI is told to refresh, and the file is deleted last on a background thread.
        stopDownload(dinfo);
        mDownloadTaskManager.removeTask(dinfo);
        Message msg = Message.obtain();
        msg.what = MSG_CONSTANTS.MSG_REFRESH_DOWNLOAD;
        sendMsgToUi(msg);
        deleteFile(dinfo);
    }

    /**
     * 批量删除下载队列中的项目
     * 
     * @param list
     */
    public void batchRemoveDownload(List<DownloadTask> list) {
        StringBuffer sbf = new StringBuffer("");
        for (DownloadTask dinfo : list) {
            // Tasks being installed are kept. Their app names are joined with a trailing comma,
            // for example "A,B,", and the string is sent once with the batch refresh message
            // (empty if none were skipped).
            if (dinfo.getState() == TaskState.INSTALLING) {
                sbf.append(dinfo.appName + ",");
                continue;
            }
            // Each remaining task is stopped, removed and has its file deleted in the background.
            // A single refresh message follows the loop instead of one per task.
            stopDownload(dinfo);
            mDownloadTaskManager.removeTask(dinfo);
            deleteFile(dinfo);
        }
        Message msg = Message.obtain();
        msg.what = MSG_CONSTANTS.MSG_BATCH_REFRESH_DOWNLOAD;
        msg.obj = sbf.toString();
        sendMsgToUi(msg);
    }

    /**
     * Does nothing when no task has that package name.
     */
    public void removeDownload(String packageName) {
        DownloadTask di = mDownloadTaskManager.getTask(packageName);
        if (null != di) {
            removeDownload(di);
        }
    }

    /**
     * 恢复下载
     */
    public void resumeDownload(DownloadTask dinfo) {
        if (null != dinfo) {
            // Only STOPPED, FAILED_NETWORK, FAILED_SERVER and FAILED_NOFREESPACE tasks can resume.
            // FAILED_NOEXIST, FAILED_BROKEN and DOWNLOAD_PATH_NOEXIST need restartDownload
            // instead.
            if (!canResume(dinfo.getState())) {
                Log.e(TAG, "state is error ! state=" + dinfo.getState().toString());
                return;
            }
            doDownloadRequest(dinfo);
        }
    }

    /**
     * 安装下载下来的apk
     */
    public void installDownload(DownloadTask dinfo) {
        if (null == dinfo || null == dinfo.fileSavePath) {
            return;
        }
        // Reported with code 60002 before the file's existence is checked, so a missing file still
        // produces this report.
        ReportedManager.getInstance(mContext).reportDownload(60002, "req", dinfo.signCode, dinfo.packageName, "", "");
        File apkFile = new File(dinfo.fileSavePath);
        // If the downloaded file is gone, the task is reset and marked DELETED, and no install is
        // attempted.
        if (!apkFile.exists()) {
            dinfo.resetForDeleted();
            updateTaskState(dinfo, TaskState.DELETED);
        } else {
            // INSTALLING is set on the calling thread before the background install is queued, so
            // batchRemoveDownload already skips the task.
            onStartInstall(dinfo);

            SilentInstallThreadTask.postTask(new Runnable() {
                @Override
                public void run() {
                    PackageUtils.install(mContext, dinfo.fileSavePath, dinfo);
                }
            });
        }
    }

    public void setFirstConnect(boolean bFirstConnect) {
        this.bFirstConnect = bFirstConnect;
    }

    /**
     * 网络状态变化，则恢复下载
     */
    public void onNetworkChanged(Intent intent) {
        String action = intent.getAction();
        // The intent must be non-null. Other actions are ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            if (bFirstConnect) {
                bFirstConnect = false;
            } else {
                // Any pending resume pass is removed first, so rapid connectivity changes collapse
                // into one pass MSG_DELAY_TIME after the last change.
                mManagerHandler.removeMessages(MSG_RESUME_DOWNLOAD);
                Message msg = Message.obtain();
                msg.what = MSG_RESUME_DOWNLOAD;
                mManagerHandler.sendMessageDelayed(msg, MSG_DELAY_TIME);
            }
        }
    }

    /**
     * 当安装结束后调用该方法
     */
    public void onInstallEnd(final DownloadTask dinfo) {
        // Going through updateTaskState means SUCCEEDED is also saved to the database.
        updateTaskState(dinfo, TaskState.SUCCEEDED);
    }

    public void onStartInstall(final DownloadTask dinfo) {
        updateTaskState(dinfo, TaskState.INSTALLING);
    }

    private boolean canResume(TaskState state) {
        return (state == TaskState.STOPPED || state == TaskState.FAILED_NETWORK || state == TaskState.FAILED_SERVER || state == TaskState.FAILED_NOFREESPACE);
    }

    private boolean canStop(TaskState state) {
        return (state == TaskState.PREPARING || state == TaskState.STARTED || state == TaskState.LOADING || state == TaskState.WAITING);
    }

    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that constructs the manager. getInstance must therefore first run on a thread with a Looper.
     * All doDownload calls and resume passes are serialized on that thread.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mManagerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_REQUEST_DOWNLOAD: {
                doDownload((DownloadTask) msg.obj);
            }
                break;
            case MSG_RESUME_DOWNLOAD: {
                // 只针对Wifi环境下恢复下载
                NetworkInfo wifiInfo = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo.State wifi = null;
                if (null != wifiInfo) {
                    wifi = wifiInfo.getState();
                }
                if (null != wifi && wifi == NetworkInfo.State.CONNECTED) {
                    List<DownloadTask> result = mDownloadTaskManager.getTaskList();
                    for (DownloadTask dinfo : result) {
                        // resumeDownload skips tasks that cannot be resumed, so only stopped and
                        // resumable failed tasks are requested again.
                        resumeDownload(dinfo);
                    }
                } else {
                    // Without a connected Wi-Fi network, every stoppable task is stopped instead.
                    stopAllDownload();
                }
            }
            }
        }
    };

    private ApkDownloadManager(Context context) {
        mContext = context;
        bFirstConnect = true;
        // The shared task manager is obtained and filled from the database before any download can
        // be requested.
        mDownloadTaskManager = DownloadTaskManager.getInstance(context);
        // 先从DB中取得一次数据，以恢复队列
        mDownloadTaskManager.LoadAllTaskFromDB();
        mDownloadTaskManager.clearNotFileTasks();
        
        PowerManager pm = null;
        pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mHttpUtils = new HttpUtils(pm);
        // Uses MAX_DOWNLOAD_THREAD, which is 2.
        mHttpUtils.configRequestThreadPoolSize(MAX_DOWNLOAD_THREAD);
        // 下载完成提示
        sp = new SoundPool(2, AudioManager.STREAM_SYSTEM, 2);
        Resources res = mContext.getResources();
        // Looks up a raw resource named download_complete in the host app's package by name.
        // getIdentifier returns 0 if it is absent.
        int nSoundID = res.getIdentifier("download_complete", "raw", mContext.getPackageName());
        music = sp.load(context, nSoundID, 2);

    }

    /**
     * Later calls return the existing instance and ignore their context.
     */
    public static ApkDownloadManager getInstance(Context context) {
        if (mApkDownloadManager == null) {
            mApkDownloadManager = new ApkDownloadManager(context);
        }
        return mApkDownloadManager;
    }

    private boolean isDiskFreeSpaceAvailable(long nSize) {
        long size = JuiDownloadStorageUtils.getAvailableStorageSize();
        // Requires 10 MiB of headroom beyond the full file length, not the remaining bytes. For
        // example, a 50 MiB file needs at least 62,914,560 bytes free, while a task with length 0
        // needs just 10 MiB.
        return size >= (10 * 1024 * 1024 + nSize);
    }

    private void doDownload(DownloadTask dinfo) {
        if (dinfo == null) {
            Log.e(TAG, "di == null ");
            return;
        }

        // The task is left in its current state here and nothing is reported to listeners.
        if (dinfo.getDownloadUrl() == null) {
            Log.e(TAG, "di.getDownloadUrl( ) == null | di=" + dinfo);
            return;
        }
        // A space failure clears the handler and sets FAILED_NOFREESPACE, which canResume accepts,
        // so a later network resume pass retries it.
        if (!isDiskFreeSpaceAvailable(dinfo.fileLength)) {
            Log.e(TAG, "Disk is full! diskFreeSpace = " + JuiDownloadStorageUtils.getAvailableStorageSize());
            dinfo.setHttpHandler(null);
            updateTaskState(dinfo, TaskState.FAILED_NOFREESPACE);
            if (mApkDownloadManagerListener != null) {
                mApkDownloadManagerListener.onDownloadTaskStop(dinfo, TaskState.FAILED_NOFREESPACE, NOFREESPACE); // 回调下载停止
            }
            return;
        }
        // The save path is derived only the first time and then kept, so resumed downloads keep
        // appending to the same .tmp file.
        if (dinfo.fileSavePath == null || dinfo.fileSavePath.isEmpty()) {
            dinfo.fileSavePath = getSaveFilePath(dinfo.getDownloadUrl());
        }

        File file = new File(dinfo.fileSavePath);
        // Progress is aligned with the bytes already on disk, so the resume offset and the speed
        // baseline in onStart match the real file.
        if (null != file && file.exists() && dinfo.progress != file.length()) {
            dinfo.progress = file.length();
        }
        Log.d(TAG, "ApkDownloadManager, dinfo.fileSavePath = " + dinfo.fileSavePath);
        // Each call creates a new callback bound to this task. The handler is stored so
        // stopDownload can stop this transfer.
        HttpHandler<File> handler = mHttpUtils.download(dinfo.getDownloadUrl(), dinfo.fileSavePath, true, false, new DownloadRequestCallBack(dinfo));
        dinfo.setHttpHandler(handler);
        // WAITING is saved to the database. The callback's onStart later moves the task to
        // LOADING.
        updateTaskState(dinfo, TaskState.WAITING);
    }

    /**
     * 删除下载
     * 
     * @param packName
     */
    public void removeDownloadTask(String packName) {
        // Unlike removeDownload, this only drops the task from the manager. It does not stop the
        // transfer, delete the file or notify the UI.
        DownloadTask task = mDownloadTaskManager.getTask(packName);
        if (task != null) {
            mDownloadTaskManager.removeTask(task);
        }
    }

    private void deleteFile(DownloadTask dinfo) {
        if (dinfo == null) {
            Log.e(TAG, "dinfo is null");
            return;
        }
        if (TextUtils.isEmpty(dinfo.getFileSavePath())) {
            return;
        }

        // The path is captured now, so the background delete uses it even if the task's path
        // changes afterwards.
        final String deleteFilePath = dinfo.getFileSavePath();
        ThreadTask.postTask(new Runnable() {
            @Override
            public void run() {
                File file = new File(deleteFilePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        });
    }

    /**
     * One instance is created per doDownload call. It keeps the timing and byte counters for that
     * session and reports results for its single task.
     */
    private class DownloadRequestCallBack extends RequestCallBack<File> {
        /**
         * preTime and preLength measure the speed between consecutive onLoading calls. startTime
         * and partialLen measure the average over the session, excluding bytes that were already
         * downloaded.
         */
        private long preTime;
        private long startTime;
        private long preLength = 0;
        private long partialLen = 0;
        private static final int HTTPEXCEPTION_CODE_4XX_START = 400;
        private static final int HTTPEXCEPTION_CODE_4XX_END = 499;
        private static final int HTTPEXCEPTION_CODE_5XX_START = 500;
        private static final int HTTPEXCEPTION_CODE_5XX_END = 599;
        /**
         * 404 is inside the 4xx range, so onFailure checks it before the range test to give it its
         * own FAILED_NOEXIST state.
         */
        private static final int HTTPEXCEPTION_CODE_FILE_NOEXIST = 404;

        private final DownloadTask dinfo;

        private DownloadRequestCallBack(DownloadTask downloadInfo) {
            dinfo = downloadInfo;
        }

        @Override
        public void onStart() {
            updateTaskState(dinfo, TaskState.LOADING);

            // preLength starts at 0, so the first instantaneous speed sample also counts the
            // resumed bytes.
            startTime = preTime = System.currentTimeMillis();
            preLength = 0;
            // 设置断点标记
            if (dinfo.progress > 0) {
                // Bytes present before this session are remembered so the average speed counts
                // only newly fetched data.
                partialLen = dinfo.progress;
            }
        }

        @Override
        public void onStopped() {
            dinfo.setHttpHandler(null);
            updateTaskState(dinfo, TaskState.STOPPED);

            ReportedManager.getInstance(mContext).reportDownload(60001, "stop", dinfo.signCode, dinfo.packageName, dinfo.progress + "", dinfo.avgSpeed + "");
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // 继续下载
            if (current < partialLen) {
                partialLen = current;
            }
            dinfo.progress = current;
            dinfo.fileLength = total;
            Message msg = Message.obtain();
            msg.what = MSG_CONSTANTS.MSG_UPDATE_PROGRESS;
            msg.obj = dinfo;

            // 当前的网络下载速度计算
            long len = current - preLength;
            long nowTime = System.currentTimeMillis();
            long time = nowTime - preTime;
            // Instantaneous speed in bytes per second, or 0 when no time has passed. For example,
            // 200,000 bytes over 500 ms gives 400,000.
            long v = (time == 0) ? time : (1000 * len) / time;
            preLength = current;
            preTime = nowTime;

            // 平均速度
            time = nowTime - startTime;
            len = current - partialLen;
            // Session average in bytes per second. For example, 6,000,000 current minus 1,000,000
            // already on disk over 10,000 ms gives 500,000.
            dinfo.avgSpeed = (time == 0) ? time : 1000 * len / time;
            // 预估剩余时间
            dinfo.remainSeconds = 0;
            if (dinfo.avgSpeed != 0) {
                // Remaining seconds from the average speed. For example, (11,000,000 − 6,000,000)
                // / 500,000 gives 10. It stays 0 while the average is 0.
                dinfo.remainSeconds = (long) ((float) (total - current) / (dinfo.avgSpeed));
            }
            if (bDebug) {
                // In debug mode, stateMsg becomes a fixed label followed by the formatted
                // instantaneous speed.
                dinfo.stateMsg = "\u4E0B\u8F7D\u901F\u5EA6: " + JuiDownloadStringUtils.byteToString(v);
            }
            // The message carries the task object itself, so receivers see the fields updated
            // above.
            sendMsgToUi(msg);

            if (null != mApkDownloadManagerListener) {
                Log.d(TAG, "onDownloadLoading");
                mApkDownloadManagerListener.onDownloadLoading(dinfo);
            }
            LogUtils.d("dinfo.stateMsg = " + dinfo.stateMsg);
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            dinfo.setHttpHandler(null);

            // Elapsed time in milliseconds for this session. The duration text is formatted from
            // whole seconds.
            long spendTime = System.currentTimeMillis() - startTime;
            String remainStr = JuiDownloadDateUtils.remainTime(spendTime / 1000);
            dinfo.spendTime = spendTime;
            // stateMsg becomes a summary of a fixed label, the duration and the average speed per
            // second. It is later sent with the success report.
            dinfo.stateMsg = "\u603B\u65F6\u957F\uFF1A " + remainStr + " |\u5E73\u5747\u901F\u5EA6: " + JuiDownloadStringUtils.byteToString(dinfo.avgSpeed) + "/s";

            File srcFile = responseInfo.result;
            doSuccessed(srcFile);
        }

        private void doSuccessed(File srcFile) {
            // A file shorter than the last total reported by onLoading counts as a cut-off
            // transfer. Progress is set to the file size, and the state is forced to STOPPED
            // without saving, so canResume accepts it and the download continues.
            if (srcFile.length() < dinfo.fileLength) {
                // 腾讯云服务器下载中断问题
                Log.e(TAG, "----腾讯云服务器下载中断问题---" + dinfo.getState());
                if (srcFile.exists()) {
                    dinfo.progress = srcFile.length();
                }
                dinfo.setState(TaskState.STOPPED);
                resumeDownload(dinfo);
            } else if (srcFile.length() <= 1000) {
                restartDownload(dinfo);
            } else {
                // The file is renamed to its final .apk name, and the task's path is updated so
                // installDownload uses it.
                File dstFile = MoveFileToDownloadPath(srcFile);
                dinfo.setFileSavePath(dstFile.getPath());
                // 在子线程中检查apk是否损坏，结果交给mHandler处理
                new Thread() {
                    public void run() {
                        String errMsg = "apk is broken! file=" + dstFile.getPath() + "| length=" + dstFile.length();
                        boolean isBad = isApkFileBroken(dstFile.getPath());
                        // The payload order is fixed as {Boolean isBad, String message}, and
                        // mHandler casts it the same way.
                        Object[] obj = { isBad, errMsg };
                        mHandler.sendMessage(mHandler.obtainMessage(0, obj));
                    };
                }.start();
            }

        }

        private void handleSuccessDownload() {
            // Reported while avgSpeed is still in bytes per second. The next line converts it to
            // KiB per second with integer division, for example 500,000 to 488, and that value is
            // what gets saved and shown afterwards.
            ReportedManager.getInstance(mContext).reportDownload(60001, "suc", dinfo.signCode, dinfo.packageName, dinfo.stateMsg, dinfo.avgSpeed + "");
            dinfo.avgSpeed = dinfo.avgSpeed / 1024;
            // SUCCEEDED is saved, and its stateMsg holds the duration and speed summary.
            updateTaskState(dinfo, TaskState.SUCCEEDED, dinfo.stateMsg);
            playPrompt();

            Log.d(TAG, "上报下载数据,spendTime=" + dinfo.spendTime + "|speed=" + dinfo.avgSpeed);
            if (null != mApkDownloadManagerListener) {
                Log.d(TAG, "onDownloadSuccessed");
                mApkDownloadManagerListener.onDownloadSuccessed(dinfo);
            }
            try {
                // Exceptions here are only logged, so an install error never undoes the success
                // state. The install itself runs on a background thread.
                if (mAutoInstall) { // 如果需要自动安装的话则在此处调用
                    installDownload(dinfo);
                }
            } catch (Exception e) {
                Log.e(TAG, "install is failed ," + e.getMessage());
            }
        }

        public boolean isApkFileBroken(String apkPath) {
            try {
                PackageManager pm = mContext.getPackageManager();
                PackageInfo pi = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
                // The file counts as broken when PackageManager cannot parse it or finds no
                // application info. If an OutOfMemoryError happens, the file is treated as intact.
                return pi == null || pi.applicationInfo == null;
            } catch (OutOfMemoryError e) {
                return false;
            }
        }

        /**
         * 修改文件存放路径
         */
        private File MoveFileToDownloadPath(File srcFile) {
            String newFileName = JuiDownloadStorageUtils.decodeUrl2FileName(dinfo.appDownloadURL, ".apk");
            File newFileFullPath = srcFile;
            Log.d(TAG, "newFileFullPath  =" + newFileFullPath.getAbsolutePath() + ",srcFile=" + srcFile.getAbsolutePath());
            // If no name can be derived from appDownloadURL, the file keeps its .tmp path.
            if (!TextUtils.isEmpty(newFileName)) {
                newFileFullPath = new File(getDownloadDir(), newFileName + ".apk");
                Log.d(TAG, "newFileName,newFileFullPath  =" + newFileFullPath.getAbsolutePath());
                // On a name clash, the current time in milliseconds is prefixed, giving
                // <millis>name.apk, until a free name is found.
                while (newFileFullPath.exists()) {
                    newFileFullPath = new File(getDownloadDir(), System.currentTimeMillis() + newFileName + ".apk");
                    Log.d(TAG, "newFileFullPath.exists,newFileFullPath  =" + newFileFullPath.getAbsolutePath());
                }

                // If the rename fails, the original file is returned so the caller still points at
                // existing data.
                if (!srcFile.renameTo(newFileFullPath)) {
                    newFileFullPath = srcFile;
                }
                Log.d(TAG, "last,newFileFullPath  =" + newFileFullPath.getAbsolutePath());
            }
            return newFileFullPath;
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            dinfo.setHttpHandler(null);
            String errorMsg = "errorCode=" + error.getExceptionCode() + "|msg=" + msg;

            Log.e(TAG, "HttpException error, |" + errorMsg);

            int errorCode = error.getExceptionCode();
            // 404 gives FAILED_NOEXIST, which canResume rejects, so the network pass never retries
            // it.
            if (errorCode == HTTPEXCEPTION_CODE_FILE_NOEXIST) {
                updateTaskState(dinfo, TaskState.FAILED_NOEXIST, errorMsg);
                ReportedManager.getInstance(mContext).reportDownload(60001, "fail", dinfo.signCode, dinfo.packageName, errorMsg, dinfo.avgSpeed + "");
            } else if (errorCode >= HTTPEXCEPTION_CODE_4XX_START && errorCode <= HTTPEXCEPTION_CODE_4XX_END) {
                File desFile = new File(dinfo.getFileSavePath());
                // For other 4xx codes, a file on disk whose length matches the known non-zero
                // total is treated as a completed download. The early return skips
                // onDownloadTaskFailed.
                if (desFile.length() == dinfo.getFileLength() && dinfo.getFileLength() > 0) {
                    dinfo.progress = dinfo.getFileLength();
                    doSuccessed(desFile);
                    return;
                }
                ReportedManager.getInstance(mContext).reportDownload(60001, "fail", dinfo.signCode, dinfo.packageName, errorMsg, dinfo.avgSpeed + "");
                updateTaskState(dinfo, TaskState.FAILED_BROKEN, errorMsg);
            } else if (errorCode >= HTTPEXCEPTION_CODE_5XX_START && errorCode <= HTTPEXCEPTION_CODE_5XX_END) {
                // 5xx gives FAILED_SERVER, which the resume pass can retry.
                updateTaskState(dinfo, TaskState.FAILED_SERVER, errorMsg);
                if (null != mApkDownloadManagerListener) {
                    Log.d(TAG, "onDownloadTaskStop");
                    mApkDownloadManagerListener.onDownloadTaskStop(dinfo, TaskState.FAILED_SERVER, errorMsg);
                }
                ReportedManager.getInstance(mContext).reportDownload(60001, "fail", dinfo.signCode, dinfo.packageName, errorMsg, dinfo.avgSpeed + "");
            } else { // 比如说DNS解析异常等
                // Any other code ends up here. Progress is synced to the partial file, so a resume
                // after FAILED_NETWORK continues from the bytes kept.
                File file = new File(dinfo.getFileSavePath());
                if (null != file && file.exists()) {
                    dinfo.progress = file.length();
                }
                ReportedManager.getInstance(mContext).reportDownload(60001, "fail", dinfo.signCode, dinfo.packageName, errorMsg, dinfo.avgSpeed + "");

                updateTaskState(dinfo, TaskState.FAILED_NETWORK, errorMsg);

                Log.e(TAG, "TaskState.FAILED_NETWORK =" + dinfo.toString());

                if (null != mApkDownloadManagerListener) {
                    Log.d(TAG, "onDownloadTaskStop");
                    mApkDownloadManagerListener.onDownloadTaskStop(dinfo, TaskState.FAILED_NETWORK, errorMsg);
                }
            }

            // Every failure branch that reaches here also fires onDownloadTaskFailed, so server
            // and network failures get both a stop and a failure callback.
            if (null != mApkDownloadManagerListener) {
                Log.d(TAG, "onDownloadTaskFailed");
                mApkDownloadManagerListener.onDownloadTaskFailed(dinfo, errorMsg);
            }
        }

        /**
         * Bound to the Looper of the thread that built this callback, which is the thread
         * doDownload runs on.
         */
        private Handler mHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {

                Object[] obj = (Object[]) msg.obj;

                if ((Boolean) obj[0]) { // 文件已损坏
                    ReportedManager.getInstance(mContext).reportDownload(60003, "fail", dinfo.signCode, dinfo.packageName, (String) obj[1], "");
                    updateTaskState(dinfo, TaskState.FAILED_BROKEN, (String) obj[1]);
                } else { // 文件未损坏
                    // Runs the success path only after the package check passes.
                    handleSuccessDownload();
                }

            };
        };
    }

    private void doDownloadRequest(final DownloadTask dinfo) {
        if (null == dinfo) {
            Log.e(TAG, "info parameter is null !");
            return;
        }
        // An empty URL marks the task DOWNLOAD_PATH_NOEXIST without posting anything, so no
        // callback ever runs for it.
        if (null == dinfo.appDownloadURL || dinfo.appDownloadURL.isEmpty()) {
            Log.e(TAG, "appDownloadURL is not existed!");
            updateTaskState(dinfo, TaskState.DOWNLOAD_PATH_NOEXIST);
            return;
        }
        Message msg = mManagerHandler.obtainMessage();
        msg.what = MSG_REQUEST_DOWNLOAD;
        msg.obj = dinfo;
        // Posting instead of calling doDownload directly keeps every download start on
        // mManagerHandler's thread, whichever thread made the request.
        mManagerHandler.sendMessage(msg);
    }

    private static final int MAX_DOWNLOAD_THREAD = 2;

    private String getSaveFilePath(String url) {
        // The save path has the form <download dir><decoded name>.apk.tmp. MoveFileToDownloadPath
        // later drops the .tmp.
        String path = getFileNameFromUrl(url) + ".tmp";
        return path;
    }

    private String getFileNameFromUrl(String fileUrl) {
        String fileName = JuiDownloadStorageUtils.decodeUrl2FileName(fileUrl, ".apk");
        return getDownloadDir() + fileName + ".apk";
    }

    private String getDownloadDir() {
        // Called on every path lookup, and creates the directory when it is missing.
        String path = JuiDownloadStorageUtils.getStorePath(mContext, "/juidownload/apk/");
        Log.d(TAG, "getDownloadDir,path=" + path);
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
        return path;
    }

    private void updateTaskState(DownloadTask info, DownloadTask.TaskState state) {
        // Keeps the task's current stateMsg.
        updateTaskState(info, state, info.stateMsg);
    }

    private void updateTaskState(DownloadTask info, DownloadTask.TaskState state, String stateMsg) {
        info.setState(state);
        info.stateMsg = stateMsg;
        // Only WAITING, STOPPED and SUCCEEDED are saved here. LOADING, INSTALLING and the failure
        // states stay in memory unless saveAllTaskToDB is called.
        if (info.getState() == TaskState.WAITING || info.getState() == TaskState.STOPPED || info.getState() == TaskState.SUCCEEDED) {
            mDownloadTaskManager.saveTaskToDB(info);
        }

        Message msg = Message.obtain();
        msg.what = MSG_CONSTANTS.MSG_DOWNLOAD_STATE_CHANGE;
        msg.obj = info;
        sendMsgToUi(msg);
    }

    /**
     * 当任务状态变化，进行回调的处理（通知到需要的地方）
     */
    private void sendMsgToUi(Message msg) {
        for (int i = 0; i < mRegisterListenerList.size(); i++) {
            Handler handler = mRegisterListenerList.get(i);
            // Handlers that are DownloadTaskStateListener get typed calls per message kind. Codes
            // outside the four cases are not delivered to them.
            if (handler instanceof DownloadTaskStateListener) {
                DownloadTaskStateListener downloadTaskStateListener = (DownloadTaskStateListener) handler;
                switch (msg.what) {
                case MSG_CONSTANTS.MSG_UPDATE_PROGRESS:
                    downloadTaskStateListener.sendProgressChangeMsg((DownloadTask) msg.obj);
                    break;
                case MSG_CONSTANTS.MSG_DOWNLOAD_STATE_CHANGE:
                    downloadTaskStateListener.sendStateChangeMsg((DownloadTask) msg.obj);
                    break;
                case MSG_CONSTANTS.MSG_REFRESH_DOWNLOAD:
                    downloadTaskStateListener.sendRefreshMsg();
                    break;
                case MSG_CONSTANTS.MSG_BATCH_REFRESH_DOWNLOAD:
                    downloadTaskStateListener.sendBatchRefreshMsg(msg.obj);
                    break;
                }
            } else {
                // Each plain Handler gets its own copy, because one Message instance can only be
                // queued once. The original message is never sent.
                handler.sendMessage(Message.obtain(msg));
            }
        }
    }

    public void batchUpdateTasksState() {
        mDownloadTaskManager.batchUpdateTasksState();
    }

}
