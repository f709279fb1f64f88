/*
 * Starts the app the way a launcher does and checks what SplashActivity does with the ad kept by
 * an earlier start: showing its picture, opening the app detail or the browser, and opening the
 * home page exactly once, by tap or by timer. earlierStart runs a first launch and waits until
 * SplashDownloadManager holds the ad and both its pictures sit in the image loader's disk cache,
 * so that later launches find them. Time is advanced with HomePageTest.pass, and assertHomeOnce
 * takes the started intents to show one home start and a finishing splash. The last test imitates
 * a new start with forgetSingletons and app.onCreate to see what is kept.
 */
package com.dorrerel.gamecenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrerel.gamecenter.App;
import com.dorrerel.gamecenter.AppTestRunner;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.StartApp;
import com.dorrerel.gamecenter.download.SplashDownloadManager;
import com.dorrerel.gamecenter.protocol.Apps3;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pada.juidownloadmanager.ApkDownloadManagerTest;
import replacement.ReplacementServer;

/**
 * The start through the splash's own views: the ad that an earlier start kept (the server's first
 * ad of posType 1, an app's), and what a first start leaves to the next.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashTest {

    @BeforeClass
    public static void startServer() throws IOException {
        // Runs once before all tests; each test then launches the app against it.
        ReplacementServer.startShared();
    }

    @Test
    public void theKeptAdShowsAndATapOpensItsAppThenTheHomePage() throws Exception {
        Apps3.AdElement ad = earlierStart();
        SplashActivity splash = launch().get();
        ImageView image = (ImageView) splash.findViewById(R.id.splash_image_default);
        // The 64-pixel width is what the test expects of the kept ad picture; native graphics mode
        // gives decoded bitmaps their real size.
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        StartApp.screenshot(splash, "splash-ad");

        image.performClick();
        Intent detail = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(ad.getAppInfo(), detail.getSerializableExtra("group_info"));
        // the timer no longer runs: home comes when the detail page returns
        HomePageTest.pass(3000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Handing back the detail's result is what leads the splash to open the home page.
        shadowOf(splash).receiveResult(detail, Activity.RESULT_CANCELED, null);
        HomePageTest.pass(100);
        assertHomeOnce(splash);
    }

    @Test
    public void aWebAdHandsItsLinkToTheBrowser() throws Exception {
        Apps3.AdElement app = earlierStart();
        // a web ad kept the way SplashDownloadManager keeps the first ad, with the same pictures
        Apps3.AdElement web = app.toBuilder().setElemType(2).setJumpLinkUrl("http://www.vendor.example/events/summer").build();
        App.getSharedPreference().edit().putString("AD_ELEMENTS",
                Base64.encodeToString(web.toByteArray(), Base64.DEFAULT)).commit();
        ActivityController<SplashActivity> controller = launch();
        SplashActivity splash = controller.get();
        splash.findViewById(R.id.splash_image_default).performClick();
        Intent browser = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.vendor.example/events/summer", browser.getDataString());
        // back from the browser, the splash goes home
        controller.pause().stop().restart().start().resume();
        HomePageTest.pass(100);
        assertHomeOnce(splash);
    }

    @Test
    public void goHomeAndTheTimerEachOpenTheHomePageOnce() throws Exception {
        earlierStart();
        SplashActivity tapped = launch().get();
        tapped.findViewById(R.id.go_home).performClick();
        // A second tap must still give only one home start.
        tapped.findViewById(R.id.go_home).performClick();
        HomePageTest.pass(2500);
        assertHomeOnce(tapped);

        SplashActivity waited = launch().get();
        // After 1500 ms the timer has not fired; after 1000 more, 2500 in all, it has.
        HomePageTest.pass(1500);
        assertNull(shadowOf(waited).getNextStartedActivity());
        HomePageTest.pass(1000);
        assertHomeOnce(waited);

        // turned while the ad shows: only the new splash's timer opens the home page
        ActivityController<SplashActivity> turned = launch();
        // recreate destroys the first splash and builds a new one; only the new activity's started
        // intents are checked.
        turned.recreate();
        HomePageTest.pass(2500);
        assertHomeOnce(turned.get());
    }

    private static void assertHomeOnce(SplashActivity splash) {
        assertEquals(HomePageActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The first call took the home intent, so null here shows that no second activity was
        // started.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theFirstStartAsksForAShortcutOnceAndTheNextKnowsInstalledGamesAndKeptDownloads() throws Exception {
        App app = App.getAppContext();
        HomePageActivity first = StartApp.launch((name, activity) -> { });
        // The shortcut request goes out as a broadcast, which shortcuts picks out by its action.
        AppTestRunner.waitUntil("the shortcut", () -> shortcuts(app).size() == 1);
        Intent shortcut = shortcuts(app).get(0);
        assertEquals("游戏中心", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals(SplashActivity.class.getName(),
                ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
        // on Wi-Fi, with the storage mounted, a download of 街头格斗 is begun and paused, and
        // 天空赛车 gets installed
        HomePageTest.onWifi(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TextView button = (TextView) HomePageTest.row(first, "街头格斗").findViewById(R.id.download);
        // while the test holds the main queue, the download can't call back: the pause comes first
        synchronized (Looper.getMainLooper().getQueue()) {
            button.performClick();
            // Runs what the first click queued on the main thread, before the second click pauses
            // the download.
            shadowOf(Looper.getMainLooper()).idle();
            button.performClick();
        }
        AppTestRunner.waitUntil("the pause", () -> button.getText().toString().equals("继续"));
        // Installs the package as version 3, so that 天空赛车 counts as installed on the next start.
        shadowOf(app.getPackageManager()).installPackage(ApkDownloadManagerTest.packageInfo("com.example.game.skyrace", 3, "1.2.0"));

        // the next start
        AppTestRunner.forgetSingletons();
        app.onCreate();
        HomePageActivity home = StartApp.launch((name, activity) -> { });
        assertEquals("继续", ((TextView) HomePageTest.row(home, "街头格斗").findViewById(R.id.download)).getText().toString());
        assertEquals("打开", ((TextView) HomePageTest.row(home, "天空赛车").findViewById(R.id.download)).getText().toString());
        assertEquals("1", ((TextView) home.findViewById(R.id.download_tip)).getText().toString());
        // Still one request, so the second start did not ask for the shortcut again.
        assertEquals(1, shortcuts(app).size());
    }

    private static List<Intent> shortcuts(App app) {
        List<Intent> asked = new ArrayList<Intent>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                asked.add(intent);
            }
        }
        return asked;
    }

    /** The first start, after which the splash ad and both its pictures are kept. */
    private static Apps3.AdElement earlierStart() throws Exception {
        StartApp.launch((name, activity) -> { });
        final SplashDownloadManager manager = SplashDownloadManager.getInstance(App.getAppContext());
        // Ready only when the ad exists and both its landscape and portrait picture URLs resolve
        // to files on disk.
        AppTestRunner.waitUntil("the splash ad", () -> manager.getAdElements() != null
                && kept(manager.getAdElements().getAdsPicUrlLand()) && kept(manager.getAdElements().getAdsPicUrlPort()));
        return manager.getAdElements();
    }

    private static boolean kept(String url) {
        // The disk cache gives a file for a URL, or null when none was stored; the exists check
        // covers a path with no file behind it.
        File file = ImageLoader.getInstance().getDiskCache().get(url);
        return file != null && file.exists();
    }

    private static ActivityController<SplashActivity> launch() {
        // ACTION_MAIN with CATEGORY_LAUNCHER is the intent a launcher icon sends; setup brings the
        // splash to resumed.
        return Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    }
}
