/*
 * Edits a GSM device's phone number, current PIN and new PIN. reloadData copies GSMSettings into
 * the fields and wires the address-book button. onContactSelected fills the phone field from the
 * picked contact, validate checks the fields, and commit writes them back to GSMSettings. The next
 * step in the editor flow is a ContactsListEditorFragment.
 */
package com.talraren.byclima.ui.fragments.device;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.settings.GSMSettings;
import com.talraren.byclima.service.ValidationUtilities;
import com.talraren.byclima.service.ui.AddressBookHelper;

public class GSMSettingsEditorFragment extends AbstractAddressBookGSMDeviceEditorFragment {

    private EditText phoneNumberEditText;
    private ImageButton addressBookImageButton;
    private EditText currentPinEditText;
    private EditText newPinEditText;

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.settings_gsm);
    }

    @Override
    protected int getFragmentViewResourceId() {
        return R.layout.fragment_device_gsm_settings;
    }

    @Override
    protected void bindSubviews(View rootView) {
        super.bindSubviews(rootView);
        phoneNumberEditText = (EditText) rootView.findViewById(R.id.field_phone_number);
        addressBookImageButton = (ImageButton) rootView.findViewById(R.id.button_addressbook);
        currentPinEditText = (EditText) rootView.findViewById(R.id.field_pin);
        newPinEditText = (EditText) rootView.findViewById(R.id.field_pin_new);
    }

    @Override
    protected void reloadData() {
        super.reloadData();
        final GSMSettings gsmSettings = getDevice().getGSMSettings();

        phoneNumberEditText.setText(gsmSettings.getPhoneNumber());
        // Set again on every reloadData, which replaces the previous listener.
        addressBookImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                getAddressBookHelper().openAddressBook();
            }
        });

        currentPinEditText.setText(gsmSettings.getPin());
        newPinEditText.setText(gsmSettings.getNewPin());
    }

    @Override
    public boolean validate(boolean checkFields) {
        // With checkFields false, validation passes without any check. Otherwise && stops at the
        // first failing check, in this order: base, phone number, current PIN (called with true),
        // new PIN (called with false).
        return !checkFields ||
                super.validate(true) &&
                ValidationUtilities.checkPhoneNumber(getActivity(), phoneNumberEditText) &&
                ValidationUtilities.checkPin(getActivity(), currentPinEditText, true) &&
                ValidationUtilities.checkPin(getActivity(), newPinEditText, false);
    }

    @Override
    public void commit(boolean checkFields) {
        // The base commit runs first. The fields are then written whatever checkFields is.
        super.commit(checkFields);
        final GSMSettings gsmSettings = getDevice().getGSMSettings();
        gsmSettings.setPhoneNumber(phoneNumberEditText.getText().toString());
        gsmSettings.setPin(currentPinEditText.getText().toString());
        final Editable newPinEditable = newPinEditText.getText();
        // An empty new PIN field is stored as null rather than as an empty string. For example,
        // clearing the field makes getNewPin() return null on the next reload.
        if (newPinEditable != null && newPinEditable.length() > 0) {
            gsmSettings.setNewPin(newPinEditable.toString());
        }
        else {
            gsmSettings.setNewPin(null);
        }
    }

    @Override
    protected AbstractDeviceEditorFragment createNextFragment(final DeviceModel deviceModel) {
        return new ContactsListEditorFragment();
    }

    @Override
    public void onContactSelected(final AddressBookHelper.Contact selectedContact) {
        // A null contact shows a message and leaves the phone field unchanged.
        if (selectedContact != null) {
            phoneNumberEditText.setText(selectedContact.phoneNumber);
        }
        else {
            getAddressBookHelper().showNullContactMessage();
        }
    }
}
