package com.talraren.byclima.ui.adapters.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talraren.byclima.model.device.AbstractDevice;
import com.talraren.byclima.model.device.DeviceModel;

/**
 * Holds the views of a cell_device_model cell: the model number with its family name, and the
 * model's description.
 */
public class DeviceModelViewHolder {
    private TextView nameTextView;
    private TextView descriptionTextView;

    public void bind(View cell) {
        nameTextView = cell.findViewById(android.R.id.text1);
        descriptionTextView = cell.findViewById(android.R.id.text2);
        // Adapters get this holder back from a recycled cell through the tag.
        cell.setTag(this);
    }

    /**
     * A model without a descriptor shows its number alone.
     */
    public void populate(Context context, DeviceModel model) {
        try {
            AbstractDevice.DeviceDescriptor descriptor = model.getDescriptor();
            // The model number and family name joined by one space, formatted in the resource
            // configuration's locale.
            nameTextView.setText(String.format(context.getResources().getConfiguration().locale, "%1$s %2$s",
                    model.getValue(), descriptor.getModelType().getDisplayName(context)));
            descriptionTextView.setText(descriptor.getModelDescription(context));
        } catch (DeviceModel.UnsupportedDeviceException e) {
            nameTextView.setText(model.getValue());
            descriptionTextView.setText(null);
        }
    }
}
