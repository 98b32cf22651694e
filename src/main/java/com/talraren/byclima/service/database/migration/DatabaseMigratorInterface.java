/*
 * One schema migration step applied to an open SQLite database.
 */
package com.talraren.byclima.service.database.migration;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseMigratorInterface {
    void migrate(SQLiteDatabase db);
}
