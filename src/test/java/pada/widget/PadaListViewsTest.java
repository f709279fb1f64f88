/*
 * Builds each pull-to-refresh list view in a Robolectric activity and drives it through scroll,
 * footer and adapter events, checking which listener callbacks fire and which footer or status
 * views show. The listeners count their callbacks in the shared calls array, so each assertion
 * reads how many loads or requests have happened so far. JUnit creates a new instance for each
 * test method, so the counts start at zero in each test.
 */
package pada.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorrerel.gamecenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.dorrerel.gamecenter.AppTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class PadaListViewsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * In the first test calls[0] counts onLoadMore; in the second it counts onInitRequestData and
     * calls[1] counts onRetryRequestData.
     */
    private final int[] calls = new int[2];

    private final PadaPullListView.IPadaListViewListener listListener = new PadaPullListView.IPadaListViewListener() {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
            calls[0]++;
        }
    };

    @Test
    public void thePullListLoadsTheNextPageOnceAtItsEndUntilTheFooterStops() {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < 40; i++) {
            rows.add("game " + i);
        }
        // The list is built in code with no AttributeSet, so it is set up only by the calls that
        // follow.
        PadaPullListView list = new PadaPullListView(activity, null);
        list.setPadaListViewListener(listListener);
        list.setFooterPullEnable(true);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
        activity.setContentView(list);
        // Idling the main looper runs the work posted while the list was attached, before the
        // footer view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        TextView footer = (TextView) list.findViewById(R.id.xlistview_footer_text);

        // The user's scroll comes to rest in the middle: nothing loads.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(0, calls[0]);

        // Row 39 is the last of the 40 rows, so the next idle scroll state finds the list at its
        // end.
        list.setSelection(39);
        shadowOf(Looper.getMainLooper()).idle();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // A second idle event while the first load is still open must not load again, so the count
        // stays at 1.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, calls[0]);
        assertEquals("正在加载…", footer.getText().toString());

        // Stopping the footer refresh resets its text, so the next idle event at the end loads the
        // following page and the count reaches 2.
        list.stopFooterRefresh();
        assertEquals("查看更多", footer.getText().toString());
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(2, calls[0]);

        // The last page came: the footer goes and loads no more.
        list.setFooterPullEnable(false);
        // With footer pull disabled, stopping the refresh hides the footer content, and idle
        // events at the end no longer call onLoadMore.
        list.stopFooterRefresh();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(2, calls[0]);
        assertEquals(View.GONE, list.findViewById(R.id.xlistview_footer_content).getVisibility());
    }

    @Test
    public void theLoadingListShowsNoNetworkWhenNothingCameAndItsRetryAsksAgain() {
        PadaLoadingUIListView view = new PadaLoadingUIListView(activity, null);
        view.setPadaLoadingViewListener(new IPadaLoadingViewListener() {
            @Override
            public void onRetryRequestData() {
                calls[1]++;
            }

            @Override
            public void onInitRequestData() {
                calls[0]++;
            }
        });
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
        view.setAdapter(adapter);
        activity.setContentView(view);
        View loading = view.findViewById(R.id.pl_pada_loading);
        View noNetwork = view.findViewById(R.id.pl_pada_listview_no_networking);

        // initRequestData both calls onInitRequestData and shows the loading view.
        view.initRequestData();
        assertEquals(1, calls[0]);
        assertEquals(View.VISIBLE, loading.getVisibility());

        // The request failed with the list empty.
        adapter.notifyDataSetInvalidated();
        assertEquals(View.VISIBLE, noNetwork.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());

        // The retry button calls onRetryRequestData and brings the loading view back.
        view.findViewById(R.id.pl_network_retry_btn).performClick();
        assertEquals(1, calls[1]);
        assertEquals(View.VISIBLE, loading.getVisibility());

        // ArrayAdapter.add notifies observers by default, so with a row present the view hides the
        // container of the loading view, not only the loading view itself.
        adapter.add("strategy 1");
        assertEquals(View.GONE, ((View) loading.getParent()).getVisibility());
    }
}
