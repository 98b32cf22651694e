/*
 * Integer selector that shows its value through the minute_template string resource, with no
 * singular or plural split; range and stepping come from the integer base.
 */
package com.talraren.byclima.ui.views.updownselector;

import android.content.Context;
import android.util.AttributeSet;

import com.talraren.byclima.R;

public class MinuteSelectorView extends AbstractIntegerSelectorView {

    public MinuteSelectorView(Context context) {
        super(context);
    }

    public MinuteSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getFormattedValue(Integer value) {
        return getContext().getString(R.string.minute_template, value);
    }
}
