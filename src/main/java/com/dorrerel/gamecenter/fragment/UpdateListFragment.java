/*
 * Shows the list of installed apps that have an upgrade, and lets the user start, pause, resume,
 * restart or install each upgrade through the shared download manager. The adapter's rows come
 * from ApkUpgradeManager, and each row's button state comes from the matching DownloadTask, looked
 * up by the app id as a string. Download and install callbacks may arrive off the UI thread, so
 * each one is turned into a Message for mHandler, which then updates single rows or refreshes the
 * whole adapter. onAttach must run before onCreate, since the managers and the adapter are built
 * from mContext.
 */
package com.dorrerel.gamecenter.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorrerel.gamecenter.App;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.activity.AppManageActivity;
import com.dorrerel.gamecenter.adapter.IUpdateSingleView;
import com.dorrerel.gamecenter.download.ApkUpgradeManager;
import com.dorrerel.gamecenter.logic.DisplayOptions;
import com.dorrerel.gamecenter.protocol.Apps3.AppDetail;
import com.dorrerel.gamecenter.ui.NoWifiContinueDownloadDialog;
import com.dorrerel.gamecenter.ui.NoWifiDialog;
import com.dorrerel.gamecenter.ui.NoWifiDialog.KnowBtnOnClickListener;
import com.dorrerel.gamecenter.ui.widget.OnWifiClickListener.NoWifiContinueDownloadListener;
import com.dorrerel.gamecenter.ui.widget.ProgressButton;
import com.dorrerel.gamecenter.ui.widget.RoundCornerImageView;
import com.dorrerel.gamecenter.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pada.juidownloadmanager.ApkDownloadManager;
import pada.juidownloadmanager.ApkInstalledManager;
import pada.juidownloadmanager.ApkInstalledManager.InstallFinishListener;
import pada.juidownloadmanager.DownloadTask;
import pada.juidownloadmanager.DownloadTask.TaskState;
import pada.juidownloadmanager.IDownloadTaskStateListener;
import pada.juidownloadmanager.JuiDownloadService;
import pada.widget.PadaToast;

/**
 * 更新应用列表页，软件升级界面的其中一个模块
 */
public class UpdateListFragment extends Fragment implements
        IDownloadTaskStateListener, InstallFinishListener {

    /**
     * Set in onAttach to the host activity and used for the managers, dialogs, network checks and
     * analytics.
     */
    private Context mContext;
    // 一键更新按钮
    private Button mUpdateAllBtn;
    private ListView mList;
    private LinearLayout mEmpty;
    private UpdateAdapter mAdapter;
    private ApkInstalledManager mApkInstalledManager;
    private ApkDownloadManager mApkDownloadManager;
    private ApkUpgradeManager mApkUpgradeManager;
    // 更新列表头
    private TextView mTitle;
    /**
     * The what-code for install-finished messages; codes 1, 2 and 3 in mHandler are used as bare
     * literals.
     */
    public static final int MSG_INSTALL_FINISH = 1002;

    /**
     * Shared by every row's button. The button's tag is the row's AppDetail, set in bindData, so
     * one listener serves all rows.
     */
    private final OnClickListener mUpdateClickListener = new OnClickListener() {

        public void onClick(View v) {
            final AppDetail item = (AppDetail) v.getTag();
            // A task's sign code is the decimal app id, so any earlier download of this app is
            // found here.
            DownloadTask dinfo = mApkDownloadManager
                    .getDownloadTaskBySignCode("" + item.getAppId());
            //设置中"2g/3g下载提醒"是否勾选
            boolean bWifiToDownload = App.getSettingContent().getSettingData().bWifiToDownload;
            if (dinfo != null) {
                TaskState curState = dinfo.getState();
                // 设置按钮点击事件
                switch (curState) {
                    // Any task that is queued or running is paused by a click.
                    case PREPARING:
                    case WAITING:
                    case STARTED:
                    case LOADING:
                        mApkDownloadManager.stopDownload(dinfo);
                        break;

                    case SUCCEEDED:
                        mApkDownloadManager.installDownload(dinfo);
                        break;

                    // Stopped tasks and tasks that failed on network, server or storage are
                    // resumed. When the wifi-reminder setting is on and Tools.is3G reports true, a
                    // dialog asks first.
                    case STOPPED:
                    case FAILED_NETWORK:
                    case FAILED_SERVER:
                    case FAILED_NOFREESPACE:
                        if (bWifiToDownload && Tools.is3G(mContext)) {
                            // 弹出无wifi继续下载对话框
                            showContinueDialog(item);
                        } else {
                            mApkDownloadManager.resumeDownload(dinfo);
                        }
                        break;

                    // Broken or deleted tasks are restarted rather than resumed, with the same
                    // wifi check.
                    case FAILED_BROKEN:
                    case DELETED:
                        if (bWifiToDownload && Tools.is3G(mContext)) {
                            // 弹出无wifi继续下载对话框
                            showContinueDialog(item);
                        } else {
                            mApkDownloadManager.restartDownload(dinfo);
                        }
                        break;

                    // Removing the task means the next bind shows the row as NOTSTART, so the
                    // following click starts a fresh download.
                    case FAILED_NOEXIST:
                        mApkDownloadManager.removeDownload(dinfo);
                        break;
                    default:
                        break;
                }
            } else {
                if (bWifiToDownload && Tools.is3G(mContext)) {
                    showOnWifiDialog(item);
                } else {
                    // reportDownload对应用下载进行统计
                    reportDownload(item);
                    // The same second argument as updateAll; addTaskToDownLoadList passes 0
                    // instead.
                    mApkDownloadManager.startDownload(Tools.createDownloadInfo(
                            item, 9000000));
                }
            }
            // dataset发生更改时，通知adapter
            mAdapter.notifyDataSetChanged();
            ((AppManageActivity) getActivity()).refreshDownListFragment();
        }
    };
    /**
     * Built with the no-argument Handler constructor, so it runs messages on the looper of the
     * thread that created the fragment. The callbacks below post here instead of touching views
     * directly.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //更新应用的下载状态
                case 1:
                    // Only the row bound to this task's sign code is changed; other rows are not
                    // rebound.
                    mAdapter.updateDownloadState((DownloadTask) msg.obj);
                    break;
                //界面更新下载的应用
                case 2:
                    mAdapter.notifyDataSetChanged();
                    break;
                //更新item view中的显示内容
                case 3:
                    DownloadTask task = (DownloadTask) msg.obj;
                    // progress and fileLength are cast to int before the percentage is worked out
                    // in the adapter.
                    mAdapter.updateProgress(task.signCode,
                            task.packageName, (int) task.progress,
                            (int) task.fileLength);
                    break;
                //应用安装完毕后的处理
                case MSG_INSTALL_FINISH:
                    // signCode must parse as an int (it is the app id), or parseInt throws
                    // NumberFormatException.
                    DownloadTask task2 = (DownloadTask) msg.obj;
                    // 从updateList中删除应用
                    mApkUpgradeManager.removeUpdateApp(
                            Integer.parseInt(task2.signCode),
                            task2.packageName);
                    //应用是否全部安装完毕
                    if(mApkUpgradeManager.getUpdateInfoNotInTaskCount() <= 0){
                        mList.setVisibility(View.GONE);
                        mUpdateAllBtn.setVisibility(View.GONE);
                        mEmpty.setVisibility(View.VISIBLE);
                    }
                    // The overridden notifyDataSetChanged reloads the rows from ApkUpgradeManager,
                    // so the installed app drops out.
                    mAdapter.notifyDataSetChanged();
                    break;

                default:
                break;
            }
        }

    };
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // Registers this fragment with the host so the activity can reach it.
        if(activity != null){
            ((AppManageActivity) activity).setmUpdateListFragment(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These three are used by the adapter's constructor on the next line, so they must be
        // assigned first.
        mApkInstalledManager = ApkInstalledManager.getInstance(mContext);
        mApkDownloadManager = JuiDownloadService.getDownloadManager(mContext);
        mApkUpgradeManager = ApkUpgradeManager.getInstance(mContext);
        mAdapter = new UpdateAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_update_list, container, false);
        
        mList = (ListView) rootView.findViewById(R.id.list);
        
        // The header is added before setAdapter, which older ListView versions require. It is not
        // one of the adapter's positions.
        View header = inflater.inflate(R.layout.group_view_item_with_margin, null);
        mList.addHeaderView(header);
        mTitle = (TextView) header.findViewById(R.id.title);
        // The title is formatted with the number of updates not yet in the task list, read once
        // when the view is created.
        mTitle.setText(getString(R.string.app_manager_upgrade_title,
                        mApkUpgradeManager.getUpdateInfoNotInTaskCount()));

        mList.setAdapter(mAdapter);

        mEmpty = (LinearLayout) rootView.findViewById(R.id.empty);
        mUpdateAllBtn = (Button) rootView.findViewById(R.id.update_all_btn);
        
        // Empty list: the list and the update-all button are hidden and the empty layout is shown
        // instead.
        if (mAdapter.getCount() > 0){
              mList.setVisibility(View.VISIBLE);
              mEmpty.setVisibility(View.GONE);
              mUpdateAllBtn.setVisibility(View.VISIBLE);
          } else {
              mList.setVisibility(View.GONE);
              mUpdateAllBtn.setVisibility(View.GONE);
              mEmpty.setVisibility(View.VISIBLE);

          }
        
        // 一键更新
        mUpdateAllBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAll();
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Activity界面是否处于正常状态
     * @return
     */
    private boolean isInActivity() {
        // False while detached or while the host is finishing; the callbacks use it to drop work
        // that would touch a dead UI.
        return (getActivity() == null || getActivity().isFinishing()) ? false : true;
    }

    @Override
    public void onResume() {
        // Done before super.onResume, so the refresh happens even though updates sent while hidden
        // were dropped by the isVisible checks.
        doOnResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Registers for install callbacks, asks the download manager to refresh task states, and then
     * rebinds every visible row so buttons and progress catch up.
     */
    private void doOnResume() {
        // addInstallListener ->apkInstallFinish
        mApkInstalledManager.addInstallListener(this);
        //update install status in the download task list,so,its executed when update download task state
        mApkDownloadManager.batchUpdateTasksState();
        //force invoke the listview getview for updating the state and progress.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {

        // Removed only here, so install callbacks keep arriving while paused; the isVisible guard
        // in apkInstallFinish filters them.
        mApkInstalledManager.removeInstallListener(this);

        super.onDestroy();
    }

    /**
     * 显示继续下载对话框
     * 
     * @param appDetail
     *            应用相关数据
     */
    private void showContinueDialog(AppDetail appDetail) {
        NoWifiContinueDownloadDialog dialog = new NoWifiContinueDownloadDialog(
                mContext, R.style.MyDialog);
        // Called only from onClick branches where this task exists. The task is looked up again
        // here and captured for the confirm callback.
        DownloadTask dinfotmp = mApkDownloadManager.getDownloadTaskBySignCode(""
                + appDetail.getAppId());
        final DownloadTask dinfo = dinfotmp;
        dialog.setNoWifiContinueDownloadListener(new NoWifiContinueDownloadListener() {

            @Override
            public void NoWifiContinueListener(View v) {
                // Mirrors onClick: broken or deleted tasks are restarted, and all other states are
                // resumed.
                if (dinfo.getState() == TaskState.FAILED_BROKEN
                        || dinfo.getState() == TaskState.DELETED) {
                    mApkDownloadManager.restartDownload(dinfo);
                } else {
                    mApkDownloadManager.resumeDownload(dinfo);
                }
            }
        });
        dialog.show();
    }

    /**
     * 显示提醒下载对话框
     * 
     * @param info
     *            应用相关数据
     */
    private void showOnWifiDialog(final AppDetail info) {
        NoWifiDialog dialog = new NoWifiDialog(mContext, R.style.MyDialog);
        dialog.setKnowBtnOnClickListener(new KnowBtnOnClickListener() {

            @Override
            public void onKnowClickListener(View v) {
                // The download is queued only if the user confirms; dismissing the dialog starts
                // nothing.
                addTaskToDownLoadList(info);
            }
        });
        dialog.show();
    }

    /**
     * 将应用添加进下载队列
     * 
     * @param info
     *            应用相关数据
     */
    private void addTaskToDownLoadList(final AppDetail info) {
        // The existing task is read before startDownload, so dinfo is whatever task this app had
        // before the new one was added.
        reportDownload(info);
        final DownloadTask dinfo = mApkDownloadManager
                .getDownloadTaskBySignCode("" + info.getAppId());
        mApkDownloadManager.startDownload(Tools.createDownloadInfo(info, 0));
        // 延迟500毫秒后暂停已有的下载任务
        new Thread() {
            @Override
            public void run() {
                try {
                    // An interrupt only prints the stack trace and skips the rest of the wait; the
                    // stop below still runs.
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (dinfo != null) {
                    mApkDownloadManager.stopDownload(dinfo);
                }
            }
        }.start();
    }

    /**
     * 用于统计
     * 
     * @param info
     *            应用相关数据
     */
    public void reportDownload(AppDetail info) {
        // Sent as the analytics event "update_app" with the app id as its only parameter.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("app_id", "" + info.getAppId());
        MobclickAgent.onEvent(mContext, "update_app", map);
    }

    /**
     * 按下一键更新按钮后，将初始状态的更新应用添加进下载任务中
     */
    public void updateAll(){
        // Collects the names of apps already in the task list, each followed by a comma.
        final StringBuffer sbf = new StringBuffer("");
        List<AppDetail> mListData = mApkUpgradeManager.getUpdateAppDetails();
        // Example: with updates A (already a task) and B (not a task), B is started and the buffer
        // becomes "A,", which goes into the toast.
        for (AppDetail appDetail : mListData) {
            if (!mApkDownloadManager.isAppInTaskList("" + appDetail.getAppId())) {
                Log.d("updateAll", "应用:" + appDetail.getShowName() + ",添加到下载队列当中.");
                mApkDownloadManager.startDownload(Tools.createDownloadInfo(
                        appDetail, 9000000));
            } else {
                sbf.append(appDetail.getShowName() + ",");
            }
        }
        // No toast when every app was newly queued, or when the activity is gone or finishing.
        if (!"".equals(sbf.toString())&& isInActivity()) {
            PadaToast.show(getActivity(), sbf.toString()
                    + getString(R.string.is_in_downloadtask_list));
        }
        ((AppManageActivity) getActivity()).refreshDownListFragment();
    }

    /**
     * 下载进度更新时，通知界面刷新对应应用的进度
     */
    public void onUpdateTaskProgress(DownloadTask dt) {
        // Updates are dropped while the fragment is hidden, detached or its adapter is not yet
        // built.
        if (isInActivity() && dt != null && mAdapter != null&& isVisible()) {
            Message msg = Message.obtain();
            msg.what = 3;
            msg.obj = dt;
            mHandler.sendMessage(msg);
        }
    }


    /**
     * 下载状态改变时，通知界面更新对应应用的下载状态
     */
    @Override
    public void onUpdateTaskState(DownloadTask dt) {
        if (isInActivity() && dt != null && mAdapter != null&& isVisible()) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = dt;
            mHandler.sendMessage(msg);
        }

    }

    /**
     * 下载任务列表变化时，界面更新
     */
    @Override
    public void onUpdateTaskList(Object dt) {
        // A change to the task list only needs a full rebind, so an empty message is enough.
        if (isInActivity() && mAdapter != null&& isVisible()) {
            mHandler.sendEmptyMessage(2);
        }

    }

    /**
     * 安装完毕后，更新对应列表事件界面刷新
     */
    @Override
    public void apkInstallFinish(DownloadTask dt) {
        // obtainMessage fills in MSG_INSTALL_FINISH and the task as the message's what and obj.
        if (dt != null && isInActivity() && mAdapter != null&& isVisible()) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_INSTALL_FINISH,
                    dt));
        }
    }


    /**
     * 应用更新item
     */
    private class UpdateAdapter extends BaseAdapter implements
            IUpdateSingleView<String> {

        private final LayoutInflater inflater;
        /**
         * A copy refreshed from ApkUpgradeManager in the constructor and on every
         * notifyDataSetChanged; it is never edited directly.
         */
        private final List<AppDetail> mListData = new ArrayList<AppDetail>();
        // 应用appId与应用View映射的map集合
        protected HashMap<String, View> mViewMap = new HashMap<String, View>();

        /**
         * Reads mApkUpgradeManager from the enclosing fragment, so it must be built after onCreate
         * assigns that manager.
         */
        public UpdateAdapter(Context context) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mListData.clear();
            mListData.addAll(mApkUpgradeManager.getUpdateAppDetails());
        }

        @Override
        public int getCount() {
            return mListData.size();
        }

        @Override
        public Object getItem(int position) {
            return mListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they change when the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Recycled rows reuse their ViewHolder from the tag; only new rows inflate and look up
            // their child views.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.update_list_item, null);
                holder = new ViewHolder();
                bindView(convertView, holder);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 存放绑定数据
            if (mListData != null && mListData.size() > 0) {
                // The row is registered under its app id before binding. Because rows are
                // recycled, one view can end up mapped under several ids.
                setViewForSingleUpdate(String.valueOf(mListData.get(position).getAppId()), convertView);
                bindData(holder, mListData.get(position));
            }

            return convertView;
        }

        private void bindView(View view, ViewHolder holder) {

            holder.appicon = (RoundCornerImageView) view.findViewById(R.id.app_icon);
            holder.appname = (TextView) view.findViewById(R.id.app_name);
            holder.oldVersionName = (TextView) view
                    .findViewById(R.id.old_version);
            holder.newVersionName = (TextView) view
                    .findViewById(R.id.new_version);
            holder.updatebtn = (ProgressButton) view.findViewById(R.id.update_btn);
            holder.upgradeinfo = (TextView) view
                    .findViewById(R.id.upgrade_info);
        }

        private void bindData(ViewHolder holder, AppDetail info) {

            ImageLoader.getInstance().displayImage(info.getIconUrl(),
                    holder.appicon, DisplayOptions.optionsIcon);

            holder.appname.setText(info.getShowName());

            holder.oldVersionName.setText(mApkInstalledManager
                    .getInstallVersionNameByPackageName(info.getPackName()));

            holder.newVersionName.setText(info.getVerName());

            // The tag set on this button further down is what the shared listener and the
            // single-row updates read.
            holder.updatebtn.setOnClickListener(mUpdateClickListener);

            // Default text and background for every rebind; a recycled row's earlier state is
            // reset before the task state is applied.
            holder.updatebtn.setText(getString(R.string.app_upgrade));
            holder.updatebtn.setBackgroundResource(R.drawable.pls_button_green_edit);

            // A null or empty description falls back to the no-details string.
            if (info.getUpdateDesc() == null
                    || "".equals(info.getUpdateDesc())) {
                holder.upgradeinfo.setText(getString(R.string.no_upgrade_details));
            } else {
                holder.upgradeinfo.setText(info.getUpdateDesc());
            }

            holder.updatebtn.setTag(info);
            DownloadTask dinfo = mApkDownloadManager
                    .getDownloadTaskBySignCode(String.valueOf(info.getAppId()));
            if (dinfo != null) {
                // With no task, the row shows NOTSTART and its own label text.
                holder.updatebtn.setState(dinfo.getState());
            } else {
                holder.updatebtn.setState(TaskState.NOTSTART);
                holder.updatebtn.setText("更新");
            }
        }

        @Override
        public void notifyDataSetChanged() {
            // Every notify reloads the rows first, so removals made in ApkUpgradeManager show up
            // on the next layout.
            mListData.clear();
            mListData.addAll(mApkUpgradeManager.getUpdateAppDetails());
            super.notifyDataSetChanged();
        }

        public void updateDownloadState(DownloadTask di) {
            // The mapped view may now show another app after recycling, so the button's AppDetail
            // is checked against both package and app id before its state is changed.
            View view = getViewByKey(di.signCode);
            if (view != null) {
                ViewHolder holder = (ViewHolder) view.getTag();
                AppDetail item = (AppDetail) holder.updatebtn
                        .getTag();
                if (di.packageName.equals(item.getPackName())
                        && di.signCode.equals(String.valueOf(item
                                .getAppId()))) {
                    holder.updatebtn.setState(di.getState());
                }
            }
        }

        public void updateProgress(String appId, String packagename,
                                   int dlsize, int totalsize) {
            // The same recycling check as updateDownloadState, so a reused row never shows another
            // app's progress.
            View view = getViewByKey(appId);
            if (view != null) {
                ViewHolder holder = (ViewHolder) view.getTag();
                AppDetail item = (AppDetail) holder.updatebtn.getTag();
                if (packagename.equals(item.getPackName())
                        && appId.equals(String.valueOf(item.getAppId()))) {
                    // For example, 2,500,000 of 10,000,000 gives 25. Progress is left unchanged
                    // while totalsize is 0.
                    if (totalsize > 0) {
                        // Division is done in double so that a partial download does not truncate
                        // to 0 before the multiply by 100.
                        int percent = (int) (((double) dlsize) / ((double) totalsize) * 100);
                        holder.updatebtn.setProgress(percent);
                    }
                }
            }
        }

        @Override
        public View getViewByKey(String key) {
            // Returns null for an app id whose row has never been bound.
            View view = mViewMap.get(key);
            return view;
        }

        @Override
        public void setViewForSingleUpdate(String key, View view) {
            if (null != view) {
                // A null view is ignored, so no null value is put in the map.
                mViewMap.put(key, view);
            }
        }

        @Override
        public void removeViewForSingleUpdate(View view) {
        }

        @Override
        public void removeViewForSingleUpdate(String key) {
            // Unused here, but kept by the single-view interface.
            mViewMap.remove(key);
        }

        class ViewHolder {
            public RoundCornerImageView appicon;
            public TextView appname;
            public TextView oldVersionName;
            public TextView newVersionName;
            public ProgressButton updatebtn;
            public TextView upgradeinfo;
        }
    }

}
