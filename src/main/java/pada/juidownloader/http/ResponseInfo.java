package pada.juidownloader.http;

/**
 * The result of a request that succeeded; for a download, the file written.
 */
public final class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
