/*
 * Keeps, per file name, a local timestamp and an optional server timestamp in the SQLite table
 * MBSFileTime of the database MBSMAPDB. The read methods return 0 when no row matches; getTimes
 * also reports the server time by appending it to a buffer the caller supplies. Every method opens
 * its own database handle and closes it before returning, so no setup is needed beyond
 * construction.
 */
package com.melridex.mbsmap;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class FileTimeDbHelper extends SQLiteOpenHelper {

    public FileTimeDbHelper(Context context) {
        // When an older database version is opened against version 36, onUpgrade drops and
        // recreates the table, so every saved time is discarded.
        super(context, "MBSMAPDB", null, 36);
    }

    public final int getLocalTime(String fileName) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("Select LocalTime from MBSFileTime WHERE FileName = ?", new String[] { fileName });
        int localTime = 0;

        // FileName is the primary key, so at most one row matches and its LocalTime is the answer;
        // with no row the result is 0.
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            localTime = c.getInt(0);
            c.close();
        }

        db.close();
        return localTime;
    }

    /**
     * Returns LocalTime and appends ServerTime as decimal text to serverTime; with no matching row
     * the buffer is left as it was and 0 is returned.
     */
    public final int getTimes(String path, StringBuffer serverTime) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("Select * from MBSFileTime WHERE FileName = ?", new String[] { path });
        int localTime = 0;
        if(c != null && c.getCount() > 0) {
            c.moveToFirst();
            int index = c.getColumnIndex("LocalTime");
            if(index != -1)
                localTime = c.getInt(index);

            index = c.getColumnIndex("ServerTime");
            if (index != -1)
                serverTime.append(String.valueOf(c.getInt(index)));

            c.close();
        }

        db.close();
        return localTime;
    }

    final void saveLocalTime(String fileName, int time) {
        SQLiteDatabase db = getWritableDatabase();
        // INSERT OR REPLACE on the FileName key replaces any existing row with a new one, and
        // because ServerTime is not listed it ends up NULL for that file.
        StringBuilder valueString = (new StringBuilder()).append(" VALUES ( ? , ? )");
        StringBuilder insertString = (new StringBuilder()).append("INSERT OR REPLACE INTO ").append("MBSFileTime").append(" (").append("FileName").append(" , ").append("LocalTime").append(")");
        db.execSQL((new StringBuilder()).append(insertString).append(valueString).toString(), new Object[] { fileName, time });
        db.close();
    }


    final void saveTimes(String fileName, int localTime, int serverTime) {
        SQLiteDatabase db = getWritableDatabase();
        StringBuilder valueString = (new StringBuilder()).append(" VALUES ( ? , ? , ? )");
        StringBuilder insertString = (new StringBuilder()).append("INSERT OR REPLACE INTO ").append("MBSFileTime").append(" (").append("FileName").append(" , ").append("LocalTime").append(" , ").append("ServerTime").append(")");

        db.execSQL((new StringBuilder()).append(insertString).append(valueString).toString(), new Object[] { fileName, localTime, serverTime });
        db.close();
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        try {
            database.execSQL("CREATE TABLE MBSFileTime (FileName NTEXT PRIMARY KEY , LocalTime INTEGER, ServerTime INTEGER)");
        } catch(Exception localException) { }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS MBSFileTime");
        onCreate(database);
    }

}
