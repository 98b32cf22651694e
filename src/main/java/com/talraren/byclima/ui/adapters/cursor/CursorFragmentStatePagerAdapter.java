package com.talraren.byclima.ui.adapters.cursor;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * One fragment per cursor row, identified by the row's _id. Like FragmentStatePagerAdapter, a page
 * that leaves the pager is removed and its saved state kept, here under its row id, so it comes
 * back as it was even after the rows have moved; the states also go into the pager's own saved
 * state. After swapCursor and notifyDataSetChanged, pages whose row is gone are dropped and the
 * others follow their row to its new position.
 */
public abstract class CursorFragmentStatePagerAdapter extends PagerAdapter {

    private static final String STATE_PREFIX = "state";
    private static final String FRAGMENT_PREFIX = "fragment";

    private final FragmentManager fragmentManager;
    private Cursor cursor;
    /**
     * -1 while there is no cursor. It is never read then, because getCursorItem returns null
     * first.
     */
    private int idColumn = -1;

    private FragmentTransaction currentTransaction;
    private Fragment currentPrimaryItem;
    /**
     * Keyed by row id rather than position, so a page keeps its fragment and saved state when its
     * row moves.
     */
    private final Map<Long, Fragment> fragments = new HashMap<>();
    private final Map<Long, Fragment.SavedState> savedStates = new HashMap<>();

    public CursorFragmentStatePagerAdapter(FragmentManager fragmentManager, Cursor cursor) {
        this.fragmentManager = fragmentManager;
        setCursor(cursor);
    }

    /**
     * Builds the fragment of the row at the position; getCursorItem gives that row.
     */
    public abstract Fragment getItem(int position);

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Replaces the cursor, tells the pager, and returns the old one, which is not closed. The
     * pager must know the new count at once: the gallery moves it to a page before it calls
     * notifyDataSetChanged itself, and an attached ViewPager throws on an unannounced count.
     */
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == cursor) {
            // Same cursor: nothing changes, and null tells the caller there is no old cursor to
            // close.
            return null;
        }
        Cursor oldCursor = cursor;
        setCursor(newCursor);
        notifyDataSetChanged();
        return oldCursor;
    }

    private void setCursor(Cursor newCursor) {
        cursor = newCursor;
        // Throws IllegalArgumentException when the cursor has no _id column.
        idColumn = newCursor != null ? newCursor.getColumnIndexOrThrow("_id") : -1;
    }

    /**
     * The cursor moved to the position, or null when there is no such row.
     */
    protected Cursor getCursorItem(int position) {
        // Returns the shared cursor, not a copy. The next call moves it, so read the row before
        // asking for another position.
        if (cursor != null && cursor.moveToPosition(position)) {
            return cursor;
        }
        return null;
    }

    /**
     * The _id of the row at the position, or -1 when there is no such row.
     */
    public long getItemId(int position) {
        Cursor row = getCursorItem(position);
        return row != null ? row.getLong(idColumn) : -1;
    }

    @Override
    public int getCount() {
        return cursor != null ? cursor.getCount() : 0;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        long id = getItemId(position);
        Fragment fragment = fragments.get(id);
        // This row's page is already live. After a data change the pager asks again and gets the
        // same fragment back.
        if (fragment != null) {
            return fragment;
        }

        // All adds and removes of one pager update go into one transaction, which finishUpdate
        // commits.
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        fragment = getItem(position);
        // Removed so the state is applied only once; from now on the live fragment carries it.
        Fragment.SavedState state = savedStates.remove(id);
        if (state != null) {
            // Must be set before the fragment is added, or it is ignored.
            fragment.setInitialSavedState(state);
        }
        // Hidden until setPrimaryItem makes this page the current one.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        fragments.put(id, fragment);
        currentTransaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        Long id = findId(fragment);
        // A fragment not in the map is ignored, so destroying the same page twice does nothing.
        if (id == null) {
            return;
        }
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        fragments.remove(id);
        // A page whose row is gone has no state worth keeping.
        if (fragment.isAdded() && getPosition(id) >= 0) {
            savedStates.put(id, fragmentManager.saveFragmentInstanceState(fragment));
        }
        currentTransaction.remove(fragment);
        // Forget it, so setPrimaryItem does not touch a removed fragment.
        if (fragment == currentPrimaryItem) {
            currentPrimaryItem = null;
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        Long id = findId((Fragment) object);
        // The row's current position lets the pager move the page. POSITION_NONE makes the pager
        // destroy it.
        int position = id != null ? getPosition(id) : -1;
        return position >= 0 ? position : POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        // Fragments are added to the container by its id, so the pager must have one.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (currentTransaction != null) {
            // Committed now so the pager finds the fragments' views at once. AllowingStateLoss
            // avoids a throw when the pager updates after the host has saved its state.
            currentTransaction.commitNowAllowingStateLoss();
            currentTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = new Bundle();
        for (Map.Entry<Long, Fragment.SavedState> entry : savedStates.entrySet()) {
            // Keys are the prefix followed by the row id, e.g. "state42". restoreState parses the
            // id back from them.
            state.putParcelable(STATE_PREFIX + entry.getKey(), entry.getValue());
        }
        for (Map.Entry<Long, Fragment> entry : fragments.entrySet()) {
            // putFragment throws for a fragment not in the manager, so such pages are skipped.
            if (entry.getValue().isAdded()) {
                fragmentManager.putFragment(state, FRAGMENT_PREFIX + entry.getKey(), entry.getValue());
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state == null) {
            return;
        }
        Bundle bundle = (Bundle) state;
        // Needed so Fragment.SavedState can be unparcelled.
        bundle.setClassLoader(loader);
        savedStates.clear();
        fragments.clear();
        for (String key : bundle.keySet()) {
            // Neither prefix may start with the other, or a key could land in the wrong branch.
            if (key.startsWith(STATE_PREFIX)) {
                long id = Long.parseLong(key.substring(STATE_PREFIX.length()));
                savedStates.put(id, (Fragment.SavedState) bundle.getParcelable(key));
            } else if (key.startsWith(FRAGMENT_PREFIX)) {
                long id = Long.parseLong(key.substring(FRAGMENT_PREFIX.length()));
                // Null when the manager no longer has that fragment; instantiateItem then builds
                // the page again.
                Fragment fragment = fragmentManager.getFragment(bundle, key);
                if (fragment != null) {
                    // Hidden again until setPrimaryItem picks the current page.
                    fragment.setMenuVisibility(false);
                    fragments.put(id, fragment);
                }
            }
        }
    }

    private Long findId(Fragment fragment) {
        // Compares by identity, not equals.
        for (Map.Entry<Long, Fragment> entry : fragments.entrySet()) {
            if (entry.getValue() == fragment) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * The position of the row with the id, or -1.
     */
    private int getPosition(long id) {
        // Moves the shared cursor at each step. getItemPosition runs this for every live page, so
        // one change costs pages times rows.
        for (int position = 0; position < getCount(); position++) {
            if (getItemId(position) == id) {
                return position;
            }
        }
        return -1;
    }
}
