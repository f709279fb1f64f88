/*
 * Keeps a process-wide registry of download tasks in two collections: a list of every task and a
 * map keyed by signCode. It saves them through the database adapter. getInstance builds the single
 * instance on its first call. LoadAllTaskFromDB refills the registry from stored rows,
 * saveTaskToDB and saveAllTaskToDB write tasks back on background threads, and removeTask removes
 * a task from both collections and deletes its row. Most methods synchronize on the manager, and
 * changes to the list and map also hold removelock, which the bulk-save thread holds while it
 * iterates.
 */
package pada.juidownloadmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import pada.util.LogUtils;
import pada.juidownloadmanager.DownloadTask.TaskState;
import pada.juidownloadmanager.db.JuiDownloadManagerDbAdapter;
import pada.juidownloadmanager.entry.DownloadInfo;
import pada.juidownloadmanager.utils.ThreadTask;

public class DownloadTaskManager {

	@SuppressWarnings("unused")
	private Context mContext;
	// 以下两个集合保持相同内容
	private final Map<String, DownloadTask> mAppid2DownloadInfoMap = new ConcurrentHashMap<String, DownloadTask>();
	/**
	 * Keeps insertion order; getTaskList returns this same object, not a copy.
	 */
	private final ArrayList<DownloadTask> mDownloadInfoList = new ArrayList<DownloadTask>();
	/**
	 * Guards list changes against SaveDataToDBRunnable, which iterates the list on its own thread
	 * without holding the manager's monitor.
	 */
	private final Object removelock = new Object();
	private JuiDownloadManagerDbAdapter mDbAdapter;
	/**
	 * Finished tasks whose file was missing at load time; LoadAllTaskFromDB fills it and
	 * clearNotFileTasks deletes their rows.
	 */
	private final ArrayList<DownloadTask> mFileNotExistDownloadInfoList = new ArrayList<DownloadTask>();
	private static DownloadTaskManager mDownloadTaskManager;
	
	public interface DownloadTaskManagerListener {
		void addTask(DownloadTask info);
		void delTask(DownloadTask info);
	}
	private DownloadTaskManager(Context context) {
		mContext = context;
		if(mDbAdapter == null) {
			mDbAdapter = new JuiDownloadManagerDbAdapter(context);
		}
	}
	
	/**
	 * The context given on later calls is ignored once the instance exists.
	 */
	public static DownloadTaskManager getInstance(Context mContext)   
	{   
		if (mDownloadTaskManager == null)   
		{   
			mDownloadTaskManager = new DownloadTaskManager(mContext);   
		}   
		return mDownloadTaskManager;   
	} 

	/**
	 * Copies the DownloadInfo fields into a new task with progress 0 and state PREPARING; the save
	 * path and handler stay null, and the task is not registered.
	 */
	public static DownloadTask createTask(DownloadInfo downloadinfo) {
		if (downloadinfo == null) {
			LogUtils.e("downloadinfo is null!");
			return null;
		}
		DownloadTask dinfo = new DownloadTask();
		dinfo.appName = downloadinfo.appName;
		dinfo.packageName = downloadinfo.packageName;
		dinfo.signCode = downloadinfo.signCode;
		dinfo.appIconURL = downloadinfo.appIconURL;
		dinfo.progress = 0;
		dinfo.setState(DownloadTask.TaskState.PREPARING);
		dinfo.nFromPos = downloadinfo.nFromPos;
		
		dinfo.appDownloadURL = downloadinfo.appDownloadURL;
		dinfo.packId = downloadinfo.packId;
		dinfo.fileLength = downloadinfo.fileLength;
		dinfo.verCode = downloadinfo.verCode;
		dinfo.verName = downloadinfo.verName;
		
		dinfo.installType = downloadinfo.installType;
		dinfo.downloadType = downloadinfo.downloadType;
		dinfo.ext1 = downloadinfo.ext1;
		dinfo.ext2 = downloadinfo.ext2;
		dinfo.ext3 = downloadinfo.ext3;
		dinfo.ext4 = downloadinfo.ext4;
		dinfo.ext5 = downloadinfo.ext5;
		
		return dinfo;
	}

	public synchronized boolean addNewTask(DownloadTask di) {
		if (di == null)
			return false;
		// Rejects the task if any listed task has the same non-null signCode; a task with a null
		// signCode never matches, so such tasks can be added repeatedly, though only to the list.
		for(int i=0;i<mDownloadInfoList.size();i++) {
			if(mDownloadInfoList.get(i).signCode != null && mDownloadInfoList.get(i).signCode.equals(di.signCode))
				return false;
		}
		synchronized (removelock) {
			mDownloadInfoList.add(di);
			if (di.signCode != null && !di.signCode.isEmpty()) {
				LogUtils.d("addNewTask,di.signCode ="+di.signCode);
				mAppid2DownloadInfoMap.put(di.signCode, di);
			}
		}
		Log.d("DownloadTask","mAppid2DownloadInfoMap.size()="+mAppid2DownloadInfoMap.size());
		return true;
	}

	public synchronized DownloadTask getTask(String packageName) {
		// Searches only the map, so tasks without a signCode are never found; returns the first
		// package match in map iteration order.
		for (DownloadTask dinfo : mAppid2DownloadInfoMap.values()) {
			if(dinfo.packageName.equals(packageName))
				return dinfo;
		}
		return null;
	}
	
	/**
	 * 根据下载的唯一标识,获取下载任务对象
	 */
	public synchronized DownloadTask getTaskBySignCode(String signCode) {
		LogUtils.d("mAppid2DownloadInfoMap.size="+mAppid2DownloadInfoMap.size()+",signCode="+signCode);
		for (DownloadTask dinfo : mAppid2DownloadInfoMap.values()) {
			LogUtils.d("dinfo.signCode ="+dinfo.signCode+",signCode="+signCode);
			if(dinfo.signCode.equals(signCode))
				return dinfo;
		}
		return null;
	}

	public synchronized void removeTask(DownloadTask dinfo) {
		synchronized (removelock) {
			// contains and remove use DownloadTask.equals, so this removes the first listed task
			// with the same signCode, even if it is a different object.
			if (mDownloadInfoList.contains(dinfo))
				mDownloadInfoList.remove(dinfo);
			else {
				LogUtils.e("dinfo isnot in list=" + dinfo);
			}
			// The database row is deleted only when the map held the signCode.
			if (dinfo.signCode != null && mAppid2DownloadInfoMap.containsKey(dinfo.signCode)) {
				mAppid2DownloadInfoMap.remove(dinfo.signCode);
			mDbAdapter.delete(dinfo.signCode);
			} else {
				LogUtils.e("dinfo is not in map=" + dinfo);
			}
		}
	}

	public synchronized boolean isAppInList(String signCode) {
		for (DownloadTask dinfo : mAppid2DownloadInfoMap.values()) {
			if(dinfo.signCode.equals(signCode))
				return true;
		}
		return false;
	}

	public List<DownloadTask> getTaskList() {
		return mDownloadInfoList;
	}

	/**
	 * Moves every INSTALLING task back to SUCCEEDED; other states are left unchanged.
	 */
	public void batchUpdateTasksState() {
		for (DownloadTask dinfo : mDownloadInfoList) {
			if (dinfo.getState() == DownloadTask.TaskState.INSTALLING) {
				dinfo.setState(DownloadTask.TaskState.SUCCEEDED);
			}
		}
	}
	
	/**
	 * Counts only LOADING tasks, unlike getDownloadingCount, which also counts the queued states.
	 */
	public int getDownloadingTaskCount() {
		int i=0;
		for(DownloadTask dinfo : mDownloadInfoList) {
			if(dinfo.getState() == DownloadTask.TaskState.LOADING)
				i++;
		}
		return i;
	}

	public synchronized void LoadAllTaskFromDB() {
		// Cleared first so that the list reflects only the current load.
		mFileNotExistDownloadInfoList.clear();
		final Cursor c = mDbAdapter.queryAll();
		if(c!=null && c.getCount()> 0){
			if (c.moveToFirst()) {
			    while (!c.isAfterLast()) {
			    	DownloadTask info = createTaskFromCursor(c);
					// Rows without a save path are skipped entirely and are neither registered nor
					// set aside.
					if (info.fileSavePath != null) {
						File file = new File(info.fileSavePath);
						// A SUCCEEDED task whose file is gone is marked DELETED and set aside
						// instead of being registered.
						if ((info.getState() == TaskState.SUCCEEDED)
								&& !file.exists()) {
							info.resetForDeleted();
							mFileNotExistDownloadInfoList.add(info);
						} else {
							// File.length() gives 0 for a missing file, so a stopped task whose
							// partial file has vanished restarts its count at 0.
							info.setProgress(file.length());
							addNewTask(info);
						}
					}
			        c.moveToNext();
			    }
			}
		}
		if(c!=null) {
			c.close();
		}
	}
	
	/**
	 * Deletes the rows but leaves mFileNotExistDownloadInfoList as it is.
	 */
	public synchronized void clearNotFileTasks() {
		for (DownloadTask di : mFileNotExistDownloadInfoList) {
			if (di.signCode != null && !di.signCode.isEmpty()) {
				mDbAdapter.delete(di.signCode);
			}
		}
	}
	
	public synchronized void saveTaskToDB(final DownloadTask info) {
		// The task's fields are read when the runnable runs, not at this call, so changes made in
		// between are saved too.
		ThreadTask.postTask(new Runnable() {
			  @Override
			  public void run() {
				  // An existing row is updated; otherwise a new row is inserted.
				  if(isDownloadInfoExistInDB(info)) {
						if(info.signCode != null && !info.signCode.isEmpty()) {
							mDbAdapter.update(info.signCode, createContentValues(info));
						}
					} else {
						mDbAdapter.insert(createContentValues(info));
					}
			  }
		});
	}
	
	private synchronized boolean isDownloadInfoExistInDB(DownloadTask dinfo) {
		boolean result = false;
		Cursor c = null;
		// A null or empty signCode skips the query and yields false, so saveTaskToDB inserts such
		// tasks.
		if(dinfo.signCode != null && !dinfo.signCode.isEmpty()) {
			c = mDbAdapter.queryBySignCode(dinfo.signCode);
		}
		if(c!=null && c.getCount()> 0) {
			result = true;
		}
		if(c!=null)
			c.close();
		return result;
	}
	
	/**
	 * Keys must match the adapter's column names; the state is stored as its integer code, and
	 * nFromPos, packId and the speed fields are not stored.
	 */
	private static ContentValues createContentValues(DownloadTask dinfo) {
		ContentValues values = new ContentValues();
		values.put("sign_code", dinfo.signCode);
		values.put("local_path", dinfo.getFileSavePath());
		values.put("app_url", dinfo.getDownloadUrl());
		values.put("package_name", dinfo.packageName);
		values.put("app_name", dinfo.appName);
		values.put("icon_url", dinfo.appIconURL);
		values.put("total_size", dinfo.fileLength);
		values.put("download_size", dinfo.progress);
		values.put("state", dinfo.getState().value());
		values.put("ext1", dinfo.ext1);
		values.put("ext2", dinfo.ext2);
		values.put("ext3", dinfo.ext3);
		values.put("ext4", dinfo.ext4);
		values.put("ext5", dinfo.ext5);
		values.put("ver_code", dinfo.verCode);
		values.put("ver_name", dinfo.verName);
		values.put("install_type", dinfo.installType);
		values.put("download_type", dinfo.downloadType);
		return values;
	}
	
	private DownloadTask createTaskFromCursor(Cursor c) {
		DownloadTask info = new DownloadTask();
		// Reads by column position 1 to 18, so it depends on the column order of queryAll's
		// cursor; position 0 is not read.
		info.signCode = c.getString(1);
		info.fileSavePath = c.getString(2);
		info.appDownloadURL = c.getString(3);
		info.packageName = c.getString(4);
		info.appName = c.getString(5);
		info.fileLength = c.getLong(6);
		info.progress = c.getLong(7);
		info.appIconURL = c.getString(8);
		int nState = c.getInt(9);
		info.ext1 = c.getString(10);
		info.ext2 = c.getString(11);
		info.ext3 = c.getString(12);
		info.ext4 = c.getString(13);
		info.ext5 = c.getString(14);
		info.verCode = c.getInt(15);
		info.verName = c.getString(16);
		info.installType = c.getInt(17);
		info.downloadType = c.getInt(18);
		TaskState enState = TaskState.valueOf(nState);
    	// Any restored task in an in-progress or queued state becomes STOPPED, so no restored task
    	// looks active; INSTALLING becomes SUCCEEDED; all other states are kept.
    	switch (enState) {
	    	case STOPPED:
	    	case PREPARING:
	    	case WAITING:
	    	case STARTED:
	    	case LOADING:
	    	{
	    		enState = TaskState.STOPPED;
	    	}
	    	break;
	    	case INSTALLING: {
	    		// 安装中的任务改为下载完成
	    		enState = TaskState.SUCCEEDED;
	    	}
	    	break;
	    	default:
	    		break;
    	}
		info.setState(enState);
		return info;
	}
	
	private int getDownloadingCount() {
		int count = 0;
		// Counts tasks that are active or queued: LOADING, PREPARING, WAITING and STARTED.
		for (DownloadTask info : mDownloadInfoList) {
			if (info.getState() == TaskState.LOADING
					|| info.getState() == TaskState.PREPARING
					|| info.getState() == TaskState.WAITING
					|| info.getState() == TaskState.STARTED)
				count++;

		}
		return count;
	}
	
	public synchronized void saveAllTaskToDB() {
		// Passes the live list; the runnable holds removelock while iterating, so addNewTask and
		// removeTask wait until it finishes.
		new Thread(new SaveDataToDBRunnable(mDownloadInfoList)).start();
	}
	
	private class SaveDataToDBRunnable implements Runnable
	{
		private final List<DownloadTask> data;

		private SaveDataToDBRunnable(List<DownloadTask> mData) {
			data = mData;
		}

		public void run() {
			synchronized(removelock)  
			{
				if(data.size()>0) {
					for (DownloadTask info : data) {
						// Only updates existing rows; a task that was never inserted gets no row
						// here.
						updateRecord(info);
					}
				} else {
					LogUtils.e("no data to saveDataToDB");
				}
			}  
		}
		
		/**
		 * Returns the number of rows changed, which is 0 when no row has that signCode.
		 */
		private int updateRecord(DownloadTask info) {
			int updateRow = mDbAdapter.update(info.signCode, createContentValues(info));
			return updateRow;
		}
	}
	
	public void removeTaskByPackageName(String packName) {
		// Looks the task up through getTask, so only tasks present in the map can be removed this
		// way.
		DownloadTask task = getTask(packName);
		if(task!=null) {
			removeTask(task);
		}
	}
}
