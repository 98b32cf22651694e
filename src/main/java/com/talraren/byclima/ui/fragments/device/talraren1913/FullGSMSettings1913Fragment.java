/*
 * Adds two 1913-specific rows to the full GSM settings screen: the SMS language and the aux-input
 * alarm switch. reloadData fills both selectors from the device, and commit writes the current
 * selections back after the base class commits its own fields. Toggling the alarm switch also
 * notifies the global alarm listener at once, before any commit. bindSubviews must have run first
 * so that the selector fields are set.
 */
package com.talraren.byclima.ui.fragments.device.talraren1913;

import android.view.View;
import android.widget.AdapterView;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractGSMDevice;
import com.talraren.byclima.model.device.Language;
import com.talraren.byclima.model.device.impl.talraren1913.Talraren1913Device;
import com.talraren.byclima.ui.adapters.array.AbstractHorizontalListAdapter;
import com.talraren.byclima.ui.adapters.array.BooleanOnOffHorizontalListAdapter;
import com.talraren.byclima.ui.fragments.device.settings.AbstractFullGSMSettingsFragment;
import com.talraren.byclima.ui.views.HorizontalList;

public class FullGSMSettings1913Fragment extends AbstractFullGSMSettingsFragment {

    private HorizontalList auxInEnabledSelector;
    private HorizontalList smsLanguageSelector;

    @Override
    protected Talraren1913Device getDevice() {
        return (Talraren1913Device) super.getDevice();
    }

    @Override
    protected void bindSubviews(View root) {
        super.bindSubviews(root);

        auxInEnabledSelector = (HorizontalList) root.findViewById(R.id.field_aux_in_alarm);
        smsLanguageSelector = (HorizontalList) root.findViewById(R.id.field_sms_language);
    }

    @Override
    protected void reloadData() {
        super.reloadData();

        Talraren1913Device device = getDevice();

        // A new adapter is built on every reload, listing every Language constant in declaration
        // order and labelling each with its localized display name.
        smsLanguageSelector.setAdapter(new AbstractHorizontalListAdapter<Language>(getActivity(), Language.values()) {
            @Override
            protected String getStringForItem(Language item) {
                return item.getDisplayName(getContext());
            }
        });
        smsLanguageSelector.setSelectedItem(device.getSmsLanguage());

        auxInEnabledSelector.setAdapter(new BooleanOnOffHorizontalListAdapter(getActivity()));
        // A selection is reported as the AUXIN_ISSUE global alarm setting. With no listener
        // registered, the change stays only in the selector until commit.
        auxInEnabledSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The selector's item is read instead of the position argument i. The cast relies
                // on the on/off adapter set just above yielding Boolean items.
                Boolean enabled = (Boolean) auxInEnabledSelector.getSelectedItem();
                OnGlobalAlarmSettingChangeListener listener = getOnGlobalAlarmSettingsChangeListener();
                if (listener != null) {
                    listener.onGlobalAlarmSettingChanged(AbstractGSMDevice.DeviceAlarm.AUXIN_ISSUE, enabled);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        auxInEnabledSelector.setSelectedItem(device.getAuxInputSettings().isAuxInAlarmEnabled());
    }

    @Override
    public void commit(boolean editor) {
        super.commit(editor);
        
        Talraren1913Device device = getDevice();
        // Both casts rely on the adapters set in reloadData: Language items for the SMS language
        // and Boolean items for the aux-input alarm.
        device.setSmsLanguage((Language) smsLanguageSelector.getSelectedItem());
        device.getAuxInputSettings().setAuxInAlarmEnabled((Boolean) auxInEnabledSelector.getSelectedItem());
    }

    @Override
    protected final int getFragmentViewResourceId() {
        return R.layout.fragment_settings_gsm_header_1913;
    }
}
