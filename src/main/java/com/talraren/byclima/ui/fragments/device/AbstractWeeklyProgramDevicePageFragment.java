/*
 * Shows a device page with a program disc and day-of-week and date labels that follow the current
 * time. reloadData sets the disc's color profile from the weekly program and the thermoregulation
 * mode, then refreshes the date, minute hand and day's events. While the fragment is resumed, a
 * one-thread scheduled executor repeats that refresh, and onPause shuts it down. The refresh is
 * posted to the UI thread because the timer runs on a background thread. Subclasses supply the
 * minute-hand position and can replace the date source and the day's events.
 */
package com.talraren.byclima.ui.fragments.device;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractDevice;
import com.talraren.byclima.model.settings.program.DayOfWeek;
import com.talraren.byclima.model.settings.program.ProgramEvent;
import com.talraren.byclima.model.settings.program.WeeklyProgram;
import com.talraren.byclima.service.ui.ColorUtilities;
import com.talraren.byclima.service.ui.DateUtilities;
import com.talraren.byclima.ui.views.programdisc.ProgramDisc;
import com.talraren.byclima.ui.views.programdisc.TimeProgramDisc;

import java.util.Date;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class AbstractWeeklyProgramDevicePageFragment extends AbstractDevicePageFragment {

	/**
	 * In seconds, used as both the initial delay and the period. The first timed refresh comes 30
	 * seconds after onResume, then every 30 seconds.
	 */
	private static final long TIME_UPDATE_INTERVAL = 30;

	private static final int TIMER_POOL_SIZE = 1;

	private TimeProgramDisc programDisc;

	private TextView dayOfWeekTextView;
	private TextView dateTextView;

	private ScheduledThreadPoolExecutor timeUpdateTimer;

	@Override
	public void onResume() {
		super.onResume();

		/* inizializza il timer della data */
		TimeUpdateRunnable timeUpdateRunnable = new TimeUpdateRunnable();
		timeUpdateTimer = new ScheduledThreadPoolExecutor(TIMER_POOL_SIZE);
		timeUpdateTimer.setKeepAliveTime(60, TimeUnit.SECONDS);
		// Lets even the single core thread stop once it has been idle for the 60 second keep-alive
		// time.
		timeUpdateTimer.allowCoreThreadTimeOut(true);
		timeUpdateTimer.scheduleAtFixedRate(
			timeUpdateRunnable,
			TIME_UPDATE_INTERVAL,
			TIME_UPDATE_INTERVAL,
			TimeUnit.SECONDS
		);
	}

	@Override
	public void onPause() {

		// onResume builds a new executor each time because a shut-down executor cannot be
		// restarted. shutdownNow cancels the pending runs so no refresh fires while paused.
		if (timeUpdateTimer != null) {
			timeUpdateTimer.shutdownNow();
			timeUpdateTimer = null;
		}

		super.onPause();
	}

	@Override
	protected void bindSubviews(View rootView) {
		super.bindSubviews(rootView);
		programDisc = (TimeProgramDisc)rootView.findViewById(R.id.programdisc);
		// Set once when views are bound, from the subclass's value.
		programDisc.setMinuteHandCirclePosition(getMinuteHandCirclePosition());
		dayOfWeekTextView = (TextView)rootView.findViewById(R.id.text_day_of_week);
		dateTextView = (TextView)rootView.findViewById(R.id.text_date);
	}

	@Override
	public void reloadData() {
		super.reloadData();
		reloadDiscColorProfile();
		reloadDiscDate();
	}

	protected final void reloadDiscColorProfile() {
		final AbstractDevice<?> device = getDevice();
		final ColorUtilities.TemperatureColorProfile colorProfile =
			ColorUtilities.getColorProfile((WeeklyProgram) device.getProgram(), device.getTempRegulationSettings().getThermoregulationMode());
		programDisc.setColorProfile(colorProfile);
	}

	protected final void reloadDiscDate() {

		// When detached, getActivity() would return null, so nothing is posted.
		if (!isAdded()) {
			return;
		}

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				final WeeklyProgram weeklyProgram = (WeeklyProgram) getDevice().getProgram();

				// Checked again because the fragment can be detached between posting and running.
				if (AbstractWeeklyProgramDevicePageFragment.this.isAdded()) {
					try {
						final Date date = getCurrentDeviceDate();
						dayOfWeekTextView.setText(DateUtilities.getString(getActivity(), date, DateUtilities.DateStyle.DAY_OF_WEEK));
						// The date label is optional in the layout; the day-of-week label is not
						// checked.
						if (dateTextView != null) {
							dateTextView.setText(DateUtilities.getString(getActivity(), date, DateUtilities.DateStyle.LONG_DATE));
						}
						programDisc.setMinute(date);
						programDisc.setProgramEvents(getProgramEvents(weeklyProgram, date));
						Log.d("WiFi", "disc reloaded");
					}
					catch (Exception e) {
						// On failure the labels and disc keep their previous values.
						Log.w("WiFi", "caught exception reloading disc");
						e.printStackTrace();
					}
				}
			};
		});
	}

	/**
	 * Picks the day's events for the date. If DayOfWeek rejects the date, it returns a set holding
	 * one default ProgramEvent, so the disc never gets an empty set.
	 */
	protected SortedSet<ProgramEvent> getProgramEvents(WeeklyProgram weeklyProgram, Date date) {
		try {
			return weeklyProgram.getProgram(DayOfWeek.getFromDate(date)).getProgramEvents();
		}
		catch (DayOfWeek.InvalidDayOfWeekException e) {
			final SortedSet<ProgramEvent> emptyProgramEvents = new TreeSet<ProgramEvent>();
			emptyProgramEvents.add(new ProgramEvent());
			return emptyProgramEvents;
		}
	}

	/**
	 * Uses the phone's clock; subclasses can override it to use another time.
	 */
	protected Date getCurrentDeviceDate() {
		return new Date();
	}

	protected final ProgramDisc getProgramDisc() {
		return programDisc;
	}

	protected abstract float getMinuteHandCirclePosition();

	private class TimeUpdateRunnable implements Runnable {

		@Override
		public void run() {
			// Exceptions are swallowed because a task that throws under scheduleAtFixedRate stops
			// all its later runs.
			try {
				/* aggiorna solo i componenti dinamici della pagina (data e lancetta) */
				reloadDiscDate();
			}
			catch (Exception e) {}
		}
	}
}
