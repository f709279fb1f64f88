/*
 * Binder IPC contract for one call that carries a result code and an optional Bundle. Stub is the
 * receiving side: onTransact checks the interface token, reads the int, then a presence flag and
 * the Bundle, and calls callback. Proxy is the sending side: it writes the same fields in the same
 * order and waits for the reply's exception status. asInterface chooses between the local object
 * and a Proxy, so callers use one interface whether the peer is in this process or another.
 */
package com.dorrerel.padasf.sdk.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICallBackInterface extends IInterface {

	public static abstract class Stub extends Binder implements
			ICallBackInterface {
		/**
		 * Both sides must use the same descriptor: Proxy writes it as the interface token, and
		 * enforceInterface rejects a parcel that carries a different one.
		 */
		private static final String DESCRIPTOR = "com.dorrerel.padasf.sdk.aidl.ICallBackInterface";
		static final int TRANSACTION_callback = 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ICallBackInterface asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// In the same process this returns the Stub itself, so calls skip parceling entirely.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if ((iin != null) && ((iin instanceof ICallBackInterface)))
				return (ICallBackInterface) iin;
			return new ICallBackInterface.Stub.Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:{
				reply.writeString(DESCRIPTOR);
				return true;
			}

			case TRANSACTION_callback:{
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				// The presence flag must be read before the Bundle, matching Proxy's writes; a
				// flag of 0 delivers a null Bundle.
				Bundle _arg1 = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
				callback(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			}
			// Codes other than the two handled here go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ICallBackInterface {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return this.mRemote;
			}

			public void callback(int resCode, Bundle resBundle)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(ICallBackInterface.Stub.DESCRIPTOR);
					_data.writeInt(resCode);
					if (resBundle != null) {
						_data.writeInt(1);
						resBundle.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					this.mRemote.transact(ICallBackInterface.Stub.TRANSACTION_callback,
							_data, _reply, 0);
					// Rethrows on this side an exception that the remote callback wrote into the
					// reply.
					_reply.readException();
				} finally {
					// Both parcels are recycled in finally, so a transact that throws still
					// returns them to the pool.
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	public abstract void callback(int resCode, Bundle resBundle) throws RemoteException;

}
