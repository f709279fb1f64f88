/*
 * Stacks a pull list and a loading view in a FrameLayout and drives the loading view from the
 * adapter's data observer. The retry button is routed to the IPadaLoadingViewListener. The
 * listener should be set before initRequestData, which otherwise shows loading without asking for
 * data.
 */
package pada.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * A PadaPullListView under its own PadaLoadingView. initRequestData shows loading and asks for the
 * first page; rows arriving hide the loading view; an adapter invalidated while empty shows
 * no-network, whose retry shows loading and asks again.
 */
public class PadaLoadingUIListView extends FrameLayout {

	private final PadaPullListView mListView;
	private final PadaLoadingView mLoadingView;
	private IPadaLoadingViewListener mLoadingListener;
	private ListAdapter mAdapter;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// mAdapter is set in setAdapter before the observer is registered, so it is never null
			// here; a change that leaves the list empty keeps the loading view up.
			if (!mAdapter.isEmpty()) {
				hideLoadingUI();
			}
		}

		@Override
		public void onInvalidated() {
			// An invalidated adapter that still has rows keeps them on screen, with no no-network
			// cover.
			if (mAdapter.isEmpty()) {
				mLoadingView.showNoNetwork();
			}
		}
	};

	public PadaLoadingUIListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mListView = new PadaPullListView(context, null);
		mLoadingView = new PadaLoadingView(context, null);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Added after the list, so the loading view draws on top of it.
		addView(mLoadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Stays hidden until initRequestData or the observer shows it.
		mLoadingView.hide();
		mLoadingView.setOnRetryListener(new PadaLoadingView.IPadaListViewLoadingRetry() {
			@Override
			public void onRetry() {
				// PadaLoadingView has already switched to the spinner before this runs.
				if (mLoadingListener != null) {
					mLoadingListener.onRetryRequestData();
				}
			}
		});
	}

	public void setPadaListViewListener(PadaPullListView.IPadaListViewListener listener) {
		mListView.setPadaListViewListener(listener);
	}

	public void setPadaLoadingViewListener(IPadaLoadingViewListener listener) {
		mLoadingListener = listener;
	}

	public void setFooterPullEnable(boolean enable) {
		mListView.setFooterPullEnable(enable);
	}

	public void setHeaderPullEnable(boolean enable) {
		mListView.setHeaderPullEnable(enable);
	}

	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		adapter.registerDataSetObserver(mObserver);
		mListView.setAdapter(adapter);
	}

	public ListAdapter getAdapter() {
		return mAdapter;
	}

	public void initRequestData() {
		// Loading is shown before the listener is called, so a listener that fills the adapter
		// right away hides it again through the observer.
		mLoadingView.showLoading();
		if (mLoadingListener != null) {
			mLoadingListener.onInitRequestData();
		}
	}

	public void hideLoadingUI() {
		mLoadingView.hide();
	}

	public void stopFooterRefresh() {
		mListView.stopFooterRefresh();
	}
}
