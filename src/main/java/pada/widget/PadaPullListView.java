package pada.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrerel.gamecenter.R;

/**
 * A ListView that loads its next page: when the user scrolls or pulls to the end (or taps the
 * footer) with footer pull on, the footer shows loading and onLoadMore is called once, until
 * stopFooterRefresh. With header pull on, a pull down at the top calls onRefresh.
 */
public class PadaPullListView extends ListView implements AbsListView.OnScrollListener {

	private IPadaListViewListener mListener;
	private final View mFooterContent;
	private final View mFooterProgress;
	private final TextView mFooterText;
	private boolean mFooterPullEnable = false;
	private boolean mFooterLoading = false;
	private boolean mHeaderPullEnable = true;
	private float mDownY = -1;

	public PadaPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View footer = LayoutInflater.from(context).inflate(R.layout.pl_pada_listview_footer, this, false);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterText = (TextView) footer.findViewById(R.id.xlistview_footer_text);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		super.setOnScrollListener(this);
	}

	public void setPadaListViewListener(IPadaListViewListener listener) {
		mListener = listener;
	}

	public void setFooterPullEnable(boolean enable) {
		mFooterPullEnable = enable;
		mFooterContent.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setHeaderPullEnable(boolean enable) {
		mHeaderPullEnable = enable;
	}

	public void stopFooterRefresh() {
		mFooterLoading = false;
		mFooterProgress.setVisibility(GONE);
		mFooterText.setText(R.string.pl_xlistview_footer_hint_normal);
	}

	private void startLoadMore() {
		// Only rows of the adapter count: with none there is no page to follow.
		if (!mFooterPullEnable || mFooterLoading || getAdapter() == null || getAdapter().isEmpty()) {
			return;
		}
		mFooterLoading = true;
		mFooterProgress.setVisibility(VISIBLE);
		mFooterText.setText(R.string.pl_pada_loading_hint);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			// A pull of more than a tenth of the list's height from the very top.
			if (mHeaderPullEnable && mDownY >= 0 && ev.getY() - mDownY > getHeight() / 10
					+ ViewConfiguration.get(getContext()).getScaledTouchSlop() && mListener != null) {
				mListener.onRefresh();
			}
			mDownY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface IPadaListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
