/*
 * Shows one paged list of games, chosen by the game_type intent extra, with a header that depends
 * on that type, and keeps each row's download state current. onCreate finds the views and lets
 * initView set up the header, footer paging and title. It then either shows a list that was
 * restored or passed in, or asks for the first page. reqAppList sends each request to one of three
 * controllers, whose listeners fill mInfoList, advance mCurrentPage and post to mHandler, which
 * pushes the data into the adapter. Download and install callbacks also go through mHandler, and
 * the download-count tip on the search view is refreshed on resume and after each icon animation.
 */
package com.dorrerel.gamecenter.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorrerel.gamecenter.App;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.adapter.GeneralListAdapter;
import com.dorrerel.gamecenter.controller.ProtocolListener;
import com.dorrerel.gamecenter.controller.ReqAppTypeAppListController;
import com.dorrerel.gamecenter.controller.ReqRecommendAppListController;
import com.dorrerel.gamecenter.controller.ReqTopicAppListController;
import com.dorrerel.gamecenter.download.ApkUpgradeManager;
import com.dorrerel.gamecenter.logic.DisplayOptions;
import com.dorrerel.gamecenter.logic.DownloadAnimInterface;
import com.dorrerel.gamecenter.logic.SearchRecommendControllerManager;
import com.dorrerel.gamecenter.protocol.Apps3;
import com.dorrerel.gamecenter.ui.widget.FirstAdvImageView;
import com.dorrerel.gamecenter.ui.widget.GameSearchView;
import com.dorrerel.gamecenter.utils.AnimationTool;
import com.dorrerel.gamecenter.utils.UITools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import pada.juidownloadmanager.ApkDownloadManager;
import pada.juidownloadmanager.ApkInstalledManager;
import pada.juidownloadmanager.DownloadTask;
import pada.juidownloadmanager.DownloadTaskStateListener;
import pada.juidownloadmanager.JuiDownloadService;
import pada.juinet.report.ReportedManager;
import pada.widget.PadaLoadingView;
import pada.widget.PadaPullListView;

/**
 * 通用游戏列表
 */
public class GeneralGameListActivity extends BaseSlideOutActivity implements
		ApkInstalledManager.InstallFinishListener, DownloadAnimInterface {

	private static final String TAG = "GeneralGameListActivity";

	/**
	 * Message codes handled by mHandler; the download callbacks use the plain codes 1, 2 and 3
	 * instead of named constants.
	 */
	private static final int MSG_GET_DATA = 1001;

	private static final int MSG_REQUEST_DATA = 1000;

	private static final int MSG_LAST_PAGE = 1002;

	private static final int MSG_NET_ERROR = 2000;

	public static final int MSG_SHOW_TOAST = 2001;

	public static final int MSG_START_ANIM = 2002;

	public static final int MSG_REFRESH_LIST = 2003;


	private PadaPullListView mListView;

	private PadaLoadingView mPadaLoadingView;

	/**
	 * Column sent with recommend requests: read from RecommType for ad-recommend lists, and
	 * overwritten in reqAppList for the fixed game types.
	 */
	private int recommendType; // 哪个栏目的

	private GeneralListAdapter mAdapter;

	/**
	 * Games waiting to be handed to the adapter, and what onSaveInstanceState saves. Topic replies
	 * replace its contents, while recommend and type replies add to it.
	 */
	private ArrayList<Apps3.AppInfo> mInfoList = new ArrayList<Apps3.AppInfo>();

	/**
	 * Next page to request: 1 at first, 2 when a list arrives with the intent, and one higher
	 * after each reply that holds games.
	 */
	private int mCurrentPage = 1;

	private TextView mTitle;

	private String mTitleName;

	// 游戏栏目类型
	private int mGameType;

	/**
	 * Created in initView only for web, necessary and topic lists, which are the only types whose
	 * MSG_GET_DATA branch loads an image into it.
	 */
	private FirstAdvImageView mHeaderAdv;

	private View headerView;

	private LayoutInflater mInflater;

	private TextView mAdvDesc;

	private String mTopicDesc;

	// 广告图的地址
	private String advUrl;

	/**
	 * Target view that the flying icon animation uses in startIconAnimation.
	 */
	private ImageView mDownloadAnimationView;

	// 当为应用列表时的type_id
	private int mTypeId;

	private int mTopicId;

	private GameSearchView mGameSearchView;

	private ApkInstalledManager mApkInstalledManager;

	private ApkDownloadManager mApkDownloadManager;

	private ApkUpgradeManager mApkUpgradeManager;

	private AnimationTool mAnimationTool;

	private ImageLoader imageLoader;

	/**
	 * Built while the activity is constructed on the main thread, so every message runs there;
	 * network and download callbacks post here instead of touching views from their own threads.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_REQUEST_DATA:
				// Used for the first request and for retries; load-more skips this and calls
				// reqAppList directly, so the full-screen loader is not shown.
				mPadaLoadingView.showLoading();

				reqAppList();
				break;

			case MSG_GET_DATA:
				mPadaLoadingView.hide();
				// Passes the whole of mInfoList, so what is shown depends on how appendData treats
				// the true flag and the games already held.
				mAdapter.appendData(mInfoList, true);
				mListView.setVisibility(View.VISIBLE);
				// 结束加载更多
				mListView.stopFooterRefresh();
				// Topic lists show the topic text and the advUrl image in the header; web lists
				// show only the image. Necessary lists keep the drawable set in initView.
				if (mGameType == ProtocolListener.GAMES_TYPE.SPECIAL_TOPICS_GAMES_TYPE) {
					// 专题的listview
					mAdvDesc.setText(mTopicDesc);
					// 专题的广告
					imageLoader.displayImage(advUrl, mHeaderAdv,
							DisplayOptions.optionSubject);

				} else if (mGameType == ProtocolListener.GAMES_TYPE.WEB_GAMES_TYPE) {
					// 头部广告
					imageLoader.displayImage(advUrl, mHeaderAdv,
							DisplayOptions.optionSubject);
				}

				break;
			case MSG_LAST_PAGE:
				// Turning footer pulling off stops further onLoadMore calls, so paging ends for
				// this screen.
				mListView.setFooterPullEnable(false);
				mListView.stopFooterRefresh();
				break;
			case MSG_NET_ERROR:
				mListView.stopFooterRefresh();
				// 没有游戏在显示
				if (mAdapter.getCount() <= 0) {
					// Only shown when nothing is listed, so a failed load-more leaves the games
					// already loaded on screen.
					mPadaLoadingView.showNoNetwork();
				}

				break;
			// 下载状态变化
			case 1:
				// Code 1 comes from a task state change or from apkInstallFinish.
				mAdapter.updateDownloadState((DownloadTask) msg.obj);
				break;
			// 下载进度变化
			case 3:
				DownloadTask task = (DownloadTask) msg.obj;
				// Progress and file length are cast to int before reaching the adapter.
				mAdapter.updateProgress(task.signCode, task.packageName,
						(int) task.progress, (int) task.fileLength);
				break;
			// 下载列表变化
			case 2:
				mAdapter.notifyDataSetChanged();
				break;
			// 开始图标动画
			case ProtocolListener.MSG_START_ANIM:
				// The object must be an ImageView; null is allowed and only refreshes the download
				// tip.
				ImageView iv = (ImageView) msg.obj;
				startIconAnimation(iv);
				break;
			default:
				break;
			}
		}
	};

	// 加载失败图片的监听
	private PadaLoadingView.IPadaListViewLoadingRetry mIPadaListViewLoadingRetry = new PadaLoadingView.IPadaListViewLoadingRetry() {

		@Override
		public void onRetry() {
			// Goes through the handler so the loading view is shown again before the request.
			mHandler.sendEmptyMessage(MSG_REQUEST_DATA);
		}
	};

	private final PadaPullListView.IPadaListViewListener mPadaListViewListener = new PadaPullListView.IPadaListViewListener() {

		@Override
		public void onRefresh() {
		}

		@Override
		public void onLoadMore() {

			// Asks for mCurrentPage, which the previous successful reply has already advanced.
			reqAppList();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_game_list);
		mDownloadAnimationView = (ImageView) findViewById(R.id.anim_view);
		mTitle = (TextView) findViewById(R.id.title);
		mListView = (PadaPullListView) findViewById(R.id.app_list);
		mListView.setPadaListViewListener(mPadaListViewListener);
		mPadaLoadingView = (PadaLoadingView) findViewById(R.id.loading);
		mPadaLoadingView.setOnRetryListener(mIPadaListViewLoadingRetry);

		// 设置加载更多listview--属性
		mListView.setHeaderPullEnable(false);

		// 通过mGameType进行一些View的动态添加
		initView();

		// One column in portrait, two otherwise. initView runs before this, so any header is added
		// before setAdapter, which older ListView versions require.
		mAdapter = new GeneralListAdapter(this, UITools.isPortrait() ? 1 : 2);
		mListView.setAdapter(mAdapter);
		mTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(GeneralGameListActivity.this, "gamecenter_pv");
				ReportedManager.getInstance(GeneralGameListActivity.this).reportDownload(60004, "", "","","","");
				onBackPressed();
			}
		});

		// Lets the adapter post messages, such as the start-animation one, to the cases in
		// mHandler.
		mAdapter.setHandler(mHandler);

		imageLoader = ImageLoader.getInstance();

		mGameSearchView = (GameSearchView) findViewById(R.id.search_view);
		// TYPE_NULL makes the search field accept no typed text.
		mGameSearchView.getInputEdit().setInputType(InputType.TYPE_NULL);

		mApkInstalledManager = ApkInstalledManager
				.getInstance(App.getAppContext());
		mApkDownloadManager = JuiDownloadService
				.getDownloadManager(App.getAppContext());
		mApkUpgradeManager = ApkUpgradeManager
				.getInstance(App.getAppContext());

		// Restored state wins over the intent list; the page and advUrl come back exactly as
		// onSaveInstanceState stored them.
		if (savedInstanceState != null) {

			// 将原有的Activity的数据进行恢复
			mInfoList.addAll((ArrayList<Apps3.AppInfo>) savedInstanceState
					.getSerializable("infos"));

			mCurrentPage = savedInstanceState.getInt("page", 1);

			advUrl = savedInstanceState.getString("advUrl", null);

		} else {

			Log.d(TAG, "getIntent: " + getIntent());
			if (getIntent().getSerializableExtra("game_list") != null) {
				mInfoList.addAll((ArrayList<Apps3.AppInfo>) getIntent()
						.getSerializableExtra("game_list"));
			}

			// For example, a 30-game list passed in counts as page 1, so the first load-more asks
			// for page 2.
			if (mInfoList.size() > 0) {
				// 已有数据时,下一页从第二页开始进行请求
				mCurrentPage = 2;
			}

		}

		// Pre-filled data is shown at once without a request; otherwise the first page is
		// requested with the loading view.
		if (mInfoList != null && mInfoList.size() > 0) {
			mHandler.sendEmptyMessage(MSG_GET_DATA);
		} else {
			mHandler.sendEmptyMessage(MSG_REQUEST_DATA);
		}
	}

	/**
	 * Reads the intent extras that stay fixed for this screen. It needs mTitle and mListView found
	 * beforehand, and mAdvDesc and mHeaderAdv exist only for the types that create them here.
	 */
	private void initView() {
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTitleName = getIntent().getStringExtra("appCategoryName");
		mGameType = getIntent().getIntExtra("game_type", 0);
		mTypeId = getIntent().getIntExtra("typeId", 0);
		mTopicId = getIntent().getIntExtra("topicId", 0);
		mTopicDesc = getIntent().getStringExtra("topicDesc");

		mTitle.setText(mTitleName);

		// 对游戏的分类型进行不同的初始化
		if (mGameType == ProtocolListener.GAMES_TYPE.WEB_GAMES_TYPE
				|| mGameType == ProtocolListener.GAMES_TYPE.NECESSARY_GAMES_TYPE) {

			mListView.setFooterPullEnable(true);

			// 为其添加一个头部
			headerView = mInflater.inflate(
					R.layout.activity_general_game_list_header, null);

			mHeaderAdv = (FirstAdvImageView) headerView
					.findViewById(R.id.header_adv);

			// If decoding the drawable runs out of memory, the header is still added, just without
			// that image.
			try {
				mHeaderAdv.setImageResource(R.drawable.necessary_game_adv);
			} catch (OutOfMemoryError e) {
				// 资源内存不足先忽略
			}

			mListView.addHeaderView(headerView);

		} else if (mGameType == ProtocolListener.GAMES_TYPE.SPECIAL_TOPICS_GAMES_TYPE) {

			// 专题的时候没有更多了----
			mListView.setFooterPullEnable(false);

			// Topic lists get the same header layout, plus its description text and divider line
			// shown.
			headerView = mInflater.inflate(
					R.layout.activity_general_game_list_header, null);

			mHeaderAdv = (FirstAdvImageView) headerView
					.findViewById(R.id.header_adv);
			mAdvDesc = (TextView) headerView.findViewById(R.id.desc);
			mAdvDesc.setVisibility(View.VISIBLE);

			// 为其添加一个头部
			mListView.addHeaderView(headerView);

			headerView.findViewById(R.id.line).setVisibility(View.VISIBLE);

		} else if (mGameType == ProtocolListener.GAMES_TYPE.ADV_RECOMMEND_GAMES_TYPE) {

			// 根据 RecommType 设置栏目标题
			recommendType = getIntent().getIntExtra("RecommType", 0);
			// RecommType 1 and 4 both show the recommend title; any other value keeps the
			// appCategoryName title set above.
			switch (recommendType) {
			case 1:
				mTitle.setText(getString(R.string.recommend));
				break;
			case 2:
				mTitle.setText(getString(R.string.new_game));
				break;
			case 3:
				mTitle.setText(getString(R.string.net_game));
				break;
			case 4:
				mTitle.setText(getString(R.string.recommend));
				break;
			case 5:
				mTitle.setText(getString(R.string.pc_game));
				break;
			default:
				break;
			}
			mListView.setFooterPullEnable(true);

		} else {

			mListView.setFooterPullEnable(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ReportedManager.getInstance(this).reportDownload(60006, "enter",
				"GeneralGameListActivity","","","");
		// The download listener is registered only while resumed; batchUpdateTasksState then
		// brings states up to date after changes missed while paused.
		mApkDownloadManager.registerListener(downloadTaskStateListener); // 注册监听器
		mApkDownloadManager.batchUpdateTasksState(); // 刷新状态
		// Unlike the download listener, the install listener stays registered through pauses until
		// onDestroy.
		mApkInstalledManager.addInstallListener(this);
		mAdapter.notifyDataSetChanged();
		refreshDownloadTip();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		ReportedManager.getInstance(this).reportDownload(60006, "exit",
				"GeneralGameListActivity","","","");
		mApkDownloadManager.unregisterListener(downloadTaskStateListener);
	}

	/***
	 * Update the download and upgrade count tip on the search view.
	 */
	private void refreshDownloadTip() {
		// For example, 2 download tasks plus 1 upgrade not yet queued gives 3 and a shown tip; 0
		// passes false.
		int count = getDownloadAndUpCount();
		if (count > 0) {
			mGameSearchView.setDownloadTip(getDownloadAndUpCount(), true);
		} else {
			mGameSearchView.setDownloadTip(getDownloadAndUpCount(), false);
		}
	}

	private int getDownloadAndUpCount() {
		// Counts upgrades not already in a download task, so an app being upgraded is not counted
		// twice.
		return mApkDownloadManager.getTaskCount()
				+ mApkUpgradeManager.getUpdateInfoNotInTaskCount();
	}

	/**
	 * 进行一些请求的判断
	 */
	private void reqAppList() {
		
		// The new, web, necessary and recommend game types fix recommendType at 2, 3, 5 and 1. The
		// ad-recommend type keeps the value read from RecommType in initView. Any type not listed
		// here sends no request.
		if (mGameType == ProtocolListener.GAMES_TYPE.NEW_GAMES_TYPE) {

			recommendType = 2;
			reqRecommendsGameList();

		} else if (mGameType == ProtocolListener.GAMES_TYPE.WEB_GAMES_TYPE) {

			recommendType = 3;
			reqRecommendsGameList();

		} else if (mGameType == ProtocolListener.GAMES_TYPE.NECESSARY_GAMES_TYPE) {

			// pc
			recommendType = 5;
			reqRecommendsGameList();

		} else if (mGameType == ProtocolListener.GAMES_TYPE.RECOMMEND_GAMES_TYPE) {

			// 精品推荐
			recommendType = 1;
			reqRecommendsGameList();

		} else if (mGameType == ProtocolListener.GAMES_TYPE.CLASSIFY_GAMES_TYPE) {

			// 点击类别时执行
			reqAppTypeAppList();

		} else if (mGameType == ProtocolListener.GAMES_TYPE.SPECIAL_TOPICS_GAMES_TYPE) {

			// 点击专题的时候执行
			reqSpecialTopicAppList();

		} else if (mGameType == ProtocolListener.GAMES_TYPE.ADV_RECOMMEND_GAMES_TYPE) {

			reqRecommendsGameList();
		}
	}

	private void reqSpecialTopicAppList() {
		// Topic lists ask for 20 games per page by topic id.
		ReqTopicAppListController controller = new ReqTopicAppListController(
				this, mTopicId, 20,
				mCurrentPage, mReqTopicAppListListener);
		controller.doRequest();
	}

	private void reqRecommendsGameList() {
		// Recommend lists ask for 30 games per page of the current recommendType.
		ReqRecommendAppListController controller = new ReqRecommendAppListController(
				this, recommendType, 30,
				mCurrentPage, mReqRecommendsListener);
		controller.doRequest();
	}

	private void reqAppTypeAppList() {
		// Category lists ask for 20 games per page by the typeId extra.
		ReqAppTypeAppListController controller = new ReqAppTypeAppListController(
				this, mTypeId, 20,
				mCurrentPage, mReqAppTypeAppListListener);
		controller.doRequest();
	}

	private ProtocolListener.ReqTopicAppListListener mReqTopicAppListListener = new ProtocolListener.ReqTopicAppListListener() {

		@Override
		public void onNetError(int errCode, String errorMsg) {
			mHandler.sendEmptyMessage(MSG_NET_ERROR);
		}

		@Override
		public void onReqFailed(int statusCode, String errorMsg) {
			mHandler.sendEmptyMessage(MSG_NET_ERROR);
		}

		@Override
		public void onReqTopicAppListSucceed(String url,
				List<Apps3.AppInfo> list) {

			// Replaces the list rather than adding to it, and keeps the returned URL as the header
			// image. Topic paging is off, so normally only the first page arrives.
			mInfoList.clear();
			mInfoList.addAll(list);
			// 广告
			advUrl = url;
			mCurrentPage++;
			mHandler.sendEmptyMessage(MSG_GET_DATA);

		}
	};

	private ProtocolListener.ReqAppTypeAppListListener mReqAppTypeAppListListener = new ProtocolListener.ReqAppTypeAppListListener() {

		@Override
		public void onNetError(int errCode, String errorMsg) {
			mHandler.sendEmptyMessage(MSG_NET_ERROR);
		}

		@Override
		public void onReqFailed(int statusCode, String errorMsg) {
			mHandler.sendEmptyMessage(MSG_NET_ERROR);
		}

		@Override
		public void onReqAppTypeAppListSucceed(List<Apps3.AppInfo> list) {
			// An empty page sends MSG_LAST_PAGE, which ends the footer's loading for good, and
			// leaves mCurrentPage alone.
			if (list.size() <= 0) {
				mHandler.sendEmptyMessage(MSG_LAST_PAGE);
			} else {
				mInfoList.addAll(list);
				mCurrentPage++;
				mHandler.sendEmptyMessage(MSG_GET_DATA);
			}
		}
	};

	private ProtocolListener.ReqRecommendsListener mReqRecommendsListener = new ProtocolListener.ReqRecommendsListener() {

		@Override
		public void onNetError(int errCode, String errorMsg) {
			mHandler.sendEmptyMessage(MSG_NET_ERROR);
		}

		@Override
		public void onReqFailed(int statusCode, String errorMsg) {
			mHandler.sendEmptyMessage(MSG_NET_ERROR);
		}

		@Override
		public void onReqRecommendsSucceed(int id, String name,
				String picUrl, List<Apps3.AppInfo> infoList) {
			// An empty page ends paging without moving mCurrentPage; a page with games also
			// replaces advUrl with the latest picUrl.
			if (infoList.size() <= 0) {
				mHandler.sendEmptyMessage(MSG_LAST_PAGE);
			} else {
				mCurrentPage++;
				advUrl = picUrl;
				mInfoList.addAll(infoList);
				mHandler.sendEmptyMessage(MSG_GET_DATA);
			}

		}
	};

	/**
	 * Each callback only posts to mHandler (codes 1, 3 and 2), so adapter changes happen on the
	 * main thread; the null checks skip callbacks that arrive before the adapter exists.
	 */
	private final DownloadTaskStateListener downloadTaskStateListener = new DownloadTaskStateListener() {

		@Override
		public void onUpdateTaskState(DownloadTask task) {
			if (task != null && mAdapter != null) {
				Message mes = Message.obtain();
				mes.what = 1;
				mes.obj = task;
				mHandler.sendMessage(mes);
			}
		}

		@Override
		public void onUpdateTaskProgress(DownloadTask task) {
			if (task != null && mAdapter != null) {
				Message mes = Message.obtain();
				mes.what = 3;
				mes.obj = task;
				mHandler.sendMessage(mes);
			}
		}

		@Override
		public void onUpdateTaskList(Object o) {
			if (mAdapter != null) {
				mHandler.sendEmptyMessage(2);
			}
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreate; the intent extras read by initView
		// are not saved because the intent is kept.
		outState.putSerializable("infos", mInfoList);
		outState.putInt("page", mCurrentPage);
		outState.putString("advUrl", advUrl);
	}

	// ======================================接口方法

	@Override
	public void apkInstallFinish(DownloadTask info) {

		if (info != null && mAdapter != null) {
			// signCode must be a decimal int, or parseInt throws before the row is updated.
			mApkUpgradeManager.removeUpdateApp(Integer.parseInt(info.signCode),
					info.packageName);

			Message mes = Message.obtain();
			mes.what = 1;
			mes.obj = info;
			mHandler.sendMessage(mes);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The download listener was already removed in onPause; this removes the install listener
		// and the search view registration.
		mApkInstalledManager.removeInstallListener(this);
		SearchRecommendControllerManager.getInstance(this).removeSearchView(
				mGameSearchView);
	}

	@Override
	public void startIconAnimation(ImageView iv) {
		// Created on first use and kept for later animations.
		if (mAnimationTool == null) {
			mAnimationTool = new AnimationTool(this);
		}

		// With no icon there is nothing to animate, so only the tip is refreshed.
		if (iv == null) {
			refreshDownloadTip();
		} else {
			// The status bar height goes to the animation with the icon size, the icon and the
			// anim_view target.
			int statusBarHeight = UITools
					.getSystemTitleBarHeight(GeneralGameListActivity.this);

			mAnimationTool.startIconAnimation(mDownloadAnimationView, iv,
					R.dimen.icon_size, 0, false, statusBarHeight,
					mAnimationEndListener);
		}
	}

	/**
	 * Refreshes the tip once the icon lands, so the count changes after the animation instead of
	 * before it.
	 */
	private final AnimationTool.AnimationEndListener mAnimationEndListener = new AnimationTool.AnimationEndListener() {

		@Override
		public void onAnimationEnd() {
			refreshDownloadTip();
		}
	};

}
