/*
 * Binder interface for a remote login request, built the way AIDL-generated code is. Proxy, the
 * client side, writes the interface token, the silent flag as an int and the callback binder into
 * a Parcel, then transacts code 1. Stub, the service side, checks the token, reads the same fields
 * in the same order and calls reqLogin. Both processes must agree on DESCRIPTOR and the
 * transaction code.
 */
package com.dorrerel.padasf.sdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SDKServiceInterfaceForInner extends IInterface {

	public static abstract class Stub extends Binder implements
			SDKServiceInterfaceForInner {
		private static final String DESCRIPTOR = "com.dorrerel.padasf.sdk.aidl.SDKServiceInterfaceForInner";
		/**
		 * Must match on both sides: Proxy.reqLogin sends it and onTransact dispatches on it.
		 */
		static final int TRANSACTION_reqLogin = 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static SDKServiceInterfaceForInner asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if ((iin != null) && ((iin instanceof SDKServiceInterfaceForInner)))
				return (SDKServiceInterfaceForInner) iin;
			return new SDKServiceInterfaceForInner.Stub.Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Answers the framework's query for this interface's descriptor.
			case INTERFACE_TRANSACTION:{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			
			case TRANSACTION_reqLogin:{
				data.enforceInterface(DESCRIPTOR);
				boolean _arg0;
				// Booleans travel as ints; any nonzero value reads as true, matching the 1 or 0
				// that Proxy writes.
				_arg0 = data.readInt() != 0;
				ICallBackInterface _arg1;
				_arg1 = ICallBackInterface.Stub.asInterface(data
						.readStrongBinder());
				reqLogin(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			}
			// Unknown codes fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements SDKServiceInterfaceForInner {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return this.mRemote;
			}

			public String getInterfaceDescriptor() {
				return SDKServiceInterfaceForInner.Stub.DESCRIPTOR;
			}

			
			public void reqLogin(boolean silent, ICallBackInterface callback)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					// The token goes first and the field order matches the reads in onTransact.
					_data.writeInterfaceToken(SDKServiceInterfaceForInner.Stub.DESCRIPTOR);
					_data.writeInt(silent ? 1 : 0);
					_data.writeStrongBinder(callback != null ? callback
							.asBinder() : null);
					this.mRemote.transact(
							SDKServiceInterfaceForInner.Stub.TRANSACTION_reqLogin,
							_data, _reply, 0);
					// Rethrows an exception reported by the service side; finally recycles both
					// parcels even when the call fails.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	public abstract void reqLogin(boolean silent,
								  ICallBackInterface callback) throws RemoteException;

}
