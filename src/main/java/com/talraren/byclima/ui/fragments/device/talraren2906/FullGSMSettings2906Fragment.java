/*
 * GSM settings header for a 2906 that adds the SMS report language and the
 * status-change-after-ringtone flag to the parent's fields. The widgets are looked up in
 * bindSubviews, filled from the device in reloadData, and written back to the device in commit,
 * each after the parent has done the same step.
 */
package com.talraren.byclima.ui.fragments.device.talraren2906;

import android.view.View;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.Language;
import com.talraren.byclima.model.device.impl.talraren2906.Talraren2906Device;
import com.talraren.byclima.ui.adapters.array.AbstractHorizontalListAdapter;
import com.talraren.byclima.ui.adapters.array.BooleanOnOffHorizontalListAdapter;
import com.talraren.byclima.ui.fragments.device.settings.AbstractFullGSMSettingsFragment;
import com.talraren.byclima.ui.views.HorizontalList;

public class FullGSMSettings2906Fragment extends AbstractFullGSMSettingsFragment {

	@Override
	protected Talraren2906Device getDevice() {
		// The cast requires a Talraren2906Device, so this fragment must only be opened for that
		// model.
		return (Talraren2906Device) super.getDevice();
	}

	private HorizontalList statusChangeAfterRingtoneSelector;
	private HorizontalList smsReportLanguageSelector;

	@Override
	protected void bindSubviews(View headerView) {
		super.bindSubviews(headerView);

		statusChangeAfterRingtoneSelector = (HorizontalList)headerView.findViewById(R.id.field_status_ringtone);

		smsReportLanguageSelector = (HorizontalList)headerView.findViewById(R.id.field_sms_report_language);
	}

	@Override
	protected void reloadData() {
		super.reloadData();

		Talraren2906Device device = getDevice();

		// Only English and Italian are offered as report languages, whatever other Language values
		// exist.
		smsReportLanguageSelector.setAdapter(new AbstractHorizontalListAdapter<Language>(getActivity(), new Language[]{Language.ENGLISH, Language.ITALIAN}) {
			@Override
			protected String getStringForItem(Language item) {
				return item.getDisplayName(getContext());
			}
		});
		smsReportLanguageSelector.setSelectedItem(device.getSmsReportLanguage());

		statusChangeAfterRingtoneSelector.setAdapter(new BooleanOnOffHorizontalListAdapter(getActivity()));
		statusChangeAfterRingtoneSelector.setSelectedItem(device.isStatusChangeAfterRingtone());
	}

	@Override
	public void commit(boolean validate) {
		super.commit(validate);

		Talraren2906Device device = getDevice();
		device.setSmsReportLanguage((Language)smsReportLanguageSelector.getSelectedItem());
		// The cast relies on the on/off adapter holding Boolean items.
		device.setStatusChangeAfterRingtone((Boolean)statusChangeAfterRingtoneSelector.getSelectedItem());
	}

	/**
	 * Declared final, so subclasses cannot replace the 2906 header layout.
	 */
	@Override
	protected final int getFragmentViewResourceId() {
		return R.layout.fragment_settings_gsm_header_2906;
	}
	
}
