package com.dorrerel.gamecenter.utils;

public class UpdateUtils {

    /**
     * Whether the last self-update check found a newer version of the app.
     */
    public static boolean getUpdateState() {
        return UpdateManager.getInstance().isHasUpdate();
    }
}
