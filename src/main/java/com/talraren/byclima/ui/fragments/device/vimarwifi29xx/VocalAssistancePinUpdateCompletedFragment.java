/*
 * Final screen of the vocal assistant PIN update. It shows a completion message under the vocal
 * assistant title. As an editor step it commits nothing, always validates and creates no next
 * fragment.
 */
package com.talraren.byclima.ui.fragments.device.vimarwifi29xx;

import android.view.View;
import android.widget.TextView;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;

public class VocalAssistancePinUpdateCompletedFragment extends AbstractDeviceEditorFragment {

    @Override
    public void commit(boolean isTemporary) {

    }

    @Override
    protected AbstractDeviceEditorFragment createNextFragment(DeviceModel deviceModel) {

        // No next editor is created after this screen.
        return null;
    }

    @Override
    protected void reloadData() {

    }

    @Override
    public boolean validate(boolean errorMessageMode) {

        return true;
    }


    @Override
    protected CharSequence getTitle() {

        return this.getString(R.string.settings_vocal_assistant);
    }

    @Override
    protected void bindSubviews(View view) {
        super.bindSubviews(view);

        TextView descriptionTextView = (TextView) view.findViewById(R.id.operation_completed_description_TV);
        // The completion layout is shared with the setup-completed screen, so the PIN-update
        // description is set here in code.
        descriptionTextView.setText(this.getString(R.string.settings_vocal_assistant_pin_update_completed));
    }

    @Override
    protected int getFragmentViewResourceId() {

        return R.layout.fragment_settings_vocal_assistance_completed;
    }
}
