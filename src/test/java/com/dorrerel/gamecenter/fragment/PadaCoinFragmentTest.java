/*
 * Drives the home page's 我的 tab as a user would, by finding shown views through their text and
 * tapping them, against the replacement server. It follows what the taps start: detail screens,
 * downloads through JuiDownloadService's manager, the system installer, the self-update offers,
 * the pay app's sign-in and recharge, and the statistics written out along the way. Every test
 * starts the app through startAndOpenMyTab, and several dismiss the update offer that the check at
 * start-up shows. find, texts and click search only shown views, and click waits about 700 ms
 * after each tap so the screen can follow. Downloads are followed by polling a task's state with
 * waitFor; installerApk reads back the apk handed to the installer, and installed plays the
 * installer's part.
 */
package com.dorrerel.gamecenter.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dorrerel.gamecenter.App;
import com.dorrerel.gamecenter.AppTestRunner;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.StartApp;
import com.dorrerel.gamecenter.activity.ActivitiesDetailActivity;
import com.dorrerel.gamecenter.activity.AppManageActivity;
import com.dorrerel.gamecenter.activity.HomePageActivity;
import com.dorrerel.gamecenter.protocol.Apps3;
import com.dorrerel.gamecenter.ui.NoWifiContinueDownloadDialog;
import com.dorrerel.gamecenter.ui.NoWifiDialog;
import com.dorrerel.gamecenter.ui.widget.DowloadPSFDialog;
import com.dorrerel.gamecenter.ui.widget.MUpdateDialog;
import com.dorrerel.padasf.SignInService;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pada.juidownloadmanager.ApkDownloadManager;
import pada.juidownloadmanager.DownloadTask;
import pada.juidownloadmanager.DownloadTask.TaskState;
import pada.juidownloadmanager.JuiDownloadService;
import pada.juiselfupdate.SelfUpdateSharedPreference;
import pada.juiselfupdate.receiver.SelfUpdateStartServiceReceiver;
import pada.juiselfupdate.service.SelfUpdateService;
import replacement.ReplacementServer;

/**
 * The "my" tab (PadaCoinFragment) of the home page through its own views: its panes and settings,
 * the self-update, the pay app and the statistics that the app sends meanwhile.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class PadaCoinFragmentTest {
    /**
     * Package of the pay app, used to find its download task and to check the apk the installer
     * receives.
     */
    private static final String PAY_APP = "com.dorrerel.padasf";
    /**
     * Address the pay app is downloaded from; the QR code on the tab must decode to this same
     * address.
     */
    private static final String PAY_APP_URL = "http://fs1.download.example/apk/com.dorrerel.padasf-410.apk";
    /**
     * Address of this app's newer version, whose apk carries version code 2.
     */
    private static final String NEW_VERSION_URL = "http://fs1.download.example/apk/com.dorrerel.gamecenter-2.apk";

    /**
     * The application under test, taken again before each test.
     */
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.startShared();
    }

    @Before
    public void setUp() {
        // Reported as mounted before each test, since the downloads below save files that are
        // later looked for on disk.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void theMyTabShowsTheServersActivitiesGuessedGamesAndTheManagePane() throws Exception {
        HomePageActivity home = startAndOpenMyTab();
        // The list must hold the three activities and the 已结束 mark of an ended one; their order is
        // not checked.
        List<String> activities = texts(home.findViewById(R.id.activity_list));
        assertTrue(activities.toString(), activities.containsAll(Arrays.asList(
                "新人礼包免费领", "龙之传说 公会争霸赛", "春节签到活动", "已结束")));
        // Tapping an activity's title starts its detail screen, with the activity passed under
        // activities_info.
        click(home, "龙之传说 公会争霸赛");
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivitiesDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("龙之传说 公会争霸赛",
                ((Apps3.ActivityInfo) detail.getSerializableExtra("activities_info")).getActivityTitle());

        click(home, "猜你喜欢");
        // The guessed games arrive after the tap, so the list is polled until it shows some text.
        AppTestRunner.waitUntil("the guessed games", () -> !texts(home.findViewById(R.id.youlike)).isEmpty());
        assertEquals("开心消消", texts(home.findViewById(R.id.youlike)).get(0));

        click(home, "管理");
        // The manage pane lists exactly these two rows, in this order.
        assertEquals(Arrays.asList("帕达服务框架", "游戏管理"), texts(home.findViewById(R.id.lv_manager)));
        click(home, "游戏管理");
        assertEquals(AppManageActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSettingsTakeEffectAndAreKeptAfterARestart() throws Exception {
        HomePageActivity home = startAndOpenMyTab();
        // on a mobile network, with "only on Wi-Fi" on, a download asks first
        click(home, "猜你喜欢");
        AppTestRunner.waitUntil("the guessed games", () -> find(home, "开心消消") != null);
        // The tap is searched inside the game's own cell, so the 下载 found is that game's.
        click(cell(home, "开心消消"), "下载");
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoWifiDialog);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消");
        // Cancelling must leave no task under sign code 9, the catalogue id of 开心消消.
        assertNull(JuiDownloadService.getDownloadManager(app).getDownloadTaskBySignCode("9"));

        click(home, "设置");
        // Each tap turns a setting off: Wi-Fi only was on, as the question above showed, and after
        // this the apk is kept once installed.
        click(home, "仅在WiFi下下载");
        click(home, "安装完成后删除安装包");
        click(home, "猜你喜欢");
        downloadAndInstallKeepsTheApk(home, "开心消消", "9");
        // The page is paused before the restart, as leaving the app would pause it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);

        // a new start of the app
        AppTestRunner.forgetSingletons();
        ((App) app).onCreate();
        // With the singletons dropped and the application created anew, only stored settings can
        // keep both toggles off.
        HomePageActivity again = startAndOpenMyTab();
        click(again, "设置");
        assertFalse(toggle(again, "仅在WiFi下下载").isChecked());
        assertFalse(toggle(again, "安装完成后删除安装包").isChecked());
        click(again, "猜你喜欢");
        // A second game, 三国群英 with id 14, shows that the settings still act after the restart, not
        // only that the toggles look off.
        downloadAndInstallKeepsTheApk(again, "三国群英", "14");
    }

    /** On a mobile network: the download starts without asking, and the apk stays once installed. */
    private void downloadAndInstallKeepsTheApk(Activity home, String name, String appId) throws Exception {
        // Waits for the game's cell, since the guessed list may still be loading after the tab
        // tap.
        AppTestRunner.waitUntil("the guessed games", () -> find(home, name) != null);
        click(cell(home, name), "下载");
        // Tasks are found by sign code, which here is the catalogue app id passed in.
        DownloadTask task = JuiDownloadService.getDownloadManager(app).getDownloadTaskBySignCode(appId);
        assertNotNull(task);
        waitFor(task, TaskState.INSTALLING);
        // Once the package is installed and announced, the task must be gone, while the saved apk
        // must remain because deleting after install is off.
        installed(installerApk());
        assertNull(JuiDownloadService.getDownloadManager(app).getDownloadTaskBySignCode(appId));
        assertTrue(new File(task.getFileSavePath()).exists());
    }

    @Test
    public void theSilentCheckAtStartAndTheSettingsCheckOfferTheNewVersionWhichDownloadsAndInstalls() throws Exception {
        HomePageActivity home = startAndOpenMyTab();
        // The check at start-up offers version 1.1 by itself, without any tap.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof MUpdateDialog);
        assertTrue(texts(offer.getWindow().getDecorView()).contains("新版本：1.1"));
        click(offer.getWindow().getDecorView(), "以后再说");
        assertFalse(offer.isShowing());

        click(home, "设置");
        click(home, "检查更新");
        Dialog again = ShadowDialog.getLatestDialog();
        // It must be a new dialog object, not the first offer shown again.
        assertTrue(again instanceof MUpdateDialog && again != offer && again.isShowing());
        click(again.getWindow().getDecorView(), "立即更新");
        // The update is a download task under this app's own package name, fetched from
        // NEW_VERSION_URL.
        DownloadTask task = JuiDownloadService.getDownloadManager(app).getDownloadTaskByPackageName(app.getPackageName());
        assertEquals(NEW_VERSION_URL, task.appDownloadURL);
        waitFor(task, TaskState.INSTALLING);
        PackageInfo apk = installerApk();
        assertEquals(app.getPackageName(), apk.packageName);
        assertEquals(2, apk.versionCode);
    }

    @Test
    public void withNoNewerVersionTheSettingsCheckAnswersNoUpdate() throws Exception {
        // Raising the installed versionCode to 2, that of the server's newer apk, leaves nothing
        // to offer; installPackage puts the changed info back into the shadow package manager.
        PackageInfo self = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        self.versionCode = 2;
        shadowOf(app.getPackageManager()).installPackage(self);
        HomePageActivity home = startAndOpenMyTab();
        // With no newer version, start-up shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        click(home, "设置");
        click(home, "检查更新");
        // The answer comes over the network, so the toast is polled for.
        AppTestRunner.waitUntil("the answer", () -> "没有更新".equals(ShadowToast.getTextOfLatestToast()));
        // the "checking" dialog is gone, and no offer came
        assertFalse(ShadowDialog.getLatestDialog() instanceof MUpdateDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theBackgroundCheckOfTheSelfUpdateReceiversOffersTheNewVersionToo() throws Exception {
        HomePageActivity home = startAndOpenMyTab();
        Dialog offer = ShadowDialog.getLatestDialog();
        click(offer.getWindow().getDecorView(), "以后再说");
        // a day later (the next background check is due), the device starts up
        SelfUpdateSharedPreference.getSharePreference(app).edit().putLong("next_req_time", 0).commit();
        // The boot broadcast is delivered straight to the receiver, as the system would deliver it
        // at start-up.
        new SelfUpdateStartServiceReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent service;
        // Other services may have been started first, so started services are taken in turn until
        // the self-update one; assertNotNull fails when they run out.
        do {
            service = shadowOf(app).getNextStartedService();
            assertNotNull("the self-update service was not started", service);
        } while (!SelfUpdateService.class.getName().equals(service.getComponent().getClassName()));
        // Robolectric only records started services, so the service is created and started by hand
        // with the caught intent.
        Robolectric.buildService(SelfUpdateService.class, service).create().startCommand(0, 1);
        // Done once the latest dialog is any other than the dismissed offer.
        AppTestRunner.waitUntil("the offer", () -> ShadowDialog.getLatestDialog() != offer);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MUpdateDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutThePayAppLoginOffersItsDownloadAndItsQrCodeHoldsTheAddress() throws Exception {
        HomePageActivity home = startAndOpenMyTab();
        dismissUpdateOffer();
        // qrCode returns null until the image holds a bitmap, so this waits for the code to be
        // drawn and to decode to the pay app's address.
        AppTestRunner.waitUntil("the QR code", () -> PAY_APP_URL.equals(qrCode(home)));

        // the download fails on the network: nothing answers at the proxy's port
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        click(home, "登录");
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof DowloadPSFDialog);
        click(offer.getWindow().getDecorView(), "下载");
        ApkDownloadManager manager = JuiDownloadService.getDownloadManager(app);
        DownloadTask task = manager.getDownloadTaskByPackageName(PAY_APP);
        assertEquals(PAY_APP_URL, task.appDownloadURL);
        // The task must end in FAILED_NETWORK rather than be dropped, since the retry below
        // resumes this same task object.
        waitFor(task, TaskState.FAILED_NETWORK);
        ReplacementServer.startShared();

        // login again: on a mobile network it asks before the download goes on
        click(home, "登录");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof NoWifiContinueDownloadDialog);
        // The question is built on the home activity itself, reached through the dialog's wrapping
        // context.
        assertSame(home, ((ContextWrapper) ask.getContext()).getBaseContext());
        click(ask.getWindow().getDecorView(), "继续下载");
        // Continuing takes the same task on to installing, and the installer must receive the pay
        // app at version 410.
        waitFor(task, TaskState.INSTALLING);
        PackageInfo apk = installerApk();
        assertEquals(PAY_APP, apk.packageName);
        assertEquals(410, apk.versionCode);
    }

    @Test
    public void withTheBundledPayAppInstalledLoginShowsTheUserAndRechargeHandsOverToIt() throws Exception {
        // The app's bundled copy of the pay app is handed to the installer; installing that apk
        // then puts the pay app on the device for the tab.
        App.installPadaServiceFrameworkApk();
        PackageInfo apk = installerApk();
        assertEquals(PAY_APP, apk.packageName);
        assertEquals(410, apk.versionCode);
        shadowOf(app.getPackageManager()).installPackage(apk);
        // the pay app's sign-in service, which Robolectric binds only when told which it is
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(SignInService.ACTION).setPackage(PAY_APP),
                new ComponentName(PAY_APP, SignInService.class.getName()),
                Robolectric.setupService(SignInService.class).onBind(null));

        // the tab signs in on showing
        HomePageActivity home = startAndOpenMyTab();
        dismissUpdateOffer();
        // A signed-in user shows as guest with a balance of 0, and the login button is hidden.
        AppTestRunner.waitUntil("the user", () -> find(home, "guest") != null);
        assertEquals("0", ((TextView) home.findViewById(R.id.tv_parcoin)).getText().toString());
        assertFalse(home.findViewById(R.id.btn_login).isShown());

        click(home, "充值");
        Intent pay = shadowOf(home).getNextStartedActivity();
        assertEquals("com.dorrerel.payaction", pay.getAction());
        assertEquals(Uri.parse("pada://padasf/pay"), pay.getData());
    }

    @Test
    public void downloadsAndScreenVisitsReachTheReportServerAndUmeng() throws Exception {
        // The report server's lines are read from System.out, which is swapped for a buffer until
        // the finally block puts it back.
        ByteArrayOutputStream server = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(server, true, "UTF-8"));
        try {
            HomePageActivity home = startAndOpenMyTab();
            dismissUpdateOffer();
            // On Wi-Fi the download starts at once, with no question dialog in the way.
            onWifi();
            click(home, "猜你喜欢");
            AppTestRunner.waitUntil("the guessed games", () -> find(home, "开心消消") != null);
            click(cell(home, "开心消消"), "下载");
            // 开心消消 is the catalogue's app 9
            AppTestRunner.waitUntil("the reports", () -> {
                // The whole buffer is read on each poll; the reports may come in any order, and
                // the request report must carry a numeric actionTime.
                String written = new String(server.toByteArray(), StandardCharsets.UTF_8);
                return written.contains("ext1: \"enter\" ext2: \"HomePageActivity\"")
                        && written.contains("download result: appId: 9 ") && written.contains("downloadRes: 1")
                        && written.matches("(?s).*statActId: 60001 actionTime: \"\\d+\" ext1: \"req\" ext2: \"9\".*");
            });
        } finally {
            System.setOut(out);
        }
        List<String> umeng = new ArrayList<String>();
        // Umeng's calls are read from the log under the tag MobclickAgent.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            umeng.add(item.msg);
        }
        assertTrue(umeng.toString(), umeng.contains("resume HomePageActivity"));
        // The event's map may print its two keys in either order, so both forms are accepted.
        assertTrue(umeng.toString(), umeng.contains("event pacoin {youlike_download=0, app_id=9}")
                || umeng.contains("event pacoin {app_id=9, youlike_download=0}"));
    }

    /** Starts the app as the launcher does and opens the home page's "my" tab. */
    private HomePageActivity startAndOpenMyTab() throws Exception {
        // The launch callback does nothing, and launch returns the home page.
        HomePageActivity home = StartApp.launch((name, activity) -> { });
        // The 我的 label is searched within the tab bar, because the my tab is not shown yet.
        click(home.findViewById(R.id.tabs), "我的");
        // The first activity's title marks the tab as loaded.
        AppTestRunner.waitUntil("the activities", () -> find(home, "新人礼包免费领") != null);
        return home;
    }

    private static void dismissUpdateOffer() throws InterruptedException {
        // Takes the latest dialog to be the update offer from start-up.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "以后再说");
    }

    private void onWifi() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Makes a connected Wi-Fi network the active one.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The apk that the app handed to the system installer last. */
    private PackageInfo installerApk() throws InterruptedException {
        // Polled with peek so that the intent stays queued until the next line takes it.
        AppTestRunner.waitUntil("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The apk's path comes from the intent's data URI and is parsed back into package info.
        return app.getPackageManager().getPackageArchiveInfo(installer.getData().getPath(), 0);
    }

    /** As the installer does: the package of the apk is put on the device and announced. */
    private void installed(PackageInfo apk) {
        shadowOf(app.getPackageManager()).installPackage(apk);
        // The broadcast carries the package: URI form of a package event; idling the main looper
        // delivers it to the registered receivers before returning.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + apk.packageName)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String qrCode(Activity home) {
        ImageView image = (ImageView) home.findViewById(R.id.img_qrcode);
        // Returning null rather than failing lets callers poll until the code is drawn.
        if (!(image.getDrawable() instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The pixels are copied row by row with the bitmap's width as stride, the layout
        // RGBLuminanceSource reads.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            // An image that is drawn but does not decode fails the test at once.
            throw new AssertionError(e);
        }
    }

    /** The cell of the game in the guessed games. */
    private static View cell(Activity screen, String name) {
        View cell = find(screen, name);
        // Climbs to the ListView's direct child, which is the game's whole cell.
        while (!(cell.getParent() instanceof ListView)) {
            cell = (View) cell.getParent();
        }
        return cell;
    }

    private static Switch toggle(Activity screen, String label) {
        View row = find(screen, label);
        // Climbs from the label until an ancestor holds the switch, the row that pairs the two.
        while (row.findViewById(R.id.swithBtn) == null) {
            row = (View) row.getParent();
        }
        return (Switch) row.findViewById(R.id.swithBtn);
    }

    private static void waitFor(final DownloadTask task, final TaskState state) throws InterruptedException {
        // The message names the package and the state being waited for.
        AppTestRunner.waitUntil(task.packageName + " " + state, () -> task.getState() == state);
    }

    private static void click(Activity home, String text) throws InterruptedException {
        click(myTab(home), text);
    }

    /** The view of the "my" tab (the pages of the home page beside it stay laid out). */
    private static View myTab(Activity home) {
        // Searching from here keeps the texts of the other pages from matching.
        return (View) home.findViewById(R.id.leftMenu).getParent();
    }

    /** Taps the shown view that shows the text (or its nearest ancestor that takes taps). */
    private static void click(View root, String text) throws InterruptedException {
        View view = find(root, text);
        assertNotNull("no " + text + " on screen", view);
        // Labels often take no taps, so the tap goes to the nearest clickable ancestor, such as
        // the row or button around the text.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // the screen follows: pages scroll, lists fill and draw
        final long end = System.currentTimeMillis() + 700;
        AppTestRunner.waitUntil("the screen to follow", () -> System.currentTimeMillis() > end);
    }

    private static View find(Activity home, String text) {
        return find(myTab(home), text);
    }

    private static View find(View view, String text) {
        // Hidden views and everything under them are skipped, so a text on an unshown page or a
        // closed pane is never found.
        if (!view.isShown()) {
            return null;
        }
        // Only an exact match of the whole text counts; the search is depth-first, and the first
        // match in child order wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts shown in a view, in order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // An unshown view adds nothing, and neither do its children.
        if (!view.isShown()) {
            return texts;
        }
        // Empty texts are left out, so the list holds only what the user can read.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
