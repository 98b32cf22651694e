/*
 * Edits the power-fault alarm settings: an on/off switch plus two time selectors for the
 * activation and deactivation delays, shown only while the alarm is on. reloadData loads values
 * from the device's PowerAlarmsSettings after the base class loads its own fields. commit writes
 * all three back after the base commit, and the next step is the transmit fragment for
 * POWER_ALARMS_SETTINGS. Both delay selectors receive the same range, step and unit tables, so a
 * change to the stepping applies to both.
 */
package com.talraren.byclima.ui.fragments.device.talraren1913;

import android.view.View;
import android.widget.AdapterView;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.model.settings.PowerAlarmsSettings;
import com.talraren.byclima.service.ui.FragmentBuilder;
import com.talraren.byclima.ui.adapters.array.BooleanOnOffHorizontalListAdapter;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.byclima.ui.views.HorizontalList;
import com.talraren.byclima.ui.views.updownselector.AbstractMultiStepSelectorView;
import com.talraren.byclima.ui.views.updownselector.MultiStepTimeSelectorView;

import java.util.SortedMap;
import java.util.TreeMap;

public class PowerAlarmsSettingsFragment extends AbstractAddrLabelSettingsFragment {

    private HorizontalList alarmEnabledSelector;
    private MultiStepTimeSelectorView alarmActivationDelaySelector;
    private MultiStepTimeSelectorView alarmDeactivationDelaySelector;

    @Override
    protected AbstractDeviceEditorFragment createNextFragment(DeviceModel device) {
        // The edited settings are sent as a POWER_ALARMS_SETTINGS command from the step returned
        // here.
        return FragmentBuilder.getTransmitFragment(device, CommandType.POWER_ALARMS_SETTINGS);
    }

    @Override
    protected void bindSubviews(View root) {
        super.bindSubviews(root);

        alarmEnabledSelector = (HorizontalList) root.findViewById(R.id.field_power_fault);
        alarmActivationDelaySelector = (MultiStepTimeSelectorView) root.findViewById(R.id.field_alarm_activation_delay);
        alarmDeactivationDelaySelector = (MultiStepTimeSelectorView) root.findViewById(R.id.field_alarm_deactivation_delay);
    }

    @Override
    protected void reloadData() {
        super.reloadData();

        PowerAlarmsSettings powerAlarmsSettings = getDevice().getPowerAlarmsSettings();

        alarmEnabledSelector.setAdapter(new BooleanOnOffHorizontalListAdapter(getActivity()));
        alarmEnabledSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if ((Boolean) alarmEnabledSelector.getSelectedItem()) {
                    alarmActivationDelaySelector.setVisibility(View.VISIBLE);
                    alarmDeactivationDelaySelector.setVisibility(View.VISIBLE);
                } else {
                    // The delays are hidden but not reset when the alarm is switched off, so
                    // commit still stores their values.
                    alarmActivationDelaySelector.setVisibility(View.GONE);
                    alarmDeactivationDelaySelector.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        alarmEnabledSelector.setSelectedItem(powerAlarmsSettings.isPowerIssueAlert());

        // There are two step entries, keyed 1 and 60, with step sizes 1 and 60. The TreeMap keeps
        // them sorted by key, as the SortedMap parameters require.
        SortedMap<Integer, Integer> steps = new TreeMap<>();
        steps.put(1, 1);
        steps.put(60, 60);

        // The unit table uses the same keys as the step table, pairing 1 with a seconds template
        // and factor 1, and 60 with a minutes template and factor 60. The two maps must be changed
        // together.
        SortedMap<Integer, AbstractMultiStepSelectorView.UnitStep<Integer>> units = new TreeMap<>();
        units.put(1, new MultiStepTimeSelectorView.IntegerUnitStep(R.string.second_template, 1.0f));
        units.put(60, new MultiStepTimeSelectorView.IntegerUnitStep(R.string.minute_template, 60.0f));

        // With a seconds unit at factor 1, the range of 1 to 3600 means delays are in seconds, up
        // to one hour.
        alarmActivationDelaySelector.setRange(1, 3600);
        alarmActivationDelaySelector.setSteps(steps, units);
        alarmActivationDelaySelector.setTitle(R.string.field_power_alarm_activation_delay);
        alarmActivationDelaySelector.setValue(powerAlarmsSettings.getAlarmActivationDelay());

        alarmDeactivationDelaySelector.setRange(1, 3600);
        alarmDeactivationDelaySelector.setSteps(steps, units);
        alarmDeactivationDelaySelector.setTitle(R.string.field_power_alarm_deactivation_delay);
        alarmDeactivationDelaySelector.setValue(powerAlarmsSettings.getAlarmDeactivationDelay());
    }

    @Override
    public void commit(boolean editor) {
        super.commit(editor);

        PowerAlarmsSettings settings = getDevice().getPowerAlarmsSettings();
        settings.setPowerIssueAlert((Boolean) alarmEnabledSelector.getSelectedItem());
        // The values are read straight from the selectors in seconds, the same unit as the 1 to
        // 3600 range set in reloadData.
        settings.setAlarmActivationDelay(alarmActivationDelaySelector.getValue());
        settings.setAlarmDeactivationDelay(alarmDeactivationDelaySelector.getValue());
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.settings_power_alarms);
    }

    @Override
    protected int getFragmentViewResourceId() {
        return R.layout.fragment_settings_power_alarms;
    }
}
