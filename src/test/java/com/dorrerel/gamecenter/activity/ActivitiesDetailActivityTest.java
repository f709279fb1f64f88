/*
 * Opens ActivitiesDetailActivity the way the "my" tab's list does: the first entry of the
 * catalogue's activities is passed as a protobuf extra. The tests then check what the page shows
 * and how its recharge button behaves. The shared replacement server supplies the picture.
 * Robolectric's package manager and dialog shadows stand in for the pay app and the dialogs.
 */
package com.dorrerel.gamecenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrerel.gamecenter.AppTestRunner;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.protocol.Apps3;
import com.dorrerel.gamecenter.ui.widget.DowloadPSFDialog;
import com.google.gson.JsonParser;
import com.google.protobuf.util.JsonFormat;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.FileReader;
import java.net.URL;

import replacement.ReplacementServer;

/**
 * An activity of the "my" tab as its list opens it, with the server's first activity
 * (stubs/server/data/catalog.json), and its recharge button.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivitiesDetailActivityTest {

    /**
     * Package name of the pay app that the recharge button looks for.
     */
    private static final String PAY_APP = "com.dorrerel.padasf";

    @BeforeClass
    public static void startServer() throws Exception {
        ReplacementServer.startShared();
    }

    @Test
    public void theActivityShowsItsPictureTitleTextAndDates() throws Exception {
        ActivitiesDetailActivity detail = open();
        assertEquals("新人礼包免费领", text(detail, R.id.activities_title));
        assertEquals("活动期间首次登录游戏中心，即可领取新人礼包一份。", text(detail, R.id.content));
        assertEquals("开始时间：2024-01-01 00:00:00", text(detail, R.id.startTime));
        assertEquals("结束时间：2030-12-31 23:59:59", text(detail, R.id.endTime));
        final ImageView picture = (ImageView) detail.findViewById(R.id.activity_pic);
        // The expected colour is the low 24 bits of the URL path's String hash. The wait ends only
        // when the centre pixel of the shown bitmap, with its alpha dropped, equals that colour,
        // which ties the picture to this one path.
        final int colour = new URL("http://fs1.download.example/img/activity/gift.png").getPath().hashCode() & 0xffffff;
        AppTestRunner.waitUntil("the picture", () -> {
            if (!(picture.getDrawable() instanceof BitmapDrawable)) {
                return false;
            }
            Bitmap bitmap = ((BitmapDrawable) picture.getDrawable()).getBitmap();
            return (bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xffffff) == colour;
        });
    }

    @Test
    public void rechargeOffersThePayAppsDownloadThenLaunchesAnOldOneAndPaysInANewOne() throws Exception {
        ActivitiesDetailActivity detail = open();
        Application app = RuntimeEnvironment.getApplication();
        detail.findViewById(R.id.btn_recharge).performClick();
        // With no pay app installed, the click offers the download dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DowloadPSFDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // Version 409, given a launcher activity, makes the button start that activity. Version
        // 410, installed below, makes it send the pay intent instead.
        packages.installPackage(payApp(409));
        ComponentName launcher = new ComponentName(PAY_APP, PAY_APP + ".MainActivity");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, main);
        detail.findViewById(R.id.btn_recharge).performClick();
        // getNextStartedActivity consumes the intent, so the next check sees only the start that
        // follows.
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());

        // Installing the same package again replaces the record with the newer version code.
        packages.installPackage(payApp(410));
        detail.findViewById(R.id.btn_recharge).performClick();
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertEquals("com.dorrerel.payaction", pay.getAction());
        assertEquals(Uri.parse("pada://padasf/pay"), pay.getData());
    }

    private static ActivitiesDetailActivity open() throws Exception {
        // Reads the first element of the "activities" array and merges it into the builder. Fields
        // the proto lacks are ignored. setup() takes the activity through create, start and
        // resume.
        Apps3.ActivityInfo.Builder info = Apps3.ActivityInfo.newBuilder();
        FileReader catalog = new FileReader("stubs/server/data/catalog.json");
        JsonFormat.parser().ignoringUnknownFields().merge(JsonParser.parseReader(catalog).getAsJsonObject()
                .getAsJsonArray("activities").get(0).toString(), info);
        catalog.close();
        Intent intent = new Intent().putExtra("activities_info", info.build());
        return Robolectric.buildActivity(ActivitiesDetailActivity.class, intent).setup().get();
    }

    /**
     * Only the package name and version code are set. The recharge button decides between
     * launching and paying from these two.
     */
    private static PackageInfo payApp(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = PAY_APP;
        info.versionCode = versionCode;
        return info;
    }

    private static String text(ActivitiesDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }
}
