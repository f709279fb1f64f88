/*
 * Fetches splash advertisement data, keeps its first element across restarts and preloads its
 * pictures. reqSplashData starts a ReqAdElementsController request only when none is running and
 * no list is held. On success the listener stores the first AdElement as Base64 protobuf bytes in
 * shared preferences under "AD_ELEMENTS" and asks ImageLoader for its landscape and portrait
 * pictures, which are written to the disk cache once loaded. getAdElements later rebuilds that
 * element from the stored string.
 */
package com.dorrerel.gamecenter.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.google.protobuf.InvalidProtocolBufferException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorrerel.gamecenter.App;
import com.dorrerel.gamecenter.controller.ProtocolListener;
import com.dorrerel.gamecenter.controller.ReqAdElementsController;
import com.dorrerel.gamecenter.protocol.Apps3;

import java.io.IOException;
import java.util.List;

public class SplashDownloadManager {
    private static final String TAG = "SplashDownloadManager";

    private List<Apps3.AdElement> mList;
    private static SplashDownloadManager mSplashDownloadManager;
    private Context mContext;
    /**
     * Each finished bitmap is saved into the ImageLoader disk cache under its URL, so the splash
     * picture can later be read without the network; a failed save only prints the trace.
     */
    private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String url, View view, Bitmap bitmap) {
            try {
                imageLoader.getDiskCache().save(url, bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };
    private ImageLoader imageLoader;
    private SplashDownloadManager(Context c) {
        mContext = c;
        imageLoader = ImageLoader.getInstance();
    }

    public static SplashDownloadManager getInstance(Context ctx) {
        if (null == mSplashDownloadManager) {
            // The application context is stored, so the long-lived singleton does not keep the
            // caller's context; later calls return the same instance.
            mSplashDownloadManager = new SplashDownloadManager(ctx.getApplicationContext());
        }
        return mSplashDownloadManager;
    }

    /**
     * Set while a request is in flight so that repeated reqSplashData calls do not start a second
     * one; every listener outcome clears it.
     */
    private boolean isLoading = false;

    public void reqSplashData() {
        // Example: with a held list of two elements nothing is requested; after clearAll, or while
        // no non-empty reply has arrived yet, a call sends a new request.
        if (!isLoading && (null == mList || 0 >= mList.size())) {
            isLoading = true;
            ReqAdElementsController controller = new ReqAdElementsController(mContext, 1, mReqAdElementsListener);
            controller.doRequest();
        }
    }
    
    public void clearAll() {
    	// Dropping the held list lets the next reqSplashData issue a new request; the stored
    	// preference string is left as it is.
    	mList = null;
    }
    
    /**
     * 请求成功后，保存需要的 splash数据
     */
    private void saveAdElements(String sp) {
        SharedPreferences sharedpreferences = App.getSharedPreference();
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("AD_ELEMENTS", sp);
        // commit writes the value before returning, so a getAdElements call right afterwards reads
        // the new string.
        editor.commit();
    }
    
    private String getAdElementsString() {
        SharedPreferences sharedpreferences = App.getSharedPreference();
        return sharedpreferences.getString("AD_ELEMENTS", "");
    }
    
    public Apps3.AdElement getAdElements() {
        Apps3.AdElement mAdElement = null;
        String spString = getAdElementsString();
        // An empty stored string, meaning nothing saved yet or an empty last reply, returns null,
        // as does a string whose bytes fail protobuf parsing.
        if ((!spString.isEmpty()) && (spString.length() > 0)) {
            try {
            	mAdElement = Apps3.AdElement.parseFrom(Base64.decode(spString, Base64.DEFAULT));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        return mAdElement;
    }
    
    private ProtocolListener.ReqAdElementsListener mReqAdElementsListener = new ProtocolListener.ReqAdElementsListener() {

        @Override
        public void onNetError(int errCode, String errorMsg) {
            Log.d(TAG, "errCode: "+ errCode  + "errorMsg: " + errorMsg);
            isLoading = false;
        }

        @Override
        public void onReqFailed(int statusCode, String errorMsg) {
            Log.d(TAG, "statusCode: "+ statusCode  + "errorMsg: " + errorMsg);
            isLoading = false;
        }

        @Override
        public void onReqAdElementsSucceed(List<Apps3.AdElement> list) {
            isLoading = false;
            if ((null != list) && (list.size() > 0)) {
                mList = list;
                Apps3.AdElement mAdElement = list.get(0);
                // Only element 0 is persisted; any further elements are kept in mList in memory
                // only.
                String adString = Base64.encodeToString(mAdElement.toByteArray() ,Base64.DEFAULT);
                saveAdElements(adString);
                imageLoader.loadImage(mAdElement.getAdsPicUrlLand(), mImageLoadingListener);
                imageLoader.loadImage(mAdElement.getAdsPicUrlPort(), mImageLoadingListener);
            } else {
                // An empty or null reply clears the stored string so getAdElements returns null,
                // while mList keeps whatever it held before.
                saveAdElements("");
            }
        }
    };
}
