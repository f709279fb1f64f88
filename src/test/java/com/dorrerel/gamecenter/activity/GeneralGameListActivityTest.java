/*
 * Opens GeneralGameListActivity with the extras that pick each list and checks its title and the
 * first game names it shows from the replacement server. check builds and sets up the activity and
 * waits through AppTestRunner.waitUntil. names and views read the shown names from the view tree.
 * Header pictures are checked by pixel colour: assertShows derives the expected colour from the
 * picture's address, and centre reads the middle pixel of header_adv. The native graphics mode
 * makes those pixels real. The topic test starts from SpecialTopicsActivity and opens the list
 * through the very intent that its row started.
 */
package com.dorrerel.gamecenter.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrerel.gamecenter.AppTestRunner;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.protocol.Apps3;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import replacement.ReplacementServer;

/**
 * The game lists (GeneralGameListActivity) as the home page, its ads, the categories and the topics
 * open them, against the replacement server's catalogue (stubs/server/data/catalog.json).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GeneralGameListActivityTest {

    /**
     * Base address of the files host's pictures; the header checks add the picture's path under
     * it.
     */
    private static final String IMG = "http://fs1.download.example/img/";

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.startShared();
    }

    @Test
    public void eachGameTypeShowsItsTitleHeaderAndTheServersList() throws Exception {
        // 1200 new, 1201 web, 1203 necessary and 1204 recommend are the recommend lists 2, 3, 5, 1
        check(list(1200, "新游"), "新游", "星际战舰", "越野摩托", "疯狂台球");
        // The web list also shows a header picture loaded from the files host, which is checked by
        // colour.
        GeneralGameListActivity web = check(list(1201, "网络游戏"), "网络游戏", "龙之传说", "三国群英", "仙剑奇缘");
        assertShows(IMG + "recommend/online.png", web);
        // 1202 carries no title, only RecommType 3, and it still gets the web list's title and
        // games.
        check(list(1202, null).putExtra("RecommType", 3), "网络游戏", "龙之传说", "三国群英", "仙剑奇缘");
        GeneralGameListActivity necessary = check(list(1203, "装机必备"), "装机必备", "天空赛车", "魔塔勇士", "忍者快跑");
        // The necessary list's header is the app's own necessary_game_adv drawable. Its centre
        // pixel is compared with the same drawable decoded from resources.
        Bitmap adv = BitmapFactory.decodeResource(necessary.getResources(), R.drawable.necessary_game_adv);
        assertEquals(adv.getPixel(adv.getWidth() / 2, adv.getHeight() / 2), centre(necessary));
        check(list(1204, "推荐"), "推荐", "龙之传说", "天空赛车", "开心消消");
        // a category: its games by downloads
        check(list(1205, "动作射击").putExtra("typeId", 2), "动作射击", "街头格斗", "忍者快跑", "坦克大战");
        // 1206, a topic: below
    }

    @Test
    public void theListHandedInGoesOnAtTheNextPageAndTheFooterStopsOnTheLastPage() throws Exception {
        // Two games, ids 12 and 15, are handed in under game_list. The list starts from them and
        // asks for page 2 when its footer is tapped.
        ArrayList<Apps3.AppInfo> handed = new ArrayList<Apps3.AppInfo>();
        handed.add(Apps3.AppInfo.newBuilder().setAppId(12).setShowName("星际战舰").build());
        handed.add(Apps3.AppInfo.newBuilder().setAppId(15).setShowName("越野摩托").build());
        GeneralGameListActivity list = check(list(1200, "新游").putExtra("game_list", handed), "新游", "星际战舰", "越野摩托");
        final View footer = list.findViewById(R.id.xlistview_footer_content);
        final View spinner = list.findViewById(R.id.xlistview_footer_progressbar);
        // Before the tap the footer is visible, offering more pages.
        assertEquals(View.VISIBLE, footer.getVisibility());
        // the end of the list: page 2 of the new games, which holds none
        footer.performClick();
        // The spinner appears as soon as the tap happens, before the page has answered.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        AppTestRunner.waitUntil("the footer to stop", () -> footer.getVisibility() == View.GONE);
        assertEquals(View.GONE, spinner.getVisibility());
        // The list still holds only the two games handed in, so the empty page added nothing.
        assertEquals(Arrays.asList("星际战舰", "越野摩托"), names(list.findViewById(R.id.app_list)));
    }

    @Test
    public void theTopicsShowAndATopicOpensItsDescriptionPictureAndGames() throws Exception {
        final SpecialTopicsActivity topics = Robolectric.buildActivity(SpecialTopicsActivity.class).setup().get();
        final List<View> names = new ArrayList<View>();
        AppTestRunner.waitUntil("the topics", () -> {
            // The names are gathered again on every try, because the topic list may still be
            // filling.
            names.clear();
            views(topics.findViewById(R.id.list), R.id.topic_name, names);
            return names.size() == 2;
        });
        assertEquals("经典赛车合集", ((TextView) names.get(0)).getText().toString());
        assertEquals("三国与仙侠", ((TextView) names.get(1)).getText().toString());
        ((View) names.get(1).getParent()).performClick();
        Intent opened = shadowOf(topics).getNextStartedActivity();
        assertEquals(GeneralGameListActivity.class.getName(), opened.getComponent().getClassName());
        // The started intent itself opens the list, so the topic's extras reach the activity
        // unchanged.
        GeneralGameListActivity topic = check(opened, "三国与仙侠", "三国群英", "仙剑奇缘", "龙之传说");
        assertEquals("名将与仙侠，东方幻想的两种江湖。", ((TextView) topic.findViewById(R.id.desc)).getText().toString());
        assertShows(IMG + "topic/eastern-ads.png", topic);
    }

    private static Intent list(int gameType, String title) {
        // A null title is put in as a null string extra.
        return new Intent().putExtra("game_type", gameType).putExtra("appCategoryName", title);
    }

    /** Opens the list and checks its title and its first games once they show. */
    private static GeneralGameListActivity check(Intent intent, String title, String... first) throws Exception {
        final GeneralGameListActivity activity = Robolectric.buildActivity(GeneralGameListActivity.class, intent).setup().get();
        final List<String> expected = Arrays.asList(first);
        AppTestRunner.waitUntil(title + "'s games", () -> {
            List<String> shown = names(activity.findViewById(R.id.app_list));
            // The wait passes once the shown names begin with the expected ones, and more may
            // follow. For example, ten shown names pass a check for three.
            return shown.size() >= first.length && shown.subList(0, first.length).equals(expected);
        });
        assertEquals(title, ((TextView) activity.findViewById(R.id.title)).getText().toString());
        return activity;
    }

    /** The header picture shows the one-colour picture of the files host at that address. */
    private static void assertShows(String url, final GeneralGameListActivity activity) throws Exception {
        // The expected colour is the low 24 bits of the hash of the address's path. For IMG plus
        // recommend/online.png that path is /img/recommend/online.png. Alpha is masked off on both
        // sides of the comparison.
        final int colour = new URL(url).getPath().hashCode() & 0xffffff;
        AppTestRunner.waitUntil(url, () -> (centre(activity) & 0xffffff) == colour);
    }

    private static int centre(GeneralGameListActivity activity) {
        ImageView header = (ImageView) activity.findViewById(R.id.header_adv);
        if (!(header.getDrawable() instanceof BitmapDrawable)) {
            // Until a bitmap drawable is set, the centre reads as 0.
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) header.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static List<String> names(View list) {
        List<View> views = new ArrayList<View>();
        // Names are listed in child order.
        views(list, R.id.app_name, views);
        List<String> names = new ArrayList<String>();
        for (View view : views) {
            names.add(((TextView) view).getText().toString());
        }
        return names;
    }

    private static void views(View view, int id, List<View> into) {
        // Unlike the other searches in these tests, the children of a matching view are not
        // searched.
        if (view.getId() == id) {
            into.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), id, into);
            }
        }
    }
}
