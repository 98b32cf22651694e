/*
 * Integer selector that formats hours with the singular string resource when the value is exactly
 * 1 and with the plural one otherwise, including 0.
 */
package com.talraren.byclima.ui.views.updownselector;

import android.content.Context;
import android.util.AttributeSet;

import com.talraren.byclima.R;

public class HourSelectorView extends AbstractIntegerSelectorView {

    public HourSelectorView(Context context) {
        super(context);
    }

    public HourSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getFormattedValue(Integer value) {
        return value == 1
            ? getContext().getString(R.string.hour_template, value)
            : getContext().getString(R.string.hour_template_plural, value);
    }
}
