/*
 * Adds a clock hand to the program disc. After the pie is drawn, a white line runs from the disc
 * centre toward the current minute and ends at a small ring centred minuteHandCirclePosition
 * pixels out. Both setters trigger a redraw only when their value actually changes.
 */
package com.talraren.byclima.ui.views.programdisc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.talraren.byclima.R;

import java.util.Calendar;
import java.util.Date;

public class TimeProgramDisc extends ProgramDisc {

    /**
     * Assigned in initPaints, which runs from the superclass constructor before this class's field
     * initializers, so it must keep no initializer or the paint made there would be wiped.
     */
    private Paint minuteHandPaint;

    private int minute = 0;
    private float minuteHandCircleRadius = 0;
    private float minuteHandCirclePosition = 0;

    public TimeProgramDisc(Context context) {
        super(context);
    }

    public TimeProgramDisc(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeProgramDisc(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Distance in pixels from the disc centre to the ring's centre; until it is set it stays 0,
     * which draws the ring on the centre.
     */
    public void setMinuteHandCirclePosition(float position) {
        if (position != minuteHandCirclePosition) {
            minuteHandCirclePosition = position;
            requestLayout();
            invalidate();
        }
    }

    @Override
    protected void initPaints() {
        super.initPaints();

        minuteHandPaint = new Paint();
        minuteHandPaint.setStyle(Paint.Style.STROKE);
        minuteHandPaint.setAntiAlias(true);
        minuteHandPaint.setColor(Color.WHITE);
        minuteHandPaint.setStrokeWidth(2);
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        if (minute != this.minute) {
            this.minute = minute;
            requestLayout();
            invalidate();
        }
    }

    public void setMinute(Date time) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        // Minute of the day in the default time zone, e.g. 14:35 gives 14 * 60 + 35 = 875.
        setMinute(cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        minuteHandCircleRadius = getContext().getResources().getDimension(R.dimen.clock_hand_radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Negating the canvas angle turns it into a counter-clockwise math angle: minute 0 gives
        // 90 degrees (straight up) and minute 360 gives 0 (to the right).
        float angle = -getStartingAngle(minute);
        PointF center = getDiscCenter();

        float cos = (float) Math.cos(Math.toRadians(angle));
        float sin = (float) Math.sin(Math.toRadians(angle));

        float x2 = center.x + cos * (minuteHandCirclePosition - minuteHandCircleRadius);
        // y is subtracted because screen y grows downward. The line stops one ring radius short of
        // the ring centre, so it meets the ring's edge instead of crossing it.
        float y2 = center.y - sin * (minuteHandCirclePosition - minuteHandCircleRadius);

        canvas.drawLine(center.x, center.y, x2, y2, minuteHandPaint);

        float cx = center.x + cos * minuteHandCirclePosition;
        float cy = center.y - sin * minuteHandCirclePosition;

        canvas.drawCircle(cx, cy, minuteHandCircleRadius, minuteHandPaint);
    }
}
