package pada.juidownloadmanager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A listener that ApkDownloadManager.registerListener takes: the manager calls the send...Msg
 * methods from any thread, and the callbacks of IDownloadTaskStateListener then run on the main
 * thread.
 */
public abstract class DownloadTaskStateListener extends Handler implements IDownloadTaskStateListener {

    public DownloadTaskStateListener() {
        super(Looper.getMainLooper());
    }

    public void sendProgressChangeMsg(DownloadTask task) {
        sendMessage(obtainMessage(MSG_CONSTANTS.MSG_UPDATE_PROGRESS, task));
    }

    public void sendStateChangeMsg(DownloadTask task) {
        sendMessage(obtainMessage(MSG_CONSTANTS.MSG_DOWNLOAD_STATE_CHANGE, task));
    }

    public void sendRefreshMsg() {
        sendEmptyMessage(MSG_CONSTANTS.MSG_REFRESH_DOWNLOAD);
    }

    /**
     * obj: the names of the tasks that were left in the list (installing), joined by commas.
     */
    public void sendBatchRefreshMsg(Object obj) {
        sendMessage(obtainMessage(MSG_CONSTANTS.MSG_BATCH_REFRESH_DOWNLOAD, obj));
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_CONSTANTS.MSG_UPDATE_PROGRESS:
            onUpdateTaskProgress((DownloadTask) msg.obj);
            break;
        case MSG_CONSTANTS.MSG_DOWNLOAD_STATE_CHANGE:
            onUpdateTaskState((DownloadTask) msg.obj);
            break;
        case MSG_CONSTANTS.MSG_REFRESH_DOWNLOAD:
        case MSG_CONSTANTS.MSG_BATCH_REFRESH_DOWNLOAD:
            onUpdateTaskList(msg.obj);
            break;
        }
    }
}
