/*
 * Main page for a GSM device. It has buttons that send the off, manual and antifreeze commands,
 * and it shows the last command sent with its icon, name, date and time. Each command button opens
 * SimpleCommandActivity with the device id and the command's value as extras. The program settings
 * action opens TemperatureEditorActivity with the same device-id extra. Both launches happen only
 * while the fragment is attached to an activity. reloadData hides the antifreeze button in cooling
 * mode and refreshes the last-command display from the GSM settings.
 */
package com.talraren.byclima.ui.fragments.device;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractGSMDevice;
import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.model.settings.TempRegulationSettings.ThermoregulationType;
import com.talraren.byclima.service.ui.DateUtilities;
import com.talraren.byclima.service.ui.DateUtilities.DateStyle;
import com.talraren.byclima.ui.activities.device.SimpleCommandActivity;
import com.talraren.byclima.ui.activities.device.TemperatureEditorActivity;

import java.util.Date;

public abstract class AbstractGSMDevicePageFragment extends AbstractDevicePageFragment {
	
	private ImageView lastCommandImageView;
	private TextView lastCommandTextView;
	private TextView lastCommandDateTextView;
	private ImageButton antifreezeImageButton;
	
	@Override
	protected void bindSubviews(View content) {
		super.bindSubviews(content);
		
		lastCommandImageView = (ImageView) content.findViewById(R.id.image_last_command);
		lastCommandTextView = (TextView) content.findViewById(R.id.text_last_command);
		lastCommandDateTextView = (TextView) content.findViewById(R.id.text_last_command_date);
		
		// The off and manual buttons are only wired here and never changed again, so no fields are
		// kept for them.
		ImageButton turnOffImageButton = (ImageButton) content.findViewById(R.id.button_off);
		turnOffImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				sendOffCommand();
			}
		});
		
		ImageButton manualImageButton = (ImageButton) content.findViewById(R.id.button_manual);
		manualImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				sendManualCommand();
			}
		});
		
		// The antifreeze button is kept as a field because reloadData toggles it by mode.
		antifreezeImageButton = (ImageButton) content.findViewById(R.id.button_antifreeze);
		antifreezeImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				sendAntifreezeCommand();
			}
		});
	}
	
	@Override
	public void reloadData() {
		super.reloadData();
		
		AbstractGSMDevice device = getDevice();
		
		// Antifreeze is offered in every mode except cooling. The button is both disabled and
		// removed from the layout, so it can't be clicked while hidden.
		if (device.getTempRegulationSettings().getThermoregulationMode() == ThermoregulationType.COOLING) {
			antifreezeImageButton.setEnabled(false);
			antifreezeImageButton.setVisibility(View.GONE);
		} else {
			antifreezeImageButton.setEnabled(true);
			antifreezeImageButton.setVisibility(View.VISIBLE);
		}
		
		CommandType lastCommandType = device.getGSMSettings().getLastCommandType();
		// The icon, name and date all need the activity, so the display is also cleared when the
		// fragment is detached, as well as when no command has been sent yet.
		if (lastCommandType == null || !isAdded()) {
			lastCommandImageView.setImageDrawable(null);
			lastCommandTextView.setText(null);
			lastCommandDateTextView.setText(null);
		} else {
			lastCommandImageView.setImageDrawable(lastCommandType.getIcon(getActivity()));
			lastCommandTextView.setText(lastCommandType.getName(getActivity()));
			
			Date lastCommandDate = device.getGSMSettings().getLastCommandDate();
			// The date and time are formatted separately and passed as the two arguments of the
			// report string.
			lastCommandDateTextView.setText(
					getString(
							R.string.device_lastcommand_report,
							DateUtilities.getString(getActivity(), lastCommandDate, DateStyle.DATE),
							DateUtilities.getString(getActivity(), lastCommandDate, DateStyle.TIME)
					)
			);
		}
	}
	
	@Override
	public AbstractGSMDevice getDevice() {
		return (AbstractGSMDevice) super.getDevice();
	}
	
	@Override
	protected void openProgramSettings() {
		if (isAdded()) {
			Intent programSettingsIntent = new Intent(getActivity(), TemperatureEditorActivity.class);
			programSettingsIntent.putExtra("com.talraren.byclima.AbstractDaoDeviceEditorActivity.Extra.DEVICE_ID", getDevice().getId());
			startActivity(programSettingsIntent);
		}
	}

	
	protected void sendOffCommand() {
		openSimpleCommandSender(CommandType.DEVICE_OFF);
	}
	
	protected void sendManualCommand() {
		openSimpleCommandSender(CommandType.DEVICE_MANUAL);
	}
	
	protected void sendAntifreezeCommand() {
		openSimpleCommandSender(CommandType.DEVICE_ANTIFREEZE);
	}
	
	/**
	 * Final so every command button goes through the same launch path. Subclasses change behaviour
	 * by overriding the send methods instead.
	 */
	protected final void openSimpleCommandSender(CommandType command) {
		if (isAdded()) {
			Intent intent = new Intent(getActivity(), SimpleCommandActivity.class);
			intent.putExtra("com.talraren.byclima.AbstractDaoDeviceEditorActivity.Extra.DEVICE_ID", getDevice().getId());
			// The command travels as its value rather than the enum itself.
			intent.putExtra("com.talraren.byclima.SimpleCommandActivity.Extra.COMMAND", command.getValue());
			startActivity(intent);
		}
	}

	@Override
	public int getReportsButtonIconResourceId() {
		return R.drawable.icon_reports_wifi;
	}
	
	@Override
	public boolean isModeImageActive() {
		return true;
	}

}
