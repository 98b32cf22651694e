/*
 * Holds one sector being edited on a 24-hour program disc. A program is a sorted map from minute
 * of day (0 to 1440) to a set-point type, and each event lasts until the next one. The constructor
 * finds the sector around a touched minute. The package-private setters move its bounds, keeping
 * endMinute above 1440 while the sector wraps past midnight. commit() builds a new event map with
 * the edited sector merged in, after first writing ABSENCE over the original sector in the map
 * given to the constructor.
 */
package com.talraren.byclima.ui.views.programdisc;

import com.talraren.byclima.model.settings.program.AbstractProgram;

import java.util.HashSet;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class DiscEditingData {

    /**
     * Sentinels for the initial bounds. They remain when the constructor opens a new sector on an
     * ABSENCE slot, which isNewSector() detects; the end sentinel lies above 1440.
     */
    private static final int START_MINUTE_NOT_SET = -1;
    private static final int END_MINUTE_NOT_SET = 2881;

    private int startMinute; //minuto di inizio selezione
    /**
     * Values above 1440 mean the sector crosses midnight and ends on the next day; getEndMinute()
     * folds them back.
     */
    private int endMinute; //minuto di fine selezione (può superare 1440)
    private AbstractProgram.SetPointType setPointType;

    private final SortedMap<Integer, AbstractProgram.SetPointType> initialProgramEventsMap;

    //interval selection state when the editing was started
    private int initialStartMinute = START_MINUTE_NOT_SET;
    private int initialEndMinute = END_MINUTE_NOT_SET;

    public DiscEditingData(int selectionMinute, SortedMap<Integer, AbstractProgram.SetPointType> programEventsMap) {
        initialProgramEventsMap = programEventsMap;

        if (selectionMinute == 1440) {
            selectionMinute = 0;
        }

        int startMinute;
        int endMinute;
        AbstractProgram.SetPointType setPointType;

        // An event exactly at the touched minute starts the sector; otherwise the last event
        // before it does.
        AbstractProgram.SetPointType sectorSetPointType = programEventsMap.get(selectionMinute);
        if (sectorSetPointType != null) {
            startMinute = selectionMinute;
            setPointType = sectorSetPointType;
        } else {
            // Requires an event at or before the selected minute, otherwise lastKey() throws
            // NoSuchElementException.
            startMinute = programEventsMap.headMap(selectionMinute).lastKey();
            setPointType = programEventsMap.get(startMinute);
        }

        // Touching an ABSENCE slot opens a new one-hour sector instead of selecting the gap;
        // setPointType and the initial bounds stay unset. Example: touch 600 in an absence from
        // 480, next event at 900: start max(480, 600) = 600, endMinute2 = 660, end min(900, 660) =
        // 660.
        if(setPointType == AbstractProgram.SetPointType.ABSENCE){
            final int SPECIAL_ABSENCE_TIME = 1410;
            // A touch in the first half hour starts the hour at 1410 so it spans midnight: touch
            // 15 gives endMinute2 = 1470 % 1440 = 30, and with the next event after 30 the end
            // becomes 30 + 1440 = 1470.
            startMinute = selectionMinute > 0 && selectionMinute < 30 ? SPECIAL_ABSENCE_TIME : startMinute;
            startMinute = Math.max(startMinute, selectionMinute);
            int endMinute2 = (startMinute + 60) % 1440;

            SortedMap<Integer, AbstractProgram.SetPointType> tailMap = programEventsMap.tailMap(selectionMinute + 1);
            if (tailMap.isEmpty()) {
                // With no later event, an event at 0 of the same type lets the end run to the
                // first event after 0.
                if(endMinute2<60 && programEventsMap.get(0) == setPointType) {
                    SortedMap<Integer, AbstractProgram.SetPointType> headMap = programEventsMap.tailMap(1);
                    endMinute = headMap.isEmpty() ? endMinute2 : headMap.firstKey();
                }else{
                    endMinute = 1440;
                }
            } else {
                endMinute = tailMap.firstKey();
            }
            endMinute = Math.min(endMinute, endMinute2);
            this.startMinute = startMinute;
            this.endMinute = endMinute < startMinute ? endMinute + 1440: endMinute;


        }else{
            //if the set point type selected is the first event of the day and the last event has the same value
            // we make them into the same sector
            if (startMinute == 0 && programEventsMap.size() > 0 && programEventsMap.get(programEventsMap.lastKey()) == setPointType) {
                // Example: events {0: A, 360: B, 1320: A}, touch 100: start 0 becomes 1320, end is
                // 360, lifted to 1800, so the sector is 22:00 to 06:00.
                startMinute = programEventsMap.lastKey();
            }

            this.startMinute = startMinute;

            // selectionMinute + 1 skips an event sitting exactly at the selection, so the end is
            // the next event strictly after it.
            SortedMap<Integer, AbstractProgram.SetPointType> tailMap = programEventsMap.tailMap(selectionMinute + 1);
            //special case (selection between x-x cyclic event)
            if (tailMap.isEmpty()) {
                if (programEventsMap.get(0) == setPointType) {
                    SortedMap<Integer, AbstractProgram.SetPointType> headMap = programEventsMap.tailMap(1);
                    endMinute = headMap.isEmpty() ? 1440 : headMap.firstKey();
                } else {
                    endMinute = 1440;
                }
            } else {
                endMinute = tailMap.firstKey();
            }
            if (endMinute < startMinute) {
                endMinute += 1440;
            }
            this.endMinute = endMinute;
            this.setPointType = setPointType;

            // Kept so commit() knows which original event to overwrite and whether that sector
            // crossed midnight.
            this.initialStartMinute = startMinute;
            this.initialEndMinute = endMinute;
        }
    }

    public int getStartMinute() {
        return startMinute;
    }

    /**
     * Keeps end on a consistent scale. If start moves before the folded end, the sector stops
     * crossing midnight (start 300, end 1800 gives 360). If end falls below start, it is lifted by
     * 1440.
     */
    void setStartMinute(int startMinute) {
        if (startMinute == 1440) {
            startMinute = 0;
        }
        this.startMinute = startMinute;

        if (endMinute > 1440 && startMinute < endMinute - 1440) {
            this.endMinute = endMinute - 1440;
        } else if (endMinute < startMinute) {
            endMinute += 1440;
        }

    }

    public int getEndMinute() {
        return endMinute > 1440 ? endMinute - 1440: endMinute;
    }

    /**
     * An end of 0 means midnight at day's end; an end before start means the sector crosses
     * midnight.
     */
    void setEndMinute(int endMinute) {
        if (endMinute == 0) {
            endMinute = 1440;
        }
        if(endMinute < startMinute) {
            endMinute += 1440;
        }
        this.endMinute = endMinute;
    }

    public AbstractProgram.SetPointType getSetPointType() {
        return setPointType;
    }

    void setSetPointType(AbstractProgram.SetPointType setPointType) {
        this.setPointType = setPointType;
    }

    int getInitialStartMinute() {
        return initialStartMinute;
    }

    boolean isAcrossMidnight(){
        return endMinute > 1440;
    }

    boolean wasInitialAcrossMidnight(){
        return initialEndMinute > 1440 && initialEndMinute != END_MINUTE_NOT_SET;
    }

    boolean isNewSector() {
        return initialStartMinute == START_MINUTE_NOT_SET && initialEndMinute == END_MINUTE_NOT_SET;
    }

    /**
     * True when the end folds onto the start, e.g. 0 to 1440 or 300 to 1740.
     */
    boolean isAllDay(){
        return startMinute == (endMinute % 1440) ;
    }

    public SortedMap<Integer, AbstractProgram.SetPointType> commit() {
        SortedMap<Integer, AbstractProgram.SetPointType> result = new TreeMap<>();
        if (isAllDay()) {
            result.put(0, setPointType);
        } else {
            commitEditingData(result);
        }
        return result;
    }

    private void commitEditingData(SortedMap<Integer, AbstractProgram.SetPointType> output) {
        // The original sector is first overwritten with ABSENCE; when it crossed midnight, the
        // event at 0 continuing it is overwritten too. New sectors have nothing to erase. The
        // insertion path then depends only on whether the sector crosses midnight now.
        if(wasInitialAcrossMidnight() || isAcrossMidnight()) {
            if(!isAcrossMidnight()) {
                if (!isNewSector()) {
                    initialProgramEventsMap.put(getInitialStartMinute(), AbstractProgram.SetPointType.ABSENCE);
                    initialProgramEventsMap.put(0, AbstractProgram.SetPointType.ABSENCE);
                    cleanup(initialProgramEventsMap);
                }
                doStandardInsertProgramEvent(output, null);
            }else{
                if(!wasInitialAcrossMidnight()) {
                    if (!isNewSector()) {
                        initialProgramEventsMap.put(getInitialStartMinute(), AbstractProgram.SetPointType.ABSENCE);
                        cleanup(initialProgramEventsMap);
                    }

                    doAcrossMidnightInsertProgramEvent(output);
                }else{
                    if (!isNewSector()) {
                        initialProgramEventsMap.put(getInitialStartMinute(), AbstractProgram.SetPointType.ABSENCE);
                        initialProgramEventsMap.put(0, AbstractProgram.SetPointType.ABSENCE);
                        cleanup(initialProgramEventsMap);
                    }
                    doAcrossMidnightInsertProgramEvent(output);
                }
            }
        } else {
            if (!isNewSector()) {
                initialProgramEventsMap.put(getInitialStartMinute(), AbstractProgram.SetPointType.ABSENCE);
                cleanup(initialProgramEventsMap);
            }
            doStandardInsertProgramEvent(output, null);
        }

        // Merges consecutive equal events left by the insertion and drops any 1440 key.
        cleanup(output);

    }

    /**
     * Riempie la mappa di output con la nuova lista di eventi sul programma inserendo l'evento
     * editato (questo), mantenendo gli altri eventi.
     */
    private void doStandardInsertProgramEvent(SortedMap<Integer, AbstractProgram.SetPointType> output, Set<Integer> events2Remove) {
        int startMinute = getStartMinute(); //inizio nuovo attributo evento
        int endMinute = getEndMinute();     //fine nuovo attributo evento

        // Ensures the edited event is placed once: at the first event at or after start, or after
        // the loop when every event is earlier.
        boolean hasInsertedEvent = false;


        //aggiungo i settaggi fino all'evento
        for (int eventMinute : initialProgramEventsMap.keySet()) {
            AbstractProgram.SetPointType setPointType = initialProgramEventsMap.get(eventMinute);
            if (events2Remove != null && events2Remove.contains(eventMinute)) {
                setPointType = AbstractProgram.SetPointType.ABSENCE;
            }
            // Events before start are copied, events in [start, end) are dropped because the
            // edited sector covers them, and events at or after end are kept.
            if (eventMinute < startMinute) {
                output.put(eventMinute, setPointType);
            } else if (eventMinute == startMinute) {
                hasInsertedEvent = true;
                insertProgramEvent(output);
            }  else {
                if (!hasInsertedEvent) {
                    hasInsertedEvent = true;
                    insertProgramEvent(output);
                }
                if (eventMinute >= endMinute) {
                    output.put(eventMinute, setPointType);
                }
            }
        }
        if (!hasInsertedEvent) {
            insertProgramEvent(output);
        }
    }


    /**
     * For a sector crossing midnight, which covers 0 up to the folded end and start up to 1440, so
     * only events in [end, start) survive. Example: sector 1320 to 1800 writes the new type at 0,
     * the resumed type at 360, copies events 360 to 1319 and puts the new type at 1320.
     */
    private void doAcrossMidnightInsertProgramEvent(SortedMap<Integer, AbstractProgram.SetPointType> output) {
        //Metto l'evento modificato
        int startMinute = getStartMinute(); //inizio nuovo attributo evento
        int endMinute = getEndMinute();     //fine nuovo attributo evento
        boolean hasInsertedEvent = false;
        output.put(0, setPointType);

        fillFromEnd(output);

        //Metto gli eventi d'origine tranne quelli tagliati dalla modifica
        //e riempio i settaggi fino all'evento
        for (int eventMinute : initialProgramEventsMap.keySet()) {
            AbstractProgram.SetPointType setPointType = initialProgramEventsMap.get(eventMinute);

            if (eventMinute < endMinute) {
                //Non metto gli eventi tagliati dalla modifica
                continue;
            } else if (eventMinute >= endMinute && eventMinute < startMinute) {

                    output.put(eventMinute, setPointType);

            }  else if (eventMinute == startMinute) {
                output.put(getStartMinute(), this.setPointType);
                hasInsertedEvent = true;
            } else if (!hasInsertedEvent) {
                //Se non ho ancora messo l'evento
                output.put(getStartMinute(), this.setPointType);
                hasInsertedEvent = true;
            }
        }
        if (!hasInsertedEvent) {
            output.put(getStartMinute(), setPointType);
        }

    }


    private void insertProgramEvent(SortedMap<Integer, AbstractProgram.SetPointType> programEventsMap) {
        programEventsMap.put(getStartMinute(), setPointType);
        fillFromEnd(programEventsMap);
    }

    /**
     * Writes at end the type active just before it in the constructor's map, already overwritten
     * with ABSENCE; with no event before end nothing is written, and an end of 1440 leaves a key
     * that cleanup removes.
     */
    private void fillFromEnd(SortedMap<Integer, AbstractProgram.SetPointType> programEventsMap) {
        int endMinute = getEndMinute();
        SortedMap<Integer, AbstractProgram.SetPointType> headMap = initialProgramEventsMap.headMap(endMinute);
        if (!headMap.isEmpty()) {
            AbstractProgram.SetPointType setPointType = headMap.get(headMap.lastKey());
            programEventsMap.put(endMinute, setPointType);
        }
    }

    private static void removeProgramEvents(SortedMap<Integer, AbstractProgram.SetPointType> sortedMap, Set<Integer> events) {
        for (int minute : events) {
            sortedMap.remove(Integer.valueOf(minute));
        }
    }

    /**
     * Removes the 1440 key and each event with the same type as the previous one. Keys are
     * collected first and removed after the loop, since removing while iterating the key set would
     * throw ConcurrentModificationException.
     */
    private static void cleanup(SortedMap<Integer, AbstractProgram.SetPointType> sortedMap) {
        Set<Integer> overlapping = new HashSet<>();

        overlapping.add(1440);//elimino il 1440

        AbstractProgram.SetPointType prevSetpointType = null;
        for (int eventTime : sortedMap.keySet()) { //rimuovo le sovrapposizioni
            AbstractProgram.SetPointType currentSetpointType = sortedMap.get(eventTime);
            if(prevSetpointType == currentSetpointType){
                overlapping.add(eventTime);
            }
            prevSetpointType = currentSetpointType;
        }
        removeProgramEvents(sortedMap, overlapping);
    }

}
