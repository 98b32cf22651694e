/*
 * Edits one NotificationReceiver through the AbstractEditorFragment hooks. bindSubviews finds the
 * name field, the phone field and three yes/no selectors in the inflated layout. reloadData copies
 * the edited object's values into those views, and commit writes them back. The selectors map to
 * the TEMP_ISSUE, SMS_FORWARDING and POWER_FAULT device alarms, each kept as a Boolean
 * registration flag. validate checks only the phone number, and prepareActivityFinish hands the
 * edited object back to the launching activity with the list position it was opened for.
 */
package com.talraren.byclima.ui.fragments.notificationreceivers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractGSMDevice;
import com.talraren.byclima.model.settings.NotificationReceiver;
import com.talraren.byclima.service.ValidationUtilities;
import com.talraren.byclima.ui.adapters.array.BooleanAllowedHorizontalListAdapter;
import com.talraren.byclima.ui.fragments.common.AbstractEditorFragment;
import com.talraren.byclima.ui.views.HorizontalList;

public class NotificationReceiverEditorFragment extends AbstractEditorFragment<NotificationReceiver> {
    private EditText nameEditText;
    private EditText phoneNumberEditText;
    /**
     * Each selector holds Boolean items from a BooleanAllowedHorizontalListAdapter, which is why
     * commit can cast its selected item back to Boolean.
     */
    private HorizontalList tempAlarmSelector;
    private HorizontalList smsForwardingSelector;
    private HorizontalList powerFaultAlarmSelector;

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.title_notification_receiver_editor);
    }

    @Override
    protected int getFragmentViewResourceId() {
        return R.layout.fragment_notification_receiver_editor;
    }

    @Override
    protected void bindSubviews(View fragmentView) {
        // The base class binds its own views first; the lookups below use the layout from
        // getFragmentViewResourceId, so a subclass layout must carry these same ids.
        super.bindSubviews(fragmentView);
        nameEditText = (EditText) fragmentView.findViewById(R.id.field_name);
        phoneNumberEditText = (EditText) fragmentView.findViewById(R.id.field_phone_number);
        tempAlarmSelector = (HorizontalList) fragmentView.findViewById(R.id.field_temp_alarm);
        smsForwardingSelector = (HorizontalList) fragmentView.findViewById(R.id.field_sms_forwarding);
        powerFaultAlarmSelector = (HorizontalList) fragmentView.findViewById(R.id.field_power_fault);
    }

    @Override
    protected void reloadData() {
        NotificationReceiver editedObject = getEditedObject();
        nameEditText.setText(editedObject.getName());
        phoneNumberEditText.setText(editedObject.getPhoneNumber());
        // A new adapter is set on every reload before setSelectedItem, so the selection is made
        // against that adapter's Boolean items.
        tempAlarmSelector.setAdapter(new BooleanAllowedHorizontalListAdapter(getActivity()));
        tempAlarmSelector.setSelectedItem(editedObject.isRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.TEMP_ISSUE));
        // The SMS forwarding selector uses an anonymous adapter that only swaps in a different
        // pair of allowed and not-allowed labels; its items are still Boolean.
        smsForwardingSelector.setAdapter(new BooleanAllowedHorizontalListAdapter(getActivity()) {
            @Override
            protected String getStringForItem(Boolean value) {
                // value == true unboxes the Boolean; true gets the allowed label and false gets
                // the not-allowed one.
                if(value == true) {
                    return getContext().getString(R.string.selector_boolean_allowed_m);
                } else {
                    return getContext().getString(R.string.selector_boolean_notallowed_m);
                }
            }
        });
        smsForwardingSelector.setSelectedItem(editedObject.isRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.SMS_FORWARDING));
        powerFaultAlarmSelector.setAdapter(new BooleanAllowedHorizontalListAdapter(getActivity()));
        powerFaultAlarmSelector.setSelectedItem(editedObject.isRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.POWER_FAULT));
    }

    @Override
    public void commit(boolean validate) {
        NotificationReceiver notificationReceiver = getEditedObject();
        // Text is copied as typed. The validate flag is not read here, because the checks run in
        // validate(checkAll).
        notificationReceiver.setName(nameEditText.getText().toString());
        notificationReceiver.setPhoneNumber(phoneNumberEditText.getText().toString());
        // Each flag is written under the same alarm it was read from in reloadData, so a reload
        // followed by a commit keeps the values unchanged.
        notificationReceiver.setRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.TEMP_ISSUE, (Boolean) tempAlarmSelector.getSelectedItem());
        notificationReceiver.setRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.SMS_FORWARDING, (Boolean) smsForwardingSelector.getSelectedItem());
        notificationReceiver.setRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.POWER_FAULT, (Boolean) powerFaultAlarmSelector.getSelectedItem());
    }

    @Override
    public boolean validate(boolean checkAll) {
        // With checkAll false no field is checked, and the editor counts as valid.
        if(!checkAll) {
            return true;
        }
        return (ValidationUtilities.checkPhoneNumber(getActivity(), phoneNumberEditText));
    }

    @Override
    protected void prepareActivityFinish() {
        Activity activity = getActivity();
        Intent resultIntent = new Intent();
        resultIntent.putExtra("com.talraren.byclima.NotificationReceiverEditorActivity.Extra.NOTIFICATION_RECEIVER", getEditedObject());
        // The position is echoed from the launching intent, or -1 when that intent carried none.
        resultIntent.putExtra("com.talraren.byclima.NotificationReceiverEditorActivity.Extra.UPDATE_POSITION",
                activity.getIntent().getIntExtra("com.talraren.byclima.NotificationReceiverEditorActivity.Extra.UPDATE_POSITION", -1));
        activity.setResult(Activity.RESULT_OK, resultIntent);
    }

    @Override
    protected AbstractEditorFragment<NotificationReceiver> createNextFragment() {
        return null;
    }
}
