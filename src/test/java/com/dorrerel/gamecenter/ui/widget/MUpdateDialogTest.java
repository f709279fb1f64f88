package com.dorrerel.gamecenter.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.dorrerel.gamecenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.dorrerel.gamecenter.AppTestRunner;

import pada.juidownloadmanager.ApkDownloadManager;
import pada.juidownloadmanager.DownloadTask;
import pada.juidownloadmanager.JuiDownloadService;
import pada.juiselfupdate.protocol.Updater;

@RunWith(AppTestRunner.class)
public class MUpdateDialogTest {

    @Test
    public void theUpdateButtonDownloadsTheNewVersionAndLaterDoesNot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Updater.RspUpdate rsp = Updater.RspUpdate.newBuilder().setNewVerCode(2).setNewVerName("1.1")
                .setUpdateDesc("新的排行榜").setPackUrl("http://fs1.download.example/apk/com.dorrerel.gamecenter-2.apk")
                .setPackSize(1000).build();
        ApkDownloadManager manager = JuiDownloadService.getDownloadManager(activity);

        MUpdateDialog later = new MUpdateDialog(activity, rsp);
        later.show();
        later.findViewById(R.id.cancel_btn).performClick();
        assertFalse(later.isShowing());
        assertNull(manager.getDownloadTaskByPackageName(activity.getPackageName()));

        MUpdateDialog update = new MUpdateDialog(activity, rsp);
        update.show();
        update.findViewById(R.id.ok_btn).performClick();
        assertFalse(update.isShowing());
        DownloadTask task = manager.getDownloadTaskByPackageName(activity.getPackageName());
        assertEquals(rsp.getPackUrl(), task.appDownloadURL);
    }
}
