/*
 * Plain JUnit checks, run without the Android runner, of StringUtils and DateUtil. They cover byte
 * sizes put into units, download counts put into 万 and 亿 forms, end-time strings turned into
 * milliseconds and into days or hours left, and the formatting of dates and remaining time.
 */
package com.dorrerel.gamecenter.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

/**
 * The sizes, counts and dates that the lists show.
 */
public class ListFormatsTest {

    @Test
    public void sizesTakeTheLargestUnitThatKeepsOneOrMore() {
        assertEquals("512B", StringUtils.byteToString(512));
        // 1536 / 1024 = 1.5 gives "1.5KB". 13002342 / 1048576 ≈ 12.40 gives one decimal, "12.4MB".
        assertEquals("1.5KB", StringUtils.byteToString(1536));
        assertEquals("12.4MB", StringUtils.byteToString(13002342));
        // An exact value drops its fraction: "2GB", not "2.0GB".
        assertEquals("2GB", StringUtils.byteToString(2L * 1024 * 1024 * 1024));
    }

    @Test
    public void downloadCountsGoIntoWanAndYi() {
        // A count under 10000 is returned unchanged.
        assertEquals("8520", StringUtils.amountToChineStr("8520"));
        // 12345 / 10000 = 1.2345 is shown with one decimal as "1.2万". 300000000 / 100000000 = 3 is
        // whole, so it is shown as "3亿".
        assertEquals("1.2万", StringUtils.amountToChineStr("12345"));
        assertEquals("3亿", StringUtils.amountToChineStr("300000000"));
    }

    @Test(expected = NumberFormatException.class)
    public void aCountThatIsNoNumberThrowsForTheDetailPageToShowItRaw() {
        StringUtils.amountToChineStr("很多");
    }

    @Test
    public void anActivityShowsDaysThenStartedHoursLeftAndEndsAtItsEndTime() {
        // The string is read in the default time zone, as the Calendar built beside it shows, with
        // seconds and milliseconds at zero.
        long end = DateUtil.stringToLong("2024-05-10 18:00:00");
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MAY, 10, 18, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        assertEquals(c.getTimeInMillis(), end);

        long hour = 3600 * 1000L;
        // 50 hours before the end gives 2 whole days, since 50 / 24 = 2.08 is truncated. 5 hours
        // before gives 0 days.
        assertEquals(2, DateUtil.dateToDay(end - 50 * hour, "2024-05-10 18:00:00"));
        assertEquals(0, DateUtil.dateToDay(end - 5 * hour, "2024-05-10 18:00:00"));
        // 4 hours 59 minutes left gives 5: the hour already under way counts, unlike the days
        // above, which are truncated.
        assertEquals(5, DateUtil.dateToHour(end - 5 * hour + 60 * 1000, "2024-05-10 18:00:00"));
        // an end time that can't be read counts as passed
        assertEquals(0, DateUtil.stringToLong("明天"));
    }

    @Test
    public void articleTimesShowAsDaysAndDownloadsLeftAsClockTime() {
        Calendar c = Calendar.getInstance();
        // The milliseconds are left as they are because only the day is shown.
        c.set(2023, Calendar.DECEMBER, 1, 9, 30, 0);
        // A null pattern falls back to the yyyy-MM-dd form.
        assertEquals("2023-12-01", DateUtil.getSimpleDateString(c.getTimeInMillis(), null));
        assertEquals("2023/12/01", DateUtil.getSimpleDateString(c.getTimeInMillis(), "yyyy/MM/dd"));
        // 3725 seconds is 1 hour, 2 minutes and 5 seconds, each shown with two digits.
        assertEquals("01:02:05", DateUtil.remainTimeByTimeFormat(3725));
    }
}
