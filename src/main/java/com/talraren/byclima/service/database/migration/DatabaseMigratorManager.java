/*
 * Picks the migration for an upgrade from oldVersion to newVersion from an ordered list, where
 * index i upgrades version i+1 to i+2.
 */
package com.talraren.byclima.service.database.migration;

import java.util.ArrayList;
import java.util.List;

public class DatabaseMigratorManager {

    private DatabaseMigratorManager() {
    }

    public static DatabaseMigratorInterface getMigrator(int oldVersion, int newVersion) {

        List<DatabaseMigratorInterface> migrators = new ArrayList<>();
        migrators.add(new V1ToV2DatabaseMigrator());

        // A single step, such as 1 to 2, returns index newVersion-2 = 0 directly. A wider span
        // wraps indices oldVersion-1 up to newVersion-2 in a composite.
        if (newVersion - oldVersion == 1) {
            return migrators.get(newVersion - 2);
        }

        List<DatabaseMigratorInterface> subMigrators = migrators.subList(oldVersion - 1, newVersion - 1);
        return new CompositeDatabaseMigrator(subMigrators);
    }

}
