package pada.juinet.report;

import android.content.Context;

public class ReportedManager {
	private static ReportedManager mReportedManager;
	private Context mContext;
	
	public ReportedManager(Context context) {
		mContext = context;
	}
	
	/**
	 * The application Context of the first Context passed in is kept for good, and later arguments
	 * are ignored. The public constructor can still make separate instances.
	 */
	public static ReportedManager getInstance(Context context){
		if (mReportedManager == null) {
			mReportedManager = new ReportedManager(context.getApplicationContext());
		}
		return mReportedManager;
	}
	
	/**
	 * The arguments shift by two fields: objID goes to ext1, objTitle to ext2, and ext1 to ext3
	 * through ext3 to ext5. The string concatenation turns a null argument into "null".
	 */
	public void reportDownload(int statActId, String objID,String objTitle, String ext1, String ext2, String ext3){
		Reported.ReportedInfo.Builder builder = Reported.ReportedInfo.newBuilder();
		builder.setStatActId(statActId);
		builder.setActionTime(System.currentTimeMillis()+"");
		builder.setExt1(objID+"");
		builder.setExt2(objTitle+"");
		builder.setExt3(ext1+"");
		builder.setExt4(ext2+"");
		builder.setExt5(ext3+"");
		
		// A new controller is made for every report, and its client position is left at 0.
		GameCenterDownloadReportedController ctrl = new GameCenterDownloadReportedController(builder.build(), mContext);
		ctrl.doRequest();
	}
}
