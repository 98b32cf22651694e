/*
 * Lists a week's daily programs either one row per day or merged into groups of days with
 * identical events, coloured by a temperature profile. The constructor and setGrouped rebuild the
 * groups from the day list, and refreshAdapterData then loads either the groups or the days into
 * the adapter. getView fills each row through a view holder that handles both kinds through the
 * shared interface.
 */
package com.talraren.byclima.ui.adapters.array;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talraren.byclima.R;
import com.talraren.byclima.model.settings.program.DailyProgram;
import com.talraren.byclima.model.settings.program.DailyProgramGroup;
import com.talraren.byclima.model.settings.program.GroupableDailyProgramInterface;
import com.talraren.byclima.service.ui.ColorUtilities;
import com.talraren.byclima.ui.adapters.viewholders.GroupableDailyProgramInterfaceViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DailyProgramAdapter extends ArrayAdapter<GroupableDailyProgramInterface> {
    /**
     * Held by reference. Edits to this list reach the grouped view only when setGrouped regroups,
     * and reach the ungrouped view only when the adapter is refilled.
     */
    private final List<DailyProgram> dailyPrograms;
    /**
     * Derived from dailyPrograms and rebuilt in the constructor and on every setGrouped call.
     */
    private List<DailyProgramGroup> groupedDailyPrograms;
    /**
     * Defaults to true, so a new adapter shows grouped rows first.
     */
    private boolean grouped = true;
    private ColorUtilities.TemperatureColorProfile colorProfile;

    public DailyProgramAdapter(@NonNull Context context, List<DailyProgram> dailyPrograms, ColorUtilities.TemperatureColorProfile colorProfile) {
        super(context, R.layout.cell_daily_program, android.R.id.text1);

        this.dailyPrograms = dailyPrograms;
        this.colorProfile = colorProfile;

        // The groups must be built before refreshAdapterData, which adds them while grouped is
        // true.
        groupedDailyPrograms = makeGroups(dailyPrograms);

        refreshAdapterData();
    }

    public boolean isGrouped() {
        return grouped;
    }

    /**
     * synchronized keeps two setGrouped calls on this adapter from interleaving their regroup and
     * refill. The groups are rebuilt even when switching to ungrouped.
     */
    public synchronized void setGrouped(boolean grouped) {
        this.grouped = grouped;
        groupedDailyPrograms = makeGroups(dailyPrograms);
        refreshAdapterData();
    }

    private void refreshAdapterData() {
        // With ArrayAdapter's default notifyOnChange, clear and addAll each notify the list, so it
        // redraws with the new contents.
        clear();

        if (grouped) {
            addAll(groupedDailyPrograms);
        } else {
            addAll(dailyPrograms);
        }
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        GroupableDailyProgramInterfaceViewHolder viewHolder;

        if (convertView != null && convertView.getTag() instanceof GroupableDailyProgramInterfaceViewHolder) {
            viewHolder = (GroupableDailyProgramInterfaceViewHolder) convertView.getTag();
        } else {
            convertView = super.getView(position, convertView, parent);

            viewHolder = new GroupableDailyProgramInterfaceViewHolder();
            viewHolder.bind(convertView);
        }

        GroupableDailyProgramInterface dailyProgram = getItem(position);
        viewHolder.populate(getContext(), dailyProgram, colorProfile);

        // Sets the row's view id to its position, so the third row gets id 2.
        convertView.setId(position);

        return convertView;
    }

    // Days whose programs have equal events are merged into one group
    private static List<DailyProgramGroup> makeGroups(List<DailyProgram> dailyPrograms) {
        // An empty day list gives no groups, and the adapter shows nothing in either mode.
        List<DailyProgramGroup> result = new ArrayList<>();

        // Each day joins the first existing group with equal events, or else starts a new group;
        // groups keep the order of first appearance. With Monday and Tuesday equal and Wednesday
        // different, Monday starts group A, Tuesday joins A, and Wednesday starts B, giving two
        // rows.
        for (DailyProgram dailyProgram: dailyPrograms) {

            boolean added = false;

            for (DailyProgramGroup group: result) {
                // Compares against the group's events, which are those of the day that created the
                // group.
                if (dailyProgram.eventsEquals(group)) {
                    group.addDayOfWeek(dailyProgram.getDayOfWeek());
                    added = true;
                    break;
                }
            }

            if (!added) {
                // The new group starts with this day and this day's event list.
                result.add(new DailyProgramGroup(dailyProgram.getDayOfWeek(), dailyProgram.getProgramEvents()));
            }
        }

        return result;
    }
}
