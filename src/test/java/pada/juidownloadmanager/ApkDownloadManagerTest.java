/*
 * Exercises ApkDownloadManager end to end against ReplacementServer. It covers starting, pausing,
 * resuming and removing downloads, reading tasks back after a simulated restart, handing a
 * finished apk to the installer, tracking installed packages, resuming when wifi returns, and the
 * failure states. Each test begins with restart(), which clears the singletons and registers a
 * listener that appends the task's progress on every loading callback. Downloads run on their own
 * threads, so tests block in waitForState, and drain waits for the ThreadTask or
 * SilentInstallThreadTask worker.
 */
package pada.juidownloadmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.dorrerel.gamecenter.logic.NetworkMonitorReceiver;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.dorrerel.gamecenter.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import pada.juidownloadmanager.DownloadTask.TaskState;
import pada.juidownloadmanager.entry.DownloadInfo;
import pada.juidownloadmanager.entry.LocalAppVerInfo;
import pada.juidownloadmanager.utils.SilentInstallThreadTask;
import pada.juidownloadmanager.utils.ThreadTask;
import replacement.ReplacementServer;

/**
 * The download jobs through ApkDownloadManager, against the replacement server's files host.
 */
@RunWith(AppTestRunner.class)
public class ApkDownloadManagerTest {
    // the two smallest apps of the catalogue
    private static final String FRUITCUT = "com.example.game.fruitcut";
    /**
     * STREETFIGHT serves as a second, separate task where a test needs two of them.
     */
    private static final String STREETFIGHT = "com.example.game.streetfight";

    private Application app;
    /**
     * restart() replaces this field, so a test must read it again after each restart and not keep
     * an older manager.
     */
    private ApkDownloadManager manager;
    // DownloadTask.progress at each onDownloadLoading
    private final List<Long> progress = new ArrayList<Long>();

    @Before
    public void setUp() throws Exception {
        ReplacementServer.startShared();
        // External storage is reported as mounted before restart() makes the managers.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        restart();
    }

    @Test
    public void aCatalogueAppDownloadsWithProgressToSucceeded() throws Exception {
        final List<TaskState> states = new ArrayList<TaskState>();
        manager.registerListener(new DownloadTaskStateListener() {
            @Override
            public void onUpdateTaskState(DownloadTask task) {
                states.add(task.getState());
            }

            @Override
            public void onUpdateTaskProgress(DownloadTask task) {
            }

            @Override
            public void onUpdateTaskList(Object obj) {
            }
        });
        // startDownload creates the task, so it can be looked up by package name right away.
        manager.startDownload(info(FRUITCUT));
        DownloadTask task = manager.getDownloadTaskByPackageName(FRUITCUT);
        waitForState(task, TaskState.SUCCEEDED);

        long size = info(FRUITCUT).fileLength;
        assertTrue(states.contains(TaskState.LOADING));
        assertEquals(TaskState.SUCCEEDED, states.get(states.size() - 1));
        // The first report is 0 because the download starts from byte 0, and the last report
        // equals the full catalogue size.
        assertEquals(0L, (long) progress.get(0));
        assertEquals(size, (long) progress.get(progress.size() - 1));
        File apk = new File(task.getFileSavePath());
        // The file is named after the package and version code; the 3 here matches the versionCode
        // read back from the archive below.
        assertEquals("com.example.game.fruitcut-3.apk", apk.getName());
        assertEquals(size, apk.length());
        // Reading the file as a package archive shows the bytes form the real apk, not just a file
        // of the right length.
        PackageInfo archive = app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        assertEquals(FRUITCUT, archive.packageName);
        assertEquals(3, archive.versionCode);
    }

    @Test
    public void aPausedDownloadResumesFromItsPartialFile() throws Exception {
        DownloadTask task = startAndPause(FRUITCUT);
        long partial = new File(task.getFileSavePath()).length();
        long size = info(FRUITCUT).fileLength;
        // A partial length of 0 or of the full size would mean the pause missed the transfer.
        assertTrue(partial > 0 && partial < size);

        // The list is cleared so that index 0 holds the resume's first report.
        progress.clear();
        manager.resumeDownload(task);
        waitForState(task, TaskState.SUCCEEDED);
        // The resume's first report equals the partial length, so the download went on from the
        // file and did not start again from 0.
        assertEquals(partial, (long) progress.get(0));
        assertEquals(size, new File(task.getFileSavePath()).length());
    }

    @Test
    public void aDeletedDownloadLeavesNoTaskFileOrRow() throws Exception {
        manager.startDownload(info(FRUITCUT));
        DownloadTask task = manager.getDownloadTaskByPackageName(FRUITCUT);
        waitForState(task, TaskState.SUCCEEDED);

        // removeDownload drops the task from memory at once. The file is deleted later on the
        // ThreadTask worker, so drain comes before the file check.
        manager.removeDownload(task);
        assertTrue(manager.getTaskList().isEmpty());
        drain(ThreadTask.class);
        assertFalse(new File(task.getFileSavePath()).exists());
        // An empty list after a restart shows that the stored record is gone as well.
        restart();
        assertTrue(manager.getTaskList().isEmpty());
    }

    @Test
    public void theTaskListSurvivesARestart() throws Exception {
        manager.startDownload(info(FRUITCUT));
        DownloadTask done = manager.getDownloadTaskByPackageName(FRUITCUT);
        waitForState(done, TaskState.SUCCEEDED);
        DownloadTask paused = startAndPause(STREETFIGHT);
        long partial = new File(paused.getFileSavePath()).length();
        // Draining lets the worker finish the work posted for both tasks before restart() drops
        // the singletons.
        drain(ThreadTask.class);

        restart();
        assertEquals(2, manager.getTaskCount());
        // signCode comes from the catalogue's appId in info().
        DownloadTask doneAgain = manager.getDownloadTaskBySignCode(done.signCode);
        assertEquals(TaskState.SUCCEEDED, doneAgain.getState());
        assertEquals(done.getFileSavePath(), doneAgain.getFileSavePath());
        DownloadTask pausedAgain = manager.getDownloadTaskByPackageName(STREETFIGHT);
        assertEquals(TaskState.STOPPED, pausedAgain.getState());
        // After the restart the progress equals the bytes that were on disk when the download was
        // paused.
        assertEquals(partial, pausedAgain.getProgress());
        assertEquals(info(STREETFIGHT).fileLength, pausedAgain.getFileLength());
        assertEquals(paused.appDownloadURL, pausedAgain.appDownloadURL);
    }

    @Test
    public void aFinishedDownloadIsHandedToTheInstallerAndEndsWithThePackage() throws Exception {
        final List<DownloadTask> finished = new ArrayList<DownloadTask>();
        ApkInstalledManager installed = ApkInstalledManager.getInstance(app);
        installed.addInstallListener(new ApkInstalledManager.InstallFinishListener() {
            @Override
            public void apkInstallFinish(DownloadTask task) {
                finished.add(task);
            }
        });
        // Auto install is on for this test alone; restart() turns it off.
        manager.setAutoInstall(true);
        manager.startDownload(info(FRUITCUT));
        DownloadTask task = manager.getDownloadTaskByPackageName(FRUITCUT);
        // With auto install on, the task moves on to INSTALLING instead of stopping at SUCCEEDED.
        waitForState(task, TaskState.INSTALLING);
        // Draining the install worker means the install activity has been started before it is
        // read.
        drain(SilentInstallThreadTask.class);

        // Robolectric records started activities. The install is an ACTION_VIEW on the file URI
        // with the apk MIME type.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(new File(task.getFileSavePath())), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // the installer has put the package on the device
        shadowOf(app.getPackageManager()).installPackage(packageInfo(FRUITCUT, 3, "1.1.0"));
        // onPackageChanged is called directly, with the added intent the system would send, once
        // the package manager knows the package.
        installed.onPackageChanged(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + FRUITCUT)));
        // Once the package is added, the task is gone and the install listener was called exactly
        // once, with that same task.
        assertNull(manager.getDownloadTaskByPackageName(FRUITCUT));
        assertEquals(1, finished.size());
        assertEquals(task, finished.get(0));
        assertTrue(installed.isApkLocalInstalled(FRUITCUT));
    }

    @Test
    public void installedAppsAreKnownWithTheirVersions() throws Exception {
        // The package is put in place before loadApps, so the scan finds it.
        shadowOf(app.getPackageManager()).installPackage(packageInfo(FRUITCUT, 1, "1.0.0"));
        ApkInstalledManager installed = ApkInstalledManager.getInstance(app);
        installed.loadApps();

        assertTrue(installed.isApkLocalInstalled(FRUITCUT));
        assertFalse(installed.isApkLocalInstalled(STREETFIGHT));
        assertEquals("1.0.0", installed.getInstallVersionNameByPackageName(FRUITCUT));
        // fruitcut stays null if the entry is missing, and the check below then throws.
        LocalAppVerInfo fruitcut = null;
        for (LocalAppVerInfo info : installed.getLocalAppsUpdateInfo()) {
            if (info.getPackName().equals(FRUITCUT)) {
                fruitcut = info;
            }
        }
        assertEquals(1, fruitcut.getVerCode());
        assertEquals("1.0.0", fruitcut.getVerName());

        // A removed intent takes the package out of the installed set.
        installed.onPackageChanged(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + FRUITCUT)));
        assertFalse(installed.isApkLocalInstalled(FRUITCUT));
    }

    @Test
    public void aStoppedDownloadResumesWhenWifiComesBack() throws Exception {
        DownloadTask task = startAndPause(FRUITCUT);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Wifi is marked connected before the receiver sees any broadcast.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        final List<Intent> heard = new ArrayList<Intent>();
        NetworkMonitorReceiver receiver = new NetworkMonitorReceiver();
        receiver.addNetworkListener(new NetworkMonitorReceiver.INetworkStateChangeListener() {
            @Override
            public void networkStateChange(Intent intent) {
                heard.add(intent);
            }
        });

        // the sticky broadcast that registering delivers is no change
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Four seconds let any delayed work run; the task must still be STOPPED after this first
        // broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(TaskState.STOPPED, task.getState());

        // The second broadcast, with wifi still connected, is the one that resumes the download.
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitForState(task, TaskState.SUCCEEDED);
        // The listener heard both broadcasts, including the first, which resumed nothing.
        assertEquals(2, heard.size());
    }

    // the rules that the jobs rest on

    @Test
    public void aDownloadWithNoAnswerFailsOnTheNetworkAndResumes() throws Exception {
        // The port comes from a socket that is closed at once, so nothing answers there, and
        // setting it as http.proxyPort leaves the download without an answer.
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        manager.startDownload(info(FRUITCUT));
        DownloadTask task = manager.getDownloadTaskByPackageName(FRUITCUT);
        // FAILED_NETWORK is a state from which the download can be resumed, as the lines below
        // show.
        waitForState(task, TaskState.FAILED_NETWORK);

        // startShared is called again before the resume; the resume then reaching SUCCEEDED shows
        // the server can be reached again.
        ReplacementServer.startShared();
        manager.resumeDownload(task);
        waitForState(task, TaskState.SUCCEEDED);
    }

    @Test
    public void aFileTheServerDoesNotHaveFailsAsNotExisting() throws Exception {
        DownloadInfo info = info(FRUITCUT);
        // The catalogue entry is kept, but its URL points to a path the server has no file for.
        info.appDownloadURL = "http://fs1.download.example/apk/com.example.game.nosuch-1.apk";
        manager.startDownload(info);
        waitForState(manager.getDownloadTaskByPackageName(FRUITCUT), TaskState.FAILED_NOEXIST);
    }

    @Test
    public void aPartialFileThatIsAlreadyWholeSucceedsOnTheServersRangeRefusal() throws Exception {
        manager.startDownload(info(FRUITCUT));
        DownloadTask first = manager.getDownloadTaskByPackageName(FRUITCUT);
        waitForState(first, TaskState.SUCCEEDED);
        // Only the task is removed; its finished apk stays on disk, so it can be copied below.
        manager.removeDownloadTask(FRUITCUT);
        // the same apk as the partial file of a new download of it
        Files.copy(new File(first.getFileSavePath()).toPath(), new File(first.getFileSavePath() + ".tmp").toPath());

        // The new task has the same save path, so it finds the whole file as its partial one. The
        // server refuses a range that starts at the end, and the download then counts the file as
        // done.
        manager.startDownload(info(FRUITCUT));
        DownloadTask second = manager.getDownloadTaskByPackageName(FRUITCUT);
        waitForState(second, TaskState.SUCCEEDED);
        // The final file has the catalogue size, so nothing was added onto the partial file.
        assertEquals(info(FRUITCUT).fileLength, new File(second.getFileSavePath()).length());
    }

    @Test
    public void aTinyFileRestartsFromNothingAndAFileThatIsNoApkIsBroken() throws Exception {
        // Each request for the tiny file records its Range header. String.valueOf turns a missing
        // header into "null".
        final List<String> ranges = new ArrayList<String>();
        // a host of this test alone: a transfer that ends after 500 bytes, then no file; and a file
        // that is no apk
        ReplacementServer.startShared().register("files.test.example", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/tiny.apk")) {
                ranges.add(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
            }
            // Only the first request for the tiny file gets 500 bytes; every later one gets 404.
            if (path.equals("/tiny.apk") && ranges.size() == 1) {
                ReplacementServer.send(exchange, 200, "application/octet-stream", new byte[500]);
            } else if (path.equals("/junk.apk")) {
                ReplacementServer.send(exchange, 200, "application/octet-stream", new byte[5000]);
            } else {
                ReplacementServer.send(exchange, 404, "text/plain", new byte[0]);
            }
        });
        DownloadInfo tiny = info(FRUITCUT);
        tiny.appDownloadURL = "http://files.test.example/tiny.apk";
        manager.startDownload(tiny);
        // The 500 bytes fall short of the catalogue length, so the download asks again, gets 404
        // and ends in FAILED_NOEXIST.
        waitForState(manager.getDownloadTaskByPackageName(FRUITCUT), TaskState.FAILED_NOEXIST);
        assertEquals(2, ranges.size());
        // The second request had no Range header, so the download started over from byte 0 and did
        // not resume from 500.
        assertEquals("null", ranges.get(1));

        DownloadInfo junk = info(STREETFIGHT);
        junk.appDownloadURL = "http://files.test.example/junk.apk";
        // The length is set to 5000 to match the body, so the transfer completes. The bytes are
        // all zero and are not an apk, which gives FAILED_BROKEN.
        junk.fileLength = 5000;
        manager.startDownload(junk);
        waitForState(manager.getDownloadTaskByPackageName(STREETFIGHT), TaskState.FAILED_BROKEN);
    }

    /** The catalogue entry as Tools.createDownloadInfo makes it. */
    public static DownloadInfo info(String packName) throws Exception {
        InputStreamReader in = new InputStreamReader(new FileInputStream(ReplacementServer.DATA + "apps.json"), "UTF-8");
        try {
            for (JsonElement element : JsonParser.parseReader(in).getAsJsonArray()) {
                JsonObject app = element.getAsJsonObject();
                // Linear search by package name. If no entry matches, the loop ends and the
                // AssertionError after it is thrown.
                if (app.get("packName").getAsString().equals(packName)) {
                    DownloadInfo info = new DownloadInfo();
                    info.signCode = app.get("appId").getAsString();
                    info.appName = app.get("showName").getAsString();
                    info.appDownloadURL = app.get("packUrl").getAsString();
                    info.appIconURL = app.get("iconUrl").getAsString();
                    info.fileLength = app.get("packSize").getAsLong();
                    // nFromPos 0 starts the download at the first byte.
                    info.nFromPos = 0;
                    info.packageName = packName;
                    info.packId = app.get("packId").getAsInt();
                    return info;
                }
            }
        } finally {
            // The reader is closed even when the method returns from inside the loop.
            in.close();
        }
        throw new AssertionError("not in the catalogue: " + packName);
    }

    public static PackageInfo packageInfo(String packName, int verCode, String verName) {
        // A bare PackageInfo for the shadow package manager, with only the name and the two
        // version fields set.
        PackageInfo info = new PackageInfo();
        info.packageName = packName;
        info.versionCode = verCode;
        info.versionName = verName;
        return info;
    }

    /** As a new start of the app: the managers are made again and read the tasks back. */
    private void restart() throws Exception {
        // forgetSingletons drops the cached managers, so getDownloadManager builds new ones that
        // read the stored tasks back.
        AppTestRunner.forgetSingletons();
        manager = JuiDownloadService.getDownloadManager(app);
        // With auto install off, a download stops at SUCCEEDED unless a test turns it back on.
        manager.setAutoInstall(false);
        manager.registerDownloadManagerListener(new ApkDownloadManager.ApkDownloadManagerListener() {
            @Override
            public void onDownloadTaskStart(DownloadTask task) {
            }

            @Override
            public void onDownloadSuccessed(DownloadTask task) {
            }

            @Override
            public void onDownloadTaskFailed(DownloadTask task, String errorMsg) {
            }

            @Override
            public void onDownloadLoading(DownloadTask task) {
                // The task's progress is recorded as it stands when each loading callback arrives.
                progress.add(task.progress);
            }

            @Override
            public void onDownloadTaskStop(DownloadTask task, TaskState state, String errorMsg) {
            }
        });
    }

    /** Starts a download and pauses it once its transfer has begun: the file holds a part of it. */
    private DownloadTask startAndPause(String packName) throws Exception {
        DownloadTask task;
        // while the test holds the main queue, the download thread can't call back, nor go past
        // its first call back, so the pause comes before the transfer ends
        synchronized (Looper.getMainLooper().getQueue()) {
            manager.startDownload(info(packName));
            // The lock is reentrant for this thread, so idling still runs the main-thread work
            // that the start posted.
            shadowOf(Looper.getMainLooper()).idle();
            task = manager.getDownloadTaskByPackageName(packName);
            // The stop comes while the download thread can go no further than its first callback.
            manager.stopDownload(task);
        }
        waitForState(task, TaskState.STOPPED);
        // A stopped task no longer holds an HTTP handler.
        assertNull(task.getHttpHandler());
        return task;
    }

    /** Waits until the jobs posted before to the worker thread of ThreadTask or SilentInstallThreadTask ran. */
    private static void drain(Class<?> worker) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        Runnable countDown = new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        };
        // Any class other than ThreadTask is taken to mean SilentInstallThreadTask.
        if (worker == ThreadTask.class) {
            ThreadTask.postTask(countDown);
        } else {
            SilentInstallThreadTask.postTask(countDown);
        }
        // The wait is capped at 10 seconds; if the latch has not reached zero by then, the test
        // fails.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    static void waitForState(final DownloadTask task, final TaskState state) throws Exception {
        // The label passed to waitUntil names the task and the state being waited for.
        AppTestRunner.waitUntil(task + " " + state, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return task.getState() == state;
            }
        });
    }
}
