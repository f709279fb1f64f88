/*
 * One HTTP exchange run as a BackgroundJob. execute builds a GET or POST from the overridable URL
 * and entity hooks, lets the subclass set headers, sends it with a fresh client and routes the
 * result to the callback by status. The body is buffered before the client closes, so callbacks
 * can still read it. The name and TaskType feed TaskDispatcher, which uses them to replace waiting
 * tasks that have the same name.
 */
package com.zendalia.data.http;

import android.content.Context;

import com.zendalia.data.util.Utils;
import com.zendalia.data.worker.BackgroundJob;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

import java.io.IOException;

/**
 * 一次 HTTP 请求。子类给出地址、请求体、请求头、名称和类型；每一项都可以用下面两三个名字中的任意一个改写，
 * 基类按顺序转调到下一个名字。
 */
public abstract class HttpTask extends BackgroundJob {

	private HttpMethod method;
	/**
	 * If setCallback is never called, execute still sends the request but drops the result.
	 */
	private HttpCallback callback = null;

	/**
	 * The context is not stored.
	 */
	protected HttpTask(Context context, HttpMethod method) {
		this.method = method;
	}

	public void setCallback(HttpCallback callback) {
		this.callback = callback;
	}

	/**
	 * 请求地址
	 */
	protected String getUrl() {
		return buildUrl();
	}

	protected String buildUrl() {
		return null;
	}

	/**
	 * POST 请求的内容
	 */
	protected HttpEntity getEntity() {
		return buildEntity();
	}

	protected HttpEntity buildEntity() {
		return null;
	}

	/**
	 * 发送前设置请求头等
	 */
	protected void prepareRequest(HttpUriRequest request) {
		configureRequest(request);
	}

	protected void configureRequest(HttpUriRequest request) {
		setHeaders(request);
	}

	protected void setHeaders(HttpUriRequest request) {
	}

	/**
	 * 任务名称，也用作线程名
	 */
	@Override
	public String getName() {
		return getTaskName();
	}

	public String getTaskName() {
		// Two instances of the same class share this name, which TaskDispatcher compares when
		// replacing queued tasks.
		return getClass().getSimpleName();
	}

	protected TaskType getType() {
		return getTaskType();
	}

	protected TaskType getTaskType() {
		return getRequestType();
	}

	protected TaskType getRequestType() {
		// With addnew, a queued task waits alongside any others; override the chain to return
		// updateold so a new task replaces a waiting one with the same name.
		return TaskType.addnew;
	}

	/**
	 * 在当前线程发出请求：2xx 交给 onSuccess，其他状态交给 onError，没有应答时调 onNetworkError。
	 * HttpClient 按系统属性（http.proxyHost 等）设置代理。
	 */
	@Override
	public void execute() {
		HttpUriRequest request;
		if (method == HttpMethod.Post) {
			HttpPost post = new HttpPost(getUrl());
			post.setEntity(getEntity());
			request = post;
		} else {
			request = new HttpGet(getUrl());
		}
		prepareRequest(request);

		HttpResponse response = null;
		// 只注册 http：内容接口都是 http，而 Android 自带的旧 org.apache.http.conn.ssl 类与 HttpClient 的 SSL 工厂冲突
		CloseableHttpClient client = HttpClientBuilder.create().useSystemProperties()
				.setConnectionManager(new BasicHttpClientConnectionManager(
						RegistryBuilder.<ConnectionSocketFactory>create()
								.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.build();
		// Each execute builds and closes its own client and connection manager, so tasks running
		// on different threads share no connection.
		try {
			response = client.execute(request);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// 连接关闭后回调仍能读出内容
				response.setEntity(new BufferedHttpEntity(entity));
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Any IO failure, including one while buffering the body, sends the task down the
			// network-error path.
			response = null;
		} finally {
			// Closed in finally on both outcomes; buffering the entity beforehand keeps the
			// response readable after this.
			Utils.closeQuietly(client);
		}

		if (callback == null) {
			return;
		}
		if (response == null) {
			callback.onNetworkError();
		} else if (response.getStatusLine().getStatusCode() / 100 == 2) {
			callback.onSuccess(response);
		} else {
			callback.onError(response);
		}
	}
}
