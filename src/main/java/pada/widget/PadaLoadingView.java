package pada.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorrerel.gamecenter.R;

/**
 * Covers a page while its data loads: a spinner with a tip, or the no-network text with a retry
 * button. A tap on retry shows the spinner again and calls the retry listener.
 */
public class PadaLoadingView extends FrameLayout {

	private final View mLoading;
	private final View mNoNetwork;
	private final TextView mLoadingTip;
	private IPadaListViewLoadingRetry mRetryListener;

	public PadaLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.pl_pada_general_loading, this);
		mLoading = findViewById(R.id.pl_pada_loading);
		mNoNetwork = findViewById(R.id.pl_pada_listview_no_networking);
		mLoadingTip = (TextView) findViewById(R.id.pl_loading_tip);
		findViewById(R.id.pl_network_retry_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading();
				if (mRetryListener != null) {
					mRetryListener.onRetry();
				}
			}
		});
	}

	public void setOnRetryListener(IPadaListViewLoadingRetry listener) {
		mRetryListener = listener;
	}

	public void showLoading() {
		setVisibility(VISIBLE);
		mLoading.setVisibility(VISIBLE);
		mNoNetwork.setVisibility(GONE);
	}

	public void showNoNetwork() {
		setVisibility(VISIBLE);
		mLoading.setVisibility(GONE);
		mNoNetwork.setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}

	public void setLoadingTipText(String tip) {
		mLoadingTip.setText(tip);
	}

	public interface IPadaListViewLoadingRetry {
		void onRetry();
	}
}
