package com.talraren.byclima.ui.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.talraren.byclima.R;
import com.talraren.byclima.ui.adapters.array.TimeZoneAdapter;

/**
 * Lists the time zone IDs with selectedItem checked and reports the tapped one to the listener.
 * Closing the dialog after a pick is left to the listener.
 */
public class ListDialogFragment extends DialogFragment {

    public interface IListDialogFragment {
        void onClick(String selectedItem, int position);
    }

    /**
     * Both are set by the caller after construction and are not kept in the arguments, so they are
     * empty again when the system rebuilds the dialog.
     */
    public IListDialogFragment listener;
    public String selectedItem;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final TimeZoneAdapter adapter = new TimeZoneAdapter(getActivity());

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.list_dialog_timezone_title)
                .setSingleChoiceItems(adapter, adapter.getPosition(selectedItem), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Kept so the field holds the latest pick while the dialog stays open.
                        selectedItem = adapter.getItem(which);
                        if (listener != null) {
                            listener.onClick(selectedItem, which);
                        } else {
                            // Rebuilt after a restart, the dialog has no one to tell.
                            dismissAllowingStateLoss();
                        }
                    }
                })
                .create();
    }
}
