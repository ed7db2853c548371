package com.jaltano.sdk.overseas.database.buy;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaltano.sdk.overseas.statistics.StatisticsReporter;

public final class SamsungOrderDbHelper extends SQLiteOpenHelper {

    public SamsungOrderDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    private static String DB_NAME = "os_game_samsung_order.db";
    private static int DB_VERSION = 1;

    @Override
    public final void onCreate(SQLiteDatabase db) {
        try {
            StringBuilder buildSQL0 = new StringBuilder();
            buildSQL0.append("CREATE TABLE order_info(");
            buildSQL0.append(" status VARCHAR(100) NULL,");
            buildSQL0.append(" user_id varchar(100) NULL,");
            buildSQL0.append(" order_id varchar(100) NULL,");
            buildSQL0.append(" notify_url varchar(100) NULL,");
            buildSQL0.append(" number VARCHAR(100) NULL,");
            buildSQL0.append(" skuId VARCHAR(100) NULL,");
            buildSQL0.append(" purchase_id VARCHAR(100) NULL,");
            buildSQL0.append(" samsung_order_id VARCHAR(100) NULL,");
            buildSQL0.append(" sign VARCHAR(100) NULL,");
            buildSQL0.append(" packageName VARCHAR(100) NULL,");
            buildSQL0.append(" devPayload VARCHAR(100) NULL,");
            buildSQL0.append(" time VARCHAR(100) NULL");
            buildSQL0.append("");
            buildSQL0.append(")");

            String sql = buildSQL0.toString();
            db.execSQL(sql);
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
