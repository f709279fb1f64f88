/*
 * Feeds hand-written JSON bodies straight into NewsListFetcher and HjHotDataListRequest, with no
 * network, and records which listener callback each one makes. answer() gives the request its
 * parser and calls onSuccess with a status-200 response. The tests pin three rules: a body without
 * total_cnt fails with error -103, total_cnt 0 calls onEmpty, and an entry missing a field the
 * list needs is dropped while the other entries are delivered.
 */
package com.zendalia.data.content.raw;

import static org.junit.Assert.assertEquals;

import com.zendalia.data.content.raw.hotdata.HjHotDataListItem;
import com.zendalia.data.content.raw.hotdata.HjHotDataListRequest;
import com.zendalia.data.content.raw.listener.IHjRequestItemListListener;
import com.zendalia.data.content.raw.news.HjNewsListItem;
import com.zendalia.data.content.raw.news.NewsListFetcher;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.dorrerel.gamecenter.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The rules of the list answers that the strategy and news screens rest on: hot lists and a game's news. */
@RunWith(AppTestRunner.class)
public class ListRulesTest {

    @Test
    public void aListWithoutTotalCountFails() {
        // has_more and list are present but total_cnt is missing, so the result is failed(200,
        // -103). The 200 is the response's status, so -103 is the error of the body itself.
        String body = "{\"has_more\":0,\"list\":[]}";
        assertEquals("failed 200 -103", news(body).what);
        assertEquals("failed 200 -103", hotNews(body).what);
    }

    @Test
    public void anEmptyListCallsOnEmpty() {
        // total_cnt of 0 with no list key ends in onEmpty, not in a failure, even though list is
        // absent.
        String body = "{\"total_cnt\":0}";
        assertEquals("empty", news(body).what);
        assertEquals("empty", hotNews(body).what);
    }

    @Test
    public void aBadEntryIsDroppedAndTheRestDelivered() {
        // The first news entry has no title and is dropped. The reported total is still 2, because
        // it comes from total_cnt and not from the size of the list.
        Heard<HjNewsListItem> news = news("{\"total_cnt\":2,\"has_more\":0,\"list\":["
                + "{\"news_id\":\"1\",\"ctime\":1,\"author\":\"a\",\"key_words\":\"k\",\"v_cnt\":3},"
                + "{\"news_id\":\"2\",\"title\":\"t\",\"ctime\":1,\"author\":\"a\",\"key_words\":\"k\",\"v_cnt\":3}]}");
        assertEquals("success 2", news.what);
        assertEquals(1, news.list.size());
        assertEquals("2", news.list.get(0).id);
        // Here the first entry has a title but no icon and is dropped, so a hot item needs an icon
        // while a news item, which has none in the body above, does not.
        Heard<HjHotDataListItem> hot = hotNews("{\"total_cnt\":2,\"has_more\":1,\"list\":["
                + "{\"news_id\":\"1\",\"title\":\"t\",\"ctime\":1,\"author\":\"a\"},"
                + "{\"news_id\":\"2\",\"title\":\"t\",\"ctime\":1,\"author\":\"a\",\"icon\":\"i\"}]}");
        assertEquals("success 2", hot.what);
        assertEquals(1, hot.list.size());
        assertEquals("2", hot.list.get(0).id);
    }

    private static Heard<HjNewsListItem> news(String body) {
        // The fetcher is only built, never run. Its constructor arguments do not affect the
        // parsing checked here.
        NewsListFetcher fetcher = new NewsListFetcher(RuntimeEnvironment.getApplication(), "p", 10, 1);
        Heard<HjNewsListItem> heard = new Heard<HjNewsListItem>();
        fetcher.setListListener(heard);
        answer(fetcher, body);
        return heard;
    }

    private static Heard<HjHotDataListItem> hotNews(String body) {
        HjHotDataListRequest request = new HjHotDataListRequest(RuntimeEnvironment.getApplication(), 1, 1, 10);
        Heard<HjHotDataListItem> heard = new Heard<HjHotDataListItem>();
        request.setListener(heard);
        answer(request, body);
        return heard;
    }

    /** Hands the request an answer of status 200 with this body, as its task does. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void answer(ContentRequest request, String body) {
        // createParser gives each request its own kind of parser, news or hot data, so one helper
        // serves both.
        request.parser = request.createParser();
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        // The body is encoded as UTF-8 so that any non-ASCII text survives into the parser.
        response.setEntity(new StringEntity(body, "UTF-8"));
        request.onSuccess(response);
    }

    /**
     * Keeps the last callback as a short string. Only list callbacks are needed, since no detail
     * is requested.
     */
    private static class Heard<T> implements IHjRequestItemListListener<T> {
        String what;
        List<T> list;

        @Override
        public void onSuccess(long totalCount, boolean hasMore, List<T> list) {
            what = "success " + totalCount;
            this.list = list;
        }

        @Override
        public void onFailed(int httpStatusCode, int errorCode, String errorMessage) {
            // Only the status and error code are kept, so the tests do not depend on the message
            // text.
            what = "failed " + httpStatusCode + " " + errorCode;
        }

        @Override
        public void onEmpty() {
            what = "empty";
        }
    }
}
