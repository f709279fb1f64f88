/*
 * Sends one download report record as a ReqReported request to the public report URL and expects
 * an RspReported reply. The constructor takes the record and wraps it as the request body, the
 * channel fields are fixed at construction, and the client position can be set before sending.
 */
package pada.juinet.report;

import android.content.Context;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import pada.juinet.protocol.controller.AbstractNetController;
import pada.juinet.protocol.controller.BaseProtocolListener;

public class GameCenterDownloadReportedController extends AbstractNetController {
	// DEBUG URL
	private static final String DEBUG_URL_ROOT = "http://action.api.stage.reportsvc.example";
	// PUBLIC URL
	private static final String PUBLIC_APPS_URL = "http://action.api.reportsvc.example";

	// Request ReqReported
	private static final String ACTION_REPORTED = "ReqReported";

	// Response ACTION
	private static final String ACTION_REPORTED_RESPONSE = "RspReported";

	private static final String TAG = "ReportedController";

	public interface ReportedListener extends BaseProtocolListener.AbstractNetListener {
	}

	private Reported.ReportedInfo mReportedInfo;
	
	private ReportedListener mListener = null;
	private Context mContext;
	
	/**
	 * Stays 0 unless setClientPos is called before the request is built.
	 */
	private int clientPos;

	public GameCenterDownloadReportedController(Reported.ReportedInfo reportedInfo,
			Context context) {
		this.mReportedInfo = reportedInfo;
		this.mContext = context;
		
		// Channel number 0, position 0 and client id 2 go into every packet this controller sends.
		initChnParams(0, 0, 2);
	}
	
	@Override
	protected ByteString getRequestBody() {
		// The single record is wrapped in a ReqReported, and its serialized bytes become the
		// request params.
		Reported.ReqReported.Builder builder = Reported.ReqReported.newBuilder();
		builder.addReportedInfo(mReportedInfo);
		return builder.build().toByteString();
	}

	@Override
	protected int getRequestMask() {
		return 0;
	}

	@Override
	protected String getRequestAction() {
		return ACTION_REPORTED;
	}

	@Override
	protected String getResponseAction() {
		return ACTION_REPORTED_RESPONSE;
	}

	@Override
	protected void handleResponseBody(ByteString responseBody) {
		Reported.RspReported resBody;
		// The reply is parsed only when a listener is set, and parse failures are only printed.
		if (mListener != null) {
			try {
				resBody = Reported.RspReported.parseFrom(responseBody);
				int resCode = resBody.getRescode();
            } catch (InvalidProtocolBufferException e) {
            	e.printStackTrace();
            }
		}
	}

	@Override
	protected void handleResponseError(int errCode, String errMsg) {

	}

	@Override
	protected String getServerUrl() {
		return PUBLIC_APPS_URL;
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
		return mContext;
	}



}
