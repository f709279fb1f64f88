/*
 * Runs the recommendation tab: a header with an ad carousel and four category shortcuts, an
 * expandable list of recommended and new games with middle ads, and a footer with a bottom ad and
 * a special topics entry. getData copies the shared RecommendControllerManager's ad and game
 * groups into the fragment's own lists. It then posts MSG_GET_DATA to mHandler, which moves
 * installed apps to the end of each list and hands the lists to the carousel and the
 * RecommendAdapter. Download callbacks and apkInstallFinish also go through mHandler as messages.
 * The lists are saved to the instance state and restored in onCreate, so a recreated view can show
 * them before the controller answers. onAttach must set mContext before onCreate builds the
 * adapter, and onCreateView then attaches that adapter to the list.
 */
package com.dorrerel.gamecenter.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorrerel.gamecenter.App;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.activity.AppInfoActivity;
import com.dorrerel.gamecenter.activity.GeneralGameListActivity;
import com.dorrerel.gamecenter.activity.HJNewListActivity;
import com.dorrerel.gamecenter.activity.HomePageActivity;
import com.dorrerel.gamecenter.activity.SpecialTopicsActivity;
import com.dorrerel.gamecenter.adapter.RecommendAdapter;
import com.dorrerel.gamecenter.controller.ProtocolListener;
import com.dorrerel.gamecenter.logic.DisplayOptions;
import com.dorrerel.gamecenter.logic.DownloadAnimInterface;
import com.dorrerel.gamecenter.logic.RecommendControllerManager;
import com.dorrerel.gamecenter.protocol.Apps3;
import com.dorrerel.gamecenter.ui.HomeCirculeAdvView;
import com.dorrerel.gamecenter.ui.widget.BottomAdvImageView;
import com.dorrerel.gamecenter.utils.UITools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import pada.juidownloadmanager.ApkInstalledManager;
import pada.juidownloadmanager.DownloadTask;
import pada.juidownloadmanager.IDownloadTaskStateListener;
import pada.juinet.report.ReportedManager;
import pada.widget.PadaLoadingView;

/**
 * Serves as the carousel's click listener, the click listener for the header and footer views, and
 * the download manager's task listener, so one object receives all three kinds of events.
 */
public class RecommendFragment extends Fragment implements
		HomeCirculeAdvView.CirculeAdvListener, View.OnClickListener, IDownloadTaskStateListener {

	private static final String TAG = "RecommedFragment";

	/**
	 * Working copies filled by getData. All of them except installList are written to the Bundle
	 * in onSaveInstanceState and read back in onCreate, so they must stay serializable ArrayLists.
	 */
	private ArrayList<Apps3.AppInfo> recommendList = new ArrayList<Apps3.AppInfo>();
	private ArrayList<Apps3.AppInfo> newList = new ArrayList<Apps3.AppInfo>();
	private ArrayList<Apps3.AdElement> headerAdvList = new ArrayList<Apps3.AdElement>();
	private ArrayList<Apps3.AdElement> midAdvList = new ArrayList<Apps3.AdElement>();
	private ArrayList<Apps3.AdElement> bottomAdvList = new ArrayList<Apps3.AdElement>();
	/**
	 * Scratch buffer reused by filterInstalledApp for each list in turn and cleared before each
	 * pass.
	 */
	private ArrayList<Apps3.AppInfo> installList = new ArrayList<Apps3.AppInfo>();

	/**
	 * Column counts given to the adapter: 1 in portrait and 2 in landscape, chosen both in
	 * onCreate and in onConfigurationChanged.
	 */
	private final int LIST_SHOW_ONE_LINE = 1;
	private final int LIST_SHOW_TWO_LINE = 2;

	private LinearLayout mNecessaryGame;
	private LinearLayout mNetGame;
	private LinearLayout mNewGame;
	private LinearLayout mStrategyGame;

	// list view
	private ExpandableListView mListView;
	private RecommendAdapter mAdapter;

	private View mHeaderView;
	private View mBottomView;
	private HomeCirculeAdvView mHomeAdvView;
	private BottomAdvImageView mBottomAdv;
	private BottomAdvImageView mSpecial;
	private PadaLoadingView mPadaLoadingView;
	private View mainview;
	private Context mContext;

	/** IPadaAnimInterface for downloading anim. */
	private DownloadAnimInterface mIPadaAnimInterface;

	/**
	 * These values are kept apart from 1, 2 and 3, which the handler uses for download callbacks.
	 */
	private static final int MSG_GET_DATA = 1000;
	private static final int MSG_NET_ERROR = 1001;
	public static final int MSG_REFRESH_LIST = 1002;
	private ApkInstalledManager mApkInstalledManager;
	private RecommendControllerManager mRecommendControllerManager;
	private ImageLoader imageLoader;
	private final Handler mHandler = new Handler() {

		// Messages 1, 2 and 3 come from the download callbacks below, and MSG_START_ANIM carries an
		// ImageView for the icon animation. Posting through this handler runs the adapter updates
		// on the thread that created the fragment rather than on the caller's thread.
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			// task state changed
			case 1:
				mAdapter.updateDownloadState((DownloadTask) msg.obj);
				break;
			// task list changed
			case 2:
				mAdapter.notifyDataSetChanged();
				break;
			// task progress changed
			case 3:
				DownloadTask task = (DownloadTask) msg.obj;
				mAdapter.updateProgress(task.signCode, task.packageName,
						(int) task.progress, (int) task.fileLength);
				break;
			// filterInstalledApp runs before appendGameData, so the adapter receives lists that
			// already have installed apps at the tail.
			case MSG_GET_DATA:
				mPadaLoadingView.hide();
				filterInstalledApp(); // 将已安装的应用移到列表末尾
				mHomeAdvView.scrollViewAddData(headerAdvList);
				mListView.setVisibility(View.VISIBLE);
				// Only the first bottom ad is shown, using its landscape picture URL; an empty
				// list leaves the footer image untouched.
				if (bottomAdvList.size() > 0) {
					imageLoader
							.displayImage(
									bottomAdvList.get(0).getAdsPicUrlLand(),
									mBottomAdv, DisplayOptions.optionSubject);
				}
				mAdapter.appendGameData(recommendList, newList, midAdvList,
						true);

				break;

			case MSG_NET_ERROR:
				// The no-network screen appears only when the adapter has nothing to show, so a
				// failed refresh leaves earlier content visible.
				if ((null != mAdapter) && (mAdapter.isEmpty())) {
					mPadaLoadingView.showNoNetwork();
				}
				break;

			case MSG_REFRESH_LIST:
				// 一个章件下载或安装完成需要刷新列表
				mAdapter.updateDownloadState((DownloadTask) msg.obj);
				break;
			// 启动图标动画
			case ProtocolListener.MSG_START_ANIM:
				ImageView iv = (ImageView) msg.obj;
				mIPadaAnimInterface.startIconAnimation(iv);
				break;

			default:

			}
		}
	};

	/**
	 * Re-reads the controller on every state change. It is registered in onCreateView and cleared
	 * in onDestroyView, which brackets the lifetime of the views that getData touches.
	 */
	private RecommendControllerManager.StateListener mStateListener = new RecommendControllerManager.StateListener() {

		@Override
		public void onChange() {
			getData();

		}
	};

	/**
	 * The host must be a HomePageActivity, or the cast throws ClassCastException; the host is also
	 * given a reference to this fragment.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		if (activity != null) {
			((HomePageActivity) activity).setRecommedFragment(this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only the five data lists are restored; installList is rebuilt on demand and is never
		// saved.
		if (savedInstanceState != null) {
			recommendList = (ArrayList<Apps3.AppInfo>) savedInstanceState
					.getSerializable("recommendList");
			newList = (ArrayList<Apps3.AppInfo>) savedInstanceState
					.getSerializable("newList");
			headerAdvList = (ArrayList<Apps3.AdElement>) savedInstanceState
					.getSerializable("headerAdvList");
			midAdvList = (ArrayList<Apps3.AdElement>) savedInstanceState
					.getSerializable("midAdvList");
			bottomAdvList = (ArrayList<Apps3.AdElement>) savedInstanceState
					.getSerializable("bottomAdvList");
		}

		mApkInstalledManager = ApkInstalledManager.getInstance(App.getAppContext());		
		mRecommendControllerManager = RecommendControllerManager
				.getInstance(mContext);
		// The adapter is built here, before any view exists, and receives the handler and this
		// fragment as its carousel listener; onCreateView later attaches it to the list.
		mAdapter = new RecommendAdapter(mContext,
				UITools.isPortrait() ? LIST_SHOW_ONE_LINE : LIST_SHOW_TWO_LINE);
		mAdapter.setHandler(mHandler);
		mAdapter.setCirculeAdvListener(this);

		// The host must also implement DownloadAnimInterface, because MSG_START_ANIM delegates
		// icon animations to it.
		mIPadaAnimInterface = (DownloadAnimInterface) mContext;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		mainview = inflater
				.inflate(R.layout.general_list_view, container, false);
		mListView = (ExpandableListView) mainview.findViewById(R.id.list);
		mPadaLoadingView = (PadaLoadingView) mainview.findViewById(R.id.loading);
		mPadaLoadingView.setOnRetryListener(mOnRetryListener);
		mHeaderView = inflater.inflate(R.layout.fragment_recommend_header, null);
		mBottomView = inflater.inflate(R.layout.fragment_recommend_bottom, null);

		// The header and footer are added before setAdapter, which older ListView versions
		// require.
		mListView.addHeaderView(mHeaderView);
		mListView.addFooterView(mBottomView);

		mBottomAdv = (BottomAdvImageView) mBottomView
				.findViewById(R.id.bottom_adv);
		mSpecial = (BottomAdvImageView) mBottomView.findViewById(R.id.special);
		// If decoding the icon runs out of memory, the special topics view is left without it and
		// setup continues.
		try {
			mSpecial.setImageResource(R.drawable.special_topics_icon);
		} catch (OutOfMemoryError e) {
		}
		mBottomAdv.setOnClickListener(this);
		mSpecial.setOnClickListener(this);

		mListView.setAdapter(mAdapter);
		mPadaLoadingView = (PadaLoadingView) mainview.findViewById(R.id.loading);
		// Expanding groups 0 and 1 assumes the adapter provides at least the recommended group and
		// the new-game group.
		mListView.expandGroup(0);
		mListView.expandGroup(1);
		// 消费分组点击，使分组保持展开
		mListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(
							final ExpandableListView parent, final View v,
							final int groupPosition, final long id) {
						return true;
					}
				});

		mNetGame = (LinearLayout) mHeaderView.findViewById(R.id.net_game);
		mNetGame.setOnClickListener(this);

		mNewGame = (LinearLayout) mHeaderView.findViewById(R.id.new_game);
		mNewGame.setOnClickListener(this);

		mNecessaryGame = (LinearLayout) mHeaderView
				.findViewById(R.id.necessary_game);
		mNecessaryGame.setOnClickListener(this);

		mStrategyGame = (LinearLayout) mHeaderView
				.findViewById(R.id.strategy_game);
		mStrategyGame.setOnClickListener(this);

		mHomeAdvView = new HomeCirculeAdvView(mHeaderView, mContext);
		mHomeAdvView.addAdvListener(this);
		mRecommendControllerManager.setStateListener(mStateListener);

		// 已有数据时直接显示
		if (recommendList != null && recommendList.size() > 0
				&& newList != null && newList.size() > 0
				&& headerAdvList != null && headerAdvList.size() > 0
				&& midAdvList != null && midAdvList.size() > 0) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_DATA));
		} else {
			getData();
		}

		return mainview;
	}

	/*
	 * Loads the lists from the controller, or shows the loading / no network state.
	 */
	private void getData() {
		// NORMAL_STATE means the controller holds data. Clearing first keeps repeated calls from
		// stacking copies. Ads come from advList indices 0 (header), 1 (middle) and 2 (bottom),
		// and games from gameList indices 0 (recommended) and 1 (new).
		if (mRecommendControllerManager.getState() == RecommendControllerManager.NORMAL_STATE) {
			headerAdvList.clear();
			midAdvList.clear();
			bottomAdvList.clear();
			recommendList.clear();
			newList.clear();
			headerAdvList.addAll(mRecommendControllerManager.getAdvList()
					.get(0));
			midAdvList.addAll(mRecommendControllerManager.getAdvList().get(1));
			bottomAdvList.addAll(mRecommendControllerManager.getAdvList().get(
					2));
			recommendList.addAll(mRecommendControllerManager.getGameList().get(
					0));
			newList.addAll(mRecommendControllerManager.getGameList().get(1));
			mHandler.sendEmptyMessage(MSG_GET_DATA);
		} else if (mRecommendControllerManager.getState() == RecommendControllerManager.NONETWORK_STATE) {

			// Without a network, the no-network screen appears only if either game list is empty;
			// otherwise the stale lists stay on screen.
			if (recommendList == null || newList == null
					|| newList.size() == 0 || recommendList.size() == 0) {
				mPadaLoadingView.showNoNetwork();
			}

		} else {
			// Any other controller state shows the spinner, but only while there is nothing to
			// display.
			if (recommendList == null || recommendList.size() <= 0) {
				mPadaLoadingView.showLoading();
			}
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		// Only the column count changes. Rotating to landscape, for example, gives the adapter 2
		// items per row.
		mAdapter.setColumnCount(UITools.isPortrait() ? LIST_SHOW_ONE_LINE
				: LIST_SHOW_TWO_LINE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws rows so that installs or downloads that finished while away are reflected, then
		// asks the controller for fresh lists; getData runs when the controller reports a state
		// change.
		mAdapter.notifyDataSetChanged();

		RecommendControllerManager.getInstance(mContext).reqGameList();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		mRecommendControllerManager.setStateListener(null);
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// These keys must match the ones read back in onCreate.
		outState.putSerializable("recommendList", recommendList);
		outState.putSerializable("newList", newList);
		outState.putSerializable("headerAdvList", headerAdvList);
		outState.putSerializable("midAdvList", midAdvList);
		outState.putSerializable("bottomAdvList", bottomAdvList);

	}

	@Override
	public void onCirCuleAdvListener(final int position, final int type,
			final Apps3.AdElement info) {
		// Every non-null carousel click is counted and reported as event 60004 before it is
		// routed; a null element is ignored.
		if (info != null) {
			MobclickAgent.onEvent(mContext, "gamecenter_pv");
			ReportedManager.getInstance(mContext).reportDownload(60004, "", "",
					"", "", "");
			advOnClick(info, position, type);
		}

	}

	/**
	 * posType picks the analytics key: 2 is the top ad, 3 the middle ad and 4 the bottom ad. Any
	 * other value skips analytics but still navigates. For example, the footer ad arrives with
	 * position 0 and posType 4, which records bottom_adv_onclick as "0".
	 */
	private void advOnClick(final Apps3.AdElement info, final int position,
			final int posType) {

		if (info != null) {
			int type = info.getElemType();
			HashMap<String, String> map = new HashMap<String, String>();
			if (posType == 2) {
				map.put("top_adv_onclick", "" + position);
				MobclickAgent.onEvent(mContext, "recommend_tab", map);
			} else if (posType == 3) {
				map.put("mid_adv_onclick", "" + position);
				MobclickAgent.onEvent(mContext, "recommend_tab", map);
			} else if (posType == 4) {
				map.put("bottom_adv_onclick", "" + position);
				MobclickAgent.onEvent(mContext, "recommend_tab", map);
			}
			Intent intent = new Intent();
			// The element type picks the target: 1 opens app details, 2 opens an external link, 3
			// a category list, 4 a recommendation list and 5 a topic list. Unknown types return
			// without starting anything.
			switch (type) {
			// 应用详情
			case 1:
				intent.setClass(mContext, AppInfoActivity.class);
				intent.putExtra("group_info", info.getAppInfo());
				break;
			// 链接
			case 2:
				String link = info.getJumpLinkUrl();
				Uri web = Uri.parse(link);
				intent = new Intent(Intent.ACTION_VIEW, web);
				// The link intent replaces the empty intent and carries FLAG_ACTIVITY_NEW_TASK
				// because it goes to whatever app handles the URI.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				break;
			// 分类
			case 3:
				intent = new Intent(mContext, GeneralGameListActivity.class);
				intent.putExtra("game_type", ProtocolListener.GAMES_TYPE.CLASSIFY_GAMES_TYPE);
				intent.putExtra("typeId", info.getJumpAppTypeId());
				intent.putExtra("appCategoryName", info.getJumpAppTypeName());
				break;
			// 推荐应用
			case 4:
				intent = new Intent(mContext, GeneralGameListActivity.class);
				intent.putExtra("game_type", ProtocolListener.GAMES_TYPE.ADV_RECOMMEND_GAMES_TYPE);
				intent.putExtra("RecommType", info.getJumpRecommType());
				break;
			case 5:
				intent = new Intent(mContext, GeneralGameListActivity.class);
				intent.putExtra("appCategoryName", info.getJumpTopicName());
				intent.putExtra("game_type", ProtocolListener.GAMES_TYPE.SPECIAL_TOPICS_GAMES_TYPE);
				intent.putExtra("topicId", info.getJumpTopicId());
				intent.putExtra("topicDesc", info.getJumpTopicDesc());
				break;
			default:
				return;
			}
			startActivity(intent);

		}
	}

	@Override
	public void onClick(final View v) {
		// Every click is counted and reported as 60004 first, even for view ids that no case
		// handles.
		MobclickAgent.onEvent(mContext, "gamecenter_pv");
		ReportedManager.getInstance(mContext).reportDownload(60004, "", "", "",
				"", "");
		HashMap<String, String> map = new HashMap<String, String>();
		switch (v.getId()) {
		case R.id.bottom_adv:
			if (bottomAdvList.size() > 0) {
				// Routed through advOnClick so the footer ad gets the same element-type navigation
				// as the carousel.
				advOnClick(bottomAdvList.get(0), 0, 4);
			}
			break;
		case R.id.special:
			map.put("bottom_adv_onclick", "1");
			MobclickAgent.onEvent(mContext, "recommend_tab", map);
			// intent is declared in this case and reused by the later cases, because a switch body
			// is one scope; each later case assigns it before use.
			Intent intent = new Intent(mContext, SpecialTopicsActivity.class);

			getActivity().startActivity(intent);
			break;
		case R.id.new_game: {
			// The shortcut labels are numbered 0 to 3: new, network, essential and strategy games.
			map.put("label_onclick", "0");
			MobclickAgent.onEvent(mContext, "recommend_tab", map);
			intent = new Intent(mContext, GeneralGameListActivity.class);
			intent.putExtra("appCategoryName", getString(R.string.new_game));
			intent.putExtra("game_type", ProtocolListener.GAMES_TYPE.NEW_GAMES_TYPE);
			// Only the new-game shortcut passes the fragment's current list along; the other lists
			// load their own data.
			intent.putExtra("game_list", newList);
			getActivity().startActivity(intent);
		}
			break;
		case R.id.net_game: {
			map.put("label_onclick", "1");
			MobclickAgent.onEvent(mContext, "recommend_tab", map);
			intent = new Intent(mContext, GeneralGameListActivity.class);
			intent.putExtra("appCategoryName", getString(R.string.net_game));
			intent.putExtra("game_type", ProtocolListener.GAMES_TYPE.WEB_GAMES_TYPE);
			getActivity().startActivity(intent);
		}
			break;
		case R.id.necessary_game: {
			map.put("label_onclick", "2");
			MobclickAgent.onEvent(mContext, "recommend_tab", map);
			intent = new Intent(mContext, GeneralGameListActivity.class);
			intent.putExtra("appCategoryName", getString(R.string.necessary_game));
			intent.putExtra("game_type", ProtocolListener.GAMES_TYPE.NECESSARY_GAMES_TYPE);
			getActivity().startActivity(intent);
		}
			break;
		case R.id.strategy_game: {
			map.put("label_onclick", "3");
			MobclickAgent.onEvent(mContext, "recommend_tab", map);
			intent = new Intent(mContext, HJNewListActivity.class);
			getActivity().startActivity(intent);
		}

			break;
		default:
			break;
		}

	}

	@Override
	public void onUpdateTaskProgress(DownloadTask task) {
		// These callbacks only wrap the task in a Message; the handler's cases 3, 1 and 2 apply
		// the update, and nothing is posted until the adapter exists.
		if (task != null && mAdapter != null) {
			Message msg = Message.obtain();
			msg.what = 3;
			msg.obj = task;
			mHandler.sendMessage(msg);
		}
	};

	@Override
	public void onUpdateTaskState(DownloadTask task) {
		if (task != null && mAdapter != null) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = task;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onUpdateTaskList(Object obj) {
		if (mAdapter != null) {
			mHandler.sendEmptyMessage(2);
		}
	};

	/**
	 * Posts MSG_REFRESH_LIST, which performs the same adapter update as a task state change, for
	 * example after an install finishes.
	 */
	public void apkInstallFinish(DownloadTask info) {
		if (info != null && mAdapter != null) {
			Message msg = Message.obtain();
			msg.what = MSG_REFRESH_LIST;
			msg.obj = info;
			mHandler.sendMessage(msg);
		}
	}

	private boolean isInActivity() {
		return null != getActivity() && !getActivity().isFinishing();
	}

	private PadaLoadingView.IPadaListViewLoadingRetry mOnRetryListener = new PadaLoadingView.IPadaListViewLoadingRetry() {

		@Override
		public void onRetry() {
			// Asks the controller to load again; any result comes back through mStateListener and
			// getData.
			mRecommendControllerManager.reqGameList();
		}
	};

	/**
	 * 将已安装的应用移到推荐列表和新游列表的末尾
	 */
	private void filterInstalledApp() {
		// A stable partition: installed apps keep their relative order and move to the end. For
		// example, [A, B, C] with B installed becomes [A, C, B]. removeAll matches by equals, so
		// two equal entries both move.
		installList.clear();
		for (Iterator<Apps3.AppInfo> iterator = recommendList.iterator(); iterator
				.hasNext();) {
			Apps3.AppInfo info = (Apps3.AppInfo) iterator.next();
			if (mApkInstalledManager.isApkLocalInstalled(info.getPackName())) {
				installList.add(info);
			}
		}
		recommendList.removeAll(installList);
		recommendList.addAll(installList);
		// Cleared again so that matches from recommendList are not appended to newList.
		installList.clear();
		for (Iterator<Apps3.AppInfo> iterator = newList.iterator(); iterator
				.hasNext();) {
			Apps3.AppInfo info = (Apps3.AppInfo) iterator.next();
			if (mApkInstalledManager.isApkLocalInstalled(info.getPackName())) {
				installList.add(info);
			}
		}
		newList.removeAll(installList);
		newList.addAll(installList);
	}
}
