/*
 * Turns a device editor into a menu of buttons. The inflater kept in onCreateView and the
 * container found in bindSubviews let subclasses call addButton to append menu buttons in call
 * order. Validation always passes, commits do nothing and there is no next editor page.
 */
package com.talraren.byclima.ui.fragments.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.DeviceModel;

public abstract class AbstractButtonListFragment extends AbstractDeviceEditorFragment {

    private LinearLayout buttonsLayout;
    private LayoutInflater layoutInflater;

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        // Kept for later addButton calls, so buttons can only be added after onCreateView has run.
        this.layoutInflater = inflater;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void bindSubviews(final View contentView) {
        super.bindSubviews(contentView);
        // The layout from getFragmentViewResourceId must hold a LinearLayout with this id for
        // addButton to work.
        this.buttonsLayout = (LinearLayout) contentView.findViewById(R.id.layout_buttons);
    }

    protected final void addButton(final int textResourceId,
            final View.OnClickListener clickListener) {
        // Resolves the string resource and uses the two-argument overload, so the button keeps the
        // enabled state the menu layout gives it.
        this.addButton(this.getString(textResourceId), clickListener);
    }

    protected void addButton(CharSequence name, View.OnClickListener clickListener, boolean enabled) {
        // Inflating with attachToRoot false applies the container's layout params, and the button
        // is then added explicitly at the end of the list.
        Button button = (Button) layoutInflater.inflate(R.layout.view_button_menu, buttonsLayout, false);
        button.setText(name);
        button.setOnClickListener(clickListener);
        button.setEnabled(enabled);
        buttonsLayout.addView(button);
    }

    protected void addButton(CharSequence name, View.OnClickListener clickListener) {
        Button button = (Button) layoutInflater.inflate(R.layout.view_button_menu, buttonsLayout, false);
        button.setText(name);
        button.setOnClickListener(clickListener);
        buttonsLayout.addView(button);
    }

    /**
     * Final, so no subclass can chain another editor page after the menu.
     */
    @Override
    protected final AbstractDeviceEditorFragment createNextFragment(DeviceModel editedDevice) {
        // no next fragment
        return null;
    }

    /**
     * The trackBack flag is ignored, so neither the back button nor the next button is ever
     * blocked.
     */
    @Override
    public final boolean validate(final boolean trackBack) {
        // Buttons don't need to edit data, the view is only a menu
        return true;
    }

    @Override
    public final void commit(final boolean trackBack) {
        // no commit
    }
}
