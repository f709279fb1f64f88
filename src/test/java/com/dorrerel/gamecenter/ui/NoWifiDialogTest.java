/*
 * Shows two NoWifiContinueDownloadDialog instances that share one counting listener. The cancel
 * button closes its dialog without calling the listener, and the ok button closes its dialog and
 * calls the listener once.
 */
package com.dorrerel.gamecenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.ui.widget.OnWifiClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.dorrerel.gamecenter.AppTestRunner;

@RunWith(AppTestRunner.class)
public class NoWifiDialogTest {

    @Test
    public void onlyTheContinueButtonGoesOnWithTheDownload() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous listener change a count that a captured local
        // could not, since captured locals must be effectively final.
        final int[] continued = {0};
        OnWifiClickListener.NoWifiContinueDownloadListener listener = new OnWifiClickListener.NoWifiContinueDownloadListener() {
            @Override
            public void NoWifiContinueListener(View v) {
                continued[0]++;
            }
        };
        NoWifiContinueDownloadDialog cancelled = new NoWifiContinueDownloadDialog(activity, R.style.MyDialog);
        cancelled.setNoWifiContinueDownloadListener(listener);
        cancelled.show();
        cancelled.findViewById(R.id.cancel_btn).performClick();
        assertFalse(cancelled.isShowing());
        // A count that is still 0 shows that cancel never reached the listener.
        assertEquals(0, continued[0]);

        NoWifiContinueDownloadDialog confirmed = new NoWifiContinueDownloadDialog(activity, R.style.MyDialog);
        confirmed.setNoWifiContinueDownloadListener(listener);
        confirmed.show();
        confirmed.findViewById(R.id.ok_btn).performClick();
        assertFalse(confirmed.isShowing());
        // The count carries over from the first dialog, so 1 here means the ok button made exactly
        // one call.
        assertEquals(1, continued[0]);
    }
}
