/*
 * Negative status codes and matching messages; the invalid-comment message gives the limits: text
 * length 5 to 1000, rate 0 to 10.
 */
package com.zendalia.data.util;

public class ErrorCodes {
    public static int errorInvalidParam = -101;
    public static int errorNetwork = -102;
    public static int errorParse = -103;

    public static String msgInvalidComment = "comment text lenth must be between [5,1000], comment rate value must be between [0, 10].";
    public static String msgNetworkError = "network error.";
    public static String msgParseError = "data parse error.";
}
