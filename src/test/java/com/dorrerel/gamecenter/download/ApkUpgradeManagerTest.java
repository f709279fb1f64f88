/*
 * Installs two games in the shadow package manager: one older than the catalogue's version and one
 * equal to it. The installed-app list is then reloaded, and the upgrade manager asks the server
 * for updates. A main-looper handler records the what codes of the messages it receives, and the
 * test waits for the first one. Only the older game should need an update, with the catalogue's
 * version and download URL.
 */
package com.dorrerel.gamecenter.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorrerel.gamecenter.App;
import com.dorrerel.gamecenter.protocol.Apps3.AppDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.dorrerel.gamecenter.AppTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import pada.juidownloadmanager.ApkDownloadManagerTest;
import pada.juidownloadmanager.ApkInstalledManager;
import replacement.ReplacementServer;

@RunWith(AppTestRunner.class)
@Config(application = App.class)
public class ApkUpgradeManagerTest {
    private static final String FRUITCUT = "com.example.game.fruitcut";
    private static final String STREETFIGHT = "com.example.game.streetfight";

    @Test
    public void anInstalledAppOlderThanTheCataloguesIsInTheUpdateListFromTheServer() throws Exception {
        ReplacementServer.startShared();
        App app = App.getAppContext();
        // the catalogue has fruitcut 3 and streetfight 9
        shadowOf(app.getPackageManager()).installPackage(ApkDownloadManagerTest.packageInfo(FRUITCUT, 1, "1.0.0"));
        // Version 9 equals the catalogue's, so this one must not be listed.
        shadowOf(app.getPackageManager()).installPackage(ApkDownloadManagerTest.packageInfo(STREETFIGHT, 9, "4.1.0"));
        // Reloaded so the upgrade request sees both freshly installed packages.
        ApkInstalledManager.getInstance(app).loadApps();

        final List<Integer> told = new ArrayList<Integer>();
        ApkUpgradeManager upgrades = ApkUpgradeManager.getInstance(app);
        // Receiving any message marks the moment the update request has finished.
        upgrades.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                told.add(msg.what);
            }
        });
        upgrades.doRequestUpdates();
        AppTestRunner.waitUntil("the update list", () -> !told.isEmpty());

        assertEquals(1001, (int) told.get(0));
        assertTrue(upgrades.isNeedUpdate(FRUITCUT));
        assertFalse(upgrades.isNeedUpdate(STREETFIGHT));
        AppDetail fruitcut = null;
        for (AppDetail detail : upgrades.getUpdateAppDetails()) {
            if (detail.getPackName().equals(FRUITCUT)) {
                fruitcut = detail;
            }
        }
        assertEquals(3, fruitcut.getVerCode());
        // The update's package URL matches the one the download manager tests use for the same
        // game.
        assertEquals(ApkDownloadManagerTest.info(FRUITCUT).appDownloadURL, fruitcut.getPackUrl());
        // No download task is started in this test, so every update counts as not in a task.
        assertEquals(upgrades.getUpdateAppDetails().size(), upgrades.getUpdateInfoNotInTaskCount());
    }
}
