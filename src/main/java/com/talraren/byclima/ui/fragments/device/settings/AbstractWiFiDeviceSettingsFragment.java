package com.talraren.byclima.ui.fragments.device.settings;

import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.service.wifi.WiFiManager;
import com.talraren.byclima.service.wifi.WiFiUIHelper;
import com.talraren.openvimar.InvalidParametersException;

/**
 * Settings for Wi-Fi devices; a WiFiUIHelper follows the fragment lifecycle without reading or
 * saving any data.
 */
public abstract class AbstractWiFiDeviceSettingsFragment extends AbstractSettingsFragment
{
	private WiFiUIHelper wifiUIHelper;
	
	@Override
	protected AbstractWiFiDevice getDevice()
	{
		return (AbstractWiFiDevice)super.getDevice();
	}
	
	@Override
	public void onResume()
	{
		// for super classes
		super.onResume();
		
		// pass event to WiFi UI helper
		wifiUIHelper.onResume();
	}
	
	@Override
	protected void reloadData()
	{
		super.reloadData();
		
		// create WiFi UI helper
		wifiUIHelper = new WiFiUIHelper(getActivity(), getDevice())
		{
			@Override
			protected void startReadingData()
			{
				// no need for reading data here
			}
			
			@Override
			protected void readData()
			{
				// no need for reading data here
			}
			
			@Override
			protected void saveData()
			{
				// no need for saving data here
			}
		};
	}
	
	@Override
	public void onPause()
	{
		// pass event to WiFi UI helper
		wifiUIHelper.onPause();
		
		// for super classes
		super.onPause();
	}
	
	@Override
	public void onDestroy()
	{
		// pass event to WiFi UI helper
		if (wifiUIHelper != null)
			wifiUIHelper.onDestroy();
		
		// for super classes
		super.onDestroy();
	}
	
	@Override
	protected void prepareDeviceDeletion()
	{
		// for super classes
		super.prepareDeviceDeletion();
		
		// delete device and schedule its deletion on vCloud manager
		try
		{
			WiFiManager wifiManager = WiFiManager.getInstance(getActivity());
			// The device is removed locally and then queued for removal in the cloud, both using
			// its network unique id.
			String uniqueId = getDevice().getNetworkSettings().getUniqueId();
			wifiManager.deleteDevice(uniqueId, null);
			wifiManager.getVCloudManager().enqueueDeviceDeletion(uniqueId);
		} catch (InvalidParametersException ex)
		{
			// ignore
		}
	}
}
