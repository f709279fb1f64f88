/*
 * A confirmation dialog that downloads the PSF package through the PSFManager singleton. If the
 * manager already holds app info, pressing download starts the download at once. Otherwise a
 * non-cancelable loading dialog is shown while the manager requests the download URL, and the
 * success or failure callback is turned into a message for mHandler. On success the download
 * starts, on failure a toast is shown, and either way the loading dialog and this dialog both
 * close. Only the single-argument constructor sets mContext and mActivity, so that is the one to
 * use, with an Activity.
 */
package com.dorrerel.gamecenter.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.logic.DownloadAnimInterface;
import com.dorrerel.gamecenter.logic.PSFManager;

import pada.widget.PadaToast;
import pada.widget.dialog.PadaLoadingDialog;

/**
 * 更新下载对话框
 */
public class DowloadPSFDialog extends Dialog {

    private Button mDownloadBtn;
    private Button mCancelBtn;
    private PadaLoadingDialog mLoadingDialog;
    private PSFManager mPsfManager;
    private Context mContext;
    private Activity mActivity;
    private ImageView imageView;
    private final int MSG_REQ_FAIL = 1;
    private final int MSG_REQ_SUCCESS = 2;
    /**
     * Created without a looper argument, so it handles messages on the thread that built the
     * dialog. The URL request callbacks post here instead of touching views directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REQ_FAIL:
                    PadaToast.show(mContext, mContext.getString(R.string.pl_error_msg_net_refresh));
                    dismissDialog();
                    DowloadPSFDialog.this.dismiss();
                    break;
                case MSG_REQ_SUCCESS:
                    dismissDialog();
                    mPsfManager.startDownloadPSF(DowloadPSFDialog.this.getContext());
                    startAnimation();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The icon animation runs only when the host activity implements DownloadAnimInterface; the
     * dialog is dismissed either way.
     */
    private void startAnimation() {
        if (mActivity instanceof DownloadAnimInterface) {
            ((DownloadAnimInterface) mActivity).startIconAnimation(imageView);
        }
        DowloadPSFDialog.this.dismiss();
    }

    private View.OnClickListener mUpdateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // App info already cached by the manager means the URL request is skipped.
            if (mPsfManager.getAppInfo() != null) {
                mPsfManager.startDownloadPSF(DowloadPSFDialog.this.getContext());
                startAnimation();
                return;
            }
            showLoadingDialog();
            mPsfManager.reqPSFdownloadURL(DowloadPSFDialog.this.getContext(), new PSFManager.ReqDownloadUrlListener() {
                @Override
                public void onSuccess(String url) {
                    mHandler.sendEmptyMessage(MSG_REQ_SUCCESS);
                }

                @Override
                public void onFail() {
                    mHandler.sendEmptyMessage(MSG_REQ_FAIL);
                }
            });

        }
    };
    private View.OnClickListener mCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DowloadPSFDialog.this.dismiss();
        }
    };

    private void showLoadingDialog() {
        // Non-cancelable, with touch-outside cancel off, so the loading dialog stays up until a
        // callback message dismisses it.
        mLoadingDialog = new PadaLoadingDialog(getContext(),
                getContext().getString(R.string.gain_psf_download_info));
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.show();
    }

    private void dismissDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    public DowloadPSFDialog(Context context) {
        // Delegates with the MyDialog style, then keeps the context both as a Context and cast to
        // Activity. A non-Activity context throws ClassCastException here.
        this(context, R.style.MyDialog);
        mContext = context;
        mActivity = (Activity) context;
    }

    public DowloadPSFDialog(Context context, int theme) {
        super(context, theme);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_accountecenter_update);
        mDownloadBtn = (Button) findViewById(R.id.download_btn);
        mCancelBtn = (Button) findViewById(R.id.cancel_btn);
        imageView = (ImageView) findViewById(R.id.imageview);

        mDownloadBtn.setOnClickListener(mUpdateListener);
        mCancelBtn.setOnClickListener(mCancelListener);

        // The manager is fetched in onCreate, which runs before either button can be clicked.
        mPsfManager = PSFManager.getInstance();
    }
}
