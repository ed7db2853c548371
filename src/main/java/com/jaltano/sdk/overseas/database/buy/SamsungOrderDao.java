/*
 * Stores and reads purchase records in the order_info table that SamsungOrderDbHelper creates,
 * whose twelve columns match the insert statement here. insertOrder adds a row, deleteByOrderId
 * removes rows, updateField changes one column, and queryOrders returns rows as maps keyed by
 * column name. Each call fetches the writable database from the helper, and every method catches
 * any Throwable, prints it and reports it to StatisticsReporter instead of throwing.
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

public final class SamsungOrderDao {
    private static final String TABLE_NAME = "order_info";
    /**
     * Created once per DAO; the database itself is opened on each call through
     * getWritableDatabase.
     */
    private SamsungOrderDbHelper dbHelper;

    public SamsungOrderDao(Context context) {
        dbHelper = new SamsungOrderDbHelper(context);
    }


    /**
     * 保存订单信息
     */
    public final void insertOrder(int statusNum, String userId, String orderId, String notifyUrl,
                                  int number, String skuId,
                                  String purchaseId, String samsungOrderId,
                                  String sign, String packageName, String developPayload,
                                  long time) {
        try {
            SQLiteDatabase database = dbHelper.getWritableDatabase();

            StringBuilder sqlBuilder = new StringBuilder();
            // The column list and the values list below must stay aligned: twelve columns against
            // eleven placeholders plus the literal '0' in fifth place for number.
            sqlBuilder.append("insert into " + TABLE_NAME + "(");
            sqlBuilder.append(" status, ");
            sqlBuilder.append(" user_id, ");
            sqlBuilder.append(" order_id, ");
            sqlBuilder.append(" notify_url, ");
            sqlBuilder.append(" number, ");
            sqlBuilder.append(" skuId, ");
            sqlBuilder.append(" purchase_id,");
            sqlBuilder.append(" samsung_order_id, ");
            sqlBuilder.append(" sign, ");
            sqlBuilder.append(" packageName, ");
            sqlBuilder.append(" devPayload,");
            sqlBuilder.append(" time");
            sqlBuilder.append(")");
            sqlBuilder.append(" values");
            sqlBuilder.append("(?,");
            sqlBuilder.append("?,");
            sqlBuilder.append("?,");
            sqlBuilder.append("?,");
            // number is always stored as '0'; the number argument is not among the bound values.
            sqlBuilder.append("'0',");
            sqlBuilder.append("?,");
            sqlBuilder.append("?,");
            sqlBuilder.append("?,");
            sqlBuilder.append("?,");
            sqlBuilder.append("?,");
            sqlBuilder.append("?,");
            sqlBuilder.append("?)");
            String sql = sqlBuilder.toString();

            // Bound in column order with number skipped. String.valueOf turns a null argument into
            // the text null, and a time of 12345 is stored as the text 12345.
            database.execSQL(sql, new Object[]{String.valueOf(statusNum), String.valueOf(userId), String.valueOf(orderId), String.valueOf(notifyUrl),
                    String.valueOf(skuId), String.valueOf(purchaseId), String.valueOf(samsungOrderId), String.valueOf(sign),
                    String.valueOf(packageName), String.valueOf(developPayload), String.valueOf(time)});
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    public final void deleteByOrderId(String orderId) {
        try {
            // Deletes every row with this order_id; a null orderId matches rows that were stored
            // with the text null.
            dbHelper.getWritableDatabase().execSQL("delete from " + TABLE_NAME + " where order_id = ?", new Object[]{String.valueOf(orderId)});
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    public final void updateField(String updateFiledName, String updateFiledValue, String conditionName, String conditionValue) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // With no condition name every row is updated; otherwise only rows where conditionName
            // equals conditionValue. Both names go into the SQL text as written, so they must be
            // columns of order_info.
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
            // Unfiltered, rows come newest first by rowid; a condition replaces this cursor with a
            // filtered query without ORDER BY.
            Cursor cursor = db.rawQuery("select * from " + tableName + " ORDER by rowid desc", null);
            if (!TextUtils.isEmpty(conditionName)) {
                cursor = db.rawQuery("select * from " + tableName + " WHERE " + conditionName + " = ?", new String[]{String.valueOf(conditionValue)});
            }
            // Any exception inside the loop ends reading; rows already added are still returned.
            while (cursor.moveToNext()) {
                map = new HashMap<String, Object>();
                // status and number sit in VARCHAR columns; getInt converts them, so the stored
                // '0' for number comes back as 0.
                int statusNum = cursor.getInt(cursor.getColumnIndex("status"));
                String userId = cursor.getString(cursor.getColumnIndex("user_id"));
                String orderId = cursor.getString(cursor.getColumnIndex("order_id"));
                String notifyUrl = cursor.getString(cursor.getColumnIndex("notify_url"));
                int number = cursor.getInt(cursor.getColumnIndex("number"));
                String skuId = cursor.getString(cursor.getColumnIndex("skuId"));
                String purchaseId = cursor.getString(cursor.getColumnIndex("purchase_id"));
                // Read from samsung_order_id and returned under that same key.
                String googleOrderId = cursor.getString(cursor.getColumnIndex("samsung_order_id"));
                String sign = cursor.getString(cursor.getColumnIndex("sign"));
                String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                String developPayload = cursor.getString(cursor.getColumnIndex("devPayload"));

                // time is text in the table and is converted by getLong, so 12345 stored as text
                // reads back as 12345L.
                long time = cursor.getLong(cursor.getColumnIndex("time"));

                map.put("status", statusNum);
                map.put("user_id", userId);
                map.put("order_id", orderId);
                map.put("notify_url", notifyUrl);
                map.put("number", number);
                map.put("skuId", skuId);
                map.put("purchase_id", purchaseId);
                map.put("samsung_order_id", googleOrderId);
                map.put("sign", sign);
                map.put("packageName", packageName);
                map.put("devPayload", developPayload);
                map.put("time", time);

                result.add(map);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
        return result;
    }

}
