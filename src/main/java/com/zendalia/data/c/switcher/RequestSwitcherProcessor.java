/*
 * Asks the server for the host switch through InitTimeSendTask and passes the integer "succ" from
 * the JSON reply to CloudSwitcherController, which stores it and may reset the base URL. On HTTP
 * errors or network failures nothing is stored, so the host type stored before stays in force.
 */
package com.zendalia.data.c.switcher;

import android.content.Context;

import com.zendalia.data.http.HttpTask;
import com.zendalia.data.transaction.RequestTask;
import com.zendalia.data.util.Logger2;
import com.zendalia.data.util.Utils;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestSwitcherProcessor extends RequestTask {
	private static final Logger2 logger = Logger2
			.getLogger("HjRequestSwitcherProcessor");
	private Context context = null;
	private CloudSwitcherController switcherController = null;

	public RequestSwitcherProcessor(Context context,
			CloudSwitcherController switcherController) {
		this.context = context;
		this.switcherController = switcherController;
	}

	@Override
	protected HttpTask createTask() {
		return new InitTimeSendTask(context);
	}

	@Override
	public void onSuccess(HttpResponse response) {
		JSONObject responseJson = Utils.responseToJson(response);

		try {
			// A missing or non-integer "succ" throws JSONException. That is caught below, and the
			// stored host type is left unchanged.
			int nSucc = responseJson.getInt("succ");
			// A null controller means the reply is parsed but not applied.
			if (switcherController != null) {
				switcherController.applyHostType(nSucc);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(HttpResponse response) {
		// The body is read only to build the log message. The status code comes from the status
		// line.
		String errorInfo = Utils.responseToString(response);
		logger.warn("onErrorReceived. StatusCode = "
				+ response.getStatusLine().getStatusCode() + ";errorInfo = "
				+ errorInfo);
	}

	@Override
	public void onNetworkError() {
		logger.warn("onNetworkError");
	}
}
