/*
 * Thread-safe first-in first-out queue backed by an ArrayList, where take blocks until put or
 * transferFrom supplies an item. Every synchronized change happens under the queue's own monitor,
 * and put, transferFrom and clear each wake one waiting taker.
 */
package com.zendalia.data.util;

import java.util.ArrayList;

public class SyncQueue<T> {
    private final ArrayList<T> items = new ArrayList<T>();

    /**
     * Waits while the queue is empty. If interrupted, it restores the interrupt flag and returns
     * null instead of an item. The loop rechecks after each wake, so a notify from clear only
     * leads to another wait.
     */
    public synchronized T take() {
        while (items.isEmpty()) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }

        if (this.items.isEmpty()) {
            return null;
        }

        T item = items.get(0);
        this.items.remove(0);
        return item;
    }

    /**
     * Collects matches first and removes them afterwards, because removing during the for-each
     * would throw ConcurrentModificationException. Each removal drops the first equal item, so
     * duplicates that matched twice are both removed.
     */
    public synchronized void removeIf(Predicate<T> predicater) {
        if (predicater != null) {
            ArrayList<T> temps = new ArrayList<T>();
            for (T itm : this.items) {
                if (predicater.test(itm)) {
                    temps.add(itm);
                }
            }

            if (temps.size() > 0) {
                for (T itm : temps) {
                    this.items.remove(itm);
                }
            }

        }
    }

    /**
     * Holds both monitors so fromQueue cannot change between the copy and the clear. Moved items
     * keep their order, placed after this queue's existing items.
     */
    public synchronized void transferFrom(SyncQueue<T> fromQueue) {
        synchronized (fromQueue) {
            this.items.addAll(fromQueue.items);
            fromQueue.items.clear();
        }
        this.notify();
    }

    public synchronized void put(T item) {
        this.items.add(item);
        this.notify();
    }

    public int size() {
        return items.size();
    }

    public synchronized void clear() {
        this.items.clear();
        this.notify();
    }
}
