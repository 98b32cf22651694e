/*
 * Displays an error title and message inside a device editor host. The two strings come from the
 * constructor or, after recreation, from the saved state, and getTitle falls back to a string
 * resource when the title is null. The back button finishes the host activity. Validation always
 * passes and commit does nothing, so an editor host's back handling goes straight on to standard
 * navigation.
 */
package com.talraren.byclima.ui.activities.device;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;

/**
 * {@link AbstractDeviceEditorFragment} used to show error messages.
 */
public class ErrorActivityFragment extends AbstractDeviceEditorFragment {

	private String title, message;

	public ErrorActivityFragment(String title, String message) {
		this.title = title;
		this.message = message;
	} // ErrorActivityFragment

	/**
	 * No-argument constructor used by the system when it recreates the fragment.
	 */
	public ErrorActivityFragment() {
		// Both fields start null here; onCreate fills them from the saved state when the system
		// rebuilds the fragment.
		this(null, null);
	} // ErrorActivityFragment

	@Override
	protected void reloadData() {
		// nothing to do
	} // reloadData

	@Override
	public boolean validate(boolean quickCheck) {
		// no validation required
		return true;
	} // validate

	@Override
	public void commit(boolean auto) {
		// nothing to do
	} // commit

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys match the ones onCreate reads, so a recreated fragment shows the same texts.
		outState.putString("title", this.title);
		outState.putString("message", this.message);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			this.title = savedInstanceState.getString("title");
			this.message = savedInstanceState.getString("message");
		} // if
	}

	// ========================================
	// member methods for subclasses
	// ========================================

	@Override
	protected CharSequence getTitle() {
		// A null title, as after the no-argument constructor with no saved state, falls back to
		// the generic error title.
		return (this.title != null) ? this.title : this.getActivity().getString(
				R.string.title_error);
	} // getTitle

	// ========================================
	// member methods
	// ========================================

	@Override
	protected void bindSubviews(View fragmentView) {
		super.bindSubviews(fragmentView);

		TextView textView = (TextView) fragmentView.findViewById(android.R.id.text1);
		ImageButton buttonBack = (ImageButton) fragmentView.findViewById(R.id.button_back);

		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Finishes the whole host activity rather than popping this fragment.
				ErrorActivityFragment.this.getActivity().finish();
			}
		});

		textView.setText(this.message);
	} // bindSubviews

	@Override
	protected int getFragmentViewResourceId() {
		return R.layout.fragment_error;
	} // getFragmentViewResourceId

	@Override
	protected AbstractDeviceEditorFragment createNextFragment(final DeviceModel model) {
		// no more fragment
		return null;
	} // createNextFragment

} // ErrorActivityFragment
