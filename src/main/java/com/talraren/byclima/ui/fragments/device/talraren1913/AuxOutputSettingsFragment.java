/*
 * Editor step for the 1913 device's auxiliary output: a label, an enabled flag, the mode
 * (monostable or bistable) and the monostable activation delay, plus the inherited address label.
 * reloadData fills the views from the device's AuxOutputSettings and wires listeners, validate
 * checks both label lengths, commit writes everything back, and the next step is a transmit
 * fragment for AUX_OUTPUT_SETTINGS. The enabled options appear only when the output is on and the
 * installerMode preference is set, and the delay selector appears only for monostable mode.
 */
package com.talraren.byclima.ui.fragments.device.talraren1913;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.device.impl.talraren1913.Talraren1913Device;
import com.talraren.byclima.model.settings.AuxOutputSettings;
import com.talraren.byclima.model.settings.AuxOutputSettings.AuxOutMode;
import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.service.PreferencesUtilities;
import com.talraren.byclima.service.ui.FragmentBuilder;
import com.talraren.byclima.ui.adapters.array.AbstractHorizontalListAdapter;
import com.talraren.byclima.ui.adapters.array.BooleanOnOffHorizontalListAdapter;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.byclima.ui.views.HorizontalList;
import com.talraren.byclima.ui.views.updownselector.AbstractMultiStepSelectorView;
import com.talraren.byclima.ui.views.updownselector.MultiStepTimeSelectorView;

import java.util.SortedMap;
import java.util.TreeMap;

public class AuxOutputSettingsFragment extends AbstractAddrLabelSettingsFragment {
    
    /**
     * Null until bindSubviews runs; getTitle checks it to choose between the typed text and the
     * saved label.
     */
    private EditText labelEditText;
    private HorizontalList enabledSelector;
    /**
     * Shown only when the output is enabled and installerMode is on.
     */
    private LinearLayout enabledLayout;
    private HorizontalList modeSelector;
    private MultiStepTimeSelectorView activationDelaySelector;
    
    @Override
    protected AbstractDeviceEditorFragment createNextFragment(DeviceModel device) {
        return FragmentBuilder.getTransmitFragment(device, CommandType.AUX_OUTPUT_SETTINGS);
    }
    
    @Override
    protected CharSequence getTitle() {
        
        // Fallback order: typed text, then the stored label, then null, which yields the generic
        // aux output title.
        Talraren1913Device device = getDevice();
        String title;
        if (labelEditText != null) {
            title = labelEditText.getText().toString();
        } else if (device != null) {
            title = device.getAuxOutputSettings().getLabel();
        } else {
            title = null;
        }
        return getTitle(getActivity(), title);
    }
    
    @Override
    protected int getFragmentViewResourceId() {
        return R.layout.fragment_settings_aux_output;
    };
    
    @Override
    protected void bindSubviews(View rootView) {
        super.bindSubviews(rootView);

        labelEditText = (EditText) rootView.findViewById(R.id.field_label);
        enabledSelector = (HorizontalList) rootView.findViewById(R.id.field_aux_output);
        enabledLayout = (LinearLayout) rootView.findViewById(R.id.layout_aux_output_enabled);
        modeSelector = (HorizontalList) rootView.findViewById(R.id.field_mode);
        activationDelaySelector = (MultiStepTimeSelectorView) rootView.findViewById(R.id.field_activation_delay);
    }
    
    @Override
    protected void reloadData() {
        super.reloadData();
        
        AuxOutputSettings settings = getDevice().getAuxOutputSettings();
        

        labelEditText.setText(settings.getLabel());
        // The title follows each edit using the untrimmed text; setText above runs before this
        // watcher is added, so it does not trigger it.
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
        // Sets the title once for the loaded label.
        setTitleOnActivity(getTitle());
        
        // Read once per reload and captured by the listener, so a preference change shows up only
        // after the next reloadData.
        final boolean isInstallerMode = PreferencesUtilities.getBoolean(getActivity(), "installerMode", false);
        
        enabledSelector.setAdapter(new BooleanOnOffHorizontalListAdapter(getActivity()));
        enabledSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Both conditions are needed: for example, enabled with installerMode off still
                // hides the layout.
                if ((Boolean) enabledSelector.getSelectedItem() == true && isInstallerMode) {
                    enabledLayout.setVisibility(View.VISIBLE);
                } else {
                    enabledLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        enabledSelector.setSelectedItem(settings.isEnabled());

        modeSelector.setAdapter(new AbstractHorizontalListAdapter<AuxOutMode>(getActivity(), AuxOutMode.values()) {
            @Override
            protected String getStringForItem(AuxOutMode item) {
                // Every mode other than MONOSTABLE gets the bistable label.
                if (item == AuxOutMode.MONOSTABLE) {
                    return getString(R.string.auxoutmode_monostable);
                } else {
                    return getString(R.string.auxoutmode_bistable);
                }
            }
        });
        modeSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The delay selector is shown only for MONOSTABLE and hidden for every other mode.
                if ((AuxOutMode) modeSelector.getSelectedItem() == AuxOutMode.MONOSTABLE) {
                    activationDelaySelector.setVisibility(View.VISIBLE);
                } else {
                    activationDelaySelector.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // The listener is set before this selection, so the stored mode can set the delay
        // selector's initial visibility.
        modeSelector.setSelectedItem(settings.getMode());
        
        // soglie in ms e relativi incrementi
        SortedMap<Integer, Integer> timeSteps = new TreeMap<Integer, Integer>();
        // Unlike the aux input, 100 ms steps stop at 1000 ms: then 1000 ms steps up to 60000 ms,
        // and whole minutes above.
        timeSteps.put(100, 100);
        timeSteps.put(1000, 1000);
        timeSteps.put(60000, 60000);
        
        SortedMap<Integer, AbstractMultiStepSelectorView.UnitStep<Integer>> timeUnitSteps = new TreeMap<Integer, AbstractMultiStepSelectorView.UnitStep<Integer>>();
        // Shown as fractional seconds below 1000 ms (e.g. 500 ms divided by 1000), whole seconds
        // up to 60000 ms, then minutes.
        timeUnitSteps.put(100, new MultiStepTimeSelectorView.FloatUnitStep(R.string.floating_second_template, 1000F));
        timeUnitSteps.put(1000, new MultiStepTimeSelectorView.IntegerUnitStep(R.string.second_template, 1000F));
        timeUnitSteps.put(60000, new MultiStepTimeSelectorView.IntegerUnitStep(R.string.minute_template, 60000F));
        
        // Range is 100 ms to 3600000 ms, i.e. one hour, wider than the aux input delays.
        activationDelaySelector.setRange(100, 3600000);
        activationDelaySelector.setSteps(timeSteps, timeUnitSteps);
        activationDelaySelector.setTitle(R.string.field_aux_output_monostable_activation_delay);
        activationDelaySelector.setValue(settings.getMonostableActivationDelay());
    }
    
    @Override
    public void commit(boolean goingForward) {
        // Super runs first and stores the trimmed address label.
        super.commit(goingForward);

        AuxOutputSettings settings = getDevice().getAuxOutputSettings();
        settings.setLabel(labelEditText.getText().toString().trim());
        settings.setEnabled((Boolean) enabledSelector.getSelectedItem());
        settings.setMode((AuxOutMode) modeSelector.getSelectedItem());
        // The delay is saved whatever the mode, even when its selector is hidden for bistable.
        settings.setMonostableActivationDelay(activationDelaySelector.getValue());
    }
    
    @Override
    public boolean validate(boolean goingForward) {
        
        // The base check runs first and the label check still runs after a failure, so both errors
        // can show at once.
        boolean validate = super.validate(goingForward);
        
        // The short label limit here is separate from the address label's maxlength_label.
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
     * @param label il label inserito (se ancora non inizializzato, utilizzare il valore restituito da {@link AuxOutputSettings#getLabel()}
     */
    public static String getTitle(Context context, CharSequence label) {
        // Null or zero length gives the unnamed title; the text is not trimmed, so spaces alone
        // count as a name.
        if (label != null && label.length() > 0) {
            return context.getString(R.string.settings_aux_output_named, label);
        } else {
            return context.getString(R.string.settings_aux_output);
        }
    }
}
