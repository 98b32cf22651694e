package com.talraren.byclima.ui.views.updownselector;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * A class, that can be used as a TouchListener on any view (e.g. a Button).
 * It cyclically runs a clickListener, emulating keyboard-like behaviour. First
 * click is fired immediately, next one after the initialInterval, and subsequent
 * ones after the normalInterval.
 *
 * <p>Interval is scheduled after the onClick completes, so it has to run fast.
 * If it runs slow, it does not generate skipped onClicks. Can be rewritten to
 * achieve this.
 */
class OnRepeatingTouchListener implements View.OnTouchListener {

    private int initialInterval;
    private final int normalInterval;
    private final View.OnClickListener clickListener;
    private final View.OnClickListener settleListener;
    private Handler handler = new Handler();

    private View downView;

    private Runnable handlerRunnable = new Runnable() {
        @Override
        public void run() {
            clickListener.onClick(downView);
            // Reschedules itself after each click, so with the defaults clicks land at about 0,
            // 450, 525, 600 ms and so on.
            handler.postDelayed(this, normalInterval);
        }
    };

    /**
     * @param initialInterval The interval after first click event
     * @param normalInterval The interval after second and subsequent click
     *       events
     * @param clickListener The OnClickListener, that will be called
     *       periodically
     * @param settleListener The OnClickListener, that will be called on settle event
     */
    public OnRepeatingTouchListener(int initialInterval, int normalInterval,
                                    View.OnClickListener clickListener,
                                    View.OnClickListener settleListener) {
        if (clickListener == null)
            throw new IllegalArgumentException("null runnable");
        // Zero is accepted and means repeats are posted with no delay.
        if (initialInterval < 0 || normalInterval < 0)
            throw new IllegalArgumentException("negative interval");

        this.initialInterval = initialInterval;
        this.normalInterval = normalInterval;
        this.clickListener = clickListener;
        this.settleListener = settleListener;
    }

    public OnRepeatingTouchListener(View.OnClickListener clickListener) {
        this(clickListener,null);
    }

    public OnRepeatingTouchListener(View.OnClickListener clickListener, View.OnClickListener settleListener) {
        // Defaults are 450 ms before the first repeat, then 75 ms between repeats.
        this(450, 75, clickListener, settleListener);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Clears any pending repeat so a second DOWN never leaves two repeat chains
                // running.
                handler.removeCallbacks(handlerRunnable);
                // The first click fires at once, before any delay.
                clickListener.onClick(v);
                this.handler.postDelayed(handlerRunnable, initialInterval);
                // Kept for the runnable, which reports repeated clicks against the pressed view.
                this.downView = v;
                break;
            case MotionEvent.ACTION_UP:
                // Settle fires only on UP, not on CANCEL or OUTSIDE, and it fires before the
                // repeat is stopped.
                if (settleListener != null)
                    settleListener.onClick(v);
                handler.removeCallbacks(handlerRunnable);
                this.downView = null;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(handlerRunnable);
                this.downView = null;
                break;
            case MotionEvent.ACTION_OUTSIDE:
                handler.removeCallbacks(handlerRunnable);
                this.downView = null;
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
