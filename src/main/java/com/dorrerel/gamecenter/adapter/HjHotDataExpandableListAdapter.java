/*
 * Backs an expandable list in which each group is a Map taken from an Integer-keyed TreeMap,
 * holding a title, an optional "more" flag and listener, and a list of children. Each child is a
 * hot-data news item shown with a preview, an update time and, when it names a package, a download
 * button. A group's position is the rank of its key, found by walking the map's entries in key
 * order. Each bound row with a button is filed by package name in mViewMap, so download callbacks
 * can refresh every row for that package. A first download asks for the app detail and then posts
 * the start to mHandler, so setHandler must be called before any button tap.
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
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import pada.juidownloadmanager.ApkDownloadManager;
import pada.juidownloadmanager.ApkInstalledManager;
import pada.juidownloadmanager.DownloadTask;
import pada.juidownloadmanager.IDownloadTaskStateListener;
import pada.juinet.APNUtil;
import pada.juinet.report.ReportedManager;
import pada.widget.PadaToast;

/**
 * Acts as the key-to-views store for multi-row updates, keyed by package name, and as a download
 * task listener whose callbacks repaint the matching rows.
 */
public class HjHotDataExpandableListAdapter extends BaseExpandableListAdapter
        implements IUpdateMultiView<String>,IDownloadTaskStateListener{
    private Context mContext;

    private LayoutInflater mInflater;

    /**
     * Keys read from each group Map: the title is shown through toString, has_more is read with
     * Boolean.parseBoolean on its string form, the listener is attached only if it is a
     * View.OnClickListener, and child_data yields children only if it is a List.
     */
    public final static String KEY_TITLE = "key_title";
    public final static String KEY_HAS_MORE = "has_more";
    public final static String KEY_ON_MORE_CLICK = "onMoreClickLitioner";
    public final static String KEY_CHILD_DATA = "child_data";
    /**
     * The constructor replaces this empty map with the caller's map, keeping a reference rather
     * than a copy, so the caller's later changes show after notifyDataSetChanged.
     */
    private TreeMap<Integer, Map> mDatas = new TreeMap<Integer, Map>();
    private static final String TAG = "HjHotDataExpandableListAdapter";
    private List mCurrentChildList;
    /**
     * 存储每个条目的View
     */
    protected List<View> mViewList = new ArrayList<View>();
    /**
     * 根据包名分类的View集合
     */
    protected HashMap<String, ArrayList<View>> mViewMap = new HashMap<String, ArrayList<View>>();

    /**
     * Used on the UI side to post the download start and to receive MSG_START_ANIM with the
     * preview image; it stays null until setHandler is called.
     */
    private Handler mHandler;
    private ApkDownloadManager mApkDownloadManager;
    private ApkInstalledManager mApkInstalledManager;
    private ApkUpgradeManager mApkUpgradeManager;
    public void setHandler(Handler handler){
        mHandler = handler;
    }
    public HjHotDataExpandableListAdapter(Context context,
            TreeMap<Integer, Map> datas) {
        super();
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDatas = datas;
        
        // The three managers come from their getInstance methods once and serve every row, for
        // task lookup, install checks and upgrade checks.
        mApkDownloadManager = ApkDownloadManager.getInstance(context);
        mApkInstalledManager = ApkInstalledManager.getInstance(context);
        mApkUpgradeManager = ApkUpgradeManager.getInstance(context);
    }
    @Override
    public int getGroupCount() {
        // Logs on every call, and the list calls this often during layout.
        Log.i(TAG, "getGroupCount="+mDatas.size());
        return mDatas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        mDatas.entrySet();
        int i=0;
        // Counts through the entries in key order until the count reaches groupPosition. For
        // example, with keys {3, 7, 9}, position 1 is key 7. A position past the end, or a group
        // whose child_data is missing or not a List, gives 0, so that group expands to nothing.
        Set<Map.Entry<Integer, Map>> entry = mDatas.entrySet();
        for (Map.Entry<Integer, Map> data : entry) {
            if(i == groupPosition){
                Log.i(TAG, "groupPosition="+groupPosition+"&getChildrenCount="+data.getValue().size());
                if (data.getValue().containsKey(KEY_CHILD_DATA)
                        && data.getValue().get(KEY_CHILD_DATA) instanceof List) {
                    return ((List) data.getValue().get(KEY_CHILD_DATA)).size();
                }
            }
            i++;
        }
        Log.i(TAG, "groupPosition="+groupPosition+"&getChildrenCount=0");
        // 空的内容，不显示子层
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Same ordered walk as getChildrenCount; a position at or past the group count leaves o
        // null.
        Object o = null;
        Set<Map.Entry<Integer, Map>> entry = mDatas.entrySet();
        int i=0;
        for (Map.Entry<Integer, Map> data : entry) {
            if (i == groupPosition) {
                o = data.getValue();
                break;
            }
            i++;
        }
        return o;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child is an element of the group's child_data list; childPosition must lie inside
        // that list, and a non-list value gives null.
        Map data = (Map) getGroup(groupPosition);
        return data.get(KEY_CHILD_DATA) instanceof List ? ((List) data
                .get(KEY_CHILD_DATA)).get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        // A new row is inflated only when there is no view to reuse; its holder rides on the
        // view's tag so that reused rows skip findViewById.
        if (convertView == null) {
            GroupHolder holder = new GroupHolder();
            convertView = mInflater.inflate(R.layout.recommend_group_view, null);
            holder.btn = (TextView) convertView.findViewById(R.id.more);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        }
        GroupHolder holder = (GroupHolder) convertView.getTag();
        buildGroupView(groupPosition,holder);
        return convertView;
    }
    /**
     * The group Map must hold a title, since its toString is called without a null check. The
     * "more" button is shown only when has_more parses as true.
     */
    private void buildGroupView(int groupPosition,GroupHolder holder){
        Map tempItem =  (Map) getGroup(groupPosition);
        if(tempItem != null){
            String title = tempItem.get(KEY_TITLE).toString();
            /**
             * 有更多内容时显示"更多"按钮并设置其点击监听
             */
            if(tempItem.containsKey(KEY_HAS_MORE)
                    && Boolean.parseBoolean(tempItem.get(KEY_HAS_MORE).toString())){
                holder.btn.setVisibility(View.VISIBLE);
                if(tempItem.containsKey(KEY_ON_MORE_CLICK)){
                    Object onclick = tempItem.get(KEY_ON_MORE_CLICK);
                    if(onclick instanceof View.OnClickListener){
                        holder.btn.setOnClickListener((View.OnClickListener) onclick);
                    }
                }
            }else{
                holder.btn.setVisibility(View.GONE);
            }
            holder.title.setText(title);
        }
    }
    public static class GroupHolder {
        private TextView title;
        private TextView btn;
    }

    /**
     * frame is the whole row, and its tag is this holder; the update methods go from a registered
     * row view back to its button through that tag.
     */
    private static class ChildHolder {
        public View frame;
        public TextView name;
        public TextView ctime;
        public ImageView preview;
        private ProgressButton download;

        public ChildHolder(View view) {
            this.frame = view;
            this.name = (TextView) view.findViewById(R.id.name);
            this.ctime = (TextView) view.findViewById(R.id.tip);
            this.preview = (ImageView) view.findViewById(R.id.image);
            download = (ProgressButton) view.findViewById(R.id.btn);
        }
    }
    @Override
    public View getChildView(int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        // Reused rows must have been created here, since their tag is cast to ChildHolder.
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.item_hot_news, null);
            holder = new ChildHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (ChildHolder) convertView.getTag();
        }
        buildChildView(groupPosition,childPosition,holder);
        return convertView;
    }
    private void buildChildView(final int groupPosition,final int childPosition,final ChildHolder holder){
        // Only HjHotDataListItem children are drawn; any other value, including null, leaves a
        // reused row's views as they were.
        Object tempItem =  getChild(groupPosition,childPosition);
        if (tempItem != null
                && tempItem instanceof HjHotDataListItem) {
            Log.d(TAG, "tempItem instanceof HjHotDataListItem ");
            final HjHotDataListItem item = (HjHotDataListItem) tempItem;
           
            holder.name.setText(item.title);
            String time = DateUtil.getSimpleDateString(item.ctime, null);
            // The update time is shown after a label string, formatted by DateUtil from the item's
            // ctime.
            holder.ctime.setText(mContext.getString(R.string.lable_update_time)
                    + time);
            String imgUrl = item.imgUrl;
            // The image is loaded only for a non-empty URL, so a reused row with no URL keeps its
            // previous picture.
            if(!TextUtils.isEmpty(imgUrl)){
                ImageLoader.getInstance().displayImage(imgUrl, holder.preview,DisplayOptions.optionsIcon);
            }
            Log.d(TAG, "pckName="+item.pkgName);
            holder.frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 友盟统计
                    MobclickAgent.onEvent(mContext, "gamecenter_pv");
                    // 上报下载行为
                    ReportedManager.getInstance(mContext).reportDownload(60004, "",
                            "", "", "", "");
                    // The type is 1 only when the group's title equals the strategy string, and 2
                    // otherwise; gotoDetailActivity turns type 2 into the evaluating title.
                    int Type = 1;
                    if(!((Map)getGroup(groupPosition)).get(KEY_TITLE).toString().equals(mContext.getString(R.string.strategy))){
                        Type = 2;
                    }
                    gotoDetailActivity(item,Type);
                }
            });
            // Only rows whose item has a non-empty package name get a button, and only those rows
            // are filed for download updates.
            if(item.pkgName != null && !item.pkgName.equals("")){
                dealDownloadButton(item,holder);
                holder.download.setVisibility(View.VISIBLE);
            }else{
                holder.download.setVisibility(View.GONE);
            }
        }
    }
    /**
     * 处理下载按钮
     * 
     * @param item
     * @param holder
     */
    private void dealDownloadButton(final HjHotDataListItem item, final ChildHolder holder) {
        // Registers the row under its package name so download callbacks can find it. The same
        // package in several rows means every one of those rows is updated. The view is moved
        // under its current package on every bind.
        setViewForMultiUpdate(item.pkgName, holder.frame);
        // The button carries the holder under a tag id and the item as its plain tag. The click
        // handler reads both back from the button, and the update methods read the item to match
        // package names.
        holder.download.setTag(R.id.tag_hj_hot_data, holder);
        holder.download.setTag(item);
        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "zixun btn click");
                ChildHolder holder = (ChildHolder) v.getTag(R.id.tag_hj_hot_data);
                HjHotDataListItem item = (HjHotDataListItem) v.getTag();
                DownloadTask dinfo = mApkDownloadManager.getDownloadTaskByPackageName(item.pkgName);
                // When this setting is on and Tools.is3G reports a mobile link, each start or
                // resume first goes through a confirmation dialog.
                boolean bWifiToDownload = App.getSettingContent().getSettingData().bWifiToDownload;
                boolean isInstalled = mApkInstalledManager.isApkLocalInstalled(item.pkgName);
                boolean isNeedUpdate = mApkUpgradeManager.isNeedUpdate(item.pkgName);
                // Decision order: an installed app with no pending update is launched; otherwise
                // nothing happens unless the network check passes, which shows a toast when it
                // fails. An existing task then acts by its state, and with no task a new download
                // begins.
                if (isInstalled && !isNeedUpdate) {
                    // The launch target is the first class name the installed manager reports for
                    // the package; NEW_TASK is set because mContext is only a Context.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setClassName(item.pkgName,
                            mApkInstalledManager.getFirstClassNameByPackageName(item.pkgName));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } else if (isNetworkAvailable()) {
                    if (dinfo != null) {// 已经开始下载
                        // A running task is stopped; a finished one is installed; a stopped one,
                        // or one failed by network, server or free space, is resumed. A broken or
                        // deleted task is restarted, and a missing one is removed. Any other state
                        // does nothing.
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
                                // The dialog later chooses restart or resume by splitting states
                                // the same way as these cases.
                                if (bWifiToDownload && Tools.is3G(mContext) == true) {
                                    showContinueDialog(dinfo);
                                } else {
                                    mApkDownloadManager.resumeDownload(dinfo);// 恢复下载
                                }
                                break;
                            case FAILED_BROKEN:
                            case DELETED:
                                if (bWifiToDownload && Tools.is3G(mContext) == true) {
                                    showContinueDialog(dinfo);
                                } else {
                                    mApkDownloadManager.restartDownload(dinfo);// 重新下载
                                }
                                break;
                            case FAILED_NOEXIST:
                                mApkDownloadManager.removeDownload(dinfo);
                                break;
                        }
                    } else {// 仅仅是按钮状态
                        // With no task yet, the app detail is requested; meanwhile the button says
                        // it is connecting and the handler is asked to start an animation on the
                        // preview image.
                        if (bWifiToDownload && Tools.is3G(mContext) == true) {
                            showOnWifiDialog(item);
                        } else {
                            doRequestAppDetail(0, 0, item.pkgName);
                            holder.download.setText(R.string.connectting);
                            mHandler.sendMessage(mHandler.obtainMessage(
                                    ProtocolListener.MSG_START_ANIM,
                                    holder.preview));
                        }
                    }
                }
            }
        });
     // 设定按钮的初始显示状态
        DownloadTask dinfo = mApkDownloadManager.getDownloadTaskByPackageName(item.pkgName);
        // The first state comes from an existing task if there is one. Otherwise an installed
        // package shows UPDATE or INSTALLED depending on the upgrade manager, and an absent one
        // shows NOTSTART.
        if (dinfo != null) {
            if (dinfo.getState() == DownloadTask.TaskState.STARTED
                    || dinfo.getState() == DownloadTask.TaskState.LOADING) {
                // Example: progress 512 of fileLength 2048 gives 25. Progress is only set when
                // the length is known.
                if (dinfo.fileLength > 0) {
                    int percent = (int) (((double) dinfo.progress / (double) dinfo.fileLength) * 100);
                    holder.download.setProgress(percent);
                }
                holder.download.setState(dinfo.getState());
            } else {
                holder.download.setState(dinfo.getState());
            }
        } else {
            if (mApkInstalledManager.isApkLocalInstalled(item.pkgName)) {
                if (mApkUpgradeManager.isNeedUpdate(item.pkgName)) {
                    holder.download.setState(DownloadTask.TaskState.UPDATE);
                } else {
                    holder.download.setState(DownloadTask.TaskState.INSTALLED);
                }
            } else {
                holder.download.setState(DownloadTask.TaskState.NOTSTART);
            }
        }
    }
    /**
     * Shows the network-failure toast as a side effect, so callers need not report the failure
     * again.
     */
    private boolean isNetworkAvailable() {
        boolean isAvailable = true;
        if (!APNUtil.isNetworkAvailable(mContext)) {
            PadaToast.show(mContext,
                            mContext.getString(R.string.error_msg_net_fail));
            isAvailable = false;
        }

        return isAvailable;
    }
    
    /**
     * The task's state is read when the user confirms, not when the dialog opens, so a state
     * change in between decides between restart and resume.
     */
    private void showContinueDialog(final DownloadTask dinfo) {
        NoWifiContinueDownloadDialog dialog = new NoWifiContinueDownloadDialog(mContext,
                R.style.MyDialog);
        dialog.setNoWifiContinueDownloadListener(new OnWifiClickListener.NoWifiContinueDownloadListener() {

            @Override
            public void NoWifiContinueListener(View v) {
                if (dinfo.getState() == DownloadTask.TaskState.FAILED_BROKEN
                        || dinfo.getState() == DownloadTask.TaskState.DELETED) {
                    mApkDownloadManager.restartDownload(dinfo);// 重新下载
                } else {
                    mApkDownloadManager.resumeDownload(dinfo);// 恢复下载
                }
            }
        });
        dialog.show();
    }
    
    /**
     * Confirming this dialog does not start a normal download; it adds the task and then stops it
     * through addTaskToDownLoadList.
     */
    private void showOnWifiDialog(final HjHotDataListItem item) {
        NoWifiDialog dialog = new NoWifiDialog(mContext, R.style.MyDialog);
        dialog.setKnowBtnOnClickListener(new NoWifiDialog.KnowBtnOnClickListener() {

            @Override
            public void onKnowClickListener(View v) {
                addTaskToDownLoadList(item);
            }
        });
        dialog.show();
    }
    /**
     * Starts the game's download as a tap on Wi-Fi does, and stops its task once the detail's
     * answer has put it in the download list, so that it waits there.
     */
    private void addTaskToDownLoadList(final HjHotDataListItem item){
        doRequestAppDetail(0, 0, item.pkgName);
        // Polls every 100 ms up to 100 times, about ten seconds, on a background thread. An
        // interrupt is only logged and polling goes on. If no task appears, for instance because
        // the detail request failed, nothing is stopped.
        new Thread() {
            @Override
            public void run() {
                DownloadTask dinfo = null;
                for (int i = 0; i < 100 && dinfo == null; i++) {
                    try {
                        sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    dinfo = mApkDownloadManager.getDownloadTaskByPackageName(item.pkgName);
                }
                if (dinfo != null) {
                    mApkDownloadManager.stopDownload(dinfo);
                }
            }
        }.start();
    }
    /**
     * Both ids are passed as 0 here, so the request is keyed by the package name. Both failure
     * callbacks call startDownload with null, which marks the package's rows as failed.
     */
    private void doRequestAppDetail(int appId, int packId,
	        final String packName) {
	    Log.d(TAG, "doRequestAppDetail,packName ="+packName);
	    ReqAppInfoDetailController controller = new ReqAppInfoDetailController(
	            mContext, appId, packId, packName, 1,
	            new ProtocolListener.ReqAppDetailListener() {
	                @Override
	                public void onNetError(int errCode, String errorMsg) {
	                    Log.d(TAG, "onNetError,errCode="+errCode+",errorMsg="+errorMsg);
	                    startDownload(packName, null);
	                }
	
	                @Override
	                public void onReqFailed(int statusCode, String errorMsg) {
	                    Log.d(TAG, "onReqFailed,statusCode="+statusCode+",errorMsg="+errorMsg);
	                    startDownload(packName, null);
	                }
	
	                @Override
	                public void onReqAppInfoDetailSucceed(final Apps3.AppDetail appInfo) {
	                    startDownload(packName, appInfo);
	                }
	            });
	    controller.doRequest();
	}
    /**
     * The success flag and the view list are taken on the calling thread, and the work runs on
     * mHandler's thread. Success hands a download built from the detail to the manager. Failure
     * sets FAILED_SERVER on every row still showing this package.
     */
    private void startDownload(final String appPackageName,final Apps3.AppDetail appInfo){
        final boolean isSuccess = appInfo!=null;
        // This is the list stored in mViewMap itself, so rows rebound before the posted runnable
        // runs change what it iterates; the package check below skips rows now showing another
        // item.
        final List<View> views = getViewsByKey(appPackageName);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // 获取同一个包名的view列表
                if(isSuccess) {
                    mApkDownloadManager
                            .startDownload(Tools.createDownloadInfo(appInfo,1));
                } else if (views != null && views.size() > 0) {
                    for (View v : views) {
                        ChildHolder holder = (ChildHolder) v.getTag();
                        HjHotDataListItem item = (HjHotDataListItem) holder.download
                                .getTag();
                        if (appPackageName.equals(item.pkgName)) {
                            holder.download
                            .setState(DownloadTask.TaskState.FAILED_SERVER);// 获取详情失败，直接显示下载失败
                        }
                    }
                }
            }});
    }
    /**
     * 进入详情
     * 
     * @param item
     * @param Type
     */
    private void gotoDetailActivity(HjHotDataListItem item, int Type) {
    	 // Passes TYPE, ID, PACKAGE_NAME and a TITLE that is the evaluating string for type 2 and
    	 // the strategy string otherwise.
    	 Log.d(TAG, "gotoDetailActivity ,item ="+item.pkgName);
    	Intent i = new Intent(mContext, HjStrategyEvaluatingDetailActivity.class);
    	i.putExtra("TYPE",Type);
    	i.putExtra("ID",item.id);
    	i.putExtra("PACKAGE_NAME",item.pkgName);
    	i.putExtra("TITLE",Type == 2 ? mContext.getString(R.string.evaluating) :  mContext.getString(R.string.strategy));
        mContext.startActivity(i);
    }
    /**
     * Children are not selectable through the list; clicks are handled by the listener set on each
     * row's frame.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public void setViewForMultiUpdate(String key, View view) {
        // Null views are ignored. A view is kept only once, under its latest key.
        if (view != null) {
            // Removing the view first drops it from the list of the package it showed before
            // reuse, so it no longer gets that package's updates.
            removeViewForMultiUpdate(view);
            if (mViewMap.containsKey(key)) {
                mViewMap.get(key).add(view);
            } else {
                ArrayList<View> list = new ArrayList<View>();
                list.add(view);

                mViewMap.put(key, list);
            }

        }
    }

    /**
     * 移除需要用于进度更新的View，用于ListView更新View时调用
     * 
     * @param view 待移除的View
     */
    @Override
    public void removeViewForMultiUpdate(View view) {
        mViewList.remove(view);
        for (ArrayList<View> list : mViewMap.values()) {
            list.remove(view);
        }
    }

    @Override
    public List<View> getViewsByKey(String key) {
        // Returns null for a package with no rows, which every caller here checks before looping.
        return mViewMap.get(key);
    }

    @Override
    public void removeViewsForMultiUpdate(String key) {
        
    }
    /**
     * 更新进度显示
     * 
     * @param appId
     * @param packagename
     * @param dlsize
     * @param totalsize
     */
    public void updateProgress(final String appId, final String packagename, int dlsize,
            int totalsize) {
        // Only the progress bar changes here, not the button state. For example, dlsize 300 of
        // totalsize 1200 gives 25, and a totalsize of 0 or less leaves the bar untouched.
        List<View> views = getViewsByKey(packagename);
        // 获取同一个包名的view列表
        if (views != null && views.size() > 0) {
            for (View v : views) {
                ChildHolder holder = (ChildHolder) v.getTag();
                HjHotDataListItem item = (HjHotDataListItem) holder.download.getTag();
                if (packagename.equals(item.pkgName) && totalsize > 0) {
                    int percent = (int) (((double) dlsize / (double) totalsize) * 100);
                    holder.download.setProgress(percent);
                }
            }
        }
    }

    /**
     * 更新下载状态信息
     */
    public void updateDownloadState(DownloadTask di) {
        final DownloadTask dinfo = di;
        // Progress is set only when the file length is known, and the state is always set, for
        // each row whose bound item has this package.
        List<View> views = getViewsByKey(dinfo.packageName);
        // 判断是否包含了要下载的包名对应的view
        if (views != null && views.size() > 0) {
            for (View v : views) {
                ChildHolder holder = (ChildHolder) v.getTag();
                HjHotDataListItem item = (HjHotDataListItem) holder.download.getTag();
                if (dinfo.packageName.equals(item.pkgName)) {
                    if (dinfo.fileLength > 0){
                        int percent = (int) (((double) dinfo.progress / (double) dinfo.fileLength) * 100);
                        holder.download.setProgress(percent);
                    }
                    holder.download.setState(dinfo.getState());
                }
            }
        }
    }

    @Override
    public void onUpdateTaskList(Object taskList) {
        // Rebinding every visible row recomputes each button from the download, install and
        // upgrade managers.
        notifyDataSetChanged();
    }
    @Override
    public void onUpdateTaskProgress(DownloadTask task) {
        // Forwards the task's package, progress and length, cast to int, to updateProgress.
        updateProgress(task.signCode, task.packageName, (int)task.progress, (int)task.fileLength);
    }
    @Override
    public void onUpdateTaskState(DownloadTask task) {
        // A state change repaints the rows of the task's package without rebinding the whole list.
        updateDownloadState(task);
    }
}
