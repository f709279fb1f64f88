package com.dorrerel.gamecenter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs a test as a fresh start of the app: each test gets its own App (Robolectric makes one per
 * test), and after each test the app's singletons are forgotten, so that the next test's App makes
 * them again instead of reusing ones that hold the last test's context, database and receivers.
 */
public class AppTestRunner extends RobolectricTestRunner {

    /** The classes that keep their one instance in a static field of their own type. */
    private static final String[] SINGLETONS = {
        "com.dorrerel.gamecenter.controller.ControllerHelper",
        "com.dorrerel.gamecenter.data.SettingContent",
        "com.dorrerel.gamecenter.download.ApkUpgradeManager",
        "com.dorrerel.gamecenter.download.SplashDownloadManager",
        "com.dorrerel.gamecenter.logic.BroadcastManager",
        "com.dorrerel.gamecenter.logic.PSFManager",
        "com.dorrerel.gamecenter.logic.RecommendControllerManager",
        "com.dorrerel.gamecenter.logic.SearchRecommendControllerManager",
        "com.dorrerel.gamecenter.statistic.StatisticManager",
        "com.dorrerel.gamecenter.utils.UpdateManager",
        "com.dorrerel.padasf.sdk.aidl.PadaAidlManager",
        "com.zendalia.data.HjDataClient",
        "pada.juidownloadmanager.ApkDownloadManager",
        "pada.juidownloadmanager.ApkInstalledManager",
        "pada.juidownloadmanager.DownloadTaskManager",
        "pada.juinet.report.ReportedManager",
        "pada.juinet.volley.VolleyRequestQueue",
        "pada.juiselfupdate.SelfUpgrade",
    };

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return ForgetSingletons.class;
    }

    public static class ForgetSingletons extends DefaultTestLifecycle {
        @Override
        public void afterTest(Method method) {
            forgetSingletons();
            super.afterTest(method);
        }
    }

    public static void forgetSingletons() {
        try {
            for (String name : SINGLETONS) {
                Class<?> singleton = Class.forName(name);
                for (Field field : singleton.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == singleton) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper, where the network and downloads call back, until the condition holds.
     * Its clock goes on with the real one, so that delayed messages and the screen's frames come.
     */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60 * 1000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }
}
