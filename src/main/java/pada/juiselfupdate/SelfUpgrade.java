package pada.juiselfupdate;

import android.content.Context;

import pada.juidownloadmanager.ApkDownloadManager;
import pada.juidownloadmanager.DownloadTask;
import pada.juidownloadmanager.JuiDownloadService;
import pada.juiselfupdate.controller.ReqSelfUpdateController;
import pada.juiselfupdate.protocol.Updater;

/**
 * Asks the self-update server whether a newer version of the app is out and hands the answer to
 * the listener. A check also sets next_req_time, before which the background check is not made
 * again.
 */
public class SelfUpgrade {

	public interface SelfUpdateListener {
		/** The app is up to date; code is the server's answer code. */
		void checkUnUpdate(int code);

		void checkSuccessed(Updater.RspUpdate rspUpdate);

		void checkError(int code, String message);
	}

	/** Time between two background checks. */
	private static final long REQ_INTERVAL = 24 * 60 * 60 * 1000L;

	private static SelfUpgrade instance;

	private final Context mContext;
	private SelfUpdateListener mUpdateListener;

	private SelfUpgrade(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized SelfUpgrade getInstance(Context context) {
		if (instance == null) {
			instance = new SelfUpgrade(context);
		}
		return instance;
	}

	public void setmUpdateListener(SelfUpdateListener listener) {
		mUpdateListener = listener;
	}

	/**
	 * The background check (the self-update receivers and service): made only once next_req_time
	 * has come.
	 */
	public void startUpgrade() {
		checkUpdate(false);
	}

	/**
	 * @param force check even before next_req_time
	 */
	public void checkUpdate(boolean force) {
		long now = System.currentTimeMillis();
		if (!force && now < SelfUpdateSharedPreference.getSharePreference(mContext)
				.getLong("next_req_time", 0)) {
			return;
		}
		SelfUpdateSharedPreference.getSharePreference(mContext).edit()
				.putLong("next_req_time", now + REQ_INTERVAL).commit();
		new ReqSelfUpdateController(mContext, new ReqSelfUpdateController.ReqUpdateListener() {
			@Override
			public void onReqUpdateSucceed(Updater.RspUpdate msgData) {
				if (mUpdateListener != null) {
					mUpdateListener.checkSuccessed(msgData);
				}
			}

			@Override
			public void onReqFailed(int res_code, String res_msg) {
				if (mUpdateListener != null) {
					mUpdateListener.checkUnUpdate(res_code);
				}
			}

			@Override
			public void onNetError(int errCode, String errorMsg) {
				if (mUpdateListener != null) {
					mUpdateListener.checkError(errCode, errorMsg);
				}
			}
		}).doRequest();
	}

	/**
	 * Whether the download manager is downloading the app's own new version.
	 */
	public boolean isDownloading() {
		ApkDownloadManager manager = JuiDownloadService.getDownloadManager(mContext);
		DownloadTask task = manager.getDownloadTaskByPackageName(mContext.getPackageName());
		if (task == null) {
			return false;
		}
		DownloadTask.TaskState state = task.getState();
		return state == DownloadTask.TaskState.PREPARING || state == DownloadTask.TaskState.WAITING
				|| state == DownloadTask.TaskState.STARTED || state == DownloadTask.TaskState.LOADING;
	}
}
