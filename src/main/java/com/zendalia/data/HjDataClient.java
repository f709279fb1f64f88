/*
 * Single process-wide entry point that turns each content call into a request or fetcher object,
 * attaches the caller's listener and starts it with execute(). Each request method builds a fresh
 * object per call, so concurrent requests share no state here. The only kept state is the
 * start-statistics proxy, which is created lazily on the first onMainActivityCreate. Only the
 * application context is stored, so the singleton does not hold on to an activity.
 */
package com.zendalia.data;

import android.content.Context;

import com.zendalia.data.content.raw.hotdata.HjHotDataListItem;
import com.zendalia.data.content.raw.hotdata.HjHotDataListRequest;
import com.zendalia.data.content.raw.listener.IHjRequestItemDetailListener;
import com.zendalia.data.content.raw.listener.IHjRequestItemListListener;
import com.zendalia.data.content.raw.news.HjNewsDetail;
import com.zendalia.data.content.raw.news.HjNewsListItem;
import com.zendalia.data.content.raw.news.NewsDetailFetcher;
import com.zendalia.data.content.raw.news.NewsListFetcher;
import com.zendalia.data.content.raw.strategy.HjStrategyDetail;
import com.zendalia.data.content.raw.strategy.HjStrategyListItem;
import com.zendalia.data.content.raw.strategy.StrategyDetailFetcher;
import com.zendalia.data.content.raw.strategy.StrategyListFetcher;
import com.zendalia.data.transaction.TransactionProxy;

/**
 * 内容数据的入口：攻略、资讯的列表与详情，以及启动统计。结果在后台线程回调给 listener。
 */
public class HjDataClient {

	/**
	 * Type codes handed to HjHotDataListRequest to choose between the strategy and news lists.
	 */
	private static final int TYPE_HOT_STRATEGY = 0;
	private static final int TYPE_HOT_NEWS = 1;

	/**
	 * Created by the first getInstance call; a context passed on any later call is ignored.
	 */
	private static HjDataClient instance = null;

	private Context context;
	private TransactionProxy transactionProxy = null;

	private HjDataClient(Context context) {
		// Keeping the application context rather than the caller's avoids holding an activity for
		// the life of the singleton.
		this.context = context.getApplicationContext();
	}

	public static synchronized HjDataClient getInstance(Context context) {
		if (instance == null) {
			instance = new HjDataClient(context);
		}
		return instance;
	}

	/**
	 * 主界面创建时调用：发送启动统计（每天最多一次）
	 */
	public synchronized void onMainActivityCreate() {
		// Created under this method's lock, so repeated calls reuse one proxy.
		if (transactionProxy == null) {
			transactionProxy = new TransactionProxy(context);
		}
		transactionProxy.sendStartTime(System.currentTimeMillis());
	}

	/**
	 * 热门攻略列表，page 从 1 开始
	 */
	public void requestHotStrategyList(
			IHjRequestItemListListener<HjHotDataListItem> listener, int pageSize, int page) {
		// This constructor takes page before pageSize, the reverse of this method's parameter
		// order.
		HjHotDataListRequest request = new HjHotDataListRequest(context, TYPE_HOT_STRATEGY, page, pageSize);
		request.setListener(listener);
		request.execute();
	}

	/**
	 * 热门资讯列表，page 从 1 开始
	 */
	public void requestHotNewsList(
			IHjRequestItemListListener<HjHotDataListItem> listener, int pageSize, int page) {
		HjHotDataListRequest request = new HjHotDataListRequest(context, TYPE_HOT_NEWS, page, pageSize);
		request.setListener(listener);
		request.execute();
	}

	/**
	 * 一个游戏的资讯列表
	 */
	public void requestNewsList(IHjRequestItemListListener<HjNewsListItem> listener,
			String packageName, int pageSize, int page) {
		// The fetchers take pageSize before page, unlike HjHotDataListRequest.
		NewsListFetcher fetcher = new NewsListFetcher(context, packageName, pageSize, page);
		fetcher.setListListener(listener);
		fetcher.execute();
	}

	/**
	 * 一个游戏的攻略列表
	 */
	public void requestStrategyList(IHjRequestItemListListener<HjStrategyListItem> listener,
			String packageName, int pageSize, int page) {
		StrategyListFetcher fetcher = new StrategyListFetcher(context, packageName, pageSize, page);
		fetcher.setListListener(listener);
		fetcher.execute();
	}

	public void requestNewsDetail(IHjRequestItemDetailListener<HjNewsDetail> listener,
			String newsId, String style) {
		// newsId and style are passed through unchanged; the fetcher builds the request from them.
		NewsDetailFetcher fetcher = new NewsDetailFetcher(context, newsId, style);
		fetcher.setDetailListener(listener);
		fetcher.execute();
	}

	public void requestStrategyDetail(IHjRequestItemDetailListener<HjStrategyDetail> listener,
			String strategyId, String style) {
		StrategyDetailFetcher fetcher = new StrategyDetailFetcher(context, strategyId, style);
		fetcher.setDetailListener(listener);
		fetcher.execute();
	}
}
