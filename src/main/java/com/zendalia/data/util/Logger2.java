/*
 * Wraps android.util.Log with one cached logger per tag. Every method writes only while the
 * package-level enabled flag is true. That flag starts false, so output stays off unless code in
 * this package sets it.
 */
package com.zendalia.data.util;

import android.util.Log;

import java.util.Hashtable;

public class Logger2 {
    static boolean enabled = false;

    private String tag;
    private static final Hashtable<String, Logger2> loggers = new Hashtable<String, Logger2>();
    private static NullLogger nullLogger = null;

    /**
     * Lets NullLogger subclass this class without a tag.
     */
    protected Logger2() {
    }

    private Logger2(String tag) {
        this.tag = tag;
    }

    /**
     * Synchronized, so two first calls for the same tag share one instance; each later call
     * returns the cached logger.
     */
    public synchronized static Logger2 getLogger(String tag) {
        if (!loggers.containsKey(tag)) {
            Logger2 logger = new Logger2(tag);
            loggers.put(tag, logger);
            return loggers.get(tag);
        } else if (loggers.containsKey(tag)) {
            return loggers.get(tag);
        } else {
            if (null == nullLogger) {
                nullLogger = new NullLogger();
            }
            return nullLogger;
        }
    }

    public void warn(String msg, Throwable t) {
        if (enabled)
            Log.w(tag, msg, t);
    }

    public void debug(String msg) {
        if (enabled)
            Log.d(tag, msg);
    }

    public void error(String msg, Throwable t) {
        if (enabled)
            Log.e(tag, msg, t);
    }

    public void warn(String msg) {
        if (enabled)
            Log.w(tag, msg);
    }

    public void error(String msg) {
        if (enabled)
            Log.e(tag, msg);
    }

    public void info(String msg) {
        if (enabled)
            Log.i(tag, msg);
    }
}
