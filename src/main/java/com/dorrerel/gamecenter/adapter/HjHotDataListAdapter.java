/*
 * Shows hot-news items as rows with a title, update time and preview image, plus a download button
 * for items that carry a package name. Tapping a row opens the detail screen. Tapping the button
 * launches the installed game, drives the existing download task according to its state, or, with
 * no task yet, requests the app detail and starts a download when it arrives. Content views of
 * button rows are kept in mViewList, so download-manager callbacks can find every row showing a
 * package through getViewsByKey and refresh its progress and state. The handler given to
 * setHandler posts download starts and the start-animation message, so it needs setting before a
 * button is tapped.
 */
package com.dorrerel.gamecenter.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendalia.data.content.raw.hotdata.HjHotDataListItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorrerel.gamecenter.App;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.activity.HjStrategyEvaluatingDetailActivity;
import com.dorrerel.gamecenter.controller.ProtocolListener;
import com.dorrerel.gamecenter.controller.ReqAppInfoDetailController;
import com.dorrerel.gamecenter.download.ApkUpgradeManager;
import com.dorrerel.gamecenter.logic.DisplayOptions;
import com.dorrerel.gamecenter.protocol.Apps3;
import com.dorrerel.gamecenter.ui.NoWifiContinueDownloadDialog;
import com.dorrerel.gamecenter.ui.NoWifiDialog;
import com.dorrerel.gamecenter.ui.widget.OnWifiClickListener;
import com.dorrerel.gamecenter.ui.widget.ProgressButton;
import com.dorrerel.gamecenter.utils.DateUtil;
import com.dorrerel.gamecenter.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import pada.juidownloadmanager.ApkDownloadManager;
import pada.juidownloadmanager.ApkInstalledManager;
import pada.juidownloadmanager.DownloadTask;
import pada.juidownloadmanager.IDownloadTaskStateListener;
import pada.juinet.APNUtil;
import pada.juinet.report.ReportedManager;
import pada.widget.PadaToast;

public class HjHotDataListAdapter extends BaseAdapter implements
		IUpdateMultiView<String>, IDownloadTaskStateListener {

	private static final String TAG = "HjHotDataListAdapter";
	private Context mContext;
	public List<HjHotDataListItem> mList;
	private LayoutInflater mInflater;
	/**
	 * Sent to the detail screen as TYPE, and also picks its title: 2 gives the evaluating title
	 * and any other value the strategy title.
	 */
	private int mType;

	/**
	 * Content views of rows that have a download button, kept without duplicates and matched to
	 * packages through the item stored on each row's button.
	 */
	protected List<View> mViewList = new ArrayList<View>();

	private static class ViewHolder {
		private ImageView preview;
		private TextView title;
		private TextView ctime;
		private RelativeLayout content;
		private ProgressButton btn;
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	private Handler mHandler;
	private ApkDownloadManager mApkDownloadManager;
	private ApkInstalledManager mApkInstalledManager;
	private ApkUpgradeManager mApkUpgradeManager;

	public HjHotDataListAdapter(Context context, int typ, List<HjHotDataListItem> list) {
		mContext = context;
		mList = list;
		mType = typ;
		mApkDownloadManager = ApkDownloadManager.getInstance(context);
		mApkInstalledManager = ApkInstalledManager.getInstance(context);
		mApkUpgradeManager = ApkUpgradeManager.getInstance(context);
	}

	@Override
	public int getCount() {
		return mList.size();

	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			mInflater = LayoutInflater.from(mContext);
			convertView = mInflater.inflate(R.layout.item_hot_news, null);
			holder.content = (RelativeLayout) convertView.findViewById(R.id.content);
			holder.title = (TextView) convertView.findViewById(R.id.name);
			holder.ctime = (TextView) convertView.findViewById(R.id.tip);
			holder.preview = (ImageView) convertView.findViewById(R.id.image);
			holder.btn = (ProgressButton) convertView.findViewById(R.id.btn);
			convertView.setTag(holder);
		} else {
			// The holder stays on the recycled view; buildView reads it back from the tag.
			ViewHolder tag = (ViewHolder) convertView.getTag();
		}
		buildView(position, convertView);
		return convertView;

	}

	private void buildView(int position, View convertView) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final HjHotDataListItem item = mList.get(position);

		holder.title.setText(item.title);
		String time = DateUtil.getSimpleDateString(item.ctime, null);
		holder.ctime.setText("更新时间：" + time);
		// The content view is the one registered for updates, so it carries the holder;
		// getViewsByKey and startDownload cast its tag back to ViewHolder.
		holder.content.setTag(holder);
		// The button's plain tag is the row's current item, which the click handler and the update
		// lookups read back, so a recycled row acts on the item it now shows.
		holder.btn.setTag(item);
		// A keyed tag leaves the plain item tag in place.
		holder.btn.setTag(R.id.icon, holder);

		String imgUrl = item.imgUrl;
		if (!TextUtils.isEmpty(imgUrl)) {
			ImageLoader.getInstance().displayImage(imgUrl, holder.preview,
					DisplayOptions.optionsIcon);
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(TAG, "zixun gotoDetailActivity");
				// Records a page view with umeng and the report manager before opening the detail
				// screen.
				MobclickAgent.onEvent(mContext, "gamecenter_pv");
				ReportedManager.getInstance(mContext)
						.reportDownload(60004, "", "", "", "", "");
				gotoDetailActivity(item);

			}
		});

		// Rows without a package name have nothing to download, so their button is hidden.
		if (item.pkgName != null && !"".equals(item.pkgName)) {
			dealDownloadButton(holder, item);
			holder.btn.setVisibility(View.VISIBLE);
		} else {
			holder.btn.setVisibility(View.GONE);
		}

	}

	private void dealDownloadButton(final ViewHolder holder,
			final HjHotDataListItem item) {
		// The key is ignored here; only the view is stored.
		setViewForMultiUpdate(item.pkgName, holder.content);

		holder.btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the item from the clicked view rather than using the captured one, since
				// the row may have been recycled since it was bound.
				final HjHotDataListItem item = (HjHotDataListItem) v.getTag();
				DownloadTask dinfo = mApkDownloadManager
						.getDownloadTaskByPackageName(item.pkgName);
				boolean bWifiToDownload = App.getSettingContent().getSettingData().bWifiToDownload;

				boolean isInstalled = mApkInstalledManager
						.isApkLocalInstalled(item.pkgName);
				boolean isNeedUpdate = mApkUpgradeManager
						.isNeedUpdate(item.pkgName);

				// An installed game with no pending update is launched through the first class
				// name the installed manager reports for the package.
				if (isInstalled && !isNeedUpdate) {// 已安装
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setClassName(
							item.pkgName,
							mApkInstalledManager
									.getFirstClassNameByPackageName(item.pkgName));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} else {
					// Installing or updating needs the network; without it a toast is shown and
					// nothing else happens.
					if (!isNetworkAvailable()) {
						return;
					}
					if (dinfo != null) {
						// Running states toggle to stopped, a finished file is installed, stopped
						// or network/server/space failures resume, broken or deleted files restart
						// from scratch, and a missing file's task is removed.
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
							// With the Wi-Fi-only setting on and the device on mobile data, the
							// user is asked first instead of resuming straight away.
							if (bWifiToDownload && Tools.is3G(mContext)) {
								showContinueDialog(dinfo);
							} else {
								mApkDownloadManager.resumeDownload(dinfo);
							}
							break;
						case FAILED_BROKEN:
						case DELETED:
							if (bWifiToDownload && Tools.is3G(mContext)) {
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
						// No task yet: on mobile data with Wi-Fi-only set, the no-Wi-Fi dialog is
						// shown; otherwise the app detail is requested, the button shows a
						// connecting label, and the preview image goes to the handler for the
						// start animation.
						if (bWifiToDownload && Tools.is3G(mContext)) {
							showOnWifiDialog(item);
						} else {
							doRequestAppDetail(0, 0, item.pkgName);
							holder.btn.setText(R.string.connectting);
							mHandler.sendMessage(mHandler.obtainMessage(
									ProtocolListener.MSG_START_ANIM, holder.preview));
						}
					}
				}
			}
		});

		// Sets the button's starting look: a live task shows its state (with a percentage while
		// running), and without a task the install and upgrade managers decide between UPDATE,
		// INSTALLED and NOTSTART.
		DownloadTask dinfo = mApkDownloadManager
				.getDownloadTaskByPackageName(item.pkgName);
		if (dinfo != null) {
			if (dinfo.getState() == DownloadTask.TaskState.STARTED
					|| dinfo.getState() == DownloadTask.TaskState.LOADING) {
				// For example, 512 of 2048 bytes gives 25. Progress is only set when the length is
				// known.
				if (dinfo.fileLength > 0) {
					int percent = (int) ((((double) dinfo.progress / dinfo.fileLength) * 100));
					holder.btn.setProgress(percent);
				}
				holder.btn.setState(dinfo.getState());
			} else {
				holder.btn.setState(dinfo.getState());
			}
		} else {
			if (mApkInstalledManager.isApkLocalInstalled(item.pkgName)) {
				if (mApkUpgradeManager.isNeedUpdate(item.pkgName)) {
					holder.btn.setState(DownloadTask.TaskState.UPDATE);
				} else {
					holder.btn.setState(DownloadTask.TaskState.INSTALLED);
				}
			} else {
				holder.btn.setState(DownloadTask.TaskState.NOTSTART);
			}
		}
	}

	/**
	 * Returns false and shows a network-failure toast when APNUtil reports no network.
	 */
	private boolean isNetworkAvailable() {
		boolean bResult = true;
		if (!APNUtil.isNetworkAvailable(mContext)) {
			bResult = false;
			PadaToast.show(mContext, mContext.getString(R.string.error_msg_net_fail));
		}
		return bResult;
	}

	private void showContinueDialog(final DownloadTask dinfo) {
		NoWifiContinueDownloadDialog myDialog = new NoWifiContinueDownloadDialog(
				mContext, R.style.MyDialog);
		myDialog.setNoWifiContinueDownloadListener(new OnWifiClickListener.NoWifiContinueDownloadListener() {

			@Override
			public void NoWifiContinueListener(View v) {
				// The task state is read when the user confirms, so the choice between restarting
				// and resuming follows the same split as the button's switch.
				if (dinfo.getState() == DownloadTask.TaskState.FAILED_BROKEN
						|| dinfo.getState() == DownloadTask.TaskState.DELETED) {
					mApkDownloadManager.restartDownload(dinfo);
				} else {
					mApkDownloadManager.resumeDownload(dinfo);
				}
			}
		});
		myDialog.show();
	}

	private void showOnWifiDialog(final HjHotDataListItem item) {
		NoWifiDialog myDialog = new NoWifiDialog(mContext, R.style.MyDialog);
		myDialog.setKnowBtnOnClickListener(new NoWifiDialog.KnowBtnOnClickListener() {
			@Override
			public void onKnowClickListener(View v) {
				// Confirming queues the download to wait in the list instead of running it over
				// mobile data.
				addTaskToDownLoadList(item);
			}
		});
		myDialog.show();
	}

	/**
	 * Starts the game's download as a tap on Wi-Fi does, and stops its task once the detail's
	 * answer has put it in the download list, so that it waits there.
	 */
	private void addTaskToDownLoadList(final HjHotDataListItem item) {
		doRequestAppDetail(0, 0, item.pkgName);
		new Thread() {
			@Override
			public void run() {
				DownloadTask dinfo = null;
				// Polls for the task every 100 ms, at most 100 times, so it gives up after about
				// ten seconds; an interrupted sleep is logged and polling carries on.
				for (int i = 0; i < 100 && dinfo == null; i++) {
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					dinfo = mApkDownloadManager.getDownloadTaskByPackageName(item.pkgName);
				}
				// If the task never appeared in time, nothing is stopped.
				if (dinfo != null) {
					mApkDownloadManager.stopDownload(dinfo);
				}
			}
		}.start();
	}

	private void gotoDetailActivity(HjHotDataListItem item) {
		Log.d(TAG, "gotoDetailActivity,mTyp=" + mType + ",id=" + item.id);
		Intent i = new Intent(mContext, HjStrategyEvaluatingDetailActivity.class);
		i.putExtra("TYPE", mType);
		i.putExtra("ID", item.id);
		i.putExtra("PACKAGE_NAME", item.pkgName);
		i.putExtra("TITLE",
				(mType == 2) ? mContext.getString(R.string.evaluating) : mContext.getString(R.string.strategy));
		mContext.startActivity(i);
	}

	/**
	 * Both error callbacks pass a null detail, so startDownload marks the package's rows as failed
	 * instead of starting.
	 */
	private void doRequestAppDetail(final int appId, final int packId,
			final String packName) {
		Log.d(TAG, "doRequestAppDetail,packName =" + packName);
		ReqAppInfoDetailController controller = new ReqAppInfoDetailController(
				mContext, appId, packId, packName, 1, new ProtocolListener.ReqAppDetailListener() {

					@Override
					public void onNetError(int errCode, String errorMsg) {
						Log.d(TAG, "onNetError,errCode=" + errCode + ",errorMsg=" + errorMsg);
						startDownload(packName, null);
					}

					@Override
					public void onReqFailed(int statusCode, String errorMsg) {

						Log.d(TAG, "onReqFailed,statusCode=" + statusCode + ",errorMsg=" + errorMsg);
						startDownload(packName, null);
					}

					@Override
					public void onReqAppInfoDetailSucceed(Apps3.AppDetail appInfo) {
						startDownload(packName, appInfo);
					}
				});
		controller.doRequest();
	}

	private void startDownload(final String apkName, final Apps3.AppDetail appInfo) {
		// A non-null detail means the request succeeded.
		final boolean isSuccess = (appInfo != null) ? true : false;

		// Rows are collected on the calling thread; the view changes and the download start run on
		// the handler's thread.
		final List<View> views = getViewsByKey(apkName);

		mHandler.post(new Runnable() {
			public void run() {
				if (isSuccess) {
					mApkDownloadManager.startDownload(Tools
							.createDownloadInfo(appInfo, 1));
				} else if (views != null && views.size() > 0) {
					for (View v : views) {
						ViewHolder holder = (ViewHolder) v.getTag();
						HjHotDataListItem item = (HjHotDataListItem) holder.btn
								.getTag();
						// Rechecked because a recycled row may show another package by the time
						// the runnable runs.
						if (apkName.equals(item.pkgName)) {
							holder.btn.setState(DownloadTask.TaskState.FAILED_SERVER);
						}
					}// end for
				}
			}

		});
	}

	@Override
	public void setViewForMultiUpdate(String key, View view) {
		// Uses the list's equality check, so registering the same view twice keeps a single entry.
		if (view != null && !mViewList.contains(view)) {
			mViewList.add(view);
		}
	}

	@Override
	public void removeViewForMultiUpdate(View view) {
		mViewList.remove(view);
	}

	@Override
	public void removeViewsForMultiUpdate(String key) {
	}

	@Override
	public List<View> getViewsByKey(String key) {
		// Always returns a fresh list, empty when no registered row shows the package.
		List<View> views = new ArrayList<View>();
		views.clear();
		for (View v : mViewList) {
			ViewHolder holder = (ViewHolder) v.getTag();
			HjHotDataListItem item = (HjHotDataListItem) holder.btn.getTag();
			// recycled rows may now hold an item without a package name
			if (item != null && item.pkgName != null && item.pkgName.equals(key)) {
				views.add(v);
			}
		}
		return views;
	}

	/**
	 * Sets the progress of every row that shows the package; appId is not used.
	 */
	public void updateProgress(String appId, String packagename, int dlsize,
			int totalsize) {
		List<View> views = getViewsByKey(packagename);
		if (views == null || views.size() <= 0)
			return;

		for (View v : views) {
			ViewHolder holder = (ViewHolder) v.getTag();
			HjHotDataListItem item = (HjHotDataListItem) holder.btn.getTag();
			if (packagename.equals(item.pkgName)) {
				// For example, 300 of 1200 gives 25. Progress is only set when the length is
				// known, as in dealDownloadButton.
				if (totalsize > 0) {
					int percent = (int) ((((double) dlsize / (double) totalsize) * 100));
					holder.btn.setProgress(percent);
				}
			}
		}
	}

	public void updateDownloadState(DownloadTask di) {
		List<View> views = getViewsByKey(di.packageName);
		if (views == null || views.size() <= 0)
			return;

		for (View v : views) {
			ViewHolder holder = (ViewHolder) v.getTag();
			HjHotDataListItem item = (HjHotDataListItem) holder.btn.getTag();
			// Progress is updated only when the file length is known, but the state is set on
			// every matching row.
			if (di.packageName.equals(item.pkgName)) {
				if (di.fileLength > 0) {
					int percent = (int) ((((double) di.progress / (double) di.fileLength) * 100));
					holder.btn.setProgress(percent);
				}
				holder.btn.setState(di.getState());
			}
		}
	}

	@Override
	public void onUpdateTaskList(Object di) {
	}

	@Override
	public void onUpdateTaskProgress(final DownloadTask task) {
		// Forwards the task's sign code, package, progress and length, the last two cast to int.
		updateProgress(task.signCode, task.packageName, (int)task.progress, (int) task.fileLength);
	}

	@Override
	public void onUpdateTaskState(final DownloadTask di) {
		updateDownloadState(di);
	}

}
