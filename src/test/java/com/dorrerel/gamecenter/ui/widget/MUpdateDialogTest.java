/*
 * Tests two self-update dialogs. MUpdateDialog is shown twice with the same RspUpdate: cancel
 * closes it and leaves no download task for the app's own package, while ok closes it and leaves a
 * task whose URL is the response's pack URL. SelfUpdateAdDialog must show the exact bitmap it was
 * given and close from its close view.
 */
package com.dorrerel.gamecenter.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dorrerel.gamecenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.dorrerel.gamecenter.AppTestRunner;

import pada.juidownloadmanager.ApkDownloadManager;
import pada.juidownloadmanager.DownloadTask;
import pada.juidownloadmanager.JuiDownloadService;
import pada.juiselfupdate.protocol.Updater;
import pada.juiselfupdate.widget.SelfUpdateAdDialog;

@RunWith(AppTestRunner.class)
public class MUpdateDialogTest {

    @Test
    public void theUpdateButtonDownloadsTheNewVersionAndLaterDoesNot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Updater.RspUpdate rsp = Updater.RspUpdate.newBuilder().setNewVerCode(2).setNewVerName("1.1")
                .setUpdateDesc("新的排行榜").setPackUrl("http://fs1.download.example/apk/com.dorrerel.gamecenter-2.apk")
                .setPackSize(1000).build();
        // The download task is looked up by the app's own package name, so the app is downloading
        // its own new version.
        ApkDownloadManager manager = JuiDownloadService.getDownloadManager(activity);

        MUpdateDialog later = new MUpdateDialog(activity, rsp);
        later.show();
        later.findViewById(R.id.cancel_btn).performClick();
        assertFalse(later.isShowing());
        // No task for this package may exist after cancel. The test relies on starting with none.
        assertNull(manager.getDownloadTaskByPackageName(activity.getPackageName()));

        MUpdateDialog update = new MUpdateDialog(activity, rsp);
        update.show();
        update.findViewById(R.id.ok_btn).performClick();
        assertFalse(update.isShowing());
        DownloadTask task = manager.getDownloadTaskByPackageName(activity.getPackageName());
        // A missing task would end this line with a NullPointerException rather than an assertion
        // message.
        assertEquals(rsp.getPackUrl(), task.appDownloadURL);
    }

    @Test
    public void theAdDialogShowsItsBitmapAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The bitmap's content does not matter; only the object's identity is checked.
        Bitmap ad = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);

        SelfUpdateAdDialog dialog = new SelfUpdateAdDialog(activity, ad);
        dialog.show();
        assertTrue(dialog.isShowing());
        ImageView shown = (ImageView) dialog.findViewById(R.id.advertisement_icon);
        // assertSame requires that the image view's drawable holds the very bitmap object that was
        // passed in.
        assertSame(ad, ((BitmapDrawable) shown.getDrawable()).getBitmap());
        dialog.findViewById(R.id.clound_ad_close).performClick();
        assertFalse(dialog.isShowing());
    }
}
