/*
 * Lists the Wi-Fi networks a device reports and stores the one the user picks in the device's
 * network settings. reloadData builds a WiFiUIHelper whose readData queues an asynchronous list
 * request. The fragment observes the network settings from onResume to onPause, and update refills
 * the adapter when a new list is announced. A non-selectable header takes list position 0, so
 * every list position is the adapter index plus one; update and commit both correct for this.
 */
package com.talraren.byclima.ui.fragments.device.settings;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.settings.NetworkSettings;
import com.talraren.byclima.model.settings.observable.ObservableNetworkSettings;
import com.talraren.byclima.service.wifi.WiFiUIHelper;
import com.talraren.byclima.ui.adapters.array.WiFiNetworkAdapter;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.byclima.ui.fragments.device.vimarwifi29xx.PopFragmentOnCancelListener;

import java.util.Observable;
import java.util.Observer;

public class NetworksListFragment extends AbstractDeviceEditorFragment implements Observer {

	private WiFiNetworkAdapter adapter;
	private ListView listView;

	private WiFiUIHelper wifiUIHelper;

	@Override
	protected AbstractWiFiDevice getDevice() {
		return (AbstractWiFiDevice)super.getDevice();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// listView must already be bound here. Adding the header with isSelectable false stops it
		// from being checked, but it still pushes every row down one position.
		View header = inflater.inflate(R.layout.view_network_list_header, this.listView, false);
		this.listView.addHeaderView(header, null, false);
		this.listView.setHeaderDividersEnabled(false);

        return view;
    }

	@Override
	protected final void bindSubviews(View rootView) {
		super.bindSubviews(rootView);
		this.listView = (ListView) rootView.findViewById(android.R.id.list);
	}

	@Override
	protected void reloadData() {
		// startReadingData shows a wait dialog whose cancel listener gets this fragment, and
		// readData queues the Wi-Fi list request. saveData is empty because commit stores the
		// choice.
		this.wifiUIHelper = new WiFiUIHelper(getActivity(), getDevice()) {

			@Override
			protected void startReadingData() {
				// mostra il popup per l'attesa
				NetworksListFragment.this.wifiUIHelper.showLoadProgressDialog(new PopFragmentOnCancelListener(NetworksListFragment.this));
			}

			@Override
			protected void readData() {
				AbstractWiFiDevice device = NetworksListFragment.this.getDevice();
				// If the request cannot be created, the failure is only logged and no command is
				// queued.
				try {
					//AGGIUNGE I COMANDI DA LANCIARE AL SERVICE
					NetworksListFragment.this.wifiUIHelper.addPendingCommand(device.getNetworkSettings().getWiFiListAsync());
				} catch (AbstractWiFiDevice.AsyncWiFiOperationException e) {
					Log.e("WiFi", "NetworksListFragment:AsyncWiFiOperationException");
				}
			}

			@Override
			protected void saveData() {
				
			}
		};

		this.adapter = new WiFiNetworkAdapter(getActivity());
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// A tap only marks the row; the settings are not written until commit.
				listView.setItemChecked(position, true);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		addObservers();
		// wifiUIHelper has no null check here, so reloadData must run before the first onResume.
		this.wifiUIHelper.onResume();
	}

	@Override
	public void onPause() {
		this.wifiUIHelper.onPause();
		deleteObservers();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (this.wifiUIHelper != null) {
			this.wifiUIHelper.onDestroy();
		}
		super.onDestroy();
	}

	protected void addObservers() {
		getDevice().getNetworkSettings().addObserver(this);
	}

	protected void deleteObservers() {
		getDevice().getNetworkSettings().deleteObserver(this);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only the list-changed notification, matched by identity, is handled.
		if (data == ObservableNetworkSettings.OBSERVABLE_CURRENT_WIFI_LIST) {
			// Posting to listView makes the adapter and list changes run on the UI thread,
			// whatever thread sent the notification.
			this.listView.post(new Runnable() {
				@Override
				public void run() {
					String wifiName = getDevice().getNetworkSettings().getCurrentWiFiNetwork();

					// Notify-on-change is turned off so that clear and addAll do not each refresh
					// the list; notifyDataSetChanged then refreshes it once.
					adapter.setNotifyOnChange(false);
					adapter.clear();
					adapter.addAll(getDevice().getNetworkSettings().getWiFiNetworksList());
					adapter.notifyDataSetChanged();

					// Choices are cleared first so that no old check remains when the current
					// network is missing. A negative position leaves nothing checked, and adapter
					// index 2 is checked as list position 3.
					listView.clearChoices();
					int position = adapter.getPosition(wifiName);
					if (position >= 0) {
						listView.setItemChecked(position + 1, true);
					}
				}
			});
		}
	}

	@Override
	protected CharSequence getTitle() {
		return getString(R.string.title_wifi_search);
	}

	@Override
	protected AbstractDeviceEditorFragment createNextFragment(DeviceModel nextModel) {
		return null;
	}

	@Override
	protected final int getFragmentViewResourceId() {
		return R.layout.fragment_list_network;
	}

	@Override
	public boolean validate(boolean fillErrors) {
		return true;
	}

	@Override
	public void commit(boolean fullCommit) {
		if (fullCommit) {
			NetworkSettings networkSettings = getDevice().getNetworkSettings();

			// If the third network is checked, this returns 3, and the decrement gives adapter
			// index 2.
			int checkedIndex = this.listView.getCheckedItemPosition();
			if (checkedIndex != ListView.INVALID_POSITION) {
				checkedIndex--; // headerView offset
				if (checkedIndex < this.adapter.getCount()) {
					NetworkSettings.WiFiNetwork wiFiNetwork = this.adapter.getItem(checkedIndex);
					networkSettings.setCurrentWiFiNetwork(wiFiNetwork.essId);
					networkSettings.setCurrentWiFiSecurity(wiFiNetwork.security);
					return;
				}
			}
			// If no row is checked, or the index is past the adapter's end, the name is reset to
			// empty and the security to OPEN.
			networkSettings.setCurrentWiFiNetwork("");
			networkSettings.setCurrentWiFiSecurity(NetworkSettings.WiFiSecurity.OPEN);
		}
	}

	@Override
	protected boolean shouldPopFragmentWhenNextIsNull() {
		return true;
	}

}
