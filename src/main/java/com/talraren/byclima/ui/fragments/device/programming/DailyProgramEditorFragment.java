/*
 * Edits the daily schedule of a group of days on a program disc and writes it to every day in that
 * group. The group comes from the fragment arguments, or is today's day when none is given.
 * reloadData loads the first day's events into the disc and installs a listener that shows the
 * time buttons, set-point buttons and cancel button while a segment is edited, and hides them when
 * it ends. The set-point buttons commit the edited segment, and the time buttons open a picker in
 * 5-minute steps. commit copies the disc's event map into each day of the group, and
 * createNextFragment chains one editor per remaining day group before moving on.
 */
package com.talraren.byclima.ui.fragments.device.programming;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractDevice;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.settings.SoundAspectSettings;
import com.talraren.byclima.model.settings.program.AbstractProgram;
import com.talraren.byclima.model.settings.program.DailyProgram;
import com.talraren.byclima.model.settings.program.DayOfWeek;
import com.talraren.byclima.model.settings.program.DayOfWeekGroup;
import com.talraren.byclima.model.settings.program.WeeklyProgram;
import com.talraren.byclima.service.MinuteFormatter;
import com.talraren.byclima.service.TemperatureUtilities;
import com.talraren.byclima.service.ui.ColorUtilities;
import com.talraren.byclima.service.ui.DateUtilities;
import com.talraren.byclima.service.ui.UIUtilities;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.byclima.ui.fragments.device.AbstractModeDeviceEditorFragment;
import com.talraren.byclima.ui.fragments.device.programming.wifi.WiFiSimpleWeeklyProgramEditorFragment;
import com.talraren.byclima.ui.views.programdisc.DiscEditingData;
import com.talraren.byclima.ui.views.programdisc.EditableProgramDisc;

import java.util.Arrays;
import java.util.SortedMap;

public class DailyProgramEditorFragment extends AbstractModeDeviceEditorFragment {

	/**
	 * Argument key for the DayOfWeekGroup this fragment edits; loadDays reads it.
	 */
	public static final String ARG_DAYS = "days";
	/**
	 * Argument key for the day groups still to edit after this one; createNextFragment hands the
	 * first to the next editor and passes the rest along.
	 */
	public static final String ARG_NEXT_STEPS_DAYS = "next_steps_days";
	
	private RadioGroup setPointRadioGroup;
	private RadioButton absenceRadioButton;
	private RadioButton economyRadioButton;
	private RadioButton comfortRadioButton;
	private EditableProgramDisc programDisc;
	private ImageButton cancelImageButton;
	private LinearLayout hoursLayout;
	private Button startTimeButton;
	private Button endTimeButton;
	private TextView helpTextView;
	
	/**
	 * Set by loadDays and kept once non-null; reloadData and commit read it without loading it
	 * first.
	 */
	private DayOfWeekGroup days;
	
	/**
	 * Shared by the three set-point radio buttons; each instance holds the type of its button, and
	 * a click assigns that type to the segment being edited on the disc.
	 */
	private class OnSetPointButtonClickListener implements View.OnClickListener {

		private final AbstractProgram.SetPointType setPointType;
		
		public OnSetPointButtonClickListener(AbstractProgram.SetPointType setPointType) {
			this.setPointType = setPointType;
		}
		
		@Override
		public void onClick(View view) {
			programDisc.commitEditingData(setPointType);
		}
		
	}
	
	/**
	 * Resolves the days only once. It uses ARG_DAYS when present, otherwise a group with only the
	 * current day, and Monday if the current date gives no valid day; later calls do nothing
	 * because days is already set.
	 */
	private void loadDays() {
		if (days == null) {
			DayOfWeekGroup result = null;
			Bundle args = getArguments();
			if (args != null) {
				result = args.getParcelable(ARG_DAYS);
			}
			if (result == null) {
				DayOfWeek day;
				try {
					day = DayOfWeek.getFromDate();
				} catch (DayOfWeek.InvalidDayOfWeekException ex) {
					day = DayOfWeek.MONDAY;
				}
				result = new DayOfWeekGroup(day);
			}
			days = result;
		}
	}
	
	/**
	 * Builds the disc and radio button colours from the profile of the weekly program and
	 * thermoregulation mode, and labels each button with its set-point in the device's unit;
	 * onResume calls it so both are refreshed each time the fragment resumes.
	 */
	private void reloadTemperatureColors() {
		AbstractDevice<?> device = getDevice();
		// The cast requires the device program to be a WeeklyProgram; any other type throws
		// ClassCastException here.
		WeeklyProgram weeklyProgram = (WeeklyProgram) device.getProgram();

		ColorUtilities.TemperatureColorProfile colorProfile = ColorUtilities.getColorProfile(
				weeklyProgram, device.getTempRegulationSettings().getThermoregulationMode());

		Drawable absenceDrawable = UIUtilities.getCheckableCircleDrawable(getActivity(), colorProfile.absenceColor);
		Drawable economyDrawable = UIUtilities.getCheckableCircleDrawable(getActivity(), colorProfile.economyColor);
		Drawable comfortDrawable = UIUtilities.getCheckableCircleDrawable(getActivity(), colorProfile.comfortColor);

		programDisc.setColorProfile(colorProfile);
		absenceRadioButton.setBackground(absenceDrawable);
		economyRadioButton.setBackground(economyDrawable);
		comfortRadioButton.setBackground(comfortDrawable);

		SoundAspectSettings settings = device.getSoundAspectSettings();
		SoundAspectSettings.TemperatureMeasurementUnit measurementUnit = settings.getMeasurementUnit();

		float absenceSetPoint = weeklyProgram.getAbsence();
		// Float.MAX_VALUE marks the function as off, Float.MIN_VALUE means antifreeze
		if (absenceSetPoint == Float.MAX_VALUE) {
			absenceRadioButton.setText(R.string.function_off);
		} else {
			// For the antifreeze marker the label shows the program's antifreeze temperature
			// rather than the marker value itself.
			if (absenceSetPoint == Float.MIN_VALUE) {
				absenceSetPoint = weeklyProgram.getAntifreeze();
			}
			absenceRadioButton.setText(TemperatureUtilities.getFormattedTemperature(getActivity(), absenceSetPoint, measurementUnit));
		}

		economyRadioButton.setText(TemperatureUtilities.getFormattedTemperature(
				getActivity(), weeklyProgram.getEconomy(), measurementUnit));
		comfortRadioButton.setText(TemperatureUtilities.getFormattedTemperature(
				getActivity(), weeklyProgram.getComfort(), measurementUnit));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs before the days are read by reloadData and commit in the normal lifecycle.
		loadDays();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		reloadTemperatureColors();
	}
	
	/**
	 * Picks the step after this one. Example: with next groups [B, C] it returns an editor for B
	 * with [C], and that one returns an editor for C with an empty array. With no groups left,
	 * "pop_on_next" decides: when true, null is returned; otherwise a device whose id is -1 gets a
	 * weekly overview, the Wi-Fi variant for two models, and any other id gets null.
	 */
	@Override
	protected AbstractDeviceEditorFragment createNextFragment(DeviceModel deviceModel) {
		boolean pop = false;
		Bundle args = getArguments();
		if (args != null) {
			DayOfWeekGroup[] nextDays =
					args.containsKey(ARG_NEXT_STEPS_DAYS) ?
							(DayOfWeekGroup[]) args.getParcelableArray(ARG_NEXT_STEPS_DAYS) : null;
			if (nextDays != null && nextDays.length > 0) {
				Bundle nextArgs = new Bundle();
				nextArgs.putParcelable(ARG_DAYS, nextDays[0]);
				// copyOfRange drops the first group; with a single element left it yields an empty
				// array, which the next editor handles like having no further groups.
				nextArgs.putParcelableArray(ARG_NEXT_STEPS_DAYS, Arrays.copyOfRange(nextDays, 1, nextDays.length));
				AbstractDeviceEditorFragment result = createNextDailyProgramEditorFragment();
				result.setArguments(nextArgs);
				return result;
			} else {
				// Set to true by SimpleWeeklyProgramEditorFragment when it opens this editor for
				// one group, so that no overview is created here.
				pop = args.getBoolean("pop_on_next");
			}
		}
		if (!pop) {
			if (getDevice().getId() == -1L) {
				if (deviceModel == DeviceModel.TALRAREN_2911 || deviceModel == DeviceModel.TALRAREN_2907) {
					return new WiFiSimpleWeeklyProgramEditorFragment();
				} else {
					return new SimpleWeeklyProgramEditorFragment();
				}
			}
		}
		return null;
	}
	
	/**
	 * Overridable factory for the next editor in the chain, so a subclass can keep the chain in
	 * its own type.
	 */
	protected DailyProgramEditorFragment createNextDailyProgramEditorFragment() {
		return new DailyProgramEditorFragment();
	}
	
	@Override
	protected void bindSubviews(View view) {
		super.bindSubviews(view);
		setPointRadioGroup = (RadioGroup) view.findViewById(R.id.group_setpoint);
		absenceRadioButton =
				(RadioButton) view.findViewById(R.id.radio_absence);
		// A click, not a checked-change, triggers the commit, so tapping the button that is
		// already checked still assigns its set-point.
		absenceRadioButton.setOnClickListener(new OnSetPointButtonClickListener(AbstractProgram.SetPointType.ABSENCE));
		economyRadioButton =
				(RadioButton) view.findViewById(R.id.radio_economy);
		economyRadioButton.setOnClickListener(new OnSetPointButtonClickListener(AbstractProgram.SetPointType.ECONOMY));
		comfortRadioButton =
				(RadioButton) view.findViewById(R.id.radio_comfort);
		comfortRadioButton.setOnClickListener(new OnSetPointButtonClickListener(AbstractProgram.SetPointType.COMFORT));
		
		programDisc = (EditableProgramDisc) view.findViewById(R.id.programdisc);
		View discCenter = view.findViewById(R.id.disc_center);
		// Returning true consumes every touch on the centre view, so no other handler receives it.
		discCenter.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		cancelImageButton = (ImageButton) view.findViewById(R.id.button_cancel);
		cancelImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				programDisc.cancelEditing();
			}
		});
		hoursLayout = (LinearLayout) view.findViewById(R.id.layout_hours);
		startTimeButton = (Button) view.findViewById(R.id.button_start);
		startTimeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: a start minute of 450 gives hour 7 and minute 30 for the picker; the
				// picker returns the minute in 5-minute steps, turned back into minutes of day as
				// hourOfDay * 60 + minute.
				int startMinutes = programDisc.getStartMinute();
				int hour = startMinutes / 60;
				int minutes = startMinutes % 60;
				EventTimePickerDialog timePickerDialog = new EventTimePickerDialog(
						getActivity(),
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
								// Only the start moves; the end is read from the disc at the
								// moment the time is set, not when the dialog opened.
								programDisc.setMinuteInterval(hourOfDay * 60 + minute, programDisc.getEndMinute());
							}
						}, hour, minutes, true);
				timePickerDialog.setTitle(R.string.text_programwheel_start);
				timePickerDialog.show();
			}
		});
		endTimeButton = (Button) view.findViewById(R.id.button_end);
		endTimeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int endMinutes = programDisc.getEndMinute();
				int hour = endMinutes / 60;
				int minutes = endMinutes % 60;
				EventTimePickerDialog timePickerDialog = new EventTimePickerDialog(
						getActivity(),
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
								// Only the end moves; the start is read from the disc when the
								// time is set.
								programDisc.setMinuteInterval(programDisc.getStartMinute(), hourOfDay * 60 + minute);
							}
						}, hour, minutes, true);
				timePickerDialog.setTitle(R.string.text_programwheel_end);
				timePickerDialog.show();
			}
		});
		helpTextView = (TextView) view.findViewById(R.id.text_programwheel_help);
	}
	
	@Override
	protected void reloadData() {
		super.reloadData();
		WeeklyProgram weeklyProgram = (WeeklyProgram) getDevice().getProgram();
		// Only the group's first day is shown, but commit writes the edited events to every day of
		// the group, overwriting any differences between them.
		DailyProgram dailyProgram = weeklyProgram.getProgram(days.daysOfWeek.first());
		
		programDisc.setProgramEvents(dailyProgram.getProgramEvents());
		
		// The listener is replaced on each reloadData call.
		programDisc.setOnDiscEditingListener(new EditableProgramDisc.OnDiscEditingListener() {
			@Override
			public void onDiscEditingStart(DiscEditingData data) {
				// Navigation stays locked for the whole edit; onDiscEditingEnd unlocks it, and
				// unlockNavigation cancels a running edit instead of unlocking directly.
				setNavigationLocked(true);
				helpTextView.setVisibility(View.INVISIBLE);
				startTimeButton.setText(MinuteFormatter.getFormattedMinute(data.getStartMinute()));
				endTimeButton.setText(MinuteFormatter.getFormattedMinute(data.getEndMinute()));
				hoursLayout.setVisibility(View.VISIBLE);
				absenceRadioButton.setEnabled(true);
				economyRadioButton.setEnabled(true);
				comfortRadioButton.setEnabled(true);
				AbstractProgram.SetPointType setPoint = data.getSetPointType();
				// -1 clears the radio group's selection, so a null type leaves no button checked.
				int buttonId = -1;
				if (setPoint != null) {
					switch (setPoint) {
					case ABSENCE:
						buttonId = R.id.radio_absence;
						break;
					case ECONOMY:
						buttonId = R.id.radio_economy;
						break;
					case COMFORT:
						buttonId = R.id.radio_comfort;
						break;
					}
				}
				setPointRadioGroup.check(buttonId);
				cancelImageButton.setVisibility(View.VISIBLE);
				cancelImageButton.setEnabled(true);
			}

			@Override
			public void onDiscEditingEnd() {
				// Hides the edit controls and disables the set-point buttons, reversing
				// onDiscEditingStart, and unlocks navigation last.
				helpTextView.setVisibility(View.VISIBLE);
				hoursLayout.setVisibility(View.INVISIBLE);
				setPointRadioGroup.check(-1);
				absenceRadioButton.setEnabled(false);
				economyRadioButton.setEnabled(false);
				comfortRadioButton.setEnabled(false);
				cancelImageButton.setVisibility(View.GONE);
				cancelImageButton.setEnabled(false);
				setNavigationLocked(false);
			}

			@Override
			public void onDiscEditingCancel() {
				// A cancelled edit restores the same idle layout as a finished one.
				onDiscEditingEnd();
			}
			
			@Override
			public void onMinuteIntervalChange(int startMinute, int endMinute) {
				startTimeButton.setText(MinuteFormatter.getFormattedMinute(startMinute));
				endTimeButton.setText(MinuteFormatter.getFormattedMinute(endMinute));
			}

			@Override
			public void onDiscEditingRejected() {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.validation_title_programdisc_max_events);
				builder.setMessage(R.string.validation_message_programdisc_max_events);
				builder.setNeutralButton(android.R.string.ok, null);
				builder.show();
			}
		});
	}
	
	@Override
	public boolean validate(boolean fromUserAction) {
		return true;
	}
	
	/**
	 * The same map is assigned to each day, so all days in the group end up with identical events.
	 */
	@Override
	public void commit(boolean nextSelected) {
		//Ottiene il mapping di eventi del giorno corrente dal disco di programmazione
		SortedMap<Integer, AbstractProgram.SetPointType> eventsMap = programDisc.getProgramEventsMap();
		//Ottiene il programma settimanale del dispositivo da aggiornare
		WeeklyProgram weeklyProgram = (WeeklyProgram) getDevice().getProgram();
		//Applica l'array di eventi del giorno corrente a tutti i giorni selezionati in DayOfWeekGroup
		for (DayOfWeek day : days.daysOfWeek) {
			DailyProgram dailyProgram = weeklyProgram.getProgram(day);
			dailyProgram.assignProgramEventsFromMap(eventsMap);
		}
	}
	
	@Override
	protected CharSequence getTitle() {
		// Also called here so the title has days even if it is requested before onActivityCreated;
		// a second call changes nothing.
		loadDays();
		return getString(R.string.title_programming_day, DateUtilities.getString(getActivity(), days));
	}
	
	@Override
	public void unlockNavigation() {
		// The null check covers calls made before bindSubviews; while the disc is editing, the
		// edit is cancelled and the superclass unlock is skipped.
		if (programDisc != null && programDisc.isEditing()) {
			programDisc.cancelEditing();
		} else {
			super.unlockNavigation();
		}
	}
	
	@Override
	protected int getFragmentViewResourceId() {
		return R.layout.fragment_daily_program_editor;
	}
	
	@Override
	protected boolean shouldPopFragmentWhenNextIsNull() {
		return true;
	}
	
}
