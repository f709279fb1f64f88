package com.dorrerel.gamecenter.data;

import android.content.SharedPreferences;

import com.dorrerel.gamecenter.App;
import com.dorrerel.gamecenter.R;

import java.util.ArrayList;
import java.util.List;

import pada.juidownloadmanager.ApkInstalledManager;

/**
 * The user's settings and the rows of the settings list. The values live in the app's
 * preferences: Settings.loadSettings reads them at start, savePreferences writes them back.
 */
public class SettingContent {

    private static final String KEY_WIFI_TO_DOWNLOAD = "setting_only_wifi_download";
    private static final String KEY_DELETE_PACKAGE = "setting_delete_package";

    public enum SettingType {
        text, title, update, toggle
    }

    public static class SettingListItem {
        public SettingType mType;
        public Object mData;

        SettingListItem(SettingType type, Object data) {
            mType = type;
            mData = data;
        }
    }

    /**
     * A row's words: the string mResId, or mText when mResId is 0.
     */
    public static class SettingText {
        public int mResId;
        public String mText;

        SettingText(int resId) {
            mResId = resId;
        }
    }

    public static class SettingData {
        /** 仅在WiFi下下载: a download on a mobile network asks first. */
        public boolean bWifiToDownload = true;
        /** 安装后删除安装包 */
        public boolean bDeletePackage = true;
    }

    /**
     * A switch row; it reads and writes its flag in the setting data.
     */
    public class SettingToggle {
        private final int mResId;
        private final String mKey;

        SettingToggle(int resId, String key) {
            mResId = resId;
            mKey = key;
        }

        public int getResourceID() {
            return mResId;
        }

        public boolean isToggle() {
            return KEY_WIFI_TO_DOWNLOAD.equals(mKey) ? mSettingData.bWifiToDownload : mSettingData.bDeletePackage;
        }

        public void setToggle(boolean toggle) {
            if (KEY_WIFI_TO_DOWNLOAD.equals(mKey)) {
                mSettingData.bWifiToDownload = toggle;
            } else {
                mSettingData.bDeletePackage = toggle;
                ApkInstalledManager.getInstance(App.getAppContext()).setDeletePackage(toggle);
            }
        }
    }

    private static SettingContent mInstance;

    private final SettingData mSettingData = new SettingData();
    private SharedPreferences mPreferences;

    public final List<SettingListItem> ITEMS = new ArrayList<SettingListItem>();

    private SettingContent() {
        ITEMS.add(new SettingListItem(SettingType.title, new SettingText(R.string.function_setting)));
        ITEMS.add(new SettingListItem(SettingType.toggle,
                new SettingToggle(R.string.setting_only_wifi_download, KEY_WIFI_TO_DOWNLOAD)));
        ITEMS.add(new SettingListItem(SettingType.toggle,
                new SettingToggle(R.string.setting_setup_delete_package, KEY_DELETE_PACKAGE)));
        ITEMS.add(new SettingListItem(SettingType.update, new SettingText(R.string.setting_check_update_text)));
    }

    public static synchronized SettingContent getInstance() {
        if (mInstance == null) {
            mInstance = new SettingContent();
        }
        return mInstance;
    }

    public SettingData getSettingData() {
        return mSettingData;
    }

    /**
     * Takes the stored values; a value never stored keeps its default.
     */
    public void loadPreferences(SharedPreferences preferences) {
        mPreferences = preferences;
        mSettingData.bWifiToDownload = preferences.getBoolean(KEY_WIFI_TO_DOWNLOAD, mSettingData.bWifiToDownload);
        mSettingData.bDeletePackage = preferences.getBoolean(KEY_DELETE_PACKAGE, mSettingData.bDeletePackage);
    }

    /**
     * Writes the values back; before loadPreferences there is nowhere to write them.
     */
    public void savePreferences() {
        if (mPreferences == null) {
            return;
        }
        mPreferences.edit()
                .putBoolean(KEY_WIFI_TO_DOWNLOAD, mSettingData.bWifiToDownload)
                .putBoolean(KEY_DELETE_PACKAGE, mSettingData.bDeletePackage)
                .commit();
    }
}
