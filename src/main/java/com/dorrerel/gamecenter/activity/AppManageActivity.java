/*
 * Hosts a two-tab pager that shows the download list in tab 0 and the update list in tab 1, and
 * picks the starting tab from the launching intent or from the current task and update counts. The
 * fragments talk back through mHandler, which keeps mCheckToDelDownloadInfoList, the set of tasks
 * checked for deletion. The left action-bar button passes that list to the download manager for
 * batch removal, and downloadTaskStateListener toasts the outcome and reports the removed tasks to
 * statistics. Download events reach both fragments through that listener, which is registered in
 * onResume and removed in onPause, while broadcast receivers live from onCreate to onDestroy.
 */
package com.dorrerel.gamecenter.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.dorrerel.gamecenter.App;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.download.ApkUpgradeManager;
import com.dorrerel.gamecenter.fragment.DownloadListFragment;
import com.dorrerel.gamecenter.fragment.UpdateListFragment;
import com.dorrerel.gamecenter.logic.BroadcastManager;
import com.dorrerel.gamecenter.logic.SearchRecommendControllerManager;
import com.dorrerel.gamecenter.protocol.Apps3;
import com.dorrerel.gamecenter.statistic.StatisticManager;
import com.dorrerel.gamecenter.ui.widget.GameSearchView;
import com.dorrerel.gamecenter.ui.widget.PagerSlidingTabStrip;
import com.dorrerel.gamecenter.utils.Logger;
import com.dorrerel.gamecenter.utils.UITools;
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
import pada.widget.PadaToast;

public class AppManageActivity extends BaseSlideOutFragmentActivity implements
		View.OnClickListener ,ApkDownloadManager.ApkDownloadManagerListener {

	private static final String TAG = "AppManageActivity";
	private static final int ACTION_BAR_DEL = 1002;
	private static final int ACTION_BAR_EDIT = 1003;
	private static final int ACTION_BAR_UPGRADE = 1004;
	private static final int ACTION_BAR_FINISH = 1005;
	/**
	 * Both button states are final, fixed at delete and edit, so handleLeftBtnClick and
	 * handleRightBtnClick always take those cases.
	 */
	private final int actionBarLeftBtuStatus = ACTION_BAR_DEL;
	private final int actionBarRightBtuStatus = ACTION_BAR_EDIT;
	public static final String GOTO_UPDATE = "goto_update";
	/**
	 * Message codes for mHandler; only DOWNLOAD_DEL_REMOVE, DOWNLOAD_DEL_ADD and
	 * MSG_REFRESH_DOWNLOAD_LIST_FRAGMENT have their own case in handleMessage, and the rest reach
	 * its default branch.
	 */
	public static final int DOWNLOAD_SIZE_EMPTY = 2001;
	public static final int DOWNLOAD_SIZE_NOT_EMPTY = 2002;
	public static final int DOWNLOAD_DEL_REMOVE = 2003;
	public static final int DOWNLOAD_DEL_ADD = 2004;
	public static final int INSTALL_FINISH_TO_DO = 3001;
	public static final int MSG_SCROLL_TO_APP_UPGRADE = 3002;
	public static final int MSG_SCROLL_TO_DOWNLOAD_MANAGER = 3003;
	public static final int MSG_FINISH_EDIT = 3004;
	public static final int MSG_ACTION_EDIT = 3005;
	public static final int MSG_REFRESH_DOWNLOAD_LIST_FRAGMENT = 3006;
	public static final int MSG_REFRESH_DOWNLOAD_LIST_ADAPTER = 3007;
	
	private boolean switchToUpdate = false;
	private boolean actionToUpdate = false;
	private ViewPager mViewPager;
	private PagerSlidingTabStrip mTabs;
	private TextView mBackView;
	private GameSearchView mGameSearchView;
	private DownloadListFragment mDownloadListFragment;
	private UpdateListFragment mUpdateListFragment;
	private ApkDownloadManager mApkDownloadManager;
	/**
	 * Tasks the user has checked in the download list; filled and emptied by DOWNLOAD_DEL_ADD and
	 * DOWNLOAD_DEL_REMOVE messages, then trimmed or cleared after a batch removal in
	 * onUpdateTaskList.
	 */
	private final ArrayList<DownloadTask> mCheckToDelDownloadInfoList = new ArrayList<DownloadTask>();
	/**
	 * The same instance is handed to SectionsPagerAdapter, so the clear-and-refill in initFragment
	 * is seen by the adapter.
	 */
	private final ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
	private SectionsPagerAdapter mTabsViewPagerAdapter;
	private ApkInstalledManager mApkInstalledManager;
	private ApkUpgradeManager mApkUpgradeManager;
	private Context mContext;
	
	/**
	 * Turns a tab change into a handler message: position 0 posts MSG_SCROLL_TO_DOWNLOAD_MANAGER,
	 * position 1 posts MSG_SCROLL_TO_APP_UPGRADE, and any other position posts nothing.
	 */
	private final PagerSlidingTabStrip.OnPageChangedRefreshMainUIListener mOnPageChangeRefreshMainUIListener = 
			new PagerSlidingTabStrip.OnPageChangedRefreshMainUIListener() {

        @Override
        public void onPageChangedRefreshMainUI(int position) {
            switch (position) {
                case 0:
                    mHandler.sendEmptyMessage(AppManageActivity.MSG_SCROLL_TO_DOWNLOAD_MANAGER);
                    break;
                case 1:
                    mHandler.sendEmptyMessage(AppManageActivity.MSG_SCROLL_TO_APP_UPGRADE);
                    break;
            }
        }
    };	

	private StatisticManager mStatisticManager;

	
	public interface IRefreshListener {
		public void refreshUI(Object object);
	}


	/**
	 * Channel number read from the "chnNo" extra in handleAction; it stays 0 unless the intent
	 * carries this activity's own action string.
	 */
	private int chnNo = 0;
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Logger.i("AppManagerActivity", "onCreate");
		mContext = this;
		setContentView(R.layout.activity_app_manage);

		mBackView = (TextView) findViewById(R.id.title);
		mBackView.setOnClickListener(this);
		mBackView.setText(R.string.game_manage_label);
		mGameSearchView = (GameSearchView) findViewById(R.id.search_view);
		// The search view is display only here: its download button and tip are hidden, and
		// TYPE_NULL keeps the soft keyboard from opening on the input.
		mGameSearchView.getDownloadManager().setVisibility(View.GONE);
		mGameSearchView.getInputEdit().setInputType(InputType.TYPE_NULL);
		mGameSearchView.setDownloadTipVisible(false);
		mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		
		// 设置viewPager上的title标签文字色
		mTabs.setTabSelectTextColorResource(R.color.white);
		mTabs.setTextColorResource(R.color.pl_black);

		// 设置viewPager的监听，来更新刷新主界面UI。
		mTabs.setOnPageChangeRefreshMainUIListener(mOnPageChangeRefreshMainUIListener);
		
		mViewPager = (ViewPager) findViewById(R.id.tab_pager);
		
		mApkInstalledManager = ApkInstalledManager
				.getInstance(App.getAppContext());
		mApkDownloadManager = JuiDownloadService.getDownloadManager(App.getAppContext());
		mApkUpgradeManager = ApkUpgradeManager.getInstance(AppManageActivity.this);
		mStatisticManager = StatisticManager.getInstance();
		// handleAction must run before the actionToUpdate check below, since it is what sets that
		// flag; initFragment must run before any tab is selected so the pager already has its
		// adapter.
		handleAction();
		initFragment();
		switchToUpdate = getIntent().getBooleanExtra(GOTO_UPDATE,
				false);
		Logger.d("AppManagerActivity", "switchToUpdate = " + switchToUpdate);
		// The GOTO_UPDATE extra is checked first; it and the matching action both open tab 1 and
		// post MSG_SCROLL_TO_APP_UPGRADE, otherwise setCurrentItem picks the tab from the counts.
		if (switchToUpdate) {
			App.init();
			mViewPager.setCurrentItem(1);
			mHandler.sendEmptyMessage(MSG_SCROLL_TO_APP_UPGRADE);

		} else {
			if (actionToUpdate) { // action to update, go to update fragment.
				mViewPager.setCurrentItem(1);
				mHandler.sendEmptyMessage(MSG_SCROLL_TO_APP_UPGRADE);
			}else{
				setCurrentItem();
			}
		}
		
		// register receiveres..
		BroadcastManager.getInstance().registerReceiveres();
	}
	
	/**
	 * Only an intent whose action equals this activity's full class name runs app init with the
	 * given channel number and marks the launch as heading to the update tab.
	 */
	private void handleAction() {
		String action = getIntent().getAction();
		if (action != null && !action.isEmpty() && action.equals("com.dorrerel.gamecenter.activity.AppManageActivity")) {
			chnNo = getIntent().getIntExtra("chnNo", 0);
			App.init();
			App.initChnNo(chnNo);
			actionToUpdate = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ReportedManager.getInstance(this).reportDownload(60006,
				"enter", "AppManageActivity", "", "", "");
		// Registered here and removed in onPause, so the fragments only get task events while the
		// activity is in the foreground.
		mApkDownloadManager.registerListener(downloadTaskStateListener);
		mApkDownloadManager.registerDownloadManagerListener(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		ReportedManager.getInstance(this).reportDownload(60006,
				"exit", "AppManageActivity", "", "", "");
		mApkDownloadManager.unregisterListener(downloadTaskStateListener);
		mApkDownloadManager.unregisterDownloadManagerListener();
	}

	/**
	 * Reuses fragments and adapter that already exist; the download fragment always gets mHandler
	 * so it can send check and uncheck messages. The list order, download then update, fixes the
	 * tab positions used throughout.
	 */
	private void initFragment() {
		if (mDownloadListFragment == null) {
			mDownloadListFragment = new DownloadListFragment();

		}
		mDownloadListFragment.setHandler(mHandler);
		if (mUpdateListFragment == null) {
			mUpdateListFragment = new UpdateListFragment();

		}
		mFragmentList.clear();
		mFragmentList.add(mDownloadListFragment);
		mFragmentList.add(mUpdateListFragment);

		if (mTabsViewPagerAdapter == null) {
			FragmentManager mFragmentManager = getSupportFragmentManager();
			mTabsViewPagerAdapter = new SectionsPagerAdapter(mFragmentManager,
					mFragmentList);
		}
		setViewPager();
	}

	public boolean anyUpdateInfoIsNotInDownloadTask() {
		List<Apps3.AppInfo> list = new ArrayList<Apps3.AppInfo>();
		if (list.size() > 0) {
			for (Apps3.AppInfo appInfo : list) {
				if (!mApkDownloadManager.isAppInTaskList(String
						.valueOf(appInfo.getAppId()))) {
					Logger.i("AppManageActivity", "isAppInTaskList true");
					return true;

				}
			}
		}
		return false;
	}


	public void setViewPager() {
		mViewPager.setAdapter(mTabsViewPagerAdapter);
		// Converts 4 dp to pixels for the current screen, e.g. 8 px at a density of 2.0.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        mViewPager.setPageMargin(pageMargin);
		mTabs.setViewPager(mViewPager);
	}

	/**
	 * Opens the download tab whenever any task exists; only with zero tasks and at least one
	 * update not yet in the task list does it open the update tab and reload installed apps. For
	 * example 0 tasks and 3 updates gives tab 1, while 2 tasks and 3 updates gives tab 0.
	 */
	public void setCurrentItem() {
		int mDownloadTaskCount = mApkDownloadManager.getTaskCount();
		int updateInfoCount = mApkUpgradeManager.getUpdateInfoNotInTaskCount();
		if (mDownloadTaskCount > 0) {
			mViewPager.setCurrentItem(0);
		} else {
			if (mDownloadTaskCount == 0 && updateInfoCount > 0) {
				mViewPager.setCurrentItem(1);
				mApkInstalledManager.loadApps();
			} else {
				mViewPager.setCurrentItem(0);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A local variable shadows the field, so the field set in onCreate keeps its value. Unlike
		// onCreate, this path reloads installed apps and does not call App.init.
		boolean switchToUpdate = intent.getBooleanExtra(GOTO_UPDATE,
				false);
		Logger.d("AppManagerActivity", "switchToUpdate = " + switchToUpdate);
		if (switchToUpdate) {
			mViewPager.setCurrentItem(1);
			mApkInstalledManager.loadApps();
			mHandler.sendEmptyMessage(MSG_SCROLL_TO_APP_UPGRADE);
		} else {
			setCurrentItem();
		}
	}

	/**
	 * Pager adapter for the download and update tabs.
	 * 
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

		public SectionsPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> fragmentList) {
			super(fm);
			// Stores the caller's list reference rather than a copy, so later changes to
			// mFragmentList change what getItem and getCount return.
			this.fragmentList = fragmentList;

		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList != null ? fragmentList.get(position) : null;
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are upper-cased with the default locale; positions other than 0 and 1 get a
			// null title.
			Locale l = Locale.getDefault();
			switch (position) {
				case 0:
					return getString(R.string.title_section_download).toUpperCase(l);
				case 1:
					return getString(R.string.title_section_update).toUpperCase(l);
			}
			return null;
		}

	}

	/**
	 * Expects a comma-separated list of app names that ends in a comma; any text after the last
	 * comma is dropped, and a message with no comma makes substring throw. Checked tasks whose
	 * appName is listed stay checked, and every other checked task is reported as cancelled and
	 * dropped. For example, "A,B," with checked tasks A, C and D keeps A in temp, reports C and D,
	 * and leaves the list holding only A.
	 */
	public void clearIsNeed(String msg) {
		msg = msg.substring(0, msg.lastIndexOf(","));
		String[] str = msg.split(",");
		DownloadTask download;
		ArrayList<DownloadTask> temp = new ArrayList<DownloadTask>();
		for (String s : str) {
			for (int i = 0; i < mCheckToDelDownloadInfoList.size(); i++) {
				download = mCheckToDelDownloadInfoList.get(i);
				if (s.equals(download.appName)) {
					temp.add(download);
				}
			}
		}
		// Removing the matches first means only the tasks not named in the message get reported.
		mCheckToDelDownloadInfoList.removeAll(temp);
		batchReportCancelTask(mCheckToDelDownloadInfoList);
		mCheckToDelDownloadInfoList.clear();
		mCheckToDelDownloadInfoList.addAll(temp);
		temp.clear();
	}

	public void batchReportCancelTask(ArrayList<DownloadTask> list) {
		for (DownloadTask download : list) {
			// Reason code 22 and the fixed text mark each stop as a user batch delete.
			mStatisticManager.reportDownloadStop(download.signCode,
					download.packId, download.nFromPos, 22,
					"用户批量删除下载任务");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregister receiveres..
		BroadcastManager.getInstance().unregisterReceiveres();
		SearchRecommendControllerManager.getInstance(this).removeSearchView(mGameSearchView);
		// Persists every task before the activity goes away.
		mApkDownloadManager.saveAllTaskToDB();
	}
	
	/**
	 * Removes every checked task in one call; the list is left as it is here, and onUpdateTaskList
	 * trims or clears it when a removal result arrives.
	 */
	public void handleLeftBtnClick() {
		
		switch (actionBarLeftBtuStatus) {
		case ACTION_BAR_DEL:
			// Ignores a second tap that comes too quickly, so the same batch is not sent twice.
			if (UITools.isFastDoubleClick()) {
				return;
			}
			mApkDownloadManager.batchRemoveDownload(mCheckToDelDownloadInfoList);
			break;
		case ACTION_BAR_UPGRADE:
			break;
		}
	}

	public void handleRightBtnClick() {
		switch (actionBarRightBtuStatus) {
		case ACTION_BAR_EDIT:
			if (UITools.isFastDoubleClick()) {
				return;
			}
			mHandler.sendEmptyMessage(MSG_ACTION_EDIT);
			break;
		case ACTION_BAR_UPGRADE:
			if (UITools.isFastDoubleClick()) {
				return;
			}
			mUpdateListFragment.updateAll();
			break;
		case ACTION_BAR_FINISH:
			if (UITools.isFastDoubleClick()) {
				return;
			}
			mHandler.sendEmptyMessage(MSG_FINISH_EDIT);
			break;
		}
	}


	/**
	 * Forwards each download event to whichever fragments are set, so both tabs show the same task
	 * state.
	 */
	private final DownloadTaskStateListener downloadTaskStateListener = new DownloadTaskStateListener() {

        @Override
        public void onUpdateTaskState(DownloadTask task) {
            if (mDownloadListFragment != null) {
                mDownloadListFragment.onUpdateTaskState(task);
            }
            if (mUpdateListFragment != null) {
                mUpdateListFragment.onUpdateTaskState(task);
            }
        }

        @Override
        public void onUpdateTaskProgress(DownloadTask task) {
            if (mDownloadListFragment != null) {
                mDownloadListFragment.onUpdateTaskProgress(task);
            }
            if (mUpdateListFragment != null) {
                mUpdateListFragment.onUpdateTaskProgress(task);
            }
        }

        @Override
        public void onUpdateTaskList(Object obj) {
            if (mDownloadListFragment != null) {
                mDownloadListFragment.onUpdateTaskList(obj);
            }
            if (mUpdateListFragment != null) {
                mUpdateListFragment.onUpdateTaskList(obj);
            }
            
            // A null object stops here, after the fragments were told. A non-empty string names
            // tasks that could not be removed; anything else, an empty string included, counts as
            // success for every checked task.
            if (obj == null) {
                return;
            }
            if (obj instanceof String && !"".equals(obj)) {
                PadaToast.show(mContext, obj + getString(R.string.unable_to_remove_the_task));
                clearIsNeed(String.valueOf(obj));
            } else {
                PadaToast.show(mContext, getString(R.string.success_to_remove_count_task,
                        mCheckToDelDownloadInfoList.size()));
                batchReportCancelTask(mCheckToDelDownloadInfoList);
                mCheckToDelDownloadInfoList.clear();
            }
        }

    };
    
    @SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case DOWNLOAD_DEL_REMOVE:
				// remove matches by equals against the task sent with the message; a task that is
				// not in the list leaves it unchanged.
				mCheckToDelDownloadInfoList.remove(msg.obj);
				break;
			case DOWNLOAD_DEL_ADD:
				mCheckToDelDownloadInfoList.add((DownloadTask) msg.obj);
				break;
			case MSG_REFRESH_DOWNLOAD_LIST_FRAGMENT:
				if (mDownloadListFragment != null) {
					mDownloadListFragment.refreshDownloadList();
				}

				break;
			default:
				break;

			}

			super.handleMessage(msg);
		}
	};

	
	/**
	 * Posts a message instead of calling the fragment, so the refresh runs on the handler's thread
	 * whichever thread calls this.
	 */
	public void refreshDownListFragment() {
		mHandler.sendEmptyMessage(MSG_REFRESH_DOWNLOAD_LIST_FRAGMENT);
		
	}
	/**
	 * Replaces the fragment that the listeners and handler forward to; mFragmentList and the pager
	 * are not changed.
	 */
	public void setmDownloadListFragment(DownloadListFragment mDownloadListFragment) {
		this.mDownloadListFragment = mDownloadListFragment;
	}

	public void setmUpdateListFragment(UpdateListFragment mUpdateListFragment) {
		this.mUpdateListFragment = mUpdateListFragment;
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the title logs a page-view event and a report before going back.
		case R.id.title:
			MobclickAgent.onEvent(AppManageActivity.this, "gamecenter_pv");
			ReportedManager.getInstance(this).reportDownload(60004,"","","","","");
			onBackPressed();
			break;
		default:
			break;
		}

	}

	/**
	 * These download-manager callbacks are empty; per-task updates reach the fragments through
	 * downloadTaskStateListener instead.
	 */
	@Override
	public void onDownloadTaskStart(DownloadTask task) {
		// can do nothing.
	}

	@Override
	public void onDownloadSuccessed(DownloadTask task) {
		// can do nothing.
	}

	@Override
	public void onDownloadTaskFailed(DownloadTask task, String info) {
		// can do nothing.
	}

	@Override
	public void onDownloadTaskStop(DownloadTask task, DownloadTask.TaskState status, String info) {
		// can do nothing.
	}

	@Override
	public void onDownloadLoading(DownloadTask task) {
		// can do nothing.
	}
}
