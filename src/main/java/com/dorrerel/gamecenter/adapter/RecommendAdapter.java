/*
 * Backs a two-group expandable list of games: group 0 shows recommended games and group 1 new
 * games, each capped at 20 entries and laid out in rows of mColumnCount items. appendGameData
 * fills the lists, and getChildView builds each row from per-item views made by getPeaceView and
 * bindItemView; the last recommended row also carries a horizontal strip of ad images. Each bound
 * item frame is registered in mViewMap under its app id, so updateProgress and updateDownloadState
 * can repaint a single download button when the download service reports changes. Tapping an item
 * opens its detail page, and tapping its button launches, installs, pauses, resumes or starts a
 * download, depending on install and task state.
 */
package com.dorrerel.gamecenter.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorrerel.gamecenter.App;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.activity.AppInfoActivity;
import com.dorrerel.gamecenter.activity.GeneralGameListActivity;
import com.dorrerel.gamecenter.controller.ProtocolListener;
import com.dorrerel.gamecenter.download.ApkUpgradeManager;
import com.dorrerel.gamecenter.logic.DisplayOptions;
import com.dorrerel.gamecenter.protocol.Apps3;
import com.dorrerel.gamecenter.statistic.StatisticManager;
import com.dorrerel.gamecenter.ui.HomeCirculeAdvView;
import com.dorrerel.gamecenter.ui.NoWifiContinueDownloadDialog;
import com.dorrerel.gamecenter.ui.NoWifiDialog;
import com.dorrerel.gamecenter.ui.entry.ItemViewHolder;
import com.dorrerel.gamecenter.ui.widget.MidAdvImageView;
import com.dorrerel.gamecenter.ui.widget.OnWifiClickListener;
import com.dorrerel.gamecenter.utils.Tools;
import com.dorrerel.gamecenter.utils.UITools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pada.juidownloadmanager.ApkDownloadManager;
import pada.juidownloadmanager.ApkInstalledManager;
import pada.juidownloadmanager.DownloadTask;
import pada.juidownloadmanager.JuiDownloadService;
import pada.juinet.APNUtil;
import pada.juinet.report.ReportedManager;
import pada.util.LogUtils;
import pada.widget.PadaToast;

/**
 * Implements IUpdateSingleView with app-id strings as keys, so outside code can reach the row view
 * of one app and update it without redrawing the whole list.
 */
public class RecommendAdapter extends BaseExpandableListAdapter implements IUpdateSingleView<String> {
	private final ArrayList<Apps3.AppInfo> mNewGameList = new ArrayList<Apps3.AppInfo>();
	private final ArrayList<Apps3.AppInfo> mRecommendGameList = new ArrayList<Apps3.AppInfo>();
	private final ArrayList<Apps3.AdElement> mMidAdvList = new ArrayList<Apps3.AdElement>();
	/**
	 * Pool of empty LinearLayouts used to pad a short final row; an entry is reused once it has no
	 * parent.
	 */
	private final ArrayList<View> mBlankView;
	/**
	 * Position type passed to the statistics calls for download start and report position; it is
	 * always 0 here.
	 */
	private final int appPosType = 0;
	private final Context mContext;
	private final LayoutInflater mInflater;
	/**
	 * Number of items in one row; getChildrenCount and getChildView both divide the items by it.
	 */
	private int mColumnCount = 1;
	private final ImageLoader imageLoader;
	/**
	 * Bit masks tested against an app's recommend flag by isShowFlag; each bit toggles one of the
	 * seven label views in bindItemView.
	 */
	private static final int FIRST_POSITION_FLAG = 0x00000001;
	private static final int SENCOND_POSITION_FLAG = 0x00000002;
	private static final int THIRD_POSITION_FLAG = 0x00000004;
	private static final int THOURTH_POSITION_FLAG = 0x00000008;
	private static final int FIFTH_POSITION_FLAG = 0x00000010;
	private static final int SIXTH_POSITION_FLAG = 0x00000020;
	private static final int SEVENTH_POSITION_FLAG = 0x00000040;
	private final ApkInstalledManager mApkInstalledManager;
	private final ApkDownloadManager mApkDownloadManager;
	private final ApkUpgradeManager mApkUpgradeManager;
    /**
     * Maps an app id string to the item frame last bound for that app; rebinding overwrites an
     * entry, and entries are removed only through removeViewForSingleUpdate(String).
     */
    protected HashMap<String, View> mViewMap = new HashMap<String, View>();
    private HomeCirculeAdvView.CirculeAdvListener mAdvListener;
    /**
     * Receives the start-animation message when a fresh download starts from a button; it must be
     * set through setHandler first, since it is used without a null check.
     */
    private Handler mHandler;
    
	public RecommendAdapter(Context context, int columncount) {
		super();
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mBlankView = new ArrayList<View>();
		mColumnCount = columncount;
		// llp and advllp are static, so the weight and the margins set here are shared by every
		// instance; weight 1 makes the items of a row split its width evenly.
		llp.weight = 1.0f;
		imageLoader = ImageLoader.getInstance();
		mApkInstalledManager = ApkInstalledManager.getInstance(mContext);
		mApkDownloadManager = JuiDownloadService.getDownloadManager(mContext);
		mApkUpgradeManager = ApkUpgradeManager.getInstance(mContext);
		int margin = mContext.getResources().getDimensionPixelSize(R.dimen.adv_margin);
		advllp.setMargins(margin, 0, margin, 0);
	}

	/**
	 * Blank views carry the blank tag as true, while getChildView sets that tag to false on real
	 * item views.
	 */
	protected View genBlankView() {
		final View blankView = new LinearLayout(mContext);
		blankView.setTag(R.id.tag_blankView, Boolean.TRUE);
		return blankView;
	}

	/**
	 * Group 0 counts recommended games and any other group counts new games, capped at 20; for
	 * example, 35 new games give 20 and 8 give 8.
	 */
	public int getAllCount(int groupPosition) {
		int allCount = 0;
		if (groupPosition == 0) {
			if (mRecommendGameList.size() <= 20) {
				allCount = mRecommendGameList.size();
			} else {
				allCount = 20;
			}
		} else {
			if (mNewGameList.size() <= 20) {
				allCount = mNewGameList.size();
			} else {
				allCount = 20;
			}
		}
		return allCount;
	}
	
	public void setHandler(Handler handler){
		mHandler = handler;
	}

	/**
	 * Binds one game item, reusing convertView and its ItemViewHolder when given; positionInTotal
	 * indexes the game list, while childPosition is the row and is used only to hide the divider
	 * on the group's last row.
	 */
	public View getPeaceView(int positionInTotal, int childPosition, int groupPosition, View convertView,
			ViewGroup parentView) {
		ItemViewHolder holder;

		if (convertView == null) {// inflate a view
			convertView = mInflater.inflate(R.layout.list_view_item, null);
			holder = new ItemViewHolder(convertView);
			convertView.setTag(holder);
		} else {// use existing view
			holder = (ItemViewHolder) convertView.getTag();
		}

		if (childPosition == getChildrenCount(groupPosition) - 1) {
			holder.line.setVisibility(View.GONE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
		}

		bindItemView(positionInTotal, groupPosition, holder);
		return convertView;
	}

	/**
	 * Fills the holder from the game at positionInTotal in the list chosen by groupPosition, wires
	 * the item and button click handlers, registers the frame for single-view updates and sets the
	 * button to the current download or install state.
	 */
	private void bindItemView(final int positionInTotal, final int groupPosition, final ItemViewHolder holder) {
		final Apps3.AppInfo appInfo;
		if (groupPosition == 0) {
			appInfo = mRecommendGameList.get(positionInTotal);
		} else {
			appInfo = mNewGameList.get(positionInTotal);
		}
		final int appId = appInfo.getAppId();

		holder.mAppName.setText(appInfo.getShowName());
		holder.mAppInfo.setText(appInfo.getRecommWord());
		// The recommend level is halved before it is shown as the rating.
		holder.mAppRate.setRating(appInfo.getRecommLevel() / 2);
		// Each label shows only when its bit is set; a flag of 0x05 shows label1 and label3 and
		// hides the rest.
		holder.label1.setVisibility(isShowFlag(appInfo.getRecommFlag(), FIRST_POSITION_FLAG) ? View.VISIBLE : View.GONE);
		holder.label2.setVisibility(isShowFlag(appInfo.getRecommFlag(), SENCOND_POSITION_FLAG) ? View.VISIBLE
				: View.GONE);
		holder.label3.setVisibility(isShowFlag(appInfo.getRecommFlag(), THIRD_POSITION_FLAG) ? View.VISIBLE
				: View.GONE);
		holder.label4.setVisibility(isShowFlag(appInfo.getRecommFlag(), THOURTH_POSITION_FLAG) ? View.VISIBLE
				: View.GONE);
		holder.label5.setVisibility(isShowFlag(appInfo.getRecommFlag(), FIFTH_POSITION_FLAG) ? View.VISIBLE: View.GONE);
		holder.label6.setVisibility(isShowFlag(appInfo.getRecommFlag(), SIXTH_POSITION_FLAG) ? View.VISIBLE : View.GONE);
		holder.label7.setVisibility(isShowFlag(appInfo.getRecommFlag(), SEVENTH_POSITION_FLAG) ? View.VISIBLE
				: View.GONE);
		imageLoader.displayImage(appInfo.getIconUrl(), holder.mAppIcon, DisplayOptions.optionsIcon);
		holder.frame.setVisibility(View.VISIBLE);
		holder.frame.setLongClickable(false);
		holder.frame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
        		/**增加推荐位页面浏览次数的统计*/
       		 	MobclickAgent.onEvent(mContext, "gamecenter_pv");
       		 	ReportedManager.getInstance(mContext).reportDownload(
        				60004, "", "", "", "","");
				// The page-view events above are sent on every tap, while the click event and the
				// detail page are guarded by the fast-double-click check.
				if (!UITools.isFastDoubleClick()) {
					HashMap<String, String> map = new HashMap<String, String>();
					if (groupPosition == 0) {
						map.put("recommend_item_onclick", "" + positionInTotal);
					} else if (groupPosition == 1) {
						map.put("new_item_onclick", "" + positionInTotal);
					}
					MobclickAgent.onEvent(mContext, "recommend_tab", map);
					// 进入详情页
					Intent intentDetail = new Intent(mContext, AppInfoActivity.class);
					// The whole AppInfo is handed to the detail page under the key group_info.
					intentDetail.putExtra("group_info", appInfo);
					mContext.startActivity(intentDetail);
				}
			}
		});
		holder.mAppDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Holder and app data are read back from the tags set on the button at the end of
				// bindItemView.
				final ItemViewHolder holder = (ItemViewHolder) v.getTag(R.id.app_icon);
				final Apps3.AppInfo info = (Apps3.AppInfo) v.getTag();
				DownloadTask dinfo = mApkDownloadManager
						.getDownloadTaskBySignCode(String.valueOf(info.getAppId()));
				boolean bWifiToDownload = App.getSettingContent().getSettingData().bWifiToDownload;
				boolean isInstalled = mApkInstalledManager.isApkLocalInstalled(info.getPackName());
				boolean isNeedUpdate = mApkUpgradeManager.isNeedUpdate(info.getPackName());
				// An installed app with no pending upgrade is launched through its first activity
				// class; every other case goes on to the download path, which first needs a
				// network.
				if (isInstalled && (isNeedUpdate == false)) {
					Intent intent = new Intent("android.intent.action.MAIN");
					intent.setClassName(appInfo.getPackName(),
							mApkInstalledManager.getFirstClassNameByPackageName(info.getPackName()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} else {
					if (isNetworkAvailable()) {
						if (dinfo != null) {
							// Tapping an active task pauses it, and a finished one installs it. A
							// stopped task or a network, server or space failure resumes it, a
							// broken or deleted one restarts it, and a missing-file failure
							// removes the task; other states do nothing.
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
								// With the wifi-only setting on and the device on a mobile
								// network, the user is asked first through showContinueDialog
								// instead of the download resuming straight away.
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
							// No task exists yet for this app: either ask through the no-wifi
							// dialog, or report the start, create the download, show the
							// connecting text and ask mHandler to animate the icon.
							if (bWifiToDownload && Tools.is3G(mContext)) {
								showOnWifiDialog(info,groupPosition,positionInTotal);
							} else {
								StatisticManager.getInstance().reportDownloadStart(info.getAppId(),
										info.getPackId(), appPosType);
								reportData(info,groupPosition,positionInTotal);
								mApkDownloadManager.startDownload(Tools.createDownloadInfo(info,
										StatisticManager.getInstance().reportPos(appPosType)));
			                    holder.mAppDown.setText(R.string.connectting);
			                    mHandler.sendMessage(mHandler.obtainMessage(ProtocolListener.MSG_START_ANIM,holder.mAppIcon));
							}
						}
					}
				}
			}
		});
		// The click handler and the update methods read these tags back; the frame's tag must be
		// the holder, since updateProgress and updateDownloadState cast it.
		holder.mAppDown.setTag(appInfo);
		holder.mAppDown.setTag(R.id.app_icon, holder);
		holder.frame.setTag(holder);
        // The frame is registered under the app id so later progress callbacks find this row; with
        // recycled views an older key can still point at this frame, which is why the update
        // methods check which app is bound.
        setViewForSingleUpdate(String.valueOf(appId), holder.frame);
        //更新界面UI显示
        
        DownloadTask dinfo = mApkDownloadManager.getDownloadTaskBySignCode(String.valueOf(appInfo.getAppId()));
        // When a task exists, the button takes its progress and state from the task; otherwise it
        // shows update, installed or not started, based on the install and upgrade managers.
        if (dinfo != null) {
        	updateProgress(dinfo.signCode, dinfo.packageName, (int)dinfo.progress, (int)dinfo.fileLength);
			holder.mAppDown.setState(dinfo.getState());
		} else {
			if (mApkInstalledManager.isApkLocalInstalled(appInfo.getPackName())) {
				boolean isNeedUpdate = mApkUpgradeManager.isNeedUpdate(appInfo.getPackName());
				if (isNeedUpdate) {
					holder.mAppDown.setState(DownloadTask.TaskState.UPDATE);
				} else {
					holder.mAppDown.setState(DownloadTask.TaskState.INSTALLED);
				}
			} else {
				holder.mAppDown.setState(DownloadTask.TaskState.NOTSTART);
			}
		}

	}
	/**
	 * 展现继续下载dialog
	 */
	private void showContinueDialog(final DownloadTask dinfo) {
		// Confirming re-reads the task state at that moment, so a broken or deleted task is
		// restarted and anything else is resumed, matching the choice made in the click switch.
		NoWifiContinueDownloadDialog noWifiContinueDownloadDialog = new NoWifiContinueDownloadDialog(mContext, R.style.MyDialog);
		noWifiContinueDownloadDialog.setNoWifiContinueDownloadListener(new OnWifiClickListener.NoWifiContinueDownloadListener() {
			
			@Override
			public void NoWifiContinueListener(View v) {
				if (dinfo.getState() == DownloadTask.TaskState.FAILED_BROKEN || dinfo.getState() == DownloadTask.TaskState.DELETED) {
					mApkDownloadManager.restartDownload(dinfo);
				} else {
					mApkDownloadManager.resumeDownload(dinfo);
				}
			}
		});
		noWifiContinueDownloadDialog.show();
	}
	
	/**
	 * Only the dialog's acknowledge button goes on to create the download through
	 * addTaskToDownLoadList.
	 */
	private void showOnWifiDialog(final Apps3.AppInfo info, final int groupPosition, final int positionInTotal) {
		NoWifiDialog noWifiDialog = new NoWifiDialog(mContext, R.style.MyDialog);
		noWifiDialog.setKnowBtnOnClickListener(new NoWifiDialog.KnowBtnOnClickListener() {

			@Override
			public void onKnowClickListener(View v) {
				addTaskToDownLoadList(info, groupPosition, positionInTotal);
			}
		});
		noWifiDialog.show();
	}
	/**
	 * Reports the download start and creates the task; then a background thread waits 500 ms,
	 * looks the task up by app id and stops it, which leaves it in the download list in a stopped
	 * state.
	 */
	private void addTaskToDownLoadList(final Apps3.AppInfo info, final int groupPosition,final int positionInTotal){
	    StatisticManager.getInstance().reportDownloadStart(info.getAppId(), info.getPackId(), appPosType);
	    reportData(info, groupPosition, positionInTotal);
	    mApkDownloadManager.startDownload(Tools.createDownloadInfo(info,StatisticManager.getInstance().reportPos(appPosType)));
	    new Thread() {
	        public void run() {
	            try {
	                sleep(500);
	            } catch (InterruptedException e) {
	                e.printStackTrace();
	            }
	            DownloadTask dinfo = mApkDownloadManager.getDownloadTaskBySignCode(String.valueOf(info.getAppId()));
	            mApkDownloadManager.stopDownload(dinfo);
	        };
	    }.start();
	}
	
	/**
	 * Download statistics keyed by group: recommend_download for group 0, new_download for group
	 * 1, plus the app id.
	 */
	private void reportData(Apps3.AppInfo info, final int groupPosition,final int positionInTotal) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (groupPosition == 0) {
			map.put("recommend_download", "" + positionInTotal);
		} else if (groupPosition == 1) {
			map.put("new_download", "" + positionInTotal);
		}
		map.put("appid", "" + info.getAppId());
		MobclickAgent.onEvent(mContext, "recommend_tab", map);
	}
    
	/**
	 * With isClear the three lists are replaced, otherwise the new entries are added after the
	 * existing ones; the list is redrawn once at the end.
	 */
	public void appendGameData(List<Apps3.AppInfo> recommendlist, List<Apps3.AppInfo> newlist, List<Apps3.AdElement> advList, boolean isClear) {
	    LogUtils.d("===appendData");
	    if(isClear){
		    mNewGameList.clear();
		    mRecommendGameList.clear();
		    mMidAdvList.clear();
	    }
	    mNewGameList.addAll(newlist);
	    mRecommendGameList.addAll(recommendlist);
	    mMidAdvList.addAll(advList);
	    notifyDataSetChanged();
	}
	
	/**
	 * True only when both game lists have entries; the ad list is not checked.
	 */
	public boolean hasData(){
	    return (mNewGameList.size() > 0 && mRecommendGameList.size() >0);
	}
	/**
	 * Clears both game lists but leaves the ad list as it is.
	 */
	public void removeAllData(){
	    mNewGameList.clear();
	    mRecommendGameList.clear();
	    notifyDataSetChanged();
	}

	@Override
	public View getViewByKey(String key) {
		View view = mViewMap.get(key);
		return view;
	}
	
	/**
	 * A new column count changes how many rows each group has, so the whole list is redrawn.
	 */
	public void setColumnCount(int count) {
		mColumnCount = count;
		notifyDataSetChanged();
	}

	@Override
	public void setViewForSingleUpdate(String key, View view) {
        // A null view is ignored, so any earlier mapping for the key stays.
        if(null != view){
        	mViewMap.put(key, view);
        }  
	}

	/**
	 * Removing by view does nothing; only the string-key overload removes an entry.
	 */
	@Override
	public void removeViewForSingleUpdate(View view) {
	}

	@Override
	public void removeViewForSingleUpdate(String key) {
		mViewMap.remove(key);
	}
	
    public void setCirculeAdvListener(HomeCirculeAdvView.CirculeAdvListener listener){
		mAdvListener = listener;
	}

	/**
	 * Shows the network-failure toast itself when there is no network, so callers only branch on
	 * the result.
	 */
	private boolean isNetworkAvailable() {
		boolean flag = false;
		if (!APNUtil.isNetworkAvailable(mContext)) {
			PadaToast.show(mContext, mContext.getString(R.string.error_msg_net_fail));
		} else {
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Looks up the frame registered for appId and updates its button only if that frame still
	 * shows the same package and app id.
	 */
	public void updateProgress(String appId, String packagename, int dlsize, int totalsize) {
		View view = getViewByKey(appId);
		if (view != null) {
			ItemViewHolder holder = (ItemViewHolder) view.getTag();
			final Apps3.AppInfo item = (Apps3.AppInfo) holder.mAppDown.getTag();
			if (packagename.equals(item.getPackName()) && appId.equals(String.valueOf(item.getAppId()))) {
				// Example: 512 of 2048 gives 25. A zero totalsize would make the percent undefined,
				// so progress is only updated once the total is known.
				if (totalsize > 0) {
					int percent = (int) (( (double)dlsize / (double)totalsize) * 100);
					holder.mAppDown.setProgress(percent);
				}
			}
		}
	}
	
	/**
	 * Uses the same lookup and checks as updateProgress, with the task's signCode as the app id;
	 * the state is set even when the file length is not yet known.
	 */
	public void updateDownloadState(DownloadTask di) {
		View view = getViewByKey(di.signCode);
		if (view != null) {
			ItemViewHolder holder = (ItemViewHolder) view.getTag();
			final Apps3.AppInfo item = (Apps3.AppInfo) holder.mAppDown.getTag();
			if (di.packageName.equals(item.getPackName()) && di.signCode.equals(String.valueOf(item.getAppId()))) {
				if (di.fileLength > 0) {
					int percent = (int) (((double) di.progress / (double) di.fileLength) * 100);
					holder.mAppDown.setProgress(percent);
				}
				Log.d("RecommendAdapter", "updateDownloadState di.getState: " + di.getState());
				holder.mAppDown.setState(di.getState());
			}
		}
	}

	/**
	 * Children and groups are identified only by their positions, and hasStableIds reports false.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	
	/**
	 * Shared layout params: llp fills the width with weight 1 for each slot in a row, and advllp
	 * wraps each ad image with the margins set in the constructor.
	 */
	private final static LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private final static LinearLayout.LayoutParams advllp = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

	/**
	 * Builds one row: a vertical frame holding a horizontal line of up to mColumnCount items, plus
	 * a bottom area used only for the ad strip.
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		LinearLayout linecontent;// 子类的内容
		LinearLayout bottomcontent;// 子类的底部内容
		// 复用convertView
		LinearLayout frame = (LinearLayout) convertView;
		if (frame == null) {
			frame = new LinearLayout(mContext);
			frame.setOrientation(LinearLayout.VERTICAL);
			frame.setGravity(Gravity.TOP);
			linecontent = new LinearLayout(mContext);
			linecontent.setOrientation(LinearLayout.HORIZONTAL);
			linecontent.setGravity(Gravity.CENTER_VERTICAL);
			bottomcontent = new LinearLayout(mContext);
			bottomcontent.setOrientation(LinearLayout.HORIZONTAL);
			bottomcontent.setGravity(Gravity.CENTER_VERTICAL);
			bottomcontent.setPadding(0, 0, 0, 10);
			LinearLayout.LayoutParams linelp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			linelp.weight = 1;
			frame.addView(linecontent, linelp);
			frame.addView(bottomcontent, linelp);
			frame.setTag(R.id.tag_linecontent, linecontent);
			frame.setTag(R.id.tag_bottomcontent, bottomcontent);
		} else {
			linecontent = (LinearLayout) frame.getTag(R.id.tag_linecontent);
			bottomcontent = (LinearLayout) frame.getTag(R.id.tag_bottomcontent);
			// A recycled frame is emptied first; removing the views also detaches the pooled blank
			// views so they can be reused below.
			linecontent.removeAllViews();
			bottomcontent.removeAllViews();
		}

		// Per-row cache of item views, indexed by column slot and kept on the line layout, so a
		// recycled row reuses the same item views.
		ArrayList<View> viewHolder = (ArrayList<View>) linecontent.getTag(R.id.tag_viewHolder);
		if (viewHolder == null) {
			viewHolder = new ArrayList<View>();
			linecontent.setTag(R.id.tag_viewHolder, viewHolder);
		}
		// 刷新children view
		int index = childPosition * mColumnCount;
		// Row childPosition covers items from childPosition*mColumnCount up to end, exclusive;
		// with 3 columns, row 2 covers items 6 to 8.
		int end = index + mColumnCount;
		int itemCount = 0;
		int nFillItem = 0;// 填入了几项
		for (; index < end && index < getAllCount(groupPosition); index++, itemCount++) {
			// Equals index minus the row start, so the slots are 0, 1 and 2 for items 6, 7 and 8.
			int posInLine = mColumnCount - (end - index);// 在该行的位置
			View itemView = null;
			if (viewHolder.size() > posInLine) {
				itemView = (View) viewHolder.get(posInLine);
				itemView = getPeaceView(index, childPosition, groupPosition, itemView, linecontent);
			} else {
				itemView = getPeaceView(index, childPosition, groupPosition, itemView, linecontent);
				viewHolder.add(itemView);
			}

			if (itemView != null) {
				itemView.setTag(R.id.tag_blankView, Boolean.FALSE);
				itemView.setTag(R.id.tag_positionView, index);
				linecontent.addView(itemView, llp);
				nFillItem++;
			}
		}
		frame.setTag(R.id.tag_fillItems, nFillItem);
		// The loop stopped early because the group ran out. For example, 7 items in 3 columns
		// leave row 2 with only item 6: index ends at 7, blankNum is 1, and two blanks are added.
		if (index < end) {
			// 用空白view填满该行
			int blankNum = end - index - 1;
			for (int i = blankNum; i >= 0; i--) {
				View blank = null;
				// Takes any pooled blank that is not attached; only when none is free is a new one
				// made and added to the pool.
				for (int j = mBlankView.size() - 1; j >= 0; j--) {
					if (mBlankView.get(j).getParent() == null) {
						blank = mBlankView.get(j);
						break;
					}
				}
				if (blank == null) {
					blank = genBlankView();
					mBlankView.add(blank);
				}
				linecontent.addView(blank, llp);
			}
		}

		// Only the last row of the recommended group gets the ad strip, rebuilt from mMidAdvList
		// on each call; other rows hide the bottom area.
		if ((groupPosition == 0) && (childPosition == getChildrenCount(groupPosition) - 1)) {
			View bottomView = mInflater.inflate(R.layout.horizontal_scroll_adv_view, null);
			LinearLayout mContainer = (LinearLayout) bottomView.findViewById(R.id.container);
			for (int i = 0; i < mMidAdvList.size(); i++) {
				final int position = i;
				final Apps3.AdElement item = mMidAdvList.get(i);
				View view = mInflater.inflate(R.layout.mid_adv_item, null);
				MidAdvImageView mImageView = (MidAdvImageView) view.findViewById(R.id.topic_item);
				mImageView.setTag(item);
				imageLoader.displayImage(item.getAdsPicUrlLand(), mImageView, DisplayOptions.optionsIcon);
				mContainer.addView(view, advllp);
				mImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Apps3.AdElement adElement = (Apps3.AdElement) view.getTag();
					    // The ad's index and the constant 3 are passed to the listener set through
					    // setCirculeAdvListener.
					    mAdvListener.onCirCuleAdvListener(position, 3, adElement);
					}
				});
			}
			bottomcontent.addView(bottomView);
			bottomcontent.setVisibility(View.VISIBLE);
		}else{
		    bottomcontent.setVisibility(View.GONE);
		}
		return frame;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Rows needed for the capped item count, rounded up: 7 items in 3 columns give 3 rows, and
		// 6 give 2.
		return (int) Math.ceil((double) getAllCount(groupPosition) * 1.0 / (double) mColumnCount);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return 2;
	}

	/**
	 * True when any bit of standard is set in flag.
	 */
	private boolean isShowFlag(int flag, int standard) {
		return (flag & standard) > 0 ? true : false;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Header with the group's title and a more button whose tag holds the group position.
	 */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {// inflate a view
			convertView = mInflater.inflate(R.layout.recommend_group_view, null);
			holder = new GroupViewHolder(convertView);
			convertView.setTag(holder);
		} else {// use existing view
			holder = (GroupViewHolder) convertView.getTag();
		}
		if (groupPosition == 0) {
			holder.mTitle.setText(R.string.recommend);
		} else {
			holder.mTitle.setText(R.string.new_game);
		}
		holder.mMoreBnt.setTag(groupPosition);
		holder.mMoreBnt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
		        /**增加推荐位页面浏览次数的统计*/
	       		 MobclickAgent.onEvent(mContext, "gamecenter_pv");
	       		 ReportedManager.getInstance(mContext).reportDownload(
	       				60004, "", "", "", "","");
				// The more button opens the full game list of its group, without the 20-item cap,
				// passing the list and a type value to GeneralGameListActivity.
				int position = (Integer) view.getTag();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("more_onclick", "" + position);
				MobclickAgent.onEvent(mContext, "recommend_tab", map);
				if (position == 0) {
					Intent intent = new Intent(mContext, GeneralGameListActivity.class);
					intent.putExtra("appCategoryName", mContext.getString(R.string.recommend));
					intent.putExtra("game_type", ProtocolListener.GAMES_TYPE.RECOMMEND_GAMES_TYPE);
					intent.putExtra("game_list", mRecommendGameList);
					mContext.startActivity(intent);
				} else if (position == 1) {
					Intent intent = new Intent(mContext, GeneralGameListActivity.class);
					intent.putExtra("appCategoryName", mContext.getString(R.string.new_game));
					intent.putExtra("game_type", ProtocolListener.GAMES_TYPE.NEW_GAMES_TYPE);
					intent.putExtra("game_list", mNewGameList);
					mContext.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Caches the title and more views of a header, so a recycled header skips findViewById.
	 */
	private class GroupViewHolder {
		public View frame;
		public TextView mTitle;
		public TextView mMoreBnt;

		public GroupViewHolder(View view) {
			frame = view;
			mTitle = (TextView) view.findViewById(R.id.title);
			mMoreBnt = (TextView) view.findViewById(R.id.more);
		}
	}
}
