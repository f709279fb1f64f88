/*
 * Shows the app's download tasks as an expandable list with two sections: tasks still in progress,
 * and tasks that have succeeded or are installing. DownloadAdapter reads the task list from
 * ApkDownloadManager and splits it by state. It also keeps a map from each task's signCode to its
 * row view, so progress and state callbacks can update one row without rebuilding the whole list.
 * Download and install callbacks on the fragment post messages to mUiHandler, and the adapter work
 * runs there. The install listener is attached only between onResume and onPause. The host
 * activity hears whether the list is empty through the handler given to setHandler.
 */
package com.dorrerel.gamecenter.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorrerel.gamecenter.App;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.activity.AppManageActivity;
import com.dorrerel.gamecenter.adapter.IUpdateSingleView;
import com.dorrerel.gamecenter.logic.DisplayOptions;
import com.dorrerel.gamecenter.statistic.StatisticManager;
import com.dorrerel.gamecenter.ui.NoWifiContinueDownloadDialog;
import com.dorrerel.gamecenter.ui.widget.DownloadAnimationView;
import com.dorrerel.gamecenter.ui.widget.DownloadListButton;
import com.dorrerel.gamecenter.ui.widget.OnWifiClickListener;
import com.dorrerel.gamecenter.utils.DateUtil;
import com.dorrerel.gamecenter.utils.StringUtils;
import com.dorrerel.gamecenter.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pada.juidownloadmanager.ApkDownloadManager;
import pada.juidownloadmanager.ApkInstalledManager;
import pada.juidownloadmanager.DownloadTask;
import pada.juidownloadmanager.IDownloadTaskStateListener;
import pada.juidownloadmanager.JuiDownloadService;
import pada.juinet.report.ReportedManager;
import pada.widget.PadaProgressBar;

/**
 * Acts both as the download task listener and as the install-finish listener; every callback ends
 * in a message to mUiHandler rather than touching views directly.
 */
public class DownloadListFragment extends Fragment implements IDownloadTaskStateListener,
        ApkInstalledManager.InstallFinishListener {

    private static final String TAG = "DownloadListFragment";
    /**
     * Values for mListViewStatus; the field starts as NOTMAL_STATUS.
     */
    private static final int EDIT_STATUS = 3001;
    private static final int NOTMAL_STATUS = 3002;
    /**
     * The managers are obtained with the application context while the fields initialise, so they
     * exist before onCreate runs.
     */
    private final ApkDownloadManager mApkDownloadManager = JuiDownloadService
            .getDownloadManager(App.getAppContext());
    private final ApkInstalledManager mApkInstalledManager = ApkInstalledManager
            .getInstance(App.getAppContext());
    private final StatisticManager mStatisticManager = StatisticManager.getInstance();
    /**
     * mList and mEmpty are set in onCreateView, and DownloadAdapter.notifyDataSetChanged writes to
     * both, so a full rebuild must not run before the view has been created.
     */
    private ExpandableListView mList;
    private LinearLayout mEmpty;
    /**
     * Built in onCreate, which runs before onCreateView attaches it to mList.
     */
    private DownloadAdapter mAdapter;
    protected int mListViewStatus = NOTMAL_STATUS;
    /**
     * The attaching activity; used for the continue dialog, the long-press popup, analytics and
     * the 3G check.
     */
    private Context mContext;
    /**
     * Host handler that receives the empty/non-empty notices; it stays null until setHandler is
     * called.
     */
    private Handler mHandler;

    /**
     * Must be called before onCreate if the host is to receive the notice sent from the
     * DownloadAdapter constructor, because that constructor runs in onCreate.
     */
    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mirrors the app's debug flag onto the download manager each time the fragment is
        // created.
        if (App.isDebugMode()) {
            mApkDownloadManager.openDebugMode();
        } else {
            mApkDownloadManager.closeDebugMode();
        }
        // The constructor reads the current task list and splits it, so the adapter already holds
        // data when onCreateView checks getLisCount.
        mAdapter = new DownloadAdapter(getActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be an AppManageActivity; any other activity makes this
        // line throw ClassCastException.
        mContext = activity;
        if (activity != null) {
            ((AppManageActivity)activity).setmDownloadListFragment(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_download_list, container, false);

        mList = (ExpandableListView) rootView.findViewById(R.id.list);
        mEmpty = (LinearLayout) rootView.findViewById(R.id.empty);

        mList.setAdapter(mAdapter);
        // Only the empty case is handled here; when tasks exist the layout's own visibility stands
        // until notifyDataSetChanged sets both views.
        if (mAdapter.getLisCount() == 0) {
            mList.setVisibility(View.GONE);
            mEmpty.setVisibility(View.VISIBLE);
        }

        // Groups are always expanded; swallow clicks so they cannot collapse
        mList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "DownloadListFragment , onResume");
        super.onResume();
        // Refreshes task states in the manager first, so the rebuild on the next line splits tasks
        // by their current state.
        mApkDownloadManager.batchUpdateTasksState();
        mAdapter.notifyDataSetChanged();
        // Paired with the removal in onPause, so install-finish callbacks reach this fragment only
        // while it is resumed.
        mApkInstalledManager.addInstallListener(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        mApkInstalledManager.removeInstallListener(this);
    }

    /**
     * False once the fragment is detached or its activity is finishing; the callbacks use it to
     * drop updates that would reach a dead UI.
     */
    private boolean isInActivity() {
        return getActivity() != null && !getActivity().isFinishing();
    }

    /**
     * Called from the DownloadAdapter constructor with the full task list, so the host learns the
     * initial state.
     */
    public void noticeAppManageActivty(List<DownloadTask> mListData) {
        if (mHandler != null) {
            // Sends DOWNLOAD_SIZE_EMPTY to the host handler for an empty task list and
            // DOWNLOAD_SIZE_NOT_EMPTY otherwise; nothing is sent when no handler has been set.
            if (mListData.size() <= 0) {
                mHandler.sendEmptyMessage(AppManageActivity.DOWNLOAD_SIZE_EMPTY);
            } else {
                mHandler.sendEmptyMessage(AppManageActivity.DOWNLOAD_SIZE_NOT_EMPTY);
            }
        }
    }

    /**
     * 刷新下载列表显示
     */
    public void refreshDownloadList() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Message codes handled by mUiHandler, one for each listener callback.
     */
    private static final int UPDATE_LISTVIEW = 1;// 更新状态
    private static final int NOTIFYDATASET_CHANGED = 2;// 通知数据层改变
    private static final int UPDATE_PROGRESS_BAR = 3;// 更新进度条UI

    /**
     * Created without an explicit Looper, so it binds to the looper of the thread that constructs
     * the fragment, and all adapter updates below run on that thread.
     */
    private Handler mUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_LISTVIEW:
                    // Redraws only the row registered for this task's signCode; the group split is
                    // not recomputed.
                    mAdapter.updateDownloadState((DownloadTask) msg.obj);
                    break;
                case NOTIFYDATASET_CHANGED:
                    mAdapter.notifyDataSetChanged();
                    break;
                case UPDATE_PROGRESS_BAR:
                    DownloadTask task = (DownloadTask) msg.obj;
                    // progress and fileLength are narrowed to int before being passed to
                    // updateProgress, which derives the percent from them.
                    mAdapter.updateProgress(task.signCode, task.packageName, (int) task.progress,
                            (int) task.fileLength);
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onUpdateTaskProgress(DownloadTask task) {
        // Updates are dropped while the fragment is hidden or detached; the rebuild in onResume
        // brings the rows back in line afterwards.
        if (isInActivity() && task != null && mAdapter != null && this.isVisible()) {
            Message msg = Message.obtain();
            msg.what = UPDATE_PROGRESS_BAR;
            msg.obj = task;
            mUiHandler.sendMessage(msg);
        }
    }

    @Override
    public void onUpdateTaskState(DownloadTask task) {
        // Same guards as progress updates, but a state change only repaints the row's labels and
        // button through updateDownloadState.
        if (isInActivity() && task != null && mAdapter != null && this.isVisible()) {
            Message msg = Message.obtain();
            msg.what = UPDATE_LISTVIEW;
            msg.obj = task;
            mUiHandler.sendMessage(msg);
        }
    }

    @Override
    public void onUpdateTaskList(Object obj) {
        // A list change rebuilds the groups, because a task may need to move between the
        // downloading and finished sections.
        if (isInActivity() && mAdapter != null && this.isVisible()) {
            mUiHandler.sendEmptyMessage(NOTIFYDATASET_CHANGED);
        }
    }

    @Override
    public void apkInstallFinish(DownloadTask task) {
        // A finished install goes through the list-refresh path, so the task's row is re-sorted by
        // its new state.
        this.onUpdateTaskList(task);
    }

    /**
     * Adapter with at most two groups: downloading tasks, which come first when any exist, and
     * finished tasks. It also implements single-view updates through mViewMap.
     */
    protected class DownloadAdapter extends BaseExpandableListAdapter implements
            IUpdateSingleView<String> {

        private final LayoutInflater inflater;
        /**
         * The full task list as of the last rebuild; mDowningListData and mDownFinishListData
         * partition it by state.
         */
        List<DownloadTask> mListData;
        private final ArrayList<DownloadTask> mDowningListData = new ArrayList<DownloadTask>();
        private final ArrayList<DownloadTask> mDownFinishListData = new ArrayList<DownloadTask>();
        /**
         * Tags put on immediatehandle by setDownloadState, telling its click handler which
         * settings screen to open.
         */
        private static final int CHECK_NETWORK_STATUS = 50001;
        private static final int CLEAN_STATUS = 50002;

        /**
         * Maps signCode to the row view last bound for it. Rows are recycled, so an entry can
         * point at a view now showing another task; the update methods therefore check the view's
         * tagged task before writing.
         */
        protected HashMap<String, View> mViewMap = new HashMap<String, View>();

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Group and child objects are just their positions; getChildView reads the task lists
            // directly.
            return childPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            DownloadTask info = null;
            // Group 0 is the downloading list when it is non-empty and the finished list
            // otherwise; group 1 is always the finished list. With 2 downloading and 3 finished
            // tasks, child 1 of group 1 is the second finished task.
            if (groupPosition == 0 && mDowningListData.size() > 0) {
                info = mDowningListData.get(childPosition);
            } else if (groupPosition == 0 && mDownFinishListData.size() > 0) {
                info = mDownFinishListData.get(childPosition);
            } else {
                info = mDownFinishListData.get(childPosition);
            }

            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.download_list_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            bindData(holder, info);
            // Registers the row after binding, so later progress and state callbacks for this
            // signCode reach this view.
            setViewForSingleUpdate(info.signCode, convertView);
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Uses the same group rule as getChildView: with 0 downloading and 3 finished tasks,
            // group 0 has 3 children.
            return groupPosition == 0 && mDowningListData.size() > 0 ? mDowningListData.size()
                    : groupPosition == 0 && mDownFinishListData.size() > 0 ? mDownFinishListData
                            .size() : mDownFinishListData.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getGroupCount() {
            // Two groups only when both lists are non-empty. For example, 2 downloading and 0
            // finished gives 1 group, and two empty lists give 0 groups.
            return mDowningListData.size() > 0 && mDownFinishListData.size() > 0 ? 2 : (mDowningListData
                    .size() > 0 || mDownFinishListData.size() > 0 ? 1 : 0);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            // Expands every group as it is drawn; together with the swallowed group clicks, the
            // sections can never be collapsed.
            mList.expandGroup(groupPosition);
            TextView mTitle = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.group_view_item_with_margin, null);
                mTitle = (TextView) convertView.findViewById(R.id.title);
                // The title view is cached under a keyed tag, so the view's plain tag stays free.
                convertView.setTag(R.id.tag_downlist_title, mTitle);
            } else {
                mTitle = (TextView) convertView.getTag(R.id.tag_downlist_title);
            }

            if (mTitle != null) {
                if (groupPosition == 0 && mDowningListData.size() > 0) {
                    // The title string takes the section's task count as its format argument.
                    mTitle.setText(getString(R.string.downloading_task, mDowningListData.size()));
                } else if (groupPosition == 0 && mDownFinishListData.size() > 0) {
                    mTitle.setText(getString(R.string.download_finish_task, mDownFinishListData
                            .size()));
                } else {
                    mTitle.setText(getString(R.string.download_finish_task, mDownFinishListData
                            .size()));
                }
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions, which shift whenever the lists are rebuilt, so they are
            // reported as unstable.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows are not selectable; every interaction goes through the button, link and
            // long-press listeners set in bindData.
            return false;
        }

        /**
         * Counts all tasks in both sections, as of the last constructor run or rebuild.
         */
        public int getLisCount() {
            return mListData.size();
        }

        /**
         * Caches the row's child views; it is stored as the row's tag, which updateProgress and
         * updateDownloadState read back.
         */
        private class ViewHolder {
            public View frameview;
            public ImageView appicon;
            public TextView appname;
            public TextView msg1;
            public TextView msg2;
            public TextView immediatehandle;
            public PadaProgressBar progress;
            public DownloadAnimationView animation;
            public TextView appsize;
            public TextView downloadinfo;
            public TextView percent;
            public DownloadListButton downloadBtn;
            public TextView stateMsg;
            public TextView remainTime;

            public ViewHolder(View frame) {
                frameview = frame;
                appicon = (ImageView) frame.findViewById(R.id.app_icon);
                appname = (TextView) frame.findViewById(R.id.app_name);
                msg1 = (TextView) frame.findViewById(R.id.download_msg1);
                msg2 = (TextView) frame.findViewById(R.id.download_msg2);
                immediatehandle = (TextView) frame.findViewById(R.id.immediate_handle);
                progress = (PadaProgressBar) frame.findViewById(R.id.download_progress);
                // The progress bar drawables are set once per inflated row, not on every bind.
                progress.setBackgroud(R.drawable.pl_progress_bar_gray);
                progress.setCoverDraw(R.drawable.pl_progress_bar_highlight);
                animation = (DownloadAnimationView) frame.findViewById(R.id.animation_view);
                appsize = (TextView) frame.findViewById(R.id.app_size);
                downloadinfo = (TextView) frame.findViewById(R.id.download_info);
                percent = (TextView) frame.findViewById(R.id.percent);
                downloadBtn = (DownloadListButton) frame.findViewById(R.id.download_icon_btn);
                stateMsg = (TextView) frame.findViewById(R.id.state_msg);
                remainTime = (TextView) frame.findViewById(R.id.remaintime_and_speed);
            }
        }

        /**
         * Splits tasks with the same rule as notifyDataSetChanged: anything not SUCCEEDED or
         * INSTALLING counts as downloading. It cannot call notifyDataSetChanged itself, because
         * mList does not exist yet.
         */
        public DownloadAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mDowningListData.clear();
            mDownFinishListData.clear();
            mListData = mApkDownloadManager.getTaskList();
            for (DownloadTask task : mListData) {
                if (task.getState() != DownloadTask.TaskState.SUCCEEDED
                        && task.getState() != DownloadTask.TaskState.INSTALLING) {
                    mDowningListData.add(task);
                } else {
                    mDownFinishListData.add(task);
                }
            }

            // Sends the host its first empty or non-empty notice.
            noticeAppManageActivty(mListData);
        }

        /**
         * Fills a row from the task and attaches fresh listeners on every bind, so the closures
         * always refer to the task now shown.
         */
        private void bindData(ViewHolder holder, final DownloadTask info) {
            ImageLoader.getInstance().displayImage(info.appIconURL, holder.appicon,
                    DisplayOptions.optionsIcon);
            if (App.isDebugMode()) {
                holder.appname.setText(info.appName + "(" + info.appDownloadURL + ")");
            } else {
                holder.appname.setText(info.appName);
            }
            int percent = 0;
            // A zero or unknown length leaves the percent at 0. For example, 512000 of 2048000
            // bytes gives 25.
            if (info.fileLength > 0) {
                percent = (int) ((double) info.progress / info.fileLength * 100d);
            }
            holder.percent.setText(percent + " %");
            holder.downloadinfo.setText(StringUtils.byteToString(info.progress) + "/"
                    + StringUtils.byteToString(info.fileLength));
            holder.progress.setProgress(percent);
            holder.appsize.setText(StringUtils.byteToString(info.fileLength));
            holder.stateMsg.setText(info.stateMsg);
            setDownloadState(info, holder, info.getState());
            holder.downloadBtn.setState(info.getState());
            // The tag carries the row's task, which the click handler and the update methods
            // compare against incoming tasks.
            holder.downloadBtn.setTag(info);
            holder.downloadBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DownloadTask dinfo = (DownloadTask) v.getTag();
                    // The Wi-Fi-only setting is read at click time, so a change in settings
                    // applies to the next click.
                    boolean bWifiToDownload = App.getSettingContent().getSettingData().bWifiToDownload;

                    if (dinfo != null) {
                        // Active states stop the download, paused or failed states resume it, and
                        // broken or deleted files restart from zero. A missing source removes the
                        // task, and a succeeded task is installed; any other state does nothing.
                        switch (dinfo.getState()) {
                            case STARTED:
                            case LOADING:
                            case WAITING:
                            case PREPARING:
                                mApkDownloadManager.stopDownload(dinfo);
                                break;
                            case STOPPED: // 继续下载
                            case FAILED_NOFREESPACE:
                            case FAILED_NETWORK:
                            case FAILED_SERVER:
                                // With Wi-Fi-only downloads on and a 3G connection, the user must
                                // confirm in a dialog before the resume happens.
                                if (bWifiToDownload && Tools.is3G(mContext)) {
                                    showContinueDialog(dinfo);
                                } else {
                                    mApkDownloadManager.resumeDownload(dinfo);// 继续下载
                                }
                                break;
                            case FAILED_BROKEN: // 不完整、损坏，重新下载
                            case DELETED: // 不存在，重新下载
                                if (bWifiToDownload && Tools.is3G(mContext)) {
                                    showContinueDialog(dinfo);
                                } else {
                                    mApkDownloadManager.restartDownload(dinfo);// 重新下载
                                    // Resets the row's bar to 0 straight away, without waiting for
                                    // the next progress callback.
                                    mAdapter.updateProgress(dinfo.signCode, dinfo.packageName, 0,
                                            (int) dinfo.fileLength);
                                }

                                break;
                            case FAILED_NOEXIST:
                                mApkDownloadManager.removeDownload(dinfo);
                                break;
                            case SUCCEEDED:
                                mApkDownloadManager.installDownload(dinfo);
                                break;
                        }
                    }
                }

            });

            holder.immediatehandle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // setDownloadState sets this tag in the two states, FAILED_NETWORK and
                    // FAILED_NOFREESPACE, that also make the link visible.
                    int status = (Integer) v.getTag();
                    if (status == CHECK_NETWORK_STATUS) {
                        Intent toActivity = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        // The settings screens are started with FLAG_ACTIVITY_NEW_TASK, so they
                        // open as a separate task.
                        toActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(toActivity);
                    } else if (status == CLEAN_STATUS) {
                        Intent toActivity = new Intent(Settings.ACTION_MEMORY_CARD_SETTINGS);
                        toActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(toActivity);
                    }
                }
            });

            // These two calls go through mViewMap, which getChildView updates only after bindData
            // returns. They therefore write to whichever view was last registered for this
            // signCode, and only when that view's tagged task matches.
            updateProgress(info.signCode, info.packageName, (int) info.progress,
                    (int) info.fileLength);
            updateDownloadState(info);
            holder.frameview.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    // Long press records an analytics event and a download report, then opens a
                    // one-item popup menu.
                    MobclickAgent.onEvent(mContext, "gamecenter_pv");
                    ReportedManager.getInstance(mContext).reportDownload(
                            60004, "", "", "", "", "");
                    final ListPopupWindow moreMenu = new ListPopupWindow(mContext);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                            R.layout.item_simple_dropdown_window,
                            new String[] {
                                mContext.getString(R.string.delete)
                            });
                    // The only item, at position 0, deletes the task that was bound when this
                    // listener was created.
                    moreMenu.setAdapter(adapter);
                    moreMenu.setAnimationStyle(R.style.PopupAnimation);
                    moreMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
                            switch (position) {
                                case 0:
                                    MobclickAgent.onEvent(mContext,
                                            "gamecenter_pv");
                                    ReportedManager.getInstance(mContext).reportDownload(
                                            60004,
                                            "", "", "", "", "");
                                    // Removes the download only; the list is redrawn once the
                                    // manager's list-change callback arrives through
                                    // onUpdateTaskList.
                                    mApkDownloadManager.removeDownload(info);
                                    moreMenu.dismiss();
                                    break;
                            }
                        }
                    });
                    // The popup is anchored to the pressed row, sized from a dimension resource,
                    // and modal, so it takes focus until it is dismissed.
                    moreMenu.setAnchorView(holder.frameview);
                    moreMenu.setWidth(getResources().getDimensionPixelSize(R.dimen.popup_width));
                    moreMenu.setModal(true);
                    moreMenu.show();
                    // Returns false, so the long press is reported as not consumed.
                    return false;
                }
            });

        }

        /**
         * Asks before downloading over a mobile network. On confirm, the task's state at that
         * moment decides between a restart (broken or deleted file) and a resume.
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
                        // Mirrors the click handler's restart path: the row's bar is set back to 0
                        // at once.
                        mAdapter.updateProgress(dinfo.signCode, dinfo.packageName, 0,
                                (int) dinfo.fileLength);
                    } else {
                        mApkDownloadManager.resumeDownload(dinfo);// 继续下载
                    }
                }
            });

            dialog.show();
        }

        @Override
        public void notifyDataSetChanged() {
            // Re-reads the manager's list and re-partitions it on every call, so group counts and
            // child lookups always match the latest states.
            mListData = mApkDownloadManager.getTaskList();
            mDowningListData.clear();
            mDownFinishListData.clear();
            for (DownloadTask task : mListData) {
                if (task.getState() != DownloadTask.TaskState.SUCCEEDED
                        && task.getState() != DownloadTask.TaskState.INSTALLING) {
                    mDowningListData.add(task);
                } else {
                    mDownFinishListData.add(task);
                }
            }

            // Switches between the list and the empty view; when the last task is removed, the
            // empty view appears here.
            if (mListData.size() == 0) {
                mList.setVisibility(View.GONE);
                mEmpty.setVisibility(View.VISIBLE);
            } else {
                mList.setVisibility(View.VISIBLE);
                mEmpty.setVisibility(View.GONE);
            }

            // Calls the base class only after the lists are rebuilt, so the views it refreshes
            // read the new partition.
            super.notifyDataSetChanged();
        }

        /**
         * 更新进度
         * 
         * @param appId
         * @param packagename
         * @param dlsize
         * @param totalsize
         */
        public void updateProgress(String appId, String packagename, int dlsize, int totalsize) {
            // Returns early when no row is registered for this signCode, which is the case for
            // tasks whose rows have not been drawn yet.
            View view = this.getViewByKey(appId);
            if (view != null) {
                ViewHolder holder = (ViewHolder) view.getTag();
                DownloadTask di = (DownloadTask) holder.downloadBtn.getTag();
                // The view may have been recycled for another task, so both package name and
                // signCode must match before anything is written.
                if (packagename.equals(di.packageName) && appId.equals(di.signCode)) {
                    // Percent stays 0 while totalsize is 0. For example, 1536000 of 3072000
                    // gives 50.
                    int percent = totalsize > 0 ? (int) ((double) dlsize / totalsize * 100d) : 0;
                    // Capped at 100: for example, 3100000 of 3072000 bytes computes 100 and stays
                    // 100.
                    percent = percent >= 100 ? 100 : percent;
                    holder.stateMsg.setText(di.stateMsg);
                    holder.progress.setProgress(percent);
                    holder.appsize.setText(StringUtils.byteToString(totalsize));
                    holder.percent.setText(percent + " %");
                    holder.downloadinfo.setText(StringUtils.byteToString(dlsize) + "/"
                            + StringUtils.byteToString(totalsize));
                    DateUtil.remainTimeByTimeFormat(di.remainSeconds);
                    String speed = StringUtils.byteToString(di.avgSpeed) + "/s";
                    // The time label shows only the average speed, formatted as bytes per second.
                    holder.remainTime.setText(speed);

                }
            }
        }

        /**
         * Repaints labels and button for one row without a rebuild; the task stays in its current
         * group until the next notifyDataSetChanged.
         */
        public void updateDownloadState(DownloadTask di) {
            View view = this.getViewByKey(di.signCode);
            if (view != null) {
                ViewHolder holder = (ViewHolder) view.getTag();
                DownloadTask item = (DownloadTask) holder.downloadBtn.getTag();
                if (di.packageName.equals(item.packageName) && di.signCode.equals(item.signCode)) {
                    setDownloadState(di, holder, di.getState());
                    holder.downloadBtn.setState(di.getState());
                }
            }
        }

        /**
         * First resets every state-dependent view to the downloading layout, then lets the switch
         * change only what each state needs, so a recycled row keeps nothing from its last state.
         */
        private void setDownloadState(DownloadTask di, ViewHolder holder, DownloadTask.TaskState state) {
            holder.stateMsg.setText(di.stateMsg);
            if (App.isDebugMode()) {
                holder.appname.setText(di.appName + "(" + di.appDownloadURL + ")");
            }
            holder.progress.setVisibility(View.VISIBLE);
            holder.percent.setVisibility(View.VISIBLE);
            holder.downloadinfo.setVisibility(View.VISIBLE);
            holder.appsize.setVisibility(View.GONE);
            holder.msg1.setVisibility(View.VISIBLE);
            holder.msg2.setVisibility(View.GONE);
            holder.immediatehandle.setVisibility(View.GONE);
            holder.remainTime.setVisibility(View.GONE);
            // The bar animation is stopped here and restarted only for STARTED and LOADING.
            holder.progress.stopDrive();
            switch (state) {
                case PREPARING:
                    holder.msg1.setTextColor(getResources().getColor(R.color.black_4c));
                    holder.msg1.setText(R.string.download_tip_preparing);
                    break;
                case WAITING:
                    holder.msg1.setTextColor(getResources().getColor(R.color.black_4c));
                    holder.msg1.setText(R.string.download_tip_waiting);
                    break;
                case STARTED:
                case LOADING:
                    holder.msg1.setTextColor(getResources().getColor(R.color.black_4c));
                    holder.progress.startDrive();
                    holder.remainTime.setVisibility(View.VISIBLE);
                    holder.msg1.setText(R.string.download_tip_loading);
                    break;
                case SUCCEEDED:
                    holder.msg1.setTextColor(getResources().getColor(R.color.black_4c));
                    holder.progress.setVisibility(View.INVISIBLE);
                    holder.percent.setVisibility(View.INVISIBLE);
                    holder.downloadinfo.setVisibility(View.GONE);
                    holder.appsize.setVisibility(View.VISIBLE);
                    holder.msg1.setText(R.string.installing_donwload);
                    // If the succeeded package is already installed on the device, a full rebuild
                    // runs, which rebinds the rows and updates the section counts.
                    if (mApkInstalledManager.isApkLocalInstalled(di.packageName)) {
                         mAdapter.notifyDataSetChanged();
                    }
                    
                    break;
                case STOPPED:
                    holder.msg1.setTextColor(getResources().getColor(R.color.black_4c));
                    holder.msg1.setText(R.string.pauseing);
                    break;
                case FAILED_NETWORK:
                    holder.msg1.setText(R.string.download_tip_network_error1);
                    holder.msg1.setTextColor(getResources().getColor(R.color.black_4c));
                    holder.msg2.setText(R.string.download_tip_network_error2);
                    holder.msg2.setVisibility(View.VISIBLE);
                    holder.msg2.setTextColor(getResources().getColor(R.color.black_4c));
                    holder.immediatehandle.setVisibility(View.VISIBLE);
                    // The link label is an underlined HTML span built around the localized string.
                    holder.immediatehandle.setText((Html.fromHtml("<u color='green_00'>"
                            + getString(R.string.check_network) + "</u>")));
                    // The tag tells the immediatehandle click handler to open Wi-Fi settings.
                    holder.immediatehandle.setTag(CHECK_NETWORK_STATUS);
                    break;
                case FAILED_SERVER:
                    holder.msg1.setTextColor(getResources().getColor(R.color.black_4c));
                    holder.msg1.setText(R.string.download_tip_server_error);
                    break;
                case FAILED_NOFREESPACE:
                    holder.msg1.setText(R.string.download_tip_no_freesapce1);
                    holder.msg1.setTextColor(getResources().getColor(R.color.red));
                    holder.msg2.setVisibility(View.VISIBLE);
                    holder.msg2.setText(R.string.download_tip_no_freesapce2);
                    holder.msg2.setTextColor(getResources().getColor(R.color.red));
                    holder.immediatehandle.setVisibility(View.VISIBLE);
                    holder.immediatehandle.setText((Html.fromHtml("<u color='green_00'>"
                            + getString(R.string.immediate_clean) + "</u>")));
                    // The tag tells the immediatehandle click handler to open storage settings.
                    holder.immediatehandle.setTag(CLEAN_STATUS);
                    break;
                case FAILED_BROKEN:
                    holder.msg1.setTextColor(getResources().getColor(R.color.black_4c));
                    holder.msg1.setText(R.string.download_tip_file_error);
                    break;
                case DELETED:
                    holder.msg1.setTextColor(getResources().getColor(R.color.black_4c));
                    holder.msg1.setText(R.string.download_tip_file_deleted);
                    break;
                case FAILED_NOEXIST:
                    holder.msg1.setTextColor(getResources().getColor(R.color.black_4c));
                    holder.msg1.setText(R.string.download_tip_file_noexist);
                    break;
                case INSTALLING:
                    holder.msg1.setTextColor(getResources().getColor(R.color.black_4c));
                    // Installing uses the same finished layout as SUCCEEDED, but with no check for
                    // an installed package.
                    holder.progress.setVisibility(View.INVISIBLE);
                    holder.percent.setVisibility(View.INVISIBLE);
                    holder.downloadinfo.setVisibility(View.GONE);
                    holder.appsize.setVisibility(View.VISIBLE);
                    holder.msg1.setText(R.string.installing_donwload);
                    break;
            }

        }

        /**
         * 单个更新View中用到的方法
         * 
         * @param dIconName
         * @return
         */
        @Override
        public View getViewByKey(String dIconName) {
            // Returns null when no row has been registered for this key.
            View v = mViewMap.get(dIconName);
            return v;
        }

        @Override
        public void setViewForSingleUpdate(String dIconName, View view) {

            // A null view is ignored, so a key keeps the last non-null view given for it.
            if (view != null) {
                mViewMap.put(dIconName, view);
            }
        }

        @Override
        public void removeViewForSingleUpdate(View view) {

        }

        @Override
        public void removeViewForSingleUpdate(String dIconName) {
            // Drops the key, so later updates for that signCode are skipped until its row is bound
            // again.
            mViewMap.remove(dIconName);

        }
    }
}
