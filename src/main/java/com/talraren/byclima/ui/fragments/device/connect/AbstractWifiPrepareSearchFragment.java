/*
 * Shows the instructions before a Wi-Fi search: an intro text and two steps, each a text and an
 * image. bindSubviews finds the views by platform ids in the layout, and reloadData fills them
 * from resource ids supplied by the subclass. The screen takes no input, so it always validates
 * and commits nothing.
 */
package com.talraren.byclima.ui.fragments.device.connect;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talraren.byclima.R;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;

public abstract class AbstractWifiPrepareSearchFragment extends AbstractDeviceEditorFragment {

	private TextView introText;
	private TextView step1Text;
	private ImageView step1Image;
	private TextView step2Text;
	private ImageView step2Image;

	// =================================================================================================================
    // [[ FRAGMENT CREATION AND INITIALIZATION
    // =================================================================================================================

	protected abstract int getStep1ImageResourceId();

	@Override
	protected int getFragmentViewResourceId() {
		return R.layout.fragment_device_wifi_search;
	}

	@Override
	protected void bindSubviews(View fragmentView) {
		super.bindSubviews(fragmentView);

		// The views use android.R ids, so the layout must declare message, text1, icon1, text2 and
		// icon2 or these fields stay null.
		introText = (TextView) fragmentView.findViewById(android.R.id.message);
		step1Text = (TextView) fragmentView.findViewById(android.R.id.text1);
		step1Image = (ImageView) fragmentView.findViewById(android.R.id.icon1);
		step2Text = (TextView) fragmentView.findViewById(android.R.id.text2);
		step2Image = (ImageView) fragmentView.findViewById(android.R.id.icon2);
	}

	@Override
	protected void reloadData() {
		// Every getter must return a real resource id; setText(int) throws
		// Resources.NotFoundException for an unknown id.
		introText.setText(getIntroTextResourceId());
		step1Text.setText(getStep1TextResourceId());
		step1Image.setImageResource(getStep1ImageResourceId());
		step2Text.setText(getStep2TextResourceId());
		step2Image.setImageResource(getStep2ImageResourceId());
	}

	protected abstract int getIntroTextResourceId();

	protected abstract int getStep1TextResourceId();

	protected abstract int getStep2TextResourceId();

	protected abstract int getStep2ImageResourceId();

	// =================================================================================================================
    // [[ ACTIONS
    // =================================================================================================================

	@Override
	public boolean validate(boolean fullValidation) {
		// Nothing is entered here, so both validation modes pass and commit has nothing to store.
		return true;
	}

	@Override
	public void commit(boolean fullCommit) {
	}

}
