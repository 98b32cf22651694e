/*
 * Groups weekdays that share one event set, keeping the events given at construction and adding
 * days to its DayOfWeekGroup.
 */
package com.talraren.byclima.model.settings.program;

import java.util.SortedSet;

public class DailyProgramGroup implements GroupableDailyProgramInterface {
    private final SortedSet<ProgramEvent> programEvents;
    private final DayOfWeekGroup dayOfWeekGroup;

    public DailyProgramGroup(DayOfWeek dayOfWeek, SortedSet<ProgramEvent> programEvents) {
        // The given set is kept by reference, not copied, so every added day shares these events.
        this.programEvents = programEvents;
        this.dayOfWeekGroup = new DayOfWeekGroup(dayOfWeek);
    }

    public SortedSet<ProgramEvent> getProgramEvents() { return programEvents; }

    public DayOfWeekGroup getDayOfWeekGroup() { return dayOfWeekGroup; }

    public void addDayOfWeek(DayOfWeek dayOfWeek){
        // Adding a day already present leaves the sorted set unchanged.
        dayOfWeekGroup.daysOfWeek.add(dayOfWeek);
    }
}
