/*
 * Creates the on-device SQLite database behind SamsungOrderDao, holding one order_info table.
 */
package com.jaltano.sdk.overseas.database.buy;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaltano.sdk.overseas.statistics.StatisticsReporter;

public final class SamsungOrderDbHelper extends SQLiteOpenHelper {

    public SamsungOrderDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * SQLiteOpenHelper calls onCreate when this database file does not exist yet and onUpgrade
     * when its stored version is below DB_VERSION.
     */
    private static String DB_NAME = "os_game_samsung_order.db";
    private static int DB_VERSION = 1;

    @Override
    public final void onCreate(SQLiteDatabase db) {
        try {
            StringBuilder sqlBuilder = new StringBuilder();
            // Every column is nullable VARCHAR(100), so status, number and time are kept as text
            // and converted when the DAO reads them with getInt or getLong.
            sqlBuilder.append("CREATE TABLE order_info(");
            sqlBuilder.append(" status VARCHAR(100) NULL,");
            sqlBuilder.append(" user_id varchar(100) NULL,");
            sqlBuilder.append(" order_id varchar(100) NULL,");
            sqlBuilder.append(" notify_url varchar(100) NULL,");
            sqlBuilder.append(" number VARCHAR(100) NULL,");
            sqlBuilder.append(" skuId VARCHAR(100) NULL,");
            sqlBuilder.append(" purchase_id VARCHAR(100) NULL,");
            sqlBuilder.append(" samsung_order_id VARCHAR(100) NULL,");
            sqlBuilder.append(" sign VARCHAR(100) NULL,");
            sqlBuilder.append(" packageName VARCHAR(100) NULL,");
            sqlBuilder.append(" devPayload VARCHAR(100) NULL,");
            sqlBuilder.append(" time VARCHAR(100) NULL");
            sqlBuilder.append("");
            sqlBuilder.append(")");

            String sql = sqlBuilder.toString();
            db.execSQL(sql);
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * Empty at version 1; raising DB_VERSION would leave an existing order_info table exactly as
     * onCreate made it.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
