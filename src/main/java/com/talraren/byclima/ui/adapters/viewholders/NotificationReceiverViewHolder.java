/*
 * Fills a notification receiver row and turns its taps into listener calls. bind runs once per
 * cell: it finds the views, sets the toggle icons, attaches click handlers and stores the holder
 * as the cell's tag. populate runs on each reuse and stores the receiver and listener in fields
 * that the handlers read at click time, so a tap always reports against the receiver shown last.
 * Each toggle row is hidden unless that alarm is enabled on the device, and its checked state
 * shows whether the receiver is registered for the alarm.
 */
package com.talraren.byclima.ui.adapters.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractGSMDevice;
import com.talraren.byclima.model.settings.NotificationReceiver;
import com.talraren.byclima.service.ui.UIUtilities;
import com.talraren.byclima.ui.adapters.array.NotificationReceiverListAdapter;

/**
 * Holds the views of a cell_notification_receiver(_1913) row: name and phone number, one toggle
 * per alarm the receiver can get (shown only when that alarm is enabled on the device) and the
 * delete button. Taps go to the adapter's OnNotificationReceiverCellButtonClickListener.
 */
public class NotificationReceiverViewHolder {
    private TextView nameTextView;
    private TextView phoneNumberTextView;
    private View tempAlarmLayout;
    private ToggleButton tempAlarmButton;
    private View smsForwardingLayout;
    private ToggleButton smsForwardingButton;
    private View powerFaultLayout;
    private ToggleButton powerFaultButton;
    // Only in the 1913 cell.
    private View auxInLayout;
    private ToggleButton auxInButton;

    /**
     * Set by populate and read by the click handlers, so a reused cell follows its new receiver
     * without rebinding.
     */
    private NotificationReceiver notificationReceiver;
    private NotificationReceiverListAdapter.OnNotificationReceiverCellButtonClickListener listener;

    /**
     * Call once per inflated cell, before populate; the handlers read the listener and receiver
     * fields, which stay null until populate sets them.
     */
    public void bind(View cell) {
        Context context = cell.getContext();

        nameTextView = cell.findViewById(android.R.id.text1);
        phoneNumberTextView = cell.findViewById(android.R.id.text2);
        tempAlarmLayout = cell.findViewById(R.id.layout_toggle_temp_alarm);
        tempAlarmButton = cell.findViewById(R.id.toggle_temp_alarm);
        smsForwardingLayout = cell.findViewById(R.id.layout_toggle_sms_forwarding);
        smsForwardingButton = cell.findViewById(R.id.toggle_sms_forwarding);
        powerFaultLayout = cell.findViewById(R.id.layout_toggle_power_fault);
        powerFaultButton = cell.findViewById(R.id.toggle_power_fault);
        auxInLayout = cell.findViewById(R.id.layout_toggle_aux_in);
        auxInButton = cell.findViewById(R.id.toggle_aux_in);

        // The null check lets the aux-in button be absent from the cell.
        for (ToggleButton toggleButton : new ToggleButton[]{tempAlarmButton, smsForwardingButton, powerFaultButton, auxInButton}) {
            if (toggleButton != null) {
                UIUtilities.setToggleButtonIcons(context, toggleButton, R.drawable.shape_toggle_off, R.drawable.shape_toggle_on);
            }
        }

        // A ToggleButton has already changed its state when its click listener runs.
        tempAlarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked is the state after the tap, so the listener gets the value the user
                // just chose.
                listener.tempAlarmButtonClicked(notificationReceiver, tempAlarmButton.isChecked());
            }
        });
        smsForwardingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.smsForwardingButtonClicked(notificationReceiver, smsForwardingButton.isChecked());
            }
        });
        powerFaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.powerFaultButtonClicked(notificationReceiver, powerFaultButton.isChecked());
            }
        });
        // Only cells that contain the aux-in toggle get its handler.
        if (auxInButton != null) {
            auxInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.auxInButtonClicked(notificationReceiver, auxInButton.isChecked());
                }
            });
        }
        cell.findViewById(R.id.button_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.deleteButtonClicked(notificationReceiver);
            }
        });

        // The adapter takes the holder back with getTag to call populate on a reused cell.
        cell.setTag(this);
    }

    public void populate(Context context, NotificationReceiver notificationReceiver,
                         boolean tempIssueAlert, boolean smsForwarding, boolean powerFaultAlert, boolean auxInAlert,
                         NotificationReceiverListAdapter.OnNotificationReceiverCellButtonClickListener listener) {
        // Must come before the populateToggle calls, which read the receiver's registrations from
        // this field.
        this.notificationReceiver = notificationReceiver;
        this.listener = listener;

        nameTextView.setText(notificationReceiver.getName());
        phoneNumberTextView.setText(notificationReceiver.getPhoneNumber());

        // Each toggle is shown only when the device has that alarm enabled, and it is checked when
        // the receiver is registered for the alarm.
        populateToggle(tempAlarmLayout, tempAlarmButton, tempIssueAlert, AbstractGSMDevice.DeviceAlarm.TEMP_ISSUE);
        populateToggle(smsForwardingLayout, smsForwardingButton, smsForwarding, AbstractGSMDevice.DeviceAlarm.SMS_FORWARDING);
        populateToggle(powerFaultLayout, powerFaultButton, powerFaultAlert, AbstractGSMDevice.DeviceAlarm.POWER_FAULT);
        // The aux-in flag is ignored for a cell that has no aux-in toggle.
        if (auxInButton != null) {
            populateToggle(auxInLayout, auxInButton, auxInAlert, AbstractGSMDevice.DeviceAlarm.AUXIN_ISSUE);
        }
    }

    private void populateToggle(View layout, ToggleButton toggleButton, boolean deviceAlarmEnabled, AbstractGSMDevice.DeviceAlarm alarm) {
        // GONE also frees the row's space, so disabled alarms leave no gap.
        layout.setVisibility(deviceAlarmEnabled ? View.VISIBLE : View.GONE);
        // The checked state is set even when the row is hidden, so it is current whenever the row
        // shows again.
        toggleButton.setChecked(notificationReceiver.isRegisteredForAlarm(alarm));
    }
}
