/*
 * Plain mutable holder pairing a package name with a last-update time, passed to
 * ResUpdateStore.saveRecord.
 */
package com.zendalia.data.update;

public class ResUpdateRecord {
    public String packageName = "";
    public long lastTime = 0L;

    public ResUpdateRecord(String pkgName, long time) {
        packageName = pkgName;
        lastTime = time;
    }
}
