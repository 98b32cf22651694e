/*
 * Fills a daily program cell: bind looks up the day label and the program disc once and stores the
 * holder as the cell's tag, so an adapter can take it back with getTag and call populate each time
 * the cell shows another day or group of days.
 */
package com.talraren.byclima.ui.adapters.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talraren.byclima.R;
import com.talraren.byclima.model.settings.program.GroupableDailyProgramInterface;
import com.talraren.byclima.service.ui.ColorUtilities;
import com.talraren.byclima.service.ui.DateUtilities;
import com.talraren.byclima.ui.views.programdisc.ProgramDisc;

/**
 * Holds the views of a cell_daily_program cell: the day or group of days and its program disc.
 */
public class GroupableDailyProgramInterfaceViewHolder {
    private TextView daysTextView;
    private ProgramDisc programDisc;

    public void bind(View cell) {
        daysTextView = cell.findViewById(android.R.id.text1);
        programDisc = cell.findViewById(R.id.programdisc);
        cell.setTag(this);
    }

    public void populate(Context context, GroupableDailyProgramInterface dailyProgram, ColorUtilities.TemperatureColorProfile colorProfile) {
        // The label covers the whole day group, abbreviated by DateUtilities.
        daysTextView.setText(DateUtilities.getAbbreviation(context, dailyProgram.getDayOfWeekGroup()));
        programDisc.setColorProfile(colorProfile);
        programDisc.setProgramEvents(dailyProgram.getProgramEvents());
    }
}
