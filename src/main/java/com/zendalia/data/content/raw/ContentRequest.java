/*
 * Base of content requests. execute creates the parser, asks the subclass for an HttpTask,
 * registers itself as that task's callback and hands the task to startJob. The task's outcome
 * arrives through three chains, one each for success, error status and no response, and each chain
 * ends in an empty hook that a subclass overrides.
 */
package com.zendalia.data.content.raw;

import com.zendalia.data.http.HttpCallback;
import com.zendalia.data.http.HttpTask;
import com.zendalia.data.worker.JobExecutor;

import org.apache.http.HttpResponse;

/**
 * 内容请求：execute() 建解析器和 HttpTask，在后台线程发出请求，结果回到下面的回调。子类对每个回调可用
 * 两三个名字中的任意一个改写，基类按顺序转调到下一个名字。
 */
public abstract class ContentRequest<T> extends JobExecutor implements HttpCallback {

	/**
	 * Null until execute runs.
	 */
	protected ResponseParser<T> parser = null;

	protected abstract ResponseParser<T> createParser();

	protected HttpTask createTask() {
		return createRequest();
	}

	protected HttpTask createRequest() {
		// A subclass must override this or createTask, because execute calls setCallback on
		// whatever is returned.
		return null;
	}

	public void execute() {
		// 在这里而不是构造时创建，子类的字段（如类型）此时已赋值
		parser = createParser();
		HttpTask task = createTask();
		// The callback is set before the job starts; otherwise HttpTask would send the request and
		// drop the result.
		task.setCallback(this);
		startJob(task);
	}

	/**
	 * 2xx 应答
	 */
	@Override
	public void onSuccessReceived(HttpResponse response) {
		onResponse(response);
	}

	public void onResponse(HttpResponse response) {
		handleResponse(response);
	}

	public void handleResponse(HttpResponse response) {
	}

	/**
	 * 非 2xx 应答
	 */
	@Override
	public void onErrorReceived(HttpResponse response) {
		onErrorResponse(response);
	}

	public void onErrorResponse(HttpResponse response) {
		handleErrorResponse(response);
	}

	public void handleErrorResponse(HttpResponse response) {
	}

	/**
	 * 没有拿到应答
	 */
	@Override
	public void onNetworkError() {
		onRequestFailed();
	}

	public void onRequestFailed() {
		onFailure();
	}

	public void onFailure() {
	}
}
