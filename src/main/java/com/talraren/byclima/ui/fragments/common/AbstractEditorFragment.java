package com.talraren.byclima.ui.fragments.common;

import android.os.Bundle;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Base class for editing (adding or updating) an object.
 *
 * @param <T> Edited/created object type.
 */
public abstract class AbstractEditorFragment<T> extends AbstractByClimaFragment {

	public static final String ARG_POP_ON_NEXT = "pop_on_next";

	/**
	 * Held weakly, so this fragment never keeps the edited object alive; getEditedObject may
	 * return null once the owner drops it.
	 */
	private WeakReference<T> editedObject;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void setEditedObject(T object) {
		this.editedObject = new WeakReference<T>(object);
	}

	/**
	 * Gets the object that is currently being edited.
	 *
	 * @return The current edited object.
	 */
	protected T getEditedObject() {
		if (editedObject != null) {
			return editedObject.get();
		}
		return null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Data is loaded only after the activity exists, so subclasses can read views and the
		// edited object in reloadData.
		reloadData();
	}

	@Override
	protected View.OnClickListener createNextButtonOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The next button commits only data that validates, and only then moves forward;
				// an invalid form keeps the user here.
				if (validate(true)) {
					commit(true);
					// create the next fragment
					final AbstractEditorFragment<T> fragment = createNextFragment();
					pushEditorFragment(fragment);
				}
			}
		};
	}

	@Override
	protected View.OnClickListener createBackButtonOnClickListener() {
		return new OnBackButtonClickListener() {
			@Override
			public void onClick(View v) {
				// The back button also validates and commits before popping, so an invalid form
				// blocks going back.
				if (validate(false)) {
					commit(false);
					super.onClick(v);
				}
			}
		};
	}

	/**
	 * Pushes the specified fragment onto the back stack.<br/>
	 * If the fragment is null, this method does the following:
	 * <ul>
	 * <li>If {@link #shouldPopFragmentWhenNextIsNull()} returns true, then the method pops the current fragment
	 * from the back stack.</li>
	 * <li>Otherwise calls {@link #prepareActivityFinish()} and finishes the activity</li>
	 * </ul>
	 *
	 * @param fragment The fragment to be pushed onto the back stack.
	 */
	protected final void pushEditorFragment(final AbstractEditorFragment<T> fragment) {
		if (fragment != null) {
			// The next editor gets the same edited object, so all steps in the chain work on one
			// instance.
			fragment.setEditedObject(getEditedObject());

			// force fragment UI to be rendered on the right thread
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pushFragment(fragment);
				}
			});
		} else if (shouldPopFragmentWhenNextIsNull()) {
			// force fragment UI to be rendered on the right thread
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					popFragment();
				}
			});
		} else {
			// Runs synchronously on the calling thread, unlike the push and pop branches, and
			// finishes the activity directly.
			prepareActivityFinish();
			getActivity().finish();
		}
	}

	/**
	 * Returns whether the current fragment should be popped from the back stack when the next fragment is null and
	 * the user presses the next button. <br/>
	 * This method returns false by default.
	 *
	 * @return True if the current fragment should be popped from the back stack when the next fragment is null when
	 * the user presses the next button. Otherwise false.
	 */
	protected boolean shouldPopFragmentWhenNextIsNull() {
		return false;
	}

	/**
	 * Method called when the next fragment is null and the user is finishing the edit on the current object.
	 */
	protected abstract void prepareActivityFinish();

	/**
	 * Gets the next fragment that should be displayed, based on the fragment that is currently active.
	 *
	 * @return The next fragment that should be displayed after this one.
	 */
	protected abstract AbstractEditorFragment<T> createNextFragment();

	/**
	 * Reload the current data into the view.
	 */
	protected abstract void reloadData();

	/**
	 * Validate that the user inserted/updated information is valid and ready to be committed, and track from where
	 * the validation was requested.
	 *
	 * @param trackBack True if validation was requested from the next button, false if it was requested from the
	 *                  back button.
	 * @return If the current data is valid or not.
	 */
	public abstract boolean validate(boolean trackBack);

	/**
	 * Commit the changes into the edited object.<br/>
	 * This method is invoked after that the current data has been validated using the
	 * {@link #validate(boolean)} method.
	 *
	 * @param trackBack True if the commit was requested from the next button, false if it was requested from the
	 *                  back button.
	 */
	public abstract void commit(boolean trackBack);
}
