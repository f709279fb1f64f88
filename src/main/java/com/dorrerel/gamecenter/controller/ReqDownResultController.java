/*
 * Reports the outcome of one app package download to the server and tells a listener whether the
 * server accepted the report. The report holds the app id, package id, result code and remark, and
 * optionally the time taken and the download speed. This controller extends AbstractNetController
 * rather than the Volley variant. Its handleResponseBody receives only the body, with no backCode,
 * and it defines no cache methods. The success callback carries no data, and the context comes
 * from App.getAppContext.
 */
package com.dorrerel.gamecenter.controller;

import android.content.Context;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.dorrerel.gamecenter.App;
import com.dorrerel.gamecenter.net.ServerUrl;
import com.dorrerel.gamecenter.protocol.Apps3;
import com.dorrerel.gamecenter.utils.Logger;

import pada.juinet.protocol.controller.AbstractNetController;

public class ReqDownResultController extends AbstractNetController {
	
	private static final String TAG = ReqDownResultController.class.getName();
	private ProtocolListener.ReqDownResultListener mListener = null;
	private int appId;
	private int packId;
	private int downloadRes;
	private String remark;
	private String timeConsume;
	private String downloadSpeed;
	
	
	/**
	 * Stays 0 unless setClientPos is called before the request goes out.
	 */
	private int clientPos;



	/**
	 * The short form sets time and speed to empty strings rather than null, so getRequestBody can
	 * always hand them to protobuf string setters, which reject null.
	 */
	public ReqDownResultController(int appid, int packid, int downloadres, String remarks,
			ProtocolListener.ReqDownResultListener listener) {
		mListener = listener;
		appId = appid;
		packId = packid;
		downloadRes = downloadres;
		remark = remarks;
		timeConsume = "";
		downloadSpeed = "";
		
		
	}
	
	/**
	 * All four string arguments go straight into protobuf string setters, so none of them may be
	 * null.
	 */
	public ReqDownResultController(int appid, int packid, int downloadres, String remarks,String timeconsume,String downloadspeed,
			ProtocolListener.ReqDownResultListener listener) {
		mListener = listener;
		appId = appid;
		packId = packid;
		downloadRes = downloadres;
		remark = remarks;
		timeConsume = timeconsume;
		downloadSpeed = downloadspeed;
	}

	@Override
	protected ByteString getRequestBody() {
		Apps3.ReqDownRes.Builder builder = Apps3.ReqDownRes.newBuilder();
		builder.setAppId(appId);
		builder.setPackId(packId);
		builder.setDownloadRes(downloadRes);
		builder.setRemark(remark);
		builder.setTimeConsume(timeConsume);
		builder.setDownloadSpeed(downloadSpeed);
		
		// This log line runs each time the body is built.
		Logger.i(TAG, "ReqDownRes request is start");		
		
		return builder.build().toByteString();
	}

	@Override
	protected int getRequestMask() {
		return 0;
	}

	@Override
	protected String getRequestAction() {
		return ProtocolListener.ACTION.ACTION_DOWN_RESULT;
	}

	@Override
	protected String getResponseAction() {
		return ProtocolListener.ACTION.ACTION_DOWN_RESULT_RESPONSE;
	}

	@Override
	protected void handleResponseBody(ByteString byteString) {
		if (mListener != null) {

			try {
				Apps3.RspDownRes resBody = Apps3.RspDownRes.parseFrom(byteString);
				int resCode = resBody.getRescode();

				// Rescode 0 triggers an argument-free success callback. Any other code sends the
				// server message to onReqFailed, and a parse failure is reported as a bad packet
				// through handleResponseError.
				if (resCode == 0) {
					mListener.onReqDownResultSucceed();
				} else {
					String resMsg = resBody.getResmsg();
					mListener.onReqFailed(resCode, resMsg);
				}				
			} catch (InvalidProtocolBufferException e) {
				//错误的数据包
				handleResponseError(ProtocolListener.ERROR.ERROR_BAD_PACKET, e.getMessage());
				e.printStackTrace();
			}
		}
		
	}

	@Override
	protected void handleResponseError(int errCode, String strErr) {
		// Reached both for network failures and for bad packets passed on from handleResponseBody.
		if (mListener != null) {
			//因为暂时无网络或其他网络错误
			mListener.onNetError(errCode, strErr);
		}
	}

	@Override
	protected String getServerUrl() {
		return ServerUrl.getServerUrlApp();
	}

	@Override
	protected int getClientPos() {
		return clientPos;
	}

	public void setClientPos(int clientpos) {
		clientPos = clientpos;
	}

	@Override
	protected Context getContext() {
		// The application context is used because the constructors take no context.
		return App.getAppContext();
	}

}
