/*
 * Reports a package download to the server and only logs the outcome. createTask supplies a
 * SendDownloadInfoTask, and the three callbacks write debug or warning logs without returning
 * anything, so no caller waits on this request.
 */
package com.zendalia.data.download;

import android.content.Context;

import com.zendalia.data.http.HttpTask;
import com.zendalia.data.transaction.RequestTask;
import com.zendalia.data.util.Logger2;
import com.zendalia.data.util.Utils;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class SendDownloadInfoProcessor extends RequestTask {
	private static final Logger2 logger = Logger2.getLogger("HjSendDownloadInfoProcessor");
	
	private Context context = null;
	private String packageName = "";
	
	public SendDownloadInfoProcessor(Context context,String packageName){
		this.context = context;
		this.packageName = packageName;
	}
	@Override
	protected HttpTask createTask() {
		HttpTask task = new SendDownloadInfoTask(context,packageName);
		return task;
	}

	@Override
	public void onSuccessReceived(HttpResponse response) {
		JSONObject root = Utils.responseToJson(response);
		// The response counts as a success only if its JSON has a succ key; the key's value is not
		// read, so any value passes, even false.
		if(root.has("succ")){
			logger.debug("SendDownloadSuccess~");
		}else{
			logger.warn("not really sendDownloadSuccess!!!maybe network respond error!!!");
		}
	}

	@Override
	public void onErrorReceived(HttpResponse response) {
		// The error body is read only for the log line.
		String errorInfo = Utils.responseToString(response);
		int statusCode = response.getStatusLine().getStatusCode();
		logger.warn("onErrorReceived. StatusCode = " + statusCode + ";errorInfo = " + errorInfo);
		
	}
	@Override
	public void onNetworkError() {
		logger.warn("onNetworkError");
	}

}
