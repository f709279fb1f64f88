package pada.juinet;

/** 会话回调: 一次 HTTP POST 会话的结果 */
public interface HttpSessionVolleyCallBack {

	/** 收到回包; backCode 为 HTTP 状态码, 304 表示服务器数据未变 */
	void onSucceed(byte[] rspData, int backCode);

	/** 网络错误 */
	void onError(int errCode, String strErr);
}
