/*
 * Keeps one shared copy of the hot games and hot search keywords fetched from the server, tracks a
 * three-value loading state, and tells a single listener when that state changes. reqConfig starts
 * a request, and the callbacks update the lists and state, then post messages to a Handler. On
 * success the Handler moves installed games to the end, notifies the listener and builds a
 * deduplicated keyword list. That list then cycles through the hints of every registered search
 * view until clearAll removes the pending message.
 */
package com.dorrerel.gamecenter.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dorrerel.gamecenter.controller.ProtocolListener;
import com.dorrerel.gamecenter.controller.ReqSearchRecommendController;
import com.dorrerel.gamecenter.protocol.Apps3;
import com.dorrerel.gamecenter.ui.widget.GameSearchView;

import java.util.ArrayList;
import java.util.List;

import pada.juidownloadmanager.ApkInstalledManager;

public class SearchRecommendControllerManager {

	private static final String TAG = SearchRecommendControllerManager.class.getSimpleName();
	public static final int LOADING_STATE = 1;
	public static final int NONETWORK_STATE = 2;
	public static final int NORMAL_STATE = 3;
	/**
	 * Delay in milliseconds between carousel steps, so each hint stays for ten seconds.
	 */
	private static final int INTERVAL_TIME = 10000;

	private static final int MSG_NORMAL_STATE = 1001;
	private static final int MSG_LOADING = 1002;
	private static final int MSG_NET_ERROR = 1003;
	private static final int MSG_START_CAROUSEL = 1004;

	/**
	 * Starting at NONETWORK_STATE lets the first reqConfig send a request; LOADING_STATE blocks
	 * further requests until a callback replaces it.
	 */
	private int mState = NONETWORK_STATE;

	private List<Apps3.AppInfo> mHotGamesAppList = new ArrayList<Apps3.AppInfo>();
	private List<String> mHotSearchKeyList = new ArrayList<String>();

	private Context mContext;
	private static SearchRecommendControllerManager mSearchRecommendControllerManager;
	private LoadingStateListener mLoadingStateListener;
	private ArrayList<GameSearchView> mSearchViewList = new ArrayList<GameSearchView>();
	private ArrayList<String> mSearchRecommend = new ArrayList<String>();

	private ArrayList<Apps3.AppInfo> installList = new ArrayList<Apps3.AppInfo>();
	private ApkInstalledManager mApkInstalledManager;

	private SearchRecommendControllerManager(Context ctx) {
		mContext = ctx;
		mApkInstalledManager = ApkInstalledManager.getInstance(mContext);
	}

	public interface LoadingStateListener {

		public void onChange();
	}

	/**
	 * Not synchronized, so call it from one thread only; the application context is kept only from
	 * the first call.
	 */
	public static SearchRecommendControllerManager getInstance(Context ct) {
		if (null == mSearchRecommendControllerManager) {
			mSearchRecommendControllerManager = new SearchRecommendControllerManager(ct.getApplicationContext());
		}
		return mSearchRecommendControllerManager;
	}

	public void reqConfig() {
		if (mState != LOADING_STATE) {
			mState = LOADING_STATE;
			// The state still becomes LOADING_STATE, but the listener is told only when there is
			// nothing cached to show.
			if ((mHotGamesAppList.size() == 0) && (mHotSearchKeyList.size() == 0)) {
				mUIHandler.sendEmptyMessage(MSG_LOADING);
			}

			ReqSearchRecommendController reqSearchRecommendController = new ReqSearchRecommendController(mContext, mReqSearchActivityListener);
			reqSearchRecommendController.doRequest();
		}
	}

	public void clearAll() {
		// Stops the keyword carousel and drops the static reference; the next getInstance builds a
		// fresh manager.
		mUIHandler.removeMessages(MSG_START_CAROUSEL);
		mSearchRecommendControllerManager = null;
	}

	public List<Apps3.AppInfo> getHotGamesAppList() {
		return mHotGamesAppList;
	}

	public List<String> getHotSearchKeyList() {
		return mHotSearchKeyList;
	}

	public int getLoadingState() {
		return mState;
	}

	public void setLoadingStateListener(LoadingStateListener l) {
		mLoadingStateListener = l;
	}

	private void stateChange() {
		if (mLoadingStateListener != null) {
			mLoadingStateListener.onChange();
		}
	}

	private ProtocolListener.ReqSearchActivityListener mReqSearchActivityListener = new ProtocolListener.ReqSearchActivityListener() {

		// If both lists hold data from an earlier success, the failure is absorbed into
		// NORMAL_STATE without telling the listener; only an empty cache reports the error.
		@Override
		public void onNetError(int errCode, String errorMsg) {
			// 容错
			if ((mHotGamesAppList.size() > 0) && (mHotSearchKeyList.size() > 0)) {
				mState = NORMAL_STATE;
			} else {
				mState = NONETWORK_STATE;
				mUIHandler.sendEmptyMessage(MSG_NET_ERROR);
			}
		}

		// Same fallback as onNetError, so a failed status code is treated like a lost connection.
		@Override
		public void onReqFailed(int statusCode, String errorMsg) {
			// 容错
			if ((mHotGamesAppList.size() > 0) && (mHotSearchKeyList.size() > 0)) {
				mState = NORMAL_STATE;
			} else {
				mState = NONETWORK_STATE;
				mUIHandler.sendEmptyMessage(MSG_NET_ERROR);
			}
		}

		@Override
		public void onReqSearchActivitySucceed(List<Apps3.AppInfo> infolist, List<String> keylist,
				int backCode) {
			// A reply with either list empty counts as an error and leaves the cached lists
			// untouched.
			if ((infolist.size() > 0) && (keylist.size() > 0)) {
				mState = NORMAL_STATE;
			}
			else {
				mState = NONETWORK_STATE;
				mUIHandler.sendEmptyMessage(MSG_NET_ERROR);
				return;
			}

			// 304: data not modified, keep the current lists
			if ((mHotGamesAppList.size() > 0) && (mHotSearchKeyList.size() > 0) &&
					(backCode == 304)) {
				// No message is sent, so the listener is not told and the carousel keeps its
				// earlier keywords; with empty lists a 304 falls through and the reply is stored.
				return;
			} else {
				mHotGamesAppList.clear();
				mHotSearchKeyList.clear();
			}
			mHotGamesAppList.addAll(infolist);
			mHotSearchKeyList.addAll(keylist);
			mUIHandler.sendEmptyMessage(MSG_NORMAL_STATE);
		}
	};

	/**
	 * Built without a Looper argument, so it binds to the thread that creates the manager; the
	 * first getInstance call needs a looper thread.
	 */
	private final Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_NORMAL_STATE:
				// Reordering comes first, so the listener and the keyword list both see installed
				// games at the end.
				filterInstalledApp();
				stateChange();
				startKeywordCarousel();
				break;
			case MSG_NET_ERROR:
				stateChange();
				break;
			case MSG_LOADING:
				stateChange();
				break;
			case MSG_START_CAROUSEL:
				synchronized(mSearchViewList) {
					for (GameSearchView view : mSearchViewList) {
						// position is shared by all views, so with keywords [A, B, C] and two
						// views the first tick shows A and B, the next C and A.
						if (position >= mSearchRecommend.size()) {
							position = 0;
						}
						view.getInputEdit().setHint(mSearchRecommend.get(position));
						// Records the hint last set, which getCurrentKeyword returns.
						currentPosition = position;
						position++;
					}
				}
				// Reposts itself, so the cycle runs until clearAll or startKeywordCarousel removes
				// the pending message.
				mUIHandler.sendEmptyMessageDelayed(MSG_START_CAROUSEL, INTERVAL_TIME);
				break;
				
				default:
					break;
			}
		}

	};

	public void addSearchView(GameSearchView view){
		synchronized(mSearchViewList) {
			if (!mSearchViewList.contains(view)) {
				mSearchViewList.add(view);
			}
		}
	}

	public void removeSearchView(GameSearchView view){
		synchronized(mSearchViewList) {
			if (mSearchViewList.contains(view)) {
				mSearchViewList.remove(view);
			}
		}
	}

	private int position = 0;
	private void startKeywordCarousel() {
		// Show names come first, then keywords; a keyword equal to a game name appears once, at
		// the game's place.
		mSearchRecommend.clear();
		for (Apps3.AppInfo app : mHotGamesAppList) {
			if (!mSearchRecommend.contains(app.getShowName())) {
				mSearchRecommend.add(app.getShowName());
			}
		}

		for (String searchString : mHotSearchKeyList) {
			if (!mSearchRecommend.contains(searchString)) {
				mSearchRecommend.add(searchString);
			}
		}

		// Removing first keeps a single carousel chain when a later success restarts it.
		mUIHandler.removeMessages(MSG_START_CAROUSEL);
		mUIHandler.sendEmptyMessage(MSG_START_CAROUSEL);
	}

	private int currentPosition = 0;
	public String getCurrentKeyword() {
		if (mSearchRecommend != null && mSearchRecommend.size() > 0) {
			// The list can be rebuilt shorter than the stored index, which then falls back to the
			// first keyword.
			if (currentPosition >= mSearchRecommend.size()) {
				currentPosition = 0;
			}
			return mSearchRecommend.get(currentPosition);
		}
		return "";
	}
	
	// Moves already installed games to the end of the hot list
	private void filterInstalledApp() {
		installList.clear();
		// Installed games keep their relative order, so [A, B, C] with B installed becomes [A, C,
		// B].
		for (Apps3.AppInfo app : mHotGamesAppList) {
			if (mApkInstalledManager.isApkLocalInstalled(app.getPackName())) {
				installList.add(app);
			}
		}
		mHotGamesAppList.removeAll(installList);
		mHotGamesAppList.addAll(installList);
	}
}
