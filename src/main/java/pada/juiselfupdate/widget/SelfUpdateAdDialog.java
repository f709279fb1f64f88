/*
 * Shows a dialog with an ad image and a close button, whose layout, view ids and style are all
 * looked up by resource name through ResourceUtil. Callers pass the bitmap to the constructor and
 * may set click listeners before the dialog is first created. onCreate binds those listeners and
 * falls back to ones that only dismiss the dialog.
 */
package pada.juiselfupdate.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import pada.juiselfupdate.utils.ResourceUtil;

public class SelfUpdateAdDialog extends Dialog {

	private Bitmap mAdBitmap = null;
	private ImageView mAdIv;
	private ImageView mCloseIv;
	private View.OnClickListener mAdIvListener;
	private View.OnClickListener mCloseIvListener;
	private Context mContext;

	private View.OnClickListener mCloseIvDefautListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	private View.OnClickListener mAdIvDefautListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	/**
	 * Only the public constructor sets mContext, which onCreate needs for every resource lookup.
	 */
	private SelfUpdateAdDialog(Context context) {
		super(context);
	}

	public SelfUpdateAdDialog(Context context, Bitmap adResource) {
		super(context, ResourceUtil.getStyleId(context, "SelfUpdateDialog"));
		this.mContext = context;
		mAdBitmap = adResource;
	}

	/**
	 * Only onCreate reads this field, so a listener set after the dialog is created is never
	 * bound.
	 */
	public void setmAdIvListener(View.OnClickListener listener) {
		mAdIvListener = listener;
	}

	public void setmCloseIvListener(View.OnClickListener listener) {
		mCloseIvListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(mContext,
				"selfupdate_ad_dialog"));

		mAdIv = (ImageView) findViewById(ResourceUtil.getId(mContext,
				"advertisement_icon"));
		mCloseIv = (ImageView) findViewById(ResourceUtil.getId(mContext,
				"clound_ad_close"));
		// With a null bitmap, the image view keeps whatever the layout gives it.
		if (mAdBitmap != null) {
			mAdIv.setImageBitmap(mAdBitmap);
		}

		mAdIv.setOnClickListener(null == mAdIvListener ? mAdIvDefautListener
				: mAdIvListener);
		mCloseIv
				.setOnClickListener(null == mCloseIvListener ? mCloseIvDefautListener
						: mCloseIvListener);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
