/*
 * Requests one video's detail and reports it to an optional listener. createTask builds the GET
 * task for the stored id, and createParser supplies a VideoDetailParser. The response callbacks
 * turn a parsed result or an error into onSuccess or onFailed. With no listener set, every
 * callback does nothing, so setListener must be called before the response arrives for the result
 * to be seen.
 */
package com.zendalia.data.content.raw.video;

import android.content.Context;

import com.zendalia.data.content.raw.ContentRequest;
import com.zendalia.data.content.raw.HjErrorResponseModel;
import com.zendalia.data.content.raw.ResponseParser;
import com.zendalia.data.content.raw.listener.IHjRequestItemDetailListener;
import com.zendalia.data.http.HttpTask;
import com.zendalia.data.util.ErrorCodes;

import org.apache.http.HttpResponse;

public class VideoDetailRequest extends ContentRequest<HjVideoDetail> {

	private Context context = null;
	private String videoId = "1";

	private IHjRequestItemDetailListener<HjVideoDetail> listener = null;

	public VideoDetailRequest(Context context, String videoId) {
		super();
		// Only the application context is kept, so the request does not hold on to a shorter-lived
		// context such as an Activity.
		this.context = context.getApplicationContext();
		this.videoId = videoId;
	}

	@Override
	protected HttpTask createTask() {
		return new VideoDetailTask(context, videoId);
	}

	public void setListener(IHjRequestItemDetailListener<HjVideoDetail> listener) {
		this.listener = listener;
	}

	@Override
	public void handleResponse(HttpResponse response) {
		if (listener != null) {
			HjVideoDetail hjVideoDetail = parser.parseResponse(response);
			if (hjVideoDetail != null) {
				listener.onSuccess(hjVideoDetail);
			} else {
				// A null parse result, which comes from an empty body, bad JSON or no "info" key,
				// is reported as a parse error together with the HTTP status.
				listener.onFailed(response.getStatusLine().getStatusCode(),
						ErrorCodes.errorParse, ErrorCodes.msgParseError);
			}
		}
	}

	@Override
	protected ResponseParser<HjVideoDetail> createParser() {
		return new VideoDetailParser();
	}

	@Override
	public void handleErrorResponse(HttpResponse response) {
		if (listener != null) {
			HjErrorResponseModel errorResponseModel = parser.parseError(response);
			if (errorResponseModel != null) {
				listener.onFailed(response.getStatusLine().getStatusCode(),
						errorResponseModel.errorCode, errorResponseModel.errorMessage);
			} else {
				listener.onFailed(response.getStatusLine().getStatusCode(), ErrorCodes.errorNetwork,
								ErrorCodes.msgNetworkError);
			}
		}
	}

	@Override
	public void onRequestFailed() {
		if (listener != null) {
			// No response exists here, so 0 is passed as the HTTP status.
			listener.onFailed(0, ErrorCodes.errorNetwork, ErrorCodes.msgNetworkError);
		}
	}
}
