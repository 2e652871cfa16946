/*
 * Checks the pregnancy date helper against day counts worked out with java.time, and the baby age
 * helper against fixed pairs of dates. pregnancy, expected and age each turn their results into
 * one short string, so a single assertEquals compares every field.
 */
package com.zenvomex.pregnant.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The date rules the home tab rests on: pregnancy days, weeks and countdown, and the baby's age,
 * across month and year ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateRulesTest {

    static String pregnancy(LocalDate lmp) {
        // Using noon of the last period day in the default zone keeps the timestamp away from
        // midnight, so a daylight-saving shift cannot move it onto the neighbouring day.
        PregnantDateHelper h = new PregnantDateHelper(lmp.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        return h.getPregnantedDays() + " " + h.getPregnantedWeeks() + "w" + h.getPregnantedWeekDay() + " -" + h.getmPregnantedCountDownDays();
    }

    static String expected(long days) {
        // Days passed, then full weeks, then the day within the week counted from 1, then the days
        // left of 280. For example, 200 days gives "200 28w5 -80".
        return days + " " + days / 7 + "w" + (days % 7 + 1) + " -" + (280 - days);
    }

    @Test
    public void pregnancyDaysCountAcrossMonthAndYearEnds() {
        LocalDate today = LocalDate.now();
        // The day before the first of this month lies day-of-month days back. On the 10th, for
        // example, the last day of last month is 10 days ago; the year case works the same way.
        assertEquals(expected(today.getDayOfMonth()), pregnancy(today.withDayOfMonth(1).minusDays(1)));
        assertEquals(expected(today.getDayOfYear()), pregnancy(today.withDayOfYear(1).minusDays(1)));
        LocalDate lmp = today.minusDays(200);
        assertEquals(expected(ChronoUnit.DAYS.between(lmp, today)), pregnancy(lmp));
    }

    static String age(int y1, int m1, int d1, int y2, int m2, int d2) {
        MyAge a = new BabyAgeHelper(new MyDate(y1, m1, d1), new MyDate(y2, m2, d2)).getBabyAge();
        return a.getYear() + "y" + a.getMonth() + "m" + a.getDay() + "d " + a.getTotalDays();
    }

    @Test
    public void babyAgeInMonthsAndDaysAcrossMonthAndYearEnds() {
        // 15 January to 14 March 2024 crosses a 29-day February: one month to 15 February, then 28
        // days, 59 days in all.
        assertEquals("0y1m28d 59", age(2024, 1, 15, 2024, 3, 14));
        // There is no 31 February, so one month from 31 January ends on 28 February, and 1 March
        // is one month and one day, 29 days in all.
        assertEquals("0y1m1d 29", age(2023, 1, 31, 2023, 3, 1));
        assertEquals("0y1m5d 33", age(2023, 1, 31, 2023, 3, 5));
        assertEquals("0y0m1d 1", age(2023, 12, 31, 2024, 1, 1));
        assertEquals("0y11m19d 353", age(2023, 1, 31, 2024, 1, 19));
        // 365 days of 2023, plus 31 in January 2024 and 29 in February 2024, make 425.
        assertEquals("1y2m0d 425", age(2023, 1, 1, 2024, 3, 1));
    }
}
