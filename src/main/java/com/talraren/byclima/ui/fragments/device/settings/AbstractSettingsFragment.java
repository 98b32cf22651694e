package com.talraren.byclima.ui.fragments.device.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageButton;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.service.database.DaoService;
import com.talraren.byclima.service.ui.FragmentBuilder;
import com.talraren.byclima.ui.fragments.device.AbstractButtonListFragment;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;

/**
 * Settings screen listing buttons that each open another device editor fragment, plus an optional
 * delete button that removes the device after confirmation.
 */
public abstract class AbstractSettingsFragment extends AbstractButtonListFragment
{
	@Override
	protected void bindSubviews(View view)
	{
		super.bindSubviews(view);
		
		// bind views
		final ImageButton deleteButton = (ImageButton)view.findViewById(R.id.button_delete);
		
		// adjust views
		if (deleteButton != null)
		{
			// invoke when delete button is clicked
			deleteButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// build message
					String message = getActivity().getString(R.string.dialog_delete_device_message);
					// Wi-Fi devices get an extra warning about the vocal assistant prepended,
					// separated by a blank line; other devices show only the plain delete message.
					if (AbstractWiFiDevice.class.isAssignableFrom(getDevice().getClass()))
						message = getActivity().getString(R.string.settings_vocal_assistant_deletion_warning) + "\n\n" + getActivity().getString(R.string.dialog_delete_device_message);
					
					// show confirmation dialog
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.dialog_delete_device_title)
						.setMessage(message)
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Subclass hooks run before the database row is removed, so they
								// can still read the device's settings, such as its network unique
								// id.
								prepareDeviceDeletion();
								DaoService.getInstance(getActivity()).deleteDevice(getDevice());
								// Closes this editor once deletion has been issued; the dialog's
								// negative button only dismisses it.
								done();
							}
						})
						.setNegativeButton(android.R.string.no, null);
					builder.show();
				}
			});
		}
	}
	
	@Override
	protected void reloadData()
	{
		// add settings buttons
		addSettingsButton(R.string.settings_marketing_notifications, FragmentBuilder.getMarketingNotificationsFragmentClass(getDevice().getDeviceDescriptor().getModel()), true);
		addSettingsButton(R.string.settings_support_informations,    FragmentBuilder.getSupportInformationsFragmentClass(getDevice().getDeviceDescriptor().getModel()),  true);
	}
	
	@Override
	protected int getFragmentViewResourceId()
	{
		return R.layout.fragment_settings;
	}
	
	@Override
	protected CharSequence getTitle()
	{
		return getString(R.string.title_settings);
	}
	
	/**
	 * A method invoked before deleting this device, allows subclasses to perform additional operations before deletion starts.
	 */
	protected void prepareDeviceDeletion()
	{
		// implement in subclasses
	}
	
	/**
	 * Adds a new settings button, based on string resource id.
	 * @param resourceId        the string resource id
	 * @param nextFragmentClass the next fragment class to show when button is pressed
	 */
	protected void addSettingsButton(int resourceId, Class<? extends AbstractDeviceEditorFragment> nextFragmentClass)
	{
		this.addSettingsButton(getString(resourceId), nextFragmentClass, true);
	}
	
	/**
	 * Adds a new settings button, based on string resource id.
	 * @param resourceId        the string resource id
	 * @param nextFragmentClass the next fragment class to show when button is pressed
	 * @param enabled           true if enabled (clickable)
	 */
	protected void addSettingsButton(int resourceId, Class<? extends AbstractDeviceEditorFragment> nextFragmentClass, boolean enabled)
	{
		this.addSettingsButton(getString(resourceId), nextFragmentClass, enabled);
	}
	
	/**
	 * Adds a new settings button, based on string content.
	 * @param text                the text to show on the button
	 * @param nextFragmentClass   the next fragment class to show when button is pressed
	 */
	protected void addSettingsButton(CharSequence text, Class<? extends AbstractDeviceEditorFragment> nextFragmentClass)
	{
		this.addSettingsButton(text, nextFragmentClass, true);
	}
	
	/**
	 * Adds a new settings button, based on string content.
	 * @param text                the text to show on the button
	 * @param nextFragmentClass   the next fragment class to show when button is pressed
	 * @param enabled             true if enabled (clickable)
	 */
	protected void addSettingsButton(CharSequence text, final Class<? extends AbstractDeviceEditorFragment> nextFragmentClass, boolean enabled)
	{
		// add a button for this
		addButton(text, new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				try
				{
					// Each click builds a new fragment instance through reflection, so every
					// target class needs a public no-argument constructor.
					AbstractDeviceEditorFragment nextFragment = nextFragmentClass.newInstance();
					// If instantiation or pushing throws, the exception is swallowed and the click
					// silently does nothing.
					pushEditorFragment(nextFragment);
				} catch (Exception ex)
				{
					// nothing to do
				}
			}
		}, enabled);
	}
}
