package com.dorrerel.padasf;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.dorrerel.padasf.sdk.aidl.ICallBackInterface;
import com.dorrerel.padasf.sdk.aidl.SDKServiceInterfaceForInner;
import com.dorrerel.padasf.sdk.entry.PsfUserInfo;

/**
 * Stand-in for the sign-in service of the separate sign-in and pay app (package com.dorrerel.padasf,
 * bound by the action com.dorrerel.sdk.serviceforinner), which can't be had here. It signs in a guest
 * user with no coins and hands the user back as the pay app does: callback(1, {"PSFUSERINFO": user}).
 */
public class SignInService extends Service {
	public static final String ACTION = "com.dorrerel.sdk.serviceforinner";

	private final SDKServiceInterfaceForInner.Stub mBinder = new SDKServiceInterfaceForInner.Stub() {
		@Override
		public void reqLogin(boolean silent, ICallBackInterface callback) throws RemoteException {
			Bundle bundle = new Bundle();
			bundle.putParcelable("PSFUSERINFO", new PsfUserInfo("guest", 0));
			callback.callback(1, bundle);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}
