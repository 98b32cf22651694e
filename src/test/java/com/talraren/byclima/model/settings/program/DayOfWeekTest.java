/*
 * Checks that WeeklyProgram takes the program of a date's day of week and, within that day, the
 * latest event at or before the date's time. GregorianCalendar months count from 0, so 2 is March.
 */
package com.talraren.byclima.model.settings.program;

import static org.junit.Assert.assertEquals;

import com.talraren.byclima.model.settings.program.AbstractProgram.SetPointType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class DayOfWeekTest {

    @Test
    public void weeklyProgramFindsTheDayOfADate() throws Exception {
        WeeklyProgram program = new WeeklyProgram();
        TreeMap<Integer, SetPointType> sunday = new TreeMap<>();
        sunday.put(0, SetPointType.ABSENCE);
        // Keys are minutes after midnight: 9 * 60 = 540 is 09:00.
        sunday.put(9 * 60, SetPointType.COMFORT);
        program.getProgram(DayOfWeek.SUNDAY).assignProgramEventsFromMap(sunday);

        // 2024-03-10 is a Sunday, 2024-03-11 a Monday.
        assertEquals(SetPointType.COMFORT, program.getSetPointType(new GregorianCalendar(2024, 2, 10, 10, 0).getTime()));
        // Monday has no events assigned, and the program answers ABSENCE for it.
        assertEquals(SetPointType.ABSENCE, program.getSetPointType(new GregorianCalendar(2024, 2, 11, 10, 0).getTime()));
        // 08:59 is minute 539, before the 540 key, so the ABSENCE set at key 0 still applies.
        assertEquals(SetPointType.ABSENCE, program.getSetPointType(new GregorianCalendar(2024, 2, 10, 8, 59).getTime()));
    }
}
