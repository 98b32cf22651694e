/*
 * Wizard page offering four ways to split the week for programming: one program for all seven
 * days, workdays plus weekend, Monday to Saturday plus Sunday, or each day separately. Each button
 * first loads a default program preset into the device's program for its day groups. It then
 * pushes a chain of daily program editors, one per group. The icon shows cooling when the device's
 * thermoregulation mode is cooling and heating otherwise.
 */
package com.talraren.byclima.ui.fragments.device.add;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.talraren.byclima.R;
import com.talraren.byclima.model.settings.TempRegulationSettings;
import com.talraren.byclima.model.settings.program.DayOfWeek;
import com.talraren.byclima.model.settings.program.DayOfWeekGroup;
import com.talraren.byclima.ui.fragments.device.AbstractButtonListFragment;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.byclima.ui.fragments.device.programming.DailyProgramEditorFragment;

import java.util.Arrays;

/**
 * Allows to choose programming type to be set on the device.
 */
public class ProgrammingTypeFragment extends AbstractButtonListFragment {

	private ImageView currentModeImageView;
	
	@Override
	protected void bindSubviews(View rootView) {
		super.bindSubviews(rootView);
		currentModeImageView = (ImageView)rootView.findViewById(R.id.image_mode);
	}

	@Override
	protected void reloadData() {

		addButton(R.string.programmingtype_single, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DayOfWeekGroup days = new DayOfWeekGroup(DayOfWeek.MONDAY, DayOfWeek.TUESDAY, DayOfWeek.WEDNESDAY,  DayOfWeek.THURSDAY,  DayOfWeek.FRIDAY,  DayOfWeek.SATURDAY,  DayOfWeek.SUNDAY);
				// The preset gets the single seven-day group and null as second group, and the
				// editor chain has just one step.
				getDevice().getDefaults().setProgramPreset(getDevice().getProgram(), days, null);
				openProgramEditor(days);
			}
		});
		
		addButton(R.string.programmingtype_workday_weekend, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DayOfWeekGroup weekday = new DayOfWeekGroup(DayOfWeek.MONDAY, DayOfWeek.TUESDAY, DayOfWeek.WEDNESDAY,  DayOfWeek.THURSDAY,  DayOfWeek.FRIDAY);
				DayOfWeekGroup weekend = new DayOfWeekGroup(DayOfWeek.SATURDAY, DayOfWeek.SUNDAY);
				getDevice().getDefaults().setProgramPreset(getDevice().getProgram(), weekday, weekend);
				openProgramEditor(weekday, weekend);
			}
		});
		
		addButton(R.string.programmingtype_sunday, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DayOfWeekGroup weekday = new DayOfWeekGroup(DayOfWeek.MONDAY, DayOfWeek.TUESDAY, DayOfWeek.WEDNESDAY,  DayOfWeek.THURSDAY,  DayOfWeek.FRIDAY,  DayOfWeek.SATURDAY);
				DayOfWeekGroup weekend = new DayOfWeekGroup(DayOfWeek.SUNDAY);
				getDevice().getDefaults().setProgramPreset(getDevice().getProgram(), weekday, weekend);
				openProgramEditor(weekday, weekend);
			}
		});
		
		addButton(R.string.programmingtype_all, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DayOfWeekGroup allWeek = new DayOfWeekGroup(DayOfWeek.MONDAY, DayOfWeek.TUESDAY, DayOfWeek.WEDNESDAY,  DayOfWeek.THURSDAY,  DayOfWeek.FRIDAY,  DayOfWeek.SATURDAY,  DayOfWeek.SUNDAY);
				getDevice().getDefaults().setProgramPreset(getDevice().getProgram(), allWeek, null);
				// The preset is set for the whole week as one group, yet seven single-day groups
				// are passed, so the editor opens on Monday and queues Tuesday to Sunday as six
				// further steps.
				openProgramEditor(new DayOfWeekGroup(DayOfWeek.MONDAY), new DayOfWeekGroup(DayOfWeek.TUESDAY),
						new DayOfWeekGroup(DayOfWeek.WEDNESDAY), new DayOfWeekGroup(DayOfWeek.THURSDAY),
						new DayOfWeekGroup(DayOfWeek.FRIDAY), new DayOfWeekGroup(DayOfWeek.SATURDAY),
						new DayOfWeekGroup(DayOfWeek.SUNDAY));
			}
		});
		if (getDevice().getTempRegulationSettings().getThermoregulationMode() == TempRegulationSettings.ThermoregulationType.COOLING) {
			currentModeImageView.setImageResource(R.drawable.icon_mode_cooling_active);
		} else {
			currentModeImageView.setImageResource(R.drawable.icon_mode_heating_active);
		}
	}

	@Override
	protected CharSequence getTitle() {
		return getString(R.string.title_programming_type);
	}

    /**
     * Splits the groups into the one shown now and the ones still to come. For workday/weekend,
     * days holds Monday to Friday and next_steps_days holds only the weekend group;
     * next_steps_days is an empty array when just one group is given. Called with no groups it
     * pushes nothing.
     */
    private void openProgramEditor(DayOfWeekGroup ... days) {

        // Pass one day to display as fragment arguments.
        Bundle args = new Bundle();
        if (days.length > 0) {
            args.putParcelable("days", days[0]);
            args.putParcelableArray("next_steps_days", Arrays.copyOfRange(days, 1, days.length));

            // Transition to the next step.
            AbstractDeviceEditorFragment programEditor = createDailyProgramEditorFragment();
            programEditor.setArguments(args);
            pushEditorFragment(programEditor);
        }
    }

    /**
     * Protected factory; a subclass can override it to push a different DailyProgramEditorFragment
     * while reusing the chain set up here.
     */
    protected DailyProgramEditorFragment createDailyProgramEditorFragment() {
        return new DailyProgramEditorFragment();
    }

    @Override
    protected int getFragmentViewResourceId() {
        return R.layout.fragment_programming_type;
    }
}
