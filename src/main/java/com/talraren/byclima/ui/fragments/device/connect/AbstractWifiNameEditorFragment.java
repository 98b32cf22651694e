/*
 * Name editor for Wi-Fi devices that also reads and writes the device's remote name through a
 * WiFiUIHelper. reloadData builds the helper, whose hooks call doStartReadingData, doReadData and
 * doSaveRemoteData, and the fragment lifecycle is forwarded to it. The fragment observes the
 * device and copies the remote name into the name field whenever it is notified with
 * OBSERVABLE_REMOTE_NAME. onResume and onPause use the helper without a null check, so reloadData
 * must have built it first; onDestroy does check.
 */
package com.talraren.byclima.ui.fragments.device.connect;

import android.util.Log;

import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.service.wifi.WiFiUIHelper;
import com.talraren.byclima.ui.fragments.device.add.NameEditorFragment;
import com.talraren.byclima.ui.fragments.device.vimarwifi29xx.PopFragmentOnCancelListener;

import java.util.Observable;
import java.util.Observer;

public abstract class AbstractWifiNameEditorFragment extends NameEditorFragment implements Observer {

	/**
	 * Rebuilt on each reloadData and owned by this fragment, which forwards resume, pause and
	 * destroy to it.
	 */
	private WiFiUIHelper wifiUIHelper;	// devo gestire lui i dati remoti	

	protected WiFiUIHelper getWiFiUIHelper() {
		return wifiUIHelper;
	}

	// =================================================================================================================
    // [[ DEVICE
    // =================================================================================================================

	@Override
	protected AbstractWiFiDevice getDevice() {
		return (AbstractWiFiDevice) super.getDevice();
	}

	// =================================================================================================================
    // [[ FRAGMENT CREATION AND INITIALIZATION
    // =================================================================================================================

	@Override
	public void onResume() {
		super.onResume();
		// Observers are attached before the helper resumes and detached after it pauses, so
		// notifications caused by the helper's reads arrive while the fragment is listening.
		addObservers();
		wifiUIHelper.onResume();
	}

	@Override
	public void onPause() {
		wifiUIHelper.onPause();
		deleteObservers();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (wifiUIHelper != null) {
			wifiUIHelper.onDestroy();
		}
		super.onDestroy();
	}

	protected void addObservers() {
		getDevice().addObserver(this);
	}

	protected void deleteObservers() {
		getDevice().deleteObserver(this);
	}

	@Override
	protected void reloadData() {
		// The helper is created before super.reloadData so it already exists for anything the
		// parent's reload triggers.
		wifiUIHelper = new WiFiUIHelper(getActivity(), getDevice()) {

			@Override
			protected void startReadingData() {
				doStartReadingData();
			}

			@Override
			protected void readData() {
				doReadData();
			}

			@Override
			protected void saveData() {
				doSaveRemoteData();
			}
		};
		super.reloadData();
	}

	protected abstract void doSaveRemoteData();

	protected void doStartReadingData() {
		// The load dialog's cancel is handled by a PopFragmentOnCancelListener built for this
		// fragment.
		wifiUIHelper.showLoadProgressDialog(new PopFragmentOnCancelListener(this));		
	}

	protected void doReadData() {
		try {
			AbstractWiFiDevice device = getDevice();
			// The asynchronous request is handed to the helper as a pending command; an
			// AsyncWiFiOperationException is only logged.
			wifiUIHelper.addPendingCommand(device.getRemoteNameAndThermoregulationModeAsync());
		} catch (AbstractWiFiDevice.AsyncWiFiOperationException e) {
			Log.e("WiFi", "WiFiNameEditorFragment:AsyncWiFiOperationException");
		}
	}

	// =================================================================================================================
    // [[ ACTIONS
    // =================================================================================================================

	@Override
	public void commit(boolean fullCommit) {
		// The observer is detached while committing, so an OBSERVABLE_REMOTE_NAME notification
		// raised by the commit does not write back into the name field; it is attached again
		// afterwards.
		deleteObservers();
		super.commit(fullCommit);
		commitRemoteName();
		addObservers();
	}

	protected abstract void commitRemoteName();

	// =================================================================================================================
    // [[ OBSERVER
    // =================================================================================================================

	@Override
	public void update(Observable observable, Object data) {
		// Compared by identity, so only the exact OBSERVABLE_REMOTE_NAME object triggers the
		// update.
		if (data == AbstractWiFiDevice.OBSERVABLE_REMOTE_NAME) {
			setDeviceName(getDevice().getRemoteName());
		}
	}

}
