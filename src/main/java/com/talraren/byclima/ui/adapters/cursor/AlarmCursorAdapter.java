package com.talraren.byclima.ui.adapters.cursor;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.Alarm;
import com.talraren.byclima.model.device.Language;
import com.talraren.byclima.model.settings.SoundAspectSettings;
import com.talraren.byclima.service.AlarmManager;
import com.talraren.byclima.service.database.DaoService;

/**
 * One row per stored alarm, worded in the device's notification language and temperature unit,
 * dated when the alarm has a timestamp; unread alarms are in bold.
 */
public class AlarmCursorAdapter extends CursorAdapter {

    /**
     * Fixed at construction: a change of language or unit needs a new adapter.
     */
    private final Language language;
    private final SoundAspectSettings.TemperatureMeasurementUnit temperatureUnit;

    public AlarmCursorAdapter(Context context, Language language, SoundAspectSettings.TemperatureMeasurementUnit temperatureUnit) {
        // No cursor yet and no auto-requery: the loader supplies the cursors through swapCursor.
        super(context, null, 0);
        this.language = language;
        this.temperatureUnit = temperatureUnit;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.cell_alarm, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // A fresh Alarm is built for every bind from the row the cursor is on, so cells keep no
        // alarm state.
        Alarm alarm = DaoService.getInstance(context).createAlarm(cursor);
        TextView messageTextView = view.findViewById(android.R.id.text1);

        // The date is shown only for alarms that have a timestamp.
        messageTextView.setText(AlarmManager.getInstance(context)
                .getNotificationMessage(alarm, language, temperatureUnit, alarm.hasTimestamp()));
        // Both typefaces are set every time, because a recycled cell still has the previous row's
        // style.
        messageTextView.setTypeface(null, alarm.isUnread() ? Typeface.BOLD : Typeface.NORMAL);
    }
}
