package com.dorrerel.gamecenter;

import android.content.Context;

import com.dorrerel.gamecenter.data.SettingContent;

/**
 * Loads the user's settings from the app's preferences at start.
 */
public class Settings {

    /** The app's preferences file, the one App opens. */
    private static final String SHARED_PERFERENCE_NAME = "gamecenter.conf";

    public static void loadSettings(Context context) {
        SettingContent.getInstance().loadPreferences(
                context.getSharedPreferences(SHARED_PERFERENCE_NAME, Context.MODE_PRIVATE));
    }
}
