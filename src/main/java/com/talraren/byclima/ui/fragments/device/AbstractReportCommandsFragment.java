/*
 * Lists report commands as buttons. Clicking one pushes the editor fragment that FragmentBuilder
 * returns for the device's model and that command.
 */
package com.talraren.byclima.ui.fragments.device;

import android.view.View;
import android.view.View.OnClickListener;

import com.talraren.byclima.R;
import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.service.ui.FragmentBuilder;

public abstract class AbstractReportCommandsFragment extends AbstractButtonListFragment {
	
	protected void addReportButton(final CommandType command) {
		// The button label is the command's localized name. The command is captured by the click
		// listener, so each button opens its own command.
		addButton(command.getName(getActivity()), new OnClickListener() {
			@Override
			public void onClick(View view) {
				openReportCommand(command);
			}
		});
	}
	
	protected void openReportCommand(CommandType command) {
		pushEditorFragment(FragmentBuilder.getCommandFragment(getDevice().getDeviceDescriptor().getModel(), command));
	}
	
	@Override
	protected int getFragmentViewResourceId() {
		return R.layout.fragment_reports;
	}

}
