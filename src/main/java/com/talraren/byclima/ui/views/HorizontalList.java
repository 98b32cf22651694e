/*
 * Shows the adapter's selected item as its only child, centred between two drawn triangle arrows,
 * and moves the selection one step per tap with wrap-around. Every selection change sets
 * selectedPosition and calls refreshSelectedView, which asks the adapter for the view and requests
 * a layout; onMeasure and onLayout then keep one arrow width free on each side. Listener reports
 * are posted to the main looper, and the notifier reads the fields only when it runs, so several
 * changes in one pass give a single report of the last one. Adapter data changes move the
 * selection back into range but post no report.
 */
package com.talraren.byclima.ui.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Single-choice selector showing one adapter item at a time between a left and a right arrow.
 * A tap on the left half selects the previous item, a tap on the right half the next one; both
 * wrap around. Every selection, by tap or by code, is reported to the OnItemSelectedListener with
 * this view as the parent; as in every AdapterView the report comes afterwards from the message
 * queue, so a screen can fill several lists before a listener reads them.
 */
public class HorizontalList extends AdapterView<ListAdapter> {

    /**
     * Width kept free for each arrow; the constructor turns it into pixels, e.g. 48 px at density
     * 2.
     */
    private static final int ARROW_WIDTH_DP = 24;

    private ListAdapter adapter;
    /**
     * INVALID_POSITION whenever there is no adapter or it is empty, otherwise within 0 to count −
     * 1; setAdapter, setSelection and the data observer keep it so.
     */
    private int selectedPosition = INVALID_POSITION;
    /**
     * The only child, also handed back to the adapter as the convert view.
     */
    private View selectedView;

    private final int arrowWidth;
    private final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrowPath = new Path();

    /**
     * Posts to the main looper, where the listener is then called.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable selectionNotifier = new Runnable() {
        @Override
        public void run() {
            OnItemSelectedListener listener = getOnItemSelectedListener();
            // A report queued while the adapter is empty is dropped here.
            if (listener != null && selectedPosition != INVALID_POSITION) {
                listener.onItemSelected(HorizontalList.this, selectedView, selectedPosition, adapter.getItemId(selectedPosition));
            }
        }
    };

    /**
     * Registered only on the current adapter, so adapter is non-null whenever it runs.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A shrunk or refilled adapter keeps a valid selection, the first item if needed.
            int count = adapter.getCount();
            if (count == 0) {
                selectedPosition = INVALID_POSITION;
            } else if (selectedPosition < 0 || selectedPosition >= count) {
                // E.g. position 4 with the count dropping to 3 falls back to 0, not to the last
                // item.
                selectedPosition = 0;
            }
            refreshSelectedView();
        }

        @Override
        public void onInvalidated() {
            // Treated as a change: the selection is checked against the current count.
            onChanged();
        }
    };

    public HorizontalList(Context context) {
        this(context, null);
    }

    public HorizontalList(Context context, AttributeSet attrs) {
        super(context, attrs);
        arrowWidth = Math.round(ARROW_WIDTH_DP * getResources().getDisplayMetrics().density);
        arrowPaint.setStyle(Paint.Style.FILL);
        // A ViewGroup skips onDraw by default; without this the arrows would never be painted.
        setWillNotDraw(false);
        setClickable(true);
        setFocusable(true);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter must stop calling this observer, or its changes would move a selection
        // that now belongs to another adapter.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        // Dropped before the refresh so the new adapter is never handed a view of the old one as
        // its convert view.
        selectedView = null;
        removeAllViewsInLayout();
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        // A new adapter always starts on its first item.
        selectedPosition = (adapter != null && adapter.getCount() > 0) ? 0 : INVALID_POSITION;
        refreshSelectedView();

        // removeCallbacks before post keeps at most one report queued; even an empty adapter
        // posts, and the notifier then drops it.
        handler.removeCallbacks(selectionNotifier);
        handler.post(selectionNotifier);
    }

    @Override
    public View getSelectedView() {
        return selectedView;
    }

    @Override
    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    @Override
    public long getSelectedItemId() {
        // The adapter's id for the current position, or INVALID_ROW_ID with nothing selected.
        return selectedPosition == INVALID_POSITION ? INVALID_ROW_ID : adapter.getItemId(selectedPosition);
    }

    /**
     * Selects the position and reports it, later; a position outside the adapter is ignored.
     */
    @Override
    public void setSelection(int position) {
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        selectedPosition = position;
        // Selecting the position already selected still posts a report.
        refreshSelectedView();

        handler.removeCallbacks(selectionNotifier);
        handler.post(selectionNotifier);
    }

    /**
     * Selects the first adapter item equal to the argument. Without such an item the selection
     * stays as it is and the listener is not called.
     */
    public void setSelectedItem(Object item) {
        if (adapter == null) {
            return;
        }
        // Scans from position 0, so with duplicates the lowest position wins; items compare with
        // equals, and a null argument matches a null item.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object candidate = adapter.getItem(i);
            if (candidate == null ? item == null : candidate.equals(item)) {
                // Goes through setSelection, so a match is reported later like any other
                // selection.
                setSelection(i);
                return;
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (selectedView != null) {
            // The child's enabled state follows the list's, and invalidate repaints the arrows in
            // the new colour.
            selectedView.setEnabled(enabled);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled or empty leaves the gesture to the parent, and its later
        // events never come here.
        if (!isEnabled() || adapter == null || adapter.getCount() == 0) {
            return false;
        }
        // Only ACTION_UP acts, but every event returns true so the rest of the gesture keeps
        // arriving here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int count = adapter.getCount();
            // Left of the midpoint steps back; the midpoint itself and the right half step
            // forward.
            int step = event.getX() < getWidth() / 2f ? -1 : 1;
            // Adding count keeps the sum non-negative before %: with 3 items, back from 0 gives (0
            // − 1 + 3) % 3 = 2 and forward from 2 gives (2 + 1 + 3) % 3 = 0.
            setSelection((selectedPosition + step + count) % count);
        }
        return true;
    }

    private void refreshSelectedView() {
        if (selectedPosition == INVALID_POSITION) {
            removeAllViewsInLayout();
            selectedView = null;
        } else {
            // The current child goes in as the convert view; an adapter that fills and returns
            // that view needs no re-add.
            View view = adapter.getView(selectedPosition, selectedView, this);
            if (view != selectedView) {
                // A different view replaces the old child; addViewInLayout adds it without a
                // layout request, and requestLayout below asks for one once.
                removeAllViewsInLayout();
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params == null) {
                    // An inflated view may have no layout params, and onMeasure reads them, so a
                    // child always gets some here.
                    params = generateDefaultLayoutParams();
                }
                addViewInLayout(view, 0, params, true);
                selectedView = view;
            }
            view.setEnabled(isEnabled());
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both arrow widths count as padding, so the child is measured only for the space between
        // them.
        int horizontalPadding = getPaddingLeft() + getPaddingRight() + 2 * arrowWidth;
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int childWidth = 0;
        int childHeight = 0;

        if (selectedView != null) {
            ViewGroup.LayoutParams params = selectedView.getLayoutParams();
            selectedView.measure(
                    getChildMeasureSpec(widthMeasureSpec, horizontalPadding, params.width),
                    getChildMeasureSpec(heightMeasureSpec, verticalPadding, params.height));
            childWidth = selectedView.getMeasuredWidth();
            childHeight = selectedView.getMeasuredHeight();
        }

        // Height is at least one arrow width; e.g. a 100 × 30 child with 48 px arrows and no
        // padding asks for 196 × 48.
        setMeasuredDimension(
                resolveSize(Math.max(childWidth + horizontalPadding, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(Math.max(childHeight, arrowWidth) + verticalPadding, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (selectedView == null) {
            return;
        }
        // The item is centred in the space between the two arrows.
        int innerLeft = getPaddingLeft() + arrowWidth;
        // Edges are relative to this view, hence right − left and bottom − top.
        int innerRight = (right - left) - getPaddingRight() - arrowWidth;
        int innerTop = getPaddingTop();
        int innerBottom = (bottom - top) - getPaddingBottom();
        // The child's size is clamped to the inner space, never below 0, and centred: inner 48 to
        // 152 with a 100 px child gives a left edge of 48 + (104 − 100) / 2 = 50.
        int width = Math.min(selectedView.getMeasuredWidth(), Math.max(0, innerRight - innerLeft));
        int height = Math.min(selectedView.getMeasuredHeight(), Math.max(0, innerBottom - innerTop));
        int childLeft = innerLeft + (innerRight - innerLeft - width) / 2;
        int childTop = innerTop + (innerBottom - innerTop - height) / 2;
        selectedView.layout(childLeft, childTop, childLeft + width, childTop + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With fewer than two items there is nothing to step to, so no arrows are drawn.
        if (adapter == null || adapter.getCount() < 2) {
            return;
        }
        // Dark arrows while enabled, light grey ones when disabled.
        arrowPaint.setColor(isEnabled() ? Color.DKGRAY : Color.LTGRAY);

        float centerY = getHeight() / 2f;
        // Each triangle is half wide and 2 × half tall, centred in its arrow column: 48 px arrows
        // give 16 × 32.
        float half = arrowWidth / 3f;
        float leftX = getPaddingLeft() + arrowWidth / 2f;
        float rightX = getWidth() - getPaddingRight() - arrowWidth / 2f;

        // The one Path is cleared every frame; both triangles go into it and are filled by a
        // single drawPath.
        arrowPath.reset();
        arrowPath.moveTo(leftX - half / 2, centerY);
        arrowPath.lineTo(leftX + half / 2, centerY - half);
        arrowPath.lineTo(leftX + half / 2, centerY + half);
        arrowPath.close();
        arrowPath.moveTo(rightX + half / 2, centerY);
        arrowPath.lineTo(rightX - half / 2, centerY - half);
        arrowPath.lineTo(rightX - half / 2, centerY + half);
        arrowPath.close();
        canvas.drawPath(arrowPath, arrowPaint);
    }
}
