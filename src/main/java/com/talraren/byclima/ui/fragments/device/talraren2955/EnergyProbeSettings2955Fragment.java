/*
 * Editor for the Talraren2955 energy probe settings: three probes, each with an on/off switch and
 * a calibration value, plus an overload alarm with an on/off switch and a threshold. bindSubviews
 * looks up the views once. reloadData shows or hides the installer section from a stored
 * preference, attaches on/off adapters whose listeners show a probe's calibration or the alarm
 * threshold only while it is switched on, and then loads the current values. commit copies all
 * eight values back into EnergyProbeSettings whether or not their fields are visible. validate
 * accepts everything, and the next step is always the ENERGY_PROBE_SETTINGS transmit screen.
 */
package com.talraren.byclima.ui.fragments.device.talraren2955;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.device.impl.talraren2955.Talraren2955Device;
import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.model.settings.EnergyProbeSettings;
import com.talraren.byclima.service.PreferencesUtilities;
import com.talraren.byclima.service.ui.FragmentBuilder;
import com.talraren.byclima.ui.adapters.array.BooleanOnOffHorizontalListAdapter;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.byclima.ui.views.CalibrationSelectorView;
import com.talraren.byclima.ui.views.HorizontalList;
import com.talraren.byclima.ui.views.updownselector.EnergySelectorView;

public class EnergyProbeSettings2955Fragment extends AbstractDeviceEditorFragment {

    private HorizontalList probe1EnabledSelector;
    private CalibrationSelectorView probe1CalibrationSelector;
    private HorizontalList probe2EnabledSelector;
    private CalibrationSelectorView probe2CalibrationSelector;
    private HorizontalList probe3EnabledSelector;
    private CalibrationSelectorView probe3CalibrationSelector;
    private HorizontalList alarmEnabledSelector;
    private EnergySelectorView alarmThresholdSelector;

    private ViewGroup installerSettingsLayout;

    @Override
    protected AbstractDeviceEditorFragment createNextFragment(DeviceModel device) {
        // New and saved devices alike go straight to transmitting the energy probe settings.
        return FragmentBuilder.getTransmitFragment(device, CommandType.ENERGY_PROBE_SETTINGS);
    }


    @Override
    protected void bindSubviews(View parent) {
        super.bindSubviews(parent);

        // Container of installer-only fields; reloadData toggles it from the installerMode
        // preference.
        installerSettingsLayout = (ViewGroup) parent.findViewById(R.id.layout_installer);

        probe1EnabledSelector = (HorizontalList) parent.findViewById(R.id.field_probe1_enabled);
        probe1CalibrationSelector = (CalibrationSelectorView) parent.findViewById(R.id.field_probe1_calibration);

        probe2EnabledSelector = (HorizontalList) parent.findViewById(R.id.field_probe2_enabled);
        probe2CalibrationSelector = (CalibrationSelectorView) parent.findViewById(R.id.field_probe2_calibration);

        probe3EnabledSelector = (HorizontalList) parent.findViewById(R.id.field_probe3_enabled);
        probe3CalibrationSelector = (CalibrationSelectorView) parent.findViewById(R.id.field_probe3_calibration);

        alarmEnabledSelector = (HorizontalList) parent.findViewById(R.id.field_overload_alarm_enabled);
        alarmThresholdSelector = (EnergySelectorView) parent.findViewById(R.id.field_overload_threshold);
    }

    @Override
    protected void reloadData() {
        // Settings are read from the device model on each reload, so the fields reflect its
        // current values. The cast assumes a Talraren2955Device.
        EnergyProbeSettings energyProbeSettings = ((Talraren2955Device) getDevice()).getEnergyProbeSettings();

        // A missing preference defaults to false, which hides the installer section.
        boolean installerMode = PreferencesUtilities.getBoolean(getActivity(), "installerMode", false);
        if (installerMode) {
            installerSettingsLayout.setVisibility(View.VISIBLE);
        } else {
            installerSettingsLayout.setVisibility(View.GONE);
        }

        // Probe 1

        probe1EnabledSelector.setAdapter(new BooleanOnOffHorizontalListAdapter(getActivity()));
        // The listener is attached before setSelectedItem. If setting the selection notifies
        // listeners, the calibration field's visibility then matches the loaded value.
        probe1EnabledSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                // The cast assumes the adapter's items are Boolean values; it unboxes the selected
                // item.
                boolean enabled = (boolean) probe1EnabledSelector.getSelectedItem();
                if (enabled) {
                    probe1CalibrationSelector.setVisibility(View.VISIBLE);
                } else {
                    // Hiding the field keeps its value, and commit still saves it.
                    probe1CalibrationSelector.setVisibility(View.GONE);
                }
            }

            // When nothing is selected, the calibration visibility is left as it was.
            @Override public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        probe1EnabledSelector.setSelectedItem(energyProbeSettings.isProbe1Enabled());

        probe1CalibrationSelector.setTitle(R.string.field_probe1_calibration);
        // The loaded calibration is shown even while the probe is off; only visibility depends on
        // the switch.
        probe1CalibrationSelector.setValue(energyProbeSettings.getProbe1Calibration());

        // Probe 2

        probe2EnabledSelector.setAdapter(new BooleanOnOffHorizontalListAdapter(getActivity()));
        // Probe 2 follows the same pattern as probe 1, with its own switch controlling its own
        // calibration field.
        probe2EnabledSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                boolean enabled = (boolean) probe2EnabledSelector.getSelectedItem();
                if (enabled) {
                    probe2CalibrationSelector.setVisibility(View.VISIBLE);
                } else {
                    probe2CalibrationSelector.setVisibility(View.GONE);
                }
            }

            @Override public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        probe2EnabledSelector.setSelectedItem(energyProbeSettings.isProbe2Enabled());

        probe2CalibrationSelector.setTitle(R.string.field_probe2_calibration);
        probe2CalibrationSelector.setValue(energyProbeSettings.getProbe2Calibration());

        // Probe 3

        probe3EnabledSelector.setAdapter(new BooleanOnOffHorizontalListAdapter(getActivity()));
        // Probe 3 repeats the same pattern for its own pair of fields.
        probe3EnabledSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                boolean enabled = (boolean) probe3EnabledSelector.getSelectedItem();
                if (enabled) {
                    probe3CalibrationSelector.setVisibility(View.VISIBLE);
                } else {
                    probe3CalibrationSelector.setVisibility(View.GONE);
                }
            }

            @Override public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        probe3EnabledSelector.setSelectedItem(energyProbeSettings.isProbe3Enabled());

        probe3CalibrationSelector.setTitle(R.string.field_probe3_calibration);
        probe3CalibrationSelector.setValue(energyProbeSettings.getProbe3Calibration());

        // Alarm
        alarmEnabledSelector.setAdapter(new BooleanOnOffHorizontalListAdapter(getActivity()));
        // Here the switch controls the overload threshold field instead of a calibration field.
        alarmEnabledSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                boolean enabled = (boolean) alarmEnabledSelector.getSelectedItem();
                if (enabled) {
                    alarmThresholdSelector.setVisibility(View.VISIBLE);
                } else {
                    alarmThresholdSelector.setVisibility(View.GONE);
                }
            }

            @Override public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        alarmEnabledSelector.setSelectedItem(energyProbeSettings.isOverloadAlarmEnabled());

        // Range and step are set before setValue, so the loaded threshold is applied within the
        // final bounds: 0.0 to 30.0 in 0.1 steps, giving 301 positions.
        alarmThresholdSelector.setRange(0f, 30f);
        alarmThresholdSelector.setStep(.1f);
        alarmThresholdSelector.setTitle(R.string.field_overload_threshold);
        alarmThresholdSelector.setValue(energyProbeSettings.getAlarmThreshold());

    }


    @Override
    public void commit(boolean fieldsInEditMode) {
        EnergyProbeSettings energyProbeSettings = ((Talraren2955Device) getDevice()).getEnergyProbeSettings();

        // Every value is written even when its field is hidden. For example, a disabled probe
        // still keeps the calibration shown in its selector.
        energyProbeSettings.setProbe1Enabled((boolean) probe1EnabledSelector.getSelectedItem());
        energyProbeSettings.setProbe1Calibration(probe1CalibrationSelector.getValue());

        energyProbeSettings.setProbe2Enabled((boolean) probe2EnabledSelector.getSelectedItem());
        energyProbeSettings.setProbe2Calibration(probe2CalibrationSelector.getValue());

        energyProbeSettings.setProbe3Enabled((boolean) probe3EnabledSelector.getSelectedItem());
        energyProbeSettings.setProbe3Calibration(probe3CalibrationSelector.getValue());

        energyProbeSettings.setOverloadAlarmEnabled((boolean) alarmEnabledSelector.getSelectedItem());
        energyProbeSettings.setAlarmThreshold(alarmThresholdSelector.getValue());
    }

    @Override
    public boolean validate(boolean showToast) {
        // No field is checked here, so any combination of values is accepted.
        return true;
    }


    @Override
    protected CharSequence getTitle() {
        // The title comes from a fixed string resource and does not depend on the device.
        return getString(R.string.settings_energy_probe);
    }


    @Override
    protected int getFragmentViewResourceId() {
        return R.layout.fragment_settings_energy_probe_2955;
    }


}
