/*
 * Callbacks for one login request's outcome: user info, failure or cancellation.
 */
package com.dorrerel.padasf.sdk.aidl;

import com.dorrerel.padasf.sdk.entry.PsfUserInfo;

public interface ReqLoginPSFListioner {

    public void onSuccess(PsfUserInfo mPsfUserInfo);

    public void onFail();
    
    public void onCancel();
    
}
