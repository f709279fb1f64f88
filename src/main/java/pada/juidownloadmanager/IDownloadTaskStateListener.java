/*
 * Callbacks for a task's state, progress and task-list changes.
 */
package pada.juidownloadmanager;

public interface IDownloadTaskStateListener {
	
	void onUpdateTaskState(DownloadTask dinfo);
	void onUpdateTaskProgress(DownloadTask dinfo);
	void onUpdateTaskList(Object listeners);

}
