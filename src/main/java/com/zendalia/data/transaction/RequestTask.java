package com.zendalia.data.transaction;

import com.zendalia.data.http.DefaultTaskCondition;
import com.zendalia.data.http.HttpCallback;
import com.zendalia.data.http.HttpTask;
import com.zendalia.data.http.TaskCondition;
import com.zendalia.data.http.TaskDispatcher;

/**
 * 请求任务的抽象类
 */
public abstract class RequestTask implements HttpCallback {
	
	private TaskDispatcher listener = null;

	private TaskCondition handler = new DefaultTaskCondition();

	/**
	 * 外部调用，发出一个请求
	 */
	public void start2() {
		// Each call builds a new HttpTask, so one processor can send more than once.
		HttpTask taskSender = createTask();
		// The callback is set before dispatch, so the response always reaches this object's
		// onSuccess/onError.
		taskSender.setCallback(this);
		
		// 如果没有传入listener，就开启后台线程运行
		if (listener == null) {
			startTask(taskSender);
		} else {// 传回给Listener处理
			deliver(taskSender);
		}
	}

	/**
	 * 开启后台线程执行请求，线程名为任务名
	 */
	private void startTask(HttpTask taskSender) {
		// With no dispatcher, every call starts a new thread, named by HttpTask.getName().
		Runnable taskRunnable = new TaskRunnable(this, taskSender);
		new Thread(taskRunnable, taskSender.getName())
				.start();
	}

	private void deliver(HttpTask taskSender) {
		if (listener != null) {
			listener.submit(taskSender);
		}
	}

	protected abstract HttpTask createTask();

	/**
	 * 设置Listener
	 */
	public void setListener(TaskDispatcher listener) {
		this.listener = listener;
	}
}
