/*
 * Returns 1 for every index; the argument is not used.
 */
package com.dorrerel.gamecenter.utils;

public class HeadPicUtils {

    public static int getImageViewID(int index){
        return 1;
    }
}
