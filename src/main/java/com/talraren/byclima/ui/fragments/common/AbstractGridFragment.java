package com.talraren.byclima.ui.fragments.common;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.talraren.byclima.R;

/**
 * Abstract base class for fragments offering a grid view.<br/>
 * This class does not add any margin on the grid view. Subclasses should do this using a stylesheet on the view.<br/>
 * See {@link #createListAdapter()} and {@link #createOnGridItemClickListener()} for more details.
 *
 */
public abstract class AbstractGridFragment extends AbstractByClimaFragment {

    private GridView gridView;

    @Override
    protected void bindSubviews(View contentView) {
        super.bindSubviews(contentView);
        // Every subclass layout must contain R.id.grid, because onActivityCreated uses gridView
        // without a null check.
        this.gridView = (GridView) contentView.findViewById(R.id.grid);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Adapter and listener are created after the activity exists, so subclasses may use
        // getActivity() inside the factories.
        this.gridView.setAdapter(createListAdapter());
        this.gridView.setOnItemClickListener(createOnGridItemClickListener());
    }

    /**
     * Creates the adapter for the grid items.
     *
     * @return An instance of {@link android.widget.ListAdapter} for the grid.
     */
    protected abstract ListAdapter createListAdapter();

    /**
     * Create an instance of {@link android.widget.AdapterView.OnItemClickListener}.
     *
     * @return An instance of {@link android.widget.AdapterView.OnItemClickListener}.
     */
    protected abstract AdapterView.OnItemClickListener createOnGridItemClickListener();

    protected ListAdapter getGridAdapter() {
        // Returns null until onActivityCreated has set the adapter.
        return gridView.getAdapter();
    }
}
