/*
 * Base for request processors. A subclass supplies the HttpTask through createTask and receives
 * the results as the HttpCallback. Each start() call builds a fresh task and sets this object as
 * its callback. It then either submits the task to the dispatcher given through setDispatcher or,
 * when none is set, runs it on a new thread named after the task.
 */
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
	
	private TaskDispatcher dispatcher = null;

	private TaskCondition condition = new DefaultTaskCondition();

	/**
	 * 外部调用，发出一个请求
	 */
	public void start() {
		HttpTask taskSender = createTask();
		// The callback must be set before the task is submitted or run, so onSuccess, onError or
		// onNetworkError reach this processor.
		taskSender.setCallback(this);
		
		// 如果没有传入dispatcher，就开启后台线程运行
		if (dispatcher == null) {
			startTask(taskSender);
		} else {// 传回给dispatcher处理
			deliver(taskSender);
		}
	}

	/**
	 * 开启后台线程执行请求，线程名为任务名
	 */
	private void startTask(HttpTask taskSender) {
		Runnable taskRunnable = new TaskRunnable(this, taskSender);
		new Thread(taskRunnable, taskSender.getName())
				.start();
	}

	private void deliver(HttpTask taskSender) {
		if (dispatcher != null) {
			// The dispatcher is checked again here, so a null passed in never reaches submit.
			dispatcher.submit(taskSender);
		}
	}

	protected abstract HttpTask createTask();

	/**
	 * 设置dispatcher
	 */
	public void setDispatcher(TaskDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}
}
