/*
 * Applies a list of migrators to one database in list order, so chained version steps run one
 * after another. The list reference is kept as given, not copied.
 */
package com.talraren.byclima.service.database.migration;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class CompositeDatabaseMigrator implements DatabaseMigratorInterface {

    private final List<DatabaseMigratorInterface> migrators;

    public CompositeDatabaseMigrator(List<DatabaseMigratorInterface> migrators) {
        this.migrators = migrators;
    }

    @Override
    public void migrate(SQLiteDatabase db) {
        for (DatabaseMigratorInterface dmi : migrators) {
            dmi.migrate(db);
        }
    }

}
