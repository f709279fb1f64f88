/*
 * Checks the detail tab of 天空赛车's page against the replacement server. It covers the version lines
 * and the description that folds and unfolds, the screenshots that open the gallery, the two
 * article groups that open their list and article screens, and a bottom download button that moves
 * in step with the header's. Each test opens a fresh page through detailTab, which goes through
 * AppInfoActivityTest's helpers and returns the tab's root view. The server is started once for
 * the class. Screens the tab starts are read back as intents from the page's shadow, and network
 * loads are awaited with AppTestRunner.waitUntil.
 */
package com.dorrerel.gamecenter.fragment;

import static com.dorrerel.gamecenter.activity.AppInfoActivityTest.SKYRACE;
import static com.dorrerel.gamecenter.activity.AppInfoActivityTest.appInfo;
import static com.dorrerel.gamecenter.activity.AppInfoActivityTest.open;
import static com.dorrerel.gamecenter.activity.AppInfoActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrerel.gamecenter.AppTestRunner;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.activity.AppInfoActivity;
import com.dorrerel.gamecenter.activity.AppInfoActivityTest;
import com.dorrerel.gamecenter.activity.HJStrategyEvaluatingListActivity;
import com.dorrerel.gamecenter.activity.HjStrategyEvaluatingDetailActivity;
import com.dorrerel.gamecenter.activity.ImageGalleryActivity;
import com.dorrerel.gamecenter.protocol.Apps3;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;
import java.util.List;

import replacement.ReplacementServer;

/**
 * The detail tab of an app's page: the catalogue's 天空赛车 (apps.json) with its articles
 * (articles.json).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppInfoSoftWareDetailFragmentTest {
    /**
     * Prefix of the screenshot addresses; the gallery intent's urls end in 1.png, 2.png and 3.png,
     * in that order.
     */
    private static final String SHOT = "http://fs1.download.example/img/shot/skyrace-";

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class, so every test talks to the same server.
        ReplacementServer.startShared();
    }

    @Before
    public void setUp() {
        // Set again before each test so that no earlier test's storage state carries over.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void theTabShowsTheVersionAndADescriptionThatExpandsAndCollapses() throws Exception {
        View tab = detailTab();
        assertEquals("1.2.0", ((TextView) tab.findViewById(R.id.app_version)).getText().toString());
        assertEquals("2024-03-02 10:00:00", ((TextView) tab.findViewById(R.id.app_update)).getText().toString());
        assertEquals("蓝天工作室", ((TextView) tab.findViewById(R.id.app_developer)).getText().toString());
        // the changelog is short: no button
        assertEquals(Arrays.asList("版本1.2.0：修复已知问题，优化体验。"), texts(tab.findViewById(R.id.app_upgrade_info)));

        ViewGroup description = (ViewGroup) tab.findViewById(R.id.app_business_info);
        TextView text = (TextView) description.getChildAt(0);
        TextView button = (TextView) description.getChildAt(2);
        // Folded, the description shows 101 characters, with the button at child 2; a tap shows
        // all 128 and a second tap folds it back to 101.
        assertEquals(101, text.getText().length());
        assertTrue(text.getText().toString().startsWith("在云层之上驾驶赛车"));
        assertEquals("展开全文", button.getText().toString());
        button.performClick();
        assertEquals(128, text.getText().length());
        assertEquals("收起", button.getText().toString());
        button.performClick();
        assertEquals(101, text.getText().length());
    }

    @Test
    public void theScreenshotsLoadAndATapOpensTheGalleryOnThatPicture() throws Exception {
        final View tab = detailTab();
        final ViewGroup shots = (ViewGroup) tab.findViewById(R.id.app_screenshot_gallery_container);
        // Waits both for the loading view to go and for the third picture to get a drawable, so
        // all three are in place before they are counted.
        AppTestRunner.waitUntil("the screenshots", () -> tab.findViewById(R.id.loading_container).getVisibility() == View.GONE
                && ((ImageView) shots.getChildAt(2)).getDrawable() != null);
        assertEquals(3, shots.getChildCount());

        // Child 1 is the second picture, so the gallery opens on 2.png while receiving all three
        // addresses.
        shots.getChildAt(1).performClick();
        Intent gallery = shadowOf((AppInfoActivity) tab.getContext()).getNextStartedActivity();
        assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(SHOT + "2.png", gallery.getStringExtra("url"));
        assertEquals(Arrays.asList(SHOT + "1.png", SHOT + "2.png", SHOT + "3.png"), gallery.getStringArrayListExtra("urls"));
    }

    @Test
    public void theTwoNewestStrategiesAndNewsShowAndOpenTheirScreens() throws Exception {
        View tab = detailTab();
        final ViewGroup articles = (ViewGroup) tab.findViewById(R.id.ll_strategy);
        // Four children: each of the two groups is a title view followed by a container of its
        // rows.
        AppTestRunner.waitUntil("the articles", () -> articles.getChildCount() == 4);
        View strategyTitle = group(articles, "攻略");
        assertEquals(Arrays.asList("天空赛车高手心得：氮气的用法", "天空赛车进阶技巧：漂移详解"), titles(articles, strategyTitle));
        View newsTitle = group(articles, "评测");
        List<String> news = titles(articles, newsTitle);
        assertEquals(Arrays.asList("天空赛车周末活动：氮气双倍奖励", "天空赛车漂移玩法评测"), news);
        AppInfoActivity page = (AppInfoActivity) tab.getContext();

        strategyTitle.findViewById(R.id.more).performClick();
        Intent more = shadowOf(page).getNextStartedActivity();
        assertEquals(HJStrategyEvaluatingListActivity.class.getName(), more.getComponent().getClassName());
        // TYPE 1 marks the strategy list, while the news article below goes with TYPE 2; the list
        // takes the package under PACKAGENAME, the article under PACKAGE_NAME.
        assertEquals(1, more.getIntExtra("TYPE", 0));
        assertEquals("攻略", more.getStringExtra("TITLE"));
        assertEquals("com.example.game.skyrace", more.getStringExtra("PACKAGENAME"));
        assertEquals(SKYRACE, ((Apps3.AppDetail) more.getSerializableExtra("APP_DETAIL")).getAppId());

        // the first news
        ((ViewGroup) articles.getChildAt(articles.indexOfChild(newsTitle) + 1)).getChildAt(0).performClick();
        Intent article = shadowOf(page).getNextStartedActivity();
        assertEquals(HjStrategyEvaluatingDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(2, article.getIntExtra("TYPE", 0));
        assertEquals("1003", article.getStringExtra("ID"));
        assertEquals("天空赛车周末活动：氮气双倍奖励", article.getStringExtra("TITLE"));
        assertEquals("com.example.game.skyrace", article.getStringExtra("PACKAGE_NAME"));
        assertNotNull(article.getSerializableExtra("APP_DETAIL"));
    }

    @Test
    public void theBottomButtonDownloadsAsTheHeadersDoes() throws Exception {
        AppInfoActivityTest.onWifi();
        View tab = detailTab();
        final TextView bottom = (TextView) tab.findViewById(R.id.download);
        // Looked up from the activity, this id resolves to the header's button, which is why the
        // tab's own button is searched from the tab view.
        final TextView header = (TextView) ((AppInfoActivity) tab.getContext()).findViewById(R.id.download);
        assertEquals("下载", bottom.getText().toString());

        bottom.performClick();
        // Both buttons must show 安装中, so the tap on the tab's button must also drive the header's
        // state.
        AppTestRunner.waitUntil("安装中", () -> bottom.getText().toString().equals("安装中")
                && header.getText().toString().equals("安装中"));
    }

    /** The detail tab of 天空赛车's page, opened from a list row. */
    private static View detailTab() throws Exception {
        // Opened as a list row opens it, with the app's info under group_info; the tab's root is
        // the parent of its scroll view.
        AppInfoActivity page = open(new Intent().putExtra("group_info", appInfo(SKYRACE)));
        return (View) page.findViewById(R.id.scrollView).getParent();
    }

    /**
     * Returns the first child of the article container whose title view reads the name; children
     * whose title is missing or different are passed over, and the test fails when none matches.
     */
    private static View group(ViewGroup articles, String name) {
        for (int i = 0; i < articles.getChildCount(); i++) {
            TextView title = (TextView) articles.getChildAt(i).findViewById(R.id.title);
            if (title != null && title.getText().toString().equals(name)) {
                return articles.getChildAt(i);
            }
        }
        throw new AssertionError("no group " + name);
    }

    /** The titles of the rows under a group's title. */
    private static List<String> titles(ViewGroup articles, View groupTitle) {
        // The row container follows its group title; only children 0 and 2 are read as rows and
        // child 1 is skipped, so exactly two titles come back.
        ViewGroup rows = (ViewGroup) articles.getChildAt(articles.indexOfChild(groupTitle) + 1);
        return Arrays.asList(((TextView) rows.getChildAt(0).findViewById(R.id.item_title)).getText().toString(),
                ((TextView) rows.getChildAt(2).findViewById(R.id.item_title)).getText().toString());
    }
}
