package com.dorrerel.gamecenter.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 大小和数量的显示格式
 */
public class StringUtils {

    private static final long KB = 1024;
    private static final long MB = KB * 1024;
    private static final long GB = MB * 1024;

    /**
     * Bytes in the largest unit that keeps the number at 1 or more, with up to two decimals:
     * 512 gives "512B", 1536 gives "1.5KB", 13002342 gives "12.4MB".
     */
    public static String byteToString(long size) {
        DecimalFormat format = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
        if (size >= GB) {
            return format.format((double) size / GB) + "GB";
        } else if (size >= MB) {
            return format.format((double) size / MB) + "MB";
        } else if (size >= KB) {
            return format.format((double) size / KB) + "KB";
        }
        return size + "B";
    }

    /**
     * 下载次数: below 10000 as it is, then in 万 or 亿 with one decimal: "8520", "1.2万", "3亿".
     * Throws NumberFormatException when the text is not a whole number.
     */
    public static String amountToChineStr(String amount) {
        long value = Long.parseLong(amount.trim());
        DecimalFormat format = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US));
        if (value >= 100000000L) {
            return format.format(value / 100000000d) + "亿";
        } else if (value >= 10000L) {
            return format.format(value / 10000d) + "万";
        }
        return String.valueOf(value);
    }
}
