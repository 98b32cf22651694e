package com.talraren.byclima.ui.fragments.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talraren.byclima.R;

/**
 * Base class for the fragments.<br/>
 * Subclasses should call {@link #setTitleOnActivity(CharSequence)} to set the title onto the activity.<br/>
 * To navigate to another fragment, subclasses can call {@link #pushFragment(Fragment)} and
 * {@link #popFragment()}.<br/>
 * To enable or disable the buttons navigation, subclasses can call {@link #setNavigationLocked(boolean)}.
 *
 */
public abstract class AbstractByClimaFragment extends Fragment {

    private ImageButton backImageButton;
    private ImageButton nextImageButton;

    private boolean navigationLocked;

    protected final ImageButton getNextImageButton() {
        return nextImageButton;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity's title is set as soon as the fragment attaches, so it shows even before
        // the fragment resumes.
        setTitleOnActivity();
    }

    @Override
    public void onResume() {
        // The title is set again here because another fragment may have changed the activity title
        // while this one was on the back stack.
        super.onResume();
        // now we're also visible !!
        setTitleOnActivity();
    }

    /**
     * Sets the customized title of the current view to the activity.
     */
    private void setTitleOnActivity() {
        this.setTitleOnActivity(this.getTitle());
    }

    /**
     * Does nothing until the fragment is added, since getActivity() can return null before attach
     * or after detach.
     */
    protected final void setTitleOnActivity(CharSequence newTitle) {
        if(this.isAdded()) {
            Activity activity = this.getActivity();
            activity.setTitle(newTitle);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(getFragmentViewResourceId(), container, false);
        bindSubviews(contentView);
        return contentView;
    }

    /**
     * Both navigation buttons are optional in the layout; a null lookup leaves the button unbound,
     * and setNavigationLocked skips it.
     */
    protected void bindSubviews(View contentView) {
        backImageButton = contentView.findViewById(R.id.button_back);
        if(backImageButton != null) {
            backImageButton.setOnClickListener(createBackButtonOnClickListener());
        }
        nextImageButton = contentView.findViewById(R.id.button_next);
        if(nextImageButton != null) {
            nextImageButton.setOnClickListener(createNextButtonOnClickListener());
        }
    }

    protected class OnBackButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            popFragment();
        }
    }

    protected View.OnClickListener createBackButtonOnClickListener() {
        return new OnBackButtonClickListener();
    }

    /**
     * Returns null by default, so the next button does nothing unless a subclass supplies a
     * listener.
     */
    protected View.OnClickListener createNextButtonOnClickListener() {
        return null;
    }

    /**
     * Push the specified fragment onto the FragmentManager's back stack, replacing the content
     * of the fragment container with a slide animation.
     *
     * @param fragment The fragment to be pushed onto the back stack.
     */
    protected void pushFragment(Fragment fragment) {
        // Uses the manager this fragment belongs to, so the new fragment replaces the content of
        // the same container.
        FragmentManager fragmentManager = this.getFragmentManager();
        // The back stack entry lets popFragment return here. State loss is allowed so a push
        // arriving after onSaveInstanceState does not throw.
        fragmentManager.beginTransaction()
                .addToBackStack(null)
                .setCustomAnimations(R.anim.move_left_100, R.anim.move_left_50, R.anim.move_right_50, R.anim.move_right_100)
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Pop the fragment from the FragmentManager's back stack.
     * If there are no more fragments to be popped from the back stack, the current activity is finished instead.
     */
    public final void popFragment() {
        FragmentManager fragmentManager = this.getFragmentManager();
        // popBackStackImmediate returns false on an empty back stack; in that case the activity is
        // finished instead.
        if(!fragmentManager.popBackStackImmediate()) {
            // no more fragment on the back stack, finish this activity
            Activity activity = this.getActivity();
            if(activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Lock/unlock the buttons on the action bar.
     *
     * @param locked Whether the action bar buttons should be disabled or enabled.
     */
    protected final void setNavigationLocked(boolean locked) {
        // The flag is stored even when neither button is bound, so isLocked still reports the
        // requested state.
        navigationLocked = locked;
        if(backImageButton != null) {
            backImageButton.setEnabled(!locked);
            backImageButton.setClickable(!locked);
        }
        if(nextImageButton != null) {
            nextImageButton.setEnabled(!locked);
            nextImageButton.setClickable(!locked);
        }
    }

    /**
     * Returns whether the action bar buttons are locked.
     *
     * @return If the action bar buttons are locked.
     */
    public final boolean isLocked() {
        return navigationLocked;
    }

    /**
     * Enable the action bar buttons.
     */
    public void unlockNavigation() {
        setNavigationLocked(false);
    }

    /**
     * Gets the resource id of the fragment's view.
     *
     * @return The resource id of the fragment's view.
     */
    protected abstract int getFragmentViewResourceId();

    /**
     * Gets the title that should be displays on the activity's title while this fragment is active.
     *
     * @return The title that should be displays on the activity's title while this fragment is active.
     */
    protected abstract CharSequence getTitle();
}
