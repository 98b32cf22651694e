/*
 * Integer selector that defaults to 0..100 in steps of 1, starting at 50, and compares values
 * directly.
 */
package com.talraren.byclima.ui.views.updownselector;

import android.content.Context;
import android.util.AttributeSet;

abstract class AbstractIntegerSelectorView extends AbstractSingleStepSelectorView<Integer> {

    public AbstractIntegerSelectorView(Context context) {
        super(context);
    }

    public AbstractIntegerSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initData() {
        minValue = 0;
        maxValue = 100;

        step = 1;

        value = 50;
    }

    @Override
    protected boolean isLowerThanBottomRange(Integer value) {
        return value < minValue;
    }

    @Override
    protected boolean isHigherThanTopRange(Integer value) {
        return value > maxValue;
    }

    @Override
    protected boolean canStepUp() {
        return value < maxValue;
    }

    @Override
    protected Integer getNextValue() {
        // The result may pass maxValue, e.g. 98 + 5 = 103, which setValue then clamps to 100.
        return value + step;
    }

    @Override
    protected boolean canStepDown() {
        return value > minValue;
    }

    @Override
    protected Integer getPreviousValue() {
        return value - step;
    }

}
