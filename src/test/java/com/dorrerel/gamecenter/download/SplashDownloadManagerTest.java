/*
 * Requests the splash ad from the replacement server, then waits until the manager holds it. Both
 * of its pictures, landscape and portrait, are then expected to land in the image loader's disk
 * cache. The landscape file is decoded to confirm a real picture from the files host was stored.
 */
package com.dorrerel.gamecenter.download;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorrerel.gamecenter.App;
import com.dorrerel.gamecenter.protocol.Apps3;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.dorrerel.gamecenter.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;

import replacement.ReplacementServer;

@RunWith(AppTestRunner.class)
@Config(application = App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashDownloadManagerTest {

    @Test
    public void theSplashAdIsKeptWithItsPictures() throws Exception {
        ReplacementServer.startShared();
        final SplashDownloadManager splash = SplashDownloadManager.getInstance(App.getAppContext());
        splash.reqSplashData();
        // Polled because the request completes asynchronously and the ad stays null until then.
        AppTestRunner.waitUntil("the splash ad", () -> splash.getAdElements() != null);
        // the first ad of the splash position, kept in the preferences, and both its pictures
        final Apps3.AdElement ad = splash.getAdElements();
        final ImageLoader loader = ImageLoader.getInstance();
        // The disk cache maps each URL to a file, which exists only after that picture has been
        // written.
        AppTestRunner.waitUntil("its pictures", () -> loader.getDiskCache().get(ad.getAdsPicUrlLand()).exists()
                && loader.getDiskCache().get(ad.getAdsPicUrlPort()).exists());
        // The files host's pictures are 64 pixels wide, so this width shows the cached bytes are
        // the downloaded picture.
        byte[] png = Files.readAllBytes(loader.getDiskCache().get(ad.getAdsPicUrlLand()).toPath());
        Bitmap land = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(64, land.getWidth());
    }
}
