/*
 * Shows the stored alarm notifications for one WiFi device as a list that is loaded from the
 * database through a loader and refreshed whenever a local broadcast reports an alarm update.
 * reloadData builds a WiFiUIHelper whose read and save hooks do nothing, installs the cursor
 * adapter and wires the delete button. onCreateLoader queries alarms by the device's unique id,
 * and the loader callbacks swap the resulting cursor into that adapter on the UI thread.
 * Committing marks all of the device's alarms as read. onResume, onPause and getListAdapter use
 * fields set in reloadData without a null check, so reloadData must run first.
 */
package com.talraren.byclima.ui.fragments.device.vimarwifi29xx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.service.database.DaoService;
import com.talraren.byclima.service.wifi.WiFiUIHelper;
import com.talraren.byclima.ui.adapters.cursor.AlarmCursorAdapter;
import com.talraren.byclima.ui.adapters.cursor.loader.SQLiteCursorLoader;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;

public class AlarmListWiFi29xxFragment extends AbstractDeviceEditorFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The same id is passed to initLoader and restartLoader, so a requery replaces the one loader
     * instead of adding another.
     */
    protected static final int DEFAULT_LOADER_ID = 0;

    private final BroadcastReceiver databaseOperationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is compared by reference with ALARM_UPDATE, and every other database
            // operation type is ignored.
            if ((DaoService.DatabaseOperationType) intent.getParcelableExtra("com.talraren.byclima.service.database.DaoService.Extras.DatabaseOperationType") == DaoService.DatabaseOperationType.ALARM_UPDATE)
                requery();
        }
    };

    private LocalBroadcastManager localBroadcastManager;
    private ListView listView;
    private ImageButton deleteImageButton;
    private WiFiUIHelper wifiUIHelper;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initLoader reuses a loader already registered under this id, and otherwise calls
        // onCreateLoader.
        getLoaderManager().initLoader(DEFAULT_LOADER_ID, null, this);

        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // The receiver is registered here and removed only in onDestroy, so it stays active across
        // pause and resume.
        localBroadcastManager.registerReceiver(databaseOperationReceiver, new IntentFilter("com.talraren.byclima.service.database.DaoService.Intent.OPERATION"));
    }

    @Override
    public void onDestroy() {
        // This is null when the fragment is destroyed before onActivityCreated ran.
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(databaseOperationReceiver);
        }

        if (wifiUIHelper != null)
            wifiUIHelper.onDestroy();

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        wifiUIHelper.onResume();
    }

    @Override
    public void onPause() {
        wifiUIHelper.onPause();

        super.onPause();
    }

    @Override
    protected AbstractWiFiDevice getDevice() {
        return (AbstractWiFiDevice) super.getDevice();
    }

    /**
     * The cast holds only after reloadData has set the AlarmCursorAdapter on the list.
     */
    public CursorAdapter getListAdapter() {
        return (CursorAdapter) listView.getAdapter();
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.title_notifications_list);
    }

    @Override
    protected void bindSubviews(View rootView) {
        super.bindSubviews(rootView);

        listView = rootView.findViewById(android.R.id.list);
        deleteImageButton = rootView.findViewById(R.id.button_delete);
    }

    @Override
    protected void reloadData() {
        // All three hooks are empty, so this helper only follows the lifecycle calls and never
        // reads from or writes to the device.
        wifiUIHelper = new WiFiUIHelper(getActivity(), getDevice()) {
            @Override
            protected void startReadingData() {
                // do nothing
            }

            @Override
            protected void readData() {
                // do nothing
            }

            @Override
            protected void saveData() {
                // do nothing
            }
        };

        // The notifications language and the measurement unit are read from the device settings
        // once, when the adapter is created.
        listView.setAdapter(new AlarmCursorAdapter(
                getActivity(),
                getDevice().getNetworkSettings().getNotificationsLanguage(),
                getDevice().getSoundAspectSettings().getMeasurementUnit()));

        deleteImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes every stored alarm under this device's unique id.
                DaoService.getInstance(getActivity()).deleteAlarms(
                        getDevice().getNetworkSettings().getUniqueId());
            }
        });
    }

    @Override
    public boolean validate(boolean withDialog) {
        // The fragment has no editable input, so validation always passes.
        return true;
    }

    @Override
    public void commit(boolean callListener) {
        // Committing does not save edits; it marks every alarm of this device as read.
        DaoService.getInstance(getActivity()).setAllAlarmsRead(getDevice().getNetworkSettings().getUniqueId());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return new SQLiteCursorLoader(getActivity()) {
            @Override
            protected SQLiteCursor getCursor(SQLiteDatabase db) {
                // The db argument is unused; the query goes through DaoService keyed by the
                // device's unique id, and its cursor is cast to fit the loader's return type.
                return (SQLiteCursor) DaoService
                        .getInstance(getContext())
                        .getAlarmsCursor(AlarmListWiFi29xxFragment.this.getDevice().getNetworkSettings().getUniqueId());
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // CursorAdapter.swapCursor returns the previous cursor without closing it.
                getListAdapter().swapCursor(cursor);
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Swapping in null empties the list before the loader releases its cursor.
                getListAdapter().swapCursor(null);
            }
        });
    }

    @Override
    protected int getFragmentViewResourceId() {
        return R.layout.fragment_list_notifications;
    }

    @Override
    protected AbstractDeviceEditorFragment createNextFragment(DeviceModel deviceModel) {
        // Returning null means no editor follows this list.
        return null;
    }

    protected final void requery() {
        // The restart is skipped while the fragment is not attached to an activity.
        if (isAdded())
            getLoaderManager().restartLoader(DEFAULT_LOADER_ID, null, this);
    }
}
