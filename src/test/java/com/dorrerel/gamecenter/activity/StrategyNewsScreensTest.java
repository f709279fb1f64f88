/*
 * Exercises the hub, the hot list, a game's strategy and news lists and the article screen under
 * Robolectric against the shared replacement server. Each test builds an activity with setup(),
 * then polls with AppTestRunner.waitUntil for rows or views that load asynchronously, and only
 * then clicks and checks the started intents, toasts, WebView data or download tasks. Two pieces
 * of state are global rather than per test: unreachable() rewrites the http.proxyPort system
 * property, and onWifi() replaces the shadowed active network. ReplacementServer.startShared()
 * undoes the first of these. Download checks need external storage reported as mounted before the
 * click.
 */
package com.dorrerel.gamecenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrerel.gamecenter.AppTestRunner;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.protocol.Apps3;
import com.zendalia.data.content.raw.hotdata.HjHotDataListItem;
import com.zendalia.data.content.raw.strategy.HjStrategyListItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pada.juidownloadmanager.ApkDownloadManager;
import pada.juidownloadmanager.DownloadTask;
import pada.juidownloadmanager.DownloadTask.TaskState;
import replacement.ReplacementServer;

/**
 * The jobs of the strategy and news screens, through their own views, against the replacement
 * server's articles (data/articles.json) and catalogue.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StrategyNewsScreensTest {
    /**
     * Package names double as the PACKAGE_NAME or PACKAGENAME intent extras and as the keys for
     * looking up download tasks.
     */
    private static final String SKYRACE = "com.example.game.skyrace";
    private static final String HAPPYMATCH = "com.example.game.happymatch";
    // 21 strategies and 2 news
    private static final String THREEKINGDOMS = "com.example.game.threekingdoms";
    // no strategies and no news
    private static final String FRUITCUT = "com.example.game.fruitcut";
    /**
     * Compared with the text of the latest toast, which should appear only once the final page of
     * a list has arrived.
     */
    private static final String LAST_PAGE = "已经是最后一页了";

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the class; retry() calls it again to undo unreachable(), so later tests
        // still reach the server.
        ReplacementServer.startShared();
    }

    @Test
    public void theHubShowsThreeHotStrategiesAndNewsThatOpenTheirListTheArticleAndDownloadTheGame() throws Exception {
        // setup() takes the activity through create, start and resume, so its first request is
        // already under way when the waits begin.
        HJNewListActivity hub = Robolectric.buildActivity(HJNewListActivity.class).setup().get();
        final ExpandableListView list = (ExpandableListView) hub.findViewById(R.id.lv_strategy);
        // two groups of three rows, most viewed first
        AppTestRunner.waitUntil("both groups", () -> list.getChildCount() == 8);
        // The first five shown texts are the strategy group's header (title and more link),
        // followed by the first row's button, title and update time. The date is formatted here
        // with the same pattern and the default time zone that the row is expected to use.
        assertEquals(Arrays.asList("攻略", "更多", "下载", "天空赛车进阶技巧：漂移详解",
                "更新时间：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(1700442800000L))),
                texts(list).subList(0, 5));
        // retainAll drops every text outside the expected titles and the news header, so the order
        // of the remaining rows does not matter.
        List<String> shown = texts(list);
        shown.retainAll(Arrays.asList("天空赛车高手心得：氮气的用法", "魔塔勇士新手入门：魔塔基础", "评测",
                "开心消消道具玩法评测", "开心消消周末活动：关卡双倍奖励", "天空赛车新版本上线：赛道全面更新"));
        assertEquals(6, shown.size());
        // Child 0 is the first group header, so child 1 is the most viewed strategy row.
        final ImageView picture = (ImageView) list.getChildAt(1).findViewById(R.id.image);
        // the files host's pictures are 64 pixels wide, the stand-in icon is not
        AppTestRunner.waitUntil("the picture", () -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 64);

        // Child 4 is the news group header: one header at 0, three rows at 1 to 3, then the next
        // header.
        list.getChildAt(4).findViewById(R.id.more).performClick();
        Intent more = shadowOf(hub).getNextStartedActivity();
        assertEquals(HJHotStrategyEvaluatingListActivity.class.getName(), more.getComponent().getClassName());
        // TYPE 2 opens the hot list on news, while the article opened from a strategy row below
        // carries TYPE 1.
        assertEquals(2, more.getIntExtra("TYPE", 0));
        list.getChildAt(1).performClick();
        Intent article = shadowOf(hub).getNextStartedActivity();
        assertEquals(HjStrategyEvaluatingDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(1, article.getIntExtra("TYPE", 0));
        assertEquals("2002", article.getStringExtra("ID"));
        assertEquals(SKYRACE, article.getStringExtra("PACKAGE_NAME"));

        // Both download clicks below run with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final ApkDownloadManager downloads = ApkDownloadManager.getInstance(hub);
        // on mobile data the game goes into the download list after the user agrees, and waits
        list.getChildAt(5).findViewById(R.id.btn).performClick();
        // Confirms the mobile-data dialog raised by the news row's button at child 5.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        // STOPPED here means the task was added to the list but is waiting, because the network is
        // not Wi-Fi.
        AppTestRunner.waitUntil("the waiting task", () -> downloads.getDownloadTaskByPackageName(HAPPYMATCH) != null
                && downloads.getDownloadTaskByPackageName(HAPPYMATCH).getState() == TaskState.STOPPED);
        // on Wi-Fi it downloads
        onWifi();
        list.getChildAt(1).findViewById(R.id.btn).performClick();
        AppTestRunner.waitUntil("the download", () -> downloaded(downloads.getDownloadTaskByPackageName(SKYRACE)));
    }

    @Test
    public void theHotListComesTenAPageAtItsEndUpToTheLastPageTip() throws Exception {
        // TYPE 1 makes this the strategy hot list, which is why the title is checked against the
        // strategy heading.
        HJHotStrategyEvaluatingListActivity hot = Robolectric.buildActivity(HJHotStrategyEvaluatingListActivity.class,
                new Intent().putExtra("TYPE", 1)).setup().get();
        ListView list = pullList(hot.findViewById(R.id.list));
        assertEquals("攻略", ((TextView) hot.findViewById(R.id.title)).getText().toString());
        // Each page adds ten rows, and scrollToEnd() is what asks for the next one.
        waitForRows(list, 10);
        scrollToEnd(list);
        waitForRows(list, 20);
        // No tip after the second page: the last-page toast must wait until a page comes back as
        // the final one.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        scrollToEnd(list);
        // 30 strategies: the third page is the last
        waitForRows(list, 30);
        assertEquals(LAST_PAGE, ShadowToast.getTextOfLatestToast());
        // Thirty distinct ids show that no page repeated rows from an earlier page.
        Set<String> ids = new HashSet<String>();
        for (int i = 0; i < 30; i++) {
            ids.add(((HjHotDataListItem) list.getItemAtPosition(i)).id);
        }
        assertEquals(30, ids.size());
        // The most viewed strategy, the same one as the hub's first row, still leads the list.
        assertEquals("2002", ((HjHotDataListItem) list.getItemAtPosition(0)).id);
    }

    @Test
    public void aGamesStrategiesComeInPagesWithoutRepeatingTheFirst() throws Exception {
        // This list takes its package under PACKAGENAME, while the article screen uses
        // PACKAGE_NAME.
        HJStrategyEvaluatingListActivity strategies = Robolectric.buildActivity(HJStrategyEvaluatingListActivity.class,
                new Intent().putExtra("TYPE", 1).putExtra("PACKAGENAME", THREEKINGDOMS).putExtra("TITLE", "攻略"))
                .setup().get();
        ListView list = pullList(strategies.findViewById(R.id.list_strategy));
        // The first page here holds 20 rows, so the 21 strategies leave exactly one row for the
        // second page.
        waitForRows(list, 20);
        // Newest first: position 0 holds the 21st article and position 20 holds the 1st.
        assertEquals("三国群英攻略第21篇：赤壁", ((HjStrategyListItem) list.getItemAtPosition(0)).title);
        scrollToEnd(list);
        waitForRows(list, 21);
        assertEquals("三国群英攻略第1篇：武将", ((HjStrategyListItem) list.getItemAtPosition(20)).title);
        assertEquals(LAST_PAGE, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGameWithoutNewsEndsItsLoading() throws Exception {
        HJStrategyEvaluatingListActivity news = Robolectric.buildActivity(HJStrategyEvaluatingListActivity.class,
                new Intent().putExtra("TYPE", 2).putExtra("PACKAGENAME", FRUITCUT).putExtra("TITLE", "评测"))
                .setup().get();
        // The loading view sits inside the news list; isShown() turns false once it or any
        // ancestor is hidden, even though the game has nothing to list.
        final View loading = news.findViewById(R.id.list_evaluating).findViewById(R.id.pl_pada_loading);
        AppTestRunner.waitUntil("the loading ended", () -> !loading.isShown());
    }

    @Test
    public void anArticleShowsItsHtmlAboveItsGameFromTheServerThatOpensAndDownloads() throws Exception {
        // Storage and Wi-Fi are set before the activity is built, so the card's download starts
        // directly.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        onWifi();
        HjStrategyEvaluatingDetailActivity detail = Robolectric.buildActivity(HjStrategyEvaluatingDetailActivity.class,
                new Intent().putExtra("TYPE", 2).putExtra("ID", "1031").putExtra("PACKAGE_NAME", THREEKINGDOMS)
                        .putExtra("TITLE", "评测")).setup().get();
        final WebView content = (WebView) detail.findViewById(R.id.detail_content);
        final View card = detail.findViewById(R.id.app_info_parent);
        // The WebView content and the game card come from separate requests, so the wait covers
        // both.
        AppTestRunner.waitUntil("the article and its game", () -> shadowOf(content).getLastLoadDataWithBaseURL() != null
                && card.isShown());
        // The article HTML is handed over through loadDataWithBaseURL, whose data the shadow
        // records.
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.startsWith("<h3>三国群英新版本上线：国战全面更新</h3>"));
        // The screen's title is its own detail heading, not the TITLE extra passed in.
        assertEquals("评测详情", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals("三国群英", ((TextView) card.findViewById(R.id.app_name)).getText().toString());

        // Tapping the card opens the game's info screen, passing both its AppInfo and its
        // AppDetail as serializable extras.
        card.performClick();
        Intent info = shadowOf(detail).getNextStartedActivity();
        assertEquals(AppInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(THREEKINGDOMS, ((Apps3.AppInfo) info.getSerializableExtra("group_info")).getPackName());
        assertEquals(THREEKINGDOMS, ((Apps3.AppDetail) info.getSerializableExtra("APPDETAIL")).getPackName());

        card.findViewById(R.id.download).performClick();
        final ApkDownloadManager downloads = ApkDownloadManager.getInstance(detail);
        AppTestRunner.waitUntil("the download", () -> downloaded(downloads.getDownloadTaskByPackageName(THREEKINGDOMS)));
    }

    @Test
    public void withTheServerUnreachableEachScreenShowsNoNetworkAndRetryLoadsIt() throws Exception {
        // Each screen is built while the server is unreachable, so its first load fails and shows
        // the no-network view.
        unreachable();
        HJNewListActivity hub = Robolectric.buildActivity(HJNewListActivity.class).setup().get();
        retry(hub.findViewById(R.id.loadingView));
        final ExpandableListView groups = (ExpandableListView) hub.findViewById(R.id.lv_strategy);
        AppTestRunner.waitUntil("the hub", () -> groups.getChildCount() == 8);

        unreachable();
        HJHotStrategyEvaluatingListActivity hot = Robolectric.buildActivity(HJHotStrategyEvaluatingListActivity.class,
                new Intent().putExtra("TYPE", 2)).setup().get();
        retry(hot.findViewById(R.id.list));
        ListView hotList = pullList(hot.findViewById(R.id.list));
        // the first page again, not the next
        waitForRows(hotList, 10);
        assertEquals("1022", ((HjHotDataListItem) hotList.getItemAtPosition(0)).id);

        unreachable();
        HJStrategyEvaluatingListActivity strategies = Robolectric.buildActivity(HJStrategyEvaluatingListActivity.class,
                new Intent().putExtra("TYPE", 1).putExtra("PACKAGENAME", THREEKINGDOMS).putExtra("TITLE", "攻略"))
                .setup().get();
        retry(strategies.findViewById(R.id.list_strategy));
        waitForRows(pullList(strategies.findViewById(R.id.list_strategy)), 20);

        unreachable();
        HjStrategyEvaluatingDetailActivity detail = Robolectric.buildActivity(HjStrategyEvaluatingDetailActivity.class,
                new Intent().putExtra("TYPE", 1).putExtra("ID", "2002").putExtra("PACKAGE_NAME", SKYRACE)).setup().get();
        retry(detail.findViewById(R.id.loadingView));
        final WebView content = (WebView) detail.findViewById(R.id.detail_content);
        AppTestRunner.waitUntil("the article", () -> shadowOf(content).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("天空赛车进阶技巧：漂移详解"));
    }

    /** Points the app's requests at a closed port; ReplacementServer.startShared() points them back. */
    private static void unreachable() throws Exception {
        // Port 0 lets the system pick a free port; once it is closed nothing listens there, so
        // proxied requests fail to connect.
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
    }

    /** Waits for the no-network view within part of a screen, then taps its retry with the server back. */
    private static void retry(final View part) throws Exception {
        AppTestRunner.waitUntil("the no-network view",
                () -> part.findViewById(R.id.pl_pada_listview_no_networking).isShown());
        // The server is pointed back before the tap, so the retried request succeeds.
        ReplacementServer.startShared();
        part.findViewById(R.id.pl_network_retry_btn).performClick();
    }

    /** The whole apk is there (the app then installs it). */
    private static boolean downloaded(DownloadTask task) {
        // fileLength > 0 rules out a task whose length is not known yet, where 0 == 0 would
        // otherwise count as done.
        return task != null && task.fileLength > 0 && task.progress == task.fileLength;
    }

    private static void onWifi() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Reports a connected Wi-Fi network as the active one, which the download buttons consult
        // before asking the user.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The list of a PadaLoadingUIListView. */
    private static ListView pullList(View loadingList) {
        // Child 0 of the loading wrapper is its ListView.
        return (ListView) ((ViewGroup) loadingList).getChildAt(0);
    }

    private static void waitForRows(final ListView list, int rows) throws Exception {
        // Footer views, such as the paging row, are left out of the count so that only data rows
        // are counted.
        AppTestRunner.waitUntil(rows + " rows", () -> list.getCount() - list.getFooterViewsCount() == rows);
    }

    /** As the user's scroll comes to rest at the list's end. */
    private static void scrollToEnd(final ListView list) throws Exception {
        // setSelection needs a layout pass before the last position is visible, hence the wait.
        // The list itself is then cast to its scroll listener and told the scroll is idle, which
        // triggers the load of the next page.
        list.setSelection(list.getCount() - 1);
        AppTestRunner.waitUntil("the end of the list", () -> list.getLastVisiblePosition() == list.getCount() - 1);
        ((ListView.OnScrollListener) list).onScrollStateChanged(list, ListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Collects texts depth-first in child order. A TextView that is not shown is skipped and never
     * searched as a group. Buttons count, because they are TextViews.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
