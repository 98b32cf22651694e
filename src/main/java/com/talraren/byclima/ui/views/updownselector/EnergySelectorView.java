/*
 * Float selector that renders its value through the energy_template string resource; range and
 * stepping come from the float base.
 */
package com.talraren.byclima.ui.views.updownselector;

import android.content.Context;
import android.util.AttributeSet;

import com.talraren.byclima.R;

public class EnergySelectorView extends AbstractFloatSelectorView {

    public EnergySelectorView(Context context) {
        super(context);
    }

    public EnergySelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getFormattedValue(Float value) {
        return getContext().getString(R.string.energy_template, value);
    }

}
