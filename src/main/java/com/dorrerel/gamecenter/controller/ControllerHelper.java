/*
 * Holds one lazily created instance, made on the first getInstance call; the lock stops two
 * threads from each creating one.
 */
package com.dorrerel.gamecenter.controller;

/**
 * 控制器助手, App 启动时创建的单例
 */
public class ControllerHelper {

	private static ControllerHelper mInstance;

	private ControllerHelper() {
	}

	public static synchronized ControllerHelper getInstance() {
		if (mInstance == null) {
			mInstance = new ControllerHelper();
		}
		return mInstance;
	}
}
