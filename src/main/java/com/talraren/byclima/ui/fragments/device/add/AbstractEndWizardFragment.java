/*
 * Shared base for the wizard's closing pages: it finds the save button when the view is bound and,
 * on each data reload, wires it to commit the edits with validation, save the device and finish,
 * in that order.
 */
package com.talraren.byclima.ui.fragments.device.add;

import android.view.View;
import android.widget.Button;

import com.talraren.byclima.R;
import com.talraren.byclima.ui.fragments.device.transmit.AbstractDeviceTransmitFragment;

/**
 * An abstract fragment for the final steps of Add Device activity wizard.
 */
public abstract class AbstractEndWizardFragment extends AbstractDeviceTransmitFragment {

    private Button saveButton;

    @Override
    protected void bindSubviews(View view) {
        super.bindSubviews(view);

        saveButton = (Button) view.findViewById(R.id.button_save);
    }

    @Override
    protected void reloadData() {
        super.reloadData();

        // Needs bindSubviews to have run first, since saveButton is only assigned there.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit(true);
                save();
                done();
            }
        });
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.title_endwizard);
    }
}
