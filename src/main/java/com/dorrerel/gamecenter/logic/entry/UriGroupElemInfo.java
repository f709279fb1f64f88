/*
 * Reads an app's fields from a link's query parameters once, in the constructor, and keeps them in
 * final fields behind getters. Text parameters go through getString, and numbers through getInt,
 * which builds on getString, so an absent parameter reads as "" or 0.
 */
package com.dorrerel.gamecenter.logic.entry;

import android.net.Uri;

/**
 * The app named by a deep link such as
 * pada://gamecenter/appinfo?appId=12&packName=com.example.game.skyrace&showName=...&mainPackId=34
 * &iconUrl=...&recommLevel=8&recommFlag=1&recommWord=...&mainVerName=1.0.
 * A missing or unreadable number is 0 and a missing text is "".
 */
public class UriGroupElemInfo {

    private final int appId;
    private final String packName;
    private final String showName;
    private final int mainPackId;
    private final String iconUrl;
    private final int recommLevel;
    private final int recommFlag;
    private final String recommWord;
    private final String mainVerName;

    public UriGroupElemInfo(Uri uri) {
        appId = getInt(uri, "appId");
        packName = getString(uri, "packName");
        showName = getString(uri, "showName");
        mainPackId = getInt(uri, "mainPackId");
        iconUrl = getString(uri, "iconUrl");
        recommLevel = getInt(uri, "recommLevel");
        recommFlag = getInt(uri, "recommFlag");
        recommWord = getString(uri, "recommWord");
        mainVerName = getString(uri, "mainVerName");
    }

    private static String getString(Uri uri, String name) {
        String value = uri.getQueryParameter(name);
        // getQueryParameter gives null for an absent name; mapping it to "" means none of the text
        // getters returns null.
        return value == null ? "" : value;
    }

    private static int getInt(Uri uri, String name) {
        try {
            // trim lets " 8 " read as 8; an absent parameter gives "", which fails to parse and
            // lands in the catch.
            return Integer.parseInt(getString(uri, name).trim());
        } catch (NumberFormatException e) {
            // Text such as "8a", a blank value, or a number beyond the int range all give 0, so 0
            // cannot be told apart from a missing value.
            return 0;
        }
    }

    public int getAppId() {
        return appId;
    }

    public String getPackName() {
        return packName;
    }

    public String getShowName() {
        return showName;
    }

    public int getMainPackId() {
        return mainPackId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getRecommLevel() {
        return recommLevel;
    }

    public int getRecommFlag() {
        return recommFlag;
    }

    public String getRecommWord() {
        return recommWord;
    }

    public String getMainVerName() {
        return mainVerName;
    }
}
