/*
 * Shows three ranked game lists (web, new and PC) in a pull-to-load list, with three header tabs
 * choosing which list is shown. A full load through ReqRankingFragmentController fills all three
 * lists at once. Loading more asks ReqRankAppListController for the next page of the selected tab
 * only, and the rankid in the reply decides which list grows. Network and download callbacks reach
 * the views only by posting to mHandler. The lists, page counters, selected tab and request state
 * are saved in the Bundle so a recreated fragment can redraw without a new request.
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
import android.widget.TextView;

import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.activity.HomePageActivity;
import com.dorrerel.gamecenter.adapter.GeneralListAdapter;
import com.dorrerel.gamecenter.controller.ProtocolListener;
import com.dorrerel.gamecenter.controller.ReqRankAppListController;
import com.dorrerel.gamecenter.controller.ReqRankingFragmentController;
import com.dorrerel.gamecenter.logic.DownloadAnimInterface;
import com.dorrerel.gamecenter.protocol.Apps3;
import com.dorrerel.gamecenter.protocol.Apps3.AppInfo;
import com.dorrerel.gamecenter.utils.UITools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pada.juidownloadmanager.ApkInstalledManager;
import pada.juidownloadmanager.DownloadTask;
import pada.juidownloadmanager.IDownloadTaskStateListener;
import pada.juinet.report.ReportedManager;
import pada.util.LogUtils;
import pada.widget.PadaLoadingView;
import pada.widget.PadaPullListView;

public class RankingFragment extends Fragment implements View.OnClickListener,IDownloadTaskStateListener{

	/**
	 * Codes handled by mHandler. Network listeners post MSG_NET_ERROR, MSG_NET_ERROR_LOAD_MORE and
	 * MSG_GET_SUCCESS; the list and loading-view listeners post MSG_RETRY_REQUEST_DATA and
	 * MSG_REQUEST_DATA.
	 */
	public static final int MSG_NET_ERROR 				 	 = 2004;
	public static final int MSG_GET_SUCCESS 				 = 2008;
	private static final String TAG = "RankingFragment";
	public static final int MSG_RETRY_REQUEST_DATA		 = 2000;
	public static final int MSG_NET_ERROR_LOAD_MORE		 = 1001;
	public static final int MSG_REFRESH_LIST 				 = 1000;
	public static final int MSG_REQUEST_DATA                 = 3000;

	// download callbacks and adapter messages
	private static final int MSG_DOWNLOAD_STATE_UPDATE = 1;
	private static final int MSG_DOWNLOAD_LIST_UPDATE = 2;
	private static final int MSG_DOWNLOAD_PROGRESS_UPDATE = 3;
	/**
	 * Handled by mHandler, which expects msg.obj to be the ImageView to animate; the adapter is
	 * given mHandler in onCreate.
	 */
	private static final int MSG_START_DOWNLOAD_ANIM = 5000;

	//row count
	private final int LIST_SHOW_ONE_LINE = 1;
	private final int LIST_SHOW_TWO_LINE = 2;

	public RankingFragment() {
	}

	/**
	 * Set in onAttach and used by onCreate, so attachment must come first. The host is cast both
	 * to HomePageActivity and to DownloadAnimInterface, so it must be both.
	 */
	private Context mContext;
	private PadaLoadingView mPadaLoadingView;
	private PadaPullListView mListView;

	private View mHeaderView;
	private TextView mNewGameRank;
	private TextView mWebGameRank;
	private TextView mPCGameRank;
	private GeneralListAdapter mAdapter;

	//页面数据
	private ArrayList<Apps3.AppInfo> mWebGameList = new ArrayList<AppInfo>();
	private ArrayList<Apps3.AppInfo> mPCGameList = new ArrayList<AppInfo>();
	private ArrayList<Apps3.AppInfo> mNewGameList = new ArrayList<AppInfo>();

	private ApkInstalledManager mApkInstalledManager;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		if (activity != null) {
			((HomePageActivity)activity).setRankingFragment(this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mApkInstalledManager = ApkInstalledManager.getInstance(mContext);
		// One column in portrait and two in landscape; onConfigurationChanged applies the same
		// rule after rotation.
		mAdapter = new GeneralListAdapter(mContext , UITools.isPortrait() ? 1 : 2);
		mIPadaAnimInterface = (DownloadAnimInterface) mContext;

		mAdapter.setHandler(mHandler);
		// Keys match onSaveInstanceState. If nothing was saved, selectedView keeps its default of
		// 1, the new-game tab.
		if(savedInstanceState != null){
			mWebGameList = (ArrayList<AppInfo>) savedInstanceState.getSerializable("ranking_web");
			mPCGameList = (ArrayList<AppInfo>) savedInstanceState.getSerializable("ranking_pc");
			mNewGameList = (ArrayList<AppInfo>) savedInstanceState.getSerializable("ranking_new");
			mWebCurrentPage = savedInstanceState.getInt("webPage", 1);
			mPCCurrentPage = savedInstanceState.getInt("pcPage", 1);
			mNewCurrentPage = savedInstanceState.getInt("newPage", 1);
			selectedView = savedInstanceState.getInt("selectedView", 1);

			state = savedInstanceState.getInt("state", STATE_FINISH);
			// A request from the previous instance does not survive recreation, so show the retry view.
			if (state == STATE_REQUEST_DATA) {
				state = STATE_REQUEST_NETWORK_ERROR;
			}
			
		}
	}

	private View mainView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_ranking, container, false);

		mListView = (PadaPullListView) mainView.findViewById(R.id.list);
		mPadaLoadingView = (PadaLoadingView) mainView.findViewById(R.id.loading);

		mPadaLoadingView.setOnRetryListener(mIPadaListViewLoadingRetry);
		//设置上下拉监听器
		mListView.setPadaListViewListener(mPadaListViewListener);
		//启用加载更多
		mListView.setFooterPullEnable(true);

		mHeaderView = inflater.inflate(R.layout.fragment_ranking_header, null);
		mListView.addHeaderView(mHeaderView);
		
		mListView.setAdapter(mAdapter);
		mNewGameRank = (TextView) mHeaderView.findViewById(R.id.new_game_rank);
		mWebGameRank = (TextView) mHeaderView.findViewById(R.id.net_game_rank);
		mPCGameRank = (TextView) mHeaderView.findViewById(R.id.pc_game_rank);
		mNewGameRank.setOnClickListener(this);
		mWebGameRank.setOnClickListener(this);
		mPCGameRank.setOnClickListener(this);
		
		//设置按钮状态
		if(selectedView == 0) {
			mWebGameRank.setSelected(true);
		}else if(selectedView == 1) {
			mNewGameRank.setSelected(true);
		}else if(selectedView == 2) {
			mPCGameRank.setSelected(true);
		}

		// Restored lists that all have data are drawn without a request. A fresh instance has
		// state STATE_FINISH, so it shows neither view and starts nothing; the first load begins
		// only when reqGameList is called.
		if (mWebGameList != null && mWebGameList.size() > 0 &&
				mPCGameList != null && mPCGameList.size() > 0 &&
				mNewGameList != null && mNewGameList.size() > 0) {
			// Posted rather than handled here, so pushData runs after this view has been returned
			// and attached.
			mHandler.sendEmptyMessage(MSG_GET_SUCCESS);
		} else {
			if (state == STATE_REQUEST_DATA) {
				mPadaLoadingView.showLoading();
			} else if (state == STATE_REQUEST_NETWORK_ERROR) {
				mPadaLoadingView.showNoNetwork();
			}
		}

		return mainView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		 mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private DownloadAnimInterface mIPadaAnimInterface;

	/**
	 * Created on the thread that builds the fragment, so every case below runs there. Background
	 * callbacks must post here instead of touching views.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DOWNLOAD_STATE_UPDATE:
				mAdapter.updateDownloadState((DownloadTask)(msg.obj));
				break;
			case MSG_DOWNLOAD_LIST_UPDATE:
				mAdapter.notifyDataSetChanged();
				break;
			case MSG_DOWNLOAD_PROGRESS_UPDATE: {
				DownloadTask info = (DownloadTask)msg.obj;
				// progress and fileLength are long values cast to int, so values above
				// Integer.MAX_VALUE wrap.
				mAdapter.updateProgress(info.signCode, info.packageName,(int)info.progress, (int)info.fileLength);
			}
			break;
			case MSG_REFRESH_LIST:
				if(mAdapter != null) {
					mAdapter.updateDownloadState((DownloadTask)(msg.obj));
				}
				break;
			// The no-network view appears only when the adapter has nothing to show. With rows
			// already displayed, the error changes nothing on screen.
			case MSG_NET_ERROR:
				if(mAdapter != null && mAdapter.isEmpty()) {
					mPadaLoadingView.showNoNetwork();
				}
				break;
			// The page counter is not advanced on failure, so the next pull asks for the same page
			// again.
			case MSG_NET_ERROR_LOAD_MORE:
				mListView.stopFooterRefresh();
				break;
			case MSG_RETRY_REQUEST_DATA: {
				retryReqData();
			}
			break;
			case MSG_GET_SUCCESS: {
				mPadaLoadingView.hide();
				mListView.setVisibility(View.VISIBLE);
				
				// All three counters are 2 only right after a full load, or after a restore at
				// that point. After any load-more, one counter is 3 or more, so the pages added
				// later are not reordered. For example, web page 3 skips the filter for all three
				// lists.
				if(mWebCurrentPage == 2 && mNewCurrentPage == 2 && mPCCurrentPage == 2) {
					filterInstalledApp();
				}
				
				pushData();
				mListView.stopFooterRefresh();
				
			}
			break;
			case MSG_REQUEST_DATA:
			{
				reqGameList();
				break;
			}
			case MSG_START_DOWNLOAD_ANIM:
				ImageView iconView =(ImageView) msg.obj;
				mIPadaAnimInterface.startIconAnimation(iconView);
				break;
			}
		}
	};
	private int mWebCurrentPage = 1;
	private int mPCCurrentPage = 1;
	private int mNewCurrentPage = 1;
	private int state = STATE_FINISH;
	/** 请求网络数目 */
	private static final int STATE_REQUEST_DATA = 1;
	/** 无网络,无数据 */
	private static final int STATE_REQUEST_NETWORK_ERROR = 2;
	/** 获取数据完毕 */
	private static final int STATE_FINISH = 3;
	/**
	 * Reports the full load. state leaves STATE_REQUEST_DATA on every path, which lets reqGameList
	 * send again.
	 */
	private final ProtocolListener.ReqRankFragmentListener mReqRankFragmentListener = new ProtocolListener.ReqRankFragmentListener() {
		@Override
		public void onNetError(int errCode, String errorMsg) {
			LogUtils.e("mReqRankingListener,onNetError errCode:" + errCode + ",errorMsg:" + errorMsg);
			mHandler.sendEmptyMessage(MSG_NET_ERROR);
			state = STATE_REQUEST_NETWORK_ERROR;
		}

		@Override
		public void onReqFailed(int statusCode, String errorMsg) {
			LogUtils.e("mReqRankingListener,onReqFailed statusCode:" + statusCode + ",errorMsg:" + errorMsg);
			mHandler.sendEmptyMessage(MSG_NET_ERROR);
			state = STATE_REQUEST_NETWORK_ERROR;
		}

		@Override
		public void onReqRankFragmentSucceed(List<List<AppInfo>> list,int backCode) {
			state = STATE_FINISH;
			// 304: unchanged, keep the lists already loaded
			if (mWebGameList.size() > 0 && mNewGameList.size() > 0 && mPCGameList.size() > 0 && backCode == 304){

			} else {
				mWebGameList.clear();
				mNewGameList.clear();
				mPCGameList.clear();
				mWebGameList.addAll(list.get(0));
				mNewGameList.addAll(list.get(1));
				mPCGameList.addAll(list.get(2));
				
				LogUtils.e("mWebGameList size: " + mWebGameList.size() + " " +
						   "mNewGameList size: " + mNewGameList.size() + "mPCGameList size: " + mPCGameList.size());
				// Page 1 came with this reply, so the next load-more for each tab asks for page 2.
				mWebCurrentPage = 2;
				mPCCurrentPage = 2;
				mNewCurrentPage = 2;
				
				mHandler.sendEmptyMessage(MSG_GET_SUCCESS);
			}
		}
	};
	/**
	 * Shared by all three load-more requests, so the rankid decides which list and counter change.
	 */
	private final ProtocolListener.ReqRanksListener mReqRanksListener = new ProtocolListener.ReqRanksListener() {

		@Override
		public void onNetError(int errCode, String errorMsg) {
			LogUtils.e("mReqRanksListener,onNetError errCode:" + errCode + ",errorMsg:" + errorMsg);
			mHandler.sendEmptyMessage(MSG_NET_ERROR_LOAD_MORE);
		}

		@Override
		public void onReqFailed(int statusCode, String errorMsg) {
			LogUtils.e("mReqRanksListener,onReqFailed statusCode:" + statusCode + ",errorMsg:" + errorMsg);
			mHandler.sendEmptyMessage(MSG_NET_ERROR_LOAD_MORE);
		}

		@Override
		public void onReqRanksSucceed(int id, int rankid, String picUrl, List<AppInfo> list) {
			LogUtils.e("list size : " + list.size() + "rankid: " + rankid);
			// rankid 3 appends to mWebGameList, 2 to mNewGameList and 4 to mPCGameList. Any other
			// rankid changes no list or counter but still reposts MSG_GET_SUCCESS.
			if(rankid == 3) {
				mWebCurrentPage++;
				mWebGameList.addAll(list);
			}else if(rankid == 2) {
				mNewCurrentPage++;
				mNewGameList.addAll(list);
			}else if(rankid == 4) {
				LogUtils.e("mPCGameList size : " + mPCGameList.size());
				mPCCurrentPage++;
				mPCGameList.addAll(list);
				LogUtils.e("mPCGameList size : " + mPCGameList.size());
			}
			
			mHandler.sendEmptyMessage(MSG_GET_SUCCESS);
		}
	};
	private int selectedView = 1;
	
	/**
	 * The state check stops overlapping full loads. The loading view covers the list only when
	 * some list is empty, so a reload over existing data keeps the rows visible.
	 */
	public void reqGameList() {

		if (state != STATE_REQUEST_DATA) {
			state = STATE_REQUEST_DATA;
			if (mWebGameList.size() == 0 || mPCGameList.size() == 0 || mNewGameList.size() == 0) {
				mPadaLoadingView.showLoading();
			}
			ReqRankingFragmentController controller = new ReqRankingFragmentController(mContext, mReqRankFragmentListener);
			controller.doRequest();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Fragment gets this call when the host activity handles configuration changes itself; the
		// columns follow the new orientation.
		mAdapter.setColumnCount(UITools.isPortrait() ? 1 : 2);
	}
	
	private void reqWebGameList() {
		// Asks for 20 items on page mWebCurrentPage; the rankid 3 here must match the web branch
		// in mReqRanksListener.
		ReqRankAppListController controller = new ReqRankAppListController(mContext , 3,
				20 , mWebCurrentPage , mReqRanksListener);
		controller.doRequest();
	}
	
	private void reqPCGameList() {
		ReqRankAppListController controller = new ReqRankAppListController(mContext, 4,
				20 , mPCCurrentPage , mReqRanksListener);
		controller.doRequest();
	}

	private void reqNewGameList() {
		ReqRankAppListController controller = new ReqRankAppListController(mContext, 2,
				20 , mNewCurrentPage , mReqRanksListener);
		controller.doRequest();
	}
	
	/**
	 * Passes the selected tab's list and game type to the adapter. If no tab is selected, the
	 * adapter is left unchanged.
	 */
	private void pushData() {
		if(mWebGameRank.isSelected()) {

			mAdapter.appendData(mWebGameList, true);
			mAdapter.setGameType(ProtocolListener.GAMES_TYPE.WEB_RANKING_GAMES_TYPE);
		}else if(mPCGameRank.isSelected()) {

			mAdapter.appendData(mPCGameList, true);
			mAdapter.setGameType(ProtocolListener.GAMES_TYPE.PC_RANKING_GAMES_TYPE);
		}else if(mNewGameRank.isSelected()) {

			mAdapter.appendData(mNewGameList, true);
			mAdapter.setGameType(ProtocolListener.GAMES_TYPE.NEW_RANKING_GAMES_TYPE);
		}
	}


	/**
	 * Pulling down does nothing. Pulling up reaches retryReqData through mHandler and loads one
	 * page of the selected tab.
	 */
	private final PadaPullListView.IPadaListViewListener mPadaListViewListener = new PadaPullListView.IPadaListViewListener() {
		@Override
		public void onRefresh() {
		}

		@Override
		public void onLoadMore() {
			LogUtils.e("=====onLoadMore");
			mHandler.sendEmptyMessage(MSG_RETRY_REQUEST_DATA);
		}
	};
	
	/**
	 * The retry button on the loading view starts a full reload of all three lists through
	 * reqGameList.
	 */
	private final PadaLoadingView.IPadaListViewLoadingRetry mIPadaListViewLoadingRetry = new PadaLoadingView.IPadaListViewLoadingRetry() {
		@Override
		public void onRetry() {
			mHandler.sendEmptyMessage(MSG_REQUEST_DATA);
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Each list is stored whole in the Bundle, so the saved size grows with every loaded page.
		outState.putSerializable("ranking_web", mWebGameList);
		outState.putSerializable("ranking_pc", mPCGameList);
		outState.putSerializable("ranking_new", mNewGameList);
		outState.putInt("webPage", mWebCurrentPage);
		outState.putInt("newPage", mNewCurrentPage);
		outState.putInt("pcPage", mPCCurrentPage);
		outState.putInt("selectedView", selectedView);
		outState.putInt("state", state);
		
	}

	@Override
	public void onClick(View view) {
		// Both analytics events fire on every click, including ids that match no case.
		MobclickAgent.onEvent(mContext, "gamecenter_pv");
		ReportedManager.getInstance(mContext).reportDownload(60004, "", "", "", "", "");
		switch(view.getId()) {
		case R.id.net_game_rank:
			selectedView = 0;
			mWebGameRank.setSelected(true);
			mNewGameRank.setSelected(false);
			mPCGameRank.setSelected(false);
			
			// With an empty target list, the adapter is not updated here; the next MSG_GET_SUCCESS
			// fills it through pushData.
			if(mWebGameList.size() > 0) {
				mAdapter.appendData(mWebGameList, true);
				mAdapter.setGameType(ProtocolListener.GAMES_TYPE.WEB_RANKING_GAMES_TYPE);
			}

			reportData("net_game_rank");

			break;
		
		case R.id.new_game_rank:
			selectedView = 1;
			mWebGameRank.setSelected(false);
			mNewGameRank.setSelected(true);
			mPCGameRank.setSelected(false);
			
			if(mNewGameList.size() > 0) {
				mAdapter.appendData(mNewGameList, true);
				mAdapter.setGameType(ProtocolListener.GAMES_TYPE.NEW_RANKING_GAMES_TYPE);
			}

			reportData("new_game_rank");
			break;

		case R.id.pc_game_rank:
			selectedView = 2;
			mWebGameRank.setSelected(false);
			mNewGameRank.setSelected(false);
			mPCGameRank.setSelected(true);

			if(mPCGameList.size() > 0) {
				mAdapter.appendData(mPCGameList, true);
				mAdapter.setGameType(ProtocolListener.GAMES_TYPE.PC_RANKING_GAMES_TYPE);
			}

			reportData("pc_game_rank");
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the tab's name as the "tab_onclick" value of a "rank" event.
	 */
	private void reportData(String position) {
		HashMap<String ,String> pair = new HashMap<String ,String>();
		pair.put("tab_onclick", position);
		MobclickAgent.onEvent(mContext, "rank", pair);
	}

	/**
	 * Requests page mXCurrentPage for the selected tab; the counter grows only when a page
	 * arrives.
	 */
	private void retryReqData() {
		LogUtils.e("=====retryReqData");
		if(mWebGameRank.isSelected()) {
			reqWebGameList();
		}else if(mPCGameRank.isSelected()) {
			reqPCGameList();
		}else if(mNewGameRank.isSelected()) {
			reqNewGameList();
		}
	}

	@Override
	public void onUpdateTaskProgress(DownloadTask task) {
		// Download callbacks are forwarded only while the fragment is attached to an activity that
		// is not finishing and is visible; otherwise they are dropped.
		if (isInActivity() && task != null && mAdapter != null && isVisible()) {
			Message msg = Message.obtain();
			msg.what = MSG_DOWNLOAD_PROGRESS_UPDATE;
			msg.obj = task;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onUpdateTaskState(DownloadTask task) {
		if (isInActivity() && task != null && mAdapter != null && isVisible()) {
			Message msg = Message.obtain();
			msg.what = MSG_DOWNLOAD_STATE_UPDATE;
			msg.obj = task;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onUpdateTaskList(Object obj) {
		if (isInActivity() && mAdapter != null && isVisible()) {
			mHandler.sendEmptyMessage(MSG_DOWNLOAD_LIST_UPDATE);
		}
	}
	
	/**
	 * Unlike the download callbacks, this always posts, even while the fragment is hidden.
	 */
	public void apkInstallFinish(DownloadTask info) {
		Message msg = Message.obtain();
		msg.what = MSG_REFRESH_LIST;
		msg.obj = info;
		mHandler.sendMessage(msg);
	}
	private boolean isInActivity() {
		return (getActivity() != null && !getActivity().isFinishing());
	}

	/**
	 * Scratch buffer reused by filterInstalledApp and cleared before each list.
	 */
	private ArrayList<AppInfo> installList = new ArrayList<AppInfo>();
	// moves already installed apps to the end of each list
	private void filterInstalledApp() {
		installList.clear();
		for (AppInfo app : mWebGameList) {
			if (mApkInstalledManager.isApkLocalInstalled(app.getPackName())) {
				installList.add(app);
			}
		}

		mWebGameList.removeAll(installList);
		mWebGameList.addAll(installList);
		
		installList.clear();
		for (AppInfo app : mPCGameList) {
			if (mApkInstalledManager.isApkLocalInstalled(app.getPackName())) {
				installList.add(app);
			}
		}

		mPCGameList.removeAll(installList);
		mPCGameList.addAll(installList);
		
		installList.clear();
		for (AppInfo app : mNewGameList) {
			if (mApkInstalledManager.isApkLocalInstalled(app.getPackName())) {
				installList.add(app);
			}
		}

		mNewGameList.removeAll(installList);
		mNewGameList.addAll(installList);
	}
}
