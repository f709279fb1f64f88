/*
 * Builds a protobuf request packet around a subclass's body, posts it over HTTP through a
 * Volley-backed session, and turns the reply into either a body callback or an error callback.
 * Subclasses supply the URL, actions, body, mask, context and caching choice, and doRequest
 * gathers them through makePacket and a fresh session on each call. Channel fields set by
 * initChnParams and a process-wide sequence counter are stamped into every packet. A reply reaches
 * handleResponseBody only when its action matches getResponseAction.
 */
package pada.juinet.protocol.controller;

import android.content.Context;
import android.util.Log;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.concurrent.atomic.AtomicInteger;

import pada.juinet.BaseDeviceInfo;
import pada.juinet.HttpSessionVolleyCallBack;
import pada.juinet.volley.AsyncHttpPostSessionVolley;

/**
 * 基于HTTP协议的网络请求控制器抽象类,将网络请求抽象为以下几个部分的处理: 
 * 1.根据特定业务填充请求Header字段并序列化Header; 
 * 2.根据特定业务填充请求Body字段并序列化Body; 
 * 3.获取Request对象; 
 * 4.提交Http POST请求到Server端更新数据; 
 * 5.解析Http回包; 
 * 6.异常处理; 
 * 7.网络请求回调
 */
public abstract class AbstractNetVolleyController {
	/**
	 * Shared by every controller instance in the process. Each built packet takes the current
	 * value and bumps it, so requests get 0, 1, 2 and so on, wrapping to negative past
	 * Integer.MAX_VALUE.
	 */
	private static AtomicInteger mRequestSeq = new AtomicInteger(0);

	private final HttpSessionVolleyCallBack mHttpSessionCallBack;
	private AsyncHttpPostSessionVolley mSession;
	private final String TAG = "AbstractNetVolleyController";
	
	/**
	 * These stay 0 unless initChnParams runs before doRequest, because makePacket reads them at
	 * send time.
	 */
	private int chnNo = 0;
	private int chnPos = 0;
	private int clientId = 0;
	
	protected AbstractNetVolleyController() {
		// The callback is created once per controller and reused by every session that doRequest
		// creates.
		mHttpSessionCallBack = new HttpSessionVolleyCallBack() {
			@Override
			public void onSucceed(byte[] rspData, int backCode) {//返回串
				try {
					Packet.RspPacket resPacket = Packet.RspPacket.parseFrom(rspData);//解析
					int resCode = resPacket.getRescode();//取返回码
					// Rescode 0 means success. Only then is the first action compared and the
					// first params entry handed on, with the HTTP status as backcode.
					if (resCode == 0) {
						String action = resPacket.getAction(0);
						if (action.equals(getResponseAction())) {//响应命令字正确
							handleResponseBody(preHandleResponseBody(
									resPacket.getParams(0), resPacket.getMask()), backCode);
						} else {//响应命令字错误
							handleResponseError(BaseProtocolListener.BASE_ERROR.ERROR_ACTION_MISMATCH, 
									"Action from server is misMatch, reqAction:" + getRequestAction()
									+ ",resAction:" + action);
						}
					} else {//服务器返回错误信息
						// A nonzero rescode reports ERROR_ACTION_FAIL with the server's own
						// message instead of the body.
						String msg = resPacket.getResmsg();
						handleResponseError(BaseProtocolListener.BASE_ERROR.ERROR_ACTION_FAIL, msg);
					}

				} catch (InvalidProtocolBufferException e) {
					// Unparseable bytes become ERROR_BAD_PACKET, so subclasses see protocol
					// failures through the same error hook as transport failures.
					e.printStackTrace();
					handleResponseError(BaseProtocolListener.BASE_ERROR.ERROR_BAD_PACKET,
							e.getMessage());
				}
			}

			@Override
			public void onError(int errCode, String strErr) {
				// Transport failures pass the session's status code through unchanged.
				handleResponseError(errCode, strErr);
			}
		};
	}

	/**
	 * 初始化会话公共参数 
	 * @param chnNo {int 渠道号}
	 * @param chnPos {int 渠道位置}
	 * @param clientId {int 客户id}
	 */
	public void initChnParams(int chnNo, int chnPos, int clientId) {
		this.chnNo = chnNo;
		this.chnPos = chnPos;
		this.clientId = clientId;
	}

	/** 服务器URL */
	protected abstract String getServerUrl();

	/** CacheKey using for Volley caching */
	protected abstract String getCacheKey();

	/** 上下文 */
	protected abstract Context getContext();

	/** 请求action */
	protected abstract String getRequestAction();

	/** 响应action */
	protected abstract String getResponseAction();

	/** 请求消息体 */
	protected abstract ByteString getRequestBody();

	/** 请求的mask */
	protected abstract int getRequestMask();

	/** 客户端位置标识 */
	protected abstract int getClientPos();

	/** 是否使用volley缓存 */
	protected abstract boolean shouldCache();

	/** 处理响应包Body */
	protected abstract void handleResponseBody(final ByteString responseBody, int backcode);

	/** 错误处理 */
	protected abstract void handleResponseError(final int errCode, final String errMsg);

	/**
	 * Null until the first doRequest; after that, it is the session of the latest request.
	 */
	public AsyncHttpPostSessionVolley getSession() {
		return mSession;
	}

	public void doRequest() {
		// A new session per call means repeated doRequest calls send independent requests. The
		// callback must be registered before doPost so the reply has somewhere to go.
		mSession = new AsyncHttpPostSessionVolley(getServerUrl(), getContext(), getCacheKey(), shouldCache());
		mSession.registerCallBack(mHttpSessionCallBack);
		mSession.doPost(makePacket());
	}

	private byte[] makePacket() {
		Packet.ReqPacket.Builder builder = Packet.ReqPacket.newBuilder();
		builder.setMask(getRequestMask());
		// The request carries the device id, one action and one params entry. The reply is read
		// back at index 0 of the matching repeated fields.
		builder.setUdi(getDeviceInfo(getContext()));
		builder.addAction(getRequestAction());
		builder.addParams(preHandleRequestBody(getRequestBody()));
		builder.setReqNo(getRequestSequence());
		
		builder.setChnNo(chnNo);
		builder.setChnPos(chnPos);
		builder.setClientId(clientId);
		builder.setClientPos(getClientPos());
		// The client version field carries the app's package name.
		builder.setClientVer(getContext().getPackageName());
		
		Log.d(TAG, "packet" + builder.build().toByteString());
		return builder.build().toByteArray();
	}

	/**
	 * Returns the body unchanged for every mask, so the params sent are exactly getRequestBody's
	 * bytes.
	 */
	private ByteString preHandleRequestBody(ByteString origin) {
		ByteString result = origin;
		if(2==(getRequestMask() | 0xFF)){
		}
		if(1==(getRequestMask() | 0xFF)){
		}
		
		return result;
	}
	
	/**
	 * Returns the reply params as received and ignores the mask.
	 */
	private ByteString preHandleResponseBody(ByteString origin, int mask) {
		return origin;
	}
	
	private String getDeviceInfo(Context mContext) {
		return BaseDeviceInfo.getudi(mContext);
	}

	private int getRequestSequence() {
		return mRequestSeq.getAndIncrement();
	}

}
