/*
 * Shared view of a day or a group of days: their events and the weekdays they cover.
 */
package com.talraren.byclima.model.settings.program;

import java.util.SortedSet;

public interface GroupableDailyProgramInterface {
    public SortedSet<ProgramEvent> getProgramEvents();

    public DayOfWeekGroup getDayOfWeekGroup();
}
