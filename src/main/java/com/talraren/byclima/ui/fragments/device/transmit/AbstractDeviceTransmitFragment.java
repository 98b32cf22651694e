/*
 * Base for screens that send a command to a device. The command type, temperature and delay come
 * from the fragment's argument Bundle. The transmit button calls commit(true) and then the
 * subclass's transmit. Validation always passes, commit does nothing and there is no next fragment
 * unless a subclass overrides these.
 */
package com.talraren.byclima.ui.fragments.device.transmit;

import android.os.Bundle;
import android.view.View;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;

public abstract class AbstractDeviceTransmitFragment extends AbstractDeviceEditorFragment {

	/**
	 * These are the argument keys the getters read; the command must be stored under ARG_COMMAND
	 * as a string.
	 */
	public static final String ARG_COMMAND = "command";
	public static final String ARG_PARAMETER_TEMPERATURE = "temperature";
	public static final String ARG_PARAMETER_DELAY = "delay";

	private View transmitButton;

	public static class NoCommandSpecifiedException extends Exception {
		private static final long serialVersionUID = 1L;
		protected NoCommandSpecifiedException() {
		}
	}

	private CommandType command;

	public AbstractDeviceTransmitFragment() {
		this.command = null;
	}

	@Override
	protected void bindSubviews(View rootView) {
		super.bindSubviews(rootView);
		this.transmitButton = rootView.findViewById(R.id.button_transmit);
	}

	@Override
	protected void reloadData() {
		this.transmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commit(true);
				transmit();
			}
		});
	}

	/**
	 * On the first call the command is parsed from the arguments and cached. If there are no
	 * arguments or the parse yields null, NoCommandSpecifiedException is thrown, and the next call
	 * tries again.
	 */
	protected final CommandType getCommandType() throws NoCommandSpecifiedException {
		if (this.command == null) {
			Bundle args = getArguments();
			if (args != null) {
				this.command = CommandType.getFromValue(args.getString(AbstractDeviceTransmitFragment.ARG_COMMAND));
			}
		}
		if (this.command == null) {
			throw new NoCommandSpecifiedException();
		}
		return this.command;
	}

	/**
	 * Returns 0 when there are no arguments. Bundle.getFloat also gives 0 for a missing key, and
	 * getInt does the same for the delay.
	 */
	protected final float getTemperatureParameter() {
		float temperature = 0;
		Bundle args = getArguments();
		if (args != null) {
			temperature = args.getFloat(AbstractDeviceTransmitFragment.ARG_PARAMETER_TEMPERATURE);
		}
		return temperature;
	}

	protected final int getDelayParameter() {
		int delay = 0;
		Bundle args = getArguments();
		if (args != null) {
			delay = args.getInt(AbstractDeviceTransmitFragment.ARG_PARAMETER_DELAY);
		}
		return delay;
	}

	protected abstract void transmit();

	@Override
	public boolean validate(boolean fillErrors) {
		return true;
	}

	@Override
	public void commit(boolean fullCommit) {
	}

	@Override
	protected AbstractDeviceEditorFragment createNextFragment(DeviceModel nextModel) {
		return null;
	}

}
