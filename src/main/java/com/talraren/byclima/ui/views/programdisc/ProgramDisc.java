/*
 * Turns a sorted set of program events into a map from start minute to set-point type and sizes a
 * centred square disc on each resize. onDraw then paints one filled wedge per slice, choosing the
 * paint by set-point type. Minute 0 sits at twelve o'clock and time runs clockwise, so a full day
 * maps to 360 degrees. setProgramEvents and setColorProfile both end by requesting layout and a
 * redraw. Subclasses reuse the geometry getters, the angle helpers and the
 * shouldDrawEventStartingAtMinute hook to draw on top of the disc or grey out slices.
 */
package com.talraren.byclima.ui.views.programdisc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talraren.byclima.model.settings.program.AbstractProgram.SetPointType;
import com.talraren.byclima.model.settings.program.ProgramEvent;
import com.talraren.byclima.service.ui.ColorUtilities;

import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;

/**
 * Draws a day program as a pie: each event owns the slice from its start minute up to the next
 * event's start, and the last one wraps past midnight to the first.
 */
public class ProgramDisc extends View {

    /**
     * Minutes in a day; getAngle divides by this, so 1440 minutes map to FULL_ANGLE and one minute
     * is a quarter degree.
     */
    static final int DAY_MINUTES = 24 * 60;
    protected static final float FULL_ANGLE = 360;

    /**
     * Held while setProgramEvents clears and refills the map, so two concurrent calls cannot
     * interleave their puts.
     */
    private final Object lock = new Object();

    /**
     * Start minute to set point, kept sorted by key so onDraw can walk the slices in time order.
     */
    private SortedMap<Integer, SetPointType> programEventsMap = new TreeMap<>();

    private Paint absencePaint = new Paint();
    private Paint economyPaint = new Paint();
    private Paint comfortPaint = new Paint();
    private Paint antifreezePaint = new Paint();
    private Paint manualPaint = new Paint();

    private RectF discRect = new RectF();
    private PointF discCenter = new PointF();
    private float discRadius = 0;

    public ProgramDisc(Context context) {
        super(context);
        initPaints();
    }

    public ProgramDisc(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ProgramDisc(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Rebuilds the map from scratch; if two events share a minute, the one iterated later
     * overwrites the earlier one. An empty set leaves an empty map, which draws nothing.
     */
    public void setProgramEvents(SortedSet<ProgramEvent> programEvents) {
        synchronized (lock) {
            programEventsMap.clear();
            for (ProgramEvent programEvent : programEvents) {
                programEventsMap.put(programEvent.getMinute(), programEvent.getSetPointType());
            }
        }
        requestLayout();
        invalidate();
    }

    /**
     * Changes only colours; the paints keep the defaults from initPaints until this is called.
     */
    public void setColorProfile(ColorUtilities.TemperatureColorProfile profile) {
        configurePaintColors(profile);
        requestLayout();
        invalidate();
    }

    /**
     * Runs from every constructor and is overridden by subclasses, which must call super so all
     * five paints get a filled, anti-aliased style and grey-scale colours.
     */
    protected void initPaints() {
        absencePaint.setStyle(Paint.Style.FILL);
        absencePaint.setAntiAlias(true);
        absencePaint.setColor(Color.BLACK);

        economyPaint.setStyle(Paint.Style.FILL);
        economyPaint.setAntiAlias(true);
        economyPaint.setColor(Color.DKGRAY);

        comfortPaint.setStyle(Paint.Style.FILL);
        comfortPaint.setAntiAlias(true);
        comfortPaint.setColor(Color.LTGRAY);

        antifreezePaint.setStyle(Paint.Style.FILL);
        antifreezePaint.setAntiAlias(true);
        antifreezePaint.setColor(Color.BLACK);

        manualPaint.setStyle(Paint.Style.FILL);
        manualPaint.setAntiAlias(true);
        manualPaint.setColor(Color.BLACK);
    }

    private void configurePaintColors(ColorUtilities.TemperatureColorProfile profile) {
        absencePaint.setColor(profile.absenceColor);
        economyPaint.setColor(profile.economyColor);
        comfortPaint.setColor(profile.comfortColor);
        antifreezePaint.setColor(profile.antifreezeColor);
        manualPaint.setColor(profile.manualColor);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Fits the largest square inside the padding and centres it. For example, w=300 and h=200
        // with 10 px padding on each side gives 280 by 180 available and size 180, so the rect is
        // (60, 10, 240, 190), the radius 90 and the centre (150, 100).
        int xpad = getPaddingLeft() + getPaddingRight();
        int ypad = getPaddingTop() + getPaddingBottom();

        float availableWidth = w - xpad;
        float availableHeight = h - ypad;
        float size = Math.min(availableWidth, availableHeight);

        discRect = new RectF((availableWidth - size) / 2 + getPaddingLeft(),
            (availableHeight - size) / 2 + getPaddingTop(),
            (availableWidth + size) / 2 + getPaddingLeft(),
            (availableHeight + size) / 2 + getPaddingTop());

        discRadius = size / 2;

        discCenter = new PointF(discRect.centerX(), discRect.centerY());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A single event fills the whole circle; its colour is looked up at that one event's
        // start minute.
        if (programEventsMap.size() == 1) {
            canvas.drawCircle(discCenter.x, discCenter.y, discRadius, getPaint(programEventsMap.firstKey()));
        } else {
            // A lastKey below zero marks the first pass, so this loop assumes event minutes are
            // zero or more.
            int lastKey = -1;
            // Set when the last event's slice has already been drawn across midnight, so the
            // closing arc after the loop is skipped.
            boolean hasDrawnLast = false;
            for (Integer entry : programEventsMap.keySet()) {
                if (lastKey >= 0) {
                    // Draws the previous event's slice up to this one. lastKey equals entry only
                    // in a two-event map whose events share a set point, so the last event fills
                    // the circle. A lastKey above entry happens right after that skip:
                    // getSweepAngle wraps, e.g. from 1320 to 360 it sweeps 480 minutes, which is
                    // 120 degrees.
                    canvas.drawArc(discRect, getStartingAngle(lastKey), lastKey == entry ? FULL_ANGLE : getSweepAngle(lastKey, entry), true, getPaint(lastKey));
                } else {
                    // Starts the first pass from the map's last event, whose set point is still in
                    // force at midnight.
                    lastKey = programEventsMap.lastKey();
                    // Same set point at both ends: the last event's arc wraps around into the first one
                    if (programEventsMap.get(entry) == programEventsMap.get(lastKey)) {
                        hasDrawnLast = true;
                        continue;
                    }
                    // Otherwise the last event's set point still runs from midnight to this one.
                    canvas.drawArc(discRect, getStartingAngle(0), getSweepAngle(0, entry), true, getPaint(lastKey));
                }
                // The continue above skips this line, so after a wrap lastKey stays on the map's
                // last key for the next pass.
                lastKey = entry;
            }
            // Closes the day with the last event's slice up to minute 1440; an empty map leaves
            // lastKey at -1, so nothing is drawn.
            if (lastKey >= 0 && !hasDrawnLast) {
                canvas.drawArc(discRect, getStartingAngle(lastKey), getSweepAngle(lastKey, DAY_MINUTES), true, getPaint(lastKey));
            }
        }
    }

    /**
     * Canvas arcs start at three o'clock and run clockwise, so subtracting 90 degrees puts minute
     * 0 at twelve o'clock; minute 360 gives 0 degrees, the three o'clock position.
     */
    protected static float getStartingAngle(int minute) {
        return -90 + getAngle(minute);
    }

    /**
     * Gives the clockwise sweep from start to stop, wrapping past midnight when stop comes first:
     * start 1320 and stop 360 give 1440 - 1320 + 360 = 480 minutes, 120 degrees. Equal values give
     * zero.
     */
    protected static float getSweepAngle(int start, int stop) {
        return start <= stop
            ? getAngle(stop - start)
            : getAngle(DAY_MINUTES - start + stop);
    }

    protected RectF getDiscRect() {
        return discRect;
    }

    protected PointF getDiscCenter() {
        return discCenter;
    }

    protected float getDiscRadius() {
        return discRadius;
    }

    protected SortedMap<Integer, SetPointType> getProgramEventsMap() {
        return programEventsMap;
    }

    /**
     * Stores the given map itself rather than a copy, so the caller's later changes show in the
     * next draw; the lock is not taken here.
     */
    protected void setProgramEventsMap(SortedMap<Integer, SetPointType> programEventsMap) {
        this.programEventsMap = programEventsMap;
    }

    /**
     * The minute must be a key of the map, because get returns null for a missing key and
     * switching on null throws NullPointerException. Set-point types not listed here, and any
     * minute the hook below rejects, fall back to absencePaint.
     */
    protected Paint getPaint(int minute) {
        if (shouldDrawEventStartingAtMinute(minute)) {
            switch (programEventsMap.get(minute)) {
                case COMFORT:
                    return comfortPaint;

                case ECONOMY:
                    return economyPaint;

                case ANTIFREEZE:
                    return antifreezePaint;

                case MANUAL:
                    return manualPaint;

                default:
                    return absencePaint;
            }
        }
        return absencePaint;
    }

    /**
     * Hook for subclasses; returning false paints that event's slice with absencePaint instead of
     * its set-point colour.
     */
    protected boolean shouldDrawEventStartingAtMinute(int minute) {
        return true;
    }

    /**
     * For example, 90 minutes * 360 / 1440 = 22.5 degrees; the float multiply keeps the fraction.
     */
    private static float getAngle(int minutes) {
        return minutes * FULL_ANGLE / DAY_MINUTES;
    }

}
