/*
 * Adds touch editing to the ProgramDisc drawing. A tap on the disc opens a DiscEditingData for the
 * sector under the finger. The two round handles on the highlighted wedge can then be dragged to
 * move its start and end, and commitEditingData applies the result as the new event map. Editing
 * state is currentEditingData, null when no edit is open, plus the two drag flags that onTouchDown
 * sets and onTouchUp clears. A listener hears when editing starts, each interval change, and when
 * an edit ends, is cancelled or is rejected for exceeding maxEventsPerDay.
 */
package com.talraren.byclima.ui.views.programdisc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.talraren.byclima.R;
import com.talraren.byclima.model.settings.program.AbstractProgram;

import java.util.SortedMap;

public class EditableProgramDisc extends ProgramDisc {

    private Paint selectionPaint; //colore per evidenziare il settore selezionato
    private Paint tickPaint;

    private Path selectionPath = new Path();
    /**
     * Set in onSizeChanged to a twentieth of the disc radius.
     */
    private float handleCircleRadius = 0f;

    /**
     * Handles sit at 70% of the radius from the center.
     */
    private static final float HANDLE_POSITION = 0.7f;
    /**
     * A touch within 20 minutes of a boundary grabs its handle.
     */
    private static final int MINUTE_HANDLE_TOLERANCE = 20;

    /**
     * Set at touch-down on a handle and cleared at touch-up or cancel; while set, move events drag
     * that boundary.
     */
    private boolean isChangingStartTime = false;
    private boolean isChangingEndTime = false;

    private DiscEditingData currentEditingData = null;

    private OnDiscEditingListener listener = null;

    /**
     * Upper bound on events in a committed program; larger results are rejected.
     */
    private int maxEventsPerDay = 10;

    @SuppressWarnings("unused")
    public EditableProgramDisc(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public EditableProgramDisc(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public EditableProgramDisc(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDiscEditingListener(OnDiscEditingListener listener) {
        this.listener = listener;
    }

    public void setMaxEventsPerDay(int maxEventsPerDay) {
        this.maxEventsPerDay = maxEventsPerDay;
    }

    public int getMaxEventsPerDay() {
        return this.maxEventsPerDay;
    }

    @Override
    protected void initPaints() {
        super.initPaints();

        tickPaint = new Paint();
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setAntiAlias(true);
        tickPaint.setColor(Color.WHITE);
        tickPaint.setStrokeWidth(2f);

        selectionPaint = new Paint();
        selectionPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        selectionPaint.setAntiAlias(true);
        selectionPaint.setColor(ContextCompat.getColor(getContext(), R.color.disc_selection));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        //aggiorno il raggio dei cerechi
        handleCircleRadius = getDiscRadius() / 20f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //Disegna il quadrante dell'orologio
        super.onDraw(canvas);
        float discRadius = getDiscRadius();
        PointF discCenter = getDiscCenter();

        int lastMinute = -1; //ultimo evento
        // For each sector whose start event is not drawn, a radial line goes at every whole hour
        // from its start up to and including the next event. Example: a sector from 90 to 300 gets
        // ticks at 120, 180, 240 and 300, since ceil(90 / 60) * 60 = 120.
        for (int eventMinute : getProgramEventsMap().keySet()) {
            if (lastMinute >= 0 && !shouldDrawEventStartingAtMinute(lastMinute)) {
                int startMinute = (int) Math.ceil(lastMinute / 60f) * 60;
                for (int minute = startMinute; minute <= eventMinute; minute += 60) {
                    drawTick(canvas, minute);
                }
            }
            lastMinute = eventMinute;
        }
        // The last sector runs on to 1440.
        if (lastMinute >= 0 &&
                !shouldDrawEventStartingAtMinute(lastMinute)) {
            int startMinute = (int) Math.ceil(lastMinute / 60f) * 60;
            for (int minute = startMinute; minute <= 1440; minute += 60) {
                drawTick(canvas, minute);
            }
        }

        if (currentEditingData != null) {
            selectionPath.reset();
            // Equal folded bounds mean a full-day selection, drawn as the whole disc.
            if (currentEditingData.getStartMinute() == currentEditingData.getEndMinute()) {

                canvas.drawCircle(discCenter.x, discCenter.y, discRadius, selectionPaint);

            } else {
                //disegno l'arco
                selectionPath.addArc(getDiscRect(), getStartingAngle(currentEditingData.getStartMinute()),
                        getSweepAngle(currentEditingData.getStartMinute(), currentEditingData.getEndMinute()));
                //disegno lo spicchio
                selectionPath.lineTo(discCenter.x, discCenter.y);
                selectionPath.close();

                //cerchio all'inizio
                float startAngle = -getStartingAngle(currentEditingData.getStartMinute());
                // Negating the angle and subtracting the sine cancel out, so the handle lies at
                // getStartingAngle measured with y pointing down, the convention addArc uses for
                // the wedge.
                float startCircleX = discCenter.x + HANDLE_POSITION * discRadius * (float) Math.cos(Math.toRadians(startAngle));
                float startCircleY = discCenter.y - HANDLE_POSITION * discRadius * (float) Math.sin(Math.toRadians(startAngle));
                selectionPath.addCircle(startCircleX, startCircleY, handleCircleRadius, Path.Direction.CW);

                //cerchio alla fine
                float stopAngle = -getStartingAngle(currentEditingData.getEndMinute());
                float stopCircleX = discCenter.x + HANDLE_POSITION * discRadius * (float) Math.cos(Math.toRadians(stopAngle));
                float stopCircleY = discCenter.y - HANDLE_POSITION * discRadius * (float) Math.sin(Math.toRadians(stopAngle));
                selectionPath.addCircle(stopCircleX, stopCircleY, handleCircleRadius, Path.Direction.CW);

                canvas.drawPath(selectionPath, selectionPaint);
            }
        }
    }

    private void drawTick(Canvas canvas, int minutesFromStart) {
        float discRadius = getDiscRadius();
        PointF discCenter = getDiscCenter();
        // Same angle handling as the handles, but reaching the full radius.
        float angle = -getStartingAngle(minutesFromStart);
        float offsetX = discRadius * (float) Math.cos(Math.toRadians(angle));
        float offsetY = discRadius * (float) Math.sin(Math.toRadians(angle));
        float stopX = discCenter.x + offsetX;
        float stopY = discCenter.y - offsetY;
        canvas.drawLine(discCenter.x, discCenter.y, stopX, stopY, tickPaint);
    }

    @Override
    protected boolean shouldDrawEventStartingAtMinute(int minute) {
        // False for ABSENCE events and, while editing, for the edited sector's original start and
        // for 0 when that sector crossed midnight, so onDraw puts ticks there and the selection
        // wedge shows the edited sector.
        return !(getProgramEventsMap().get(minute) == AbstractProgram.SetPointType.ABSENCE ||
                isEditing() && (currentEditingData.getInitialStartMinute() == minute ||
                        (minute == 0 && currentEditingData.wasInitialAcrossMidnight())));
    }


    public boolean isEditing() {
        return currentEditingData != null;
    }

    /**
     * Without an open edit, the interval reads as the whole day, 0 to 1440.
     */
    public int getStartMinute() {
        int ret = 0;
        if (isEditing()) {
            ret = currentEditingData.getStartMinute();
        }
        return ret;
    }

    public int getEndMinute() {
        int ret = 1440;
        if (isEditing()) {
            ret = currentEditingData.getEndMinute();
        }
        return ret;
    }

    /**
     * Has no effect when no edit is open. A start of 1440 becomes 0 and an end of 0 becomes 1440,
     * and the listener receives these normalized values.
     */
    public void setMinuteInterval(int startMinute, int endMinute) {
        if (isEditing()) {
            if (startMinute == 1440) {
                startMinute = 0;
            }
            if (endMinute == 0) {
                endMinute = 1440;
            }
            currentEditingData.setStartMinute(startMinute);
            currentEditingData.setEndMinute(endMinute);
            if (listener != null) {
                listener.onMinuteIntervalChange(startMinute, endMinute);
            }
            requestLayout();
            invalidate();
        }
    }

    public void commitEditingData(AbstractProgram.SetPointType setPointType) {
        if (isEditing()) {
            // The type must be set before commit(), which writes it into the result.
            currentEditingData.setSetPointType(setPointType);
            //eseguo il commit delle nuove modifiche
            SortedMap<Integer, AbstractProgram.SetPointType> newProgramEvents = currentEditingData.commit();
            Log.d("map", currentEditingData.getStartMinute() + "-" + currentEditingData.getEndMinute() + " " + newProgramEvents.toString());
            // The new map replaces the program only if it fits maxEventsPerDay. Otherwise the edit
            // stays open for adjustment and the listener hears the rejection.
            if (newProgramEvents.size() <= getMaxEventsPerDay()) {
                setProgramEventsMap(newProgramEvents);
                if (listener != null) {
                    listener.onDiscEditingEnd();
                }
                currentEditingData = null;
                requestLayout();
                invalidate();
            } else {
                if (listener != null) {
                    listener.onDiscEditingRejected();
                }
            }
        }
    }

    public void cancelEditing() {
        if (isEditing()) {
            if (listener != null) {
                listener.onDiscEditingCancel();
            }
            currentEditingData = null;
            requestLayout();
            invalidate();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return onTouchDown(event);
            case MotionEvent.ACTION_UP:
                return onTouchUp(event);
            case MotionEvent.ACTION_CANCEL:
                return onCancelTouch();
            case MotionEvent.ACTION_MOVE:
                return onMoveTouch(event);
        }
        // Other actions fall through to the default View handling.
        return super.onTouchEvent(event);
    }

    private boolean onTouchDown(MotionEvent event) {
        boolean hasHandled = false;
        if (isTouchOnDisc(event)) {
            setPressed(true);
            hasHandled = true;
            // The first tap opens an edit on the sector under the touch, rounded to the nearest 30
            // minutes. Later taps only look for a handle, using the exact minute.
            if (!isEditing()) {
                //Selezione normale: possibile cambio tipo
                int touchedMinute = getTouchedMinute(event, 30);
                currentEditingData = new DiscEditingData(touchedMinute, getProgramEventsMap());
                requestLayout();
                invalidate();

                if (listener != null) {
                    listener.onDiscEditingStart(currentEditingData);
                }

            } else {
                int touchedMinute = getTouchedMinute(event, 1);

                // The start handle wins when both are within tolerance.
                if (isTouchDownOnHandle(touchedMinute, currentEditingData.getStartMinute())) {
                    //starting gesture on handle (only needed update on move)
                    isChangingStartTime = true;
                } else if (isTouchDownOnHandle(touchedMinute, currentEditingData.getEndMinute())) {
                    //starting gesture on handle (only needed update on move)
                    isChangingEndTime = true;
                }
            }
        }
        return hasHandled;
    }

    /**
     * True when touchedMinute is within MINUTE_HANDLE_TOLERANCE of referenceMinute. Near the end
     * of the day, a touch just past midnight also counts: reference 1430 and touch 5 pass because
     * 5 <= 1430 + 20 - 1440 = 10.
     */
    private boolean isTouchDownOnHandle(int touchedMinute, int referenceMinute) {
        boolean toReturn = false;
        if (isEditing()) {
            if (referenceMinute - touchedMinute < -MINUTE_HANDLE_TOLERANCE) {
                return toReturn;
            }
            if (referenceMinute < MINUTE_HANDLE_TOLERANCE) {
                toReturn = touchedMinute >= 1440 + referenceMinute  - MINUTE_HANDLE_TOLERANCE ||
                           referenceMinute - touchedMinute <= MINUTE_HANDLE_TOLERANCE;
            } else if (referenceMinute > 1440 - MINUTE_HANDLE_TOLERANCE) {
                toReturn = touchedMinute <= referenceMinute + MINUTE_HANDLE_TOLERANCE - 1440 ||
                           referenceMinute - touchedMinute <= MINUTE_HANDLE_TOLERANCE;
            } else {
                toReturn = referenceMinute - touchedMinute >= -MINUTE_HANDLE_TOLERANCE &&
                           referenceMinute - touchedMinute <= MINUTE_HANDLE_TOLERANCE;
            }

        }
        return toReturn;
    }

    private boolean onTouchUp(MotionEvent event) {
        boolean hasHandled = false;
        setPressed(false);
        if (isTouchOnDisc(event)) {
            hasHandled = true;

            // A lift inside the disc applies the final dragged position.
            if(isChangingStartTime || isChangingEndTime) {
                updateSelection(event);
                isChangingStartTime = false;
                isChangingEndTime = false;
                requestLayout();
                invalidate();
            }
        }
        // Cleared in every case, so a gesture ending outside the disc also stops dragging.
        isChangingStartTime = false;
        isChangingEndTime = false;
        return hasHandled;
    }

    private boolean onMoveTouch(MotionEvent event) {
        boolean hasHandled = false;
        if (isTouchOnDisc(event)) {
            hasHandled = true;
            // Only drags begun on a handle change the selection; moves outside the disc are
            // ignored.
            if (isChangingStartTime || isChangingEndTime) {
                updateSelection(event);
                requestLayout();
                invalidate();
            }
        }
        return hasHandled;
    }

    private void updateSelection(MotionEvent event) {
        if (currentEditingData != null) {
            if(isChangingStartTime) {
                // Start snaps forward to an event less than 30 minutes after the touch, e.g. touch
                // 480 with an event at 500 gives 500. Landing on the end makes the sector
                // full-day.
                int touchedMinute = getTouchedMinute(event, 30);
                if(currentEditingData.getEndMinute() - touchedMinute != 0) {
                    SortedMap<Integer, AbstractProgram.SetPointType> tailMap = getProgramEventsMap().tailMap(touchedMinute);
                    if (!tailMap.isEmpty()) {
                        int nextTime = tailMap.firstKey();
                        if (nextTime - touchedMinute < 30) {
                            touchedMinute = nextTime;
                        }
                    }
                    currentEditingData.setStartMinute(touchedMinute);
                } else {
                    currentEditingData.setStartMinute(currentEditingData.getEndMinute());
                }
            }

            if(isChangingEndTime) {

                // End snaps back to an event less than 30 minutes before the touch, e.g. touch 540
                // with an event at 520 gives 520; headMap excludes an event exactly at the touch.
                int touchedMinute = getTouchedMinute(event, 30);
                if(touchedMinute - currentEditingData.getStartMinute() != 0) {
                    SortedMap<Integer, AbstractProgram.SetPointType> headMap = getProgramEventsMap().headMap(touchedMinute);
                    if (!headMap.isEmpty()) {
                        int lastTime = headMap.lastKey();
                        if (touchedMinute - lastTime < 30) {
                            touchedMinute = lastTime;
                        }
                    }

                    currentEditingData.setEndMinute(touchedMinute);
                } else {
                    currentEditingData.setEndMinute(currentEditingData.getStartMinute());
                }
            }


        }

        // Reports the interval after every drag step, with the end folded into 0..1440.
        if (listener != null && currentEditingData != null) {
            listener.onMinuteIntervalChange(currentEditingData.getStartMinute(), currentEditingData.getEndMinute());
        }
    }

    /**
     * Drops the edit without committing. The listener hears a cancel even when no edit was open,
     * and the touch is always consumed.
     */
    private boolean onCancelTouch() {
        if (isEditing()) {
            currentEditingData = null;
            isChangingStartTime = false;
            isChangingEndTime = false;
            requestLayout();
            invalidate();
        }
        if (listener != null) {
            listener.onDiscEditingCancel();
        }
        return true;
    }

    private boolean isTouchOnDisc(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        PointF discCenter = getDiscCenter();
        float discRadius = getDiscRadius();
        // Strictly inside the circle, compared on squared distances.
        return Math.pow(x - discCenter.x, 2) + Math.pow(y - discCenter.y, 2) < Math.pow(discRadius, 2);
    }

    private int getTouchedMinute(MotionEvent event, int nearest) {
        float x = event.getX();
        float y = event.getY();
        PointF discCenter = getDiscCenter();
        // atan2 with y pointing down gives 0 degrees to the right, growing clockwise; adding 90
        // moves 0 to the top. A touch straight right gives 90 degrees, and 1440 * 90 / 360 = 360
        // minutes.
        float touchAngleFromLeft = 90f + (float) Math.toDegrees(Math.atan2(y - discCenter.y, x - discCenter.x));
        //0° in alto (ora 0);
        //90° a destra (ora 6);
        //180° in basso (ora 12);
        //270° a sinistra (ora 18).
        if (touchAngleFromLeft < 0) {
            touchAngleFromLeft = touchAngleFromLeft + 360f;
        }
        // Example: 315 degrees gives 1260. With nearest 30, a raw 1430 becomes round(47.67) * 30 =
        // 1440, so callers can get 1440, which the editing data maps to 0 for a start.
        int timeMinute = Math.round(1440 * touchAngleFromLeft / 360f);
        if (nearest > 1) {
            timeMinute = Math.round((float) timeMinute / nearest) * nearest;
        }
        return timeMinute;
    }

    @Override
    public SortedMap<Integer, AbstractProgram.SetPointType> getProgramEventsMap() {
        return super.getProgramEventsMap();
    }

    /**
     * Interfaccia di Callback utilizzata per notificare all'activity tutte le varie tappe dell' editing
     * dell'evento.
     */
    public interface OnDiscEditingListener {
        /**
         * Callback chiamata quando l'utente inizia un editing.
         */
        void onDiscEditingStart(DiscEditingData editingData);

        /**
         * Called with the normalized start and end after setMinuteInterval and after each drag
         * update.
         */
        void onMinuteIntervalChange(int startMinute, int endMinute);

        /**
         * Callback chiamata quando un editing dell'evento viene confermato.
         */
        void onDiscEditingEnd();

        /**
         * Callback chiamata al cancel dell'evento corrente.
         */
        void onDiscEditingCancel();

        /**
         * Called when a commit would exceed maxEventsPerDay; the edit remains open.
         */
        void onDiscEditingRejected();
    }
}
