package com.talraren.byclima.ui.adapters.cursor.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.loader.content.AsyncTaskLoader;

/**
 * Loads the cursor returned by getCursor off the main thread and manages it like a CursorLoader:
 * the cursor is delivered while the loader is started, kept for redelivery, and closed when it is
 * replaced or the loader is reset.
 */
public abstract class SQLiteCursorLoader extends AsyncTaskLoader<Cursor> {

    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    private Cursor cursor;

    public SQLiteCursorLoader(Context context) {
        super(context);
    }

    /**
     * Runs on a background thread. The app's database is open only inside DaoService, so db is
     * null: implementations query through DaoService.
     */
    protected abstract SQLiteCursor getCursor(SQLiteDatabase db);

    @Override
    public Cursor loadInBackground() {
        Cursor result = getCursor(null);
        if (result != null) {
            // Runs the query here, off the main thread, rather than on first access.
            result.getCount();
            // A change reported on this cursor marks the loader's content as changed, so a reload
            // follows.
            result.registerContentObserver(observer);
        }
        return result;
    }

    @Override
    public void deliverResult(Cursor data) {
        // A result that arrives after reset has no receiver, so it is closed here.
        if (isReset()) {
            if (data != null) {
                data.close();
            }
            return;
        }
        Cursor oldCursor = cursor;
        cursor = data;

        if (isStarted()) {
            // A stopped loader does not deliver but still keeps the cursor, and onStartLoading
            // hands it over later.
            super.deliverResult(data);
        }

        // Closed only after delivery, so the receiver has already switched to the new cursor. A
        // redelivered cursor is the same object and stays open.
        if (oldCursor != null && oldCursor != data && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        // Reloads when the content changed while stopped, or when nothing has been loaded yet.
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor data) {
        // A cancelled load's cursor is never delivered, so nobody else will close it.
        if (data != null && !data.isClosed()) {
            data.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}
