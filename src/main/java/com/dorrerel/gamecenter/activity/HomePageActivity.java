/*
 * The home screen of the game center app: a four-tab pager (recommend, ranking, classify, coin)
 * under a search bar that shows how many downloads and upgrades are pending. onCreate builds the
 * fragments, wires the pager and tab strip, starts a one-time silent self-update check, verifies
 * the app certificate and subscribes to network changes. Between onResume and onPause it listens
 * to the shared download manager and forwards task state, progress and list changes to the
 * recommend, ranking and coin fragments. The isAlreadyRank and isAlreadyClassify flags record
 * which tabs were opened, so only those are reloaded on resume or when the network returns; they
 * survive recreation through the saved instance state.
 */
package com.dorrerel.gamecenter.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.util.Log;
import android.widget.ImageView;

import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.download.ApkUpgradeManager;
import com.dorrerel.gamecenter.download.SplashDownloadManager;
import com.dorrerel.gamecenter.fragment.ClassifyFragment;
import com.dorrerel.gamecenter.fragment.PadaCoinFragment;
import com.dorrerel.gamecenter.fragment.RankingFragment;
import com.dorrerel.gamecenter.fragment.RecommendFragment;
import com.dorrerel.gamecenter.logic.BroadcastManager;
import com.dorrerel.gamecenter.logic.DownloadAnimInterface;
import com.dorrerel.gamecenter.logic.NetworkMonitorReceiver;
import com.dorrerel.gamecenter.logic.RecommendControllerManager;
import com.dorrerel.gamecenter.logic.SearchRecommendControllerManager;
import com.dorrerel.gamecenter.ui.widget.GameSearchView;
import com.dorrerel.gamecenter.utils.AnimationTool;
import com.dorrerel.gamecenter.utils.JuiCertificateUtils;
import com.dorrerel.gamecenter.utils.UITools;
import com.dorrerel.gamecenter.utils.UpdateManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pada.juidownloadmanager.ApkDownloadManager;
import pada.juidownloadmanager.ApkInstalledManager;
import pada.juidownloadmanager.DownloadTask;
import pada.juidownloadmanager.DownloadTaskStateListener;
import pada.juidownloadmanager.JuiDownloadService;
import pada.juinet.report.ReportedManager;
import pada.widget.PadaPagerSlidingTabStrip;
import pada.widget.PadaToast;

public class HomePageActivity extends BaseFragmentActivity implements
		DownloadAnimInterface, ApkDownloadManager.ApkDownloadManagerListener,
		ApkInstalledManager.InstallFinishListener {

	// 准备加载中
	public static final int LOADING_STATE = 0X0001;

	// 网络不可用
	public static final int NONETWORK_STATE = 0X0002;

	// 正常情况
	public static final int NORMAL_STATE = 0X0003;

	private ViewPager mViewPager;
	private TabsViewPagerAdapter mAdapter;
	/**
	 * Filled once by initFragment in tab order; the adapter copies it, so later changes here do
	 * not reach the pager.
	 */
	private final ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
	private PadaPagerSlidingTabStrip mTab;
	private ImageView mDownloadAnimationView;
	private GameSearchView mGameSearchView;

	private ApkDownloadManager mApkDownloadManager = null;
	private ApkUpgradeManager mApkUpgradeManager;

	/**
	 * These references are the targets for download, install and reload callbacks; each use in the
	 * callbacks is null-checked.
	 */
	private RecommendFragment mRecommedFragment = null;
	private RankingFragment mRankingFragment = null;
	private ClassifyFragment mClassifyFragment = null;
	private PadaCoinFragment mPadaCoinFragment = null;
	private AnimationTool mAnimationTool;
	private ApkInstalledManager mApkInstalledManager;

	/**
	 * 是否已经点击了排行榜
	 */
	private boolean isAlreadyRank = false;
	/**
	 * 是否已经点击了分类
	 */
	private boolean isAlreadyClassify = false;

	private boolean isFirstReceiver = true;

	/**
	 * 是否检测自更新
	 */
	private boolean isCheckSelfUpdate = false;

	/**
	 * Reacts only to connectivity broadcasts that report an available active network; a lost
	 * network is ignored.
	 */
	private NetworkMonitorReceiver.INetworkStateChangeListener mINetworkStateChangeListener = new NetworkMonitorReceiver.INetworkStateChangeListener() {

		@Override
		public void networkStateChange(Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

				if (cm != null) {
					NetworkInfo networkinfo = cm.getActiveNetworkInfo();
					if (networkinfo != null && networkinfo.isAvailable()) {
						// The ranking and classify tabs are reloaded only if the user has already
						// opened them, which avoids fetching lists for tabs never shown.
						if (isAlreadyRank && mRankingFragment != null) {
							mRankingFragment.reqGameList();
						}
						if (isAlreadyClassify && mClassifyFragment != null) {
							mClassifyFragment.reqGameList();
						}
						// The recommend list is requested through its controller singleton, not
						// the fragment, whenever the fragment exists.
						if (mRecommedFragment != null) {
							RecommendControllerManager.getInstance(
									HomePageActivity.this).reqGameList();
						}
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_page);

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mTab = (PadaPagerSlidingTabStrip) findViewById(R.id.tabs);

		mDownloadAnimationView = (ImageView) findViewById(R.id.anim_view);

		mTab.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.first_title_text_size));
		mTab.setTabSelectTextColor(R.color.white);
		mTab.setTextColorResource(R.color.tab_text_color_default);
		mTab.setOnPageChangeListener(mOnPageChangeListener);

		mGameSearchView = (GameSearchView) findViewById(R.id.search_view);
		mGameSearchView.getInputEdit().setInputType(InputType.TYPE_NULL);

		// The flags are restored before the self-update check so a recreated activity, for example
		// after rotation, does not check again.
		if (savedInstanceState != null) {
			isAlreadyRank = savedInstanceState.getBoolean("isAlreadyRank",
					false);
			isAlreadyClassify = savedInstanceState.getBoolean(
					"isAlreadyClassify", false);
			isCheckSelfUpdate = savedInstanceState.getBoolean(
					"isCheckSelfUpdate", false);

		}

		if (!isCheckSelfUpdate) {
			isCheckSelfUpdate = true;

			UpdateManager.getInstance().silenceCheckSelfUpdate(this);
		}

		// Fragments must exist before the adapter is built, because the adapter copies
		// mFragmentList in its constructor.
		initFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		mAdapter = new TabsViewPagerAdapter(fragmentManager, mFragmentList);
		mViewPager.setAdapter(mAdapter);

		// With four pages and a limit of four, every tab stays alive when not visible, so the
		// callbacks can update all fragments.
		mViewPager.setOffscreenPageLimit(4);
		// The tab strip needs the pager to already have its adapter to read page count and titles.
		mTab.setViewPager(mViewPager);

		mApkDownloadManager = JuiDownloadService.getDownloadManager(this);
		mApkInstalledManager = ApkInstalledManager.getInstance(this);

		mApkUpgradeManager = ApkUpgradeManager.getInstance(this);
		// Hands the upgrade manager this activity's handler; onDestroy clears it again so no
		// messages reach a destroyed activity.
		mApkUpgradeManager.setHandler(mHandler);
		mApkDownloadManager.setAutoInstall(true);
		checkoutCertificate();

		BroadcastManager.getInstance().getNetworkMonitor()
				.addNetworkListener(mINetworkStateChangeListener);

	}

	/**
	 * If the certificate check fails, the error dialog is shown and three seconds later a
	 * RuntimeException is thrown on the main thread, which ends the app.
	 */
	private void checkoutCertificate() {
		if (!JuiCertificateUtils.checkAPP(this)) {
			final String errorInfo = getString(R.string.certificate_not_match_error);
			AlertDialog mDialog = new AlertDialog.Builder(this).setMessage(
					errorInfo).show();
			mDialog.show();
			// 3秒后强制退出
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					throw new RuntimeException(errorInfo);

				}
			}, 3000l);
		}

	}

	/**
	 * Creates only the fragments that are still null, then appends them in the order recommend,
	 * ranking, classify, coin; positions 0 to 3 in getPageTitle and onPageSelected depend on this
	 * order.
	 */
	private void initFragment() {

		if (mClassifyFragment == null) {
			mClassifyFragment = new ClassifyFragment();
		}
		if (mRecommedFragment == null) {
			mRecommedFragment = new RecommendFragment();
		}

		if (mRankingFragment == null) {
			mRankingFragment = new RankingFragment();
		}

		if (mPadaCoinFragment == null) {
			mPadaCoinFragment = new PadaCoinFragment();
		}

		mFragmentList.add(mRecommedFragment);
		mFragmentList.add(mRankingFragment);
		mFragmentList.add(mClassifyFragment);
		mFragmentList.add(mPadaCoinFragment);
	}

	/**
	 * The setters replace only the references used for callbacks; the adapter keeps its own copy
	 * of the fragment list.
	 */
	public void setRecommedFragment(RecommendFragment mRecommedFragment) {
		this.mRecommedFragment = mRecommedFragment;
	}

	public void setRankingFragment(RankingFragment mRankingFragment) {
		this.mRankingFragment = mRankingFragment;
	}

	public void setClassifyFragment(ClassifyFragment mClassifyFragment) {
		this.mClassifyFragment = mClassifyFragment;
	}

	public void setPadaCoinFragment(PadaCoinFragment mPadaCoinFragment) {
		this.mPadaCoinFragment = mPadaCoinFragment;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Key names must match those read back in onCreate.
		outState.putBoolean("isAlreadyRank", isAlreadyRank);
		outState.putBoolean("isAlreadyClassify", isAlreadyClassify);
		outState.putBoolean("isCheckSelfUpdate", isCheckSelfUpdate);
	}

	/**
	 * Classify is not notified, so only the recommend, ranking and coin fragments follow download
	 * changes.
	 */
	private final DownloadTaskStateListener downloadTaskStateListener = new DownloadTaskStateListener() {

		@Override
		public void onUpdateTaskState(DownloadTask task) {
			if (mRecommedFragment != null) {
				mRecommedFragment.onUpdateTaskState(task);
			}

			if (mRankingFragment != null) {
				mRankingFragment.onUpdateTaskState(task);
			}

			if (mPadaCoinFragment != null) {
				mPadaCoinFragment.onUpdateTaskState(task);
			}

		}

		@Override
		public void onUpdateTaskProgress(DownloadTask task) {

			if (mRecommedFragment != null) {
				mRecommedFragment.onUpdateTaskProgress(task);
			}

			if (mRankingFragment != null) {
				mRankingFragment.onUpdateTaskProgress(task);
			}
			if (mPadaCoinFragment != null) {
				mPadaCoinFragment.onUpdateTaskProgress(task);
			}

		}

		@Override
		public void onUpdateTaskList(Object obj) {

			if (mRecommedFragment != null) {
				// The incoming object is not passed on; each fragment is told to refresh its own
				// list with null.
				mRecommedFragment.onUpdateTaskList(null);
			}

			if (mRankingFragment != null) {
				mRankingFragment.onUpdateTaskList(null);
			}

			if (mPadaCoinFragment != null) {
				mPadaCoinFragment.onUpdateTaskList(null);
			}

		}

	};

	private static final int MSG_EXIT = 1000;

	/**
	 * Public so other classes holding this handler can ask for the tip to be refreshed.
	 */
	public static final int MSG_REFLASH_TIP = 1001;

	private int exit = 0;
	/**
	 * Handles MSG_EXIT to reset the back-press counter and MSG_REFLASH_TIP to redraw the download
	 * count unless the activity is finishing.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_EXIT:
				exit = 0;
				break;
			case MSG_REFLASH_TIP:
				if (!isFinishing()) {
					refreshDownloadTip();
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ReportedManager.getInstance(this).reportDownload(
				60006, "enter", "HomePageActivity", "", "",
				"");
		// Download listeners are registered here and removed in onPause, so download updates only
		// arrive while the activity is in the foreground.
		mApkDownloadManager.registerListener(downloadTaskStateListener);
		mApkDownloadManager.registerDownloadManagerListener(this);
		mApkInstalledManager.addInstallListener(this);
		// The tip and task lists are refreshed on every resume, because downloads may have changed
		// while the activity was paused.
		refreshDownloadTip();
		refreshList();
		// Unlike the network listener, these calls are not null-checked; the fragments are created
		// in onCreate before the first resume.
		if (isAlreadyRank)
			mRankingFragment.reqGameList();
		if (isAlreadyClassify)
			mClassifyFragment.reqGameList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		ReportedManager.getInstance(this).reportDownload(
				60006, "exit", "HomePageActivity", "", "",
				"");
		mApkDownloadManager.unregisterListener(downloadTaskStateListener);
		mApkDownloadManager.unregisterDownloadManagerListener();
	}

	@Override
	public void onBackPressed() {
		// Exit needs two presses within five seconds: at t=0 exit becomes 1 and a toast shows; a
		// press at t=2s makes exit 2 and the activity closes. At t=6s the reset at 5s has set exit
		// back to 0, so that press counts as first again.
		exit = exit + 1;
		if (exit >= 2) {
			super.onBackPressed();
		} else {
			PadaToast.show(HomePageActivity.this, getString(R.string.exit_tip));
			mHandler.sendEmptyMessageDelayed(MSG_EXIT, 5000);
		}
	}

	/**
	 * Pages come from a private copy of the list passed in, so the page count is fixed at
	 * construction.
	 */
	private class TabsViewPagerAdapter extends FragmentPagerAdapter {
		private final List<Fragment> fragmentList = new ArrayList<Fragment>();

		public TabsViewPagerAdapter(FragmentManager fm,
				List<Fragment> fragmentList) {
			super(fm);

			this.fragmentList.addAll(fragmentList);
		}

		@Override
		public Fragment getItem(int index) {
			return fragmentList.get(index);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Locale.getDefault();
			String title = null;
			// Positions outside 0 to 3 fall through and return a null title.
			switch (position) {
			case 0:
				title = getString(R.string.home_recommed_label);
				break;
			case 1:
				title = getString(R.string.home_rank_label);
				break;
			case 2:
				title = getString(R.string.home_classily_label);
				break;
			case 3:
				title = getString(R.string.home_my_label);
				break;
			}

			return title;

		}
	}

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		// Every selection is reported to analytics, then loads the data for the chosen tab;
		// ranking and classify also set their flags so later resumes and network returns reload
		// them.
		@Override
		public void onPageSelected(int pos) {
			MobclickAgent.onEvent(HomePageActivity.this, "gamecenter_pv");
			MobclickAgent.onEvent(HomePageActivity.this, "home_page", pos + "");
			ReportedManager.getInstance(HomePageActivity.this).reportDownload(
					60004, "", "", "", "", "");
			if (pos == 0) {
				RecommendControllerManager.getInstance(
						HomePageActivity.this).reqGameList();
			} else if (pos == 1) {
				mRankingFragment.reqGameList();
				isAlreadyRank = true;
			} else if (pos == 2) {
				mClassifyFragment.reqGameList();
				isAlreadyClassify = true;
			} else if (pos == 3) {
				mPadaCoinFragment.reqActivities();
			}
		}
	};

	/**
	 * Task states are batch-updated in the download manager before the fragments are told to
	 * redraw, so they read current states.
	 */
	private void refreshList() {
		mApkDownloadManager.batchUpdateTasksState();

		if (mRecommedFragment != null) {
			mRecommedFragment.onUpdateTaskList(null);
		}

		if (mRankingFragment != null) {
			mRankingFragment.onUpdateTaskList(null);
		}
		if (mPadaCoinFragment != null) {
			mPadaCoinFragment.onUpdateTaskList(null);
		}

	}

	/**
	 * The count adds active download tasks and upgrades not yet queued as tasks; for example 2
	 * tasks and 1 pending upgrade give 3, shown with the flag true, while 0 passes false.
	 */
	private void refreshDownloadTip() {

		int count = getDownloadAndUpCount();
		if (count > 0) {

			mGameSearchView.setDownloadTip(getDownloadAndUpCount(), true);
		} else {
			mGameSearchView.setDownloadTip(getDownloadAndUpCount(), false);
		}
	}

	private int getDownloadAndUpCount() {
		return mApkDownloadManager.getTaskCount()
				+ mApkUpgradeManager.getUpdateInfoNotInTaskCount();
	}

	/**
	 * Undoes the registrations made in onCreate and clears the upgrade manager's handler and the
	 * splash download state.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SearchRecommendControllerManager.getInstance(this).removeSearchView(
				mGameSearchView);
		mApkInstalledManager.removeInstallListener(this);
		mApkUpgradeManager.setHandler(null);
		SplashDownloadManager.getInstance(this).clearAll();
		BroadcastManager.getInstance().getNetworkMonitor()
				.removeNetworkListener(mINetworkStateChangeListener);
	}

	private final AnimationTool.AnimationEndListener mAnimationEndListener = new AnimationTool.AnimationEndListener() {

		@Override
		public void onAnimationEnd() {
			refreshDownloadTip();
		}
	};

	/**
	 * The animation tool is created on first use; with no source icon the animation is skipped and
	 * the tip refreshed at once, otherwise it is refreshed when the animation ends.
	 */
	@Override
	public void startIconAnimation(ImageView iv) {
		if (mAnimationTool == null) {
			mAnimationTool = new AnimationTool(this);
		}
		if (iv == null) {
			refreshDownloadTip();
			return;
		}
		// The status bar height is passed so the animation's start and end points line up with the
		// window's content area.
		int statusBarHeight = UITools.getSystemTitleBarHeight(this);
		mAnimationTool.startIconAnimation(mDownloadAnimationView, iv,
				R.dimen.icon_size, 0, false, statusBarHeight,
				mAnimationEndListener);
	}

	/**
	 * The download manager callbacks only log; view updates come through
	 * downloadTaskStateListener.
	 */
	@Override
	public void onDownloadLoading(DownloadTask task) {
		Log.d("HomePageActivity1", "onDownloadLoading,task,appName="
				+ task.appName + ",state=" + task.getState());
	}

	@Override
	public void onDownloadSuccessed(DownloadTask task) {
		Log.d("HomePageActivity1", "onDownloadSuccessed,task,appName="
				+ task.appName + ",state=" + task.getState());

	}

	@Override
	public void onDownloadTaskFailed(DownloadTask task, String msg) {
		Log.d("HomePageActivity1", "onDownloadTaskFailed,task,appName="
				+ task.appName + ",state=" + task.getState() + ",msg="
				+ msg);
	}

	@Override
	public void onDownloadTaskStart(DownloadTask task) {
		Log.d("HomePageActivity1", "onDownloadTaskStart,task,appName="
				+ task.appName + ",state=" + task.getState());
	}

	@Override
	public void onDownloadTaskStop(DownloadTask task, DownloadTask.TaskState state,
			String errorMsg) {
		Log.d("HomePageActivity1", "onDownloadTaskStop,task,appName="
				+ task.appName + ",state=" + task.getState() + ",errorMsg="
				+ errorMsg);
	}

	/**
	 * Removing the installed app from the upgrade list lowers the pending count shown in the tip;
	 * signCode must be a numeric string or Integer.parseInt throws NumberFormatException before
	 * any fragment is notified.
	 */
	@Override
	public void apkInstallFinish(DownloadTask dinfo) {

		if (dinfo != null) {
			mApkUpgradeManager.removeUpdateApp(Integer.parseInt(dinfo.signCode),
					dinfo.packageName);

			if (mRecommedFragment != null) {
				mRecommedFragment.apkInstallFinish(dinfo);
			}

			if (mRankingFragment != null) {
				mRankingFragment.apkInstallFinish(dinfo);
			}
			if (mPadaCoinFragment != null) {
				mPadaCoinFragment.apkInstallFinish(dinfo);
			}
		}

	}

}
