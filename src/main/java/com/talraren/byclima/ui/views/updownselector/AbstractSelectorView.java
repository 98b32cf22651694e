/*
 * Base up/down selector: a FrameLayout inflated from a layout that holds a title, a value text and
 * up and down buttons. Subclasses supply defaults through initData, plus range checks, stepping
 * and formatting. A button step goes through setValue, which clamps the value to the range, stores
 * it, tells the listener and refreshes the text. Each button also has a second action that reports
 * the settled value.
 */
package com.talraren.byclima.ui.views.updownselector;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talraren.byclima.R;

public abstract class AbstractSelectorView<T> extends FrameLayout {

    protected T minValue;
    protected T maxValue;
    protected T value;

    private TextView titleTextView;
    private TextView valueTextView;

    private OnValueChangeListener<T> listener = null;

    /**
     * initData must run before initLayout so the range and value exist before anything reads them;
     * both run here, before subclass field initializers.
     */
    public AbstractSelectorView(Context context) {
        super(context);
        initData();
        initLayout();
    }

    public AbstractSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
        initLayout();
    }

    protected void initLayout() {
        // The layout must contain button_up and button_down as ImageButtons and text1 and text2 as
        // TextViews, or the casts and later setText calls fail.
        inflate(getContext(), getLayoutResourceId(), this);
        ((ImageButton) findViewById(R.id.button_up)).setOnTouchListener(createUpButtonListener());
        ((ImageButton) findViewById(R.id.button_down)).setOnTouchListener(createDownButtonListener());
        titleTextView = (TextView) findViewById(android.R.id.text1);
        valueTextView = (TextView) findViewById(android.R.id.text2);
    }

    protected int getLayoutResourceId() {
        return R.layout.view_updown_selector;
    }

    protected OnRepeatingTouchListener createUpButtonListener() {
        // The first click listener steps the value and the second fires the settle event; when
        // each is invoked is decided by OnRepeatingTouchListener.
        return new OnRepeatingTouchListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // canStepUp checks only the current value, so getNextValue may still overshoot;
                // setValue clamps the result.
                if (canStepUp()) {
                    setValue(getNextValue());
                    updateViews();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fireOnSettledEvent();
            }
        });
    }

    protected OnRepeatingTouchListener createDownButtonListener() {
        return new OnRepeatingTouchListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canStepDown()) {
                    setValue(getPreviousValue());
                    updateViews();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fireOnSettledEvent();
            }
        });
    }

    protected void updateViews() {
        valueTextView.setText(getFormattedValue(value));
    }

    /**
     * Only swaps the bounds; the current value is not re-clamped until the next setValue.
     */
    public void setRange(T min, T max) {
        synchronized (this) {
            this.minValue = min;
            this.maxValue = max;
        }

        updateViews();
    }

    public void setTitle(int titleResId) {
        titleTextView.setText(titleResId);
    }

    /**
     * Example: with range 0..100, setValue(120) stores 100 and reports 100 to the listener. The
     * listener is called on every call, even when the value is unchanged.
     */
    public void setValue(T value) {
        if (isLowerThanBottomRange(value)) {
            value = minValue;
        } else if (isHigherThanTopRange(value)) {
            value = maxValue;
        }

        synchronized (this) {
            this.value = value;
        }
        // Reading the field once into a local means a listener swapped or cleared between the null
        // check and the call cannot cause a NullPointerException.
        OnValueChangeListener<T> listener = this.listener;
        if (listener != null) {
            listener.onValueChange(this, value);
        }

        updateViews();
    }

    public T getValue() {
        return value;
    }

    /**
     * Reports the current value without changing it.
     */
    protected final void fireOnSettledEvent() {
        OnValueChangeListener<T> listener = this.listener;
        if (listener != null) {
            listener.onValueSettle(this, value);
        }
    }

    public void setOnValueChangeListener(OnValueChangeListener<T> listener) {
        this.listener = listener;
    }

    public void setTextColor(int color) {
        titleTextView.setTextColor(color);
        valueTextView.setTextColor(color);
    }

    protected void setValueTextSize(int textSize) {
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    protected abstract void initData();

    protected abstract boolean isLowerThanBottomRange(T value);

    protected abstract boolean isHigherThanTopRange(T value);

    protected abstract boolean canStepUp();

    protected abstract T getNextValue();

    protected abstract boolean canStepDown();

    protected abstract T getPreviousValue();

    protected abstract String getFormattedValue(T value);

    /**
     * onValueChange fires on each setValue, including each button step; onValueSettle fires only
     * from the buttons' second action.
     */
    public interface OnValueChangeListener<T> {

        void onValueChange(AbstractSelectorView<T> selector, T value);

        void onValueSettle(AbstractSelectorView<T> selector, T value);

    }

}
