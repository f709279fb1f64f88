/*
 * Wires the request processors together. It owns one TaskDispatcher, the shared StartTimeCache and
 * InstalledAppController, and a receiver for connectivity broadcasts. The constructor registers
 * the receiver, creates the dispatcher and may request the host switch. sendStartTime,
 * onDownloadEvent and requestCloudSwitcher each build a new processor, attach the current
 * dispatcher and start it. After release() sets the dispatcher to null, later processors run on
 * their own threads.
 */
package com.zendalia.data.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.zendalia.data.http.TaskDispatcher;
import com.zendalia.data.c.apps.InstalledAppController;
import com.zendalia.data.download.SendDownloadInfoProcessor;
import com.zendalia.data.c.starttime.StartTimeCache;
import com.zendalia.data.c.starttime.StartTimeSendProcessor;
import com.zendalia.data.c.switcher.CloudSwitcherController;
import com.zendalia.data.c.switcher.RequestSwitcherProcessor;
import com.zendalia.data.util.ApiUrls;
import com.zendalia.data.util.Logger2;
import com.zendalia.data.util.Utils;

public final class TransactionProxy {
	private static final Logger2 logger = Logger2
			.getLogger("HjTransactionProxy");
	private Context context;
	/**
	 * This field is package-private so that NetworkChangeReceiver can read it on each broadcast.
	 */
	TaskDispatcher dispatcher = null;
	private BroadcastReceiver networkReceiver = new NetworkChangeReceiver(this);
	private CloudSwitcherController switcherController;
	private StartTimeCache startTimeCache;
	private InstalledAppController appsController;

	public TransactionProxy(Context context) {
		this.context = context.getApplicationContext();
		init();
	}

	/**
	 * 初始化：注册网络变化广播，创建任务分发器，加载配置
	 */
	private void init() {
		logger.debug("#########init###########");
		// 广播监听网络状态变化
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver is registered before the dispatcher exists. An event delivered in between
		// finds null and is dropped.
		this.context.registerReceiver(networkReceiver, intentFilter);
		dispatcher = new TaskDispatcher(context);
		// The switch request goes out before the cache and controller are created.
		// RequestSwitcherProcessor uses neither of them.
		if (isSwitcherEnabled()) {
			requestCloudSwitcher();
		}
		startTimeCache = new StartTimeCache(context);
		appsController = new InstalledAppController(context);
	}

	private boolean isSwitcherEnabled() {
		return Utils.isFlagSet("0");
	}

	public void requestCloudSwitcher() {
		logger.debug("------requestCloudSwitcher--------");
		// The controller is created once and reused by later calls.
		if (switcherController == null) {
			switcherController = new CloudSwitcherController(this.context);
		}
		RequestTask initSender = new RequestSwitcherProcessor(
				context, switcherController);
		initSender.setDispatcher(dispatcher);
		initSender.start();
	}

	/**
	 * 把startTime发送请求给server
	 */
	public void sendStartTime(long startTime) {
		logger.debug("------sendStartTime--------");
		// Each processor samples isNewDay when it is built. A second call on the same day logs a
		// warning and sends nothing.
		StartTimeSendProcessor startSender = new StartTimeSendProcessor(
				context, startTimeCache, appsController);
		startSender.setDispatcher(dispatcher);
		startSender.start();
	}

	/**
	 * 下载事件回调，data为空时不发送
	 */
	public void onDownloadEvent(String data) {
		logger.debug("------onDownloadEvent--------");
		// A null or empty string sends nothing.
		if (!TextUtils.isEmpty(data)) {
			RequestTask initSender = new SendDownloadInfoProcessor(context, data);
			initSender.setDispatcher(dispatcher);
			initSender.start();
		}
	}

	/**
	 * 释放已占用的资源，APP关闭时调用
	 */
	public void release() {
		logger.debug("#########HjMonitorProxyRelease###########");
		ApiUrls.resetBaseUrl();
		if (networkReceiver != null && context != null)
			context.unregisterReceiver(networkReceiver);
		if (dispatcher != null) {
			dispatcher.release();
			// Setting this to null makes the receiver drop events, and later processors start
			// their own threads.
			dispatcher = null;
		}

	}
}
