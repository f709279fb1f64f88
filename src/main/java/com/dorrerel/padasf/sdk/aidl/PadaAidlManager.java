/*
 * Requests a login from a service in another package over a binder and hands the result to a
 * ReqLoginPSFListioner. login stores the silent flag and binds to the service. onServiceConnected
 * keeps the remote interface, marks the binding and calls handleLogin, which sends reqLogin with
 * mLoginCallBack. The callback maps the result code to onSuccess, onCancel or onFail and then
 * unbinds. A RemoteException in handleLogin reports failure and also unbinds. bLoginBind records
 * whether an unbind is still owed, and the listener must be set before the callback arrives.
 */
package com.dorrerel.padasf.sdk.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.dorrerel.padasf.sdk.entry.PsfUserInfo;

public class PadaAidlManager {
	
	private String TAG = "PadaAidlManager";
	
	private SDKServiceInterfaceForInner mService;
	private final Context mContext;

	private static PadaAidlManager mPadaSDKProxy = null;
	private boolean bLoginBind;

	private ReqLoginPSFListioner loginListioner;
	private boolean silenceReq = false;

	public ReqLoginPSFListioner getLoginListioner() {
		return loginListioner;
	}

	public void setLoginListioner(ReqLoginPSFListioner loginListioner) {
		this.loginListioner = loginListioner;
	}

	private PadaAidlManager(Context context) {
		// Keeps the application context, so the singleton holds no Activity and the binding is not
		// tied to one screen.
		mContext = context.getApplicationContext();
	}
	
	/**
	 * Returns null only when no instance exists yet and context is null; once created, the
	 * argument is ignored.
	 */
	public static synchronized PadaAidlManager getInstance(Context context) {
		if (mPadaSDKProxy == null) {
			if (context == null) {
				return null;
			}

			mPadaSDKProxy = new PadaAidlManager(context);
		}
		return mPadaSDKProxy;
	}

	private void startService(ServiceConnection sc) {
		Intent intent = new Intent();
		intent.setAction("com.dorrerel.sdk.serviceforinner");
		// Setting the package makes the intent explicit enough for bindService; BIND_AUTO_CREATE
		// starts the service if it is not running.
		intent.setPackage("com.dorrerel.padasf");
		Log.i(TAG, "start service");
		mContext.bindService(intent, sc, Context.BIND_AUTO_CREATE);
	}
	
	private final ICallBackInterface mLoginCallBack = new ICallBackInterface.Stub() {
		@Override
		public void callback(int resCode, Bundle resBundle) throws RemoteException {
			Log.d(TAG, "callback:" + resCode);
			if (loginListioner != null) {
				// Code 1 with a bundle is success, 0 is cancel, and anything else, including 1
				// with a null bundle, is failure.
				if (resCode == 1 && resBundle != null) {
					// The bundle needs this class loader to unparcel PsfUserInfo from this app's
					// classes.
					resBundle.setClassLoader(PsfUserInfo.class.getClassLoader());
					PsfUserInfo userInfo = resBundle.getParcelable("PSFUSERINFO");
					loginListioner.onSuccess(userInfo);
				} else if (resCode == 0) {
					loginListioner.onCancel();
				} else {
					loginListioner.onFail();
				}
			}

			// Unbinds once per bind; clearing the flag prevents a second unbind.
			if (bLoginBind == true) {

				Log.i("PadaAidlManager", "unbindService");
				mContext.unbindService(loginServiceConnection);
				bLoginBind = false;
			} else {
				Log.e("PadaAidlManager", "bLoginBind=" + bLoginBind+"===so dont unbindservice,error");
			}
		}
	};
	
	private void handleLogin() {
		// With no service connected nothing is sent and the listener is not called.
		if (mService != null) {
			try {
				Log.d(TAG, "send REQLogin");
				mService.reqLogin(silenceReq, mLoginCallBack);
			} catch (RemoteException e) {
				e.printStackTrace();
				if (loginListioner != null) {
					loginListioner.onFail();
				}
				if (bLoginBind == true) {
					Log.i("PadaAidlManager", "unbindService");
					mContext.unbindService(loginServiceConnection);
					bLoginBind = false;
				}
			}
		}
	}

	public void login(boolean isSilenceReq) {
		// Read later by handleLogin, after the connection is made.
		silenceReq = isSilenceReq;
		startService(loginServiceConnection);
	}

	private final ServiceConnection loginServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.e(TAG, "service disconnected");
			mService = null;
	    }
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.e(TAG, "service connected");
			// asInterface gives the local object in the same process, or a Proxy otherwise.
			mService = SDKServiceInterfaceForInner.Stub.asInterface(service);
			bLoginBind = true;
			handleLogin();
		}
	};
	
}
