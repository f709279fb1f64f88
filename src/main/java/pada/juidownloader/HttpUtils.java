/*
 * Downloads a URL to a file. download lazily creates a fixed pool, queues a job that holds a
 * partial wake lock while doDownload runs, and returns the HttpHandler at once so the caller can
 * stop the job. doDownload streams the body to disk, resuming with a Range header when asked.
 * Every callback is posted through mMainHandler, so callbacks run on the main thread in the order
 * they were posted. The handler's stopped flag is checked after each buffer is written and on IO
 * errors, and both cases end in onStopped.
 */
package pada.juidownloader;

import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pada.juidownloader.exception.HttpException;
import pada.juidownloader.http.HttpHandler;
import pada.juidownloader.http.ResponseInfo;
import pada.juidownloader.http.callback.RequestCallBack;

/**
 * Downloads files on a pool of threads, holding a wake lock while one runs, and calls back on the
 * main thread.
 */
public class HttpUtils {
    /**
     * 30 seconds, used both for connecting and for each read; a stall longer than that raises an
     * IOException.
     */
    private static final int TIMEOUT = 30 * 1000;
    // the least time between two onLoading calls
    private static final int LOADING_RATE = 1000;

    private final PowerManager mPowerManager;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read only when the pool is created, so a size set after the first download has no effect.
     */
    private int mThreadPoolSize = 3;
    private ExecutorService mExecutor;

    public HttpUtils(PowerManager powerManager) {
        mPowerManager = powerManager;
    }

    /**
     * Takes effect for the pool, which is made at the first request.
     */
    public void configRequestThreadPoolSize(int size) {
        mThreadPoolSize = size;
    }

    /**
     * Downloads url into the file target. With autoResume, a part of the file already there is
     * kept and only the rest is asked for (a Range request); a server that answers with the whole
     * file has it written again from the start. autoRename (renaming the file to the server's name
     * for it) is not done: every caller keeps its own name.
     */
    public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
            boolean autoRename, final RequestCallBack<File> callBack) {
        final HttpHandler<File> handler = new HttpHandler<File>();
        // Locking keeps two first downloads on different threads from each creating a pool.
        synchronized (this) {
            if (mExecutor == null) {
                mExecutor = Executors.newFixedThreadPool(mThreadPoolSize);
            }
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                PowerManager.WakeLock wakeLock = null;
                if (mPowerManager != null) {
                    // A partial wake lock keeps the CPU running with the screen off; it is
                    // released in finally, so a failing download does not keep it.
                    wakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "juidownloader");
                    wakeLock.acquire();
                }
                try {
                    doDownload(url, new File(target), autoResume, handler, callBack);
                } finally {
                    if (wakeLock != null) {
                        wakeLock.release();
                    }
                }
            }
        });
        // Returned before the job has run, so stop() can be called at any point, even before the
        // request is sent.
        return handler;
    }

    /**
     * Runs on a pool thread; every outcome reaches the caller only through a posted callback.
     */
    private void doDownload(String url, File file, boolean autoResume, HttpHandler<File> handler,
            final RequestCallBack<File> callBack) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        HttpURLConnection conn = null;
        try {
            // Resume offset: with autoResume and a 4000-byte file already present, current is 4000
            // and the request asks for bytes=4000-.
            long current = (autoResume && file.exists()) ? file.length() : 0;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (current > 0) {
                conn.setRequestProperty("Range", "bytes=" + current + "-");
            }
            int status = conn.getResponseCode();
            // Any status of 300 or more is reported as a failure that carries that status, and the
            // file is left untouched.
            if (status >= 300) {
                postFailure(callBack, new HttpException(status, conn.getResponseMessage()), conn.getResponseMessage());
                return;
            }
            // A server that ignores Range answers with the whole body, so the offset drops to 0;
            // this also makes the stream below overwrite rather than append.
            if (status != HttpURLConnection.HTTP_PARTIAL) {
                current = 0;
            }
            // For a 206 answer, total is the kept bytes plus the remaining length: 4000 + 6000 =
            // 10000.
            long total = current + conn.getContentLength();
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            InputStream in = conn.getInputStream();
            // Append only when resuming, so a fresh download truncates an existing file.
            OutputStream out = new FileOutputStream(file, current > 0);
            try {
                // The first progress report goes out before any bytes are read, so a resumed
                // download shows its offset at once.
                postLoading(callBack, total, current);
                long lastTime = System.currentTimeMillis();
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    current += len;
                    // a stopped download keeps what it has: a resume asks for the rest
                    if (handler.isStopped()) {
                        // Returning here still runs both finally blocks, closing the streams and
                        // disconnecting, and leaves the partial file for a later resume.
                        postStopped(callBack);
                        return;
                    }
                    // Progress is throttled to about one report per second: with buffers arriving
                    // 200 ms apart, roughly every fifth buffer triggers a report.
                    if (System.currentTimeMillis() - lastTime >= LOADING_RATE) {
                        lastTime = System.currentTimeMillis();
                        postLoading(callBack, total, current);
                    }
                }
                // A last report with the final count, because the throttle may have skipped the
                // last buffers.
                postLoading(callBack, total, current);
            } finally {
                out.close();
                in.close();
            }
            // Posted only after the streams are closed, so onSuccess sees the complete file.
            final ResponseInfo<File> responseInfo = new ResponseInfo<File>(file);
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(responseInfo);
                }
            });
        } catch (IOException e) {
            // An IO error after stop() is reported as onStopped, not as a failure.
            if (handler.isStopped()) {
                postStopped(callBack);
            } else {
                // The Throwable constructor sets the exception code to 0, which marks a failure
                // with no HTTP answer.
                postFailure(callBack, new HttpException(e), e.toString());
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Every callback goes through this one main-looper Handler, which keeps them in posting order.
     */
    private void post(Runnable r) {
        mMainHandler.post(r);
    }

    private void postLoading(final RequestCallBack<File> callBack, final long total, final long current) {
        post(new Runnable() {
            @Override
            public void run() {
                // isUploading is always false, since this class only downloads.
                callBack.onLoading(total, current, false);
            }
        });
    }

    private void postStopped(final RequestCallBack<File> callBack) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onStopped();
            }
        });
    }

    private void postFailure(final RequestCallBack<File> callBack, final HttpException error, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }
}
