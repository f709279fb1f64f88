/*
 * Checks that the Wi-Fi-only download switch keeps its value across a simulated restart. The test
 * flips the switch through the item list, saves the preferences, then clears the singleton by
 * reflection and reloads settings into a fresh instance. The reload only sees the change because
 * savePreferences() ran first. A second setting is checked to keep its default.
 */
package com.dorrerel.gamecenter.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrerel.gamecenter.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.dorrerel.gamecenter.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(AppTestRunner.class)
public class SettingContentTest {

    @Test
    public void aSwitchTurnedOffIsStillOffAfterARestart() throws Exception {
        Settings.loadSettings(RuntimeEnvironment.getApplication());
        SettingContent content = SettingContent.getInstance();
        // The switch starts on, so a later false can only come from the toggle.
        assertTrue(content.getSettingData().bWifiToDownload);

        // the settings list's "only over WiFi" switch, as SettingListAdapter flips it
        for (SettingContent.SettingListItem item : content.ITEMS) {
            // Only toggle items carry a SettingToggle, so the type is checked before the cast.
            if (item.mType == SettingContent.SettingType.toggle) {
                SettingContent.SettingToggle toggle = (SettingContent.SettingToggle) item.mData;
                if (toggle.getResourceID() == com.dorrerel.gamecenter.R.string.setting_only_wifi_download) {
                    toggle.setToggle(false);
                }
            }
        }
        assertFalse(content.getSettingData().bWifiToDownload);
        content.savePreferences();

        // a new process: a new SettingContent, loaded as App.onCreate does
        Field instance = SettingContent.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Setting the private static mInstance to null makes getInstance() build a new object,
        // much as a new process would.
        instance.set(null, null);
        Settings.loadSettings(RuntimeEnvironment.getApplication());
        SettingContent restarted = SettingContent.getInstance();
        assertFalse(restarted.getSettingData().bWifiToDownload);
        // Only the flipped switch changes; the package-deletion setting keeps its true value.
        assertTrue(restarted.getSettingData().bDeletePackage);
    }
}
