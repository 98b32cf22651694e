/*
 * Base for two-choice pickers: fixes the items to false then true, so position 0 is false and
 * position 1 is true.
 */
package com.talraren.byclima.ui.adapters.array;

import android.content.Context;

public abstract class AbstractBooleanHorizontalListAdapter extends AbstractHorizontalListAdapter<Boolean> {
    public AbstractBooleanHorizontalListAdapter(Context context) {
        super(context, new Boolean[]{false, true});
    }
}
