package com.talraren.byclima.ui.activities.common;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.talraren.byclima.R;
import com.talraren.byclima.service.ui.AnimationUtilities;

/**
 * Abstract activity managing a {@link Fragment} this way:
 * <ul>
 * <li>it is the responsible for creating the fragment displayed inside, this
 * being provided by the subclasses</li>
 * <li>it instantiate it and insert it in a <code>ViewGroup</code>
 * placed in the <code>layout</code> associated with the activity</li>
 * <li>the fragment is added only when the activity is created, and not when
 * it is restored</li> </ul>
 */
public abstract class AbstractFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int orientation =
				this.getResources().getInteger(R.integer.screen_orientation);
		// Set only when the value differs, because setting the requested orientation can restart
		// the activity.
		if (this.getRequestedOrientation() != orientation)
			this.setRequestedOrientation(orientation);

		this.setContentView(getContentViewResourceId());

		// On restore the fragment manager puts back the previous fragment; adding again would
		// stack a duplicate.
		if (savedInstanceState == null) {
			Fragment fragment = this.createContainedFragment();

			//create the fragment:
			if (fragment != null) {
				final FragmentTransaction fragmentTransaction =
						this.getSupportFragmentManager()
								.beginTransaction();
				fragmentTransaction.add(R.id.fragment_container, fragment);
				fragmentTransaction.commit();
			} // if
		} // if
	} // onCreate

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);

		// Layouts without text_title are allowed; then only the window title changes.
		TextView textViewTitle = (TextView) this.findViewById(R.id.text_title);
		if (textViewTitle != null)
			textViewTitle.setText(title);
	} // setTitle

	@Override
	public void setTitle(int titleId) {
		super.setTitle(titleId);

		TextView textViewTitle = (TextView) this.findViewById(R.id.text_title);
		if (textViewTitle != null)
			textViewTitle.setText(titleId);
	} // setTitle

	@Override
	public void startActivity(Intent intent) {
		// Every start goes through the overload taking the animation bundle, so all transitions
		// share one animation.
		Bundle bundle = AnimationUtilities.getAnimationBundle(this);
		this.startActivity(intent, bundle);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		Bundle bundle = AnimationUtilities.getAnimationBundle(this);
		this.startActivityForResult(intent, requestCode, bundle);
	}

	@Override
	public void startActivityFromFragment(Fragment fragment, Intent intent,
										  int requestCode) {
		Bundle bundle = AnimationUtilities.getAnimationBundle(this);
		this.startActivityFromFragment(fragment, intent, requestCode, bundle);
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish() so the exit animation replaces the default one for this
		// activity.
		this.overridePendingTransition(R.anim.move_right_50,
				R.anim.move_right_100);
	} // finish

	// ========================================
	// abstract methods
	// ========================================

	/**
	 * Return the {@link Fragment} to show inside the {@link android.app.Activity}.
	 */
	protected abstract Fragment createContainedFragment();

	// ========================================
	// utilities
	// ========================================

	/**
	 * Applies the configured screen orientation if necessary.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Applied before super, so the configured orientation is requested again before the new
		// configuration is handled.
		int orientation =
				this.getResources().getInteger(R.integer.screen_orientation);
		if (this.getRequestedOrientation() != orientation)
			this.setRequestedOrientation(orientation);
		super.onConfigurationChanged(newConfig);
	} // onConfigurationChanged

	// ========================================
	// class methods
	// ========================================

	/**
	 * Return the resource id of the {@link android.view.View} to use as the layout.
	 */
	protected int getContentViewResourceId() {
		return R.layout.activity_fragment_container;
	} // getContentViewResourceId

} // AbstractFragmentActivity
