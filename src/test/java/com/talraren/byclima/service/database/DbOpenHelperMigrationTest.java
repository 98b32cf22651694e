/*
 * Writes a version 1 database by hand in the file DbOpenHelper opens, then opens that file through
 * DbOpenHelper so its upgrade runs. It checks that the version becomes 2, that the existing row
 * survives and that the new fw_version column reads as an empty string for it.
 */
package com.talraren.byclima.service.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbOpenHelperMigrationTest {

    @Test
    public void version1DatabaseGainsFirmwareColumnKeepingItsRows() {
        Context context = RuntimeEnvironment.getApplication();
        // openOrCreateDatabase does not create missing folders, so the databases folder is made
        // first.
        context.getDatabasePath("byclima.db").getParentFile().mkdirs();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("byclima.db"), null);
        v1.execSQL("CREATE TABLE 'devices' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT, 'class_type' VARCHAR, "
                + "'name' VARCHAR NOT NULL)");
        v1.execSQL("INSERT INTO devices (class_type, name) VALUES ('01913', 'Kitchen')");
        // Version 1 makes DbOpenHelper treat the file as an old database to upgrade, not a new one
        // to create.
        v1.setVersion(1);
        v1.close();

        SQLiteDatabase db = new DbOpenHelper(context).getWritableDatabase();
        assertEquals(2, db.getVersion());
        try (Cursor c = db.rawQuery("SELECT name, fw_version FROM devices", null)) {
            c.moveToFirst();
            assertEquals("Kitchen", c.getString(0));
            assertEquals("", c.getString(1));
        }
    }
}
