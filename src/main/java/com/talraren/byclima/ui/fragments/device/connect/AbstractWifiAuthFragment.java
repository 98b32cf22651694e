/*
 * Drives the PIN step of connecting a Wi-Fi device: the user types a PIN, and the next button
 * fills the device's ServerInfo with a search id and mode from the subclass, stores the PIN,
 * registers the device with the WiFiManager singleton and starts communication behind a cancelable
 * progress dialog. An AuthWiFiListener, attached to the manager under the search id, receives the
 * callbacks and ends each attempt in one of three ways. Registration pushes the next editor
 * fragment, a device already in the database pushes an ExistingDeviceFragment, and a failure shows
 * a troubleshooting message and tears the connection down. The fragment and its listener share
 * progressDialog, authListener and connectionInitialized, and dismiss() is the step that detaches
 * the listener and closes the dialog.
 */
package com.talraren.byclima.ui.fragments.device.connect;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.model.settings.NetworkSettings;
import com.talraren.byclima.service.ValidationUtilities;
import com.talraren.byclima.service.database.DaoService;
import com.talraren.byclima.service.wifi.SimpleWifiListener;
import com.talraren.byclima.service.wifi.WiFiManager;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.openvimar.Constants;
import com.talraren.openvimar.InvalidParametersException;
import com.talraren.openvimar.ServerInfo;

public abstract class AbstractWifiAuthFragment extends AbstractDeviceEditorFragment {

	private EditText pinEditText;
	private ProgressDialog progressDialog;
	private View instructionsLayout;
	private TextView troubleshootingTextView;
	/**
	 * Set only from startCommunication's result in searchAndConnect and cleared in
	 * stopCommunication, so the teardown there runs at most once per started attempt.
	 */
	private boolean connectionInitialized = false; 
	/**
	 * Holds the listener of the latest attempt so onDestroy can cancel it while its dialog is
	 * still showing; each press of the next button replaces it.
	 */
	private AuthWiFiListener authListener;

    // =================================================================================================================
    // [[ DEVICE
    // =================================================================================================================

	@Override
	protected AbstractWiFiDevice getDevice() {
		// The cast assumes the editor was given an AbstractWiFiDevice; any other device type
		// throws ClassCastException here and in every caller.
		return (AbstractWiFiDevice) super.getDevice();
	}

	// =================================================================================================================
    // [[ FRAGMENT CREATION AND INITIALIZATION
    // =================================================================================================================

	@Override
	protected int getFragmentViewResourceId() {
		return R.layout.fragment_device_wifi_auth;
	}

	@Override
	protected CharSequence getTitle() {
		return getString(R.string.title_device_wifi_connect);
	}

	protected EditText getPinEditText() {
		return pinEditText;
	}

	@Override
	protected void bindSubviews(View fragmentView) {
		super.bindSubviews(fragmentView);

		getNextImageButton()    .setImageResource(R.drawable.icon_transmit);
		pinEditText             = (EditText) fragmentView.findViewById(R.id.field_pin);
		instructionsLayout      = fragmentView.findViewById(R.id.layout_instructions);
		troubleshootingTextView = (TextView)fragmentView.findViewById(R.id.layout_troubleshooting);
	}

	@Override
	protected void reloadData() {
		// nothing to reload
	}

	@Override
	public void onResume() {
		super.onResume();
		// fermo le comunicazioni e azzero l'id univoco
		try {
			// An InvalidParametersException from the manager is swallowed so that the id below is
			// still cleared.
			WiFiManager manager = WiFiManager.getInstance(getActivity());
			manager.stopAllCommunications();
			manager.deleteDevice(getDevice().getNetworkSettings().getUniqueId(), null);
		} catch (InvalidParametersException e) {
		}
		// The unique id is cleared in both NetworkSettings and ServerInfo, so the next press of
		// the next button sees a null id and configures a fresh search through
		// configureServerInfo.
		getDevice().getNetworkSettings().setUniqueId(null);
		getDevice().getNetworkSettings().getServerInfo().setUniqueID(null);
	}

	@Override
	public void onDestroy() {
		// Stop a still-running PIN check and dismiss the dialog here so neither outlives the fragment.
		if (progressDialog != null && progressDialog.isShowing() && authListener != null) {
			authListener.onCancel(progressDialog);
		}
		dismissProgressDialog();
		super.onDestroy();
	}

	@Override
	public boolean validate(boolean fullValidation) {
		// A partial validation always passes; only a full validation checks the PIN field with
		// ValidationUtilities.checkPin.
		return !fullValidation || ValidationUtilities.checkPin(getActivity(), pinEditText);
	}

	@Override
	public void commit(boolean fullCommit) {
		// The trimmed PIN goes into both the ServerInfo and the NetworkSettings so both copies
		// match; for example " 1234 " is stored as "1234".
		String pin = pinEditText.getText().toString().trim();
		NetworkSettings networkSettings = getDevice().getNetworkSettings();
		networkSettings.getServerInfo().setPassword(pin);
		networkSettings.setPassword(pin);
	}

	@Override
	protected View.OnClickListener createNextButtonOnClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (validate(true)) {
					// preparo searchmode, searchuniqueid e password
					ServerInfo serverInfo = getDevice().getNetworkSettings().getServerInfo();
					// The search id and mode come from the subclass only when no id is set yet, as
					// after onResume has cleared it; otherwise the id already in the ServerInfo is
					// reused.
					if (serverInfo.getUniqueID() == null) {
						configureServerInfo(serverInfo);
						// allineo
						getDevice().getNetworkSettings().setServerInfo(serverInfo);
					}

					// Runs after the ServerInfo is configured so the PIN is written into the same
					// ServerInfo that searchAndConnect passes to the manager.
					commit(true);

					// mostro il progress dialog e creo lo splash listener
					AuthWiFiListener splashScreenListener = createAuthWiFiListener(serverInfo.getUniqueID());
					authListener = splashScreenListener;
					// The dialog is indeterminate and cancelable, with the listener as its cancel
					// listener, so backing out of it calls onCancel, which stops communication and
					// removes the dialog.
					progressDialog = ProgressDialog.show(
						getActivity(),
						null,
						getResources().getString(R.string.progress_wifi_pin_check),
						true,
						true,
						splashScreenListener);

					// connect
					searchAndConnect(splashScreenListener);
				}
			}
		};
	}

	protected AuthWiFiListener createAuthWiFiListener(String searchUniqueID) {
		return new AuthWiFiListener(searchUniqueID);
	}

	/**
	 * The order is: create the device in the manager from the ServerInfo and product tag, register
	 * the model, attach the listener under the id, then start communication, so the listener is
	 * already attached when communication starts; on InvalidParametersException only a log line is
	 * written.
	 */
	private void searchAndConnect(AuthWiFiListener listener) {
		try {
			AbstractWiFiDevice device = getDevice();
			WiFiManager manager = WiFiManager.getInstance(getActivity());
			ServerInfo serverInfo = device.getNetworkSettings().getServerInfo();
			manager.createDevice(serverInfo, device.getDeviceDescriptor().getProductTag());
			manager.registerDevice(device);
			manager.registerExtraListener(serverInfo.getUniqueID(), listener);
			connectionInitialized = manager.startCommunication(device);
		} catch (InvalidParametersException e) {
			Log.e("WiFi", "WiFiConnectAuthFragment:InvalidParametersException");
		}
	}

	private void configureServerInfo(ServerInfo serverInfo) {
		serverInfo.setUniqueID(getSearchUniqueId());
		serverInfo.setSearchMode(getSearchMode());
	}

	protected abstract int getSearchMode();

	protected abstract String getSearchUniqueId();

	/**
	 * Returns the same product tag that searchAndConnect passes to createDevice.
	 */
	protected String getSearchProductTag() {
		return getDevice().getDeviceDescriptor().getProductTag();
	}

	/**
	 * Subclasses prepare the ExistingDeviceFragment that onDeviceExisting pushes when the found
	 * device is already stored.
	 */
	protected abstract void configureExistingDeviceFragment(ExistingDeviceFragment fragment);

	// =================================================================================================================
    // [[ PROGRESS DIALOG
    // =================================================================================================================

	private void dismissProgressDialog() {
		// The field is set to null after dismissing, so repeated calls from the listener and from
		// onDestroy do nothing.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}

	// =================================================================================================================
	// [[ LISTENER
	// =================================================================================================================

	protected class AuthWiFiListener extends SimpleWifiListener implements DialogInterface.OnCancelListener {

		/**
		 * Starts as the search id and moves to the found device's id in onDeviceFound;
		 * stopCommunication, deleteDevice and unregisterExtraListener all use whichever value it
		 * holds at that moment.
		 */
		private String uniqueId;

		public AuthWiFiListener(String searchUniqueID) {
			this.uniqueId = searchUniqueID;
		}

		/**
		 * The new id is looked up in the DAO first, and a stored match starts the existing-device
		 * flow; then, if the old id equals the tracked one, tracking moves to the new id, so a
		 * search started as S that finds device D afterwards uses D.
		 */
		@Override
		public void onDeviceFound(String oldUniqueId, String newUniqueId) {
			// controllo se esiste un device gia' registrato
			AbstractWiFiDevice device = DaoService.getInstance(getActivity()).getWiFiDeviceByUniqueId(newUniqueId);
			if (device != null) {
				onDeviceExisting(device);
			}
			// se ero in searchmode deduco l'id mancante dal fatto di aver trovato il device
			if (oldUniqueId.equals(this.uniqueId)) {
				this.uniqueId = newUniqueId;
			}
		}

		@Override
		public void onDeviceStatusChange(String uniqueId, Constants.openTalrarenStates state) {
		    Log.d("WiFi","AbstractWiFiAuthFragment: onDeviceStatusChange");
			// DISCONNECTED counts as a failure and REGISTERED as success; every other state is
			// ignored.
			if (state == Constants.openTalrarenStates.DISCONNECTED) { 
				onDeviceConnectionFailed(getConnectionFailResourceId());
			} else if (state == Constants.openTalrarenStates.REGISTERED) {
				onDeviceRegistered();
			}
		}

		/**
		 * Overridable message resources; the change-PIN subclass replaces both with configuration
		 * texts.
		 */
		protected int getConnectionFailResourceId() {
			return R.string.wifi_auth_connectionfail_association;
		}

		protected int getNoneFoundResourceId() {
			return R.string.toast_wifi_search_none_found_association;
		}

		@Override
		public void onError(String uniqueID, String errorType, String errorDescription) {
			// Checked in order: type "-1" looks the device up in the database, type "-2" shows the
			// none-found text, then a description equal to Auth_WRONG_PIN shows the wrong-PIN
			// text, and every remaining case shows the connection-fail text; because the
			// description is tested before "-3", a "-3" error carrying that description gets the
			// wrong-PIN text.
			final String Auth_WRONG_PIN = String.valueOf(12);
			if (errorType.equals("-1")) 
			{ 
				// cerco dal db il dispositivo e lo mostro se gia' registrato
				AbstractWiFiDevice device = DaoService.getInstance(getActivity()).getWiFiDeviceByUniqueId(uniqueID);
				if (device != null) {
					onDeviceExisting(device);
				} else {
					onDeviceConnectionFailed(getConnectionFailResourceId());
				}
			} else if (errorType.equals("-2")) {
				onDeviceConnectionFailed(getNoneFoundResourceId());
			} else if (Auth_WRONG_PIN.equals(errorDescription)) { // se password sbagliata dico che password e' sbagliata
				onDeviceConnectionFailed(R.string.wifi_auth_wrongpin);
			} else if (errorType.equals("-3")) {
				onDeviceConnectionFailed(getConnectionFailResourceId());
			} else { // qualsiasi altro errore: mostro che non c'e connessione
				onDeviceConnectionFailed(getConnectionFailResourceId());
			}
		}

		/**
		 * Reached both when the dialog is cancelled and from onDestroy.
		 */
		public void onCancel(DialogInterface dialog) {
			stopCommunication();
			dismiss();
		}

		// =============================================================================================================
	    // CALLBACKS
	    // =============================================================================================================

		protected void onDeviceRegistered() {
			// Dismissing first detaches the listener and closes the dialog before the next
			// fragment is pushed.
			dismiss();
			pushEditorFragment(createNextFragment());
		}

		/**
		 * The view changes are posted with runOnUiThread so they run on the main thread whatever
		 * thread delivers the callback, while the teardown below runs right away on the calling
		 * thread.
		 */
		protected void onDeviceConnectionFailed(final int messageResourceId) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					instructionsLayout.setVisibility(View.GONE);
					troubleshootingTextView.setText(messageResourceId);
					troubleshootingTextView.setVisibility(View.VISIBLE);
				}
			});
			stopCommunication();
			dismiss();
		}

		protected void stopCommunication() {
			// The flag is cleared before the manager calls, so a second failure callback or a
			// cancel finds nothing to stop.
			if (connectionInitialized) {
				connectionInitialized = false;
				try {
					WiFiManager manager = WiFiManager.getInstance(getActivity());
					manager.stopCommunication(this.uniqueId);
					manager.deleteDevice(this.uniqueId, null);
					// The closing connection clears the token of the server info it holds, so the
					// next attempt is configured again on a new one.
					getDevice().getNetworkSettings().setServerInfo(new ServerInfo());
				} catch (InvalidParametersException e) {
				}
			}
		}

		/**
		 * The editor's device is replaced by the stored one, so the ExistingDeviceFragment and its
		 * configuration work on the registered device instead of the one being set up.
		 */
		protected void onDeviceExisting(AbstractWiFiDevice device) {
			dismiss();
			setDevice(device);
			ExistingDeviceFragment fragment = new ExistingDeviceFragment();
			configureExistingDeviceFragment(fragment);
			pushEditorFragment(fragment);
		}

		/**
		 * Final so every exit path detaches the same way; dismissProgressDialog sits inside the
		 * try, so the dialog is closed only after unregistering returns without an exception.
		 */
		protected final void dismiss() {
			// devo staccare il listener
			try {
				WiFiManager.getInstance(getActivity()).unregisterExtraListener(uniqueId, this);
				dismissProgressDialog();
			} catch (InvalidParametersException e) {
				Log.e("WiFi", "AbstractWiFiAuthFragment:InvalidParametersException");
			}
		}
	}

}
