/*
 * Lets the user pick an existing Wi-Fi device as the source of a substitution, then continues with
 * the authentication fragment. reloadData attaches an empty cursor adapter to the horizontal list
 * and starts loader 0, whose query asks the DAO for Wi-Fi devices of the edited device's model;
 * the loader callbacks swap the resulting cursor into the adapter on the UI thread. commit turns
 * the selected row into a device object, removes it from the Wi-Fi manager by its network unique
 * id, calls requestReplacement on it and makes it the edited device, also passing it to the host
 * activity when that activity accepts one. validate only checks that at least one candidate row
 * was loaded.
 */
package com.talraren.byclima.ui.fragments.device.connect;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractDevice;
import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.service.database.DaoService;
import com.talraren.byclima.service.wifi.WiFiManager;
import com.talraren.byclima.ui.activities.device.connect.ExternallySettableWiFiDeviceInterface;
import com.talraren.byclima.ui.adapters.cursor.DeviceCursorHorizontalListAdapter;
import com.talraren.byclima.ui.adapters.cursor.loader.SQLiteCursorLoader;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.byclima.ui.views.HorizontalList;
import com.talraren.openvimar.InvalidParametersException;

public class WifiSubstitutionSelectSourceFragment extends AbstractDeviceEditorFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The single loader id this fragment passes to initLoader.
     */
    protected static final int DEFAULT_LOADER_ID = 0;
    private HorizontalList sourceDeviceSelector;
    private CursorAdapter sourceDeviceAdapter;

    @Override
    protected int getFragmentViewResourceId() {
        return R.layout.fragment_device_wifi_substitution_source;
    }

    @Override
    protected AbstractDeviceEditorFragment createNextFragment(DeviceModel model) {
        return new WifiSubstitutionAuthFragment();
    }

    @Override
    protected void bindSubviews(View view) {
        super.bindSubviews(view);
        this.sourceDeviceSelector = (HorizontalList) view.findViewById(R.id.field_substitution_source);
    }

    @Override
    protected void reloadData() {
        // A new adapter is built on every reload and holds no cursor until onLoadFinished swaps
        // one in.
        this.sourceDeviceAdapter = new DeviceCursorHorizontalListAdapter(getActivity());
        this.sourceDeviceSelector.setAdapter(this.sourceDeviceAdapter);
        LoaderManager lm = getLoaderManager();
        // initLoader reuses a loader already registered under this id, so a reload after a
        // configuration change gets the existing cursor instead of creating a new loader.
        lm.initLoader(DEFAULT_LOADER_ID, null, this);
    }

    @Override
    public void commit(boolean next) {
        // The selected item is the adapter's cursor positioned on the chosen row; when it is null,
        // commit leaves the edited device unchanged.
        Cursor sourceDeviceCursor = (Cursor) sourceDeviceSelector.getSelectedItem();
        if (sourceDeviceCursor != null) {
            try {
                // The cast relies on the DAO building a Wi-Fi device from rows of the Wi-Fi device
                // cursor.
                AbstractWiFiDevice sourceDevice = (AbstractWiFiDevice) DaoService.getInstance(this.getActivity())
                        .createDevice(sourceDeviceCursor);
                // The device is removed from the Wi-Fi manager by its network unique id before it
                // is marked for replacement; null is passed as the second argument.
                WiFiManager.getInstance(getActivity())
                        .deleteDevice(sourceDevice.getNetworkSettings().getUniqueId(), null);
                sourceDevice.requestReplacement();
                setDevice(sourceDevice);
            } catch (DeviceModel.UnsupportedDeviceException e) {
                Log.e("WiFi", "WifiSubstitutionSelectSourceFragment.commit() -- UnsupportedDeviceException");
            } catch (InvalidParametersException e) {
                Log.e("WiFi", "WifiSubstitutionSelectSourceFragment.commit() -- InvalidParametersException");
            }
        }
    }

    @Override
    public void setDevice(AbstractDevice<?> device) {
        super.setDevice(device);
        FragmentActivity activity = getActivity();
        // Only an activity implementing this interface is told about the new device; the cast on
        // the next line requires device to be a Wi-Fi device.
        if (activity instanceof ExternallySettableWiFiDeviceInterface) {
            ((ExternallySettableWiFiDeviceInterface) activity).setDevice((AbstractWiFiDevice) device);
        }
    }

    @Override
    public boolean validate(boolean next) {
        // Passes only when the loaded cursor has at least one row; before the loader delivers, the
        // adapter has no cursor, its count is zero and validation fails.
        return sourceDeviceAdapter.getCount() > 0;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.title_device_wifi_substitution);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
        // The swap is posted to the UI thread because the adapter feeds the list view.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                sourceDeviceAdapter.swapCursor(cursor);
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // swapCursor detaches the old cursor without closing it.
                sourceDeviceAdapter.swapCursor(null);
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new SQLiteCursorLoader(getActivity()) {
            @Override
            protected SQLiteCursor getCursor(SQLiteDatabase database) {
                // The query is built from the edited device's model, so getDevice() must already
                // return a device when the loader runs.
                DeviceModel model = getDevice().getDeviceDescriptor().getModel();
                return (SQLiteCursor) DaoService.getInstance(getContext()).getWiFiDevicesCursor(model);
            }
        };
    }

}
