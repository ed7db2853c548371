/*
 * Opens the request-order database used by RequestOrderDao through SQLiteOpenHelper. On first
 * creation it builds one order_info table of six nullable VARCHAR(100) columns with no key, so
 * values are text and duplicates are allowed. Creation errors are printed and reported through
 * StatisticsReporter rather than thrown.
 */
package com.jaltano.sdk.overseas.database.buy;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaltano.sdk.overseas.statistics.StatisticsReporter;

public final class RequestOrderDbHelper extends SQLiteOpenHelper {

    private static String DATABASE_NAME = "os_request_order.db";
    private static int DATABASE_VERSION = 1;

    public RequestOrderDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE order_info( status VARCHAR(100) NULL, ")
                    .append("user_id varchar(100) NULL, sku_id varchar(100) NULL, bn_order_id varchar(100) NULL, ")
                    .append("notify_url varchar(100) NULL,time VARCHAR(100) NULL").append("").append(")");
            db.execSQL(sql.toString());
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * Empty, so raising DATABASE_VERSION leaves an existing table as it is.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
