/*
 * Fills the horizontal-list cell layout with every time zone ID from TimeZone.getAvailableIDs,
 * shown as plain text in text1.
 */
package com.talraren.byclima.ui.adapters.array;

import android.content.Context;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import com.talraren.byclima.R;

import java.util.TimeZone;

public class TimeZoneAdapter extends ArrayAdapter<String> {
    public TimeZoneAdapter(@NonNull Context context) {
        super(context, R.layout.cell_horizontal_list, android.R.id.text1, TimeZone.getAvailableIDs());
    }
}
