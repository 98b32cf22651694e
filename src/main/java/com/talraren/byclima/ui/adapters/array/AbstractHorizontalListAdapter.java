/*
 * Array adapter for horizontal choice lists. It draws each item through a view holder, using
 * display text that the subclass supplies for each item. ArrayAdapter inflates rows from the given
 * layout, and the holder is reused when a recycled row already carries one as its tag.
 */
package com.talraren.byclima.ui.adapters.array;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talraren.byclima.R;
import com.talraren.byclima.ui.adapters.viewholders.HorizontalListViewHolder;

public abstract class AbstractHorizontalListAdapter<T> extends ArrayAdapter<T> {

    public AbstractHorizontalListAdapter(Context context, T[] items) {
        this(context, R.layout.cell_horizontal_list, items);
    }

    protected AbstractHorizontalListAdapter(Context context, @LayoutRes int layoutResId, T[] items) {
        // android.R.id.text1 tells ArrayAdapter which TextView in the layout to fill with the
        // item's toString() before the holder is populated.
        super(context, layoutResId, android.R.id.text1, items);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        HorizontalListViewHolder viewHolder;

        // A recycled row is reused only if its tag is already this holder type; otherwise it goes
        // through super.getView, which inflates a row or reuses convertView.
        if (convertView != null && convertView.getTag() instanceof HorizontalListViewHolder) {
            viewHolder = (HorizontalListViewHolder) convertView.getTag();
        } else {
            convertView = super.getView(position, convertView, parent);
            viewHolder = new HorizontalListViewHolder();
            viewHolder.bind(convertView);
        }

        T item = getItem(position);

        // The text shown comes from the subclass through getStringForItem, not from the item's
        // toString().
        viewHolder.populate(getContext(), getStringForItem(item));

        return convertView;
    }

    protected abstract String getStringForItem(T item);
}
