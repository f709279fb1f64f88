/*
 * Screen that shows one activity item received through the intent, with its picture, title,
 * content and start and end times. The recharge button chooses between sending a recharge action,
 * launching a companion package, or handing off to PSFManager for download. The choice depends on
 * two install checks. A download badge on the search view shows pending downloads plus updates. It
 * is refreshed on resume and after the icon animation. Enter and exit reports are paired in
 * onResume and onPause.
 */
package com.dorrerel.gamecenter.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorrerel.gamecenter.App;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.download.ApkUpgradeManager;
import com.dorrerel.gamecenter.logic.DisplayOptions;
import com.dorrerel.gamecenter.logic.DownloadAnimInterface;
import com.dorrerel.gamecenter.logic.PSFManager;
import com.dorrerel.gamecenter.protocol.Apps3;
import com.dorrerel.gamecenter.ui.widget.FirstAdvImageView;
import com.dorrerel.gamecenter.ui.widget.GameSearchView;
import com.dorrerel.gamecenter.utils.AnimationTool;
import com.umeng.analytics.MobclickAgent;

import pada.juidownloadmanager.ApkDownloadManager;
import pada.juidownloadmanager.utils.PackageUtils;
import pada.juinet.report.ReportedManager;
import pada.util.LogUtils;

public class ActivitiesDetailActivity extends BaseSlideOutActivity implements
		DownloadAnimInterface {

	private TextView mTitle;
	private GameSearchView mGameSearchView;

	private FirstAdvImageView mImageView;
	private TextView mActivitiesTitle;
	private TextView mContent;
	private TextView mStartTime;
	private TextView mEndTime;
	private ImageLoader imageLoader;
	private ApkDownloadManager mApkDownloadManager;
	private ApkUpgradeManager mApkUpgradeManager;
	private ImageView mDownloadAnimationView;
	private AnimationTool mAnimationTool;

	// Activity对象
	private Apps3.ActivityInfo mActivityInfo;
	private String PSF_APP_NAME = "com.dorrerel.padasf";
	private static final String RECHARGE_ACTION = "com.dorrerel.payaction";
	private static final String RECHARGE_URL = "pada://padasf/pay";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_activites);

		// The caller must put an Apps3.ActivityInfo under "activities_info"; every view fill below
		// reads from it.
		mActivityInfo = (Apps3.ActivityInfo) getIntent().getSerializableExtra(
				"activities_info");

		mTitle = (TextView) findViewById(R.id.title);
		// The title works as a back button: it logs the analytics event and report code 60004
		// before going back.
		mTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ActivitiesDetailActivity.this,
						"gamecenter_pv");
				ReportedManager.getInstance(ActivitiesDetailActivity.this)
						.reportDownload(
								60004,
								"", "", "", "", "");
				onBackPressed();
			}
		});

		mGameSearchView = (GameSearchView) findViewById(R.id.search_view);
		// TYPE_NULL blocks typing, so the search view here serves only as the holder of the
		// download badge.
		mGameSearchView.getInputEdit().setInputType(InputType.TYPE_NULL); // 不能输入文字编辑

		mActivitiesTitle = (TextView) findViewById(R.id.activities_title);
		mContent = (TextView) findViewById(R.id.content);
		mStartTime = (TextView) findViewById(R.id.startTime);
		mEndTime = (TextView) findViewById(R.id.endTime);
		mImageView = (FirstAdvImageView) findViewById(R.id.activity_pic);
		imageLoader = ImageLoader.getInstance();
		mApkDownloadManager = ApkDownloadManager
				.getInstance(ActivitiesDetailActivity.this);
		mApkUpgradeManager = ApkUpgradeManager
				.getInstance(ActivitiesDetailActivity.this);

		mTitle.setText(R.string.recharge_activity);
		imageLoader.displayImage(mActivityInfo.getActivityPicUrl(), mImageView,
				DisplayOptions.optionSubject);
		mActivitiesTitle.setText(mActivityInfo.getActivityTitle());
		mContent.setText(mActivityInfo.getActivityContent());
		mStartTime.setText(this.getString(R.string.activities_begin_time,
				mActivityInfo.getStartTime()));
		mEndTime.setText(this.getString(R.string.activities_end_time,
				mActivityInfo.getEndTime()));
		this.findViewById(R.id.btn_recharge).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(ActivitiesDetailActivity.this,
								"gamecenter_pv");
						ReportedManager.getInstance(ActivitiesDetailActivity.this)
								.reportDownload(
										60004,
										"", "", "", "", "");
						// The check with 410 is tried first and sends the recharge action with the
						// pay URI. If it fails, the check with 0 leads to launching the package.
						// If both fail, PSFManager.dealDownloadPSF takes over.
						if (PackageUtils.checkApkInstall(v.getContext(),PSF_APP_NAME, 410)) {
							Intent intent = new Intent();
							intent.setAction(RECHARGE_ACTION);
							// NEW_TASK is needed because the intent is started through the
							// application context rather than this activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setData(Uri.parse(RECHARGE_URL));
							App.getAppContext().startActivity(intent);
						} else if (PackageUtils.checkApkInstall(v.getContext(),PSF_APP_NAME, 0)) {
							try {
								PackageManager packageManager = ActivitiesDetailActivity.this
										.getPackageManager();
								Intent intent = new Intent();
								// The launch intent replaces the empty one; an exception here is
								// only printed, so the click does nothing visible.
								intent = packageManager
										.getLaunchIntentForPackage(PSF_APP_NAME);
								App.getAppContext().startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							PSFManager.getInstance().dealDownloadPSF(
									ActivitiesDetailActivity.this);
						}
					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Pairs with the "exit" report in onPause, so each visit yields an enter and an exit under
		// this class name.
		ReportedManager.getInstance(this).reportDownload(
				60006, "enter", "ActivitiesDetailActivity", "", "",	"");
		// Task states are refreshed before counting, so the badge reflects the current download
		// list.
		mApkDownloadManager.batchUpdateTasksState();
		refreshDownloadTip();

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		ReportedManager.getInstance(this).reportDownload(
				60006, "exit",
				"ActivitiesDetailActivity", "", "", "");
	}

	@Override
	public void startIconAnimation(ImageView iv) {
		LogUtils.e("============startIconAnimation");
		// The tool is built lazily on the first animation request, and the badge is then
		// refreshed.
		if (this.mAnimationTool == null) {
			this.mAnimationTool = new AnimationTool(this);
		}
		refreshDownloadTip();

	}

	/**
	 * Example: 2 download tasks plus 1 update not in a task gives a count of 3, so
	 * setDownloadTip(3, true) is called; a count of 0 gives setDownloadTip(0, false).
	 */
	private void refreshDownloadTip() {
		int count = getDownloadAndUpCount();
		if (count > 0) {
			this.mGameSearchView.setDownloadTip(getDownloadAndUpCount(), true);
		} else {
			this.mGameSearchView.setDownloadTip(getDownloadAndUpCount(), false);
		}
	}

	/**
	 * When an icon animation finishes, the badge is recounted so it includes the item that was
	 * just added.
	 */
	private final AnimationTool.AnimationEndListener mAnimationEndListener = new AnimationTool.AnimationEndListener() {
		@Override
		public void onAnimationEnd() {
			refreshDownloadTip();
		}
	};

	/**
	 * The upgrade manager counts only updates not already in a task, so an update that is
	 * downloading is counted once, through getTaskCount().
	 */
	private int getDownloadAndUpCount() {
		return this.mApkDownloadManager.getTaskCount()
				+ this.mApkUpgradeManager.getUpdateInfoNotInTaskCount();
	}

}
