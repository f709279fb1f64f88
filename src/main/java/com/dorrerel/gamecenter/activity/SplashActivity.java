/*
 * Runs the launch splash: it starts background services, shows a cached ad image if one is valid,
 * and then opens HomePageActivity. A delayed SPLASH_OVER message normally performs that jump after
 * SPLASH_TIME. Tapping the go-home button skips the wait. Tapping the ad cancels the timer and
 * opens either an app detail page or a browser. Returning from either one posts SPLASH_OVER,
 * through onActivityResult or through isJumpWeb in onResume. If no valid cached ad exists,
 * setSplashImage opens the home page at once and finishes.
 */
package com.dorrerel.gamecenter.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorrerel.gamecenter.App;
import com.dorrerel.gamecenter.R;
import com.dorrerel.gamecenter.download.SplashDownloadManager;
import com.dorrerel.gamecenter.logic.RecommendControllerManager;
import com.dorrerel.gamecenter.protocol.Apps3;
import com.dorrerel.gamecenter.utils.DateUtil;
import com.dorrerel.gamecenter.utils.UITools;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import pada.juidownloadmanager.ApkInstalledManager;
import pada.juidownloadmanager.JuiDownloadService;
import pada.juinet.report.ReportedManager;
import pada.juinet.volley.VolleyRequestQueue;
import pada.util.LogUtils;

public class SplashActivity extends BaseActivity {
    private static final String TAG = "SplashActivity";

    private View splashLayout;
    private ImageView splashScreamImage1;
    private ImageView splashScreamImage2;
    /**
     * Delay in milliseconds between showing the ad and the automatic jump to the home page.
     */
    private final int SPLASH_TIME = 2000;
    private final int SPLASH_OVER = 1001;
    private ImageLoader imageLoader;
    private SplashDownloadManager mSplashDownloadManager;

    private boolean bFirstLaunch;
    /**
     * Static, so the value outlives this activity and is read through getChnNo; each launch
     * overwrites it from the intent extra, which defaults to 0.
     */
    private static int chnNo = 0;
    /**
     * Set after opening the ad's web link, so the next onResume sends the user on to the home
     * page.
     */
    private boolean isJumpWeb =false;
    /**
     * Stops repeated taps on the go-home button from starting the home page more than once.
     */
    private boolean isHome = false;
    private Button mGoHome;

    private final Handler loadingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SPLASH_OVER:
                // The shared exit path from the timer, onResume after a web jump, and
                // onActivityResult; it fades into the home page and finishes the splash.
                Intent intent = new Intent(SplashActivity.this, HomePageActivity.class);
                SplashActivity.this.startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.delay_out);
                finish();
                break;
            default:
                break;
            }
        }
    };
    long mEnterActivityTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mGoHome = (Button) findViewById(R.id.go_home);
        startCloudPush();
        imageLoader = ImageLoader.getInstance();
        initial();

        mSplashDownloadManager = SplashDownloadManager.getInstance(this);
        VolleyRequestQueue.getInstance(this);

        chnNo = getIntent().getIntExtra("account_to_game_flag", 0);
        ReportedManager.getInstance(this).reportDownload(60005, "", "", "", "", "");
        
        RecommendControllerManager.getInstance(this).reqGameList();

        setSplashImage();
        mGoHome.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Removing the pending SPLASH_OVER keeps the timer from starting a second home
                // page after this button has already done so.
                if (!isHome){
                    isHome = true;
                    loadingHandler.removeMessages(SPLASH_OVER);
                    Intent intent = new Intent(SplashActivity.this, HomePageActivity.class);
                    SplashActivity.this.startActivity(intent);
                    finish();
                }
            }
        });
        PushManager.getInstance().initialize(this.getApplicationContext());
    }

    private void startCloudPush() {
        LogUtils.d("send startCloudPush Broadcast");
        Intent intent = new Intent();
        intent.setAction("pada.juipush.receiver.JuiPushStartServiceReceiver");
        // Sticky, so a receiver registered after this call still gets the last copy of the
        // broadcast.
        sendStickyBroadcast(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this );
        ReportedManager.getInstance(this).reportDownload(60006, "enter",
                "SplashActivity", "", "", "");
        // Clear the flag once it has been used, so later resumes do not post SPLASH_OVER again.
        if (isJumpWeb){
            loadingHandler.sendEmptyMessage(SPLASH_OVER);
            isJumpWeb = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this );
        ReportedManager.getInstance(this).reportDownload(60006, "exit", "SplashActivity", "", "", "");
    }

    private void initial() {
        ApkInstalledManager.getInstance(App.getAppContext()).loadApps();
        JuiDownloadService.getDownloadManager(App.getAppContext());
    }

    public static int getChnNo() {
        return chnNo;
    }


    private void setSplashImage() {
        splashLayout = findViewById(R.id.splash_layout);

        getApplicationContext().getResources().getDisplayMetrics();
        ImageView splashView = (ImageView) findViewById(R.id.splash_image_default);
        Apps3.AdElement mAdElement = mSplashDownloadManager.getAdElements();
        // The ad is kept as the view's tag so mListener can read it on click; it may be null.
        splashView.setTag(mAdElement);
        splashView.setOnClickListener(mListener);
        // The ad is shown only if all of these hold: it exists, the current time is before its end
        // time, and both landscape and portrait image URLs are set and already in the image
        // loader's disk cache. Nothing is downloaded here.
        if (mAdElement != null && (System.currentTimeMillis() < DateUtil.stringToLong(mAdElement.getEndTime()))
                && (mAdElement.getAdsPicUrlLand() != null) && (mAdElement.getAdsPicUrlPort() != null)
                && (imageLoader.getDiskCache().get(mAdElement.getAdsPicUrlLand()) != null)
                && (imageLoader.getDiskCache().get(mAdElement.getAdsPicUrlPort()) != null)) {
            Bitmap bitmap = null;
            try{
                // Decodes only the cached image that matches the current orientation.
                if (UITools.isPortrait()){
                    bitmap = BitmapFactory.decodeFile(imageLoader.getDiskCache().get(mAdElement.getAdsPicUrlPort())
                            .getAbsolutePath());
                }else{
                    bitmap = BitmapFactory.decodeFile(imageLoader.getDiskCache().get(mAdElement.getAdsPicUrlLand())
                            .getAbsolutePath());
                }
            }catch (java.lang.OutOfMemoryError e){
                
            }
            if (bitmap != null) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("splash_operation", "show");
                MobclickAgent.onEvent(this, "splash", map);
                splashView.setImageBitmap(bitmap);
                // The ad counts as shown only when decoding succeeded, and only then does the
                // timed jump start.
                loadingHandler.sendEmptyMessageDelayed(SPLASH_OVER, SPLASH_TIME);
            } else {
                // With the conditions met but no decoded image, the splash is skipped and the home
                // page opens at once.
                Intent intent = new Intent(SplashActivity.this, HomePageActivity.class);
                SplashActivity.this.startActivity(intent);
                finish();
            }
        } else {
            Intent intent = new Intent(SplashActivity.this, HomePageActivity.class);
            SplashActivity.this.startActivity(intent);
            finish();
        }
    }

    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks do nothing when no ad was stored or it has no app info, even for a link-type
            // ad.
            Apps3.AdElement mAdElement = (Apps3.AdElement) v.getTag();
            if (mAdElement != null) {
                if (mAdElement.getAppInfo() != null) {
                    // Type 1 opens the app detail page and type 2 opens the jump link in a
                    // browser; other values do nothing.
                    int type = mAdElement.getElemType();
                    switch (type) {
                    case 1:
                        MobclickAgent.onEvent(SplashActivity.this, "gamecenter_pv");
                        ReportedManager.getInstance(SplashActivity.this).reportDownload(60004,
                                "", "", "", "", "");
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("splash_operation", "apponclick");
                        MobclickAgent.onEvent(SplashActivity.this, "splash", map);
                        Intent intentDetail = new Intent(SplashActivity.this, AppInfoActivity.class);
                        intentDetail.putExtra("group_info", mAdElement.getAppInfo());
                        // The timer is cancelled so the splash waits on the detail page;
                        // onActivityResult then finishes the trip home.
                        startActivityForResult(intentDetail, 100);
                        loadingHandler.removeMessages(SPLASH_OVER);
                        break;
                    case 2:
                        loadingHandler.removeMessages(SPLASH_OVER);
                        MobclickAgent.onEvent(SplashActivity.this, "gamecenter_pv");
                        ReportedManager.getInstance(SplashActivity.this).reportDownload(60004,
                                "", "", "", "", "");
                        map = new HashMap<String, String>();
                        map.put("splash_operation", "webonclick");
                        MobclickAgent.onEvent(SplashActivity.this, "splash", map);
                        Intent intent = new Intent();
                        String link = mAdElement.getJumpLinkUrl();
                        Uri web = Uri.parse(link);
                        // The link is opened as an ACTION_VIEW intent in a new task; isJumpWeb
                        // makes the return to this activity go on to the home page.
                        intent = new Intent(Intent.ACTION_VIEW, web);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        isJumpWeb = true;
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Goes to the home page whatever the request or result code, since the detail page is the
        // only activity started for a result here.
        loadingHandler.sendEmptyMessage(SPLASH_OVER);
    }

    /**
     * Left empty so the back key cannot leave the splash screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Drops any pending timed jump so the home page is not started after this activity is
        // destroyed.
        loadingHandler.removeMessages(SPLASH_OVER);
        super.onDestroy();
    }
}
