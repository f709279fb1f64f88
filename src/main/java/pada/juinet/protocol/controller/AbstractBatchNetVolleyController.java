/*
 * Sends several actions in one protobuf ReqPacket and hands the reply to the subclass. doRequest
 * first takes a snapshot of the expected response actions, then builds the packet from the
 * subclass's getters and posts it through a new AsyncHttpPostSessionVolley. The shared callback
 * parses the RspPacket and passes on the bodies only when rescode is 0 and the returned action
 * list matches the snapshot. A network error, a server error code, an action mismatch and
 * unparseable bytes all end in handleResponseError.
 */
package pada.juinet.protocol.controller;

import android.content.Context;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import pada.juinet.BaseDeviceInfo;
import pada.juinet.HttpSessionVolleyCallBack;
import pada.juinet.volley.AsyncHttpPostSessionVolley;

/**
 * 批量网络请求控制器: 一个包里带多个action及其请求Body, 回包的action与Body按请求顺序返回。
 * 包头与回包检查同 AbstractNetVolleyController。
 */
public abstract class AbstractBatchNetVolleyController {
	/**
	 * Shared by every controller in the process; the atomic counter gives concurrent requests
	 * different reqNo values.
	 */
	private static AtomicInteger mRequestSeq = new AtomicInteger(0);

	/**
	 * Built once in the constructor and registered on each new session that doRequest creates.
	 */
	private final HttpSessionVolleyCallBack mHttpSessionCallBack;

	/** 本次请求所期待的响应action, 在doRequest时取一次 */
	private List<String> mResponseActions = new ArrayList<String>();

	protected AbstractBatchNetVolleyController() {
		mHttpSessionCallBack = new HttpSessionVolleyCallBack() {
			@Override
			public void onSucceed(byte[] rspData, int backCode) {
				try {
					Packet.RspPacket resPacket = Packet.RspPacket.parseFrom(rspData);
					int resCode = resPacket.getRescode();
					if (resCode == 0) {
						List<String> actions = resPacket.getActionList();
						// List.equals compares element by element, so a reply of [b, a] to a
						// request expecting [a, b] fails, and so does a reply with one action
						// fewer.
						if (mResponseActions.equals(actions)) {//响应命令字正确
							// The bodies keep the reply's order, so the subclass pairs each body
							// with its action by index.
							handleResponseBody(resPacket.getParamsList(), actions, backCode);
						} else {//响应命令字错误
							handleResponseError(BaseProtocolListener.BASE_ERROR.ERROR_ACTION_MISMATCH,
									"Action from server is misMatch, reqAction:" + mResponseActions
									+ ",resAction:" + actions);
						}
					} else {//服务器返回错误信息
						handleResponseError(BaseProtocolListener.BASE_ERROR.ERROR_ACTION_FAIL,
								resPacket.getResmsg());
					}
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
					// Bytes that do not parse as an RspPacket end up here with the bad-packet
					// code.
					handleResponseError(BaseProtocolListener.BASE_ERROR.ERROR_BAD_PACKET,
							e.getMessage());
				}
			}

			@Override
			public void onError(int errCode, String strErr) {
				// Network errors pass through with the session's own code and message.
				handleResponseError(errCode, strErr);
			}
		};
	}

	/** 服务器URL */
	protected abstract String getServerUrl();

	/** CacheKey using for Volley caching */
	protected abstract String getCacheKey();

	/** 上下文 */
	protected abstract Context getContext();

	/** 请求action, 按顺序 */
	protected abstract Iterable<String> getRequestAction();

	/** 响应action, 与请求action一一对应 */
	protected abstract Iterable<String> getResponseAction();

	/** 请求消息体, 与请求action一一对应 */
	protected abstract Iterable<ByteString> getRequestBody();

	/** 请求的mask */
	protected abstract int getRequestMask();

	/** 客户端位置标识 */
	protected abstract int getClientPos();

	/** 是否使用volley缓存 */
	protected abstract boolean shouldCache();

	/** 处理响应包Body, 按请求顺序 */
	protected abstract void handleResponseBody(List<ByteString> responseBody,
			List<String> responseActions, int backCode);

	/** 错误处理 */
	protected abstract void handleResponseError(final int errCode, final String errMsg);

	public void doRequest() {
		// Rebuilt before each post, so the callback compares against the actions of the most
		// recent doRequest on this controller.
		mResponseActions = new ArrayList<String>();
		for (String action : getResponseAction()) {
			mResponseActions.add(action);
		}
		AsyncHttpPostSessionVolley session = new AsyncHttpPostSessionVolley(getServerUrl(),
				getContext(), getCacheKey(), shouldCache());
		session.registerCallBack(mHttpSessionCallBack);
		session.doPost(makePacket());
	}

	private byte[] makePacket() {
		Packet.ReqPacket.Builder builder = Packet.ReqPacket.newBuilder();
		builder.setMask(getRequestMask());
		builder.setUdi(BaseDeviceInfo.getudi(getContext()));
		// Actions and bodies are added in iteration order and matched by index, so
		// getRequestAction and getRequestBody must have the same length and order.
		builder.addAllAction(getRequestAction());
		builder.addAllParams(getRequestBody());
		builder.setReqNo(mRequestSeq.getAndIncrement());
		builder.setClientPos(getClientPos());
		// The clientVer field carries the app's package name.
		builder.setClientVer(getContext().getPackageName());
		return builder.build().toByteArray();
	}
}
