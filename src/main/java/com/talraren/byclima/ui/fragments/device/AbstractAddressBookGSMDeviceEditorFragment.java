/*
 * Adds address-book contact picking to a GSM device editor. Once the activity exists, an
 * AddressBookHelper is built from a host fragment, a request code and this fragment as its
 * contact-selected listener. Activity results and permission results are then passed on to that
 * helper. Subclasses may override the host fragment and the request code.
 */
package com.talraren.byclima.ui.fragments.device;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.talraren.byclima.service.ui.AddressBookHelper;

public abstract class AbstractAddressBookGSMDeviceEditorFragment extends AbstractGSMDeviceEditorFragment
        implements AddressBookHelper.OnContactSelectedListener {

    private static final int ADDRESS_BOOK_REQUEST_CODE = 9001;

    private AddressBookHelper addressBookHelper;

    protected final AddressBookHelper getAddressBookHelper() {
        return addressBookHelper;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Until this runs the helper field is null, so the getter and both forwarding callbacks
        // rely on onActivityCreated having run first.
        addressBookHelper = new AddressBookHelper(
                getAddressBookHelperFragment(),
                getAddressBookHelperRequestCode(),
                this);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Every result goes to the helper whatever its request code, and it goes there before the
        // superclass sees it.
        addressBookHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Here the superclass goes first and the helper second, the reverse of the order used for
        // activity results.
        addressBookHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected Fragment getAddressBookHelperFragment() {
        return this;
    }

    /**
     * Subclasses can override this when the host fragment already uses 9001 for another request.
     */
    protected int getAddressBookHelperRequestCode() {
        return ADDRESS_BOOK_REQUEST_CODE;
    }
}
