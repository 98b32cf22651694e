/*
 * Edits a GSM device's mobile operator and how its credit is queried: by call or SMS, to which
 * number, and with what SMS text. reloadData fills both list selectors and the text fields from
 * the stored GSM settings. Choosing an operator runs MobileOperatorSelectorListener, which refills
 * and shows or hides the credit fields. Choosing a query method shows the SMS text field only for
 * SMS with a custom operator. validate and commit read the fields back, and a contract operator
 * clears the credit details.
 */
package com.talraren.byclima.ui.fragments.device;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.TextView;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractGSMDevice;
import com.talraren.byclima.model.settings.GSMSettings;
import com.talraren.byclima.model.settings.GSMSettings.CreditQueryMethod;
import com.talraren.byclima.model.settings.GSMSettings.MobileOperator;
import com.talraren.byclima.service.MobileOperatorCreditProfileManager;
import com.talraren.byclima.service.MobileOperatorCreditProfileManager.CreditProfile;
import com.talraren.byclima.service.ValidationUtilities;
import com.talraren.byclima.ui.adapters.array.AbstractHorizontalListAdapter;
import com.talraren.byclima.ui.views.HorizontalList;

public abstract class AbstractGSMDeviceEditorFragment extends AbstractDeviceEditorFragment {
	
	/**
	 * The operator selector drives the visibility of every other field below it.
	 */
	private HorizontalList mobileOperatorSelector;
	private HorizontalList creditQueryMethodSelector;
	private EditText creditPhoneNumberEditText;
	private EditText creditSmsTextEditText;
	private TextView creditQueryMethodTitle;
	private TextView creditPhoneNumberTitle;
	private TextView creditSmsTextTitle;

	@Override
	protected AbstractGSMDevice getDevice() {
		return (AbstractGSMDevice) super.getDevice();
	}
	
	@Override
	protected void bindSubviews(View content) {
		super.bindSubviews(content);
		
		mobileOperatorSelector = (HorizontalList) content.findViewById(R.id.field_mobile_operator);
		creditQueryMethodTitle = (TextView) content.findViewById(R.id.fieldtitle_credit_query_method);
		creditQueryMethodSelector = (HorizontalList) content.findViewById(R.id.field_credit_query_method);
		creditPhoneNumberTitle = (TextView) content.findViewById(R.id.fieldtitle_credit_phone_number);
		creditPhoneNumberEditText = (EditText) content.findViewById(R.id.field_credit_phone_number);
		creditSmsTextTitle = (TextView) content.findViewById(R.id.fieldtitle_credit_sms_text);
		creditSmsTextEditText = (EditText) content.findViewById(R.id.field_credit_sms_text);
	}
	
	@Override
	protected void reloadData() {
		GSMSettings gsmSettings = getDevice().getGSMSettings();
		
		mobileOperatorSelector.setAdapter(new AbstractHorizontalListAdapter<MobileOperator>(getActivity(), MobileOperator.values()) {
			@Override
			protected String getStringForItem(MobileOperator element) {
				return element.getDisplayName(getContext());
			}
		});
		// The listener comes from an overridable factory, so subclasses can supply their own
		// listener, typically a MobileOperatorSelectorListener subclass.
		mobileOperatorSelector.setOnItemSelectedListener(createMobileOperatorSelectorListener());
		mobileOperatorSelector.setSelectedItem(gsmSettings.getMobileOperator());
		
		creditQueryMethodSelector.setAdapter(new AbstractHorizontalListAdapter<CreditQueryMethod>(getActivity(), CreditQueryMethod.values()) {
			@Override
			protected String getStringForItem(CreditQueryMethod element) {
				return element.getDisplayName(getContext());
			}
		});
		creditQueryMethodSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				MobileOperator mobileOperator = (MobileOperator) mobileOperatorSelector.getSelectedItem();
				CreditQueryMethod creditQueryMethod = (CreditQueryMethod) parent.getAdapter().getItem(position);
				// The SMS text only applies to a custom operator querying by SMS. Every other
				// combination hides the text field and its title.
				if (creditQueryMethod == CreditQueryMethod.SMS && mobileOperator == MobileOperator.CUSTOM) {
					creditSmsTextEditText.setVisibility(View.VISIBLE);
					creditSmsTextTitle.setVisibility(View.VISIBLE);
				} else {
					creditSmsTextEditText.setVisibility(View.GONE);
					creditSmsTextTitle.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		creditQueryMethodSelector.setSelectedItem(gsmSettings.getCreditQueryMethod());
		
		// The stored phone number and SMS text are written straight into the fields after both
		// selections are made.
		creditPhoneNumberEditText.setText(gsmSettings.getCreditPhoneNumber());
		creditSmsTextEditText.setText(gsmSettings.getCreditSmsText());
	}
	
	/**
	 * Builds the listener attached to the operator selector. Subclasses can return a
	 * MobileOperatorSelectorListener subclass that overrides its operator-typed onItemSelected.
	 */
	protected OnItemSelectedListener createMobileOperatorSelectorListener() {
		return new MobileOperatorSelectorListener();
	}
	
	@Override
	public boolean validate(boolean pause) {
		// The phone number is checked for every operator except CONTRACT, including preset
		// operators whose field is hidden and filled from their credit profile.
		if (mobileOperatorSelector.getSelectedItem() != MobileOperator.CONTRACT) {
			if (!ValidationUtilities.checkPhoneNumber(getActivity(), creditPhoneNumberEditText, 1))
				return false;
		}
		return true;
	}
	
	@Override
	public void commit(boolean pause) {
		GSMSettings gsmSettings = getDevice().getGSMSettings();
		
		MobileOperator mobileOperator = (MobileOperator) mobileOperatorSelector.getSelectedItem();
		gsmSettings.setMobileOperator(mobileOperator);
		// Non-contract operators save whatever the credit fields hold, including hidden fields
		// filled from a preset profile. Contract operators are reset to CALL with no number or SMS
		// text.
		if (mobileOperator != MobileOperator.CONTRACT) {
			gsmSettings.setCreditQueryMethod((CreditQueryMethod) creditQueryMethodSelector.getSelectedItem());
			gsmSettings.setCreditPhoneNumber(creditPhoneNumberEditText.getText().toString());
			gsmSettings.setCreditSmsText(creditSmsTextEditText.getText().toString());
		} else {
			gsmSettings.setCreditQueryMethod(CreditQueryMethod.CALL);
			gsmSettings.setCreditPhoneNumber(null);
			gsmSettings.setCreditSmsText(null);
		}
	}
	
	/**
	 * Refreshes the credit fields whenever an operator is picked.
	 */
	public class MobileOperatorSelectorListener implements AdapterView.OnItemSelectedListener {
		
		protected MobileOperatorSelectorListener() {}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Passes the selected item, cast to an operator, to the overridable operator-typed
			// overload.
			onItemSelected((MobileOperator) parent.getAdapter().getItem(position));
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
		
		protected void onItemSelected(MobileOperator selectedMobileOperator) {
			GSMSettings gsmSettings = getDevice().getGSMSettings();
			// Returning to CUSTOM while the stored settings are also CUSTOM restores the saved
			// custom values rather than the profile defaults. The stored settings only change on
			// commit, so these are the last committed values.
			if (selectedMobileOperator == MobileOperator.CUSTOM && gsmSettings.getMobileOperator() == MobileOperator.CUSTOM) {
				creditQueryMethodSelector.setVisibility(View.VISIBLE);
				creditQueryMethodTitle.setVisibility(View.VISIBLE);
				creditQueryMethodSelector.setSelectedItem(gsmSettings.getCreditQueryMethod());
				
				creditPhoneNumberEditText.setVisibility(View.VISIBLE);
				creditPhoneNumberTitle.setVisibility(View.VISIBLE);
				creditPhoneNumberEditText.setText(gsmSettings.getCreditPhoneNumber());
				
				if (gsmSettings.getCreditQueryMethod() == CreditQueryMethod.SMS) {
					creditSmsTextEditText.setVisibility(View.VISIBLE);
					creditSmsTextTitle.setVisibility(View.VISIBLE);
					creditSmsTextEditText.setText(gsmSettings.getCreditSmsText());
				} else {
					creditSmsTextEditText.setVisibility(View.GONE);
					creditSmsTextTitle.setVisibility(View.GONE);
				}
			} else {
				// Every other case loads the operator's credit profile. A field is shown only for
				// CUSTOM and only when the profile has a value for it. The field's contents are
				// replaced either way, so hidden fields still carry the profile values into
				// validate and commit.
				CreditProfile creditProfile = MobileOperatorCreditProfileManager.getCreditProfile(selectedMobileOperator);
				if (creditProfile.creditQueryMethod != null && selectedMobileOperator == MobileOperator.CUSTOM) {
					creditQueryMethodSelector.setVisibility(View.VISIBLE);
					creditQueryMethodTitle.setVisibility(View.VISIBLE);
				} else {
					creditQueryMethodSelector.setVisibility(View.GONE);
					creditQueryMethodTitle.setVisibility(View.GONE);
				}
				creditQueryMethodSelector.setSelectedItem(creditProfile.creditQueryMethod);
				
				if (creditProfile.creditPhoneNumber != null && selectedMobileOperator == MobileOperator.CUSTOM) {
					creditPhoneNumberEditText.setVisibility(View.VISIBLE);
					creditPhoneNumberTitle.setVisibility(View.VISIBLE);
				} else {
					creditPhoneNumberEditText.setVisibility(View.GONE);
					creditPhoneNumberTitle.setVisibility(View.GONE);
				}
				creditPhoneNumberEditText.setText(creditProfile.creditPhoneNumber);
				
				if (creditProfile.creditSmsText != null && selectedMobileOperator == MobileOperator.CUSTOM) {
					creditSmsTextEditText.setVisibility(View.VISIBLE);
					creditSmsTextTitle.setVisibility(View.VISIBLE);
				} else {
					creditSmsTextEditText.setVisibility(View.GONE);
					creditSmsTextTitle.setVisibility(View.GONE);
				}
				creditSmsTextEditText.setText(creditProfile.creditSmsText);
			}
		}
		
	}

}
