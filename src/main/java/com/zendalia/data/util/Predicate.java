/*
 * Single-method test on a value; SyncQueue.removeIf drops the items it accepts.
 */
package com.zendalia.data.util;

public interface Predicate<T> {
    boolean test(T value);
}
