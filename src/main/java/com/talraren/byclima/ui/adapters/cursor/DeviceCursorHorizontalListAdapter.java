package com.talraren.byclima.ui.adapters.cursor;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

import com.talraren.byclima.R;
import com.talraren.byclima.ui.adapters.viewholders.HorizontalListViewHolder;

/**
 * Device rows shown by name in the cells of a HorizontalList. The items are the cursor itself,
 * moved to the row.
 */
public class DeviceCursorHorizontalListAdapter extends CursorAdapter {

    public DeviceCursorHorizontalListAdapter(Context context) {
        // No cursor yet and no auto-requery: the loader supplies the cursors through swapCursor.
        super(context, null, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.cell_horizontal_list, parent, false);
        // The holder stores itself as the view's tag and bindView casts it back, so every view
        // must come from newView.
        new HorizontalListViewHolder().bind(view);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        HorizontalListViewHolder viewHolder = (HorizontalListViewHolder) view.getTag();
        // Throws IllegalArgumentException when the cursor has no name column.
        viewHolder.populate(context, cursor.getString(cursor.getColumnIndexOrThrow("name")));
    }
}
