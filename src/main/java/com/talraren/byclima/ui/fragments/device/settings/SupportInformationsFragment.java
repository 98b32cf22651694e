/*
 * Shows the app's version and opens a privacy-policy web page. bindSubviews finds the version
 * field and wires the policy button, and reloadData fills in the version from DeviceUtilities.
 * Validation always passes, commit does nothing and there is no next fragment.
 */
package com.talraren.byclima.ui.fragments.device.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.service.DeviceUtilities;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;

public class SupportInformationsFragment extends AbstractDeviceEditorFragment {

	private TextView appVersionTextView;
	private Button privacyPolicyB;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

        return view;
    }

	@Override
	protected void bindSubviews(View rootView) {
		super.bindSubviews(rootView);
		this.appVersionTextView = (TextView) rootView.findViewById(R.id.field_app_version);

		// policy
		this.privacyPolicyB = (Button) rootView.findViewById(R.id.privacy_policy_B);
		this.privacyPolicyB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try
				{
					// The two query values are the app_language string resource and the app's
					// package name, in that order.
					java.lang.String link = java.lang.String.format("https://app-service.example/redirect/privacy/policy-app?lang=%s&app_pname=%s", getString(R.string.app_language), getActivity().getPackageName());

					// ACTION_VIEW passes the address to whichever app can open it. Any exception,
					// including there being no such app, is caught and dropped, and the tap then
					// does nothing.
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
					startActivity(i);
				}
				catch (Exception e)
				{
				}
			}
		});

	}

	@Override
	protected void reloadData() {
		// The version is read through getActivity(), so the fragment must be attached when this
		// runs.
		this.appVersionTextView.setText(DeviceUtilities.getApplicationVersion(getActivity()));
	}

	@Override
	public boolean validate(boolean fillErrors) {
		return true;
	}

	@Override
	public void commit(boolean fullCommit) {
	}

	@Override
	protected CharSequence getTitle()
	{
		return getString(R.string.settings_support_informations);
	}

	@Override
	protected AbstractDeviceEditorFragment createNextFragment(DeviceModel nextModel)
	{
		return null;
	}

	@Override
	protected int getFragmentViewResourceId()
	{
		return R.layout.fragment_settings_support_informations;
	}
}
