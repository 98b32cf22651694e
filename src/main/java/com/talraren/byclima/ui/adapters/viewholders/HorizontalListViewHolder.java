/*
 * Caches the label of a list cell: bind stores the holder as the cell's tag, and populate sets the
 * text each time the cell is reused.
 */
package com.talraren.byclima.ui.adapters.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Holds the label of a horizontal-list cell (cell_horizontal_list, cell_calibration).
 */
public class HorizontalListViewHolder {
    private TextView labelTextView;

    public void bind(View cell) {
        labelTextView = cell.findViewById(android.R.id.text1);
        cell.setTag(this);
    }

    public void populate(Context context, String label) {
        labelTextView.setText(label);
    }
}
