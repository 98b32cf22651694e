package com.talraren.byclima.ui.activities.device;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.talraren.byclima.ui.activities.common.AbstractFragmentActivity;

/**
 * {@link android.app.Activity} that shows an error message.
 */
public class ErrorActivity extends AbstractFragmentActivity {

	/**
	 * Intent extra.<br> The title to be used in the activity.
	 */
	public static final String EXTRA_TITLE = "com.talraren.byclima.ErrorActivity.Extra.TITLE";

	/**
	 * Intent extra.<br> The message to show into the activity.
	 */
	public static final String EXTRA_MESSAGE = "com.talraren.byclima.ErrorActivity.Extra.MESSAGE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Fragment createContainedFragment() {
		// Arguments go through the constructor, not a Bundle, so a fragment rebuilt by the system
		// relies on the fragment's own saved state.
		return new ErrorActivityFragment(this
				.getIntent().getStringExtra(EXTRA_TITLE), this
				.getIntent().getStringExtra(EXTRA_MESSAGE));
	}
}
