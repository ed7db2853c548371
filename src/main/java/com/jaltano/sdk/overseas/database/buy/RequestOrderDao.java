/*
 * Keeps a local record of requested orders (status, user, SKU, bn_order_id, notify URL and time)
 * in the order_info table created by RequestOrderDbHelper. Callers insert a row per request, look
 * rows up by SKU and user or by any one column, update single columns, and delete by bn_order_id
 * or by age for a user. Each method opens the writable database and binds values as text through
 * String.valueOf. On any Throwable it prints and reports the error through StatisticsReporter,
 * then returns quietly or with an empty list.
 */
package com.jaltano.sdk.overseas.database.buy;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jaltano.sdk.overseas.statistics.StatisticsReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RequestOrderDao {

    private final RequestOrderDbHelper dbHelper;
    private static String TABLE_NAME = "order_info";

    public RequestOrderDao(Context context) {
        dbHelper = new RequestOrderDbHelper(context);
    }


    /**
     * Six bound values fill the six listed columns in order. Nulls become the text "null" and time
     * becomes decimal text.
     */
    public final void insertOrder(int status, String userId, String skuId, String bnOrderId, String notifyUrl, long time) {
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            String sql = "insert into " + TABLE_NAME +
                    "(status, user_id, sku_id, bn_order_id,notify_url,time)" +
                    " values(?,?,?,?,?,?)";
            sqLiteDatabase.execSQL(sql, new Object[]{String.valueOf(status), String.valueOf(userId), String.valueOf(skuId),
                    String.valueOf(bnOrderId), String.valueOf(notifyUrl), String.valueOf(time)});
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * Removes every row with that bn_order_id, since the table has no key.
     */
    public final void deleteByBnOrderId(String bnOrderId) {
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            String sql = "delete from " + TABLE_NAME + " where bn_order_id = ?";
            sqLiteDatabase.execSQL(sql, new Object[]{String.valueOf(bnOrderId)});
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * Deletes the user's rows whose time is at or before the given value. The column has text
     * affinity and the value is bound as text, so the comparison is by characters. It agrees with
     * numeric order only while both values have the same number of digits; for example, "9" sorts
     * after "10".
     */
    public final void deleteExpiredOrders(String userId, long time) {
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            String sql = "delete from " + TABLE_NAME + " where user_id = ? and time <= ?";
            sqLiteDatabase.execSQL(sql, new Object[]{String.valueOf(userId), String.valueOf(time)});
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * columnName and whereColumnName go into the SQL text and only values are bound, so both must
     * be real columns. An empty or null whereColumnName updates every row.
     */
    public final void updateColumn(String columnName, String value, String whereColumnName, String whereValue) {
        try {

            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            if (TextUtils.isEmpty(whereColumnName)) {
                String sql = "update " + TABLE_NAME + " set " + columnName + "=?";

                sqLiteDatabase.execSQL(sql, new Object[]{String.valueOf(value)});
            } else {
                String sql = "update " + TABLE_NAME + " set " + columnName + "=? where "
                        + whereColumnName + "=?";

                sqLiteDatabase.execSQL(sql, new Object[]{String.valueOf(value), String.valueOf(whereValue)});
            }
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }

    }


    /**
     * tableName is spliced into the SQL. Rows matching both SKU and user come back sorted by time
     * descending, which is a text sort for the same reason as in deleteExpiredOrders. The sku_id
     * column is not copied into the maps.
     */
    public final List<Map<String, Object>> queryOrdersBySku(String tableName, String skuId, String userId) {
        List<Map<String, Object>> mapList = new ArrayList<>();
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("select * from " + tableName + " WHERE sku_id = ? and user_id = ? ORDER by time desc",
                    new String[]{String.valueOf(skuId), String.valueOf(userId)});

            while (cursor.moveToNext()) {

                Map<String, Object> map = new HashMap<>();
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                String userId1 = cursor.getString(cursor.getColumnIndex("user_id"));
                String orderId = cursor.getString(cursor.getColumnIndex("bn_order_id"));
                String notifyUrl = cursor.getString(cursor.getColumnIndex("notify_url"));
                // Parses the stored decimal text back into a long.
                long time = cursor.getLong(cursor.getColumnIndex("time"));

                map.put("status", status);
                map.put("user_id", userId1);
                map.put("bn_order_id", orderId);
                map.put("notify_url", notifyUrl);
                map.put("time", time);
                mapList.add(map);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
        return mapList;
    }

    /**
     * Without whereColumnName, all rows come newest-inserted first by rowid. With it, the
     * replacing query filters on that column and has no ORDER BY.
     */
    public final List<Map<String, Object>> queryAllOrders(String tableName, String whereColumnName, String whereValue) {
        List<Map<String, Object>> mapList = new ArrayList<>();
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("select * from " + tableName + " ORDER by rowid desc", null);
            if (!TextUtils.isEmpty(whereColumnName)) {
                cursor = sqLiteDatabase.rawQuery("select * from " + tableName + " WHERE " + whereColumnName + " = ?", new String[]{String.valueOf(whereValue)});
            }
            while (cursor.moveToNext()) {

                Map<String, Object> map = new HashMap<>();
                // Maps are keyed by column name, with status as Integer, time as Long and the rest
                // as String.
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                String userId = cursor.getString(cursor.getColumnIndex("user_id"));
                String orderId = cursor.getString(cursor.getColumnIndex("bn_order_id"));
                String notifyUrl = cursor.getString(cursor.getColumnIndex("notify_url"));
                long time = cursor.getLong(cursor.getColumnIndex("time"));

                map.put("status", status);
                map.put("user_id", userId);
                map.put("bn_order_id", orderId);
                map.put("notify_url", notifyUrl);
                map.put("time", time);
                mapList.add(map);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
        return mapList;
    }

    public static final class DbVersions {
        private static int INITIAL_VERSION = 1;
        private static int CURRENT_VERSION;
    }

}
