/*
 * Sends a self-update request that reports this app's package name, joined by "^" to an MD5 hex
 * fingerprint of its first signing certificate, along with its version name and code, and passes
 * the parsed reply to a listener. The constructor reads the package info once and fills the fields
 * that getRequestBody later packs into a ReqUpdate message. The rest of the exchange is described
 * through the overridden AbstractNetController hooks for action names, server URL, context, mask
 * and client position. handleResponseBody parses RspUpdate and picks the success, failure or error
 * callback.
 */
package pada.juiselfupdate.controller;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import pada.util.LogUtils;
import pada.juinet.protocol.controller.AbstractNetController;
import pada.juinet.protocol.controller.BaseProtocolListener;
import pada.juiselfupdate.protocol.Updater;

public class ReqSelfUpdateController extends AbstractNetController {

	private final String Tag = "ReqUpdateController";
	private final ReqUpdateListener mListener;
	private Context mContext;

	/**
	 * These defaults, and a null PACKAGE_NAME, remain if the constructor's package lookup fails.
	 */
	private int VERSION_CODE = 1;
	private String VERSION_NAME = "1.0";
	private String PACKAGE_NAME;

	public static String ACTION_UPDATE = "ReqUpdate";
	public static String ACTION_UPDATE_RESPONSE = "RspUpdate";

	private final static String PUBLIC_UPDATE_URL = "http://updater.api.vendor.example";

	public ReqSelfUpdateController(Context context, ReqUpdateListener listener) {
		mContext = context;
		mListener = listener;
		try {
			PackageInfo packinfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			String sign = getSignature(packinfo.packageName);
			VERSION_CODE = packinfo.versionCode;
			VERSION_NAME = packinfo.versionName;
			// The result is the package name, then "^", then 32 hex characters. If the signature
			// lookup failed, sign is "" and the value ends with "^".
			PACKAGE_NAME = packinfo.packageName + "^" + sign;
			LogUtils.d("version_code=" + VERSION_CODE + ",version_name="
					+ VERSION_NAME + ",package_name=" + PACKAGE_NAME);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private String getSignature(String packName) {
		// This method returns "" when the package has no signatures or any exception is thrown.
		String fpstr = "";
		try {
			PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(
					packName, PackageManager.GET_SIGNATURES);

			Signature[] signs = pinfo.signatures;

			if (signs.length > 0) {
				Signature sign = signs[0];
				fpstr = md5Sum(sign.toByteArray());

			}
		} catch (Exception e) {
			e.printStackTrace();

		}

		return fpstr;

	}

	private String md5Sum(byte[] b) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(b);
			byte[] md5byte = md5.digest();
			StringBuffer sb = new StringBuffer();

			for (int i = 0; i < md5byte.length; i++) {
				// Masking turns the signed byte into 0..255, so -1 becomes 255 and prints as "ff"
				// instead of a sign-extended value.
				int value = md5byte[i] & 0xFF;

				// Values below 16 are padded, so 10 prints as "0a". Each byte then gives exactly
				// two characters, 32 for the 16-byte digest.
				if (value < 0x10) {
					sb.append("0");
				}

				sb.append(Integer.toHexString(value));
			}

			return sb.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();

		}

		// This line is reached only when the platform has no MD5 implementation.
		return "";
	}

	// req
	@Override
	protected ByteString getRequestBody() {
		Updater.ReqUpdate.Builder builder = Updater.ReqUpdate.newBuilder();
		builder.setPackName(PACKAGE_NAME);
		builder.setVerName(VERSION_NAME);
		builder.setVerCode(VERSION_CODE);

		return builder.build().toByteString();
	}

	
	
	@Override
	protected int getRequestMask() {
		return 0;
	}

	@Override
	protected String getRequestAction() {
		return ACTION_UPDATE;
	}

	@Override
	protected String getResponseAction() {
		return ACTION_UPDATE_RESPONSE;
	}

	// resp
	@Override
	protected void handleResponseBody(ByteString msgData) {
		Updater.RspUpdate bodyData;
		try {
			bodyData = Updater.RspUpdate.parseFrom(msgData);
			int res_code = bodyData.getRescode();
			String res_msg = bodyData.getResmsg();

			// Result code 0 counts as success. Any other code is passed to the listener together
			// with the server's message.
			if (res_code == 0) {
				if (mListener != null) {
					mListener.onReqUpdateSucceed(bodyData);
				}
			} else {
				if (mListener != null) {
					mListener.onReqFailed(res_code, res_msg);
				}
			}

		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
			// A reply that fails to parse is reported as a bad packet through the same error path
			// used for network errors.
			handleResponseError(BaseProtocolListener.BASE_ERROR.ERROR_BAD_PACKET, e.getMessage());
		}
	}

	/**
	 * 错误处理 通用
	 * 
	 * @param error
	 * @param err_msg
	 */
	@Override
	protected void handleResponseError(int error, String err_msg) {
		if (mListener != null) {
			mListener.onNetError(error, err_msg);
		}
	}

	// 监听器
	public interface ReqUpdateListener extends BaseProtocolListener.AbstractNetListener {
		public void onReqUpdateSucceed(Updater.RspUpdate msgData);

		public void onReqFailed(int res_code, String res_msg);
	}

	// 服务器地址
	@Override
	protected String getServerUrl() {
		return getServerUrlUpdate();
	}

	@Override
	protected Context getContext() {
		return mContext;
	}

	public static String getServerUrlUpdate() {
		return PUBLIC_UPDATE_URL;
	}

	@Override
	protected int getClientPos() {
		return 0;
	}

}
