/*
 * Opens this store's order database file through SQLiteOpenHelper. On first creation it builds a
 * single order_info table of twelve nullable VARCHAR(100) columns with no key, so every value is
 * kept as text and duplicate rows are allowed. Creation errors are printed and reported through
 * StatisticsReporter instead of propagating.
 */
package com.jaltano.sdk.overseas.database.buy;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaltano.sdk.overseas.statistics.StatisticsReporter;

public final class OneStoreOrderDbHelper extends SQLiteOpenHelper {

    private static String DATABASE_NAME = "os_game_one_store_order.db";
    private static int DATABASE_VERSION = 1;

    public OneStoreOrderDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE order_info( status VARCHAR(100) NULL, ")
                    .append("user_id varchar(100) NULL, order_id varchar(100) NULL, ")
                    .append("notify_url varchar(100) NULL, number VARCHAR(100) NULL, ")
                    .append("skuId VARCHAR(100) NULL, purchase_id VARCHAR(100) NULL, ")
                    .append("oneStoreOrder VARCHAR(100) NULL, sign VARCHAR(100) NULL, ")
                    .append("packageName VARCHAR(100) NULL, devPayload VARCHAR(100) NULL, time VARCHAR(100) NULL")
                    .append("").append(")");
            db.execSQL(sql.toString());
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * Empty, so raising DATABASE_VERSION would leave an existing table unchanged.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
