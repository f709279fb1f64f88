/*
 * Drives AppManageActivity on a Robolectric screen against the shared replacement server and
 * checks both of its tabs through the rows they show. Each test first sets up state, either with
 * downloads started through the ApkDownloadManager field or with packages installed in the shadow
 * package manager. It then opens the activity and finds rows by the game name they display. The
 * helpers row, button and texts walk the view tree through views. waitFor and
 * assertInstallerStarted block through AppTestRunner.waitUntil until a task reaches a state or an
 * installer intent has been started. setUp runs before each test: it marks storage as mounted,
 * sets an active Wi-Fi network and fetches the manager that both tests share.
 */
package com.dorrerel.gamecenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrerel.gamecenter.AppTestRunner;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.download.ApkUpgradeManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import pada.juidownloadmanager.ApkDownloadManager;
import pada.juidownloadmanager.ApkDownloadManagerTest;
import pada.juidownloadmanager.ApkInstalledManager;
import pada.juidownloadmanager.DownloadTask;
import pada.juidownloadmanager.DownloadTask.TaskState;
import pada.juidownloadmanager.JuiDownloadService;
import replacement.ReplacementServer;

/**
 * Game management (AppManageActivity) through its own views: the download tab and the update tab.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppManageActivityTest {
    /**
     * Package names of the catalogue games used here. Rows are found by the names they show
     * instead, such as 水果切切 for FRUITCUT, 街头格斗 for STREETFIGHT, 天空赛车 for SKYRACE and 坦克大战 for
     * TANKWAR.
     */
    private static final String FRUITCUT = "com.example.game.fruitcut";
    private static final String STREETFIGHT = "com.example.game.streetfight";
    private static final String SKYRACE = "com.example.game.skyrace";
    private static final String TANKWAR = "com.example.game.tankwar";

    private Application app;
    /**
     * The download manager fetched in setUp. Tasks started through it are the ones the tests
     * expect to see as rows on the download tab.
     */
    private ApkDownloadManager manager;

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.startShared();
    }

    @Before
    public void setUp() {
        // Every test starts with external storage reported as mounted, before any download is
        // started.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        // on Wi-Fi, so that a download goes on without asking first
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Fetched after the network is set, so that any check this manager makes at this point
        // already sees Wi-Fi.
        manager = JuiDownloadService.getDownloadManager(app);
    }

    @Test
    public void theDownloadTabListsTheTasksAndItsRowsPauseRetryInstallAndDelete() throws Exception {
        // a download that failed on the network: nothing answers at the proxy's port
        ServerSocket closed = new ServerSocket(0);
        // ServerSocket(0) takes a free port, and closing it leaves a port where nothing listens.
        // Pointing the proxy at that port makes the connection fail.
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        manager.startDownload(ApkDownloadManagerTest.info(FRUITCUT));
        final DownloadTask failed = manager.getDownloadTaskByPackageName(FRUITCUT);
        // Blocks until the fruitcut task reaches FAILED_NETWORK, so the screen opens with one
        // failed row already in place.
        waitFor(failed, TaskState.FAILED_NETWORK);
        // The shared start runs again once the failure has been reached. The retry further down
        // expects the same task to download completely.
        ReplacementServer.startShared();

        ActivityController<AppManageActivity> controller;
        final DownloadTask running;
        // while the test holds the main queue, the download can't call back: it is still running
        // when its row's button is pressed
        synchronized (Looper.getMainLooper().getQueue()) {
            manager.startDownload(ApkDownloadManagerTest.info(STREETFIGHT));
            running = manager.getDownloadTaskByPackageName(STREETFIGHT);
            controller = Robolectric.buildActivity(AppManageActivity.class).setup();
            // The test runs on the main looper's thread and Java monitors are reentrant, so this
            // thread can still drain the queue. Background posts wait for the lock because
            // MessageQueue enqueues while synchronized on itself.
            shadowOf(Looper.getMainLooper()).idle();
            // The label still reads 暂停 (pause) because no progress callback has reached the main
            // queue yet.
            assertEquals("暂停", button(row(controller.get(), "街头格斗")).getText().toString());
            button(row(controller.get(), "街头格斗")).performClick();
        }
        final AppManageActivity screen = controller.get();
        // With no extra in the intent, the download tab (pager item 0) is the one shown.
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.tab_pager)).getCurrentItem());
        // The callbacks held back by the lock run once the block ends. By then the click must
        // already have stopped the task.
        waitFor(running, TaskState.STOPPED);
        List<String> paused = texts(row(screen, "街头格斗"));
        // 0B of 6.03MB means no bytes were counted before the pause.
        assertTrue(paused.toString(), paused.contains("已暂停") && paused.contains("继续")
                && paused.contains("0B/6.03MB"));
        List<String> broken = texts(row(screen, "水果切切"));
        assertTrue(broken.toString(), broken.contains("网络异常，下载中断") && broken.contains("重试"));

        // the failure row offers the Wi-Fi settings
        row(screen, "水果切切").findViewById(R.id.immediate_handle).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

        // retry: the download ends and goes to the installer, which the user leaves
        button(row(screen, "水果切切")).performClick();
        waitFor(failed, TaskState.INSTALLING);
        // assertInstallerStarted takes the intent off the application's queue, so the second check
        // further down needs a newly started installer.
        assertInstallerStarted(failed);
        // Pausing and resuming the activity plays the part of the user coming back from the
        // installer. The wait then holds until the row's button reads 安装 (install).
        controller.pause().resume();
        AppTestRunner.waitUntil("the list redrawn", () -> button(row(screen, "水果切切")).getText().equals("安装"));
        List<String> done = texts(row(screen, "水果切切"));
        // A finished row shows the install button, the file's 4.04MB size and a text with the
        // average speed.
        assertTrue(done.toString(), done.contains("安装") && done.contains("4.04MB")
                && String.join(" ", done).contains("平均速度"));
        button(row(screen, "水果切切")).performClick();
        // Pressing install on a finished row leaves the task in INSTALLING and starts the
        // installer once more.
        assertEquals(TaskState.INSTALLING, failed.getState());
        assertInstallerStarted(failed);

        // a long press offers to delete the task
        row(screen, "街头格斗").performLongClick();
        // Idling lets the long-click handler put its popup window up before popupMenu searches the
        // windows.
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = popupMenu();
        assertEquals("删除", ((TextView) menu.getChildAt(0)).getText().toString());
        // Position 0 and id 0 pick the first entry, 删除 (delete).
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting removes the task from the manager and its row from the list, while the fruitcut
        // row stays.
        assertNull(manager.getDownloadTaskByPackageName(STREETFIGHT));
        assertNull(row(screen, "街头格斗"));
        assertNotNull(row(screen, "水果切切"));
    }

    @Test
    public void theUpdateTabListsTheNewerVersionsAndUpdatesThem() throws Exception {
        // the catalogue has fruitcut 3 (1.1.0), skyrace 3 (1.2.0) and tankwar 7
        install(FRUITCUT, 1, "1.0.0");
        install(SKYRACE, 1, "1.0.0");
        install(TANKWAR, 7, "1.5.0");
        // The installed apps are loaded before the update request is made.
        ApkInstalledManager.getInstance(app).loadApps();
        final ApkUpgradeManager upgrades = ApkUpgradeManager.getInstance(app);
        upgrades.doRequestUpdates();
        AppTestRunner.waitUntil("the updates", () -> upgrades.getUpdateAppDetails().size() == 2);

        // GOTO_UPDATE set to true opens the update tab, pager item 1.
        Activity screen = Robolectric.buildActivity(AppManageActivity.class,
                new Intent().putExtra(AppManageActivity.GOTO_UPDATE, true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.tab_pager)).getCurrentItem());
        List<String> fruitcut = texts(row(screen, "水果切切"));
        // The fruitcut row shows the installed 1.0.0, the catalogue's 1.1.0 and the 更新 (update)
        // button.
        assertTrue(fruitcut.toString(), fruitcut.contains("1.0.0") && fruitcut.contains("1.1.0")
                && fruitcut.contains("更新"));
        assertNotNull(row(screen, "天空赛车"));
        // tankwar is already at the catalogue's version, so the update tab has no row for it.
        assertNull(row(screen, "坦克大战"));

        // a row's button starts its update; "update all" starts the others and names those queued
        button(row(screen, "天空赛车")).performClick();
        // The row's own button creates a task only for skyrace. Fruitcut has no task until update
        // all is pressed.
        assertNotNull(manager.getDownloadTaskByPackageName(SKYRACE));
        assertNull(manager.getDownloadTaskByPackageName(FRUITCUT));
        screen.findViewById(R.id.update_all_btn).performClick();
        // Skyrace already has a task, so update all names it in the toast as already in the
        // download list.
        assertEquals("天空赛车,已在下载列表中", ShadowToast.getTextOfLatestToast());
        DownloadTask update = manager.getDownloadTaskByPackageName(FRUITCUT);
        // The fruitcut update downloads from the address the catalogue gives for that game.
        assertEquals(ApkDownloadManagerTest.info(FRUITCUT).appDownloadURL, update.appDownloadURL);
        waitFor(update, TaskState.INSTALLING);
        waitFor(manager.getDownloadTaskByPackageName(SKYRACE), TaskState.INSTALLING);

        // the screen's intent action opens the update tab too
        Activity byAction = Robolectric.buildActivity(AppManageActivity.class,
                new Intent("com.dorrerel.gamecenter.activity.AppManageActivity")).setup().get();
        // This intent carries only the action and no GOTO_UPDATE extra, yet it still lands on
        // pager item 1.
        assertEquals(1, ((ViewPager) byAction.findViewById(R.id.tab_pager)).getCurrentItem());
    }

    private void install(String packName, int verCode, String verName) {
        // Registers a package with the given version code and version name in the shadow package
        // manager.
        shadowOf(app.getPackageManager()).installPackage(ApkDownloadManagerTest.packageInfo(packName, verCode, verName));
    }

    /**
     * Waits until the application has recorded a started activity, then takes it off the queue.
     * The installer must be an ACTION_VIEW intent whose data path is the task's saved file.
     */
    private void assertInstallerStarted(DownloadTask task) throws InterruptedException {
        AppTestRunner.waitUntil("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(task.getFileSavePath(), installer.getData().getPath());
    }

    private static void waitFor(final DownloadTask task, final TaskState state) throws InterruptedException {
        // The wait's description combines package and state, for example
        // "com.example.game.fruitcut FAILED_NETWORK".
        AppTestRunner.waitUntil(task.packageName + " " + state, () -> task.getState() == state);
    }

    /** The row on screen (of the current tab) whose app name is the one given, or null. */
    private static View row(Activity screen, String name) {
        List<View> lists = new ArrayList<View>();
        // The lists of both tabs sit in the window at the same time, so every AbsListView is
        // searched. getGlobalVisibleRect keeps only a row that is actually visible, which is the
        // current tab's.
        views(screen.getWindow().getDecorView(), AbsListView.class, lists);
        for (View list : lists) {
            // Only the list's current child views are searched, so a row scrolled out of the list
            // is not found.
            for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
                View row = ((ViewGroup) list).getChildAt(i);
                TextView appName = (TextView) row.findViewById(R.id.app_name);
                if (appName != null && appName.getText().toString().equals(name)
                        && row.getGlobalVisibleRect(new Rect())) {
                    return row;
                }
            }
        }
        return null;
    }

    private static TextView button(View row) {
        TextView download = (TextView) row.findViewById(R.id.download_icon_btn);
        // Download-tab rows carry download_icon_btn and update-tab rows carry update_btn. The
        // first id found is the one returned.
        return download != null ? download : (TextView) row.findViewById(R.id.update_btn);
    }

    /** The shown texts of a view, in order. */
    private static List<String> texts(View view) {
        List<View> found = new ArrayList<View>();
        views(view, TextView.class, found);
        List<String> texts = new ArrayList<String>();
        for (View text : found) {
            // Hidden texts and empty texts are skipped, so the list holds only what the user can
            // read.
            if (text.isShown() && ((TextView) text).getText().length() > 0) {
                texts.add(((TextView) text).getText().toString());
            }
        }
        return texts;
    }

    /**
     * Walks depth-first, adding the view itself before its children. Every match is added,
     * including matches inside a group that already matched.
     */
    private static void views(View view, Class<?> type, List<View> into) {
        if (type.isInstance(view)) {
            into.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), type, into);
            }
        }
    }

    /** The list of the popup window that the long press opened. */
    private static ListView popupMenu() throws Exception {
        // The popup is a separate window that the activity's decor view does not contain. So the
        // root views of all windows are read by reflection from WindowManagerGlobal's private
        // mViews list.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> popups = new ArrayList<View>();
        // getInstance is static, so it is invoked with a null receiver.
        for (Object window : (List<?>) views.get(global.getMethod("getInstance").invoke(null))) {
            views((View) window, ListView.class, popups);
        }
        assertFalse(popups.isEmpty());
        // The last ListView found, in the order the windows are held, is taken as the menu that
        // opened most recently.
        return (ListView) popups.get(popups.size() - 1);
    }
}
