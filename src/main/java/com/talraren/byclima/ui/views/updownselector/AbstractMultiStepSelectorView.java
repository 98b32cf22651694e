/*
 * Selector whose stepping and formatting come from two sorted maps that setSteps sets together,
 * not from a fixed step. Each lookup takes the entry for the current value or, failing that, the
 * entry with the greatest key below it, so a key acts as the start of a band of values.
 */
package com.talraren.byclima.ui.views.updownselector;

import android.content.Context;
import android.util.AttributeSet;

import java.util.SortedMap;
import java.util.TreeMap;

public abstract class AbstractMultiStepSelectorView<T> extends AbstractSelectorView<T> {

    /**
     * Both maps start empty, so before setSteps the step helpers return null and values format
     * with String.valueOf.
     */
    private SortedMap<T, T> valueSteps = new TreeMap<>();
    private SortedMap<T, UnitStep<T>> unitSteps = new TreeMap<>();

    public AbstractMultiStepSelectorView(Context context) {
        super(context);
    }

    public AbstractMultiStepSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSteps(SortedMap<T, T> valueSteps, SortedMap<T, UnitStep<T>> unitSteps) {
        synchronized (this) {
            this.valueSteps = valueSteps;
            this.unitSteps = unitSteps;
        }

        updateViews();
    }

    @Override
    protected final String getFormattedValue(T value) {
        UnitStep<T> unitStep = unitSteps.get(value);
        if (unitStep == null) {
            SortedMap<T, UnitStep<T>> head = unitSteps.headMap(value);
            if (!head.isEmpty()) {
                unitStep = head.get(head.lastKey());
            }
        }
        return unitStep != null
            ? unitStep.getFormattedValue(getContext(), value)
            : String.valueOf(value);
    }

    protected final T getStepUpValue() {
        T nextValue = valueSteps.get(value);
        if (nextValue == null) {
            // Example: with keys 0 and 60 and value 30, get misses and headMap(30) holds only key
            // 0, so that key's mapped value is returned; the result is null when no key is at or
            // below the value.
            SortedMap<T, T> head = valueSteps.headMap(value);
            if (!head.isEmpty()) {
                nextValue = head.get(head.lastKey());
            }
        }
        return nextValue;
    }

    /**
     * Unlike step up, this ignores an exact key and always takes the greatest key strictly below
     * the value: with keys 0 and 60 and value 60, it returns the entry for key 0.
     */
    protected final T getStepDownValue() {
        T previousValue = null;
        SortedMap<T, T> head = valueSteps.headMap(value);
        if (!head.isEmpty()) {
            previousValue = head.get(head.lastKey());
        }
        return previousValue;
    }

    /**
     * Formats values for one band and carries a string resource id plus a ratio, which defaults to
     * 1, for subclasses to use.
     */
    public static abstract class UnitStep<T> {

        private final int resourceId;

        private final float rescaleRatio;

        public UnitStep(int resourceId) {
            this(resourceId, 1);
        }

        public UnitStep(int resourceId, float rescaleRatio) {
            this.resourceId = resourceId;
            this.rescaleRatio = rescaleRatio;
        }

        protected abstract String getFormattedValue(Context context, T value);

        public int getResourceId() {
            return resourceId;
        }

        protected float getRescaleRatio() {
            return rescaleRatio;
        }
    }

}
