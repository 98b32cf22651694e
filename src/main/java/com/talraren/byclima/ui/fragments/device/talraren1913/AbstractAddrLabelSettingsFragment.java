/*
 * Base editor step for Talraren1913 settings screens that shows, validates and saves the device's
 * address label. Subclasses call super in bindSubviews, reloadData, validate and commit, so the
 * label field is bound, filled, checked and written back alongside their own fields. The label row
 * is shown only when the installerMode preference is on.
 */
package com.talraren.byclima.ui.fragments.device.talraren1913;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.impl.talraren1913.Talraren1913Device;
import com.talraren.byclima.service.PreferencesUtilities;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;

/**
 * Classe base astratta per i fragment impostazioni di addrLabel
 */
public abstract class AbstractAddrLabelSettingsFragment extends AbstractDeviceEditorFragment {
	
	/**
	 * Both label views are looked up in bindSubviews and must exist in every subclass layout,
	 * since reloadData and validate use them without a null check.
	 */
	private TextView addrLabelTitleTextView;
    private EditText addrLabelEditText;
    
	@Override
	protected Talraren1913Device getDevice() {
		// Safe only because these fragments are opened for a Talraren1913Device; any other device
		// type throws ClassCastException here.
		return (Talraren1913Device) super.getDevice();
	}
    
    @Override
    protected void bindSubviews(View rootView) {
        super.bindSubviews(rootView);
        addrLabelTitleTextView = (TextView) rootView.findViewById(R.id.fieldtitle_addr_label);
        addrLabelEditText = (EditText) rootView.findViewById(R.id.field_addr_label);
    }
    
	@Override
	protected void reloadData() {
		
	    // l'indirizzo viene mostrato solo in modalita' installatore
	    boolean installerMode = PreferencesUtilities.getBoolean(getActivity(), "installerMode", false);
	    if (installerMode) {
	        addrLabelEditText.setVisibility(View.VISIBLE);
	        addrLabelTitleTextView.setVisibility(View.VISIBLE);
	    } else {
	        addrLabelEditText.setVisibility(View.GONE);
	        addrLabelTitleTextView.setVisibility(View.GONE);
	    }
		// The text is loaded even when the row is hidden, so for non-installers commit writes the
		// stored label back, only trimmed.
		addrLabelEditText.setText(getDevice().getAddrLabel());
	}

	@Override
	public boolean validate(boolean goingForward) {
		// Length is measured after trimming, so leading and trailing spaces do not count against
		// the maxlength_label limit.
		if (addrLabelEditText.getText().toString().trim().length() > getResources().getInteger(R.integer.maxlength_label)) {
			addrLabelEditText.requestFocus();
			addrLabelEditText.setError(getString(R.string.validation_power_alert_addr_length));
			return false;
		} else {
		    return true;
		}
	}
	
	@Override
	public void commit(boolean goingForward) {
		getDevice().setAddrLabel(addrLabelEditText.getText().toString().trim());
	}
}
