package com.talraren.byclima.ui.fragments.device.add;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.talraren.byclima.Configuration;
import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractDevice;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.ui.activities.device.add.CreateDeviceActivity;
import com.talraren.byclima.ui.activities.device.connect.CreateWiFiDeviceActivity;
import com.talraren.byclima.ui.adapters.viewholders.DeviceModelViewHolder;
import com.talraren.byclima.ui.fragments.common.AbstractGridFragment;

/**
 * Produces a list of available device models, when a new device should be created.
 */
public class ModelChooserFragment extends AbstractGridFragment {

    @Override
    protected int getFragmentViewResourceId() {
        return R.layout.fragment_model_chooser;
    }
    @Override
    protected ListAdapter createListAdapter() {
        // Only models enabled by the configuration are listed.
        DeviceModel[] models = Configuration.getEnabledDeviceModels(getActivity());
        return new DeviceModelAdapter(getActivity(), models);
    }
    @Override
    protected CharSequence getTitle() {
        return getString(R.string.title_device_choose);
    }

    @Override
    protected DeviceModelAdapter getGridAdapter() {
        return (DeviceModelAdapter) super.getGridAdapter();
    }

    @Override
    protected AdapterView.OnItemClickListener createOnGridItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                DeviceModel deviceModel = getGridAdapter().getItem(pos);
                if (deviceModel != null) {
                    try
                    {
                        Intent i;
                        // WiFi models use their specific activity, the others the common one.
                        if(deviceModel.getDescriptor().getTransmissionTechnology() == AbstractDevice.TransmissionTechnology.WIFI)
                        {
                            i = new Intent(getActivity(), CreateWiFiDeviceActivity.class);
                        }
                        else {
                            i = new Intent(getActivity(), CreateDeviceActivity.class);
                        }
                        // The model value is passed as an extra under this key, which the creation
                        // activities read to know the chosen model.
                        i.putExtra("com.talraren.byclima.CreateDeviceActivity.Extra.DEVICE_MODEL", deviceModel.getValue());
                        startActivity(i);
                    }
                    catch(DeviceModel.UnsupportedDeviceException e) {
                        // A model whose descriptor is unsupported is silently ignored and no
                        // activity starts.
                        return;
                    }
                }
            }
        };
    }

    /**
     * An adapter that shows the device mode icon, its name (model) and description.
     */
    private static class DeviceModelAdapter extends ArrayAdapter<DeviceModel> {

        public DeviceModelAdapter(Context context, DeviceModel[] models) {

            // Pass a layout for the item view, and the target TextView resource for the array.
            super(context, R.layout.cell_device_model, android.R.id.text1, models);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Let the base implementation inflate the layout for this view or recycle an old one.
            // Yes, we will use R.id.text1 for the model name.
            final View cellView = super.getView(position, convertView, parent);

            DeviceModelViewHolder holder;
            // A recycled cell may already carry its holder in the tag; otherwise a new one binds
            // to the cell's views.
            if (cellView.getTag() instanceof DeviceModelViewHolder) {
                holder = (DeviceModelViewHolder) cellView.getTag();
            } else {
                holder = new DeviceModelViewHolder();
                holder.bind(cellView);
            }

            // Get the data item.
            final DeviceModel model = getItem(position);

            // Populate views with the specified model data.
            holder.populate(getContext(), model);

            return cellView;
        }
    }
}
