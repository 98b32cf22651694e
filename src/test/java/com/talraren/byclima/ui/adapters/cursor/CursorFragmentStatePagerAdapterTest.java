package com.talraren.byclima.ui.adapters.cursor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class CursorFragmentStatePagerAdapterTest {

    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(inflater.getContext());
        }
    }

    private static Cursor devices(long... ids) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "name"});
        for (long id : ids) {
            cursor.addRow(new Object[]{id, "device " + id});
        }
        return cursor;
    }

    @Test
    public void pagesFollowTheRowIdsAfterSwapCursor() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        activity.setContentView(pager);

        CursorFragmentStatePagerAdapter adapter = new CursorFragmentStatePagerAdapter(activity.getSupportFragmentManager(), null) {
            @Override
            public Fragment getItem(int position) {
                Bundle args = new Bundle();
                args.putLong("id", getCursorItem(position).getLong(0));
                Fragment fragment = new PageFragment();
                fragment.setArguments(args);
                return fragment;
            }
        };
        pager.setAdapter(adapter);
        ShadowLooper.idleMainLooper();

        Cursor first = devices(10, 20, 30);
        // as the gallery does once laid out: the pager is moved before notifyDataSetChanged
        assertNull(adapter.swapCursor(first));
        pager.setCurrentItem(1, false);
        adapter.notifyDataSetChanged();
        ShadowLooper.idleMainLooper();
        assertEquals(new TreeSet<>(Arrays.asList(10L, 20L, 30L)), pageIds(activity));

        // Device 20 is deleted and the gallery reloads: the ids now come from the new rows, its
        // page goes and the pager stays on a device that is still there.
        assertSame(first, adapter.swapCursor(devices(10, 30)));
        adapter.notifyDataSetChanged();
        ShadowLooper.idleMainLooper();

        assertEquals(2, adapter.getCount());
        assertEquals(10L, adapter.getItemId(0));
        assertEquals(30L, adapter.getItemId(1));
        assertEquals(-1L, adapter.getItemId(2));
        assertEquals(new TreeSet<>(Arrays.asList(10L, 30L)), pageIds(activity));
    }

    private static Set<Long> pageIds(FragmentActivity activity) {
        Set<Long> ids = new TreeSet<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PageFragment) {
                ids.add(fragment.getArguments().getLong("id"));
            }
        }
        return ids;
    }
}
