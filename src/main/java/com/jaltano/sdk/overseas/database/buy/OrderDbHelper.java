/*
 * Opens the order database used by OrderDao through SQLiteOpenHelper. On first creation it builds
 * one order_info table of ten nullable VARCHAR(100) columns with no key, including googleOrder and
 * googleToken. Values therefore live as text and duplicate orders are allowed. Creation errors are
 * printed and reported through StatisticsReporter instead of propagating.
 */
package com.jaltano.sdk.overseas.database.buy;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaltano.sdk.overseas.statistics.StatisticsReporter;

public final class OrderDbHelper extends SQLiteOpenHelper {

    private static String DATABASE_NAME = "os_game_order.db";
    private static int DATABASE_VERSION = 1;

    public OrderDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE order_info( status VARCHAR(100) NULL, ")
                    .append("user_id varchar(100) NULL, order_id varchar(100) NULL, ")
                    .append("notify_url varchar(100) NULL, number VARCHAR(100) NULL, ")
                    .append("skuId VARCHAR(100) NULL, googleOrder VARCHAR(100) NULL, ")
                    .append("googleToken VARCHAR(100) NULL, packageName VARCHAR(100) NULL, ")
                    .append("time VARCHAR(100) NULL").append("").append(")");
            db.execSQL(sql.toString());
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * Empty, so raising DATABASE_VERSION would leave an existing table as it is.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
