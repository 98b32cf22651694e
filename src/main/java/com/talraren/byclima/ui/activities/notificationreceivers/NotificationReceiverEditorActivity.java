/*
 * Edits one notification receiver inside the shared fragment-activity shell. onCreate reads the
 * device model and any receiver passed in the intent. When no receiver is passed, it creates one
 * with the alarm registrations set from the model's GSM defaults for new receivers. Only after
 * that does it call super.onCreate, so both fields are set before any fragment, including one
 * restored from saved state, is attached. The model then chooses between the 1913 editor and the
 * generic editor, and onAttachFragment hands the receiver to the generic editor type.
 */
package com.talraren.byclima.ui.activities.notificationreceivers;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.talraren.byclima.model.GSMDefaults;
import com.talraren.byclima.model.device.AbstractGSMDevice;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.settings.NotificationReceiver;
import com.talraren.byclima.ui.activities.common.AbstractFragmentActivity;
import com.talraren.byclima.ui.fragments.notificationreceivers.NotificationReceiverEditorFragment;
import com.talraren.byclima.ui.fragments.notificationreceivers.talraren1913.NotificationReceiver1913EditorFragment;

public class NotificationReceiverEditorActivity extends AbstractFragmentActivity {

    public static final String EXTRA_NOTIFICATION_RECEIVER = "com.talraren.byclima.NotificationReceiverEditorActivity.Extra.NOTIFICATION_RECEIVER";
    public static final String EXTRA_UPDATE_POSITION = "com.talraren.byclima.NotificationReceiverEditorActivity.Extra.UPDATE_POSITION";
    public static final String EXTRA_DEVICE_MODEL = "com.talraren.byclima.NotificationReceiverEditorActivity.Extra.DEVICE_MODEL";

    private NotificationReceiver notificationReceiver;
    /**
     * Stays null when the extra is missing or the model is unsupported; null means no defaults are
     * applied and the generic editor is used.
     */
    private DeviceModel deviceModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String modelString = getIntent().getStringExtra(EXTRA_DEVICE_MODEL);

        if (modelString != null) {
            try {
                // An unsupported model is swallowed, leaving deviceModel null.
                deviceModel = DeviceModel.getFromValue(modelString);
            } catch (DeviceModel.UnsupportedDeviceException e) {
            }
        }

        // A receiver passed in the intent is edited as it is; the defaults below apply only to a
        // newly created receiver.
        notificationReceiver = getIntent().getParcelableExtra(EXTRA_NOTIFICATION_RECEIVER);

        if (notificationReceiver == null) {
            notificationReceiver= new NotificationReceiver();

            if (deviceModel != null) {

                try {

                    // The cast requires the model's defaults to be GSM defaults. If the cast or
                    // any call below throws, the catch ends the step, and alarms set before the
                    // failure keep their values.
                    GSMDefaults<?> gsmDefaults = (GSMDefaults<?>) deviceModel.getDefaults();

                    // Each of the four alarm kinds is registered according to the model's default
                    // for new receivers, for example TEMP_ISSUE on only when that default is true.
                    notificationReceiver.setRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.TEMP_ISSUE,
                            gsmDefaults.isDeviceAlarmEnabledForNewNotificationReceiver(AbstractGSMDevice.DeviceAlarm.TEMP_ISSUE));

                    notificationReceiver.setRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.SMS_FORWARDING,
                            gsmDefaults.isDeviceAlarmEnabledForNewNotificationReceiver(AbstractGSMDevice.DeviceAlarm.SMS_FORWARDING));

                    notificationReceiver.setRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.POWER_FAULT,
                            gsmDefaults.isDeviceAlarmEnabledForNewNotificationReceiver(AbstractGSMDevice.DeviceAlarm.POWER_FAULT));

                    notificationReceiver.setRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.AUXIN_ISSUE,
                            gsmDefaults.isDeviceAlarmEnabledForNewNotificationReceiver(AbstractGSMDevice.DeviceAlarm.AUXIN_ISSUE));

                } catch (Exception e) {
                }
            }
        }

        super.onCreate(savedInstanceState);
    }



    @Override
    protected Fragment createContainedFragment() {
        // Compares the enum by identity: only TALRAREN_1913 gets its own editor, and a null or any
        // other model gets the generic one.
        return deviceModel == DeviceModel.TALRAREN_1913 ? new NotificationReceiver1913EditorFragment() : new NotificationReceiverEditorFragment();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // Only fragments of the generic editor type receive the receiver object; other attached
        // fragments are left alone.
        if (fragment instanceof NotificationReceiverEditorFragment) {
            ((NotificationReceiverEditorFragment)fragment).setEditedObject(notificationReceiver);
        }
    }
}
