package pada.juidownloader.http;

/**
 * The handle of one request that HttpUtils runs: stop() asks it to end, and the request then
 * calls back onStopped instead of onSuccess or onFailure.
 */
public class HttpHandler<T> {
    private volatile boolean stopped = false;

    public boolean isStopped() {
        return stopped;
    }

    public void stop() {
        stopped = true;
    }
}
