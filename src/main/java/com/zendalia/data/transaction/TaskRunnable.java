/*
 * Runs one HttpTask on a thread that RequestTask starts. The owner is kept, but run() only calls
 * execute().
 */
package com.zendalia.data.transaction;

import com.zendalia.data.http.HttpTask;

class TaskRunnable implements Runnable {

	final RequestTask owner;
	final HttpTask task;

	TaskRunnable(RequestTask owner, HttpTask task) {
		this.owner = owner;
		this.task = task;
	}

	@Override
	public void run() {
		task.execute();
	}
}
