/*
 * Float selector that does every range check and step at one decimal place, comparing values as
 * integer tenths so that float drift such as 0.1 + 0.2 neither blocks nor skips a step.
 */
package com.talraren.byclima.ui.views.updownselector;

import android.content.Context;
import android.util.AttributeSet;

abstract class AbstractFloatSelectorView extends AbstractSingleStepSelectorView<Float> {

    public AbstractFloatSelectorView(Context context) {
        super(context);
    }

    public AbstractFloatSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initData() {
        minValue = 0f;
        maxValue = 100f;

        step = 1f;

        value = 50f;
    }

    @Override
    protected boolean isLowerThanBottomRange(Float value) {
        return Math.round(value * 10) < Math.round(minValue * 10);
    }

    @Override
    protected boolean isHigherThanTopRange(Float value) {
        return Math.round(value * 10) > Math.round(maxValue * 10);
    }

    @Override
    protected boolean canStepUp() {
        return Math.round(value * 10) < Math.round(maxValue * 10);
    }

    @Override
    protected Float getNextValue() {
        // Rounds the sum to tenths, e.g. 20.5 + 0.5 gives 21.0; a result past maxValue is clamped
        // later by setValue.
        return Math.round((value + step) * 10) / 10f;
    }

    @Override
    protected boolean canStepDown() {
        return Math.round(value * 10) > Math.round(minValue * 10);
    }

    @Override
    protected Float getPreviousValue() {
        return Math.round((value - step) * 10) / 10f;
    }

    @Override
    public Float getValue() {
        return Math.round(value * 10) / 10f;
    }

}
