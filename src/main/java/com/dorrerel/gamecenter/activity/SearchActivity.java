/*
 * Runs the game search screen, which switches between a recommendation panel (hot games and hot
 * search words), a searching state, a result list and a no-result notice. A search can start from
 * the search button, a tapped hot word arriving as MSG_SEARCH_ITEM, an intent keyword or restored
 * state. doSearch resets paging and posts MSG_REQUEST_DATA, requestData sends the network request,
 * and its listener posts results or errors back to mUiHandler, which fills the adapters and calls
 * setSearchStatus to choose the visible view. Download, progress and install events go to both
 * adapters, and the download count badge is refreshed on resume and after icon animations.
 */
package com.dorrerel.gamecenter.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrerel.gamecenter.App;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.adapter.GeneralListAdapter;
import com.dorrerel.gamecenter.adapter.SearchRecommendAdapter;
import com.dorrerel.gamecenter.controller.ProtocolListener;
import com.dorrerel.gamecenter.controller.ReqAppList4SearchKeyController;
import com.dorrerel.gamecenter.download.ApkUpgradeManager;
import com.dorrerel.gamecenter.logic.DownloadAnimInterface;
import com.dorrerel.gamecenter.logic.SearchRecommendControllerManager;
import com.dorrerel.gamecenter.protocol.Apps3;
import com.dorrerel.gamecenter.ui.widget.GameSearchView;
import com.dorrerel.gamecenter.utils.AnimationTool;
import com.dorrerel.gamecenter.utils.UITools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pada.juidownloadmanager.ApkDownloadManager;
import pada.juidownloadmanager.ApkInstalledManager;
import pada.juidownloadmanager.DownloadTask;
import pada.juidownloadmanager.DownloadTaskStateListener;
import pada.juidownloadmanager.JuiDownloadService;
import pada.juinet.report.ReportedManager;
import pada.util.LogUtils;
import pada.widget.IPadaLoadingViewListener;
import pada.widget.PadaLoadingView;
import pada.widget.PadaPullListView;
import pada.widget.PadaToast;

/**
 * 搜索窗口
 */
public class SearchActivity extends BaseSlideOutActivity implements
		PadaLoadingView.IPadaListViewLoadingRetry, DownloadAnimInterface,
		ApkInstalledManager.InstallFinishListener {
	/**
	 * Set in onCreate to the application context; the handler's toasts, string lookups and the
	 * footer inflater use it.
	 */
	private Context context;
	/**
	 * Bundle keys for state written in onSaveInstanceState and read back in onCreate; the
	 * isAlreadyReq flag uses a literal key instead.
	 */
	private static final String SEARCH_RESULT_LIST = "search_result_list";
	private static final String CURRENT_POSITION = "current_positon";
	private static final String IS_EDIT_TEXT_FOCUS = "is_edit_text_focus";
	private static final String SEARCH_STRING = "search_string";
	private PadaPullListView mResultListView;
	private GeneralListAdapter mResultAdapter;

	/**
	 * Page number sent with each request; doSearch resets it to 1 for every new keyword.
	 */
	private int mCurrentPage = 1;

	/**
	 * Type and subtype filters passed unchanged to every search request; nothing here changes them
	 * from 0.
	 */
	private int mAppType = 0;
	private int mAppSubType = 0;
	private String mCurSearchString;

	/**
	 * Which panel is current, SEARCH_RECOMMEND or SEARCH_RESULT; it decides what onCreate
	 * restores, what onRetry re-requests and whether recommendation loading changes are acted on.
	 */
	private int mCurrentPositon = 0;
	/**
	 * True when the current search came from a tapped hot word; requestData maps it to keyword
	 * type 0, otherwise 1. Only the search button sets it back to false.
	 */
	private boolean isHotKey = false;
	/**
	 * Handed to the result adapter with each result page; it starts at -1, becomes 0 for local
	 * searches and RESULT_FROM_ACTION_SEARCH for an intent KEYWORD search.
	 */
	private int searchType = -1;

	private PadaLoadingView mLoadingView = null;
	
	/*搜索推荐页面*/
	private GameSearchView mGameSearchView;// 含有搜索栏
	private View mSearchMainView;
	private SearchRecommendAdapter mSearchRecommendAdapter;
	private ExpandableListView mSearchRecommendListView;
	private SearchRecommendControllerManager mSearchRecommendControllerManager;
	private View mNoResultView;//没有搜索结果提示
	private TextView mNoResultTxt;
	public static final int MSG_SEARCH_ITEM = 1009;
	
	/*等待请求数据连接状态*/
	private View mLoadingFrame;
	/**
	 * Lets a failed recommendation load trigger one automatic reqConfig; once set, a later failure
	 * shows the no-network view instead. It is saved across recreation, so a rotation does not
	 * trigger the request again.
	 */
	private boolean isAlreadyReq = false;
	
	/*动画相关*/
	private AnimationTool mAnimationTool;
	private ImageView mDownloadAnimationView;

	private ApkDownloadManager mApkDownloadManager;
	private ApkInstalledManager mApkInstalledManager;
	private ApkUpgradeManager mApkUpgradeManager;
	/**
	 * Message codes handled by mUiHandler; download events use the bare codes 1, 2 and 3, and
	 * MSG_START_ANIMATION is declared near startIconAnimation.
	 */
	private static final int MSG_REQUEST_DATA = 1001;
	private static final int MSG_GET_SEARCH_RESULT_DATA = 1002;
	private static final int MSG_LAST_PAGE = 1003;
	private static final int MSG_NET_ERROR = 1004;
	private static final int MSG_SHOW_TOAST = 1005;
	private static final int MSG_REFRESH_LIST = 1007;
	private static final int MSG_NO_RESUTLE = 1008;
	private static final int MSG_MAIN_SEARCH_NET_ERROR = 2000;
	public static final int MSG_HISTORY_DATA_LOADED = 2001;
	public static final int MSG_LOADING = 2002;
	public static final int MSG_RECOMMEND_RESUTLE = 2003;

	// 界面状态
	private static final int SS_NORESULT = 0x1001; // 搜索无结果
	private static final int SS_SEARCH_RESULT = 0x1002; // 搜索结果
	private static final int SS_SEARCHING = 0x1003; // 正在搜索
	private static final int SS_RECOMMEND_RESULT = 0x1005; // 搜索推荐结果

	/**
	 * Values of mCurrentPositon.
	 */
	private static final int SEARCH_RECOMMEND = 0;//推荐
	private static final int SEARCH_RESULT = 1;//搜索

	/**
	 * Values of mResultFromAction: an empty response means no result for a fresh search but end of
	 * list for a load-more.
	 */
	private static final int RESULT_FROM_ACTION_SEARCH = 1;
	private static final int RESULT_FROM_ACTION_LOADMORE = 2;

	/**
	 * Hot word columns: 3 in portrait, 4 in landscape, chosen in onCreate and again in
	 * onConfigurationChanged.
	 */
	private static final int HOT_SEARCH_GROUP_NUMBER_PORTRAIT = 3; // 热词竖屏三列
	private static final int HOT_SEARCH_GROUP_NUMBER_LANDSCAPE = 4; // 热词横屏四列

	private static final int HOT_GAMES_GROUP_NUMBER_PORTRAIT = 4; // 热门游戏竖屏四列
	private static final int HOT_GAMES_GROUP_NUMBER_LANDSCAPE = 8; // 热门游戏横屏八列

	/**
	 * Holds only the most recent page handled by MSG_GET_SEARCH_RESULT_DATA, since that case
	 * clears it before adding; this list is what onSaveInstanceState stores.
	 */
	private ArrayList<Apps3.AppInfo> mSearchResult = new ArrayList<Apps3.AppInfo>();

	/**
	 * Result list columns given to GeneralListAdapter: 1 in portrait, 2 in landscape.
	 */
	private static final int RESULT_GROUP_NUMBER_PORTRAIT = 1; // 游戏结果竖屏一列
	private static final int RESULT_GROUP_NUMBER_LANDSCAPE = 2;// 游戏结果横屏两列

	private int mResultFromAction;

	/**
	 * Typed text, trimmed, takes priority; if the box is blank the trimmed hint is searched and
	 * also copied into the box so the shown text matches the query. For example, text of two
	 * spaces with hint "abc" searches "abc". If both are blank nothing is searched, but the
	 * keyboard is still hidden.
	 */
	private final View.OnClickListener mSearchBntListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A button search counts as manual, so requestData sends keyword type 1.
			isHotKey = false;
			if (SearchActivity.this.mGameSearchView.getInputEdit().getText() != null
					&& SearchActivity.this.mGameSearchView.getInputEdit()
							.getText().toString().trim().length() > 0) {
				SearchActivity.this.mCurSearchString = SearchActivity.this.mGameSearchView
						.getInputEdit().getText().toString().trim();
				doSearch(SearchActivity.this.mCurSearchString);
				reportLocalSearchReq();
				searchType = 0;
			} else if (SearchActivity.this.mGameSearchView.getInputEdit()
					.getHint() != null
					&& SearchActivity.this.mGameSearchView.getInputEdit()
							.getHint().toString().trim().length() > 0) {
				SearchActivity.this.mCurSearchString = SearchActivity.this.mGameSearchView
						.getInputEdit().getHint().toString().trim();
				SearchActivity.this.mGameSearchView.getInputEdit().setText(
						SearchActivity.this.mCurSearchString);
				doSearch(SearchActivity.this.mCurSearchString);
				reportLocalSearchReq();
				searchType = 0;
			}

			// Hides the soft keyboard using the clicked view's window token.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}

	};

	private TextView mTitle;//返回主页面

	/**
	 * 搜索推荐界面加载监听
	 */
	public IPadaLoadingViewListener mSeachRecommendLoadingListener = new IPadaLoadingViewListener() {

		@Override
		public void onInitRequestData() {
			mSearchRecommendControllerManager.reqConfig();
		}

		@Override
		public void onRetryRequestData() {
			mSearchRecommendControllerManager.reqConfig();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		mGameSearchView = (GameSearchView) findViewById(R.id.search_view);
		// The search control inside GameSearchView triggers mSearchBntListener.
		mGameSearchView.getSearchView().setOnClickListener(mSearchBntListener);

		mLoadingView = (PadaLoadingView) findViewById(R.id.loading);
		mLoadingView.setOnRetryListener(this);
		
		mGameSearchView.setSearch(true);

		/*动画相关*/
		mDownloadAnimationView = (ImageView) findViewById(R.id.anim_view);

		
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(R.string.search);
		// Tapping the title reports an analytics event and then behaves like the back key.
		mTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(SearchActivity.this, "gamecenter_pv");
				ReportedManager.getInstance(SearchActivity.this).reportDownload(
						60004, "", "",
						"", "", "");
				onBackPressed();
			}

		});
		

		context = App.getAppContext();
		mApkDownloadManager = JuiDownloadService.getDownloadManager(this);// 下载管理器
		mApkInstalledManager = ApkInstalledManager.getInstance(this);
		mApkUpgradeManager = ApkUpgradeManager.getInstance(this);


		mNoResultView = findViewById(R.id.no_result);
		mNoResultView.setVisibility(View.GONE);
		mNoResultTxt = (TextView) findViewById(R.id.txt_no_result);

		
		/*热门游戏、热门搜索页面*/
		mSearchMainView = findViewById(R.id.search_interface);
		
		mSearchRecommendAdapter = new SearchRecommendAdapter(this);
		mSearchRecommendAdapter.setHandler(mUiHandler);

		// On creation the hot games columns come from integer resources; onConfigurationChanged
		// uses the constants 4 and 8 instead.
		int hotGamesPortraitColumnCount = getResources().getInteger(
				R.integer.search_recommend_list_column_portrait);
		int hotGamesLandScapeColumnCount = getResources().getInteger(
				R.integer.search_recommend_list_column_land);

		mSearchRecommendAdapter.setHotGamesColumnCount(UITools.isPortrait() ? hotGamesPortraitColumnCount
				: hotGamesLandScapeColumnCount);
		mSearchRecommendAdapter
				.setHotSearchColumnCount(UITools.isPortrait() ? HOT_SEARCH_GROUP_NUMBER_PORTRAIT
						: HOT_SEARCH_GROUP_NUMBER_LANDSCAPE);

		// Group 0 is hot games and group 1 hot search, matching the two expandGroup calls below.
		ArrayList<String> groupNameList = new ArrayList<String>();
		groupNameList.add(getString(R.string.hot_games));
		groupNameList.add(getString(R.string.hot_search));

		mSearchRecommendAdapter.addGroupNameData(groupNameList);

		mSearchRecommendListView = (ExpandableListView) mSearchMainView
				.findViewById(R.id.search_recommend_list);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View footerContainer = inflater.inflate(R.layout.search_recommend_interface_footer, null);
		
		// On older Android versions a ListView footer must be added before setAdapter, which this
		// order satisfies.
		mSearchRecommendListView.addFooterView(footerContainer);
		
		mSearchRecommendListView.setAdapter(mSearchRecommendAdapter);
		mSearchRecommendListView.expandGroup(0);
		mSearchRecommendListView.expandGroup(1);
		// Returning true consumes group header clicks, so the two expanded groups cannot be
		// collapsed by tapping.
		mSearchRecommendListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(
							ExpandableListView expandableListView,
							View mListHeaderView, int arg2, long arg3) {
						return true;
					}
				});
		
		mResultListView = (PadaPullListView) findViewById(R.id.app_list);
		// Pull-to-refresh and load-more footers both start disabled.
		mResultListView.setFooterPullEnable(false);
		mResultListView.setHeaderPullEnable(false);
		mResultListView.setPadaListViewListener(mPadaListViewListener);
		mResultAdapter = new GeneralListAdapter(this,
				UITools.isPortrait() ? RESULT_GROUP_NUMBER_PORTRAIT : RESULT_GROUP_NUMBER_LANDSCAPE);
		mResultAdapter.setGameType(ProtocolListener.GAMES_TYPE.SEARCH_GAMES_TYPE);
		mResultAdapter.setHandler(mUiHandler);
		mResultAdapter.setAppPosType(9);
		mResultListView.setAdapter(mResultAdapter);
		
		mSearchRecommendControllerManager = SearchRecommendControllerManager
				.getInstance(this);
		// The manager calls mLoadingStateListener when its recommendation loading state changes;
		// onDestroy clears it again.
		mSearchRecommendControllerManager.setLoadingStateListener(mLoadingStateListener);


		// Restores state saved by onSaveInstanceState; on a fresh start these keep their field
		// defaults, so mCurrentPositon is SEARCH_RECOMMEND.
		if (savedInstanceState != null) {
			mSearchResult = (ArrayList<Apps3.AppInfo>) savedInstanceState
					.getSerializable(SEARCH_RESULT_LIST);
			mCurrentPositon = savedInstanceState.getInt(CURRENT_POSITION);
			mCurSearchString = savedInstanceState.getString(SEARCH_STRING);
			isAlreadyReq = savedInstanceState.getBoolean("isAlreadyReq");
		}

		// 自动搜索
		String keyword = null;
		String local_keyword = null;
		// KEYWORD takes precedence; LOCAL_KEYWORD is read only when KEYWORD is absent. The two
		// paths differ in the analytics event and the searchType they set.
		if (getIntent().hasExtra("KEYWORD")) {
			keyword = getIntent().getStringExtra("KEYWORD");
		} else if (getIntent().hasExtra("LOCAL_KEYWORD")) {
			local_keyword = getIntent().getStringExtra("LOCAL_KEYWORD");
		}

		// After recreation on the result panel, the saved page is shown again without a network
		// call; if no page was saved the search is repeated. A null saved keyword leaves the
		// layout as inflated and requests nothing.
		if (mCurrentPositon == SEARCH_RESULT) {
			if (mCurSearchString != null) {
				mGameSearchView.getInputEdit().setText(mCurSearchString);
				if ((mSearchResult != null && mSearchResult.size() > 0)) {
					// A copy is posted because the handler clears mSearchResult before adding
					// msg.obj; posting mSearchResult itself would empty the list it is about to
					// read.
					ArrayList<Apps3.AppInfo> searchResult = new ArrayList<Apps3.AppInfo>();
					searchResult.addAll(mSearchResult);
					final Message msgResultData = Message.obtain();
					msgResultData.what = MSG_GET_SEARCH_RESULT_DATA;
					msgResultData.obj = searchResult;
					mUiHandler.sendMessage(msgResultData);
				} else {
					doSearch(mCurSearchString);
				}
			}
		} else {
			if (keyword != null && keyword.length() > 0) {
				mCurSearchString = keyword;
				mGameSearchView.getInputEdit().setText(mCurSearchString);
				doSearch(mCurSearchString);
				// Set after doSearch but before the posted request can return, so the adapter
				// still receives this value with the first page.
				searchType = RESULT_FROM_ACTION_SEARCH;

				/*主动搜索umeng统计*/
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("search_req", "launch");
				map.put("keyword", mCurSearchString);
				MobclickAgent.onEvent(this, "search", map);
			} else if (local_keyword != null && local_keyword.length() > 0) {
				mCurSearchString = local_keyword;
				mGameSearchView.getInputEdit().setText(mCurSearchString);
				doSearch(mCurSearchString);
				reportLocalSearchReq();
				searchType = 0;
			} else {
				// With no keyword and no restored result, the recommendation panel is shown
				// according to the manager's loading state.
				cheakSearchRecommendLoadingState();
			}
		}
	}


	/**
	 * Reports a gamecenter-origin search with mCurSearchString, so callers must set that field
	 * first; doSearch does.
	 */
	private void reportLocalSearchReq() {
		/*本地搜索umeng统计*/
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("search_req", "gamecenter");
		map.put("keyword", mCurSearchString);
		MobclickAgent.onEvent(this, "search", map);
	}
	
	/**
	 * Marks the recommendation panel as current and maps the manager's state to a UI message. A
	 * failed state triggers one reload through reqConfig unless isAlreadyReq is set, after which
	 * it shows the no-network view; a state other than 1, 2 or 3 does nothing.
	 */
	private void cheakSearchRecommendLoadingState() {
		int state = mSearchRecommendControllerManager.getLoadingState();
		mCurrentPositon = SEARCH_RECOMMEND;
		// 1:加载中 2:加载失败 3:加载完成
		if (state == 1) {
			mUiHandler.sendEmptyMessage(MSG_LOADING);
		} else if (state == 2) {
			if (!isAlreadyReq) {
				isAlreadyReq = true;
				mSearchRecommendControllerManager.reqConfig();
			} else {
				mUiHandler.sendEmptyMessage(MSG_MAIN_SEARCH_NET_ERROR);
			}
		} else if (state == 3) {
			mUiHandler.sendEmptyMessage(MSG_RECOMMEND_RESUTLE);

		}

	}

	/**
	 * 搜索推荐界面加载回调
	 */
	private final SearchRecommendControllerManager.LoadingStateListener mLoadingStateListener = new SearchRecommendControllerManager.LoadingStateListener() {

		@Override
		public void onChange() {
			// Ignored while results are shown, so a late recommendation load does not replace the
			// result panel.
			if (mCurrentPositon == SEARCH_RECOMMEND) {
				cheakSearchRecommendLoadingState();
			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// Runs when the activity handles the configuration change itself; columns follow the new
		// orientation, e.g. landscape gives 2 result columns, 4 hot search columns and 8 hot game
		// columns. When the activity is recreated instead, onSaveInstanceState and onCreate carry
		// the state.
		mResultAdapter.setColumnCount(
				UITools.isPortrait() ? RESULT_GROUP_NUMBER_PORTRAIT : RESULT_GROUP_NUMBER_LANDSCAPE);
		mResultAdapter.notifyDataSetChanged();

		mSearchRecommendAdapter
				.setHotSearchColumnCount(UITools.isPortrait() ? HOT_SEARCH_GROUP_NUMBER_PORTRAIT
						: HOT_SEARCH_GROUP_NUMBER_LANDSCAPE);
		mSearchRecommendAdapter
				.setHotGamesColumnCount(UITools.isPortrait() ? HOT_GAMES_GROUP_NUMBER_PORTRAIT
						: HOT_GAMES_GROUP_NUMBER_LANDSCAPE);
		mSearchRecommendAdapter.notifyDataSetChanged();
		super.onConfigurationChanged(newConfig);
	}
	
	/*下载提示*/
	private void refreshDownloadTip(){
		// The badge gets the count either way; the flag is true only for a positive count.
		if(getDownloadAndUpCount()>0){
			mGameSearchView.setDownloadTip(getDownloadAndUpCount(),true);
		}else{
			mGameSearchView.setDownloadTip(getDownloadAndUpCount(),false);
		}
		
	}
	
	/*下载提示*/
	private int getDownloadAndUpCount(){
		// Sum of download tasks and pending upgrades that have no task yet, e.g. 2 tasks and 1
		// such upgrade give 3.
		int DownloadAndUpCount = mApkDownloadManager.getTaskCount()+ mApkUpgradeManager.getUpdateInfoNotInTaskCount();
		return DownloadAndUpCount;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the search view and listener from the shared manager instance so it stops
		// calling back into this destroyed activity.
		SearchRecommendControllerManager.getInstance(this).removeSearchView(mGameSearchView);
		mSearchRecommendControllerManager.setLoadingStateListener(null);
		mApkInstalledManager.removeInstallListener(this);
	}

	/**
	 * View changes go through this handler, created on the main thread; network callbacks and
	 * other code post messages here rather than touching views directly.
	 */
	private final Handler mUiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Progress updates go to both adapters; progress and file length are narrowed to int.
			case 3: // 下载进度更新
				DownloadTask task = (DownloadTask) msg.obj;
				mResultAdapter.updateProgress(task.signCode, task.packageName,
						(int) task.progress, (int) task.fileLength);
				mSearchRecommendAdapter.updateProgress(task.signCode,
						task.packageName, (int) task.progress,
						(int) task.fileLength);

				break;
			case 2: // 下载列表变化
				mResultAdapter.notifyDataSetChanged();
				mSearchRecommendAdapter.notifyDataSetChanged();
				break;
			case 1: // 下载状态变化
				mResultAdapter.updateDownloadState((DownloadTask) msg.obj);
				mSearchRecommendAdapter.updateDownloadState((DownloadTask) msg.obj);
				break;

			case MSG_REFRESH_LIST:
				if (mResultAdapter != null) {
					mResultAdapter.updateDownloadState((DownloadTask) msg.obj);
				}
				break;

			case MSG_LAST_PAGE:
				if (mResultListView != null) {
					mResultListView.setFooterPullEnable(false);
					mResultListView.stopFooterRefresh();
					PadaToast.show(context,
							context.getString(R.string.tip_last_page));
				}
				break;

			case MSG_NET_ERROR:
				// With nothing listed yet the full-screen no-network view is shown and the toast
				// is skipped; otherwise the rows stay, the footer is stopped and a toast is shown.
				if (mResultAdapter != null) {
					if (mResultAdapter.isEmpty()) {
						mLoadingView.showNoNetwork();
						break;
					}
				}
				if (mResultListView != null) {
					mResultListView.stopFooterRefresh();
					PadaToast
							.show(context,
									context.getString(R.string.error_msg_net_fail));
				}
				break;
			// Loading and no-network states of the recommendation panel both hide its list so only
			// mLoadingView is visible.
			case MSG_LOADING:
				if (mLoadingView != null) {
					mLoadingView.showLoading();
				}
				mSearchRecommendListView.setVisibility(View.GONE);
				break;

			case MSG_MAIN_SEARCH_NET_ERROR:
				if (mLoadingView != null) {
					mLoadingView.showNoNetwork();
				}
				mSearchRecommendListView.setVisibility(View.GONE);
				break;

			case MSG_GET_SEARCH_RESULT_DATA:
				// Replaces mSearchResult with this page and appends it to the adapter; if the
				// adapter reports the data as a duplicate, its contents are removed first.
				if (mResultAdapter != null && mResultListView != null) {
					if (mLoadingView != null) {
						mLoadingView.hide();
					}
					setSearchStatus(SS_SEARCH_RESULT);
					mSearchResult.clear();
					mSearchResult.addAll((List<Apps3.AppInfo>) msg.obj);
					if (mResultAdapter.isDuplicateData(mSearchResult)) {
						mResultAdapter.removeAllData();
					}
					mResultAdapter.appendData((List<Apps3.AppInfo>) msg.obj, false);
					mResultAdapter.setSearchType(searchType);

					mResultAdapter.notifyDataSetChanged();

					// A page shorter than PAGE_SIZE.SEARCH is taken as the last one and disables
					// the load-more footer.
					if (((List<Apps3.AppInfo>) msg.obj).size() < ProtocolListener.PAGE_SIZE.SEARCH) {
						mResultListView.setFooterPullEnable(false);
					}
					mResultListView.stopFooterRefresh();
				}
				break;

			case MSG_REQUEST_DATA:
				requestData();
				break;

			case MSG_SHOW_TOAST:
				PadaToast.show(context, (String) msg.obj);
				break;

			case MSG_NO_RESUTLE:
				// An empty response after a fresh search shows the no-result panel; after a
				// load-more it is posted again as MSG_LAST_PAGE, which disables the footer and
				// shows a toast.
				if (mResultFromAction == RESULT_FROM_ACTION_SEARCH) {
					mLoadingView.hide();
					setSearchStatus(SS_NORESULT);
				} else if (mResultFromAction == RESULT_FROM_ACTION_LOADMORE) {
					mUiHandler.sendEmptyMessage(MSG_LAST_PAGE);
				}
				break;
				
			case MSG_SEARCH_ITEM:
				String searchStr = (String) msg.obj;
				// A tapped hot word marks the search as a hot-word one, so requestData sends type
				// 0.
				isHotKey = true;
				mGameSearchView.getInputEdit().setText(searchStr);
				doSearch(searchStr);
				reportLocalSearchReq();
				searchType = 0;
				
				break;
			case MSG_RECOMMEND_RESUTLE:
				if (mLoadingView != null) {
					mLoadingView.hide();
				}

				if (mSearchRecommendAdapter != null) {
					// Both adapter lists are cleared before refilling from the manager, so
					// repeated deliveries do not add up.
					mSearchRecommendAdapter.clearHotGamesData();
					mSearchRecommendAdapter.clearHotSearchKey();
					mSearchRecommendAdapter.addHotSearchKey(mSearchRecommendControllerManager.getHotSearchKeyList());
					mSearchRecommendAdapter.addHotGamesData(mSearchRecommendControllerManager.getHotGamesAppList());
					mSearchRecommendAdapter.notifyDataSetChanged();
				}

				setSearchStatus(SS_RECOMMEND_RESULT);
				break;
				
			// Starts the download icon animation on the ImageView sent in msg.obj.
			case MSG_START_ANIMATION:
				ImageView iv = (ImageView) msg.obj;
				startIconAnimation(iv);
				break;
			}
		};
	};

	/**
	 * Each state sets the visibility of the panels it names; SS_SEARCHING also shows the loading
	 * view, while callers of the other states hide mLoadingView themselves beforehand.
	 */
	private void setSearchStatus(int nStatus) {
		switch (nStatus) {
		case SS_NORESULT:
			if (mSearchMainView != null) {
				mSearchMainView.setVisibility(View.GONE);
			}
			if (mNoResultView != null) {
				mNoResultView.setVisibility(View.VISIBLE);
				// Formats the current keyword into the search_no_result string.
				mNoResultTxt.setText(String.format(
						getString(R.string.search_no_result),
						mCurSearchString));
			}

			if (mResultListView != null) {
				mResultListView.setVisibility(View.GONE);
			}

			break;
		case SS_SEARCH_RESULT:
			/* 显示搜索结果界面 */
			if (mSearchMainView != null) {
				mSearchMainView.setVisibility(View.GONE);
			}

			if (mNoResultView != null) {
				mNoResultView.setVisibility(View.GONE);
			}

			if (mResultListView != null) {
				mResultListView.setVisibility(View.VISIBLE);
			}
			break;

		case SS_SEARCHING:
			if (mLoadingView != null) {
				mLoadingView.showLoading();
			}
			if (mSearchMainView != null) {
				mSearchMainView.setVisibility(View.GONE);
			}

			if (mNoResultView != null) {
				mNoResultView.setVisibility(View.GONE);
			}

			if (mResultListView != null) {
				mResultListView.setVisibility(View.GONE);
			}

			break;
		case SS_RECOMMEND_RESULT:
			if (mNoResultView != null) {
				mNoResultView.setVisibility(View.GONE);
			}

			if (mResultListView != null) {
				mResultListView.setVisibility(View.GONE);
			}

			if (mSearchRecommendListView != null) {
				mSearchRecommendListView.setVisibility(View.VISIBLE);
			}

			break;
		}
	}

	private final PadaPullListView.IPadaListViewListener mPadaListViewListener = new PadaPullListView.IPadaListViewListener() {

		@Override
		public void onRefresh() {

		}

		@Override
		public void onLoadMore() {
			// Load-more only flags the action and posts MSG_REQUEST_DATA; the request reuses the
			// current keyword and mCurrentPage.
			mResultFromAction = RESULT_FROM_ACTION_LOADMORE;
			mUiHandler.sendEmptyMessage(MSG_REQUEST_DATA);
		}

	};

	/**
	 * Builds a new controller per request from the current keyword, hot-word flag, type filters,
	 * page size and page; results return through mReqAppListListener.
	 */
	private void requestData() {
		// 搜索词类型：0 热词，1 手动输入
		final ReqAppList4SearchKeyController controller = new ReqAppList4SearchKeyController(this, mCurSearchString,
				isHotKey ? 0 : 1,
				mAppType, mAppSubType, ProtocolListener.PAGE_SIZE.SEARCH , mCurrentPage,
				mReqAppListListener);
		controller.setClientPos(8200000);
		controller.doRequest();
	}

	private final ProtocolListener.ReqAppList4SearchKeyListener mReqAppListListener = new ProtocolListener.ReqAppList4SearchKeyListener() {

		@Override
		public void onNetError(int errCode, String errorMsg) {
			// Network errors and failed status codes both end in MSG_NET_ERROR, so the user sees
			// the same message for either.
			LogUtils.e("onNetError errCode:"+errCode+",errorMsg:"+errorMsg);
			mUiHandler.sendEmptyMessage(MSG_NET_ERROR);
		}

		@Override
		public void onReqFailed(int statusCode, String errorMsg) {
			LogUtils.e("onReqFailed statusCode:"+statusCode+",errorMsg:"+errorMsg);
			mUiHandler.sendEmptyMessage(MSG_NET_ERROR);
		}

		@Override
		public void onReqAppList4SearchKeySucceed(List<Apps3.AppInfo> infoes) {
			// Results go to mUiHandler instead of updating views here; an empty list becomes
			// MSG_NO_RESUTLE.
			LogUtils.e("infoes.size()="+infoes.size());
			if (infoes.size() <= 0) {
				mUiHandler.sendEmptyMessage(MSG_NO_RESUTLE);
			} else {
				final Message msg = Message.obtain();
				msg.what = MSG_GET_SEARCH_RESULT_DATA;
				msg.obj = infoes;
				mUiHandler.sendMessage(msg);		
			}
		}
	};
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the current page, panel, keyword and retry flag that onCreate reads back.
		outState.putSerializable(SEARCH_RESULT_LIST, mSearchResult);
		outState.putInt(CURRENT_POSITION, mCurrentPositon);
		outState.putString(SEARCH_STRING, mCurSearchString);
		outState.putBoolean("isAlreadyReq", isAlreadyReq);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		// Registers for install and download events, then resyncs task states and redraws both
		// lists and the badge, since download events during the pause were not received.
		super.onResume();
		MobclickAgent.onResume(this);
		ReportedManager.getInstance(this).reportDownload(
				60006,
				"enter", SearchActivity.class.getSimpleName(),
				"", "", "");
		
		mApkInstalledManager.addInstallListener(this);
		mApkDownloadManager.registerListener(downloadTaskStateListener);
		refreshList();

	}

	private void refreshList() {
		// Task states are updated before the notify calls so the adapters redraw with current
		// states.
		mApkDownloadManager.batchUpdateTasksState();

		mResultAdapter.notifyDataSetChanged();
		mSearchRecommendAdapter.notifyDataSetChanged();
		refreshDownloadTip();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		ReportedManager.getInstance(this).reportDownload(
				60006,
				"exit", SearchActivity.class.getSimpleName(),
				"", "", "");
		// Pairs with registerListener in onResume.
		mApkDownloadManager.unregisterListener(downloadTaskStateListener);

	}

	/**
	 * Same fan-out as handler codes 1, 2 and 3: both adapters receive every state, progress and
	 * list change.
	 */
	private final DownloadTaskStateListener downloadTaskStateListener = new DownloadTaskStateListener() {

		@Override
		public void onUpdateTaskState(DownloadTask taskInfo) {
			mResultAdapter.updateDownloadState(taskInfo);
			mSearchRecommendAdapter.updateDownloadState(taskInfo);
		}

		@Override
		public void onUpdateTaskProgress(DownloadTask taskInfo) {
			mResultAdapter.updateProgress(taskInfo.signCode,
					taskInfo.packageName, (int) taskInfo.progress,
					(int) taskInfo.fileLength);
			mSearchRecommendAdapter.updateProgress(taskInfo.signCode,
					taskInfo.packageName, (int) taskInfo.progress,
					(int) taskInfo.fileLength);
		}

		@Override
		public void onUpdateTaskList(Object obj) {
			mResultAdapter.notifyDataSetChanged();
			mSearchRecommendAdapter.notifyDataSetChanged();
		}
	};


	/**
	 * Starts a fresh search: switches to the result panel, resets paging to page 1, clears the
	 * adapter, shows the loading view with the searching text and posts MSG_REQUEST_DATA so the
	 * request runs from the handler. It leaves isHotKey and searchType to its callers.
	 */
	private void doSearch(String strEdit) {
		mCurSearchString = strEdit;
		mCurrentPositon = SEARCH_RESULT;

		mCurrentPage = 1;
		mResultAdapter.removeAllData();
		setLoadingTipText(getString(R.string.searching));
		mResultFromAction = RESULT_FROM_ACTION_SEARCH;

		setSearchStatus(SS_SEARCHING);

		mUiHandler.sendEmptyMessage(MSG_REQUEST_DATA);
	}
	
	public void setLoadingTipText(String tip){
		mLoadingView.setLoadingTipText(tip);
	}
	
	@Override
	public void onRetry() {
		if (mCurrentPositon == SEARCH_RESULT) {
			doSearch(mCurSearchString);
		}else{
			mSearchRecommendControllerManager.reqConfig();
		}
	}

	/**
	 * 下载动画管理
	 */
	private final int MSG_START_ANIMATION = 5000;
	@Override
	public void startIconAnimation(ImageView iv) {
		if(mAnimationTool==null){
			mAnimationTool = new AnimationTool(this);
		}
		
		if(iv==null){
			refreshDownloadTip();
		}else{
			
			int statusBarHeight = UITools.getSystemTitleBarHeight(this);
			mAnimationTool.startIconAnimation(mDownloadAnimationView, iv, R.dimen.icon_size, 0, false, statusBarHeight,mAnimationEndListener);
		}
	}
	
	private final AnimationTool.AnimationEndListener mAnimationEndListener = new AnimationTool.AnimationEndListener() {
		
		@Override
		public void onAnimationEnd() {
			refreshDownloadTip();
		}
	};
	

	@Override
	public void apkInstallFinish(DownloadTask task) {
		// Removes the installed app from pending upgrades, keyed by signCode parsed as an int,
		// which throws NumberFormatException for a non-numeric code. MSG_REFRESH_LIST is posted
		// even for a null task, so the result adapter is updated on the main thread.
		if (task != null) {
			mApkUpgradeManager.removeUpdateApp(Integer.parseInt(task.signCode),task.packageName);
		}
		Message msg = Message.obtain();
		msg.what = MSG_REFRESH_LIST;
		msg.obj = task;
		mUiHandler.sendMessage(msg);
	}
}
