/*
 * Edits a Wi-Fi device's network name, security type and four keys, and keeps those fields in step
 * with the device's observable network settings. bindSubviews finds the views and wires the four
 * show/hide buttons. reloadData creates the WiFiUIHelper, sets up the selectors and fills the
 * fields from NetworkSettings. validate checks the SSID and then the keys, commit writes the
 * fields back, and save hands off to the helper, whose saveData queues an asynchronous set of all
 * parameters. The firstStart flag is shared with the inner helper: the first read shows a progress
 * dialog and queues an asynchronous get, while later reads only refresh the name and security. The
 * observer is registered in onResume, removed in onPause and suspended during commit, and update
 * posts each refresh onto a view instead of touching the views directly.
 */
package com.talraren.byclima.ui.fragments.device.settings;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.model.settings.NetworkSettings;
import com.talraren.byclima.model.settings.NetworkSettings.WiFiSecurity;
import com.talraren.byclima.model.settings.observable.ObservableNetworkSettings;
import com.talraren.byclima.service.ValidationUtilities;
import com.talraren.byclima.service.wifi.WiFiUIHelper;
import com.talraren.byclima.ui.adapters.array.AbstractHorizontalListAdapter;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.byclima.ui.fragments.device.vimarwifi29xx.PopFragmentOnCancelListener;
import com.talraren.byclima.ui.views.HorizontalList;

import java.util.Observable;
import java.util.Observer;

/**
 * Base Fragment for WiFi settings for a device: network name, WiFi security and keys.
 *
 */
public abstract class AbstractNetworkSettingsFragment extends AbstractDeviceEditorFragment implements Observer, View.OnClickListener {
	private EditText ssidEditText;
	private Button scanNetworksButton;
	private HorizontalList wifiSecuritySelector;
	private ViewGroup wepPasswordLayout;
	private ViewGroup passwordLayout;
	private EditText password1EditText;
	private EditText password2EditText;
	private EditText password3EditText;
	private EditText password4EditText;
	private HorizontalList currentKeySelector;
	private ImageButton showPassword1;
	private ImageButton showPassword2;
	private ImageButton showPassword3;
	private ImageButton showPassword4;

	private WiFiUIHelper wifiUIHelper;

	private int defaultInputType;

	/**
	 * True until the helper's first readData has queued the full get; afterwards reloadData stops
	 * capturing initialSsid, and the helper neither shows the load dialog nor queues the get
	 * again.
	 */
	private boolean firstStart = true;

	/**
	 * The SSID as loaded on the first start, or as later reported through update; subclasses read
	 * it via getInitialSsid.
	 */
	private String initialSsid = null;


	@Override
	protected AbstractWiFiDevice getDevice() {
		// Narrows the base device; it throws ClassCastException if the edited device is not an
		// AbstractWiFiDevice.
		return (AbstractWiFiDevice)super.getDevice();
	}


	@Override
	protected void bindSubviews(View v) {

		super.bindSubviews(v);

		this.passwordLayout = (ViewGroup)v.findViewById(R.id.layout_password);
		this.wepPasswordLayout = (ViewGroup)v.findViewById(R.id.layout_password_wep);

		this.ssidEditText = (EditText)v.findViewById(R.id.field_wifi_name);
		this.scanNetworksButton = (Button)v.findViewById(R.id.button_wifi_search);
		this.wifiSecuritySelector = (HorizontalList)v.findViewById(R.id.field_wifi_security);
		this.password1EditText = (EditText)v.findViewById(R.id.field_wifi_password1);
		this.password2EditText = (EditText)v.findViewById(R.id.field_wifi_password2);
		this.password3EditText = (EditText)v.findViewById(R.id.field_wifi_password3);
		this.password4EditText = (EditText)v.findViewById(R.id.field_wifi_password4);
		this.currentKeySelector = (HorizontalList)v.findViewById(R.id.field_wifi_key_index);

		this.showPassword1 = v.findViewById(R.id.showPasswordIB1);
		this.showPassword2 = v.findViewById(R.id.showPasswordIB2);
		this.showPassword3 = v.findViewById(R.id.showPasswordIB3);
		this.showPassword4 = v.findViewById(R.id.showPasswordIB4);

		this.showPassword1.setOnClickListener(this);
		this.showPassword2.setOnClickListener(this);
		this.showPassword3.setOnClickListener(this);
		this.showPassword4.setOnClickListener(this);

		this.defaultInputType = this.password1EditText.getInputType();
	}


	@Override
	public void onClick(View view) {

		EditText editText = null;

		int id = view.getId();

		// Maps each eye button to its key field; clicks from any other view leave editText null
		// and change nothing.
		switch (id) {
			case R.id.showPasswordIB1:
				editText = password1EditText;
				break;
			case R.id.showPasswordIB2:
				editText = password2EditText;
				break;
			case R.id.showPasswordIB3:
				editText = password3EditText;
				break;
			case R.id.showPasswordIB4:
				editText = password4EditText;
				break;
		}
		if (editText != null) {

			// Exact class comparison: the field counts as shown only when its transformation is
			// exactly HideReturnsTransformationMethod, and any other transformation is treated as
			// hidden and switched to shown.
			if (editText.getTransformationMethod().getClass() == HideReturnsTransformationMethod.class) { //If is showing password

				editText.setTransformationMethod(PasswordTransformationMethod.getInstance()); //Hide Password
				((ImageButton) view).setImageResource(R.drawable.icn_view);


			} else { //Show password

				editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); //Show Password
				((ImageButton) view).setImageResource(R.drawable.icn_hide);
			}
		}
	}



	@Override
	protected void reloadData() {

		// instantiate the helper
		this.wifiUIHelper = this.createWiFiUIHelper();

		this.scanNetworksButton.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// create the WiFi network list embedded editor and push it
					NetworksListFragment editor = new NetworksListFragment();
					pushEditorFragment(editor);
				}
			});

		// Array order is the display order; the default branch supplies the OPEN label and covers
		// any other value.
		this.wifiSecuritySelector.setAdapter(new AbstractHorizontalListAdapter<WiFiSecurity>(
				this.getActivity(),
				new WiFiSecurity[] { WiFiSecurity.OPEN, WiFiSecurity.WEP, WiFiSecurity.WPA, WiFiSecurity.WPA2 }) {
			@Override
			protected String getStringForItem(WiFiSecurity sec) {
				switch (sec) {
					case WEP:
						return getString(R.string.wifisecurity_wep);
					case WPA:
						return getString(R.string.wifisecurity_wpa);
					case WPA2:
						return getString(R.string.wifisecurity_wpa2);
					default:
						return getString(R.string.wifisecurity_open);
				}
			}
		});
		this.wifiSecuritySelector.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

						WiFiSecurity sec = (WiFiSecurity)wifiSecuritySelector.getSelectedItem();
						// Any change of security type resets the key index selector to key 1.
						currentKeySelector.setSelectedItem(1);

						// clear fields when the network type changes
						if (sec == WiFiSecurity.OPEN) {
							// OPEN hides both key layouts and clears all four fields, which is
							// what validateKeys requires for OPEN, so a stale key cannot block
							// saving.
							passwordLayout.setVisibility(View.GONE);
							wepPasswordLayout.setVisibility(View.GONE);

							password1EditText.setText("");
							password2EditText.setText("");
							password3EditText.setText("");
							password4EditText.setText("");
						} else {
							passwordLayout.setVisibility(View.VISIBLE);
							// For a protected network, key 1 is refilled from the stored settings,
							// which discards any unsaved edit; WEP also restores keys 2 to 4,
							// while WPA and WPA2 clear them because validateKeys requires them
							// empty.
							password1EditText.setText(getDevice().getNetworkSettings().getCurrentWiFiKeys()[0]);
							if (sec == WiFiSecurity.WEP) {
								wepPasswordLayout.setVisibility(View.VISIBLE);

								password2EditText.setText(getDevice().getNetworkSettings().getCurrentWiFiKeys()[1]);
								password3EditText.setText(getDevice().getNetworkSettings().getCurrentWiFiKeys()[2]);
								password4EditText.setText(getDevice().getNetworkSettings().getCurrentWiFiKeys()[3]);
							} else {
								wepPasswordLayout.setVisibility(View.GONE);

								password2EditText.setText("");
								password3EditText.setText("");
								password4EditText.setText("");
							}
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
					}
				});

		// Remember the SSID as loaded before the fields are filled in; not again when coming back
		// from the network list, whose choice is the change.
		if (this.firstStart)
			this.initialSsid = this.getDevice().getNetworkSettings().getCurrentWiFiNetwork();
		// Name and security are applied before the keys are written, so all four key fields end up
		// holding the stored keys even if the security listener cleared some of them.
		this.reloadNetworkNameAndSecurity();

		// The stored key array is indexed 0 to 3 here, so it must hold at least four entries.
		String[] keys = this.getDevice().getNetworkSettings().getCurrentWiFiKeys();
		this.password1EditText.setText(keys[0]);
		this.password2EditText.setText(keys[1]);
		this.password3EditText.setText(keys[2]);
		this.password4EditText.setText(keys[3]);

		// Items are the 1-based key numbers 1 to 4, matching the stored key index selected just
		// below and the index commit writes.
		this.currentKeySelector.setAdapter(new AbstractHorizontalListAdapter<Integer>(
			this.getActivity(),
			new Integer[] { 1, 2, 3, 4 }) {

			@Override
			protected String getStringForItem(Integer i) {
				return getString(R.string.wifi_key_index, i);
			}
		});

		this.currentKeySelector.setSelectedItem(this.getDevice().getNetworkSettings().getCurrentWiFiKeyIndex());
	}


	/**
	 * Updates the EditText and Spinner with values read from the device's network settings.
	 */
	private void reloadNetworkNameAndSecurity() {
		this.ssidEditText.setText(this.getDevice().getNetworkSettings().getCurrentWiFiNetwork());
		this.wifiSecuritySelector.setSelectedItem(this.getDevice().getNetworkSettings().getCurrentWiFiSecurity());
	}


	/**
	 * Ensures that WiFi network and keys are set.
	 */
	@Override
	public boolean validate(boolean addressBookSelectionDialogShown) {

		boolean ret = true;

		// validate network SSID
		String ssid = this.ssidEditText.getText().toString().trim();
		// Trimming first means a whitespace-only name is rejected as empty; a valid name clears
		// any earlier error.
		if (ssid.isEmpty()) {
			this.ssidEditText.requestFocus();
			this.ssidEditText.setError(getString(R.string.validation_essid_empty));
			ret = false;
		} else
			this.ssidEditText.setError(null);

		// validate wifi keys
		ret = ret && this.validateKeys();

		// ret is already false after an empty SSID, so the && skips validateKeys and only the SSID
		// error is shown at that point.
		return ret;
	}


	/**
	 * Ensures that WiFi Keys are valid according to the security selected.
	 * ONLY WEP security requires more than one key.
	 *
	 * @return True if the keys are acceptable, false otherwise.
	 */
	protected boolean validateKeys() {

		// Every branch chains with &&, so checking stops at the first failing field and the fields
		// after it are not examined.
		WiFiSecurity sec = (WiFiSecurity)wifiSecuritySelector.getSelectedItem();
		boolean ret = true;

		if (sec == WiFiSecurity.OPEN) {
			ret = ret && ValidationUtilities.checkKeyEmpty(this.getActivity(), this.password1EditText);
			ret = ret && ValidationUtilities.checkKeyEmpty(this.getActivity(), this.password2EditText);
			ret = ret && ValidationUtilities.checkKeyEmpty(this.getActivity(), this.password3EditText);
			ret = ret && ValidationUtilities.checkKeyEmpty(this.getActivity(), this.password4EditText);

		} else if (sec == WiFiSecurity.WEP) {
			ret = ret && ValidationUtilities.checkValidWepKey(this.getActivity(), this.password1EditText,false);
			ret = ret && ValidationUtilities.checkValidWepKey(this.getActivity(), this.password2EditText, true);
			ret = ret && ValidationUtilities.checkValidWepKey(this.getActivity(), this.password3EditText, true);
			ret = ret && ValidationUtilities.checkValidWepKey(this.getActivity(), this.password4EditText, true);

		} else {
			// Covers WPA, WPA2 and any other non-OPEN, non-WEP value: key 1 must be filled and
			// keys 2 to 4 must be empty.
			ret = ret && ValidationUtilities.checkKeyNotEmpty(this.getActivity(), this.password1EditText);
			ret = ret && ValidationUtilities.checkKeyEmpty(this.getActivity(), this.password2EditText);
			ret = ret && ValidationUtilities.checkKeyEmpty(this.getActivity(), this.password3EditText);
			ret = ret && ValidationUtilities.checkKeyEmpty(this.getActivity(), this.password4EditText);
		}

		return ret;
	}


	/**
	 * Stores the edited WiFi network name, security and keys in the device's network settings.
	 */
	@Override
	public void commit(boolean updateTimestamp) {

		// disable observers, so we don't receive notifications of setting changes
		//   that are asynchronously sent to the network
		this.deleteObservers();

		// The observer was removed just above, so these setter calls do not loop back through
		// update and repost values over the fields being read.
		NetworkSettings settings = this.getDevice().getNetworkSettings();

		String name = this.ssidEditText.getText().toString().trim();
		WiFiSecurity sec = (WiFiSecurity)this.wifiSecuritySelector.getSelectedItem();

		settings.setCurrentWiFiNetwork(name);
		settings.setCurrentWiFiSecurity(sec);

		settings.setCurrentWiFiKeys(
				this.password1EditText.getText().toString().trim(),
				this.password2EditText.getText().toString().trim(),
				this.password3EditText.getText().toString().trim(),
				this.password4EditText.getText().toString().trim());

		// Only WEP stores the chosen key index; every other security type stores index 1.
		settings.setCurrentWiFiKeyIndex(sec == WiFiSecurity.WEP ? ((Integer)this.currentKeySelector.getSelectedItem()) : 1);

		// re-begin listening to notifications
		this.addObservers();
	}


	@Override
	protected void save() {
		// The base save runs first, and then the helper starts saving with the subclass's
		// completion runnable.
		super.save();
		this.wifiUIHelper.startSavingData(this.createOnSaveSuccessfulRunnable());
	}


	@Override
	public void onResume() {
		super.onResume();

		// Paired with deleteObservers in onPause, so update runs only while the fragment is
		// resumed.
		this.addObservers();
		this.wifiUIHelper.onResume();
	}


	@Override
	public void onPause() {
		// The helper is paused and the observer removed before the base class pauses.
		this.wifiUIHelper.onPause();
		this.deleteObservers();
		super.onPause();
	}


	@Override
	public void onDestroy() {

		// just make sure that the wifiUIHelper is cleaned up
		if (this.wifiUIHelper != null)
			this.wifiUIHelper.onDestroy();

		super.onDestroy();
	}


	protected void addObservers() {
		// java.util.Observable ignores adding an observer that is already registered, so calling
		// this from both onResume and commit does not cause duplicate notifications.
		this.getDevice().getNetworkSettings().addObserver(this);
	}


	protected void deleteObservers() {
		// Removing an observer that is not registered has no effect, so onPause and commit may
		// both call this.
		this.getDevice().getNetworkSettings().deleteObserver(this);
	}


	/**
	 * Reloads the corresponding data that was changed from the Client.
	 */
	@Override
	public void update(Observable observable, Object data) {

		// The notification argument is compared by identity with the ObservableNetworkSettings
		// constants to find which setting changed.
		if (data == ObservableNetworkSettings.OBSERVABLE_CURRENT_WIFI_NETWORK) {

			// update the initial network name
			final String ssid = this.initialSsid = this.getDevice().getNetworkSettings().getCurrentWiFiNetwork();
			// The value is read now and applied later on the view's message queue.
			this.ssidEditText.post(
					new Runnable() {
						@Override
						public void run() {
							ssidEditText.setText(ssid);
						}
					});

		} else if (data == ObservableNetworkSettings.OBSERVABLE_CURRENT_WIFI_SECURITY) {

			final WiFiSecurity sec = this.getDevice().getNetworkSettings().getCurrentWiFiSecurity();
			this.wifiSecuritySelector.post(new Runnable() {
				@Override
				public void run() {
					wifiSecuritySelector.setSelectedItem(sec);
				}
			});

		} else if (data == ObservableNetworkSettings.OBSERVABLE_CURRENT_WIFI_KEYS) {

			// The key array is captured now, so the posted runnable writes the keys as they were
			// when the notification came in.
			final String[] keys = this.getDevice().getNetworkSettings().getCurrentWiFiKeys();
			this.password1EditText.post(new Runnable() {
				@Override
				public void run() {
					password1EditText.setText(keys[0]);
					password2EditText.setText(keys[1]);
					password3EditText.setText(keys[2]);
					password4EditText.setText(keys[3]);
				}
			});

		} else if (data == ObservableNetworkSettings.OBSERVABLE_CURRENT_WIFI_KEY_INDEX) {
			this.currentKeySelector.post(new Runnable() {
				@Override
				public void run() {
					// Unlike the other branches, the index is read when the runnable runs, not
					// when the notification arrives.
					currentKeySelector.setSelectedItem(getDevice().getNetworkSettings().getCurrentWiFiKeyIndex());
				}
			});
		}
	}


	/**
	 * Creates the action to perform once the data has been saved on the device.
	 *
	 * @return Returns a {@link Runnable} to be run when the data is saved on the device.
	 */
	protected abstract Runnable createOnSaveSuccessfulRunnable();


	protected String getInitialSsid() {
		return this.initialSsid;
	}


	protected WiFiUIHelper createWiFiUIHelper() {
		// Default helper; subclasses can override this to supply their own.
		return new NetworkWiFiUIHelper(this.getActivity(), this.getDevice());
	}


	public class NetworkWiFiUIHelper extends WiFiUIHelper {

		public NetworkWiFiUIHelper(Context context, AbstractWiFiDevice device) {
			super(context, device);
		}

		@Override
		protected void startReadingData() {
			// The progress dialog appears only on the first start, and cancelling it pops this
			// fragment.
			if (firstStart)
				wifiUIHelper.showLoadProgressDialog(new PopFragmentOnCancelListener(AbstractNetworkSettingsFragment.this));
		}


		/**
		 * Sends get commands to the device when UI is first started or reloads the data received from the Client.
		 *
		 */
		@Override
		protected void readData() {
			if (firstStart) {
				AbstractWiFiDevice device = getDevice();

				try {
					// The asynchronous get is registered with the helper as a pending command.
					wifiUIHelper.addPendingCommand(device.getNetworkSettings().getAllCurrentWiFiParamsAsync());
				} catch (AbstractWiFiDevice.AsyncWiFiOperationException e) {
					Log.e("WiFi", "AbstractNetworkSettingsFragment:AsyncWiFiOperationException");
				}
				// Cleared even when queueing threw, so the get is not retried on later reads.
				firstStart = false;
			} else {
				// Later reads only refresh name and security, on the UI thread; the key fields are
				// not reloaded here.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						reloadNetworkNameAndSecurity();
					}
				});
			}
		}


		/**
		 * Sends the new WiFi settings to the device.
		 */
		@Override
		protected void saveData() {

			try {
				// A failure to queue ends the save without its completion runnable.
				wifiUIHelper.addPendingCommand(getDevice().getNetworkSettings().setAllCurrentWiFiParamsAsync());
			} catch (AbstractWiFiDevice.AsyncWiFiOperationException e) {
				Log.e("WiFi", "AbstractNetworkSettingsFragment:AsyncWiFiOperationException");
				// Ends the save after logging the failure.
				this.abortSavingData();
			}
		}
	}
}
