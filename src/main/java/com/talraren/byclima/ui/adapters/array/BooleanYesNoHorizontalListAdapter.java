/*
 * Yes/no picker: true shows the "yes" string and false the "no" string.
 */
package com.talraren.byclima.ui.adapters.array;

import android.content.Context;

import com.talraren.byclima.R;

public class BooleanYesNoHorizontalListAdapter extends AbstractBooleanHorizontalListAdapter {
    public BooleanYesNoHorizontalListAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getStringForItem(Boolean item) {
        // Unboxes item; the base array holds only false and true, never null.
        return item ? getContext().getString(R.string.selector_boolean_yes) : getContext().getString(R.string.selector_boolean_no);
    }
}
