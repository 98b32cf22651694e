/*
 * Dialog cancel listener that removes a given fragment when the dialog is cancelled.
 */
package com.talraren.byclima.ui.fragments.device.vimarwifi29xx;

import android.content.DialogInterface;

import com.talraren.byclima.ui.fragments.common.AbstractByClimaFragment;

public class PopFragmentOnCancelListener implements DialogInterface.OnCancelListener {

    private final AbstractByClimaFragment fragment;

    public PopFragmentOnCancelListener(AbstractByClimaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog pops the fragment given to the constructor.
        fragment.popFragment();
    }
}
