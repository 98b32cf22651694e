/*
 * Device page for a 2906 that adds night-reduction and absence buttons; each button opens the
 * simple command sender with its own command type.
 */
package com.talraren.byclima.ui.fragments.device.talraren2906;

import android.view.View;
import android.widget.ImageButton;

import com.talraren.byclima.R;
import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.ui.fragments.device.AbstractGSMDevicePageFragment;

public class Device2906PageFragment extends AbstractGSMDevicePageFragment {

	@Override
	protected void bindSubviews(View view) {
		super.bindSubviews(view);

		ImageButton button;

		// Both buttons must exist in fragment_page_2906, otherwise setOnClickListener fails on a
		// null view.
		button = (ImageButton)view.findViewById(R.id.button_night_reduction);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendNightReductionCommand();
			}
		});

		button = (ImageButton)view.findViewById(R.id.button_absence);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendAbsenceCommand();
			}
		});
	}

	protected void sendNightReductionCommand() {
		// The command goes through the simple command sender, so no extra parameters are collected
		// before sending.
		openSimpleCommandSender(CommandType.DEVICE_NIGHTREDUCTION);
	}

	protected void sendAbsenceCommand() {
		openSimpleCommandSender(CommandType.DEVICE_ABSENCE);
	}

	@Override
	protected int getFragmentViewResourceId() {
		return R.layout.fragment_page_2906;
	}

}
