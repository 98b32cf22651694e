/*
 * Shows the weekly program as a grid of daily programs, coloured by the profile for the program
 * and thermoregulation mode. Tapping a cell opens DailyProgramEditorFragment for that cell's day
 * group, with "pop_on_next" set, so the editor returns to this screen when it finishes. The grid
 * is rebuilt on every reloadData, and the next wizard step depends on the device model.
 */
package com.talraren.byclima.ui.fragments.device.programming;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.settings.program.GroupableDailyProgramInterface;
import com.talraren.byclima.model.settings.program.WeeklyProgram;
import com.talraren.byclima.service.ui.ColorUtilities;
import com.talraren.byclima.ui.adapters.array.DailyProgramAdapter;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.byclima.ui.fragments.device.AbstractModeDeviceEditorFragment;
import com.talraren.byclima.ui.fragments.device.add.SoundEndWizardFragment;
import com.talraren.byclima.ui.fragments.device.connect.WiFiPreNetworkWizardFragment;

public class SimpleWeeklyProgramEditorFragment extends AbstractModeDeviceEditorFragment {

	private GridView gridView;
	private DailyProgramAdapter adapter;
	
	@Override
	protected AbstractDeviceEditorFragment createNextFragment(DeviceModel deviceModel) {
		// Next step after the overview: a sound wizard end for one model, a Wi-Fi pre-network step
		// for two others, and null for every other model.
		switch (deviceModel) {
		case TALRAREN_2955:
			return new SoundEndWizardFragment();
		case TALRAREN_2907:
		case TALRAREN_2911:
			return new WiFiPreNetworkWizardFragment();
		default:
			return null;
		}
	}
	
	@Override
	protected void bindSubviews(View view) {
		super.bindSubviews(view);
		gridView = (GridView) view.findViewById(R.id.grid);
		gridView.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						GroupableDailyProgramInterface dailyProgram = getAdapter().getItem(position);
						openDailyProgramEditor(dailyProgram);
					}
				});
	}
	
	@Override
	protected void reloadData() {
		super.reloadData();
		resetAdapter();
	}
	
	/**
	 * Builds a new adapter with a fresh colour profile each time, so the grid reflects changes
	 * made in the daily editors.
	 */
	protected final void resetAdapter() {
		WeeklyProgram weeklyProgram = (WeeklyProgram) getDevice().getProgram();

		ColorUtilities.TemperatureColorProfile colorProfile = ColorUtilities.getColorProfile(
				weeklyProgram, getDevice().getTempRegulationSettings().getThermoregulationMode());

		adapter = new DailyProgramAdapter(getActivity(), weeklyProgram.getDailyPrograms(), colorProfile);
		gridView.setAdapter(adapter);
	}
	
	protected DailyProgramAdapter getAdapter() {
		return adapter;
	}
	
	protected GridView getGridView() {
		return gridView;
	}
	
	@Override
	public void commit(boolean nextSelected) {
		
	}

	@Override
	public boolean validate(boolean fromUserAction) {
		return true;
	}
	
	@Override
	protected CharSequence getTitle() {
		return getString(R.string.title_programming_overview);
	}

	private void openDailyProgramEditor(GroupableDailyProgramInterface dailyProgram) {
		Bundle args = new Bundle();
		args.putParcelable(DailyProgramEditorFragment.ARG_DAYS, dailyProgram.getDayOfWeekGroup());
		// Makes the opened editor return null from createNextFragment instead of creating another
		// overview.
		args.putBoolean("pop_on_next", true);
		DailyProgramEditorFragment result =	createDailyProgramEditorFragment();
		result.setArguments(args);
		pushEditorFragment(result);
	}

	/**
	 * Overridable factory, so a subclass can open its own daily editor type.
	 */
	protected DailyProgramEditorFragment createDailyProgramEditorFragment() {
		return new DailyProgramEditorFragment();
	}
	
	@Override
	protected int getFragmentViewResourceId() {
		return R.layout.fragment_programming_overview_simple;
	}
		
}
