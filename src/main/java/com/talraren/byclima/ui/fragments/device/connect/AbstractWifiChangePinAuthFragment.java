/*
 * Adds a PIN change to the Wi-Fi auth step: once the device registers with the current PIN, a
 * non-empty new PIN is sent through setPasswordAsync, and a command response of "0" stores it in
 * NetworkSettings and ServerInfo, moves it into the PIN field and continues to the next fragment.
 * With an empty new PIN the flow continues right after registration. The listener also swaps in
 * configuration failure messages, with a separate none-found text for two device models.
 */
package com.talraren.byclima.ui.fragments.device.connect;

import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.service.ValidationUtilities;
import com.talraren.openvimar.OpenTalrarenObject;

import java.util.HashMap;

public abstract class AbstractWifiChangePinAuthFragment extends AbstractWifiAuthFragment {

	private EditText newPinEditText;

	protected EditText getNewPinEditText() {
		return newPinEditText;
	}
	
	@Override
	protected void bindSubviews(View fragmentView) {
		super.bindSubviews(fragmentView);

		newPinEditText = (EditText) fragmentView.findViewById(R.id.field_pin_new);
	}

	@Override
	public boolean validate(boolean fullValidation) {
		// A full validation needs the current PIN to pass the parent check and the new PIN to pass
		// the three-argument checkPin; partial validation always passes.
		return !fullValidation || (super.validate(true) && ValidationUtilities.checkPin(getActivity(), newPinEditText, false));
	}

	@Override
	protected AuthWiFiListener createAuthWiFiListener(String searchUniqueID) {
		return new AuthWiFiListener(searchUniqueID) {

			@Override
			public void onCommandResponse(String uniqueId, String command, String response, HashMap<Integer, OpenTalrarenObject> returnValues) {
				// Only a response of "0" with a non-empty new PIN is acted on; any other response
				// is ignored here.
				if (response.equals(String.valueOf(0)))// controllo il risultato
				{
					final String newPin = newPinEditText.getText().toString().trim();
					if (newPin.length() > 0) {
						getDevice().getNetworkSettings().setPassword(newPin);
						getDevice().getNetworkSettings().getServerInfo().setPassword(newPin);
						// aggiorno interfaccia
						newPinEditText.post(new Runnable() {
							
							@Override
							public void run() {
								getPinEditText().setText(newPin);
								newPinEditText.setText(null);
							}
						});
						
						dismissSuccessful();
					}
				}
			}

			@Override
			protected void onDeviceRegistered() {
				String newPin = newPinEditText.getText().toString().trim();
				if (newPin.length() > 0) {
					try {
						// The PIN change is requested and its reply arrives in onCommandResponse;
						// an AsyncWiFiOperationException is only logged.
						getDevice().getNetworkSettings().setPasswordAsync(newPin);
					} catch (AbstractWiFiDevice.AsyncWiFiOperationException e) {
						Log.e("WiFi", "WifiNewAuthFragment:AsyncWiFiOperationException");
					}
				} else {
					dismissSuccessful();
				}
			}

			private void dismissSuccessful() {
				dismiss();
				pushEditorFragment(createNextFragment());
			}

			@Override
			protected int getNoneFoundResourceId() {
				DeviceModel model = getDevice().getDeviceDescriptor().getModel();
				// Models TALRAREN_2907 and TALRAREN_2911 get their own none-found texts; any other
				// model falls back to the parent resource.
				switch (model) {
					case TALRAREN_2907:
						return R.string.toast_wifi_search_none_found_configuration_2907;
					case TALRAREN_2911:
						return R.string.toast_wifi_search_none_found_configuration_2911;
					default:
						break;
				}
				return super.getNoneFoundResourceId();
			}

			@Override
			protected int getConnectionFailResourceId() {
				return R.string.wifi_auth_connectionfail_configuration;
			}

		};
	}
	


}
