/*
 * Allowed/not-allowed picker: true shows the "allowed" string and false the "not allowed" string.
 */
package com.talraren.byclima.ui.adapters.array;

import android.content.Context;

import com.talraren.byclima.R;

public class BooleanAllowedHorizontalListAdapter extends AbstractBooleanHorizontalListAdapter {
    public BooleanAllowedHorizontalListAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getStringForItem(Boolean item) {
        // Unboxes item; the base array holds only false and true, never null.
        return item ? getContext().getString(R.string.selector_boolean_allowed) : getContext().getString(R.string.selector_boolean_notallowed);
    }
}
