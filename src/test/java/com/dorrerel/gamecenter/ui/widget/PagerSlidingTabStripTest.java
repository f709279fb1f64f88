/*
 * Connects a PagerSlidingTabStrip to a two-page ViewPager, whose adapter makes plain TextViews and
 * takes its titles from TITLES. It checks both directions: a tap on a tab moves the pager and
 * calls the strip's refresh listener, and moving the pager in code recolours the tabs and calls
 * the listener too. The selected tab uses R.color.white and the other tab uses R.color.black_4c,
 * read back as ARGB ints.
 */
package com.dorrerel.gamecenter.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrerel.gamecenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.dorrerel.gamecenter.AppTestRunner;

@RunWith(AppTestRunner.class)
public class PagerSlidingTabStripTest {

    /**
     * getCount and getPageTitle both read this array, so the strip gets one tab for each title, in
     * order.
     */
    private static final String[] TITLES = {"下载管理", "升级"};

    @Test
    public void aTappedTabShowsItsPageAndTheStripFollowsThePager() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page is its own key object, because instantiateItem returns the view it
                // adds.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(container.getContext());
                // The page is added to the container here, as the PagerAdapter contract requires
                // of instantiateItem.
                container.addView(page);
                return page;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        PagerSlidingTabStrip tabs = new PagerSlidingTabStrip(activity, null);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(tabs, new LinearLayout.LayoutParams(-1, 100));
        root.addView(pager, new LinearLayout.LayoutParams(-1, -1));
        activity.setContentView(root);
        // -1 means no callback has come yet. Any page callback overwrites it with a position of 0
        // or more.
        final int[] refreshed = {-1};
        // Both colours are set before setViewPager, and the first check right after expects the
        // selected colour on tab 0.
        tabs.setTabSelectTextColorResource(R.color.white);
        tabs.setTextColorResource(R.color.black_4c);
        tabs.setOnPageChangeRefreshMainUIListener(new PagerSlidingTabStrip.OnPageChangedRefreshMainUIListener() {
            @Override
            public void onPageChangedRefreshMainUI(int position) {
                refreshed[0] = position;
            }
        });
        tabs.setViewPager(pager);
        shadowOf(Looper.getMainLooper()).idle();
        // The strip's first child is the row of tab views, holding one TextView per title.
        ViewGroup row = (ViewGroup) tabs.getChildAt(0);
        TextView first = (TextView) row.getChildAt(0);
        TextView second = (TextView) row.getChildAt(1);
        assertEquals("升级", second.getText().toString());
        // 0xFFFFFFFF is the value expected for R.color.white, and 0xFF4C4C4C further down is the
        // value for black_4c.
        assertEquals(0xFFFFFFFF, first.getCurrentTextColor());

        second.performClick();
        // Idling lets the work posted by the click and the page change run before anything is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, refreshed[0]);
        assertEquals(0xFFFFFFFF, second.getCurrentTextColor());
        assertEquals(0xFF4C4C4C, first.getCurrentTextColor());

        // There is no idle here, so the listener and the colours must update during setCurrentItem
        // itself.
        pager.setCurrentItem(0);
        assertEquals(0, refreshed[0]);
        assertEquals(0xFFFFFFFF, first.getCurrentTextColor());
    }
}
