/*
 * Shows a GSM device's notification receivers as rows with per-alarm controls and a delete action,
 * capped at eight rows. The constructor records which device-level alarms are currently on. Every
 * row is populated with those flags together with its receiver, and setDeviceAlarmEnabled changes
 * a flag and redraws. Button presses in rows are reported through the listener interface.
 */
package com.talraren.byclima.ui.adapters.array;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talraren.byclima.model.device.AbstractGSMDevice;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.device.impl.talraren1913.Talraren1913Device;
import com.talraren.byclima.model.settings.NotificationReceiver;
import com.talraren.byclima.ui.adapters.viewholders.NotificationReceiverViewHolder;

import java.util.HashSet;
import java.util.Set;

public class NotificationReceiverListAdapter extends ArrayAdapter<NotificationReceiver> {

    private final OnNotificationReceiverCellButtonClickListener buttonClickListener;
    /**
     * Device-level alarms that are on; it is filled in the constructor and changed only by
     * setDeviceAlarmEnabled.
     */
    private Set<AbstractGSMDevice.DeviceAlarm> enabledDeviceAlarms = new HashSet<>();

    public NotificationReceiverListAdapter(Context context, int resource, AbstractGSMDevice device, OnNotificationReceiverCellButtonClickListener buttonClickListener) {
        // ArrayAdapter keeps this List itself, so the adapter's contents and the device's receiver
        // list are the same list.
        super(context, resource, android.R.id.text1, device.getGSMSettings().getNotificationReceivers());
        this.buttonClickListener = buttonClickListener;

        // Each device setting that is on adds its alarm kind; a setting that is off leaves it out
        // of the set.
        if (device.isTempIssueAlert()) enabledDeviceAlarms.add(AbstractGSMDevice.DeviceAlarm.TEMP_ISSUE);
        if (device.getPowerAlarmsSettings().isPowerIssueAlert()) enabledDeviceAlarms.add(AbstractGSMDevice.DeviceAlarm.POWER_FAULT);
        if (device.isSmsForwarding()) enabledDeviceAlarms.add(AbstractGSMDevice.DeviceAlarm.SMS_FORWARDING);
        // && short-circuits, so the cast to Talraren1913Device runs only when the model is
        // TALRAREN_1913.
        if (device.getDeviceDescriptor().getModel() == DeviceModel.TALRAREN_1913 && ((Talraren1913Device) device).getAuxInputSettings().isAuxInAlarmEnabled()) {
            enabledDeviceAlarms.add(AbstractGSMDevice.DeviceAlarm.AUXIN_ISSUE);
        }
    }

    /**
     * Adding an alarm already present or removing one not present leaves the set unchanged, but
     * the list still redraws.
     */
    public void setDeviceAlarmEnabled(AbstractGSMDevice.DeviceAlarm deviceAlarm, boolean enabled) {
        if (enabled) {
            enabledDeviceAlarms.add(deviceAlarm);
        } else {
            enabledDeviceAlarms.remove(deviceAlarm);
        }

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // super.getView inflates a row or reuses one, and the holder is reused only when that
        // row's tag already holds one.
        View view = super.getView(position, convertView, parent);

        NotificationReceiverViewHolder notificationReceiverViewHolder;

        if (view.getTag() instanceof NotificationReceiverViewHolder) {
            notificationReceiverViewHolder = (NotificationReceiverViewHolder) view.getTag();
        } else {
            notificationReceiverViewHolder = new NotificationReceiverViewHolder();
            notificationReceiverViewHolder.bind(view);
        }

        NotificationReceiver notificationReceiver = getItem(position);

        // The four flags are the same for every row; only the receiver changes with the position.
        boolean tempIssueAlert = enabledDeviceAlarms.contains(AbstractGSMDevice.DeviceAlarm.TEMP_ISSUE);
        boolean smsForwarding = enabledDeviceAlarms.contains(AbstractGSMDevice.DeviceAlarm.SMS_FORWARDING);
        boolean powerFaultAlert = enabledDeviceAlarms.contains(AbstractGSMDevice.DeviceAlarm.POWER_FAULT);
        boolean auxInAlert = enabledDeviceAlarms.contains(AbstractGSMDevice.DeviceAlarm.AUXIN_ISSUE);

        notificationReceiverViewHolder.populate(getContext(), notificationReceiver, tempIssueAlert, smsForwarding, powerFaultAlert, auxInAlert, buttonClickListener);

        return view;
    }

    @Override
    public int getCount() {
        // Never reports more than eight rows: with ten receivers only the first eight are shown,
        // and with three, all three are.
        return Math.min(super.getCount(), 8);
    }

    /**
     * Row button callbacks. The toggle methods pass the receiver and a checked flag, and delete
     * passes only the receiver.
     */
    public interface OnNotificationReceiverCellButtonClickListener {
        void tempAlarmButtonClicked(NotificationReceiver notificationReceiver, boolean checked);
        void smsForwardingButtonClicked(NotificationReceiver notificationReceiver, boolean checked);
        void deleteButtonClicked(NotificationReceiver notificationReceiver);
        void powerFaultButtonClicked(NotificationReceiver notificationReceiver, boolean checked);
        void auxInButtonClicked(NotificationReceiver notificationReceiver, boolean checked);
    }
}
