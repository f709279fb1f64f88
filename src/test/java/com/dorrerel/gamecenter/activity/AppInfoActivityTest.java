/*
 * Tests AppInfoActivity against the shared replacement server. Each test opens the page either
 * with a catalogue app, parsed from apps.json into Apps3.AppInfo as a list row passes it, or with
 * a deep link. It then waits through AppTestRunner.waitUntil for the main looper to deliver the
 * server's detail. The tests act through real clicks and touch events and observe through
 * Robolectric shadows of the network, package manager, dialogs and started activities. The static
 * helpers find views by text, climb to the view that takes a tap, collect visible texts, fake
 * Wi-Fi and fake installs. They are public static, so other test classes can call them.
 */
package com.dorrerel.gamecenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorrerel.gamecenter.AppTestRunner;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.protocol.Apps3;
import com.dorrerel.gamecenter.ui.NoWifiContinueDownloadDialog;
import com.dorrerel.gamecenter.ui.NoWifiDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.protobuf.util.JsonFormat;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pada.juidownloadmanager.JuiDownloadService;

import replacement.ReplacementServer;

/**
 * The jobs of an app's detail page, AppInfoActivity, through its own views against the
 * replacement server; the apps are the catalogue's (stubs/server/data/apps.json).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppInfoActivityTest {
    /**
     * appId values of entries in apps.json.
     */
    public static final int SKYRACE = 1;
    public static final int FRUITCUT = 10;
    static final int DIRTBIKE = 15;

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.startShared();
    }

    @Before
    public void setUp() {
        // Set before each test, so that every test, the download ones included, sees mounted
        // external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void aListRowsAppShowsItsHeaderFromTheServersDetail() throws Exception {
        // The page takes its app from the "group_info" extra and then loads the full detail from
        // the server.
        AppInfoActivity page = open(new Intent().putExtra("group_info", appInfo(SKYRACE)));

        assertEquals("天空赛车", text(page, R.id.app_name));
        // A delta of 0 requires the rating to be exactly 4.
        assertEquals(4.0f, ((android.widget.RatingBar) page.findViewById(R.id.app_rating)).getRating(), 0);
        // downTimes 1250000, packSize 10489859
        assertEquals("125万次下载", text(page, R.id.app_download));
        assertEquals("10MB", text(page, R.id.app_size));
        // appTagFlag 2: no ads alone
        assertEquals("[无广告]", texts(page.findViewById(R.id.appTabFlag)).toString());
    }

    @Test
    public void theHeaderButtonDownloadsPausesResumesInstallsAndOpensTheApp() throws Exception {
        // On Wi-Fi the first click starts the download at once. The mobile-network test below
        // shows the dialog that appears otherwise.
        onWifi();
        Application app = RuntimeEnvironment.getApplication();
        AppInfoActivity page = open(new Intent().putExtra("group_info", appInfo(FRUITCUT)));
        TextView button = (TextView) page.findViewById(R.id.download);
        assertEquals("下载", button.getText().toString());

        // while the test holds the main queue, the download can't go past its first call back
        synchronized (Looper.getMainLooper().getQueue()) {
            button.performClick();
            // Whatever the first click posted runs here, before the second click acts on the new
            // task.
            shadowOf(Looper.getMainLooper()).idle();
            button.performClick();
        }
        // The wait runs the looper outside the lock, so the paused state can reach the button's
        // label.
        AppTestRunner.waitUntil("继续", () -> button.getText().toString().equals("继续"));
        // A third click resumes the task. It then runs until the page reports installing and
        // starts an activity.
        button.performClick();
        AppTestRunner.waitUntil("安装中", () -> button.getText().toString().equals("安装中"));
        AppTestRunner.waitUntil("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        // The installer is recognised by the APK MIME type on the started intent.
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());

        // Installing the package and broadcasting PACKAGE_ADDED switches both buttons to the open
        // label and removes the task from the download manager.
        install("com.example.game.fruitcut");
        // the header's button and the detail tab's
        assertEquals("打开", button.getText().toString());
        assertEquals("打开", ((TextView) page.findViewById(R.id.tab_pager).findViewById(R.id.download)).getText().toString());
        assertNull(JuiDownloadService.getDownloadManager(app).getDownloadTaskByPackageName("com.example.game.fruitcut"));
        button.performClick();
        // The launch targets the ".Main" activity that install registered for the package.
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, launch.getAction());
        assertEquals(new ComponentName("com.example.game.fruitcut", "com.example.game.fruitcut.Main"), launch.getComponent());
    }

    @Test
    public void onAMobileNetworkWithWifiOnlyOnTheDialogsAskFirst() throws Exception {
        // the setting is on by default, and the test's network is a mobile one
        AppInfoActivity page = open(new Intent().putExtra("group_info", appInfo(FRUITCUT)));
        TextView button = (TextView) page.findViewById(R.id.download);

        // With the Wi-Fi-only setting on, the first click only asks, so the label keeps its
        // download text.
        button.performClick();
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked instanceof NoWifiDialog && asked.isShowing());
        assertEquals("下载", button.getText().toString());
        // the confirmed task enters the list and stops half a second later; while the test holds
        // the main queue, the download can't go past its first call back
        synchronized (Looper.getMainLooper().getQueue()) {
            asked.findViewById(R.id.ok_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The one-second sleep outlasts the half second after which the task stops, while the
            // main queue stays held.
            Thread.sleep(1000);
        }
        AppTestRunner.waitUntil("继续", () -> button.getText().toString().equals("继续"));

        // A paused task on mobile asks again, this time with the continue dialog. Confirming it
        // lets the download run to installing.
        button.performClick();
        Dialog askedAgain = ShadowDialog.getLatestDialog();
        assertTrue(askedAgain instanceof NoWifiContinueDownloadDialog && askedAgain.isShowing());
        askedAgain.findViewById(R.id.ok_btn).performClick();
        AppTestRunner.waitUntil("安装中", () -> button.getText().toString().equals("安装中"));
    }

    @Test
    public void theRelatedTabListsTheServersAppsOfTheSameTypeAndARowOpensItsDetail() throws Exception {
        AppInfoActivity page = open(new Intent().putExtra("group_info", appInfo(SKYRACE)));
        final View list = page.findViewById(R.id.list);
        tab(page, "相关推荐").performClick();
        // The list fills asynchronously, so the wait lasts until the last expected app shows.
        AppTestRunner.waitUntil("the related apps", () -> texts(list).contains("越野摩托"));
        // the racing games (typeId 4) but this one
        List<String> shown = texts(list);
        // retainAll keeps the list's order. The expected result shows that the opened app itself
        // is left out.
        shown.retainAll(Arrays.asList("天空赛车", "极速飞车", "越野摩托"));
        assertEquals(Arrays.asList("极速飞车", "越野摩托"), shown);

        // find returns the row's TextView, and clickable climbs to the ancestor that handles the
        // tap.
        clickable(find(list, "越野摩托")).performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(AppInfoActivity.class.getName(), detail.getComponent().getClassName());
        // The row passes its app on as a Serializable "group_info" extra, as the list rows do.
        assertEquals(DIRTBIKE, ((Apps3.AppInfo) detail.getSerializableExtra("group_info")).getAppId());
    }

    @Test
    public void aDeepLinkOpensItsAppAndANewOneSwitchesTheOpenPage() throws Exception {
        // The link's query carries the app's id, package, name, main pack and recommend level. The
        // page fetches the rest, and the developer text shows that the detail has arrived.
        ActivityController<AppInfoActivity> controller = Robolectric.buildActivity(AppInfoActivity.class,
                deepLink("appId=3&packName=com.example.game.dragonlegend&showName=龙之传说&mainPackId=1003&recommLevel=9"));
        final AppInfoActivity page = controller.setup().get();
        AppTestRunner.waitUntil("the detail", () -> page.findViewById(R.id.tab_pager).getVisibility() == View.VISIBLE
                && text(page, R.id.app_developer).equals("龙腾网络"));
        assertEquals("龙之传说", text(page, R.id.title));
        assertEquals("320万次下载", text(page, R.id.app_download));

        // the page is on top (singleTop): the new link comes to it
        controller.newIntent(deepLink("appId=1&packName=com.example.game.skyrace&showName=天空赛车&mainPackId=1001&recommLevel=8"));
        // each tab's view is made again
        AppTestRunner.waitUntil("the new app's tabs", () -> text(page, R.id.app_developer).equals("蓝天工作室")
                && page.findViewById(R.id.app_detail_screenshot_pic_scrollview).getVisibility() == View.VISIBLE
                && texts(page.findViewById(R.id.list)).contains("越野摩托")
                && text(page, R.id.tv_comment_title).equals("用户评论（2）"));
        assertEquals("天空赛车", text(page, R.id.app_name));
        assertEquals("125万次下载", text(page, R.id.app_download));
        assertEquals("1.2.0", text(page, R.id.app_version));
        // The related list of the new app leaves that app out.
        assertFalse(texts(page.findViewById(R.id.list)).contains("天空赛车"));
    }

    @Test
    public void aRightSwipeOrTheTitleGoesBack() throws Exception {
        AppInfoActivity page = open(new Intent().putExtra("group_info", appInfo(SKYRACE)));
        // The swipe starts at the icon's left edge and vertical middle, in window coordinates.
        View header = page.findViewById(R.id.app_icon);
        int[] at = new int[2];
        header.getLocationInWindow(at);
        // A 300 px swipe finishes the page and a 40 px one does not, so the threshold lies between
        // the two.
        swipe(page, at[0], at[1] + header.getHeight() / 2, 300);
        assertTrue(page.isFinishing());

        AppInfoActivity again = open(new Intent().putExtra("group_info", appInfo(SKYRACE)));
        // The second page reuses the coordinates measured on the first page.
        swipe(again, at[0], at[1] + header.getHeight() / 2, 40);
        assertFalse(again.isFinishing());
        again.findViewById(R.id.title).performClick();
        assertTrue(again.isFinishing());
    }

    /** A finger that moves right by dx in a fifth of a second. */
    private static void swipe(AppInfoActivity page, float x, float y, float dx) {
        // Sends a down event, four moves 50 ms apart that each cover a further quarter of dx, and
        // an up event at 200 ms. With dx 300 the moves land at x+75, x+150, x+225 and x+300.
        long down = android.os.SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            page.dispatchTouchEvent(MotionEvent.obtain(down, down + 50 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y, 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    private static Intent deepLink(String query) {
        return new Intent("com.dorrerel.gamecenter.activity.AppInfoActivity", Uri.parse("pada://gamecenter/appinfo?" + query));
    }

    /**
     * Returns the tappable ancestor of the tab label with the given name, found inside the tabs
     * view.
     */
    public static View tab(AppInfoActivity page, String name) {
        return clickable(find(page.findViewById(R.id.tabs), name));
    }

    /** The view that shows the text. */
    static View find(View view, String text) {
        // Searches depth-first in child order and returns the first TextView whose text matches
        // exactly, or null when there is none.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view that a tap on this one goes to. */
    static View clickable(View view) {
        // No listener up to the root ends in an exception, because the parent is null or is not a
        // View. It never returns null.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Opens the page and waits for the server's detail. */
    public static AppInfoActivity open(Intent intent) throws Exception {
        final AppInfoActivity page = Robolectric.buildActivity(AppInfoActivity.class, intent).setup().get();
        // The tab pager becomes visible once the server's detail has been loaded.
        AppTestRunner.waitUntil("the detail", () -> page.findViewById(R.id.tab_pager).getVisibility() == View.VISIBLE);
        return page;
    }

    /** The catalogue's app as a list row hands it on. */
    public static Apps3.AppInfo appInfo(int appId) throws Exception {
        // Rereads apps.json on every call and takes the first entry with a matching appId,
        // ignoring fields the proto lacks. The finally block closes the reader even when parsing
        // fails, and an absent id ends in an AssertionError.
        InputStreamReader in = new InputStreamReader(new FileInputStream(ReplacementServer.DATA + "apps.json"), "UTF-8");
        try {
            for (JsonElement app : JsonParser.parseReader(in).getAsJsonArray()) {
                if (app.getAsJsonObject().get("appId").getAsInt() == appId) {
                    Apps3.AppInfo.Builder info = Apps3.AppInfo.newBuilder();
                    JsonFormat.parser().ignoringUnknownFields().merge(app.toString(), info);
                    return info.build();
                }
            }
        } finally {
            in.close();
        }
        throw new AssertionError("not in the catalogue: " + appId);
    }

    public static void onWifi() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Makes the active network a connected, available Wi-Fi network with subtype 0.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The package comes on the device, with a launcher activity, as an installer puts it. */
    public static void install(String packName) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packName;
        info.versionCode = 1;
        info.versionName = "1.0";
        // Version 1 / "1.0" is enough for the page to treat the package as installed.
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packName, packName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // The broadcast reaches the app's receivers only when the main looper runs, so idle()
        // follows it before the method returns.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packName)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(android.app.Activity page, int id) {
        // Throws ClassCastException when the id does not belong to a TextView.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The texts that a view shows, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> into) {
        // INVISIBLE or GONE views are skipped along with their whole subtree, and empty texts are
        // not added. Texts come in depth-first order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), into);
            }
        }
    }
}
