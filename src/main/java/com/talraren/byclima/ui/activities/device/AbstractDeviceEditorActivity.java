package com.talraren.byclima.ui.activities.device;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talraren.byclima.model.device.AbstractDevice;
import com.talraren.byclima.ui.activities.common.AbstractFragmentActivity;
import com.talraren.byclima.ui.fragments.common.AbstractByClimaFragment;
import com.talraren.byclima.ui.fragments.common.AbstractEditorFragment;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;

import java.util.List;

/**
 * Abstract class for activities used to manage a single
 * {@link AbstractDevice} instance, having a common behaviour:
 * <ul>
 * <li>it gets the device after creation and restoring</li>
 * <li>creates the device editor fragment, filling it with the device retrieved
 * previously</li>
 * </ul>
 */
public abstract class AbstractDeviceEditorActivity extends
		AbstractFragmentActivity {

	/**
	 * Name of the field used inside the saved instance state to store the device.
	 */
	private static final String RESTORE_DEVICE = "device";

	/**
	 * the contained item.<br> Derived classes access it through
	 * {@link #getDevice()} and {@link #setDevice(AbstractDevice)}.
	 */
	private AbstractDevice<?> device;

	/**
	 * Holds the device as its own state and hands it to each editor fragment when that fragment
	 * attaches.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//take the device model object:
		if (savedInstanceState == null) {
			// The device is set before super.onCreate, because super creates the fragment and its
			// attach already needs the device.
			this.device = this.fetchDevice();
		} else {
			// After restore the saved copy is used and the database is not read again.
			this.device = savedInstanceState.getParcelable(RESTORE_DEVICE);
		}//if
		super.onCreate(savedInstanceState);
	} // onCreate

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		//save the device:
		outState.putParcelable(RESTORE_DEVICE, this.device);
	} // onSaveInstanceState

	// ========================================
	// abstract methods
	// ========================================

	/**
	 * Create and return the {@link Fragment} to use for editing the
	 * {@link AbstractDevice} object
	 */
	protected abstract AbstractDeviceEditorFragment createContainedEditorFragment();

	/**
	 * Obtain and return the {@link AbstractDevice} associated with
	 * this class.
	 */
	protected abstract AbstractDevice<?> fetchDevice();

	/**
	 * Return the {@link AbstractDevice} used by the editor: it can be temporary and not valued if
	 * there are not operation associated with a specific device.
	 */
	protected final AbstractDevice<?> getDevice() {
		return device;
	}

	/**
	 * Set the {@link AbstractDevice} used by this editor with a new object.
	 */
	protected final void setDevice(AbstractDevice<?> device) {
		this.device = device;
	}

	// ========================================
	// member methods
	// ========================================

	@Override
	protected final Fragment createContainedFragment() {
		return this.createContainedEditorFragment();
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);

		//fill the fragment with its data:
		if (fragment instanceof AbstractDeviceEditorFragment)
			((AbstractDeviceEditorFragment) fragment).setDevice(this.device);
	}

	@Override
	public void onBackPressed() {
		//the back button behaves differently based on the situation:
		// - save the data if some fragment are in edit mode
		// - do nothing otherwise (but the standard back logic will be executed at last)
		List<Fragment> activeFragments = null;
		FragmentManager fm = this.getSupportFragmentManager();
		if (fm != null) {
			activeFragments = fm.getFragments();
		}
		if (activeFragments != null) {
			for (Fragment fragment : activeFragments) {
				// Every visible fragment is checked in list order; the first that is locked or
				// fails validation ends the back handling.
				if (fragment != null && fragment.isVisible()) {
					//if the fragment has locked the navigation, unlock it and stop here:
					if (fragment instanceof AbstractByClimaFragment) {
						AbstractByClimaFragment discoveryFragment = (AbstractByClimaFragment) fragment;
						if (discoveryFragment.isLocked()) {
							// Back only unlocks the fragment; a further press is needed to leave.
							discoveryFragment.unlockNavigation();
							return;
						}
					}
					//check for save the fragment:
					if (fragment instanceof AbstractEditorFragment) {
						AbstractEditorFragment editorFragment = (AbstractEditorFragment) fragment;

						//commit the fragment contents only if valid:
						if (editorFragment.validate(false))
							editorFragment.commit(false);
						else
							return; //consume the flow going to validate the fragment
					}
				}//if
			}//for fragments
		}//if

		//otherwise, execute the standard back navigation logic:
		super.onBackPressed();
	}//onBackPressed

} // AbstractDeviceEditorActivity
