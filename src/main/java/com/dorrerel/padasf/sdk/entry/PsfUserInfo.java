/*
 * Parcelable holder for a user name and a coin count, rebuilt on the receiving side through
 * CREATOR.
 */
package com.dorrerel.padasf.sdk.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in user that the pay app hands back in the login callback's bundle ("PSFUSERINFO").
 */
public class PsfUserInfo implements Parcelable {

	private String userName;
	private int parCoin;

	public PsfUserInfo(String userName, int parCoin) {
		this.userName = userName;
		this.parCoin = parCoin;
	}

	public String getUserName() {
		return userName;
	}

	public int getParCoin() {
		return parCoin;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here, string then int, must match the read order in createFromParcel;
		// swapping either side corrupts both fields.
		dest.writeString(userName);
		dest.writeInt(parCoin);
	}

	public static final Parcelable.Creator<PsfUserInfo> CREATOR = new Parcelable.Creator<PsfUserInfo>() {
		@Override
		public PsfUserInfo createFromParcel(Parcel source) {
			// Reads in exactly the order writeToParcel wrote.
			return new PsfUserInfo(source.readString(), source.readInt());
		}

		@Override
		public PsfUserInfo[] newArray(int size) {
			return new PsfUserInfo[size];
		}
	};
}
