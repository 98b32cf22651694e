/*
 * Checks, under Robolectric, that HorizontalList.setSelectedItem finds the adapter item equal to
 * the given value, selects it at once, and reports it to the OnItemSelectedListener only after the
 * main looper runs. A listener that records each parent and position is attached first. Then a
 * matching Boolean and a non-matching String are set, and the selection and the recorded calls are
 * checked after each.
 */
package com.talraren.byclima.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talraren.byclima.R;
import com.talraren.byclima.ui.adapters.array.BooleanOnOffHorizontalListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HorizontalListTest {

    @Test
    public void setSelectedItemSelectsTheEqualItemAndReportsItOnlyWhenFound() {
        Context context = RuntimeEnvironment.getApplication();
        HorizontalList list = new HorizontalList(context);
        list.setAdapter(new BooleanOnOffHorizontalListAdapter(context));

        // The anonymous listener fills these lists, and their sizes count the callbacks. They are
        // final so the inner class can capture them.
        final List<AdapterView<?>> parents = new ArrayList<>();
        final List<Integer> positions = new ArrayList<>();
        list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                parents.add(parent);
                positions.add(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // As the settings screens do with a stored boolean: the listener sees the new selection,
        // from the message queue as in every AdapterView, after the screen has filled its lists.
        list.setSelectedItem(true);
        assertEquals(Boolean.TRUE, list.getSelectedItem());
        // Zero here proves the callback is deferred, not made inside setSelectedItem.
        assertEquals(0, parents.size());
        ShadowLooper.idleMainLooper();
        assertEquals(1, parents.size());
        assertSame(list, parents.get(0));
        // The on item sits at position 1 in this adapter, so that is where the lookup for true
        // landed.
        assertEquals(Integer.valueOf(1), positions.get(0));
        // getSelectedView is the row of position 1, and its text1 label must read the on string
        // resource.
        TextView label = list.getSelectedView().findViewById(android.R.id.text1);
        assertEquals(context.getString(R.string.selector_boolean_on), label.getText().toString());

        // A value that no item equals leaves the selection and the listener alone.
        list.setSelectedItem("true");
        // The String "true" is not equal to Boolean.TRUE, so no item matches. Idling the looper
        // here shows that no late callback was queued either.
        ShadowLooper.idleMainLooper();
        assertEquals(Boolean.TRUE, list.getSelectedItem());
        assertEquals(1, parents.size());
    }
}
