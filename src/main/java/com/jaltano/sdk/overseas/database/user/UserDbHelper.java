/*
 * Creates and migrates the bn_os_user_info.db SQLite database holding the user table that UserDao
 * uses. A new database gets the tel column from onCreate, while one created at version 1 gains it
 * in onUpgrade, so both paths end with the same eight columns.
 */
package com.jaltano.sdk.overseas.database.user;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaltano.sdk.overseas.common.Log;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;

public final class UserDbHelper extends SQLiteOpenHelper {

    public UserDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    private static String DB_NAME = "bn_os_user_info.db";
    private static int DB_VERSION = 2;

    @Override
    public final void onCreate(SQLiteDatabase db) {
        try {
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append("CREATE TABLE user(");
            sqlBuilder.append(" userName varchar(100) NULL,");
            sqlBuilder.append(" email varchar(100) NULL,");
            sqlBuilder.append(" normalPass varchar(100) NULL,");
            sqlBuilder.append(" md5Pass varchar(100) NULL,");
            sqlBuilder.append(" loginType varchar(100) NULL,");
            sqlBuilder.append(" token varchar(100) NULL,");
            sqlBuilder.append(" time varchar(100) NULL");
            // The test is for exactly 2, so tel is part of a new table only while DB_VERSION
            // equals 2.
            if (DB_VERSION == 2) {
                sqlBuilder.append(" , tel VARCHAR(100) NULL");
            }
            sqlBuilder.append(")");

            String sql = sqlBuilder.toString();
            db.execSQL(sql);
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("The Database Needs To Be Updated,　oldVersion : " + oldVersion + ", newVersion : " + newVersion);
        // The ALTER runs only when crossing into version 2 or later from below 2, e.g. 1 to 2; a
        // database already at 2 is left alone.
        if(newVersion >= 2) {
            if (oldVersion < 2) {
                String sql = null;
                try {
                    sql = "ALTER TABLE user ADD COLUMN tel varchar(100) NULL";
                    db.execSQL(sql);

                    Log.d("The Database Updated Version : 2");
                } catch (Throwable e) {
                    // A failed ALTER is reported and swallowed, so onUpgrade still returns
                    // normally.
                    StatisticsReporter.getInstance().uploadErrorInfo(e);
                }
            }
        }
    }
}
