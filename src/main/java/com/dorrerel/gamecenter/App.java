/*
 * Application subclass that prepares process-wide state when the app starts and exposes it through
 * static getters. onCreate sets up the image loader, the app context, the inflater, version info,
 * the debug flag, device info, preferences and settings, in that order. It then starts the
 * broadcast, installed-app, upgrade and download managers and adds a home-screen shortcut once.
 * The static getters return null or zero until onCreate has run. Static helpers also launch
 * another installed package and install an APK that is bundled in the assets.
 */
package com.dorrerel.gamecenter;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.dorrerel.gamecenter.controller.ControllerHelper;
import com.dorrerel.gamecenter.data.SettingContent;
import com.dorrerel.gamecenter.download.ApkUpgradeManager;
import com.dorrerel.gamecenter.logic.BroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import pada.juidownloadmanager.ApkInstalledManager;
import pada.juidownloadmanager.JuiDownloadService;
import pada.util.FileUtils;
import pada.util.LogUtils;
import pada.widget.PadaToast;

public class App extends Application {
  private static final String SHARED_PERFERENCE_NAME = "gamecenter.conf";
  
  public static final String SHARED_FIRST_GUIDE_NAME = "launched guide";
  
  public static final String SHARED_FIRST_RECOMMEND_NAME = "launched recommend";

  private static final String TAG = "App";

  private static final String DB_NAME = "padasf.db";
  
  public static final String PERFERENCE_HAS_UPDATE = "self_has_update";
  
  private static final String PERFERENCE_SHORTCUT = "shortcut";
  
  /**
   * Assigned in onCreate; every static getter and helper that goes through getAppContext() depends
   * on it being set.
   */
  private static App mAppContext = null;

  private static LayoutInflater mLayoutInflater = null;

  private static String mPackageName;
  private static int mVerCode;
  private static String mVerName;

  private static SharedPreferences mSharePrefences = null;

  /**
   * onCreate overwrites this from the config_debug_mode resource, so a call to openDebugMode made
   * before onCreate does not survive.
   */
  private static boolean bDebugMode = false;

  private static Typeface mBaseTextface;

  private static SettingContent mSettingContent;

  public static App getAppContext() {
    return mAppContext;
  }

  public static LayoutInflater getLayoutInflater() {
    return mLayoutInflater;
  }

  public static SharedPreferences getSharedPreference() {
    return mSharePrefences;
  }

  public static SettingContent getSettingContent() {
    return mSettingContent;
  }

  public static boolean isDebugMode() {
    return bDebugMode;
  }

  public static void openDebugMode() {
    bDebugMode = true;
  }

  public static Typeface getBaseTextface() {
    return mBaseTextface;
  }

  @Override
public void onCreate() {
	super.onCreate();
	
	LogUtils.e("AppStore,App,onCreate()");
	Log.i(TAG, "------ onCreate");
	// The image loader is configured before any manager or screen starts, because the loader needs
	// init() before its first display call.
	configImagerLoader();
	// This must come before the package lookups below, which call App.getAppContext(); if it ran
	// later they would dereference a null field.
	mAppContext = (App) getApplicationContext();
	mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	// Each field triggers its own package lookup; if the name is not found, the fields not yet
	// read keep their defaults of null or 0.
	try {
		mVerName = getPackageManager().getPackageInfo(App.getAppContext().getPackageName(), 0).versionName;
		mVerCode = getPackageManager().getPackageInfo(App.getAppContext().getPackageName(), 0).versionCode;
		mPackageName = getPackageManager().getPackageInfo(App.getAppContext().getPackageName(), 0).packageName;
	} catch (PackageManager.NameNotFoundException e) {
		e.printStackTrace();
	}

	bDebugMode = mAppContext.getResources().getBoolean(R.bool.config_debug_mode);

	DeviceInfo.setDeviceInfo(mAppContext);

	// Preferences and settings are loaded before init() and createShortcut(), because init reads
	// getSettingContent() and the shortcut thread reads mSharePrefences.
	mSharePrefences = getSharedPreferences(SHARED_PERFERENCE_NAME, Context.MODE_PRIVATE);
	mSettingContent = SettingContent.getInstance();
	Settings.loadSettings(mAppContext);
	init();
	ControllerHelper.getInstance();
	createShortcut();
}
  
  /**
   * Precondition: mAppContext and mSettingContent must already be set, since each step reads them.
   * The steps run in this order: register receivers, load installed apps, apply the delete-package
   * setting, request updates, then create the download manager.
   */
  public static void init() {
	  BroadcastManager.getInstance().registerReceiveres();
	  ApkInstalledManager.getInstance(App.getAppContext()).loadApps();
    ApkInstalledManager.getInstance(App.getAppContext()).setDeletePackage(App.getSettingContent().getSettingData().bDeletePackage);
	  ApkUpgradeManager.getInstance(App.getAppContext()).doRequestUpdates();
	  JuiDownloadService.getDownloadManager(App.getAppContext());
  	}

  private void configImagerLoader() {
    // The directory is only logged here; the builder below is not passed it.
    File cacheDir = StorageUtils.getCacheDirectory(this);
    LogUtils.d("========cacheDir: " + cacheDir);
    // Values passed: five loader threads, a 4 MiB (4,194,304-byte) memory LRU, and a disk cache of
    // 16 MiB and 2000 files, which the loader builds in the app cache directory.
    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
    .threadPoolSize(5)
    .memoryCache(new LruMemoryCache(4 * 1024 * 1024))
    .memoryCacheSize(4 * 1024 * 1024)
    .memoryCacheSizePercentage(13) 
    .diskCacheSize(16 * 1024 * 1024)
    .diskCacheFileCount(2000)
    .build(); 
    ImageLoader.getInstance().init(config);
  }
  
  /**
   * Channel number, channel position and client id default to 0, 0 and 2 until the initChnNo,
   * initChnPos and initClientId setters replace them.
   */
  private static int chnNo = 0;
  private static int chnPos = 0;
  private static int clientId = 2;
  
  public static void initChnNo(int chNo){
	  chnNo = chNo;
  }
  
  public static void initChnPos(int chPos) {
	  chnPos = chPos;
  } 
  
  public static void initClientId(int clientid) {
	  clientId = clientid;
  }
  
  public static int getChnNo() {
	  return chnNo;
  }
  
  public static int getChnPos() {
	  return chnPos;
  }
  
  public static int getClientId() {
	  return clientId;
  }
  
  @Override
  public void onTerminate() {
    // After this, getLayoutInflater() and getSharedPreference() return null.
    mLayoutInflater = null;
    mSharePrefences = null;
    super.onTerminate();
  }

  public static String PackageName() {
    return mPackageName;
  }

  public static int VersionCode() {
    return mVerCode;
  }

  public static String VersionName() {
    return mVerName;
  }
  
  /**
   * Runs off the main thread so the launcher lookup does not block startup. Example: the flag is
   * false and no shortcut is found (count <= 0), so one is added and the flag is committed. If a
   * shortcut already exists, the flag stays false and the check runs again on the next launch.
   */
  private void createShortcut() {
	  new Thread(new Runnable() {
			@Override
			public void run() {
				boolean bhasShortcut = mSharePrefences.getBoolean(
						PERFERENCE_SHORTCUT, false);
				if (!bhasShortcut) {
					String appName = mAppContext.getResources().getString(R.string.app_name);
					if(FileUtils.hasShortcutByAppName(mAppContext, appName) <= 0){
						FileUtils.addShortCut(R.drawable.mainicon, appName,
								getPackageName(), mAppContext);
						mSharePrefences.edit().putBoolean(PERFERENCE_SHORTCUT,
								true).commit();
					}
				}
			}
		}).start();
	}
  
  public void exit() {
	  // Ends the whole process with status 0, not just the current activity.
	  System.exit(0);
  }

  /**
   * Any failure, either in the launch-intent lookup or in startActivity, is caught and shows a
   * toast instead of propagating.
   */
  public static void startAPP(String appPackageName){
	  try{
	      Intent intent = App.getAppContext().getPackageManager().getLaunchIntentForPackage(appPackageName); 
	      App.getAppContext().startActivity(intent); 
      }catch(Exception e){
    	  PadaToast.show(App.getAppContext(), "没有安装");
      }
  }
  
  
  /**
   * Copies the asset psf.apk into the app's files directory in 1024-byte chunks. It then fires a
   * VIEW intent with the package-archive MIME type pointing at the copy. A failure during the copy
   * is only printed, and the intent is still sent.
   */
  public static void installPadaServiceFrameworkApk() {
		 String psfAPKName = "psf.apk";
		 final Intent intent = new Intent();
		 // NEW_TASK is required because the intent is started from the application context rather
		 // than an activity.
		 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 intent.setAction(Intent.ACTION_VIEW);
		 String type = "application/vnd.android.package-archive";
		 AssetManager assets = App.getAppContext().getAssets();
		 InputStream is = null;
		 FileOutputStream fos = null;
		 try {
		     is = assets.open(psfAPKName);
		     fos = App.getAppContext().openFileOutput(psfAPKName, Context.MODE_WORLD_READABLE);
		     byte[] buffer = new byte[1024];
		     int len = 0;
		     while ((len = is.read(buffer)) != -1) {
		         fos.write(buffer, 0, len);
		     }
		     fos.flush();
		     is.close();
		     fos.close();
		 } catch (Exception e) {
		     e.printStackTrace();
		 } finally {
		     // The finally block covers the path where open, read or write throws before the
		     // explicit close calls run.
		     try { if (is != null) is.close(); } catch (Exception e) { }
		     try { if (fos != null) fos.close(); } catch (Exception e) { }
		 }


		 // This path matches the location openFileOutput wrote to, which is the directory returned
		 // by getFilesDir().
		 File f = new File(App.getAppContext().getFilesDir().getPath() + "/"+ psfAPKName);
		 Log.d("PadaSDKManager", "file="+f.getPath());
		 intent.setDataAndType(Uri.fromFile(f), type);
		 App.getAppContext().startActivity(intent);
    }

}
