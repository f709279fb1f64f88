package pada.juidownloader.http.callback;

import pada.juidownloader.exception.HttpException;
import pada.juidownloader.http.ResponseInfo;

/**
 * What a request tells its caller, always on the main thread: onStart, then onLoading as the bytes
 * come, then one of onSuccess, onFailure or onStopped.
 */
public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    public void onStopped() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
