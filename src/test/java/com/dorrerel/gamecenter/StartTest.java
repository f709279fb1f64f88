/*
 * Launches the app through StartApp.launch with a screen that does nothing, then gathers every
 * text under the recommend list. It checks that the server's first four recommended games appear
 * in the server's order. The list's other texts are filtered out by name before the comparison.
 */
package com.dorrerel.gamecenter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrerel.gamecenter.activity.HomePageActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import replacement.ReplacementServer;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartTest {

    @BeforeClass
    public static void startServer() throws IOException {
        ReplacementServer.startShared();
    }

    @Test
    public void theSplashOpensTheHomePageWithTheServersRecommendedGames() throws Exception {
        HomePageActivity home = StartApp.launch((name, activity) -> { });
        List<String> shown = new ArrayList<String>();
        texts(home.findViewById(R.id.list), shown);
        // the first games of the server's recommend list 1 (appIds 3, 1, 9, 7, ...), in its order
        List<String> names = Arrays.asList("龙之传说", "天空赛车", "开心消消", "街头格斗");
        List<String> games = new ArrayList<String>(shown);
        // retainAll keeps the shown order and any duplicates. The fifth name is kept as well, so
        // if it appears before any of the expected four, the comparison fails.
        games.retainAll(Arrays.asList("龙之传说", "天空赛车", "开心消消", "街头格斗", "仙剑奇缘"));
        // subList throws if fewer than four of the names were found.
        assertEquals(names, games.subList(0, 4));
    }

    /**
     * Unlike StartApp.printTexts, this walk also collects hidden views and empty texts. The
     * retainAll above then drops every text that is not a game name.
     */
    private static void texts(View view, List<String> into) {
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
