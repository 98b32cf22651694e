/*
 * Integer selector over 0 to 100, starting at 50, whose up and down step sizes come from
 * getStepUpValue and getStepDownValue and are added to or subtracted from the current value. The
 * nested step classes turn a stored integer into display text by dividing it by a rescale ratio
 * and passing the result to a string resource's format.
 */
package com.talraren.byclima.ui.views.updownselector;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

public class MultiStepTimeSelectorView extends AbstractMultiStepSelectorView<Integer> {
    public MultiStepTimeSelectorView(Context context) {
        super(context);
    }

    public MultiStepTimeSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initData() {
        minValue = 0;
        maxValue = 100;
        value = 50; //valore di default
    }

    @Override
    protected Integer getNextValue() {
        Integer stepUpValue = getStepUpValue();
        // A missing step size counts as zero, so the value stays put instead of failing on
        // unboxing.
        if (stepUpValue == null)
            stepUpValue = 0;
        Log.d("Step", "Current value: " + value + "; stepping up by: " + stepUpValue);
        // The sum is not clamped here, e.g. 95 with step 10 returns 105.
        return value + stepUpValue;
    }

    @Override
    protected Integer getPreviousValue() {
        Integer stepDownValue = getStepDownValue();
        if (stepDownValue == null)
            stepDownValue = 0;
        Log.d("Step", "Current value: " + value + "; stepping down by: " + stepDownValue);
        return value - stepDownValue;
    }

    @Override
    protected boolean canStepUp() {
        // Strict comparison: at exactly maxValue no step up is allowed.
        return value < maxValue;
    }

    @Override
    protected boolean canStepDown() {
        return value > minValue;
    }

    @Override
    protected boolean isLowerThanBottomRange(Integer value) {
        return value < minValue;
    }

    @Override
    protected boolean isHigherThanTopRange(Integer value) {
        return value > maxValue;
    }

    public static class IntegerUnitStep extends UnitStep<Integer> {
        public IntegerUnitStep(int resourceId, float rescaleRatio) {
            super(resourceId, rescaleRatio);
        }

        @Override
        protected String getFormattedValue(Context context, Integer displayValue) {
            // The int cast truncates, e.g. 150 with ratio 60 gives 2.5 and shows 2.
            int value = (int) (displayValue / getRescaleRatio());
            return context.getString(getResourceId(), value);
        }
    }

    public static class FloatUnitStep extends UnitStep<Integer> {
        public FloatUnitStep(int resourceId, float rescaleRatio) {
            super(resourceId, rescaleRatio);
        }

        @Override
        protected String getFormattedValue(Context context, Integer displayValue) {
            // Keeps the fraction, so 150 with ratio 60 is formatted as 2.5.
            float value = displayValue / getRescaleRatio();
            return context.getString(getResourceId(), value);
        }
    }
}
