/*
 * Shows games in a list where each list row holds mColumnCount item views side by side. getCount
 * therefore returns a row count, and getView maps each row to a range of flat indices in
 * mGameList. bindItemView fills one item and sends a tap on the item to the detail screen. The
 * item's button is wired to the download action that matches the app's install and task state. The
 * item's frame is also stored in mViewMap under the app id, so updateProgress and
 * updateDownloadState can refresh that one item later without rebinding the list. Data arrives
 * through appendData, and the handler given to setHandler receives the start-animation message
 * when a new download begins.
 */
package com.dorrerel.gamecenter.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorrerel.gamecenter.App;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.activity.AppInfoActivity;
import com.dorrerel.gamecenter.controller.ProtocolListener;
import com.dorrerel.gamecenter.download.ApkUpgradeManager;
import com.dorrerel.gamecenter.logic.DisplayOptions;
import com.dorrerel.gamecenter.protocol.Apps3;
import com.dorrerel.gamecenter.statistic.StatisticManager;
import com.dorrerel.gamecenter.ui.NoWifiContinueDownloadDialog;
import com.dorrerel.gamecenter.ui.NoWifiDialog;
import com.dorrerel.gamecenter.ui.entry.ItemViewHolder;
import com.dorrerel.gamecenter.ui.widget.OnWifiClickListener;
import com.dorrerel.gamecenter.utils.FileUtils;
import com.dorrerel.gamecenter.utils.Tools;
import com.dorrerel.gamecenter.utils.UITools;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pada.juidownloadmanager.ApkDownloadManager;
import pada.juidownloadmanager.ApkInstalledManager;
import pada.juidownloadmanager.DownloadTask;
import pada.juidownloadmanager.JuiDownloadService;
import pada.juinet.APNUtil;
import pada.juinet.report.ReportedManager;
import pada.widget.PadaToast;

public class GeneralListAdapter extends BaseAdapter implements IUpdateSingleView<String>{
    /**
     * Number of items per row. getCount divides by it, so it must be above zero before the list is
     * laid out.
     */
    private int mColumnCount = 0;

    private Handler mHandler ;
    private final Context mContext;
    /**
     * Pool of filler views for a short last row. A pooled view is taken again only while it has no
     * parent, so the same fillers move between rows as rows are recycled.
     */
    private final ArrayList<View> mBlankView;
    private final ArrayList<Apps3.AppInfo> mGameList = new ArrayList<>();
    final private LayoutInflater mInflater;
    /**
     * One params object is shared by every item and filler added to a row. It is static, so the
     * weight of 1 set in the constructor applies to all instances and gives each column an equal
     * share of the row.
     */
    private static final LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

    /**
     * Bit masks that isShowFlag tests against an app's recommend flag, one per label in the item
     * view. Each mask is a distinct power of two, so several labels can show at once.
     */
    public final static int FIRST_POSITION_FLAG = 0x00000001;
    public final static int SENCOND_POSITION_FLAG = 0x00000002;
    public final static int THIRD_POSITION_FLAG = 0x00000004;
    public final static int THOURTH_POSITION_FLAG = 0x00000008;
    public final static int FIFTH_POSITION_FLAG = 0x00000010;
    public final static int SIXTH_POSITION_FLAG = 0x00000020;
    public final static int SEVENTH_POSITION_FLAG = 0x00000040;
    /**
     * Maps an app id, as a string, to the frame last bound for it. Frames are recycled, so one
     * frame can end up under several keys. The package and id check in updateProgress and
     * updateDownloadState keeps a stale key from touching another app's item.
     */
    protected HashMap<String, View> mViewMap = new HashMap<>();

    private ImageLoader imageLoader;
    private ApkInstalledManager mApkInstalledManager;
    private ApkDownloadManager mApkDownloadManager;
    private ApkUpgradeManager mApkUpgradeManager;

    /**
     * Passed to the statistics position lookup each time a download task is created.
     */
    private int appPosType = 0;

    public void setAppPosType(int appPosType) {
        this.appPosType = appPosType;
    }

    /**
     * Only 0 and 1 make reportDownload send a search event; the default -1 sends none.
     */
    private int searchType = -1; // 搜索类型

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    private int gameType = -1; // 游戏类型

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }


    /**
     * Caches the download, install and upgrade managers used by bindItemView and the click
     * handlers. A tap casts mContext to Activity, so an Activity context is expected.
     */
    public GeneralListAdapter(Context mContext, int columnCount) {
        super();
        this.mContext = mContext;
        this.mColumnCount = columnCount;
        mBlankView = new ArrayList<>();
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        llp.weight = 1;

        imageLoader = ImageLoader.getInstance();
        mApkInstalledManager = ApkInstalledManager.getInstance(mContext);
        mApkDownloadManager = JuiDownloadService.getDownloadManager(mContext);
        mApkUpgradeManager = ApkUpgradeManager.getInstance(mContext);
    }

    @Override
    public int getCount() {
        // Rounds up so that a partial last row still counts: 7 items over 3 columns gives
        // ceil(2.33) = 3 rows.
        int nCount = (int)Math.ceil(getAllCount() * 1.0 / mColumnCount);
        return nCount;
    }

    private int getAllCount() {
        return mGameList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the row index rather than an app, because one row holds several apps.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 这里的convertView相当于一个dom树（一行数据），他的孩子 还是View, 就是一列的行视图
        // 这里的TAG 记录一行的容器
        LinearLayout lineContainer = (LinearLayout)convertView;
        LinearLayout lineContent;
        // 如果没有记录
        if (lineContainer == null) {
            // A new row is an outer vertical container around a horizontal content layout. The
            // content layout is stored as a tag so a recycled row can find it again.
            lineContainer = new LinearLayout(mContext);
            lineContainer.setOrientation(LinearLayout.VERTICAL);
            lineContainer.setGravity(Gravity.TOP); // 顶部对齐
            lineContainer.setPadding(0, 0, 0, 0);
            lineContent = new LinearLayout(mContext);
            lineContent.setOrientation(LinearLayout.HORIZONTAL);  // 内容容器是水平排列
            lineContent.setGravity(Gravity.CENTER_VERTICAL); // 内容垂直居中
            LinearLayout.LayoutParams linelp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            linelp.weight = 1;
            lineContainer.addView(lineContent, linelp);
            lineContainer.setTag(R.id.tag_linecontent, lineContent);
        }
        // 如果有记录，则取出并复用
        else {
            // 内容部分，如果有记录则复用
            lineContent = (LinearLayout)lineContainer.getTag(R.id.tag_linecontent);
            // Clears the previous children so the reused item views can be added again in order.
            // The holder list on the content layout is kept, so the item views themselves are not
            // inflated again.
            lineContent.removeAllViews();
        }
        // 限定列的viewHolder
        ArrayList<View> viewHolder = (ArrayList<View>)lineContent.getTag(R.id.tag_viewHolder);
        // Item views are cached per column slot on the content layout, so a recycled row rebinds
        // its existing views.
        if (viewHolder == null) {
            viewHolder = new ArrayList<>();
            lineContent.setTag(R.id.tag_viewHolder, viewHolder);
        }

        // 当前position的起始序号
        int index = 0;
        // With 3 columns, row 2 covers indices 6 to 8. The loop also stops at the end of the list,
        // which leaves the last row short.
        index = position * mColumnCount;
        int end = index + mColumnCount;
        int did = 0;
        int nFillItem = 0;
        while ((index < end) && (index < getAllCount())) {
            View v = null;
            // 确定是第几个
            int posInLine = mColumnCount - (end - index);
            // 复用view

            if (viewHolder.size() > posInLine) {
                // posInLine is the column within the row; for example, index 7 in row 2 with 3
                // columns gives 3 - (9 - 7) = 1.
                v = viewHolder.get(posInLine);
                v = getPeaceView(index, v, lineContent);
            }
            // 没有则重新加载
            else {
                // There is no cached view for this column yet, so one is inflated and kept for the
                // next time this row is recycled.
                v = getPeaceView(index, v, lineContent);
                viewHolder.add(v);
            }

            if (v != null) {
                // Marks the view as a real item and records its flat index, replacing tags the
                // view may carry from an earlier position.
                v.setTag(R.id.tag_blankView, false);
                v.setTag(R.id.tag_positionView, index);
                lineContent.addView(v, llp);
                nFillItem++;
            }
            index++;
            did++;
        }

        // Records how many real items this row holds, not counting blank fillers.
        lineContainer.setTag(R.id.tag_fillItems, nFillItem);

        // 最后一行，剩余的项用空布局填充
        if (index < end) {
            for (int blankNum = end - index - 1; blankNum >= 0; blankNum--) {
                View bk = null;
                // Looks for a pooled filler that is not attached to any row. A new filler is made
                // only when every pooled one is in use.
                for (int j = mBlankView.size() - 1; j >= 0; j--) {
                    if (mBlankView.get(j).getParent() == null) {
                        bk = mBlankView.get(j);
                        break;
                    }
                }
                if (bk == null) {
                    bk = genBlankView();
                    mBlankView.add(bk);
                }
                lineContent.addView(bk, llp);
            }
        }

        return lineContainer;
    }

    /**
     * The blank tag lets code that reads the tag tell fillers apart from items.
     */
    private View genBlankView() {
        View blankView = new LinearLayout(mContext);
        blankView.setTag(R.id.tag_blankView, true);
        return blankView;
    }

    /**
     * Inflates an item and its holder on first use; otherwise it reuses the holder tagged on the
     * given view. Either way it rebinds the view to the app at the flat index.
     */
    public View getPeaceView(final int positionInTotal, View convertView, ViewGroup parentView) {
        ItemViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_view_item, null);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder)convertView.getTag();
        }

        // 绑定数据
        bindItemView(positionInTotal, holder);

        return convertView;
    }

    private void bindItemView(final int positionInTotal, final ItemViewHolder holder) {
        // positionInTotal is a flat index into mGameList, not a row index.
        final Apps3.AppInfo appInfo = mGameList.get(positionInTotal);
        final int appId = appInfo.getAppId();
        holder.mAppName.setText(appInfo.getShowName());
        holder.mAppInfo.setText(appInfo.getRecommWord());
        // The recommend level is halved for the rating bar; for example, a level of 8 shows 4.
        holder.mAppRate.setRating(appInfo.getRecommLevel() / 2);
        imageLoader.displayImage(appInfo.getIconUrl(), holder.mAppIcon, DisplayOptions.optionsIcon);
        holder.frame.setLongClickable(false);
        // Each label shows only when its bit is set in the recommend flag; for example, flag 5
        // shows labels 1 and 3.
        holder.label1.setVisibility(isShowFlag(appInfo.getRecommFlag(), GeneralListAdapter.FIRST_POSITION_FLAG) ? View.VISIBLE
                : View.GONE);
        holder.label2.setVisibility(isShowFlag(appInfo.getRecommFlag(), GeneralListAdapter.SENCOND_POSITION_FLAG) ? View.VISIBLE
                : View.GONE);
        holder.label3.setVisibility(isShowFlag(appInfo.getRecommFlag(), GeneralListAdapter.THIRD_POSITION_FLAG) ? View.VISIBLE
        		: View.GONE);
        holder.label4.setVisibility(isShowFlag(appInfo.getRecommFlag(), GeneralListAdapter.THOURTH_POSITION_FLAG) ? View.VISIBLE
        		: View.GONE);
        holder.label5.setVisibility(isShowFlag(appInfo.getRecommFlag(), GeneralListAdapter.FIFTH_POSITION_FLAG) ? View.VISIBLE
                : View.GONE);
        holder.label6.setVisibility(isShowFlag(appInfo.getRecommFlag(), GeneralListAdapter.SIXTH_POSITION_FLAG) ? View.VISIBLE
                : View.GONE);
        holder.label7.setVisibility(isShowFlag(appInfo.getRecommFlag(), GeneralListAdapter.SEVENTH_POSITION_FLAG) ? View.VISIBLE
                : View.GONE);

        // 点击跳转详情页
        holder.frame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// The page-view event and report are sent on every tap, but the detail screen
            	// opens only when the tap is not a rapid repeat.
            	MobclickAgent.onEvent(mContext, "gamecenter_pv");
            	ReportedManager.getInstance(mContext).reportDownload(60004, "", "", "", "", "");
                if (!UITools.isFastDoubleClick()) {
                    Intent i = new Intent(mContext, AppInfoActivity.class);
                    i.putExtra("group_info", appInfo);
                    mContext.startActivity(i);
                    // This cast requires mContext to be an Activity.
                    UITools.slideIn((Activity)mContext);
                }
            }
        });
        // 点击下载
        holder.mAppDown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// The app comes from the button's tag, set at the end of bindItemView, so it
            	// always follows the item currently bound to this recycled view.
            	Apps3.AppInfo info = (Apps3.AppInfo) v.getTag();
            	// When this setting is on and Tools.is3G reports true, each download action below
            	// goes through a confirmation dialog instead of starting at once.
            	boolean bWifiToDownload = App.getSettingContent().getSettingData().bWifiToDownload;
                 DownloadTask dinfo =  mApkDownloadManager.getDownloadTaskBySignCode(String.valueOf(info.getAppId()));
                 boolean isInstalled = mApkInstalledManager.isApkLocalInstalled(info.getPackName());
                 boolean isNeedUpdate = mApkUpgradeManager.isNeedUpdate(info.getPackName());
                 
                // 判断状态来进行处理
                if (isInstalled && !isNeedUpdate) {
                    // 启动已安装的应用
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    // The app is installed and needs no update, so the button launches the
                    // package's first activity instead of downloading.
                    intent.setClassName(appInfo.getPackName(), mApkInstalledManager.getFirstClassNameByPackageName(info
                            .getPackName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } else if (isNetworkAvailable()){
                	 if (dinfo != null) {
                		 switch (dinfo.getState()) {
						// A task that is queued or running is stopped by the same button.
						case PREPARING:
						case WAITING:
						case STARTED:
						case LOADING:
		                         
		                     mApkDownloadManager.stopDownload(dinfo);
							break;
						case SUCCEEDED:
		                         mApkDownloadManager.installDownload(dinfo);
							break;

			    		// Stopped tasks and tasks that failed on network, server or free space are
			    		// resumed. Broken or deleted tasks below are restarted instead. Both paths
			    		// ask for confirmation under the mobile-data setting.
			    		case STOPPED:
			    		case FAILED_NETWORK:
			    		case FAILED_SERVER:
			    		case FAILED_NOFREESPACE:
			    			if (bWifiToDownload
			    					&& Tools.is3G(mContext)) {
			    				showContinueDialog(dinfo);
			    			}else {
		                            mApkDownloadManager.resumeDownload(dinfo);
			    			}
			    			break;
			    			
			    		case FAILED_BROKEN:
			    		case DELETED:
			    			if (bWifiToDownload
			    					&& Tools.is3G(mContext)) {
			    				showContinueDialog(dinfo);
			    			}else {
		                            mApkDownloadManager.restartDownload(dinfo);
			    			}
			    			break;
			    			
			    		// A task whose download no longer exists is only removed here; no new
			    		// download starts on this tap.
			    		case FAILED_NOEXIST:
                            mApkDownloadManager.removeDownload(dinfo);
                            break;
			    		default:
			    			break;
					}
                     } else {
                    	// 普通下载
                    	 if (bWifiToDownload && Tools.is3G(mContext)) {
                    		 // There is no task for this app yet, so a new download starts,
                    		 // possibly behind the no-wifi dialog.
                    		 showOnWifiDialog(info, positionInTotal);
                    	 }else {
                    		 reportDownload(info, positionInTotal);
                    		 StatisticManager.getInstance().reportDownloadStart(info.getAppId(), info.getPackId(), 0);
                    		 mApkDownloadManager.startDownload(Tools.createDownloadInfo(info, StatisticManager.getInstance().reportPos(appPosType)));
                    		 // The holder comes from the button's second tag. It is used to show
                    		 // the connecting text and to ask the handler to animate the icon.
                    		 ItemViewHolder holder = (ItemViewHolder)v.getTag(R.id.app_icon);
                    		 holder.mAppDown.setText(R.string.connectting);
                    		 mHandler.sendMessage(mHandler.obtainMessage(ProtocolListener.MSG_START_ANIM, holder.mAppIcon));
                    	 }
                     }
                }
            }
        });

        // 存储对象
        holder.mAppDown.setTag(appInfo);
        // The button carries both the app and its holder, and the frame carries the holder.
        // updateProgress and updateDownloadState read these tags back.
        holder.mAppDown.setTag(R.id.app_icon, holder);
        holder.frame.setTag(holder);

        // Registers this frame under the app id so that later progress updates can find it.
        setViewForSingleUpdate(String.valueOf(appId), holder.frame);

        DownloadTask dinfo =  mApkDownloadManager.getDownloadTaskBySignCode(String.valueOf(appInfo.getAppId()));
        
        // 绑定下载状态信息
        if (dinfo != null) {
            // Shows the current progress at once through the map entry just set, then shows the
            // task's state.
            updateProgress(dinfo.signCode, dinfo.packageName, (int)dinfo.progress, (int)dinfo.fileLength);
            holder.mAppDown.setState(dinfo.getState());
        } else {
            // 若当前不存在下载任务，则判断本地软件列表 是否已安装
            if (mApkInstalledManager.isApkLocalInstalled(appInfo.getPackName())) {
                // With no task, the state comes from the device: installed and upgradable shows
                // update, installed shows installed, and anything else shows not started.
                if (mApkUpgradeManager.isNeedUpdate(appInfo.getPackName())) {
                    holder.mAppDown.setState(DownloadTask.TaskState.UPDATE);
                } else {
                    holder.mAppDown.setState(DownloadTask.TaskState.INSTALLED);
                }

            } else {
                holder.mAppDown.setState(DownloadTask.TaskState.NOTSTART);
            }
        }
    }

    private void checkPackage(DownloadTask dinfo) {
        if (FileUtils.isApkFileBroken(dinfo.getFileSavePath())) {
            File file = new File(dinfo.getFileSavePath());
            String s = "apk is broken!" + " file=" + dinfo.getFileSavePath() + "| length=" + dinfo.getFileLength()
                    + "| progress= " + dinfo.getProgress() + "| file.length( ) = " + file.length();
        }
    }

    /**
     * Appends a page of apps, or replaces the list first when isClear is true, then refreshes the
     * rows.
     */
    public void appendData(List<Apps3.AppInfo> list, boolean isClear) {
    	if (isClear) {
    		mGameList.clear();
    	}
        mGameList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public View getViewByKey(String key) {
        View view = mViewMap.get(key);
        return view;
    }

    @Override
    public void setViewForSingleUpdate(String tag, View view) {
        if (view != null) {
            mViewMap.put(tag, view);
        }
    }

    @Override
    public void removeViewForSingleUpdate(View view) {

    }

    @Override
    public void removeViewForSingleUpdate(String key) {
        mViewMap.remove(key);
    }

    /**
     * Updates one item's percentage only if its frame is still bound to the same package and app
     * id. For example, 3 MB of 12 MB gives 0.25 × 100 = 25. A total of zero or less leaves the
     * progress unchanged.
     */
    public void updateProgress(String appId, String packagename, int dlsize, int totalsize) {
        View view = getViewByKey(appId);
        if (view != null) {
            ItemViewHolder holder = (ItemViewHolder)view.getTag();
            Apps3.AppInfo item = (Apps3.AppInfo)(holder.mAppDown.getTag());
            if (packagename.equals(item.getPackName()) && (appId.equals(String.valueOf(item.getAppId())))) {
                if (totalsize > 0) {
                    // Casting to double before dividing keeps the fraction, which integer division
                    // would truncate to 0.
                    int percent = (int)(((double)dlsize) / totalsize * 100);
                    holder.mAppDown.setProgress(percent);
                }
            }
        }
    }

    /**
     * Uses the same lookup and match check as updateProgress, then also sets the button state from
     * the task.
     */
    public void updateDownloadState(DownloadTask di){
        View view = getViewByKey(di.signCode);
        if (view != null) {
            ItemViewHolder holder = (ItemViewHolder)view.getTag();
            Apps3.AppInfo item = (Apps3.AppInfo)(holder.mAppDown.getTag());
            if (di.packageName.equals(item.getPackName()) && (di.signCode.equals(String.valueOf(item.getAppId())))) {
                if (di.fileLength > 0) {
                    int percent = (int)((double)di.progress / di.fileLength * 100);
                    holder.mAppDown.setProgress(percent);
                }
                holder.mAppDown.setState(di.getState());
            }
        }
    }

    /**
     * When the user confirms, the callback reads the task state again. It restarts broken or
     * deleted tasks and resumes the rest, the same split the click handler uses.
     */
    private void showContinueDialog(final DownloadTask dinfo) {
        NoWifiContinueDownloadDialog dialog = new NoWifiContinueDownloadDialog(mContext, R.style.MyDialog);
        dialog.setNoWifiContinueDownloadListener(new OnWifiClickListener.NoWifiContinueDownloadListener() {
            @Override
            public void NoWifiContinueListener(View v) {
            	if (dinfo.getState() == DownloadTask.TaskState.FAILED_BROKEN || dinfo.getState() == DownloadTask.TaskState.DELETED) {
            		mApkDownloadManager.restartDownload(dinfo);
            	}else {
                    mApkDownloadManager.resumeDownload(dinfo);
            	}
            }
        });
        dialog.show();
    }
    
    /**
     * If the user confirms, the download is added through addTaskToDownLoadList.
     */
    private void showOnWifiDialog(final Apps3.AppInfo info, final int position) {
        NoWifiDialog dialog = new NoWifiDialog(mContext, R.style.MyDialog);
        dialog.setKnowBtnOnClickListener(new NoWifiDialog.KnowBtnOnClickListener() {
            @Override
            public void onKnowClickListener(View v) {
                addTaskToDownLoadList(info, position);
            }
        });
        dialog.show();
    }
    
    /**
     * Reports and starts the task like a direct download. About 500 ms later, on a background
     * thread, it looks the task up by app id and stops it, so the task is left in the list in a
     * stopped state.
     */
    private void addTaskToDownLoadList(final Apps3.AppInfo info, int position){
        reportDownload(info, position);
        StatisticManager.getInstance().reportDownloadStart(info.getAppId(), info.getPackId(), 0);
        mApkDownloadManager.startDownload(Tools.createDownloadInfo(info, StatisticManager.getInstance().reportPos(appPosType)));
        // 延迟500毫秒后暂停该下载任务
        new  Thread(){
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    DownloadTask dinfo = mApkDownloadManager.getDownloadTaskBySignCode(String.valueOf(info.getAppId()));
                    mApkDownloadManager.stopDownload(dinfo);
                }; 
           }.start();
    }
    
    
    /**
     * True when flag shares any set bit with recommFlag; for example, recommFlag 6 and flag 2 give
     * 2 > 0.
     */
    public static boolean isShowFlag(int recommFlag, int flag){
    	return (recommFlag & flag) > 0;
    }

    public void removeAllData() {
        mGameList.clear();
        notifyDataSetChanged();
    }

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * A new column count changes how flat indices map to rows, so the list is refreshed.
	 */
	public void setColumnCount(int columnCount) {
		this.mColumnCount = columnCount;
		notifyDataSetChanged();
	}
	
	/**
	 * True only when both lists have the same size and the same app ids in the same order. Two
	 * empty lists count as duplicates.
	 */
	public boolean isDuplicateData(List<Apps3.AppInfo> appInfo) {

		if (appInfo.size() == mGameList.size()) {
			for(int i = 0; i < appInfo.size(); i++) {
				if (appInfo.get(i).getAppId() != mGameList.get(i).getAppId()){
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Sends an analytics event chosen by gameType. Search results also depend on searchType, and
	 * ranking and liked-game events carry the item's flat position. A type that matches no branch
	 * sends nothing.
	 */
	public void reportDownload(Apps3.AppInfo info, int position) {

		HashMap<String, String> map = new HashMap<String, String>();

		if (gameType == ProtocolListener.GAMES_TYPE.SEARCH_GAMES_TYPE) {
			// 搜索结果
			if (searchType == 0) {
				map.put("search_result_download",
						"gamecenter");
				map.put("app_id", "" + info.getAppId());
				MobclickAgent.onEvent(mContext, "search",
						map);
			} else if (searchType == 1) {
				map.put("search_result_download",
						"launch");
				map.put("app_id", "" + info.getAppId());
				MobclickAgent.onEvent(mContext, "search",
						map);
			}

		} else if (gameType == ProtocolListener.GAMES_TYPE.NEW_RANKING_GAMES_TYPE) {
			// 新游戏
			map.put("new_game_download", "" + position);
			map.put("app_id", "" + info.getAppId());
			MobclickAgent.onEvent(mContext, "rank", map);

		} else if (gameType == ProtocolListener.GAMES_TYPE.WEB_RANKING_GAMES_TYPE) {
			// 网络游戏
			map.put("net_game_download", "" + position);
			map.put("app_id", "" + info.getAppId());
			MobclickAgent.onEvent(mContext, "rank", map);

		} else if (gameType == ProtocolListener.GAMES_TYPE.PC_RANKING_GAMES_TYPE) {
			// 页游游戏
			map.put("pc_game_download", "" + position);
			map.put("app_id", "" + info.getAppId());
			MobclickAgent.onEvent(mContext, "rank", map);

		} else if (gameType == ProtocolListener.GAMES_TYPE.YOU_LIKE_GAMES_TYPE) {

			map.put("youlike_download", "" + position);
			map.put("app_id", "" + info.getAppId());
			MobclickAgent.onEvent(mContext, "pacoin", map);

		}
		

	}
	
	/**
	 * Shows a failure toast when offline, so callers can just return on false.
	 */
	private boolean isNetworkAvailable() {
        if (!APNUtil.isNetworkAvailable(mContext)) {
        	PadaToast.show(mContext, mContext.getString(R.string.error_msg_net_fail));
            return false;
        }
        
        return true;
    }
}
