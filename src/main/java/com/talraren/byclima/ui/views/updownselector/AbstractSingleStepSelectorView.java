/*
 * Adds one fixed step size to the selector; setStep replaces it under the view's lock and
 * refreshes the value text.
 */
package com.talraren.byclima.ui.views.updownselector;

import android.content.Context;
import android.util.AttributeSet;

abstract class AbstractSingleStepSelectorView<T> extends AbstractSelectorView<T> {

    /**
     * Assigned by a subclass's initData from the base constructor, so it must keep no field
     * initializer, which would reset it afterwards.
     */
    protected T step;

    public AbstractSingleStepSelectorView(Context context) {
        super(context);
    }

    public AbstractSingleStepSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStep(T step) {
        synchronized (this) {
            this.step = step;
        }

        updateViews();
    }

}
