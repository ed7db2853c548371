/*
 * Keeps purchase records in a local SQLite table named order_info, opened through the helper built
 * in the constructor. insertOrder writes one row per purchase, deleteByOrderId and deleteBySign
 * remove rows by key, updateField rewrites one column, and queryOrders reads rows back as maps
 * keyed by column name. Each method fetches the writable database per call and catches any
 * Throwable, printing and reporting it through StatisticsReporter instead of throwing.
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

public final class OneStoreOrderDao {
    private OneStoreOrderDbHelper dbHelper;

    public OneStoreOrderDao(Context context) {
        dbHelper = new OneStoreOrderDbHelper(context);
    }

    /**
     * Names for six of the twelve columns, used by deleteByOrderId and queryOrders; the other
     * columns appear as literals in the SQL and map keys, so a rename must be made in both places.
     */
    public final static class OrderColumns {
        private static String COLUMN_STATUS = "status";
        private static String COLUMN_USER_ID = "user_id";
        private static String COLUMN_ORDER_ID = "order_id";
        private static String COLUMN_NOTIFY_URL = "notify_url";
        private static String COLUMN_NUMBER = "number";
        private static String COLUMN_TIME = "time";
    }

    /**
     * Used by every statement here except queryOrders, which takes its table name from the caller.
     */
    private static String TABLE_NAME = "order_info";

    /**
     * 保存订单信息
     */
    public final void insertOrder(int statusNum, String userId, String orderId, String notifyUrl, int number, String skuId, String purchaseId, String oneStoreOrderId, String sign, String packageName, String developPayload, long time) {
        try {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            // Eleven placeholders bind the eleven String values in order; the number column gets
            // the literal '0', so the number argument is not bound. String.valueOf turns a null
            // userId, for example, into the text null rather than SQL NULL, and time is stored as
            // decimal text.
            database.execSQL("insert into " + TABLE_NAME + "(status, user_id, order_id, notify_url, number, skuId, purchase_id,oneStoreOrder, sign, packageName, devPayload,time) values(?,?,?,?,'0',?,?,?,?,?,?,?)",
                    new Object[]{String.valueOf(statusNum), String.valueOf(userId), String.valueOf(orderId), String.valueOf(notifyUrl), String.valueOf(skuId), String.valueOf(purchaseId), String.valueOf(oneStoreOrderId), String.valueOf(sign), String.valueOf(packageName), String.valueOf(developPayload), String.valueOf(time)});
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    public final void deleteByOrderId(String orderId) {
        try {
            // Removes every row with a matching order_id. A null orderId becomes the text null and
            // matches only rows that insertOrder stored from a null orderId.
            dbHelper.getWritableDatabase().execSQL("delete from " + TABLE_NAME + " where " + OrderColumns.COLUMN_ORDER_ID + " = ?", new Object[]{String.valueOf(orderId)});
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    public final void deleteBySign(String sign) {
        try {
            dbHelper.getWritableDatabase().execSQL("delete from " + TABLE_NAME + " where sign = ?", new Object[]{String.valueOf(sign)});
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * Column names are pasted into the SQL text as given, so they must name columns of order_info;
     * only the two values are bound.
     */
    public final void updateField(String updateFiledName, String updateFiledValue, String conditionName, String conditionValue) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // An empty or null conditionName drops the WHERE clause, so every row is updated.
            if (TextUtils.isEmpty(conditionName)) {
                db.execSQL("update " + TABLE_NAME + " set " + updateFiledName + "=?", new Object[]{String.valueOf(updateFiledValue)});
            } else {
                db.execSQL("update " + TABLE_NAME + " set " + updateFiledName + "=? where " + conditionName + "=?", new Object[]{String.valueOf(updateFiledValue), String.valueOf(conditionValue)});
            }
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    public final List<Map<String, Object>> queryOrders(String tableName, String conditionName, String conditionValue) {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        try {
            Map<String, Object> map;
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Unfiltered, rows come newest first by rowid; with a condition this cursor is
            // replaced by a filtered query that has no ORDER BY, so that order is not set by the
            // query.
            Cursor cursor = db.rawQuery("select * from " + tableName + " ORDER by rowid desc", null);
            if (!TextUtils.isEmpty(conditionName)) {
                cursor = db.rawQuery("select * from " + tableName + " WHERE " + conditionName + " = ?", new String[]{String.valueOf(conditionValue)});
            }
            while (cursor.moveToNext()) {
                map = new HashMap<String, Object>();
                // Columns are looked up by name on every row; an exception here ends the loop, and
                // rows already added are still returned.
                int statusNum = cursor.getInt(cursor.getColumnIndex(OrderColumns.COLUMN_STATUS));
                String userId = cursor.getString(cursor.getColumnIndex(OrderColumns.COLUMN_USER_ID));
                String orderId = cursor.getString(cursor.getColumnIndex(OrderColumns.COLUMN_ORDER_ID));
                String notifyUrl = cursor.getString(cursor.getColumnIndex(OrderColumns.COLUMN_NOTIFY_URL));
                int number = cursor.getInt(cursor.getColumnIndex(OrderColumns.COLUMN_NUMBER));
                String skuId = cursor.getString(cursor.getColumnIndex("skuId"));
                String purchaseId = cursor.getString(cursor.getColumnIndex("purchase_id"));
                String googleOrderId = cursor.getString(cursor.getColumnIndex("oneStoreOrder"));
                String sign = cursor.getString(cursor.getColumnIndex("sign"));
                String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                String developPayload = cursor.getString(cursor.getColumnIndex("devPayload"));

                // time was written as text; getLong reads it back through SQLite's conversion to a
                // number.
                long time = cursor.getLong(cursor.getColumnIndex(OrderColumns.COLUMN_TIME));

                map.put(OrderColumns.COLUMN_STATUS, statusNum);
                map.put(OrderColumns.COLUMN_USER_ID, userId);
                map.put(OrderColumns.COLUMN_ORDER_ID, orderId);
                map.put(OrderColumns.COLUMN_NOTIFY_URL, notifyUrl);
                map.put(OrderColumns.COLUMN_NUMBER, number);
                map.put("skuId", skuId);
                map.put("purchase_id", purchaseId);
                map.put("oneStoreOrder", googleOrderId);
                map.put("sign", sign);
                map.put("packageName", packageName);
                map.put("devPayload", developPayload);
                map.put(OrderColumns.COLUMN_TIME, time);

                result.add(map);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
        return result;
    }
}
