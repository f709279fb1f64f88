/*
 * Launches the whole app through StartApp.launch with a callback that does nothing, then drives
 * HomePageActivity's tabs by tapping their views. It covers the recommend page's ads and
 * shortcuts, the ranks, the categories, the download badge, recovery when the network returns, the
 * back key and the certificate check. started turns each intent the home page starts into one line
 * of text, so a whole run of taps can be compared with a single list. Expected ranks and
 * categories are computed with Gson from the server's data files, stubs/server/data/apps.json and
 * catalog.json. Waits go through AppTestRunner.waitUntil; pass lets time run out, and row, find
 * and views search the view tree.
 */
package com.dorrerel.gamecenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrerel.gamecenter.App;
import com.dorrerel.gamecenter.AppTestRunner;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.StartApp;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pada.juidownloadmanager.ApkDownloadManagerTest;
import replacement.ReplacementServer;

/**
 * The jobs of the home page's tabs, through its own views against the replacement server. Where a
 * job opens another area's screen, the test checks the intent that is started.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomePageTest {

    @BeforeClass
    public static void startServer() throws IOException {
        ReplacementServer.startShared();
    }

    @Test
    public void theRecommendTabsAdsShortcutsAndMoreOpenWhatEachNames() throws Exception {
        // The launch callback does nothing, and the returned home page is used directly.
        HomePageActivity home = StartApp.launch((name, activity) -> { });
        List<String> opened = new ArrayList<String>();
        // the carousel (posType 2: an app, a topic, a link)
        ViewGroup top = (ViewGroup) home.findViewById(R.id.top_adv);
        // Each carousel child is tapped in order and the intent it starts is recorded. The first
        // three expected lines are an app, a topic and a link.
        for (int i = 0; i < top.getChildCount(); i++) {
            top.getChildAt(i).performClick();
            opened.add(started(home));
        }
        // Six fixed entries follow, and they give the next six expected lines in order: 1200,
        // 1201, 1203, HJNewListActivity, topic 2 and SpecialTopicsActivity.
        for (int id : new int[] {R.id.new_game, R.id.net_game, R.id.necessary_game, R.id.strategy_game,
                R.id.bottom_adv, R.id.special}) {
            home.findViewById(id).performClick();
            opened.add(started(home));
        }
        final ExpandableListView list = (ExpandableListView) home.findViewById(R.id.list);
        // The first shown more belongs to the recommend group and starts the 1204 list with its
        // eight game ids.
        views(list, R.id.more).get(0).performClick();
        opened.add(started(home));
        // the mid ads under the recommend group, then the new group's "more"
        list.setSelectedChild(0, list.getExpandableListAdapter().getChildrenCount(0) - 1, true);
        AppTestRunner.waitUntil("the mid ads", () -> views(list, R.id.topic_item).size() == 2);
        // The two mid ads start the category with typeId 2 and then the RecommType 3 list.
        for (View ad : views(list, R.id.topic_item)) {
            ad.performClick();
            opened.add(started(home));
        }
        // After the scroll, the first shown more is the new group's. It gives the 1200 list with
        // the same ids as the new_game shortcut.
        views(list, R.id.more).get(0).performClick();
        opened.add(started(home));

        // started takes each intent off the queue, so the recorded lines match the taps one for
        // one.
        assertEquals(Arrays.asList(
                "AppInfoActivity group_info=三国群英",
                "GeneralGameListActivity game_type=1206 appCategoryName=经典赛车合集 topicId=1 topicDesc=从云端到泥地，速度与激情一次玩够。",
                "android.intent.action.VIEW http://www.vendor.example/events/summer",
                "GeneralGameListActivity game_type=1200 appCategoryName=新游 game_list=12,15,13,8,2,11",
                "GeneralGameListActivity game_type=1201 appCategoryName=网络游戏",
                "GeneralGameListActivity game_type=1203 appCategoryName=装机必备",
                "HJNewListActivity",
                "GeneralGameListActivity game_type=1206 appCategoryName=三国与仙侠 topicId=2 topicDesc=名将与仙侠，东方幻想的两种江湖。",
                "SpecialTopicsActivity",
                "GeneralGameListActivity game_type=1204 appCategoryName=推荐 game_list=3,1,9,7,4,11,14,6",
                "GeneralGameListActivity game_type=1205 appCategoryName=动作射击 typeId=2",
                "GeneralGameListActivity game_type=1202 RecommType=3",
                "GeneralGameListActivity game_type=1200 appCategoryName=新游 game_list=12,15,13,8,2,11"), opened);
    }

    @Test
    public void theRanksShowSwitchAndPageWithinTheirOwnList() throws Exception {
        HomePageActivity home = StartApp.launch((name, activity) -> { });
        tab(home, 1);
        // net_game_rank sits inside the rank ListView, so its parents are climbed until that
        // ListView is reached.
        View rank = home.findViewById(R.id.net_game_rank);
        while (!(rank instanceof ListView)) {
            rank = (View) rank.getParent();
        }
        final ListView list = (ListView) rank;
        // the new rank is shown first (the newest of all games), then the online and single ones
        // by downloads
        List<String> newest = ranked("publishTime", null);
        // The new rank is compared against the newest publishTime first, counting online and
        // single games alike.
        showsFirst(list, newest);
        list.findViewById(R.id.net_game_rank).performClick();
        // Each switch replaces the rows of this same ListView, which is checked again after every
        // tap.
        showsFirst(list, ranked("downTimes", true));
        list.findViewById(R.id.pc_game_rank).performClick();
        showsFirst(list, ranked("downTimes", false));
        list.findViewById(R.id.new_game_rank).performClick();

        // at the end of the new rank's first page (20 games) a tap on the footer loads the 21st
        assertEquals(20, rows(list));
        // Scrolling to the second-last entry brings the footer into view.
        list.setSelection(list.getCount() - 2);
        AppTestRunner.waitUntil("the footer", () -> list.findViewById(R.id.xlistview_footer_content).isShown());
        list.findViewById(R.id.xlistview_footer_content).performClick();
        AppTestRunner.waitUntil("the second page", () -> rows(list) == 21);
        list.setSelection(list.getCount() - 2);
        // newest.get(20) is the 21st game by publishTime, the one that page two must add.
        AppTestRunner.waitUntil("its game", () -> names(list).contains(newest.get(20)));
        list.findViewById(R.id.net_game_rank).performClick();
        // After switching to the online rank, the list holds exactly the whole online ranking, not
        // the new rank's 21.
        assertEquals(ranked("downTimes", true).size(), rows(list));
    }

    private static void showsFirst(final ListView list, final List<String> games) throws InterruptedException {
        // Only shown rows are named, so they are compared with the same number of leading expected
        // games. For example, 5 rows shown are compared with games 0 to 4.
        AppTestRunner.waitUntil("the rank " + games, () -> !names(list).isEmpty()
                && names(list).equals(games.subList(0, names(list).size())));
    }

    private static int rows(ListView list) {
        // The adapter's count includes headers and footers. For example, 20 games with one header
        // and one footer would count 22 before the subtraction.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void theCategoriesShowAndEachOpensItsGames() throws Exception {
        HomePageActivity home = StartApp.launch((name, activity) -> { });
        tab(home, 2);
        final View pager = home.findViewById(R.id.pager);
        List<String> types = new ArrayList<String>();
        // Each category in catalog.json, in file order, gives the line its tap should start. For
        // example, 动作射击 with typeId 2 gives "game_type=1205 appCategoryName=动作射击 typeId=2".
        for (JsonElement type : catalog().getAsJsonArray("appTypes")) {
            types.add("GeneralGameListActivity game_type=1205 appCategoryName="
                    + type.getAsJsonObject().get("typeName").getAsString()
                    + " typeId=" + type.getAsJsonObject().get("typeId").getAsInt());
        }
        // Waits until the pager shows as many category names as the catalogue lists.
        AppTestRunner.waitUntil("the categories", () -> views(pager, R.id.group_name).size() == types.size());
        List<String> opened = new ArrayList<String>();
        for (View name : views(pager, R.id.group_name)) {
            ((View) name.getParent()).performClick();
            opened.add(started(home));
        }
        assertEquals(types, opened);
    }

    @Test
    public void theBadgeCountsDownloadsAndUpdatesAndEachListsDownloadFliesAndShowsItsProgress() throws Exception {
        App app = App.getAppContext();
        // Wi-Fi and mounted storage are set before any download is started.
        onWifi(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // an older 水果切切 than the catalogue's is installed when the app starts
        shadowOf(app.getPackageManager()).installPackage(ApkDownloadManagerTest.packageInfo("com.example.game.fruitcut", 1, "1.0.0"));
        App.init();
        HomePageActivity home = StartApp.launch((name, activity) -> { });
        final TextView badge = (TextView) home.findViewById(R.id.download_tip);
        // The badge first counts the one update alone.
        AppTestRunner.waitUntil("one update", () -> badge.isShown() && badge.getText().toString().equals("1"));

        // from the recommend list, then from the new rank
        download(home, (TextView) row(home, "街头格斗").findViewById(R.id.download), "2");
        tab(home, 1);
        View rank = home.findViewById(R.id.new_game_rank);
        // The rank is searched from the root view, so the game is found wherever the rank's rows
        // sit in the window.
        AppTestRunner.waitUntil("the new rank", () -> find(rank.getRootView(), "星际战舰") != null);
        download(home, (TextView) find(rank.getRootView(), "星际战舰").findViewById(R.id.download), "3");
    }

    @Test
    public void whenTheNetworkComesBackTheRanksThatFailedReload() throws Exception {
        HomePageActivity home = StartApp.launch((name, activity) -> { });
        App app = App.getAppContext();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // no network: nothing answers at the proxy
        String proxyPort = System.getProperty("http.proxyPort");
        ServerSocket closed = new ServerSocket(0);
        // Closing the socket leaves a free port where nothing listens.
        closed.close();
        final View rank = home.findViewById(R.id.new_game_rank);
        try {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
            // A null active network reports no connectivity at all.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            tab(home, 1);
            AppTestRunner.waitUntil("the no-network view",
                    () -> views(rank.getRootView(), R.id.pl_network_retry_btn).size() == 1);
        } finally {
            // Restored in finally so that later tests still reach the server even if the wait
            // fails.
            System.setProperty("http.proxyPort", proxyPort);
        }
        onWifi(app);
        // Only the broadcast reports the network's return. The failed rank must reload by itself,
        // without a tap on retry.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTestRunner.waitUntil("the new rank", () -> find(rank.getRootView(), "星际战舰") != null);
        // Once the rank shows games, no retry view remains.
        assertEquals(0, views(rank.getRootView(), R.id.pl_network_retry_btn).size());
    }

    @Test
    public void backTwiceWithinFiveSecondsExits() throws Exception {
        HomePageActivity home = StartApp.launch((name, activity) -> { });
        // The first press only shows exit_tip and does not finish.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals(home.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
        // a second press after the time starts again
        pass(5500);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        // A press right after the previous one, inside the window, finishes the activity.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void anAppWithAnotherCertificateIsToldSoAndEndsThreeSecondsLater() throws Exception {
        App app = App.getAppContext();
        PackageInfo self = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // The app's own package is installed again with a replacement signature, so the
        // certificate check fails.
        self.signatures = new Signature[] {new Signature("30820122")};
        shadowOf(app.getPackageManager()).installPackage(self);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        String error = home.getString(R.string.certificate_not_match_error);
        // The mismatch is reported in an alert dialog carrying certificate_not_match_error.
        assertEquals(error, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After 2.5 s the app is still running.
        pass(2500);
        try {
            // One more second brings the total to 3.5 s. The end shows up as a RuntimeException
            // carrying the error text, raised while pass runs the looper.
            pass(1000);
            fail("the app goes on");
        } catch (RuntimeException e) {
            assertEquals(error, e.getMessage());
        }
    }

    /** Lets the main looper run on for the time. */
    static void pass(long millis) throws InterruptedException {
        // Measured in wall-clock time, so work posted with a delay of up to millis is due by the
        // end.
        final long end = System.currentTimeMillis() + millis;
        AppTestRunner.waitUntil(millis + " ms", () -> System.currentTimeMillis() > end);
    }

    /**
     * Taps the row's download button: the icon flies to the badge, which counts one more once it
     * has landed, and the row shows the download's percentage.
     */
    private static void download(HomePageActivity home, final TextView button, String count) throws Exception {
        final List<String> shown = new ArrayList<String>();
        // Records every text the button takes, so a 100% that is shown only briefly is still
        // caught.
        button.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        ImageView fly = (ImageView) home.findViewById(R.id.anim_view);
        // The flying image's drawable before the tap, used to show that the tap set a new one.
        Drawable before = fly.getDrawable();
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the flying icon: a rounded copy of the row's icon
        assertNotSame(before, fly.getDrawable());
        // The copy of the icon is 64 pixels wide.
        assertEquals(64, ((BitmapDrawable) fly.getDrawable()).getBitmap().getWidth());
        final TextView badge = (TextView) home.findViewById(R.id.download_tip);
        // The badge's new total, for example "2" after the first download in the badge test.
        AppTestRunner.waitUntil("the badge " + count, () -> badge.getText().toString().equals(count));
        AppTestRunner.waitUntil("100%", () -> shown.contains("100%"));
    }

    static void onWifi(App app) {
        // Reports a connected Wi-Fi network as the active one.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The row of the recommend list that shows the game, scrolled to. */
    static View row(HomePageActivity home, final String name) throws InterruptedException {
        final ExpandableListView list = (ExpandableListView) home.findViewById(R.id.list);
        final View[] found = new View[1];
        // Goes through the children of group 0 one at a time and stops once the game is found. It
        // returns null if no child shows it.
        for (int row = 0; row < list.getExpandableListAdapter().getChildrenCount(0) && found[0] == null; row++) {
            list.setSelectedChild(0, row, true);
            // Waits for the layout after each selection, so the row's views exist before the
            // search.
            AppTestRunner.waitUntil("row " + row, () -> !list.isLayoutRequested());
            found[0] = find(list, name);
        }
        return found[0];
    }

    /** The cell of the game that the view shows, or null. */
    static View find(View view, String name) {
        if (view.getId() == R.id.app_name && ((TextView) view).getText().toString().equals(name)) {
            View frame = view;
            // Climbs from the name to the nearest ancestor that contains a download view. That
            // cell is what the callers tap into.
            while (frame.findViewById(R.id.download) == null) {
                frame = (View) frame.getParent();
            }
            return frame;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View frame = find(((ViewGroup) view).getChildAt(i), name);
                if (frame != null) {
                    return frame;
                }
            }
        }
        return null;
    }

    /** Taps the tab strip's title of the page. */
    private static void tab(HomePageActivity home, int page) {
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(page).performClick();
    }

    /** What was started: the class, or the action and link, then the extras in the order that the test names them. */
    private static String started(HomePageActivity home) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        if (intent.getComponent() == null) {
            // An implicit intent has no component, so it is written as its action followed by its
            // data, such as VIEW with the ad's address.
            return intent.getAction() + " " + intent.getDataString();
        }
        // getShortClassName gives ".activity.AppInfoActivity" for a class under the app's package,
        // and removing ".activity." leaves "AppInfoActivity".
        StringBuilder text = new StringBuilder(intent.getComponent().getShortClassName().replace(".activity.", ""));
        Bundle extras = intent.getExtras();
        // The keys are read in this fixed order, and missing keys are skipped. Without any extras,
        // only the class name remains.
        for (String key : new String[] {"group_info", "game_type", "appCategoryName", "typeId", "RecommType",
                "topicId", "topicDesc", "game_list"}) {
            if (extras == null || !extras.containsKey(key)) {
                continue;
            }
            Object value = extras.get(key);
            // A single AppInfo extra is written as its name, for example group_info=三国群英.
            if (value instanceof com.dorrerel.gamecenter.protocol.Apps3.AppInfo) {
                value = ((com.dorrerel.gamecenter.protocol.Apps3.AppInfo) value).getShowName();
            } else if (value instanceof List) {
                StringBuilder ids = new StringBuilder();
                for (Object app : (List<?>) value) {
                    ids.append(ids.length() == 0 ? "" : ",")
                            .append(((com.dorrerel.gamecenter.protocol.Apps3.AppInfo) app).getAppId());
                }
                value = ids;
            }
            text.append(' ').append(key).append('=').append(value);
        }
        return text.toString();
    }

    /** The catalogue's games by the field, the greatest first; netGame null: all of them. */
    private static List<String> ranked(final String field, Boolean netGame) throws IOException {
        List<JsonObject> apps = new ArrayList<JsonObject>();
        for (JsonElement app : JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get("stubs/server/data/apps.json")), StandardCharsets.UTF_8)).getAsJsonArray()) {
            JsonObject o = app.getAsJsonObject();
            // Entries with a hidden field are left out whatever its value. netGame keeps online
            // games only, single games only, or both when null.
            if (!o.has("hidden") && (netGame == null || o.get("netGame").getAsBoolean() == netGame)) {
                apps.add(o);
            }
        }
        // downTimes compares as numbers, so 500 comes before 300. Other fields compare as strings,
        // the greatest first.
        apps.sort((x, y) -> field.equals("downTimes")
                ? Long.compare(y.get(field).getAsLong(), x.get(field).getAsLong())
                : y.get(field).getAsString().compareTo(x.get(field).getAsString()));
        List<String> names = new ArrayList<String>();
        for (JsonObject app : apps) {
            names.add(app.get("showName").getAsString());
        }
        return names;
    }

    private static JsonObject catalog() throws IOException {
        // The catalogue is read as a single JSON object; its appTypes array gives the categories.
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data/catalog.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The names of the games that the list shows, top to bottom. */
    private static List<String> names(View list) {
        List<String> names = new ArrayList<String>();
        // Uses views, so only shown names are listed, in child order.
        for (View name : views(list, R.id.app_name)) {
            names.add(((TextView) name).getText().toString());
        }
        return names;
    }

    private static List<View> views(View root, int id) {
        List<View> found = new ArrayList<View>();
        // Only shown views are collected, but every child is searched, whether its parent matched
        // or not.
        if (root.getId() == id && root.isShown()) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }
}
