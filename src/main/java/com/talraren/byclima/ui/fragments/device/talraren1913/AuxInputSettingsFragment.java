/*
 * Editor step for the 1913 device's auxiliary input: a label, whether the input raises an alarm,
 * the mode (activate on close or on open), and the alarm activation and deactivation delays, plus
 * the address label inherited from the base class. bindSubviews finds the views, reloadData fills
 * them from the device's AuxInputSettings and wires listeners, validate checks both label lengths,
 * and commit writes every field back. The next step is a transmit fragment for the
 * AUX_INPUT_SETTINGS command, and the screen title follows the label as the user types it.
 */
package com.talraren.byclima.ui.fragments.device.talraren1913;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.device.impl.talraren1913.Talraren1913Device;
import com.talraren.byclima.model.settings.AuxInputSettings;
import com.talraren.byclima.model.settings.AuxInputSettings.AuxInMode;
import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.service.ui.FragmentBuilder;
import com.talraren.byclima.ui.adapters.array.AbstractHorizontalListAdapter;
import com.talraren.byclima.ui.adapters.array.BooleanOnOffHorizontalListAdapter;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.byclima.ui.views.HorizontalList;
import com.talraren.byclima.ui.views.updownselector.AbstractMultiStepSelectorView;
import com.talraren.byclima.ui.views.updownselector.MultiStepTimeSelectorView;

import java.util.SortedMap;
import java.util.TreeMap;

public class AuxInputSettingsFragment extends AbstractAddrLabelSettingsFragment {
    
    /**
     * Null until bindSubviews runs, which getTitle uses to decide whether to read the typed text
     * or the saved label.
     */
    private EditText labelEditText;
    private HorizontalList modeSelector;
    private MultiStepTimeSelectorView alarmActivationDelaySelector;
    private MultiStepTimeSelectorView alarmDeactivationDelaySelector;
    private HorizontalList alarmEnabledSelector;
    /**
     * Container of the delay selectors, shown only while the alarm selector reads on.
     */
    private LinearLayout alarmEnabledLayout;
    
    @Override
    protected AbstractDeviceEditorFragment createNextFragment(DeviceModel device) {
        return FragmentBuilder.getTransmitFragment(device, CommandType.AUX_INPUT_SETTINGS);
    }
    
    @Override
    protected CharSequence getTitle() {

        // Before the views exist the title comes from the stored label; with no device either, the
        // null label gives the generic title.
        Talraren1913Device device = getDevice();
        String title;
        if (labelEditText != null) {
            title = labelEditText.getText().toString();
        } else if (device != null) {
            title = device.getAuxInputSettings().getLabel();
        } else {
            title = null;
        }
        return getTitle(getActivity(), title);
    }
    
    @Override
    protected int getFragmentViewResourceId() {
        return R.layout.fragment_settings_aux_input;
    };
    
    @Override
    protected void bindSubviews(View rootView) {
        super.bindSubviews(rootView);

        labelEditText = (EditText) rootView.findViewById(R.id.field_label);
        alarmEnabledSelector = (HorizontalList) rootView.findViewById(R.id.field_aux_in_alarm);
        alarmEnabledLayout = (LinearLayout) rootView.findViewById(R.id.layout_aux_in_alarm_enabled);
        modeSelector = (HorizontalList) rootView.findViewById(R.id.field_mode);
        alarmActivationDelaySelector = (MultiStepTimeSelectorView) rootView.findViewById(R.id.field_alarm_activation_delay);
        alarmDeactivationDelaySelector = (MultiStepTimeSelectorView) rootView.findViewById(R.id.field_alarm_deactivation_delay);
    }
    
    @Override
    protected void reloadData() {
        // Super runs first, filling the address label fields and setting their installer-mode
        // visibility before this screen's fields.
        super.reloadData();
        
        AuxInputSettings settings = getDevice().getAuxInputSettings();
        
        labelEditText.setText(settings.getLabel());
        // Each keystroke rebuilds the title from the raw untrimmed text, e.g. typing "Pump" gives
        // the named aux input title with "Pump".
        labelEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setTitleOnActivity(getTitle(getActivity(), s));
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void afterTextChanged(Editable s) {}
        });
        // Sets the title once for the loaded label, since setText above ran before the watcher was
        // added and so did not fire it.
        setTitleOnActivity(getTitle());
        
        
        alarmEnabledSelector.setAdapter(new BooleanOnOffHorizontalListAdapter(getActivity()));
        // Registered before the stored flag is selected below, so that initial selection can drive
        // the delay layout's visibility.
        alarmEnabledSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if ((Boolean) alarmEnabledSelector.getSelectedItem() == true) {
                    alarmEnabledLayout.setVisibility(View.VISIBLE);
                } else {
                    alarmEnabledLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        alarmEnabledSelector.setSelectedItem(settings.isAuxInAlarmEnabled());

        modeSelector.setAdapter(new AbstractHorizontalListAdapter<AuxInMode>(getActivity(), AuxInMode.values()) {
            @Override
            protected String getStringForItem(AuxInMode item) {
                // Every mode other than ACTIVATE_ON_CLOSE gets the on-open label.
                if (item == AuxInMode.ACTIVATE_ON_CLOSE) {
                    return getString(R.string.auxinmode_activate_onclose);
                } else {
                    return getString(R.string.auxinmode_activate_onopen);
                }
            }
        });
        modeSelector.setSelectedItem(settings.getMode());
        
        // soglie in ms e relativi incrementi
        SortedMap<Integer, Integer> timeSteps = new TreeMap<Integer, Integer>();
        // From 100 ms the delay moves in 100 ms steps, from 10000 ms in 1000 ms steps, and from
        // 60000 ms in whole minutes.
        timeSteps.put(100, 100);
        timeSteps.put(10000, 1000);
        timeSteps.put(60000, 60000);
        
        SortedMap<Integer, AbstractMultiStepSelectorView.UnitStep<Integer>> timeUnitSteps = new TreeMap<Integer, AbstractMultiStepSelectorView.UnitStep<Integer>>();
        // The same thresholds choose how a value is shown: fractional seconds below 10000 ms,
        // whole seconds up to 60000 ms, then minutes, with 1000 or 60000 as the divisor.
        timeUnitSteps.put(100, new MultiStepTimeSelectorView.FloatUnitStep(R.string.floating_second_template, 1000F));
        timeUnitSteps.put(10000, new MultiStepTimeSelectorView.IntegerUnitStep(R.string.second_template, 1000F));
        timeUnitSteps.put(60000, new MultiStepTimeSelectorView.IntegerUnitStep(R.string.minute_template, 60000F));
        
        // Both delays run from 100 ms to 600000 ms, i.e. 10 minutes, and share the same step and
        // unit maps.
        alarmActivationDelaySelector.setRange(100, 600000);
        alarmActivationDelaySelector.setSteps(timeSteps, timeUnitSteps);
        alarmActivationDelaySelector.setTitle(R.string.field_auxin_alarm_activation_delay);
        alarmActivationDelaySelector.setValue(settings.getAlarmActivationDelay());
        
        alarmDeactivationDelaySelector.setRange(100, 600000);
        alarmDeactivationDelaySelector.setSteps(timeSteps, timeUnitSteps);
        alarmDeactivationDelaySelector.setTitle(R.string.field_auxin_alarm_deactivation_delay);
        alarmDeactivationDelaySelector.setValue(settings.getAlarmDeactivationDelay());
    }
    
    @Override
    public void commit(boolean goingForward) {
        // Super runs first and stores the trimmed address label.
        super.commit(goingForward);

        AuxInputSettings settings = getDevice().getAuxInputSettings();
        settings.setLabel(labelEditText.getText().toString().trim());
        // The delays are written even when the alarm is off and their layout is hidden.
        settings.setAuxInAlarmEnabled((Boolean) alarmEnabledSelector.getSelectedItem());
        settings.setMode((AuxInMode) modeSelector.getSelectedItem());
        settings.setAlarmActivationDelay(alarmActivationDelaySelector.getValue());
        settings.setAlarmDeactivationDelay(alarmDeactivationDelaySelector.getValue());
    }
    
    @Override
    public boolean validate(boolean goingForward) {
        
        // The base check runs first and a failure there does not skip this one, so both fields can
        // show errors; focus ends on the label field if it fails.
        boolean validate = super.validate(goingForward);
        
        // Uses maxlength_short_label, a separate limit from the address label's maxlength_label.
        if (labelEditText.getText().toString().trim().length() > getResources().getInteger(R.integer.maxlength_short_label)) {
            labelEditText.requestFocus();
            labelEditText.setError(getString(R.string.validation_label_length));
            validate = false;
        }
        
        return validate;
    }
    
    // ----
    
    /**
     * Restituisce il titolo da utilizzare per questa schermata di impostazioni.
     * @param context il context da cui leggere le stringhe
     * @param label il label inserito (se ancora non inizializzato, utilizzare il valore restituito da {@link AuxInputSettings#getLabel()}
     */
    public static String getTitle(Context context, CharSequence label) {
        // TextUtils.isEmpty treats null and "" alike, so either gives the unnamed title; a label
        // of only spaces is still treated as a name.
        if (!TextUtils.isEmpty(label)) {
            return context.getString(R.string.settings_aux_input_named, label);
        } else {
            return context.getString(R.string.settings_aux_input);
        }
    }
}
