/*
 * Sends each article request of HjDataClient to ReplacementServer and waits for the answer through
 * Got, one listener class for both list and detail callbacks. The answers arrive on another
 * thread, so Got.await idles the main looper and sleeps until a callback sets done, then fails if
 * the answer was a failure or empty. The tests check hot strategy and news lists, a game's news
 * and strategies in pages, and single details against the server's data.
 */
package com.zendalia.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zendalia.data.content.raw.hotdata.HjHotDataListItem;
import com.zendalia.data.content.raw.listener.IHjRequestItemDetailListener;
import com.zendalia.data.content.raw.listener.IHjRequestItemListListener;
import com.zendalia.data.content.raw.news.HjNewsDetail;
import com.zendalia.data.content.raw.news.HjNewsListItem;
import com.zendalia.data.content.raw.strategy.HjStrategyDetail;
import com.zendalia.data.content.raw.strategy.HjStrategyListItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.dorrerel.gamecenter.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import replacement.ReplacementServer;

/** The article jobs of the strategy and news screens, through HjDataClient to the replacement server. */
@RunWith(AppTestRunner.class)
public class HjDataClientTest {
    private static final String SKYRACE = "com.example.game.skyrace";

    private HjDataClient client;

    @Before
    public void setUp() throws Exception {
        // The server is started before the client is taken, so every request in a test has a host
        // to answer it.
        ReplacementServer.startShared();
        // The client is a singleton built from the application context.
        client = HjDataClient.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theHubAsksForTheThreeMostViewedStrategies() {
        Got<HjHotDataListItem> got = new Got<HjHotDataListItem>();
        client.requestHotStrategyList(got, 3, 1);
        got.await();
        // Three items arrive and hasMore is true, so the server holds more than three hot
        // strategies.
        assertEquals(3, got.list.size());
        assertTrue(got.hasMore);
        assertEquals("天空赛车进阶技巧：漂移详解", got.list.get(0).title);
        assertEquals(SKYRACE, got.list.get(0).pkgName);
        // The image URL is checked only by its prefix.
        assertTrue(got.list.get(0).imgUrl.startsWith("http://fs1.download.example/img/"));
    }

    @Test
    public void theHubAsksForTheThreeMostViewedNews() {
        Got<HjHotDataListItem> got = new Got<HjHotDataListItem>();
        client.requestHotNewsList(got, 3, 1);
        got.await();
        assertEquals(3, got.list.size());
        assertEquals("1022", got.list.get(0).id);
        assertEquals("开心消消道具玩法评测", got.list.get(0).title);
    }

    @Test
    public void aGamesNewsComeInPages() {
        Got<HjNewsListItem> first = new Got<HjNewsListItem>(), second = new Got<HjNewsListItem>();
        // Both pages are requested before either is awaited. Each has its own Got, so it does not
        // matter which answer comes first.
        client.requestNewsList(first, SKYRACE, 2, 1);
        // With a page size of 2 and 3 articles in all, page 1 holds 2 items and page 2 holds the
        // last one.
        client.requestNewsList(second, SKYRACE, 2, 2);
        assertTwoPagesOfThree(first, second, item -> item.id);
    }

    @Test
    public void aGamesStrategiesComeInPages() {
        Got<HjStrategyListItem> first = new Got<HjStrategyListItem>(), second = new Got<HjStrategyListItem>();
        client.requestStrategyList(first, SKYRACE, 2, 1);
        client.requestStrategyList(second, SKYRACE, 2, 2);
        assertTwoPagesOfThree(first, second, item -> item.id);
    }

    @Test
    public void aNewsDetailBringsItsContent() {
        Got<HjNewsDetail> got = new Got<HjNewsDetail>();
        // The detail is asked for by article id together with the string "v1", and checked by its
        // title and a piece of its content.
        client.requestNewsDetail(got, "1002", "v1");
        got.await();
        assertEquals("天空赛车漂移玩法评测", got.detail.title);
        assertTrue(got.detail.content.contains("<h3>天空赛车漂移玩法评测</h3>"));
    }

    @Test
    public void aStrategyDetailBringsItsContent() {
        Got<HjStrategyDetail> got = new Got<HjStrategyDetail>();
        client.requestStrategyDetail(got, "2011", "v1");
        got.await();
        assertEquals("魔塔勇士新手入门：魔塔基础", got.detail.title);
        assertTrue(got.detail.content.contains("魔塔"));
    }

    /** A first page of two with more to come, then a last page with the third article. */
    private static <T> void assertTwoPagesOfThree(Got<T> first, Got<T> second, Function<T, String> id) {
        first.await();
        second.await();
        // The total is read from the first page only.
        assertEquals(3, first.totalCount);
        assertEquals(2, first.list.size());
        assertTrue(first.hasMore);
        assertEquals(1, second.list.size());
        assertFalse(second.hasMore);
        Set<String> ids = new HashSet<String>();
        for (T item : first.list) {
            ids.add(id.apply(item));
        }
        // Set.add returns false for an id already seen, so the second page's article must differ
        // from both on the first. The size of 3 then confirms that all are distinct.
        assertTrue(ids.add(id.apply(second.list.get(0))));
        assertEquals(3, ids.size());
    }

    /** Records what a request delivers on its own thread. */
    private static class Got<T> implements IHjRequestItemListListener<T>, IHjRequestItemDetailListener<T> {
        /**
         * done is written last in each callback and is volatile, so a thread that reads done as
         * true also sees the fields written before it.
         */
        volatile boolean done;
        String failure;
        long totalCount;
        boolean hasMore;
        List<T> list;
        T detail;

        @Override
        public void onSuccess(long totalCount, boolean hasMore, List<T> list) {
            this.totalCount = totalCount;
            this.hasMore = hasMore;
            this.list = list;
            done = true;
        }

        @Override
        public void onSuccess(T detail) {
            this.detail = detail;
            done = true;
        }

        @Override
        public void onFailed(int httpStatusCode, int errorCode, String errorMessage) {
            // The status, error code and message are joined so that assertNull prints them if a
            // request fails.
            failure = httpStatusCode + " " + errorCode + " " + errorMessage;
            done = true;
        }

        @Override
        public void onEmpty() {
            // onEmpty counts as a failure here, because every test expects data.
            failure = "empty";
            done = true;
        }

        void await() {
            // 400 rounds of 25 ms give the answer about 10 seconds before the test gives up.
            for (int i = 0; i < 400 && !done; i++) {
                // Idling runs any callbacks posted to the main looper, which does not run them on
                // its own in these tests.
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    // An interrupt during the wait becomes a test failure instead of being
                    // swallowed.
                    throw new AssertionError(e);
                }
            }
            assertTrue("no answer", done);
            assertNull(failure);
        }
    }
}
