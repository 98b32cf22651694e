/*
 * Draws a horizontal gradient strip with a pair of triangular markers that the user drags to pick
 * a hue, or a brightness in gray scale mode. onSizeChanged lays out mDrawingRect and mHueRect.
 * onDraw paints a cached gradient over mHueRect and places the markers from mHue or mVal.
 * onTouchEvent maps the finger's x back into that value, but only for presses that began inside
 * mHueRect. After a touch update, or setColor with callback, the listener receives an opaque color
 * built from mHue, mSat and mVal.
 */
package com.talraren.byclima.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.talraren.byclima.R;

/**
 * A horizontal panel to pick a color hue, or a gray value in gray scale mode.
 */

public class ColorPicker extends View {

    /**
     * An interface to listen for changes in the color
     *
     */
    public static interface OnColorChangedListener {
        /**
         * Receives the opaque color built from the current HSV fields, after a touch update or
         * setColor(color, true).
         */
        void onColorChanged(ColorPicker picker, int color);
    }


    /**
     * Read from resources, in pixels, while the instance is built. It sets both the strip height
     * and the measured height.
     */
    public float HUE_PANEL_HEIGHT = getResources().getDimension(R.dimen.button_circle_small);

    /**
     * The three dp values below are multiplied by the screen density once in init, so after
     * construction they hold pixels.
     */
    private float PANEL_SPACING = 10f; // dp
    private float PALETTE_CIRCLE_TRACKER_RADIUS = 5f; // dp
    private float RECTANGLE_TRACKER_OFFSET = 2f; // dp

    private static final float BORDER_WIDTH_PX = 0;

    /*
     * variables to save the view's state
     */
    private float mDensity = 1f;
    /**
     * Hue in degrees from 0 to 360. Starting at 360 puts the marker at the right end of the strip.
     */
    private float mHue = 360f;
    private float mSat = 1f;
    /**
     * Brightness from 0 to 1. Gray scale mode moves this instead of mHue.
     */
    private float mVal = 1f;

    //number of hue steps in the spectrum
    private float fHueSteps = 360f;

    //colors/grey number
    public float fGraySteps = 8f;
    /**
     * Chooses which gradient is built and which field the markers and touches use. It also picks
     * the 0..1 scale instead of 0..360 in hueToPoint and pointToHue.
     */
    public boolean isGrayScale = false;

    public boolean doDrawBackground = true;
    /**
     * True during a press, drag or scroll, and false after up, cancel or outside.
     */
    public boolean isDrawing = false;

    private int mSliderTrackerColor = 0xFFFEFEFE;
    private int mBorderColor = 0xFF333333;

    private RectF mDrawingRect;
    private RectF mHueRect;

    private Paint mHuePaint;
    private Paint mHueTrackerPaint;

    private float mDrawingOffset;

    /**
     * Where the current press began. It is null outside a press, which makes moveTrackersIfNeeded
     * ignore events.
     */
    private Point mStartTouchPoint = null;

    /*
     * Shader to paint the spectrum
     */
    private Shader mHueShader;
    private OnColorChangedListener mListener;

    public ColorPicker(Context context) {
        this(context, null);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Density converts dp to pixels; for example, the 10 dp spacing becomes 30 px at density
        // 3.
        mDensity = getContext().getResources().getDisplayMetrics().density;
        PALETTE_CIRCLE_TRACKER_RADIUS *= mDensity;
        RECTANGLE_TRACKER_OFFSET *= mDensity;
        PANEL_SPACING = PANEL_SPACING * mDensity;

        // Computed after the scaling above. With BORDER_WIDTH_PX at 0 the offset comes out as 0.
        mDrawingOffset = calculateRequiredOffset();

        initPaintTools();
    }

    private void initPaintTools() {

	    mHuePaint = new Paint();

	    mHueTrackerPaint = new Paint();
	    mHueTrackerPaint.setColor(mSliderTrackerColor);
	    mHueTrackerPaint.setStyle(Paint.Style.FILL);
	    mHueTrackerPaint.setStrokeWidth(2f*mDensity);
	    mHueTrackerPaint.setAntiAlias(true);
    }

    private float calculateRequiredOffset() {
	    Math.max(Math.max(PALETTE_CIRCLE_TRACKER_RADIUS, RECTANGLE_TRACKER_OFFSET), BORDER_WIDTH_PX*mDensity);
        return BORDER_WIDTH_PX * mDensity;
    }

    /**
     * For fHueSteps 360 this builds 361 colors, walking i from 360 down to 0. Index 0 holds hue
     * 360 and the last index holds hue 0; the gradient runs right to left, so hue grows from left
     * to right.
     */
    private int[] buildHueColorArray() {
        int[] hue = new int[(int) (fHueSteps  + 1)];
        int count = 0;

        for (int i = hue.length -1; i >= 0; i--, count++) {
            hue[count] =
                    Color.HSVToColor(new float[]{
                            i, 1f, 1f
                    });
        }
        return hue;
    }

    /**
     * With fGraySteps 8 this gives 9 grays, from brightness 8/8 at index 0 down to 0/8 at the end.
     * The strip therefore runs from black on the left to white on the right.
     */
    private int[] buildHueGrayArray() {
        int[] hue = new int[(int) (fGraySteps  + 1)];
        int count = 0;

        for (float i = hue.length -1; i >= 0; i--, count++) {
            hue[count] =  Color.HSVToColor(new float[]{
                    0, 0f, i / fGraySteps
            });
        }
        return hue;
    }

    @Override protected void onDraw(Canvas canvas) {
        // Nothing is drawn until onSizeChanged has set a rectangle with positive width and height.
        if(mDrawingRect.width() <= 0 || mDrawingRect.height() <= 0) {
            return;
        }

        drawHuePanel(canvas);
    }

    private void drawHuePanel(Canvas canvas) {
        RectF rect = mHueRect;
        if(doDrawBackground) {
            // The gradient is cached and built only when null. setUpHueRect clears it on each size
            // change, so the next draw rebuilds it to fit the new rectangle.
            if(mHueShader == null) {

                if(isGrayScale) {
                    // The gradient starts at rect.right, so the first array entry sits on the
                    // right edge and the last on the left.
                    mHueShader = new LinearGradient(rect.right, rect.top, rect.left, rect.top, buildHueGrayArray(), null, Shader.TileMode.CLAMP);
                } else {
                    mHueShader = new LinearGradient(rect.right, rect.top, rect.left, rect.top, buildHueColorArray(), null, Shader.TileMode.CLAMP);
                }
                mHuePaint.setShader(mHueShader);
            }
            canvas.drawRect(rect, mHuePaint);
        }

        if(isGrayScale) {
            drawColorCursor(canvas, mVal);
        } else {
            drawColorCursor(canvas, mHue);
        }

    }

    private void drawColorCursor(Canvas canvas, float dParam) {
        Point startPoint = hueToPoint(dParam);
        float panelHeight = mHueRect.bottom - mHueRect.top;
        // The markers scale with the strip; for example, a 60 px strip gives triangles 12 px tall
        // and 20 px wide.
        float arrowHeight = panelHeight / 5;
        float arrowWidth = panelHeight / 3;

        Path cursorPath = new Path();
        // One triangle hangs from y 0 pointing down, and the other rises from panelHeight pointing
        // up. Both are centered on the value's x.
        cursorPath.moveTo(startPoint.x - (arrowWidth / 2), 0);
        cursorPath.lineTo(startPoint.x, arrowHeight);
        cursorPath.lineTo(startPoint.x + (arrowWidth / 2), 0);
        cursorPath.lineTo(startPoint.x - (arrowWidth / 2), 0);
        cursorPath.moveTo(startPoint.x - (arrowWidth / 2), panelHeight);
        cursorPath.lineTo(startPoint.x, panelHeight - arrowHeight);
        cursorPath.lineTo(startPoint.x + (arrowWidth / 2), panelHeight);
        cursorPath.lineTo(startPoint.x - (arrowWidth / 2), panelHeight);

        canvas.drawPath(cursorPath, mHueTrackerPaint);
    }

    private Point hueToPoint(float dHue) {

        RectF r = mHueRect;
        final float width = r.width();

        Point p = new Point();
        p.y = (int) (r.top + r.bottom) / 2;
        // x grows linearly across the strip. For example, left 20, width 300 and hue 180 give 20 +
        // 180*300/360 = 170; in gray scale mode a value of 0.5 gives the same point.
        p.x = (int) (r.left + dHue * width / ((isGrayScale) ? 1 : fHueSteps));

        return p;
    }

    private float pointToHue(float x) {
        RectF r = mHueRect;
        final float width = r.width();

        float fX;
        // Touches left or right of the strip are clamped to its ends, so dragging past an edge
        // yields 0 or the full range.
        if(x < r.left)
            fX = 0f;
        else if(x > r.right)
            fX = width;
        else
            fX = x - r.left;
        Log.d("pointToHue", "X=" + String.valueOf(fX));
        // Inverse of hueToPoint. For example, left 20, width 300 and x 170 give fX 150 and a hue
        // of 150*360/300 = 180, or 0.5 in gray scale mode.
        fX = fX * ((isGrayScale) ? 1 : fHueSteps) / width;
        Log.d("pointToHue", "fX=" + String.valueOf(fX));
        return fX;
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        boolean update = false;

        switch(event.getAction()) {
            case MotionEvent.ACTION_OUTSIDE:
                isDrawing = false;
                break;
            case MotionEvent.ACTION_DOWN:
                // The press start decides whether the following moves are tracked at all.
                mStartTouchPoint = new Point((int) event.getX(), (int) event.getY());
                update = moveTrackersIfNeeded(event);
                isDrawing = true;
                break;
            case MotionEvent.ACTION_MOVE:
                update = moveTrackersIfNeeded(event);
                isDrawing = true;
                break;
            case MotionEvent.ACTION_UP:
                // Cleared before moveTrackersIfNeeded runs, so the release itself reports no
                // update and the value stays as the last move set it.
                mStartTouchPoint = null;
                update = moveTrackersIfNeeded(event);
                isDrawing = false;
                break;
            case MotionEvent.ACTION_SCROLL:
                isDrawing = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                isDrawing = false;
                break;
        }

        // Any update redraws and consumes the event. Other events fall through to
        // View.onTouchEvent.
        if(update) {
            if(mListener != null) {
                // Gray values are snapped to their step only here, when a listener is set, just
                // before the color is reported.
                if(isGrayScale)
                    setGrayStep();

                //notify the listener of the new color
                mListener.onColorChanged(ColorPicker.this, Color.HSVToColor(255, new float[]{mHue,mSat,mVal}));
            }
            invalidate();
            return true;
        }

        return super.onTouchEvent(event);
    }

    private boolean moveTrackersIfNeeded(MotionEvent event) {
        if(mStartTouchPoint == null) {
            return false;
        }
        //CHECK TOUCH IS IN HUERECT
        boolean update = false;
        int startX = mStartTouchPoint.x;
        int startY = mStartTouchPoint.y;
        // The test uses the press start, not the current point, so a drag that began inside the
        // strip keeps updating after it leaves.
        if(mHueRect.contains(startX, startY)) {
            if (isGrayScale) {
                mVal = pointToHue(event.getX());
            } else {
                mHue = pointToHue(event.getX());
            }
            update = true;
        }
        return update;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthAllowed = MeasureSpec.getSize(widthMeasureSpec);
        int heightAllowed = MeasureSpec.getSize(heightMeasureSpec);

        int finalWidth;

        finalWidth = chooseWidth(widthMode, widthAllowed);
        chooseHeight(heightMode, heightAllowed);

        // Width follows the parent's limit when there is one. Height is always the strip height
        // plus vertical padding and twice the drawing offset, whatever the height spec says.
        setMeasuredDimension(finalWidth,
                (int) (HUE_PANEL_HEIGHT
                + getPaddingTop() + getPaddingBottom() +  0
                + (mDrawingOffset * 2)));
    }

    private int chooseWidth(int mode, int size) {
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
            return size;
        } else { // (mode == MeasureSpec.UNSPECIFIED)
            // Without a parent limit, the width falls back to 200 dp converted to pixels.
            return getPrefferedHeight();
        }
    }

    private int chooseHeight(int mode, int size) {
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
            return size;
        } else { // (mode == MeasureSpec.UNSPECIFIED)
            return getPrefferedWidth();
        }
    }

    private int getPrefferedWidth() {
        int width = getPrefferedHeight();
        width += HUE_PANEL_HEIGHT + PANEL_SPACING;
        return width;
    }

    private int getPrefferedHeight() {
        int height= (int) (200 * mDensity);
        return height ;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mDrawingRect = new RectF();
        mDrawingRect.left = mDrawingOffset + getPaddingLeft() ;
        mDrawingRect.right = w - mDrawingOffset - getPaddingRight();
        mDrawingRect.top = mDrawingOffset + getPaddingTop();
        mDrawingRect.bottom = h - mDrawingOffset - getPaddingBottom();

        setUpHueRect();
    }

    private void setUpHueRect() {
        RectF dRect = mDrawingRect;
        float left = dRect.left + BORDER_WIDTH_PX;
        float top = dRect.top + BORDER_WIDTH_PX;
        // The strip spans the full width of the drawing area but only HUE_PANEL_HEIGHT down from
        // its top.
        float bottom = dRect.top + HUE_PANEL_HEIGHT - BORDER_WIDTH_PX;
        float right = dRect.right - BORDER_WIDTH_PX;
        mHueRect = new RectF(left, top, right, bottom);
        mHueShader = null;
    }

    /**
     * Set a OnColorChangedListener to get notified when the color
     * selected by the user has changed.
     * @param listener the listener to notify
     */
    public void setOnColorChangedListener(OnColorChangedListener listener){
        mListener = listener;
    }


    /**
     * Get the current border color of the view.
     *
     * @return the current border color
     */
    public int getBorderColor() {
        return mBorderColor;
    }

    /**
     * Change the border color of the view
     *
     * @param color the color which the view's border should be changed to
     */
    public void setBorderColor(int color) {
        mBorderColor = color;
        invalidate();
    }

    /**
     * Get the current color of this color picker.
     *
     * @return the opaque color built from the current hue, saturation and value
     */
    public int getColor() {
        Log.d("ColorPicker", "HSV=" + String.valueOf(mHue)+", "+ String.valueOf(mSat)+", "+ String.valueOf(mVal));

        int returned = Color.HSVToColor(255, new float[]{mHue,mSat,mVal});

        return returned;
    }

    /**
     * Change the color of the picker
     *
     * @param color the RGB value of the new color
     * @see #setColor(int, boolean)
     */
    public void setColor(int color) {
        setColor(color, false);
    }
    /**
     * Change the color of the picker
     *
     * @param color the RGB value of the new color
     * @param callback True if the OnColorChangedListener should be notified
     * @see #setColor(int)
     */
    public void setColor(int color, boolean callback) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Hue is always taken from the color, but saturation and value are copied only in gray
        // scale mode. For example, pure red sets mHue to 0 and leaves mSat and mVal unchanged in
        // hue mode.
        mHue = hsv[0];

        if(isGrayScale) {
            mSat = hsv[1];
            mVal = hsv[2];
        }

        // The listener is called only when callback is true, so setColor(int) updates without
        // notifying.
        if(callback && mListener != null) {
            if(isGrayScale)
                setGrayStep();

            mListener.onColorChanged(this, Color.HSVToColor(255, new float[]{mHue,mSat,mVal}));
        }
        invalidate();
    }

    public float getDrawingOffset() {
        return mDrawingOffset;
    }


    public void setSliderTrackerColor(int color) {
        mSliderTrackerColor = color;
        // The paint is updated as well, because the markers are drawn with it rather than with the
        // field.
        mHueTrackerPaint.setColor(mSliderTrackerColor);
        invalidate();
    }

    public int getSliderTrackerColor() {
        return mSliderTrackerColor;
    }

    // Snaps the gray value to the middle of its eighth of the range.
    private void setGrayStep() {
        // Each eighth of the range maps to its midpoint, rounded to three decimals; for example,
        // 0.5 falls in [0.5, 0.625) and becomes 0.562. Values outside 0..1 are left unchanged.
        if (0 <= mVal && mVal <0.125)
            mVal = (float) 0.062;
        else if (0.125 <= mVal && mVal < 0.250)
            mVal = (float) 0.187;
        else if (0.250 <= mVal && mVal < 0.375)
            mVal = (float) 0.312;
        else if (0.375 <= mVal && mVal < 0.500)
            mVal = (float) 0.437;
        else if (0.500 <= mVal && mVal < 0.625)
            mVal = (float) 0.562;
        else if (0.625 <= mVal && mVal < 0.750)
            mVal = (float) 0.687;
        else if (0.750 <= mVal && mVal < 0.875)
            mVal = (float) 0.812;
        else if (0.875 <= mVal && mVal <= 1)
            mVal = (float) 0.937;
    }


}
