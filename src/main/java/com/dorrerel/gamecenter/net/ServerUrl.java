/*
 * Holds the one server address that app requests, such as add-comment, are sent to.
 */
package com.dorrerel.gamecenter.net;

/** 游戏中心服务器地址 */
public class ServerUrl {

	private static final String PUBLIC_APPS_URL = "http://app.api.vendor.example";

	public static String getServerUrlApp() {
		return PUBLIC_APPS_URL;
	}
}
