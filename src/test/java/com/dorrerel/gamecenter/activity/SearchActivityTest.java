/*
 * Drives the search bar and SearchActivity through Robolectric. Each test opens an activity, acts
 * on its views, then polls with AppTestRunner.waitUntil until loaded content appears, because the
 * data arrives after background work. The helpers share one path: openShown waits for the hot
 * keywords, search types into the bar's edit box and taps its search view, and assertResults waits
 * for app_list to be visible with exactly the expected names. texts and views walk the view tree
 * depth first, so names come out in layout order, which the ordered list comparisons rely on.
 */
package com.dorrerel.gamecenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrerel.gamecenter.AppTestRunner;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.StartApp;
import com.dorrerel.gamecenter.logic.SearchRecommendControllerManager;
import com.dorrerel.gamecenter.protocol.Apps3;
import com.dorrerel.gamecenter.ui.entry.ItemViewHolder;
import com.dorrerel.gamecenter.ui.widget.GameSearchView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pada.juidownloadmanager.DownloadTask;
import pada.juidownloadmanager.JuiDownloadService;
import replacement.ReplacementServer;

/**
 * The search bar of every screen and the search page, against the replacement server: its hot
 * games are the catalogue's most downloaded, its hot keywords those of catalog.json; a typed
 * keyword finds the apps whose name has it, a hot keyword also those of its category.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class SearchActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the class, before any test, so every test's requests reach the same shared
        // server; it must be up before StartApp or any activity loads data.
        ReplacementServer.startShared();
    }

    @Test
    public void theSearchBarShowsARotatingHotKeywordAndOpensTheSearchAndTheDownloads() throws Exception {
        // The empty callback ignores what each launched screen reports; launching the home page
        // also loads the hot keywords the bar rotates through.
        HomePageActivity home = StartApp.launch((name, activity) -> { });
        GameSearchView bar = (GameSearchView) home.findViewById(R.id.search_view);
        assertEquals("开心消消", bar.getInputEdit().getHint().toString());
        // Advancing the main looper's clock by ten seconds lets the bar step from the first hot
        // keyword to the next, so the hint above had to be read before this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("三国群英", bar.getInputEdit().getHint().toString());
        // Tapping the edit box opens the search with no extra, while tapping the search view
        // passes the shown hint as LOCAL_KEYWORD.
        bar.getInputEdit().performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertFalse(search.hasExtra("LOCAL_KEYWORD"));
        bar.getSearchView().performClick();
        // getNextStartedActivity removes each intent it returns, so each tap is checked against
        // its own intent, in click order.
        assertEquals("三国群英", shadowOf(home).getNextStartedActivity().getStringExtra("LOCAL_KEYWORD"));
        bar.getDownloadManager().performClick();
        assertEquals(AppManageActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // another screen's bar starts with the keyword shown and opens the search the same way
        SpecialTopicsActivity topics = Robolectric.buildActivity(SpecialTopicsActivity.class).setup().get();
        GameSearchView topicsBar = (GameSearchView) topics.findViewById(R.id.search_view);
        // The new screen's bar shows the keyword the home bar had rotated to, not the first one,
        // which is what this assertion checks.
        assertEquals("三国群英", topicsBar.getInputEdit().getHint().toString());
        topicsBar.getInputEdit().performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(topics).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theHotGamesAndHotKeywordsShow() throws Exception {
        View hot = openShown().findViewById(R.id.search_recommend_list);
        // Eight hot games and then six hot keywords, both read from the same recommend list and
        // told apart only by the id of their text views.
        assertEquals(Arrays.asList("开心消消", "三国群英", "龙之传说", "水果切切", "仙剑奇缘", "街头格斗", "忍者快跑", "天空赛车"),
                texts(hot, R.id.app_name));
        assertEquals(Arrays.asList("赛车", "三国", "消除", "格斗", "仙侠", "坦克"), texts(hot, R.id.search_item));
    }

    @Test
    public void aTappedHotKeywordSearchesItThenATypedOneIsSearchedAsTyped() throws Exception {
        SearchActivity search = openShown();
        // The first search_item is the first hot keyword, 赛车; the tap goes to its parent view
        // rather than to the text.
        View hot = search.findViewById(R.id.search_recommend_list);
        ((View) views(hot, R.id.search_item, new ArrayList<View>()).get(0).getParent()).performClick();
        // the racing category's games too
        assertResults(search, "天空赛车", "极速飞车", "越野摩托");
        assertEquals("赛车", bar(search).getInputEdit().getText().toString());
        // The same word typed instead of tapped drops the category's games, leaving only the app
        // whose name contains it.
        search(search, "赛车");
        assertResults(search, "天空赛车");
    }

    @Test
    public void anEmptyBoxSearchesTheHint() throws Exception {
        SearchActivity search = openShown();
        assertEquals("开心消消", bar(search).getInputEdit().getHint().toString());
        // An empty box makes the search use the hint, and the hint is then written into the box,
        // as the last assertion checks.
        search(search, "");
        assertResults(search, "开心消消");
        assertEquals("开心消消", bar(search).getInputEdit().getText().toString());
    }

    @Test
    public void aKeywordWithoutMatchShowsTheNoResultText() throws Exception {
        SearchActivity search = openShown();
        search(search, "没有这个游戏");
        final View noResult = search.findViewById(R.id.no_result);
        // The no-result view only shows once the search answer has come back, so its visibility is
        // polled rather than read once.
        AppTestRunner.waitUntil("the no-result text", () -> noResult.getVisibility() == View.VISIBLE);
        assertEquals("没有找到与“没有这个游戏”相关的游戏", ((TextView) search.findViewById(R.id.txt_no_result)).getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.app_list).getVisibility());
    }

    @Test
    public void theKeywordExtrasSearchAtOnce() throws Exception {
        // KEYWORD searches as soon as the page opens; LOCAL_KEYWORD, checked at the end, does the
        // same.
        SearchActivity search = open(new Intent().putExtra("KEYWORD", "三国"));
        assertResults(search, "三国群英");
        // the hot games and keywords loaded again meanwhile, as the home page does, leave the results
        final SearchRecommendControllerManager hot = SearchRecommendControllerManager.getInstance(search);
        hot.reqConfig();
        AppTestRunner.waitUntil("the hot games loaded", () -> hot.getLoadingState() == SearchRecommendControllerManager.NORMAL_STATE);
        // Runs what the finished reload posted to the main thread before the list's visibility is
        // read; without it the check would come too early.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, search.findViewById(R.id.app_list).getVisibility());
        assertResults(open(new Intent().putExtra("LOCAL_KEYWORD", "仙剑")), "仙剑奇缘");
    }

    @Test
    public void aTypedKeywordFindsTheAppsWhoseNameHasItAndAResultOpensItsDetailOrDownloads() throws Exception {
        final SearchActivity search = openShown();
        search(search, "开心");
        assertResults(search, "开心消消");
        // Climbs from the first result's name view up to the ancestor tagged with an
        // ItemViewHolder, which holds the row's frame and download button.
        View name = views(search.findViewById(R.id.app_list), R.id.app_name, new ArrayList<View>()).get(0);
        while (!(name.getTag() instanceof ItemViewHolder)) {
            name = (View) name.getParent();
        }
        ItemViewHolder row = (ItemViewHolder) name.getTag();
        row.frame.performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(AppInfoActivity.class.getName(), detail.getComponent().getClassName());
        // 9 is the app id the test expects for 开心消消; the same number, as text, is the download
        // task's sign code below.
        assertEquals(9, ((Apps3.AppInfo) detail.getSerializableExtra("group_info")).getAppId());

        // on Wi-Fi (Robolectric's network is mobile data, where the app asks first), to a storage card
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A connected network of type TYPE_WIFI replaces the default, so the download starts
        // without asking.
        shadowOf(search.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        row.mAppDown.performClick();
        final TextView badge = (TextView) search.findViewById(R.id.download_tip);
        // True only when task 9 has reached INSTALLING and the badge is visible showing 1; both
        // come from background work, hence the polling.
        AppTestRunner.waitUntil("the download and its badge", () -> {
            DownloadTask task = JuiDownloadService.getDownloadManager(search).getDownloadTaskBySignCode("9");
            // downloaded and handed to the installer
            return task != null && task.getState() == DownloadTask.TaskState.INSTALLING
                    && badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString());
        });
    }

    private static SearchActivity open(Intent intent) {
        // setup takes the activity through create, start and resume, so its views exist and its
        // loading has begun.
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /** The search page as a person sees it before typing: with its hot games and keywords. */
    private static SearchActivity openShown() throws Exception {
        SearchActivity search = open(new Intent());
        final View hot = search.findViewById(R.id.search_recommend_list);
        // Waits until all six hot keywords are drawn, so each test starts from a loaded page.
        AppTestRunner.waitUntil("the hot games and keywords", () -> texts(hot, R.id.search_item).size() == 6);
        return search;
    }

    private static GameSearchView bar(SearchActivity search) {
        return (GameSearchView) search.findViewById(R.id.search_view);
    }

    /** Types the keyword (none: an empty box) and taps the search button. */
    private static void search(SearchActivity search, String keyword) {
        // An empty string leaves the box empty, the case anEmptyBoxSearchesTheHint relies on.
        bar(search).getInputEdit().setText(keyword);
        bar(search).getSearchView().performClick();
    }

    private static void assertResults(SearchActivity search, String... names) throws Exception {
        final View list = search.findViewById(R.id.app_list);
        final List<String> expected = Arrays.asList(names);
        // Polls until the list is visible and its names equal the expected list exactly and in
        // order; any extra or missing result keeps the condition false.
        AppTestRunner.waitUntil("the results " + expected,
                () -> list.getVisibility() == View.VISIBLE && texts(list, R.id.app_name).equals(expected));
    }

    private static List<String> texts(View view, int id) {
        List<String> texts = new ArrayList<String>();
        // Every match is cast to TextView, so the id must belong to text views; texts(hot,
        // R.id.search_item), for example, gives the six keyword strings.
        for (View found : views(view, id, new ArrayList<View>())) {
            texts.add(((TextView) found).getText().toString());
        }
        return texts;
    }

    /**
     * Pre-order: a view with the id is added and its children are not searched; otherwise a
     * ViewGroup's children are walked in index order, and the given list is filled and returned.
     */
    private static List<View> views(View view, int id, List<View> into) {
        if (view.getId() == id) {
            into.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), id, into);
            }
        }
        return into;
    }
}
