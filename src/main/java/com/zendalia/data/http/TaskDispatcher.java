/*
 * Network state is checked only at submit time. Waiting tasks start only when onNetworkConnected
 * is called, and release discards them without running them.
 */
package com.zendalia.data.http;

import android.content.Context;

import com.zendalia.data.util.Predicate;
import com.zendalia.data.util.SyncQueue;
import com.zendalia.data.worker.JobExecutor;

/**
 * 任务分发器：有网络时每个任务在自己的后台线程里执行；没有网络时先排队，网络连上后再执行。
 */
public class TaskDispatcher extends JobExecutor {

	private Context context;
	private SyncQueue<HttpTask> waitingTasks = new SyncQueue<HttpTask>();

	public TaskDispatcher(Context context) {
		this.context = context.getApplicationContext();
	}

	public void submit(final HttpTask task) {
		if (NetworkUtils.isNetworkAvailable(context)) {
			startJob(task);
			return;
		}
		if (task.getType() == TaskType.updateold) {
			// 排队中的同名旧任务由新任务替换
			waitingTasks.removeIf(new Predicate<HttpTask>() {
				@Override
				public boolean test(HttpTask value) {
					// Names default to the task class's simple name, so this matches any waiting
					// task of the same class unless getTaskName is overridden.
					return value.getName().equals(task.getName());
				}
			});
		}
		waitingTasks.put(task);
	}

	public void onNetworkConnected() {
		// Starts every waiting task without checking the network again.
		while (waitingTasks.size() > 0) {
			startJob(waitingTasks.take());
		}
	}

	public void release() {
		waitingTasks.clear();
	}
}
