package com.dorrerel.gamecenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dorrerel.gamecenter.activity.HomePageActivity;
import com.dorrerel.gamecenter.activity.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import replacement.ReplacementServer;

/**
 * The start (README): with the replacement server as the proxy, launches SplashActivity with App
 * as the application, follows it to HomePageActivity, and once the recommend tab has filled from
 * the server writes a screenshot of each screen to target/start/ and prints the texts they show.
 * Run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Before the App is made, so that its first requests reach the server. */
    @BeforeClass
    public static void startServer() throws IOException {
        ReplacementServer.startShared();
    }

    @Test
    public void start() throws Exception {
        HomePageActivity home = launch(new Screen() {
            @Override
            public void show(String name, Activity activity) throws IOException {
                System.out.println("== " + name);
                printTexts(activity.getWindow().getDecorView());
                File png = screenshot(activity, name);
                System.out.println("screenshot: " + png);
            }
        });
    }

    public interface Screen {
        void show(String name, Activity activity) throws IOException;
    }

    /**
     * Launches SplashActivity as the launcher does and starts what it starts: HomePageActivity,
     * returned once its recommend list shows the server's apps.
     */
    public static HomePageActivity launch(Screen screen) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        screen.show("splash", splash);
        AppTestRunner.waitUntil("the splash to open the home page",
                () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (!HomePageActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("the splash started " + next);
        }
        final HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, next).setup().get();
        final ExpandableListView list = (ExpandableListView) home.findViewById(R.id.list);
        AppTestRunner.waitUntil("the recommend list", () -> list.getExpandableListAdapter() != null
                && list.getExpandableListAdapter().getChildrenCount(0) > 0);
        // the icons come from the files host through the image loader
        final long shown = System.currentTimeMillis() + 1500;
        AppTestRunner.waitUntil("the pictures", () -> System.currentTimeMillis() > shown);
        screen.show("home", home);
        return home;
    }

    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start/" + name + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    public static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
