package com.talraren.byclima.ui.fragments.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractDevice;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.settings.ExternalProbeSettings;
import com.talraren.byclima.service.database.DaoService;
import com.talraren.byclima.ui.activities.device.settings.SettingsActivity;

import java.lang.ref.WeakReference;

/*
 * Base class for fragments used to display device pages.
 */
public abstract class AbstractDevicePageFragment extends Fragment {

	// PUBLIC TYPES

	/*
	 * This interface must be implemented by classes interested in being notified when
	 * device parameters visible on AbstractDevicePageFragment change.
	 */
	public interface DevicePageListener {
		/*
		 * This method is called when the device parameters displayed by a
		 * AbstractDevicePageFragment change.
		 * 
		 * @param fragment
		 *            the AbstractDevicePageFragment which called the method
		 * @param device
		 *            the AbstractDevice viewed by the DevicePageFragment
		 */
		void onDevicePageParameterChanged(AbstractDevicePageFragment fragment, AbstractDevice<?> device);

		/*
		 * This method is called when the AbstractDevicePageFragment
		 * changes its visibility.
		 * 
		 * @param fragment
		 *            the AbstractDevicePageFragment which called the method
		 * @param device
		 *            the AbstractDevice viewed by the DevicePageFragment
		 * @param visible
		 *            a boolean value indicating if the AbstractDevicePageFragment is
		 *            visible
		 */
		void onDevicePageVisibilityChanged(AbstractDevicePageFragment fragment, AbstractDevice<?> device,
										   boolean visible);
	}

	// PUBLIC STATIC FINAL FIELDS

	// the key used to pass the device id when starting a
	// AbstractDevicePageFragment
	public static final String ARG_ID = "id";

	// PRIVATE FIELD

	// the device viewed by this fragment
	private AbstractDevice<?> device;

	// TextView containing the device name
	private TextView nameTextView;

	// ImageView containing the icon indicating if external temperature probe is
	// enabled
	private ImageView tempProbeEnabledImageView;

	// Weak reference to the AbstractDevicePageFragment's listener
	private WeakReference<DevicePageListener> listener;

	// PUBLIC METHODS

	/*
	 * @return the device viewed by this fragment
	 */
	public AbstractDevice<?> getDevice() {
		return device;
	}

	/*
	 * Set a DevicePageListener to be notified whenever device parameters visible
	 * on this fragment change.
	 * 
	 * @param listener
	 *            the DevicePageListener
	 */
	public void setOnDeviceParameterChangedListener(final DevicePageListener listener) {
		// Held weakly so this fragment does not keep its listener alive; once it is collected,
		// notifications stop without error.
		this.listener = new WeakReference<>(listener);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
							 final Bundle savedInstanceState) {
		final View view = inflater.inflate(getFragmentViewResourceId(), container, false);
		bindSubviews(view);
		return view;
	}

	/*
	 * @return true if the mode image must be displayed as active
	 */
	public abstract boolean isModeImageActive();

	/*
	 * @return the drawable resource id for the reports button icon
	 */
	public abstract int getReportsButtonIconResourceId();

	/*
	 * Loads the device whose id is passed in the ARG_ID argument
	 */
	public void loadDevice() {
		final Bundle args = this.getArguments();
		// getActivity is needed for DaoService, so loading only happens while attached and when
		// arguments exist.
		if (this.isAdded() && args != null) {
			final long deviceId = args.getLong(ARG_ID, -1);
			// -1 is the value for a missing id; in that case device keeps whatever value it had.
			if (deviceId != -1) {
				try {
					device = DaoService.getInstance(getActivity())
							.getDeviceById(deviceId);
				} catch (final DeviceModel.UnsupportedDeviceException e) {
					// An unsupported model is only logged, leaving device unchanged and possibly
					// null, which reloadData does not check.
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The device is reloaded on every resume so changes made in the settings screens are
		// shown.
		loadDevice();
		if (device != null) {
			reloadData();
		}
		final DevicePageListener listener = getOnDeviceParameterChangedListener();
		if (listener != null) {
			listener.onDevicePageParameterChanged(AbstractDevicePageFragment.this, getDevice());
		}
	}

	/*
	 * This method must be called to let this fragment update itself (e.g.
	 * displaying the device name and reloading data) after the associated device
	 * has been loaded
	 */
	public void reloadData() {
		// Throws if the device was not loaded, for example when ARG_ID is missing.
		nameTextView.setText(device.getName());
		updateTempProbeVisibility();
	}

	@Override
	public void setUserVisibleHint(final boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		final DevicePageListener listener = getOnDeviceParameterChangedListener();
		if (listener != null) {
			// Visibility can change before onResume has loaded the device, so it is loaded on
			// demand; if the fragment is not yet added, listeners may still receive null.
			AbstractDevice device = getDevice();
			if (device == null) {
				loadDevice();
				device = getDevice();
			}
			listener.onDevicePageVisibilityChanged(AbstractDevicePageFragment.this, device, isVisibleToUser);
		}
	}

	protected abstract int getFragmentViewResourceId();

	/*
	 * Called when the program button is clicked.
	 */
	protected abstract void openProgramSettings();

	protected boolean isTempProbeEnabled() {
		// Any probe mode other than OFF counts as enabled.
		return (device.getExternalProbeSettings().getExternalProbe() != ExternalProbeSettings.ExternalProbe.OFF);
	}

	protected void openSettings(final boolean enableEditing) {
		// Skipped while detached, since getActivity would be null.
		if (this.isAdded()) {
			final Intent intent = new Intent(getActivity(), SettingsActivity.class);
			intent.putExtra("com.talraren.byclima.AbstractDaoDeviceEditorActivity.Extra.DEVICE_ID", getDevice().getId());
			intent.putExtra("com.talraren.byclima.ui.activities.device.settings.Extra.EXTRA_EDITING_ITEMS_ENABLED", enableEditing);
			startActivity(intent);
		}
	}

	protected final ImageView getTempProbeEnabledImageView() {
		return tempProbeEnabledImageView;
	}

	// PROTECTED METHODS

	protected void bindSubviews(final View view) {
		nameTextView = view.findViewById(android.R.id.text1);
		final ImageButton programButton = view.findViewById(R.id.button_program);
		programButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				openProgramSettings();
			}
		});
		final ImageButton settingsButton = view.findViewById(R.id.button_settings);
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				openSettings(true);
			}
		});
		tempProbeEnabledImageView = view.findViewById(R.id.image_temp_probe);
	}

	/*
	 * @return the DevicePageListener registered for this fragment or null if it
	 * doesn't exist
	 */
	protected DevicePageListener getOnDeviceParameterChangedListener() {
		// Returns null both when no listener was set and when the weak reference has been cleared.
		if (listener != null) {
			return listener.get();
		}
		return null;
	}

	protected void updateTempProbeVisibility() {
		if (tempProbeEnabledImageView != null) {
			if (isTempProbeEnabled()) {
				tempProbeEnabledImageView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the icon's space so the layout does not shift.
				tempProbeEnabledImageView.setVisibility(View.INVISIBLE);
			}
		}
	}
}
