/*
 * Upgrades the schema from version 1 to 2 by adding a fw_version text column to devices. Existing
 * rows get the empty string as their value.
 */
package com.talraren.byclima.service.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class V1ToV2DatabaseMigrator implements DatabaseMigratorInterface {

    private static final String UPDATE_TABLE_DEVICES = "ALTER TABLE 'devices' ADD COLUMN 'fw_version' VARCHAR DEFAULT ''";

    @Override
    public void migrate(SQLiteDatabase db) {
        db.execSQL(UPDATE_TABLE_DEVICES);
    }

}
