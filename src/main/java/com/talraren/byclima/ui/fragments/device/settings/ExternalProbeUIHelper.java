/*
 * Keeps a view's external probe controls in step with a device's ExternalProbeSettings.
 * bindSubviews must run first to look up the four views, and then reloadData fills them from the
 * device and wires the mode listener. commit later writes the chosen values back into the same
 * settings object. The probe limit alarm title and selector may be missing from the layout, so
 * every use of them is null-checked. The post methods queue a single value change through
 * View.post, which runs it on the UI thread.
 */
package com.talraren.byclima.ui.fragments.device.settings;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractDevice;
import com.talraren.byclima.model.settings.ExternalProbeSettings;
import com.talraren.byclima.model.settings.SoundAspectSettings;
import com.talraren.byclima.ui.adapters.array.AbstractHorizontalListAdapter;
import com.talraren.byclima.ui.adapters.array.BooleanOnOffHorizontalListAdapter;
import com.talraren.byclima.ui.views.HorizontalList;
import com.talraren.byclima.ui.views.updownselector.TemperatureSelectorView;

/**
 * Helper which manages the external probe settings interface.
 */
public class ExternalProbeUIHelper
{
	/**
	 * The probe selector and the limit selector are used without null checks, so any layout passed
	 * to bindSubviews must contain both.
	 */
	private HorizontalList		externalProbeSelector;
	private TemperatureSelectorView	limitSelector;
    /**
     * May be null when the layout has no probe limit alarm row.
     */
    private TextView tempProbeLimitAlarmTitle;
    private HorizontalList tempProbeLimitAlarmSelector;


	public void bindSubviews(View view)
	{
		// Bind subviews.
		externalProbeSelector = (HorizontalList)view.findViewById(R.id.field_external_probe);
		limitSelector = (TemperatureSelectorView)view.findViewById(R.id.field_limit);
		tempProbeLimitAlarmTitle = (TextView)view.findViewById(R.id.fieldtitle_probe_limit_alarm);
		tempProbeLimitAlarmSelector = (HorizontalList)view.findViewById(R.id.field_probe_limit_alarm);


	}


	public void reloadData(final Context context, final AbstractDevice<?> device)
	{
		// Extract data.
		final ExternalProbeSettings externalProbeSettings = device.getExternalProbeSettings();
		final ExternalProbeSettings.ExternalProbe externalProbe = externalProbeSettings.getExternalProbe();
		
		// Fill external probe.
        externalProbeSelector.setAdapter(
				new AbstractHorizontalListAdapter<ExternalProbeSettings.ExternalProbe>(
						context,
						ExternalProbeSettings.ExternalProbe.values()) {
					@Override
					protected String getStringForItem(ExternalProbeSettings.ExternalProbe item)
					{
						// Maps each mode to its label. Any value other than the three named ones
						// shows the "off" text.
						switch (item)
						{
							case VISUALIZATION:
								return context.getString(R.string.externalprobe_visualization);
							case REGULATION:
								return context.getString(R.string.externalprobe_regulation);
							case LIMIT:
								return context.getString(R.string.externalprobe_limit);
							default:
								return context.getString(R.string.externalprobe_off);
						}
					}
				});
        externalProbeSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the selection from the selector itself rather than from the position
                // argument. LIMIT shows the limit selector and the alarm row, and every other mode
                // hides all three.
                if ((ExternalProbeSettings.ExternalProbe) externalProbeSelector.getSelectedItem()
                        == ExternalProbeSettings.ExternalProbe.LIMIT) {
                    limitSelector.setVisibility(View.VISIBLE);
                    if (tempProbeLimitAlarmTitle != null) {
                        tempProbeLimitAlarmTitle.setVisibility(View.VISIBLE);
                    }
                    if (tempProbeLimitAlarmSelector != null) {
                        tempProbeLimitAlarmSelector.setVisibility(View.VISIBLE);
                    }
                } else {
                    limitSelector.setVisibility(View.GONE);
                    if (tempProbeLimitAlarmTitle != null) {
                        tempProbeLimitAlarmTitle.setVisibility(View.GONE);
                    }
                    if (tempProbeLimitAlarmSelector != null) {
                        tempProbeLimitAlarmSelector.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
		// Restores the stored mode after the listener is attached.
		externalProbeSelector.setSelectedItem(externalProbe);

		
		// Set limit units.
		limitSelector.setMeasurementUnit(device.getSoundAspectSettings().getMeasurementUnit());
		
		// Set limit range.
		limitSelector.setRange(30.0f, 50.0f);
		// With a range of 30 to 50 and a step of 0.1, the limit moves through 200 increments.
		limitSelector.setStep(.1f);
		
		// Set limit title.
		limitSelector.setTitle(R.string.field_limit);
		
		// Fill limit.
		limitSelector.setValue(externalProbeSettings.getLimitation());

		// Set if limit threshold is showed
		if (externalProbe == ExternalProbeSettings.ExternalProbe.LIMIT) {
		    // The visibility is set here directly from the stored mode, but this block covers only
		    // the alarm title and selector.
		    if (tempProbeLimitAlarmTitle != null) {
                tempProbeLimitAlarmTitle.setVisibility(View.VISIBLE);
            }
		    if (tempProbeLimitAlarmSelector != null) {
                tempProbeLimitAlarmSelector.setVisibility(View.VISIBLE);
            }
		} else {
		    if (tempProbeLimitAlarmTitle != null) {
                tempProbeLimitAlarmTitle.setVisibility(View.GONE);
            }
		    if (tempProbeLimitAlarmSelector != null) {
                tempProbeLimitAlarmSelector.setVisibility(View.GONE);
            }
        }

        // Fill external Temperature Probe Limit Alarm
        if (tempProbeLimitAlarmSelector != null) {
            // A new Boolean on/off adapter is installed on each reload, and the stored flag is
            // then selected.
            tempProbeLimitAlarmSelector.setAdapter(new BooleanOnOffHorizontalListAdapter(context));
            tempProbeLimitAlarmSelector.setSelectedItem(externalProbeSettings.isTemperatureProbeLimitAlarm());
        }
	}
	
	public void commit(AbstractDevice<?> device)
	{
		// Extract data.
		final ExternalProbeSettings externalProbeSettings = device.getExternalProbeSettings();
		
		// External probe.
		externalProbeSettings.setExternalProbe(
				(ExternalProbeSettings.ExternalProbe)externalProbeSelector.getSelectedItem());
		
		// Limit.
		externalProbeSettings.setLimitation(
				limitSelector.getValue());

		// Temperature Probe Limit Alarm.
		if (tempProbeLimitAlarmSelector != null) {
		    // The on/off adapter holds Boolean items, so the cast matches what reloadData put in.
		    // The flag is left unchanged when the row is absent.
		    externalProbeSettings.setTemperatureProbeLimitAlarm((Boolean)tempProbeLimitAlarmSelector.getSelectedItem());
        }

	}
	
	
	// Measurement unit.
	
	public void refreshMeasurementUnit(SoundAspectSettings.TemperatureMeasurementUnit measurementUnit)
	{
		// Only the limit selector shows a unit, so it is the only view that needs refreshing.
		limitSelector.setMeasurementUnit(measurementUnit);
	}


	public void postExternalProbe(final ExternalProbeSettings.ExternalProbe externalProbe)
	{
		// Deferred with post, so the selection is applied on the UI thread after work already
		// queued for that view.
		externalProbeSelector.post(new Runnable() {
			@Override
			public void run()
			{
				externalProbeSelector.setSelectedItem(externalProbe);
			}
		});
	}
	
	public void postLimitation(final float limitation)
	{
		limitSelector.post(new Runnable() {
			@Override
			public void run()
			{
				limitSelector.setValue(limitation);
			}
		});
	}

	public void postTemperatureProbeLimitAlarm(final boolean temperatureProbeLimitAlarm)
	{
	    // Does nothing at all when the layout has no alarm selector.
	    if (tempProbeLimitAlarmSelector != null) {
            tempProbeLimitAlarmSelector.post(new Runnable() {
                @Override
                public void run() {
                    tempProbeLimitAlarmSelector.setSelectedItem(temperatureProbeLimitAlarm);
                }
            });
        }
	}


}
