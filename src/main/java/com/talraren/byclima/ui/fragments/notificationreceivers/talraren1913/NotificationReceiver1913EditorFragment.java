/*
 * Extends the notification receiver editor with a fourth yes/no selector for the AUXIN_ISSUE
 * alarm, shown through its own layout. Each overridden hook calls the parent first, so the
 * parent's fields are bound, loaded and committed before the extra selector is handled.
 */
package com.talraren.byclima.ui.fragments.notificationreceivers.talraren1913;

import android.view.View;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractGSMDevice;
import com.talraren.byclima.model.settings.NotificationReceiver;
import com.talraren.byclima.ui.adapters.array.BooleanAllowedHorizontalListAdapter;
import com.talraren.byclima.ui.fragments.notificationreceivers.NotificationReceiverEditorFragment;
import com.talraren.byclima.ui.views.HorizontalList;

public class NotificationReceiver1913EditorFragment extends NotificationReceiverEditorFragment {
    private HorizontalList auxInAlarmSelector;

    @Override
    protected int getFragmentViewResourceId() {
        // This layout must also contain the parent's field ids, because super.bindSubviews looks
        // them up in the same view.
        return R.layout.fragment_notification_receiver_editor_1913;
    }

    @Override
    protected void bindSubviews(View fragmentView) {
        super.bindSubviews(fragmentView);
        auxInAlarmSelector = (HorizontalList) fragmentView.findViewById(R.id.field_aux_in_alarm);
    }

    @Override
    protected void reloadData() {
        super.reloadData();
        NotificationReceiver editedObject = getEditedObject();
        auxInAlarmSelector.setAdapter(new BooleanAllowedHorizontalListAdapter(getActivity()));
        // As in the parent, the adapter is set before selecting, so the stored flag is matched
        // against Boolean items.
        auxInAlarmSelector.setSelectedItem(editedObject.isRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.AUXIN_ISSUE));
    }

    @Override
    public void commit(boolean validate) {
        super.commit(validate);
        NotificationReceiver notificationReceiver = getEditedObject();
        // Runs after super.commit, so the aux-in flag is written after the other alarm flags on
        // the same object.
        notificationReceiver.setRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.AUXIN_ISSUE, (Boolean) auxInAlarmSelector.getSelectedItem());
    }
}
