/*
 * Stores the ordered events of one weekday's program and updates them in place from another
 * program or from a minute-to-setpoint map. Both update methods walk the current and incoming
 * events in step and rewrite existing ProgramEvent objects instead of replacing them, so database
 * ids carry over. Surplus events that have an id move to discardedProgramEvents and are taken back
 * before new objects are created. Both collections and the day are written to a Parcel and read
 * back in the same order.
 */
package com.talraren.byclima.model.settings.program;

import android.os.Parcel;
import android.os.Parcelable;

import com.talraren.byclima.model.DatabaseObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Program for a day of the week.
 */
public class DailyProgram extends DatabaseObject implements Parcelable, GroupableDailyProgramInterface {
    /**
     * Ordered by ProgramEvent's natural ordering; the getter returns this live set, and both
     * update methods swap in a new set instead of changing it.
     */
    private SortedSet<ProgramEvent> programEvents = new TreeSet<>();
    /**
     * Pool of surplus events with a database id, reused from the front by later updates so their
     * ids are not lost.
     */
    private List<ProgramEvent> discardedProgramEvents = new ArrayList<>();
    private final DayOfWeek dayOfWeek;

    protected DailyProgram(Parcel in) {
        setId(in.readLong());
        List<ProgramEvent> sortedProgramEvents = new ArrayList<>();
        in.readTypedList(sortedProgramEvents, ProgramEvent.CREATOR);
        // Events travel as a list and are rebuilt into a TreeSet to restore the sorted set.
        programEvents = new TreeSet<>(sortedProgramEvents);
        in.readTypedList(discardedProgramEvents, ProgramEvent.CREATOR);
        DayOfWeek dayOfWeek = DayOfWeek.MONDAY;
        try {
            // An unreadable day value falls back to MONDAY instead of failing the whole parcel
            // read.
            dayOfWeek = DayOfWeek.getFromValue(in.readInt());
        } catch (DayOfWeek.InvalidDayOfWeekException e) {
        }
        this.dayOfWeek = dayOfWeek;
    }

    /**
     * A new day starts with one event, ABSENCE at minute 0.
     */
    public DailyProgram(DayOfWeek dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
        programEvents.add(new ProgramEvent(0, AbstractProgram.SetPointType.ABSENCE));
    }

    /**
     * Copy all ProgramEvent from source DailyProgram
     * @param newProgram Source program
     */
    public void copyProgramEventsFrom(DailyProgram newProgram) {
        // A null source or this program itself returns with nothing changed.
        if (newProgram == null || newProgram == this) {
            return;
        }
        SortedSet<ProgramEvent> newProgramEvents = new TreeSet<>();
        Iterator<ProgramEvent> thisIterator = programEvents.iterator();
        Iterator<ProgramEvent> newIterator = newProgram.getProgramEvents().iterator();
        // Events are paired by position, not by minute; for example, 3 current and 2 incoming
        // events reuse the first two objects with the incoming values and treat the third as
        // surplus.
        while (thisIterator.hasNext() || newIterator.hasNext()) {
            ProgramEvent oldProgramEvent;
            ProgramEvent newProgramEvent;
            try {
                oldProgramEvent = thisIterator.next();
            } catch (NoSuchElementException e) {
                oldProgramEvent = null;
            }
            try {
                newProgramEvent = newIterator.next();
            } catch (NoSuchElementException e) {
                newProgramEvent = null;
            }
            if (newProgramEvent != null) { //There are remaining ProgramEvent to set
                if (oldProgramEvent == null) { //There are missing ProgramEvent, so create or get a new(/old unused) one
                    // Missing objects come first from the discarded pool, which keeps the pooled
                    // event's old id, and only then from a new ProgramEvent.
                    if (discardedProgramEvents.size() > 0) {
                        oldProgramEvent = discardedProgramEvents.remove(0);
                    } else {
                        oldProgramEvent = new ProgramEvent();
                    }
                    oldProgramEvent.setMinute(newProgramEvent.getMinute());
                    oldProgramEvent.setSetPointType(newProgramEvent.getSetPointType());
                } else { //reuse the existing event, keeping its database id
                    oldProgramEvent.setMinute(newProgramEvent.getMinute());
                    oldProgramEvent.setSetPointType(newProgramEvent.getSetPointType());
                }
                newProgramEvents.add(oldProgramEvent);
            } else {
                // Surplus events with id -1 are dropped, since there is no stored row to reuse;
                // events with a real id are kept in the pool.
                if (oldProgramEvent != null && oldProgramEvent.getId() != -1) {
                    discardedProgramEvents.add(oldProgramEvent);
                }
            }
        }
        // The rebuilt set replaces the old one, so each rewritten event is sorted again by its new
        // values.
        programEvents = newProgramEvents;
    }

    /**
     * Assign value to current list using old objects and setting values
     * @param programEventMap New program events
     */
    public void assignProgramEventsFromMap(SortedMap<Integer, AbstractProgram.SetPointType> programEventMap) {
        if (programEventMap == null) {
            return;
        }
        SortedSet<ProgramEvent> newProgramEvents = new TreeSet<>();
        Iterator<ProgramEvent> thisIterator = programEvents.iterator();
        Iterator<Integer> newIterator = programEventMap.keySet().iterator();
        while (thisIterator.hasNext() || newIterator.hasNext()) {
            ProgramEvent oldProgramEvent;
            int newProgramEventMinute;
            try {
                oldProgramEvent = thisIterator.next();
            } catch (NoSuchElementException e) {
                oldProgramEvent = null;
            }
            try {
                newProgramEventMinute = newIterator.next();
            } catch (NoSuchElementException e) {
                // -1 marks an exhausted key iterator, so the loop treats any negative key the same
                // way and relies on real minutes being zero or more.
                newProgramEventMinute = -1;
            }
            if (newProgramEventMinute >= 0) { //There are remaining ProgramEvent to set
                if (oldProgramEvent == null) { //There are missing ProgramEvent, so create or get a new(/old unused) one
                    if (discardedProgramEvents.size() > 0) {
                        oldProgramEvent = discardedProgramEvents.remove(0);
                    } else {
                        oldProgramEvent = new ProgramEvent();
                    }
                    oldProgramEvent.setMinute(newProgramEventMinute);
                    oldProgramEvent.setSetPointType(programEventMap.get(newProgramEventMinute));
                } else { //reuse the existing event, keeping its database id
                    oldProgramEvent.setMinute(newProgramEventMinute);
                    oldProgramEvent.setSetPointType(programEventMap.get(newProgramEventMinute));
                }
                newProgramEvents.add(oldProgramEvent);
            } else {
                if (oldProgramEvent != null && oldProgramEvent.getId() != -1) {
                    discardedProgramEvents.add(oldProgramEvent);
                }
            }
        }
        programEvents = newProgramEvents;
    }

    /**
     * Compares event counts first, then events pairwise in sorted order with ProgramEvent.equals;
     * the day is not compared.
     */
    public boolean eventsEquals(GroupableDailyProgramInterface toCompare) {
        if (null == toCompare) {
            return false;
        }
        if (this.programEvents.size() != toCompare.getProgramEvents().size()) {
            return false;
        }
        Iterator<ProgramEvent> thisIt = programEvents.iterator();
        Iterator<ProgramEvent> otherIt = toCompare.getProgramEvents().iterator();
        while (thisIt.hasNext() && otherIt.hasNext()) {
            if (!thisIt.next().equals(otherIt.next())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Get DayOfWeek of the program event
     * @return {@link DayOfWeek} of the program event
     */
    public DayOfWeek getDayOfWeek() { return dayOfWeek; }

    /**
     * Builds a new one-day group on each call.
     */
    @Override
    public DayOfWeekGroup getDayOfWeekGroup() { return new DayOfWeekGroup(dayOfWeek); }

    public SortedSet<ProgramEvent> getProgramEvents() {
        return programEvents;
    }

    public List<ProgramEvent> getDiscardedProgramEvents() {
        return discardedProgramEvents;
    }

    public static final Creator<DailyProgram> CREATOR = new Creator<DailyProgram>() {
        @Override
        public DailyProgram createFromParcel(Parcel in) {
            return new DailyProgram(in);
        }

        @Override
        public DailyProgram[] newArray(int size) {
            return new DailyProgram[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must match the reading constructor: id, events in sorted order, discarded events, then the
     * day value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeTypedList(new ArrayList<Parcelable>(programEvents));
        dest.writeTypedList(discardedProgramEvents);
        dest.writeInt(dayOfWeek.getValue());
    }
}
