package com.zalvadex.magicstick.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;

/**
 * The day headings of the WeChat/QQ media lists: a "yyyy年MM月dd日" group date is shown as
 * 今天, 昨天, 2天前, 3天前, or without its year when older.
 */
@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    private static String daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -days);
        return new SimpleDateFormat("yyyy年MM月dd日").format(calendar.getTime());
    }

    @Test
    public void groupDatesReadAsTodayYesterdayDaysAgoOrMonthAndDay() {
        assertEquals("今天", DateUtils.describeRelativeDate(daysAgo(0)));
        assertEquals("昨天", DateUtils.describeRelativeDate(daysAgo(1)));
        assertEquals("2天前", DateUtils.describeRelativeDate(daysAgo(2)));
        assertEquals("3天前", DateUtils.describeRelativeDate(daysAgo(3)));
        String fourDays = daysAgo(4);
        assertEquals(fourDays.substring(5), DateUtils.describeRelativeDate(fourDays));
        assertEquals("03月05日", DateUtils.describeRelativeDate("2016年03月05日"));
        // The group key the start's pre-scan makes from a file's time reads the same way.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        assertEquals("昨天", DateUtils.describeRelativeDate(DateUtils.formatDateChinese(yesterday.getTimeInMillis())));
    }
}
