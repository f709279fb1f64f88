/*
 * Column names of the gameresupdate table, used through name() in SQL strings.
 */
package com.zendalia.data.update;

public enum UpdateColumn {
    _id, pkgname, lasttime
}
