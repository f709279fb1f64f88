/*
 * Sends the daily active report and applies the settings the server returns. The constructor
 * samples StartTimeCache.isNewDay once, and start() hands the request to RequestTask only if that
 * was true. When the JSON reply has "succ", the day is marked as sent first. The upload switch and
 * interval then go to InstalledAppController, and the resource update interval and probability go
 * to UpdateSettings. Errors and network failures are only logged.
 */
package com.zendalia.data.c.starttime;

import android.content.Context;

import com.zendalia.data.http.HttpTask;
import com.zendalia.data.transaction.RequestTask;
import com.zendalia.data.c.apps.InstalledAppController;
import com.zendalia.data.util.Logger2;
import com.zendalia.data.util.Utils;
import com.zendalia.data.worker.UpdateSettings;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class StartTimeSendProcessor extends RequestTask {

	private static final Logger2 logger = Logger2
			.getLogger("HjSendStartTimeProcessor");
	private Context context = null;
	private String extraData = "";
	private boolean needsSend = false;
	private StartTimeCache startTimeCache = null;
	private InstalledAppController appsController = null;
	private UpdateSettings cacheConfig = null;

	public StartTimeSendProcessor(Context context,
			StartTimeCache startTimeCache, InstalledAppController intalledApp) {
		this.context = context;
		this.startTimeCache = startTimeCache;
		this.appsController = intalledApp;
		cacheConfig = UpdateSettings.getInstance(this.context);
		// This is evaluated once. TransactionProxy builds a new processor for each sendStartTime
		// call, so each call reads the current day.
		needsSend = this.startTimeCache.isNewDay();
	}

	@Override
	protected HttpTask createTask() {
		return new StartTimeSendTask(context);
	}

	@Override
	public void onSuccess(HttpResponse response) {
		JSONObject responseJson = Utils.responseToJson(response);
		if (responseJson.has("succ")) {
			logger.debug("sendStartTime OK~~~");
			if (startTimeCache != null) {
				// The day is marked before parsing. A reply with "succ" but missing fields still
				// counts as sent today.
				startTimeCache.markSentToday();
			}
			try {
				// getInt throws JSONException for a missing key. Values applied before the failure
				// stay committed. For example, without "interval" the switch is stored, but the
				// frequency and UpdateSettings stay as they were.
				int isUploadApps = responseJson.getInt("up_apps");
				appsController.setUploadSwitch(isUploadApps);

				// This is read as hours, which setUploadFrequency converts to milliseconds.
				int uploadFreq = responseJson.getInt("interval");
				appsController.setUploadFrequency(uploadFreq);

				int uploadNewResFreq = responseJson.getInt("new_res_interval");
				// parseFloat throws NumberFormatException for non-numeric text. That is not a
				// JSONException, so it is not caught here.
				float uploadNewResProbability = Float
						.parseFloat(responseJson.getString("new_res_probability"));
				cacheConfig.setUpdateFreq(uploadNewResFreq);
				cacheConfig.setUpdateProbability(uploadNewResProbability);
				
			} catch (JSONException e) {
				logger.error(e.toString());
			}
		} else {
			logger.warn("not really sendmonitorsucc!!!maybe network respond error!!!");
		}
	}

	@Override
	public void start() {
		if (needsSend) {
			super.start();
		} else {
			logger.warn("HjSendStartTimeProcessor no process,because today has send.");
		}
	}

	/**
	 * 错误信息回调函数
	 * 
	 */
	@Override
	public void onError(HttpResponse response) {
		String errorInfo = Utils.entityToString(response
				.getEntity());
		logger.warn("onErrorReceived. StatusCode = "
				+ response.getStatusLine().getStatusCode() + ";errorInfo = "
				+ errorInfo);
	}

	@Override
	public void onNetworkError() {
		logger.warn("onNetworkError");
	}

	
}
