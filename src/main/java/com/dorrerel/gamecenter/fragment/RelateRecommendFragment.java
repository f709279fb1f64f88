/*
 * Shows a list of apps related to one app detail inside its host activity, and keeps the download
 * state of each row up to date. The host passes in the detail through setData, which also empties
 * the cached list. onCreateView then either re-shows the cached list or posts a request. Request
 * results, failures and download-manager callbacks are all turned into messages on mHandler, so
 * the list view and loading view change only on the handler's thread. mGameList is the shared
 * state: the request listener fills it and the handler gives it to the adapter.
 */
package com.dorrerel.gamecenter.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.activity.AppInfoActivity;
import com.dorrerel.gamecenter.adapter.GeneralListAdapter;
import com.dorrerel.gamecenter.controller.ProtocolListener;
import com.dorrerel.gamecenter.controller.ReqRelatedAppsController;
import com.dorrerel.gamecenter.logic.DownloadAnimInterface;
import com.dorrerel.gamecenter.protocol.Apps3;
import com.dorrerel.gamecenter.utils.UITools;

import java.util.ArrayList;
import java.util.List;

import pada.juidownloadmanager.DownloadTask;
import pada.juidownloadmanager.IDownloadTaskStateListener;
import pada.util.LogUtils;
import pada.widget.PadaLoadingView;
import pada.widget.PadaPullListView;

/**
 * 相关推荐
 */
public class RelateRecommendFragment extends Fragment implements IDownloadTaskStateListener {

	/**
	 * Codes for the request, error and data steps; they sit apart from the codes 1, 2 and 3 used
	 * for download updates.
	 */
	private static final int MSG_REQUEST_DATA = 1000;
	private static final int MSG_NET_ERROR = 1001;
	private static final int MSG_GET_DATA = 1002;
	
	private Context mContext;
	private View mainView;
	private PadaPullListView mListView;
	private GeneralListAdapter mAdapter;
	private Apps3.AppDetail mAppInfoDetail;
	/**
	 * Cached results that outlive the view, so a recreated view can be refilled without a new
	 * request.
	 */
	private ArrayList<Apps3.AppInfo> mGameList = new ArrayList<Apps3.AppInfo>();
	private int mCurrent = 1;
	private PadaLoadingView mPadaLoadingView;
	private DownloadAnimInterface mIPadaAnimInterface;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses one column in portrait and two otherwise; the adapter gets mHandler so it can post
		// messages back here.
		mAdapter = new GeneralListAdapter(getActivity(), 
				UITools.isPortrait() ? 1 : 2);
		mAdapter.setHandler(mHandler);
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Stored before super so the cast to DownloadAnimInterface in onCreateView can use it,
		// which means the host must implement that interface.
		mContext = activity;
		super.onAttach(activity);
		// The host must be an AppInfoActivity or the cast throws; it receives a reference to this
		// fragment.
		if(activity != null) {
			((AppInfoActivity) activity).setRelateRecommendFragment(this);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_relate_recommend, container, false);
		mListView = (PadaPullListView) mainView.findViewById(R.id.list);
		mListView.setAdapter(mAdapter);
		
		mPadaLoadingView = (PadaLoadingView) mainView.findViewById(R.id.loading);
		mPadaLoadingView.setOnRetryListener(mIPadaListViewLoadingRetry);
		mIPadaAnimInterface = (DownloadAnimInterface)mContext;
		// With cached rows nothing is fetched; otherwise a request goes out only if setData
		// already ran, since setData itself never starts one.
		if (mGameList.size() > 0) {
			mAdapter.appendData(mGameList, true);
		} else {
			if (mAppInfoDetail != null) {
				mHandler.sendEmptyMessage(MSG_REQUEST_DATA);
			}
		}
		
		return mainView;
	}
	
	public void setData(Apps3.AppDetail appInfoDetail) {
		LogUtils.e("===========setData 相关推荐");
		mAppInfoDetail = appInfoDetail;
		// Clearing the list makes the next onCreateView fetch fresh rows instead of showing the
		// previous app's.
		mGameList.clear();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Redraws rows on resume so download changes made while paused become visible.
		mAdapter.notifyDataSetChanged();
	}
	
	private PadaLoadingView.IPadaListViewLoadingRetry mIPadaListViewLoadingRetry = new PadaLoadingView.IPadaListViewLoadingRetry() {
		
		@Override
		public void onRetry() {
			// Retry takes the same handler path as the first load.
			mHandler.sendEmptyMessage(MSG_REQUEST_DATA);
		}
	};
	
	private void reqAppList() {
		// Needs mAppInfoDetail to be set by setData before this runs.
		LogUtils.e("===========reqAppList mAppInfoDetail.getAppId( ) ="+mAppInfoDetail.getAppId());
		mPadaLoadingView.showLoading();	
		ReqRelatedAppsController controller = new ReqRelatedAppsController(mContext, 0, 1, mAppInfoDetail.getAppId(), mReqRelatedAppsListener);
		controller.doRequest();
	}
	
	private ProtocolListener.ReqRelatedAppsListener mReqRelatedAppsListener = new ProtocolListener.ReqRelatedAppsListener() {
		@Override
		public void onReqRelatedAppsSucceed(List<Apps3.AppInfo> infoList, int backCode) {
			// 304: data unchanged, keep the list already shown
			if (mGameList.size() > 0 && backCode == 304) {
				return;
			}
			// For example, with 5 rows cached and code 304 nothing changes, but with an empty
			// cache a 304 still fills the list from infoList.
			mGameList.clear();
			mGameList.addAll(infoList);
			mHandler.sendEmptyMessage(MSG_GET_DATA);
		}
		
		@Override
		public void onReqFailed(int statusCode, String errorMsg) {
			LogUtils.e("statusCode: " + statusCode + "errorMsg: " + errorMsg);
			// Both failure kinds show the no-network view, whose retry listener sends
			// MSG_REQUEST_DATA again.
			mHandler.sendEmptyMessage(MSG_NET_ERROR);
		}
		
		@Override
		public void onNetError(int errCode, String errorMsg) {
			LogUtils.e("errCode: " + errCode + "errorMsg: " + errorMsg);
			mHandler.sendEmptyMessage(MSG_NET_ERROR);
		}
	};
	
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// Codes 1, 2 and 3 come from the download callbacks and apkInstallFinish below.
			switch (msg.what) {
			case MSG_REQUEST_DATA:
				reqAppList();
				break;
				
			case MSG_NET_ERROR:
				mPadaLoadingView.showNoNetwork();
				break;
				
			case MSG_GET_DATA:
				mPadaLoadingView.hide();
				mListView.setVisibility(View.VISIBLE);
				mAdapter.appendData(mGameList, true);
				break;
				
			case 1:
				mAdapter.updateDownloadState((DownloadTask) msg.obj);
				break;
				
			case 2:
				mAdapter.notifyDataSetChanged();
				break;

			case 3:
				DownloadTask task = (DownloadTask) msg.obj;
				// The long progress and length fields are narrowed to int for the adapter.
				mAdapter.updateProgress(task.signCode, task.packageName, (int)task.progress, (int)task.fileLength);
				break;
				
			// MSG_START_ANIM is never sent in this class; it carries an ImageView and can come from
			// the adapter, which is given mHandler in onCreate.
			case ProtocolListener.MSG_START_ANIM:
				ImageView iv = (ImageView)msg.obj;
				mIPadaAnimInterface.startIconAnimation(iv);
				break;
				
			default:
				break;
			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Recomputes the column count after a rotation that the activity handles itself.
		mAdapter.setColumnCount(UITools.isPortrait() ? 1 : 2);
	}

	@Override
	public void onUpdateTaskList(Object arg0) {
		// 刷新起本地的列表状态
		if (mAdapter != null) {
			// A task-list change refreshes every row, not a single task.
			mHandler.sendEmptyMessage(2);
		}
	}

	@Override
	public void onUpdateTaskProgress(DownloadTask task) {
		// 刷新起本地的列表状态
		if (task != null && mAdapter != null) {
			// Message.obtain takes a message from the pool instead of allocating one per progress
			// tick.
			Message msg = Message.obtain();
			msg.what = 3;
			msg.obj = task;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onUpdateTaskState(DownloadTask task) {
		// A state change uses code 1 so that only the task's row is updated.
		if (task != null && mAdapter != null) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = task;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 更新界面控件状态，比如安装检测调用
	 * @param task
	 */
	public void apkInstallFinish(DownloadTask task) {
		// Shares code 1 with onUpdateTaskState, so a finished install refreshes the row through
		// updateDownloadState.
		if (task != null && mAdapter != null) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = task;
			mHandler.sendMessage(msg);
		}
	}
}
