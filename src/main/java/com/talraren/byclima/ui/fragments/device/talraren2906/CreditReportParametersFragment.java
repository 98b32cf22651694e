/*
 * Parameter page shown before a credit report request. When the device's GSM operator is CONTRACT,
 * no next fragment is created and the next button is disabled. Otherwise the next step is the
 * transmit fragment for REPORT_CREDIT.
 */
package com.talraren.byclima.ui.fragments.device.talraren2906;

import android.widget.AdapterView;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.model.settings.GSMSettings;
import com.talraren.byclima.service.ui.FragmentBuilder;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.byclima.ui.fragments.device.AbstractGSMDeviceEditorFragment;

public class CreditReportParametersFragment extends AbstractGSMDeviceEditorFragment {

	@Override
	protected AbstractDeviceEditorFragment createNextFragment(DeviceModel device) {
		// The operator is read from the fragment's own device, not from the device argument, and a
		// null result means there is no next step.
		if (getDevice().getGSMSettings().getMobileOperator() == GSMSettings.MobileOperator.CONTRACT) {
			return null;
		} else {
			return FragmentBuilder.getTransmitFragment(device, CommandType.REPORT_CREDIT);
		}
	}

	@Override
	protected CharSequence getTitle() {
		return CommandType.REPORT_CREDIT.getName(getActivity());
	}

	@Override
	protected AdapterView.OnItemSelectedListener createMobileOperatorSelectorListener() {
		return new MobileOperatorSelectorListener() {
			@Override
			protected void onItemSelected(GSMSettings.MobileOperator mobileOperator) {
				super.onItemSelected(mobileOperator);
				// The parent's handling runs first. The button state then mirrors
				// createNextFragment, which returns null for CONTRACT.
				getNextImageButton().setEnabled(mobileOperator != GSMSettings.MobileOperator.CONTRACT);
			}
		};
	}

	@Override
	protected int getFragmentViewResourceId() {
		return R.layout.fragment_parameters_credit;
	}
}
