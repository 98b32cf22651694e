/*
 * Extends the GSM settings editor with an SMS language selector for the 1913 unit. bindSubviews
 * finds the selector, reloadData fills it with every Language and selects the device's current
 * one, and commit stores the chosen Language on the device after the base commit. bindSubviews
 * must run before reloadData or commit, because both use the stored selector.
 */
package com.talraren.byclima.ui.fragments.device.talraren1913;

import android.view.View;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.Language;
import com.talraren.byclima.model.device.impl.talraren1913.Talraren1913Device;
import com.talraren.byclima.ui.adapters.array.AbstractHorizontalListAdapter;
import com.talraren.byclima.ui.fragments.device.GSMSettingsEditorFragment;
import com.talraren.byclima.ui.views.HorizontalList;

public class GSMSettings1913EditorFragment extends GSMSettingsEditorFragment {

    private HorizontalList smsLanguageSelector;

    @Override
    protected Talraren1913Device getDevice() {
        return (Talraren1913Device) super.getDevice();
    }

    @Override
    protected void reloadData() {
        super.reloadData();

        Talraren1913Device device = getDevice();
        smsLanguageSelector.setAdapter(new AbstractHorizontalListAdapter<Language>(getActivity(), Language.values()) {
            @Override
            protected String getStringForItem(Language item) {
                return item.getDisplayName(getContext());
            }
        });
        smsLanguageSelector.setSelectedItem(device.getSmsLanguage());
    }

    @Override
    public void commit(boolean editor) {
        super.commit(editor);
        
        Talraren1913Device device = getDevice();
        // The selection is cast to Language, matching the items given to the adapter in
        // reloadData. No validation is done here.
        device.setSmsLanguage((Language) smsLanguageSelector.getSelectedItem());

    }

    @Override
    protected void bindSubviews(View root) {
        super.bindSubviews(root);

        smsLanguageSelector = (HorizontalList) root.findViewById(R.id.field_sms_language);
    }

    @Override
    protected int getFragmentViewResourceId() {
        return R.layout.fragment_device_gsm_settings_1913;
    }
}
