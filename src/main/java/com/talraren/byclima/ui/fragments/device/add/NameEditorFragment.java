/*
 * Wizard page where the user names a new device; it also picks the next wizard page from the
 * device model. The page shows the model value with its type's display name and the model
 * description, and pre-fills the name from the device only while the field is empty. On commit it
 * trims the text into the device, and it validates the text as a device name only when errors are
 * to be shown. It filters its own EditText, dropping any typed or pasted chunk that holds
 * emoji-like characters.
 */
package com.talraren.byclima.ui.fragments.device.add;

import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractDevice;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.service.ValidationUtilities;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.byclima.ui.fragments.device.GSMSettingsEditorFragment;
import com.talraren.byclima.ui.fragments.device.ThermoregulationModeEditorFragment;
import com.talraren.byclima.ui.fragments.device.connect.WiFiThermoregulationModeEditorFragment;
import com.talraren.byclima.ui.fragments.device.talraren1913.GSMSettings1913EditorFragment;

/**
 * A fragment to set the device name.
 * Also, this is like a branch point, from where we eventually go on with the creation wizard.
 */
public class NameEditorFragment extends AbstractDeviceEditorFragment implements InputFilter {

    private EditText nameEditText;
    private TextView modelTextView;
    private TextView descriptionTextView;

    protected EditText getNameEditText() {
        return nameEditText;
    }

    //region AbstractDeviceEditorFragment
    @Override
    protected CharSequence getTitle() {
        return getString(R.string.title_device_name);
    }
    @Override
    protected void bindSubviews(View view) {
        super.bindSubviews(view);

        nameEditText = (EditText) view.findViewById(android.R.id.edit);
        nameEditText.setFilters(new InputFilter[] { this });
        modelTextView = (TextView) view.findViewById(android.R.id.text1);
        descriptionTextView = (TextView) view.findViewById(android.R.id.text2);

    }

    @Override
    protected void reloadData() {
        final AbstractDevice.DeviceDescriptor descriptor = getDevice().getDeviceDescriptor();
        // Formatted with the resources' locale as the model value, a space, then the type's
        // display name.
        modelTextView.setText(String.format(getResources().getConfiguration().locale, "%1$s %2$s",
                descriptor.getModel().getValue(),
                descriptor.getModelType().getDisplayName(getActivity())));
        descriptionTextView.setText(descriptor.getModelDescription(getActivity()));

        // Filling only an empty field keeps what the user typed when the data is reloaded.
        if(nameEditText.getText().toString().isEmpty())
            setDeviceName(getDevice().getName());
    }

    @Override
    public void commit(boolean validate) {
        getDevice().setName(nameEditText.getText().toString().trim());
    }

    @Override
    public boolean validate(boolean showErrors) {
        // With showErrors false this returns true without checking the name.
        return !showErrors || ValidationUtilities.checkDeviceName(getActivity(), nameEditText, getDevice().getId());
    }

    //endregion

    @Override
    protected int getFragmentViewResourceId() {
        return R.layout.fragment_device_name;
    }

    @Override
    protected AbstractDeviceEditorFragment createNextFragment(DeviceModel model) {
        AbstractDeviceEditorFragment fragment = null;
        // Models not listed here leave fragment null.
        switch (model) {
            case TALRAREN_1913:
                fragment = new GSMSettings1913EditorFragment();
                break;
            case TALRAREN_2906:
                fragment = new GSMSettingsEditorFragment();
                break;
            case TALRAREN_2907:
            case TALRAREN_2911:
                fragment = new WiFiThermoregulationModeEditorFragment();
                break;
            case TALRAREN_2955:
                fragment = new ThermoregulationModeEditorFragment();
                break;
        }
        return fragment;
    }

    protected void setDeviceName(final String name)
    {
        // Set the text later, from the edit text's message queue.
        Log.d("WiFi", "Preparing to print name " + name);
        // Posting defers setText to the view's message queue, so the text is set on a later pass
        // of the UI thread rather than inside reloadData.
        nameEditText.post(new Runnable() {
            @Override
            public void run() {
                Log.d("WiFi", "Printing name " + name);
                nameEditText.setText(name);
            }
        });
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; i++) {
            int type = Character.getType(source.charAt(i));
            // A surrogate half or an OTHER_SYMBOL character rejects the whole chunk: returning an
            // empty string discards all of source from start to end, so pasting "Hi" followed by
            // an emoji inserts nothing. Returning null keeps the input unchanged.
            if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                return "";
            }
        }
        return null;
    }

}
