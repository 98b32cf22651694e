/*
 * Extends the manual setpoint step with a choice between timed and continuous mode and a duration
 * in hours. reloadData fills a two-state boolean list, shows the hour selector only while timed is
 * selected, and loads mode and duration from the program; commit stores the temperature, the mode
 * and the duration, and the next fragment receives the delay only when the program is in timed
 * mode. Subclasses may lower the hour limit or hide the mode choice.
 */
package com.talraren.byclima.ui.fragments.device.parameters;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talraren.byclima.R;
import com.talraren.byclima.model.settings.program.AbstractProgram;
import com.talraren.byclima.ui.adapters.array.AbstractBooleanHorizontalListAdapter;
import com.talraren.byclima.ui.views.HorizontalList;
import com.talraren.byclima.ui.views.updownselector.HourSelectorView;

public class TimedManualCommandParametersFragment extends ManualCommandParametersFragment {

    private HourSelectorView hourSelectorView;
    private HorizontalList modeSelector;
    private TextView modeSelectorTitle;

    @Override
    protected void bindSubviews(View view) {
        super.bindSubviews(view);
        this.modeSelectorTitle = (TextView) view.findViewById(R.id.field_mode_title);
        this.modeSelector = (HorizontalList) view.findViewById(R.id.field_mode);
        this.hourSelectorView = (HourSelectorView) view.findViewById(R.id.field_delay);
    }

    @Override
    protected void reloadData() {
        super.reloadData();
        AbstractProgram program = getDevice().getProgram();
        // The adapter maps each Boolean item to its label: true gives the timed label and false
        // gives the continuous label.
        this.modeSelector.setAdapter(new AbstractBooleanHorizontalListAdapter(getActivity()) {
            @Override
            protected String getStringForItem(Boolean isTimed) {
                if (isTimed)
                    return getString(R.string.commandmode_timed);
                else
                    return getString(R.string.commandmode_continuous);
            }
        });
        // The listener is attached before the stored mode is selected, so if that selection
        // notifies listeners, the hour selector's visibility already follows it.
        this.modeSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View selectedView, int position, long id) {
                // Reads the list's selected item instead of the position argument; GONE removes
                // the hour selector from the layout in continuous mode.
                Boolean isTimed = (Boolean) modeSelector.getSelectedItem();
                if (isTimed) {
                    hourSelectorView.setVisibility(View.VISIBLE);
                } else {
                    hourSelectorView.setVisibility(View.GONE);
                }
            }
        });
        this.modeSelector.setSelectedItem(program.isTimedManual());
        // Hours run from 1 up to getMaxTimedManualHours, which is 99 unless a subclass overrides
        // it.
        this.hourSelectorView.setRange(1, getMaxTimedManualHours());
        this.hourSelectorView.setTitle(R.string.field_delay);
        this.hourSelectorView.setValue(program.getTimedManualDuration());
    }

    @Override
    public void commit(boolean next) {
        super.commit(next);
        AbstractProgram program = getDevice().getProgram();
        program.setTimedManual((Boolean) this.modeSelector.getSelectedItem());
        // The duration is saved even in continuous mode, so the last chosen hours are kept when
        // the mode is switched; intValue drops any fraction, so 2.0 becomes 2.
        program.setTimedManualDuration(this.hourSelectorView.getValue().intValue());
    }

    @Override
    protected void addNextFragmentArguments(Bundle args) {
        super.addNextFragmentArguments(args);
        // The mode is read from the program as saved by the last commit, not from the list, while
        // the delay value itself is read from the hour selector as it currently stands.
        if (getDevice().getProgram().isTimedManual()) {
            args.putInt("delay", this.hourSelectorView.getValue().intValue());
        }
    }

    @Override
    protected int getFragmentViewResourceId() {
        return R.layout.fragment_parameters_manual_timed;
    }

    /**
     * Upper bound for the hour selector; subclasses override it to allow fewer hours.
     */
    protected int getMaxTimedManualHours() {
        return 99;
    }

    /**
     * Disables and hides the mode list and its title; the hour selector keeps whatever visibility
     * the listener last gave it.
     */
    protected void disableModeSelector() {
        this.modeSelector.setEnabled(false);
        this.modeSelector.setVisibility(View.GONE);
        this.modeSelectorTitle.setVisibility(View.GONE);
    }
}
