/*
 * Logger2 subclass whose every logging method does nothing, whatever the enabled flag; it is built
 * through the protected no-tag constructor.
 */
package com.zendalia.data.util;

class NullLogger extends Logger2 {
    @Override
    public void warn(String msg, Throwable t) {
    }

    @Override
    public void debug(String msg) {
    }

    @Override
    public void error(String msg, Throwable t) {
    }

    @Override
    public void warn(String msg) {
    }

    @Override
    public void error(String msg) {
    }

    @Override
    public void info(String msg) {
    }
}
