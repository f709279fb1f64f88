/*
 * Shows one app's detail page: version, publish time, developer, descriptions, a horizontal
 * screenshot gallery, two-item strategy and evaluating sections, and a download button whose state
 * follows download tasks. The host must call setData and setHandler before the view is created,
 * because onCreateView tags the button and runs bindData from those fields. bindData fills the
 * text, starts screenshot loads and the two HjDataClient requests, and sets the button. Network
 * callbacks post maps to mHandler, which builds each section in handleMessage. Image-loader
 * results go through imageHandler, and download callbacks post codes 1 and 3 to mHandler.
 */
package com.dorrerel.gamecenter.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zendalia.data.HjDataClient;
import com.zendalia.data.content.raw.listener.IHjRequestItemListListener;
import com.zendalia.data.content.raw.news.HjNewsListItem;
import com.zendalia.data.content.raw.strategy.HjStrategyListItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorrerel.gamecenter.App;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.activity.AppInfoActivity;
import com.dorrerel.gamecenter.activity.HJStrategyEvaluatingListActivity;
import com.dorrerel.gamecenter.activity.HjStrategyEvaluatingDetailActivity;
import com.dorrerel.gamecenter.activity.ImageGalleryActivity;
import com.dorrerel.gamecenter.controller.ProtocolListener;
import com.dorrerel.gamecenter.download.ApkUpgradeManager;
import com.dorrerel.gamecenter.logic.DownloadAnimInterface;
import com.dorrerel.gamecenter.logic.MSG_CONSTANTS;
import com.dorrerel.gamecenter.protocol.Apps3;
import com.dorrerel.gamecenter.ui.ReboundHorizotalScrollView;
import com.dorrerel.gamecenter.ui.widget.BottomProgressButton;
import com.dorrerel.gamecenter.ui.widget.ExpandableTextViewBtn;
import com.dorrerel.gamecenter.utils.DateUtil;
import com.dorrerel.gamecenter.utils.Logger;
import com.dorrerel.gamecenter.utils.UITools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;

import pada.juidownloadmanager.ApkDownloadManager;
import pada.juidownloadmanager.ApkInstalledManager;
import pada.juidownloadmanager.DownloadTask;
import pada.juidownloadmanager.IDownloadTaskStateListener;
import pada.juinet.report.ReportedManager;
import pada.util.LogUtils;

/**
 * Implements IDownloadTaskStateListener so that download state and progress callbacks can be
 * forwarded to mHandler as codes 1 and 3.
 */
public class AppInfoSoftWareDetailFragment extends Fragment implements
		IDownloadTaskStateListener {
	// strategy,evaluating view

	private static final String TAG = "AppInfoSoftWareDetailFragment";
	/**
	 * Of these codes, mHandler's switch acts only on MESSAGE_STRATEGY_DATA_SUCCESS and
	 * MESSAGE_EVALUATING_DATA_EMPTY. The latter is posted when the evaluating request succeeds.
	 * Codes 1001 and 1002 reach the default branch.
	 */
	public static final int MESSAGE_STRATEGY_DATA_EMPTY = 1001;
	public static final int MESSAGE_REQUEST_FAILED = 1002;
	public static final int MESSAGE_STRATEGY_DATA_SUCCESS = 1003;
	public static final int MESSAGE_EVALUATING_DATA_EMPTY = 1004;
	/**
	 * Keys are kept in ascending integer order by the comparator.
	 */
	private TreeMap<Integer, Map> mStrategyEvaluatingDatas = new TreeMap<Integer, Map>(
			new Comparator<Integer>() {
				@Override
				public int compare(Integer lhs, Integer rhs) {
					return lhs - rhs;
				}
			});
	private ListView mLvStrategy;
	private ListView mLvEvaluating;
	private LinearLayout mStrategyEvaluatingParent;

	private TextView mAppVersion, mUpdatedDate, mAppDeveloper;
	private ExpandableTextViewBtn mAppUpgradeInfo;
	private ExpandableTextViewBtn mAppBusinessInfo;
	private LinearLayout mGalleyContainer;

	BottomProgressButton mAppDownBtn;
	private Context mContext;
	private Apps3.AppDetail mAppInfoDetail;
	private ImageLoader imageLoader;
	private Handler mUiHandler;
	private ApkDownloadManager mApkDownloadManager;
	private ApkUpgradeManager mApkUpgradeManager;
	private ApkInstalledManager mApkInstalledManager;
	private View mainView;
	private View mLoadingContainer;
	private ReboundHorizotalScrollView mHorizontalScrollView;
	/**
	 * Both snapshot bounds are read from dimension resources in onCreateView and passed as the
	 * ImageSize for every screenshot load, retries included.
	 */
	private int SNAP_MAX_WIDTH;
	private int SNAP_MAX_HEIGHT;
	private int mHeight;
	private View mAppUpgradeRelativelayout;
	private DownloadAnimInterface mIPadaAnimInterface;
	
	private static final int UPGRADE_MAX_LENGTH=200;
	private static final int UPGRADE_OVER_SHOW=20;
	
	private ScrollView mScrollView;
	/**
	 * The host activity must implement DownloadAnimInterface and be an AppInfoActivity, or the
	 * casts throw ClassCastException. The fragment registers itself with that activity so the
	 * activity can reach it.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		mIPadaAnimInterface = (DownloadAnimInterface) mContext;
		if (activity != null) {
			((AppInfoActivity) activity).setmSoftWareDetailFragment(this);
		}
	}
	
	/**
	 * Guards handler work that needs an attached, live activity, such as getString or a retried
	 * image load.
	 */
	private boolean isInActivity() {
		return getActivity() != null && !getActivity().isFinishing();
	}
	
	/**
	 * The button's tag and handler are taken from mAppInfoDetail and mUiHandler as they are at
	 * this moment. If setData or setHandler has not run yet, both stay null.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mApkDownloadManager = ApkDownloadManager.getInstance(mContext);
		mApkUpgradeManager = ApkUpgradeManager.getInstance(mContext);
		mainView = inflater.inflate(R.layout.app_software_detail_content,
				container, false);
		mScrollView =(ScrollView)mainView.findViewById(R.id.scrollView);
		mScrollView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		mApkInstalledManager = ApkInstalledManager.getInstance(mContext);

		mAppUpgradeRelativelayout = mainView.findViewById(R.id.app_upgrade_relativelayout);
		mAppUpgradeInfo = (ExpandableTextViewBtn) mainView
				.findViewById(R.id.app_upgrade_info);
		mAppBusinessInfo = (ExpandableTextViewBtn) mainView
				.findViewById(R.id.app_business_info);
		mAppDownBtn = (BottomProgressButton) mainView.findViewById(R.id.download);
		mAppDownBtn.setTag(R.id.tag_appinfo, mAppInfoDetail);
		mAppDownBtn.setHandler(mUiHandler);
		
		mStrategyEvaluatingParent = (LinearLayout) mainView.findViewById(R.id.ll_strategy);
		imageLoader = ImageLoader.getInstance();

		mAppVersion = (TextView) mainView.findViewById(R.id.app_version);
		mUpdatedDate = (TextView) mainView.findViewById(R.id.app_update);
		mAppDeveloper = (TextView) mainView.findViewById(R.id.app_developer);
		mLoadingContainer = mainView.findViewById(R.id.loading_container);
		mHorizontalScrollView = (ReboundHorizotalScrollView) mainView
				.findViewById(R.id.app_detail_screenshot_pic_scrollview);
		// The gallery stays hidden until imageHandler gets the first decoded bitmap. Resetting the
		// flag lets a recreated view reveal it again.
		mHorizontalScrollView.setVisibility(View.GONE);
		canShowGallery = false;

		mGalleyContainer = (LinearLayout) mainView
				.findViewById(R.id.app_screenshot_gallery_container);

		SNAP_MAX_HEIGHT = getResources().getDimensionPixelSize(
				R.dimen.bitmap_snap_height);

		SNAP_MAX_WIDTH = getResources().getDimensionPixelSize(
				R.dimen.bitmap_snap_width);
		bindData();
		return mainView;
	}
	
	/**
	 * The handler is only passed to the download button in onCreateView, so it must be set before
	 * the view is created.
	 */
	public void setHandler(Handler handler){
		mUiHandler = handler;
	}

	/**
	 * Only stores the detail. The views are filled in onCreateView, so calling this after the view
	 * exists changes nothing on screen.
	 */
	public void setData(Apps3.AppDetail info) {
		Logger.i("AppInfoActivity", "AppInfoSoftWareDetailFragment,setData");
		mAppInfoDetail = info;
	}

	/**
	 * Does nothing when no detail was set. Otherwise it fills the text fields, then adds one
	 * gallery view per screenshot URL in list order, then starts the strategy and evaluating
	 * requests and sets the download button.
	 */
	private void bindData() {
		if (mAppInfoDetail != null) {

			mAppVersion.setText(mAppInfoDetail.getVerName());
			mUpdatedDate.setText(mAppInfoDetail.getPublishTime());
			mAppDeveloper.setText(mAppInfoDetail.getDevName());
			mAppBusinessInfo.setText(mAppInfoDetail.getAppDesc());
			// getUpdateDesc must not be null. For an empty description (length 0), both the
			// upgrade block and its text are hidden. For example, a length of 42 shows them.
			int appinfolength=mAppInfoDetail.getUpdateDesc().length();
			Logger.i("appinfolength", "appinfolength:"+appinfolength);
			mAppUpgradeRelativelayout.setVisibility(appinfolength<=0?View.GONE:View.VISIBLE);
			mAppUpgradeInfo.setVisibility(appinfolength<=0?View.GONE:View.VISIBLE);
			mAppUpgradeInfo.setText(mAppInfoDetail.getUpdateDesc());
			if (mAppInfoDetail.getAppPicUrlList().size() > 0) {
				// Clearing first means urlData holds exactly this detail's URLs, in the same order
				// as the views added to the gallery.
				urlData.clear();
				for (int i = 0; i < mAppInfoDetail.getAppPicUrlList().size(); i++) {
					fillAppSnapshot(mAppInfoDetail.getAppPicUrlList().get(i));
				}
			}
			
			requestStrategy();
			requestEvaluating();

			bindDownLoadBtn();
		}

	}

	/**
	 * A download task found by sign code (the appId as a string) takes priority. Without a task,
	 * the button shows UPDATE for an installed package that needs updating, INSTALLED for other
	 * installed packages, and NOTSTART otherwise.
	 */
	private void bindDownLoadBtn() {
		if (mAppInfoDetail != null) {
			DownloadTask dinfo = mApkDownloadManager.getDownloadTaskBySignCode(String.valueOf(mAppInfoDetail.getAppId()));
			if (dinfo != null) {
				// Skipping a zero file length avoids dividing by zero. For example, progress 2500
				// of 10000 gives (2500/10000)*100 = 25 percent.
				if (dinfo.fileLength > 0) {
					int percent = (int) (((double) dinfo.progress / (double) dinfo.fileLength) * 100);
					mAppDownBtn.setProgress(percent);
				}
				mAppDownBtn.setState(dinfo.getState());
			} else {
				if (mApkInstalledManager
						.isApkLocalInstalled(mAppInfoDetail.getPackName())) {
					if (mApkUpgradeManager.isNeedUpdate(mAppInfoDetail
							.getPackName())) {
						mAppDownBtn.setState(DownloadTask.TaskState.UPDATE);
					} else {
						mAppDownBtn.setState(DownloadTask.TaskState.INSTALLED);
					}
				} else {
					mAppDownBtn.setState(DownloadTask.TaskState.NOTSTART);
				}
			}
		}
	}

	/**
	 * Rebinding on every resume picks up installs or downloads that finished while the page was
	 * not in front.
	 */
	@Override
	public void onResume() {
		super.onResume();
		bindDownLoadBtn();
	}

	/**
	 * Depends on mAppInfoDetail being non-null, which bindData ensures. A success result is
	 * wrapped as a map of hasMore and data and posted to mHandler, so the section is built in
	 * handleMessage and not inside the callback. onEmpty only logs, so no evaluating section is
	 * added.
	 */
	public void requestEvaluating() {
		Log.d(TAG, "%%%%%%requestNewsList%%%%%%%%");
		IHjRequestItemListListener<HjNewsListItem> listener = new IHjRequestItemListListener<HjNewsListItem>() {

			@Override
			public void onSuccess(long totalCount, boolean hasMore,
					List<HjNewsListItem> list) {
				Log.d(TAG, "requestNewsList::onSuccess~~~~~~totalCount="
						+ totalCount + ";hasMore=" + hasMore);
				Map map = new HashMap();
				map.put("hasMore", hasMore);
				map.put("data", list);
				mHandler.sendMessage(mHandler.obtainMessage(
						MESSAGE_EVALUATING_DATA_EMPTY, map));
			}

			@Override
			public void onFailed(int httpStatusCode, int errorCode,
					String errorMessage) {
				Log.w(TAG,
						"requestNewsList-onFailed httpStatusCode = "
								+ httpStatusCode + ";errorCode = " + errorCode
								+ ";errorMessage = " + errorMessage);
				mHandler.sendEmptyMessage(MESSAGE_REQUEST_FAILED);
			}

			@Override
			public void onEmpty() {
				Log.w(TAG, "requestNewsList::onEmpty~~~~~~");
			}
		};
		// Queries by package name. The two numeric arguments are passed as they stand.
		HjDataClient.getInstance(mContext).requestNewsList(listener,
				mAppInfoDetail.getPackName(), 2, 1);
	}

	/**
	 * Same shape as requestEvaluating, but for strategy items. Success posts
	 * MESSAGE_STRATEGY_DATA_SUCCESS and an empty result posts MESSAGE_STRATEGY_DATA_EMPTY.
	 */
	public void requestStrategy() {
		IHjRequestItemListListener<HjStrategyListItem> listener = new IHjRequestItemListListener<HjStrategyListItem>() {

			@Override
			public void onSuccess(long totalCount, boolean hasMore,
					List<HjStrategyListItem> list) {
				Log.d(TAG, "requestStrategyList::onSuccess~~~~~~totalCount="
						+ totalCount + ";hasMore=" + hasMore);
				Map map = new HashMap();
				map.put("hasMore", hasMore);
				map.put("data", list);
				mHandler.sendMessage(mHandler.obtainMessage(
						MESSAGE_STRATEGY_DATA_SUCCESS, map));
			}

			@Override
			public void onFailed(int httpStatusCode, int errorCode,
					String errorMessage) {
				Log.w(TAG, "requestStrategyList-onFailed httpStatusCode = "
						+ httpStatusCode + ";errorCode = " + errorCode
						+ ";errorMessage = " + errorMessage);
				mHandler.sendEmptyMessage(MESSAGE_REQUEST_FAILED);
			}

			@Override
			public void onEmpty() {
				Log.w(TAG, "requestStrategyList::onEmpty~~~~~~");
				mHandler.sendEmptyMessage(MESSAGE_STRATEGY_DATA_EMPTY);
			}
		};
		Log.w(TAG, "apkName:" + mAppInfoDetail.getPackName());
		HjDataClient.getInstance(mContext).requestStrategyList(listener,
				mAppInfoDetail.getPackName(), 2, 1);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.i("AppInfoSoftWareDetailFragment", "onDestroy");
	}

	/**
	 * Adds the URL to urlData and an ImageView to the gallery right away, so view order matches
	 * URL order before any bitmap arrives. The load has no target view: the bitmap comes back
	 * through mImageLoadingListener keyed by URL, and mURL2ImageViewMap routes it. If a URL
	 * appears twice, the map keeps only the last view for it.
	 */
	private void fillAppSnapshot(String url) {
		urlData.add(url);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 3;
		lp.rightMargin = 3;

		ImageView iv = new ImageView(mContext);
		iv.setScaleType(ImageView.ScaleType.CENTER);
		iv.setLayoutParams(lp);

		ImageSize size = new ImageSize(SNAP_MAX_WIDTH, SNAP_MAX_HEIGHT);
		imageLoader.loadImage(url, size, mImageLoadingListener);

		mGalleyContainer.addView(iv);

		mURL2ImageViewMap.put(url, iv);

		iv.setOnClickListener(imgOnClickListener);
	}

	/**
	 * Set once the first bitmap is shown, so imageHandler swaps the loading view for the gallery
	 * only once.
	 */
	private boolean canShowGallery = false;

	/**
	 * add returns false for a URL already present, so each URL is retried at most once over the
	 * fragment's lifetime. The set is never cleared.
	 */
	private final Set<String> mRetriedSnapshotUrls = new HashSet<String>();

	private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String url, View arg1) {
		}

		@Override
		public void onLoadingFailed(String url, View arg1, FailReason arg2) {
			// retry loading the same screenshot once, while still attached
			if (isInActivity() && mRetriedSnapshotUrls.add(url)) {
				ImageSize size = new ImageSize(SNAP_MAX_WIDTH, SNAP_MAX_HEIGHT);
				imageLoader.loadImage(url, size, mImageLoadingListener);
			}
		}

		// Packs the URL and bitmap into a two-slot array and posts it to imageHandler, so the
		// ImageView is updated in handleMessage on that handler's looper.
		@Override
		public void onLoadingComplete(String url, View arg1, Bitmap bitmap) {
			Message msg = Message.obtain();
			Object obj[] = new Object[2];
			obj[0] = url;
			obj[1] = bitmap;
			msg.what = MSG_CONSTANTS.MSG_IMAGE_DECODE_FINISH;
			msg.obj = obj;
			imageHandler.sendMessage(msg);
		}

		@Override
		public void onLoadingCancelled(String arg0, View arg1) {
		}
	};

	/**
	 * The full ordered list is passed to the gallery activity together with the clicked URL.
	 */
	private final ArrayList<String> urlData = new ArrayList<String>();

	private final int STRATEGY_SIZE = 2;
	private final int EVALUATING_SIZE = 2;

	/**
	 * Keys are the same String objects that urlData holds, which keeps these weak entries alive
	 * while urlData holds them.
	 */
	private final WeakHashMap<String, ImageView> mURL2ImageViewMap = new WeakHashMap<String, ImageView>();
	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * the fragment. Codes: 1 for task state, 3 for progress, MSG_START_ANIM to start the icon
	 * animation on the ImageView passed in obj.
	 */
	public Handler mHandler = new Handler() {
		// Codes 1 and 3 act only when both the detail and the button exist and the task matches
		// this app. Code 1 updates progress and state, and code 3 updates progress only. The
		// section messages are dropped when the fragment is detached or finishing, because
		// getString needs an attached fragment. MSG_START_ANIM hands the ImageView in obj to the
		// host's icon animation.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
			{
				if (mAppInfoDetail != null && mAppDownBtn != null) {
					DownloadTask taskC = (DownloadTask) msg.obj;
					// A task matches only when its package name equals this app's package and its
					// sign code equals the appId as a string.
					if (taskC.packageName.equals(mAppInfoDetail
							.getPackName())
							&& ((DownloadTask) msg.obj).signCode
									.equals(String.valueOf(mAppInfoDetail
											.getAppId()))) {
						if (taskC.fileLength > 0) {
							int percent = (int) (((double) taskC.progress / (double) taskC.fileLength) * 100);
							mAppDownBtn.setProgress(percent);
						}

						mAppDownBtn
								.setState(((DownloadTask) msg.obj).getState());
						LogUtils.e("=========refresh bottom button state="
								+ ((DownloadTask) msg.obj).getState());
					}
				} else {
					// Returning here also skips super.handleMessage.
					return;
				}
			}
				break;
			case 3:
			{
				DownloadTask task = (DownloadTask) msg.obj;
				if (mAppInfoDetail != null && mAppDownBtn != null) {
					if (task.packageName.equals(mAppInfoDetail
							.getPackName())
							&& task.signCode.equals(String.valueOf(mAppInfoDetail
											.getAppId()))) {
						if (task.fileLength > 0) {
							int percent = (int) (((double)task.progress / (double)task.fileLength) * 100);
							mAppDownBtn.setProgress(percent);
						}
					}
				} else {
					return;
				}
			}
				break;
			case MESSAGE_STRATEGY_DATA_SUCCESS:
				if (isInActivity()) {
					initStategyEvaluatingView(1, getString(R.string.strategy),
							mLoadMoreStrategyData, (Map) msg.obj);
				} else {
					return;
				}
				break;
			case MESSAGE_EVALUATING_DATA_EMPTY:
				if (isInActivity()) {
					initStategyEvaluatingView(2, getString(R.string.evaluating),
							mLoadMoreEvaluatingData, (Map) msg.obj);
				} else {
					return;
				}
				break;
			case ProtocolListener.MSG_START_ANIM:
			{
				ImageView iv = (ImageView) msg.obj;
				mIPadaAnimInterface.startIconAnimation(iv);
			}
				break;
			default:
				break;
			}
			// Reached only by cases that did not return early.
			super.handleMessage(msg);
		}
	};

	@Override
	public void onUpdateTaskList(Object taskList) {

	}

	/**
	 * Null tasks are dropped. Others are posted as code 3, so only the progress bar changes.
	 */
	@Override
	public void onUpdateTaskProgress(DownloadTask task) {

		if (task != null) {
			Message msg = Message.obtain();
			msg.what = 3;
			msg.obj = task;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Finds the clicked view's URL by identity through mURL2ImageViewMap. If no entry matches, url
	 * stays null. It then opens the gallery with that URL and the whole list.
	 */
	private final View.OnClickListener imgOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "gamecenter_pv");
			ReportedManager.getInstance(mContext).reportDownload(
					60004,
					"", "", "", "", "");
			ImageView iv = (ImageView) v;
			Iterator<Map.Entry<String, ImageView>> iter = mURL2ImageViewMap
					.entrySet().iterator();
			String url = null;
			while (iter.hasNext()) {
				Map.Entry<String, ImageView> entry = iter.next();
				if (entry.getValue() == iv) {
					url = entry.getKey();
					break;
				}
			}
			Intent intent = new Intent(App.getAppContext(),
					ImageGalleryActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("urls", urlData);
			startActivity(intent);
		}
	};

	/**
	 * On the first decoded bitmap, hides the loading container and shows the scroller. Every
	 * bitmap then goes to the ImageView mapped to its URL, or is skipped if no view is mapped.
	 */
	private final Handler imageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CONSTANTS.MSG_IMAGE_DECODE_FINISH: {
				if (!canShowGallery) {
					canShowGallery = true;
					mLoadingContainer.setVisibility(View.GONE);
					mHorizontalScrollView.setVisibility(View.VISIBLE);
				}

				Object[] obj = (Object[]) msg.obj;
				ImageView imageview = mURL2ImageViewMap.get(obj[0]);
				if (imageview != null)
					imageview.setImageBitmap((Bitmap) obj[1]);
			}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Null tasks are dropped. Others are posted as code 1, which refreshes both progress and
	 * state.
	 */
	@Override
	public void onUpdateTaskState(DownloadTask task) {

		if (task != null) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = task;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Reuses code 1, so a finished install refreshes the button through the same path as a state
	 * change.
	 */
	public void apkInstallFinish(DownloadTask task) {
		if (task != null) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = task;
			mHandler.sendMessage(msg);
		}
	}

	private int mScrollX = 0;
	private int mScrollY = 0;
	/**
	 * Scrolls to the stored position and then resets it to 0,0, so a later run without new values
	 * scrolls to the top.
	 */
	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			mScrollView.scrollTo(mScrollX, mScrollY);
			mScrollX = 0;
			mScrollY = 0;
		}
	};
	
	
	/**
	 * Opens the full list with TYPE 1 and the strategy title. mLoadMoreEvaluatingData does the
	 * same with TYPE 2.
	 */
	private View.OnClickListener mLoadMoreStrategyData = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "gamecenter_pv");
			ReportedManager.getInstance(mContext).reportDownload(
					60004,
					"", "", "", "", "");
			Intent intent = new Intent(v.getContext(),HJStrategyEvaluatingListActivity.class);
			intent.putExtra("APP_DETAIL", mAppInfoDetail);
			intent.putExtra("PACKAGENAME", mAppInfoDetail.getPackName());
			intent.putExtra("TYPE", 1);// strategy :1,evaluating 2
			intent.putExtra("TITLE", v.getContext().getResources().getString(R.string.strategy));//攻略数据
			getActivity().startActivity(intent);
		}
	};

	private View.OnClickListener mLoadMoreEvaluatingData = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "gamecenter_pv");
			ReportedManager.getInstance(mContext).reportDownload(
					60004,
					"", "", "", "", "");
			Intent intent = new Intent(v.getContext(),HJStrategyEvaluatingListActivity.class);
			intent.putExtra("APP_DETAIL", mAppInfoDetail);
			intent.putExtra("PACKAGENAME", mAppInfoDetail.getPackName());
			intent.putExtra("TYPE", 2);// strategy :1,evaluating 2
			intent.putExtra("TITLE", v.getContext().getResources().getString(R.string.evaluating));
			getActivity().startActivity(intent);
		}
	};

	/**
	 * position is 1 for strategy and 2 for evaluating. hasMore defaults to false when it is
	 * missing. Nothing is added when data is missing or null, but an empty list still adds a
	 * title. The title always goes to index 0 and the list to index 1, so the section that arrives
	 * last ends up on top. For example, strategy then evaluating leaves evaluating above strategy.
	 */
	private void initStategyEvaluatingView(int position, String groupName,
			View.OnClickListener l, Map obj) {
		Map map = new HashMap();
		if (obj != null) {
			View listItem = null;
			boolean hasmore = false;
			if (obj.containsKey("hasMore")) {
				hasmore = (Boolean) obj.get("hasMore");
			}
			View titleItem = getItemTile(groupName, hasmore, l);
			if (obj.containsKey("data")) {
				listItem = getListItem((List) obj.get("data"));
			}
			if (listItem != null) {
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Negative side margins equal to the activity's horizontal padding let the title
				// row span the full width.
				llp.setMargins(-mContext.getResources()
						.getDimensionPixelOffset(
								R.dimen.padding_horizontal_activity), 0,
						-mContext.getResources().getDimensionPixelOffset(
								R.dimen.padding_horizontal_activity), 0);
				if (mStrategyEvaluatingParent.getChildCount() > 1
						&& position == 1) {
					mStrategyEvaluatingParent.addView(titleItem, 0, llp);
					mStrategyEvaluatingParent.addView(listItem, 1);
				} else {
					mStrategyEvaluatingParent.addView(titleItem, 0, llp);
					mStrategyEvaluatingParent.addView(listItem, 1);
				}
			}

		}
	}

	/**
	 * The "more" link is shown and wired to the listener only when hasmore is true. Otherwise it
	 * is GONE and has no listener.
	 */
	private View getItemTile(String title, boolean hasmore, View.OnClickListener l) {
		View titleItem = LayoutInflater.from(mContext).inflate(
				R.layout.recommend_group_view, null);

		TextView titleText = (TextView) titleItem.findViewById(R.id.title);
		TextView more = (TextView) titleItem.findViewById(R.id.more);

		if (hasmore) {
			more.setVisibility(View.VISIBLE);
			more.setOnClickListener(l);
		} else {
			more.setVisibility(View.GONE);
		}
		titleText.setTextAppearance(mContext,
				R.style.TextAppearance_AppDetailListTitle);
		titleText.setCompoundDrawablePadding(mContext.getResources()
				.getDimensionPixelSize(R.dimen.padding_list_item_title_left_icon));
		titleText.setCompoundDrawables(UITools.getCompoundDrawables(mContext,
				R.drawable.yellow_point), null, null, null);
		titleText.setText(title);
		return titleItem;
	}

	/**
	 * Returns null for a null list, so the caller adds nothing. It shows at most two entries, each
	 * followed by a divider. The item class decides whether a click opens the detail screen with
	 * TYPE 1 or TYPE 2. An item of any other class gets an empty row with no click handler.
	 */
	private View getListItem(List list) {
		if (list == null)
			return null;
		LinearLayout contain = new LinearLayout(mContext);
		contain.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < list.size() && (i < 2); i++) {
			Object data = list.get(i);
			View listItem = LayoutInflater.from(mContext).inflate(
					R.layout.item_strategy_evaluating_layout, null);
			TextView title = (TextView) listItem.findViewById(R.id.item_title);
			TextView ctime = (TextView) listItem.findViewById(R.id.item_ctime);
			TextView vcount = (TextView) listItem
					.findViewById(R.id.item_vcount);

			if (data instanceof HjStrategyListItem) {
				final HjStrategyListItem item = (HjStrategyListItem) data;
				title.setText(item.title);
				ctime.setText(DateUtil.getSimpleDateString(item.ctime, null));
				String author = item.author;
				int v_cnt = item.vcount;
				// A count below 300 gets 200 added before display. For example, 120 shows as 320,
				// 299 as 499, and 300 stays 300.
				if (v_cnt < 300) {
					v_cnt += 200;
				}
				vcount.setText("浏览次数：" + v_cnt);
				listItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(mContext, "gamecenter_pv");
						ReportedManager.getInstance(mContext).reportDownload(
								60004,
								"", "", "", "", "");
						Intent intent = new Intent(v.getContext(),
								HjStrategyEvaluatingDetailActivity.class);
						intent.putExtra("TYPE", 1);// strategy :1,evaluating 2
						intent.putExtra("ID", item.id);
						intent.putExtra("TITLE", item.title);
						intent.putExtra("APP_DETAIL",
								mAppInfoDetail);
						intent.putExtra("PACKAGE_NAME",
								mAppInfoDetail.getPackName());
						getActivity().startActivity(intent);
					}
				});
			} else if (data instanceof HjNewsListItem) {
				final HjNewsListItem item = (HjNewsListItem) data;
				title.setText(item.title);
				ctime.setText(DateUtil.getSimpleDateString(item.ctime, null));
				String author = item.author;
				int v_cnt = item.vcount;
				if (v_cnt < 300) {
					v_cnt += 200;
				}
				vcount.setText("浏览次数：" + v_cnt);
				listItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(mContext, "gamecenter_pv");
						ReportedManager.getInstance(mContext).reportDownload(
								60004,
								"", "", "", "", "");
						Intent intent = new Intent(v.getContext(),
								HjStrategyEvaluatingDetailActivity.class);
						intent.putExtra("TYPE", 2);// strategy :1,evaluating 2
						intent.putExtra("ID", item.id);
						intent.putExtra("TITLE", item.title);
						intent.putExtra("APP_DETAIL",
								mAppInfoDetail);
						intent.putExtra("PACKAGE_NAME",
								mAppInfoDetail.getPackName());
						getActivity().startActivity(intent);
					}
				});
			}
			contain.addView(listItem);
			// Inflating with contain as the root appends the divider after every row, including
			// the last.
			LayoutInflater.from(mContext).inflate(
					R.layout.horizontal_divider, contain);
		}
		return contain;
	}
}
