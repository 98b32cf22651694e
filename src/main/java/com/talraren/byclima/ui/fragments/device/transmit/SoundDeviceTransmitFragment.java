/*
 * Sends a command to a device by playing it as sound. getSound asks the device for the audio bytes
 * of the command type. transmit passes them to a SoundPlayerHelper that is created in
 * onActivityCreated and released in onDestroy. The back button commits without a full commit,
 * saves and closes the screen.
 */
package com.talraren.byclima.ui.fragments.device.transmit;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractSoundDevice;
import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.service.PreferencesUtilities;
import com.talraren.byclima.service.sound.SoundPlayerHelper;

public class SoundDeviceTransmitFragment extends AbstractDeviceTransmitFragment {

	private SoundPlayerHelper soundPlayerHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// While this fragment exists, the hardware volume keys control the music stream; onDestroy
		// switches them back to the default stream.
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onDestroy() {
		getActivity().setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
		// soundPlayerHelper has no null check, so onActivityCreated must run before onDestroy.
		this.soundPlayerHelper.onDestroy();
		super.onDestroy();
	}

	@Override
	protected AbstractSoundDevice getDevice() {
		return (AbstractSoundDevice)super.getDevice();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		this.soundPlayerHelper = new SoundPlayerHelper(getActivity());
	}

	@Override
	protected void transmit() {
		try {
			byte[] data = getSound(getCommandType());
			// Unlike the GSM version, this neither commits nor saves, because the base button has
			// already called commit(true). Null data, from a type with no case in getSound, plays
			// nothing.
			if (data != null) {
				this.soundPlayerHelper.playSound(data);
			}
		} catch (NoCommandSpecifiedException e) {
		}
	}

	@Override
	protected View.OnClickListener createBackButtonOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This class keeps the base's validate, which always returns true, so
				// commit(false), save and done run on every tap.
				if (validate(false)) {
					commit(false);
					save();
					done();
				}
			}
		};
	}

	@Override
	protected CharSequence getTitle() {
		return getString(R.string.title_transmit_configuration_sound);
	}

	protected byte[] getSound(CommandType type) {
		AbstractSoundDevice device = getDevice();
		// installerMode, false when unset, is passed only for CREATION, ENERGY_PROBE_SETTINGS,
		// ADVANCED_SETTINGS and ALL. Types without a case return null.
		boolean installer = PreferencesUtilities.getBoolean(getActivity(), "installerMode", false);
		switch (type) {
			case CREATION: 					return device.getCreationSettingsCommand(getActivity(), installer);
			case PROGRAM: 					return device.getProgramCommand(getActivity());
			case DEVICE_DATETIME:			return device.getCurrentTimeCommand(getActivity());
			case SETPOINTS:					return device.getSetPointsCommand(getActivity());
			case SOUND_ASPECT_SETTINGS: 	return device.getSoundAspectSettingsCommand(getActivity());
			case EPROBE_MFIN_SETTINGS: 		return device.getExternalProbeMultifunctionalInSettingsCommand(getActivity());
			case ENERGY_PROBE_SETTINGS: 	return device.getEnergyProbeSettingsCommand(getActivity(), installer);
			case ADVANCED_SETTINGS: 		return device.getAdvancedSettingsCommand(getActivity(), installer);
			case ALL: 						return device.getAllSettingsCommand(getActivity(), installer);
			default: 			return null;
		}
	}

	@Override
	protected int getFragmentViewResourceId() {
		return R.layout.fragment_transmit_sound;
	}

}
