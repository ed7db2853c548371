/*
 * Stores, updates, deletes and lists purchase orders in the order_info table of two SQLite
 * databases. The outer class uses the database from OrderDbHelper, with googleOrder and
 * googleToken columns. The nested OrderInfoDao uses the one from SamsungOrderDbHelper, with
 * purchase_id, samsung_order_id, sign and devPayload columns. Every method opens the writable
 * database from its helper, binds values as text via String.valueOf, and prints and reports any
 * Throwable through StatisticsReporter. Callers therefore never see an exception, only a skipped
 * write or a shorter list, and queries turn each row into a map keyed by column name.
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

public final class OrderDao {

    /**
     * Owns the database file; getWritableDatabase on it opens or creates the file, running
     * OrderDbHelper.onCreate the first time.
     */
    private OrderDbHelper orderDbHelper;
    /**
     * Table name used by every statement in the outer class; OrderInfoDao keeps its own copy.
     */
    private static String TABLE_NAME = "order_info";

    public OrderDao(Context context) {
        orderDbHelper = new OrderDbHelper(context);
    }


    // the number column is always stored as 0
    public final void insertOrder(int status, String userId, String orderId, String notifyUrl, int number, String skuId, String googleOrder, String googleToken, String packageName, long time) {
        // Nine bound values plus the literal '0' fill the ten listed columns in order.
        // String.valueOf turns a null argument into the text "null" and the time into decimal
        // text, so later numeric reads rely on SQLite converting that text.
        try {
            SQLiteDatabase sqLiteDatabase = orderDbHelper.getWritableDatabase();
            String sql = "insert into " + TABLE_NAME +
                    "(status, user_id, order_id, notify_url, number, skuId, googleOrder, googleToken, packageName, time)" +
                    " values(?,?,?,?,'0',?,?,?,?,?)";
            // The array order must match the column list above; a new column needs a placeholder
            // and an element in the same position.
            sqLiteDatabase.execSQL(sql, new Object[]{String.valueOf(status), String.valueOf(userId), String.valueOf(orderId),
                    String.valueOf(notifyUrl), String.valueOf(skuId), String.valueOf(googleOrder),
                    String.valueOf(googleToken), String.valueOf(packageName), String.valueOf(time)});
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * Removes every row with that order_id, since the table has no key to keep ids unique. A null
     * id is bound as the text "null".
     */
    public final void deleteByOrderId(String orderId) {
        try {
            SQLiteDatabase sqLiteDatabase = orderDbHelper.getWritableDatabase();
            String sql = "delete from " + TABLE_NAME + " where order_id = ?";
            sqLiteDatabase.execSQL(sql, new Object[]{String.valueOf(orderId)});
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }


    /**
     * Same as deleteByOrderId but matched on googleToken.
     */
    public final void deleteByGoogleToken(String googleToken) {
        try {
            SQLiteDatabase sqLiteDatabase = orderDbHelper.getWritableDatabase();
            String sql = "delete from " + TABLE_NAME + " where googleToken = ?";
            sqLiteDatabase.execSQL(sql, new Object[]{String.valueOf(googleToken)});
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    /**
     * columnName and whereColumnName are spliced into the SQL text and only the two values are
     * bound, so both names must be real order_info columns. An empty or null whereColumnName drops
     * the WHERE clause and sets the column on every row.
     */
    public final void updateColumn(String columnName, String value, String whereColumnName, String whereValue) {
        try {
            SQLiteDatabase sqLiteDatabase = orderDbHelper.getWritableDatabase();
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
     * tableName is spliced into the SQL, so it must name a table in this database, normally
     * order_info.
     */
    public final List<Map<String, Object>> queryOrders(String tableName, String whereColumnName, String whereValue) {
        List<Map<String, Object>> mapList = new ArrayList<>();
        try {
            SQLiteDatabase sqLiteDatabase = orderDbHelper.getWritableDatabase();
            // Without a filter, rows come newest-inserted first by rowid. The filtered query below
            // has no ORDER BY, so its row order is left to SQLite.
            Cursor cursor = sqLiteDatabase.rawQuery("select * from " + tableName + " ORDER by rowid desc", null);
            if (!TextUtils.isEmpty(whereColumnName)) {
                // Replaces the unfiltered cursor when a column is given, matching whereValue as
                // text.
                cursor = sqLiteDatabase.rawQuery("select * from " + tableName + " WHERE " + whereColumnName + " = ?", new String[]{String.valueOf(whereValue)});
            }
            while (cursor.moveToNext()) {

                Map<String, Object> map = new HashMap<>();
                // Values are stored as text, and getInt and getLong rely on SQLite converting text
                // such as "1" to its number. In the map, status and number become Integer, time
                // becomes Long and the rest are String.
                int status = cursor.getInt(cursor.getColumnIndex(OrderInfoDao.statusColumn));
                String userId = cursor.getString(cursor.getColumnIndex(OrderInfoDao.userIdColumn));
                String orderId = cursor.getString(cursor.getColumnIndex(OrderInfoDao.orderIdColumn));
                String notifyUrl = cursor.getString(cursor.getColumnIndex(OrderInfoDao.notifyUrlColumn));
                int number = cursor.getInt(cursor.getColumnIndex(OrderInfoDao.numberColumn));
                String skuId = cursor.getString(cursor.getColumnIndex("skuId"));
                String googleOrder = cursor.getString(cursor.getColumnIndex("googleOrder"));
                String googleToken = cursor.getString(cursor.getColumnIndex("googleToken"));
                String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                long time = cursor.getLong(cursor.getColumnIndex(OrderInfoDao.timeColumn));

                map.put(OrderInfoDao.statusColumn, status);
                map.put(OrderInfoDao.userIdColumn, userId);
                map.put(OrderInfoDao.orderIdColumn, orderId);
                map.put(OrderInfoDao.notifyUrlColumn, notifyUrl);
                map.put(OrderInfoDao.numberColumn, number);
                map.put("skuId", skuId);
                map.put("googleOrder", googleOrder);
                map.put("googleToken", googleToken);
                map.put("packageName", packageName);
                map.put(OrderInfoDao.timeColumn, time);
                mapList.add(map);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
        // Empty when no row matches or when any step throws.
        return mapList;
    }

    /**
     * Same operations as the outer class, against the order_info table of the SamsungOrderDbHelper
     * database, whose columns differ. Its private column-name constants are also read by the outer
     * class's queryOrders.
     */
    public static class OrderInfoDao {

        /**
         * These names serve both as SQL column names when reading the cursor and as keys in the
         * result maps, so renaming one changes what callers find in the maps.
         */
        private static String statusColumn = "status";
        private static String userIdColumn = "user_id";
        private static String orderIdColumn = "order_id";
        private static String notifyUrlColumn = "notify_url";
        private static String numberColumn = "number";
        private static String timeColumn = "time";

        private static final String TABLE_NAME = "order_info";

        /**
         * Set only by the Context constructor; the no-argument constructor leaves it null.
         */
        private SamsungOrderDbHelper dbHelper;

        public OrderInfoDao(Context context) {
            dbHelper = new SamsungOrderDbHelper(context);
        }

        public OrderInfoDao() {

        }

        // the number column is always stored as 0
        public void insertOrder(int status, String userId, String orderId, String notifyUrl, int number, String skuId,
                                String purchaseId, String samsungOrderId, String sign, String packageName, String devPayload, long time) {
            // Eleven bound values plus the literal '0' fill the twelve listed columns in order.
            // Nulls become the text "null" and time becomes decimal text.
            try {
                SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
                String sql = "insert into " + TABLE_NAME +
                        "(status, user_id, order_id, notify_url, number, skuId, purchase_id," +
                        "samsung_order_id, sign, packageName, devPayload,time)" +
                        " values(?,?,?,?,'0',?,?,?,?,?,?,?)";
                sqLiteDatabase.execSQL(sql, new Object[]{String.valueOf(status), String.valueOf(userId), String.valueOf(orderId),
                        String.valueOf(notifyUrl), String.valueOf(skuId), String.valueOf(purchaseId),
                        String.valueOf(samsungOrderId), String.valueOf(sign), String.valueOf(packageName),
                        String.valueOf(devPayload), String.valueOf(time)});
            } catch (Throwable e) {
                e.printStackTrace();
                StatisticsReporter.getInstance().uploadErrorInfo(e);
            }
        }

        /**
         * Deletes every row with the given order_id in this database only; the outer class's
         * database is untouched.
         */
        public void deleteByOrderId(String orderId) {
            try {
                SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
                String sql = "delete from " + TABLE_NAME + " where order_id = ?";
                sqLiteDatabase.execSQL(sql, new Object[]{String.valueOf(orderId)});
            } catch (Throwable e) {
                e.printStackTrace();
                StatisticsReporter.getInstance().uploadErrorInfo(e);
            }
        }

        /**
         * Same contract as the outer updateColumn: names are spliced into the SQL, values are
         * bound, and an empty whereColumnName updates every row.
         */
        public void updateColumn(String columnName, String value, String whereColumnName, String whereValue) {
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

        public List<Map<String, Object>> queryOrders(String tableName, String whereColumnName, String whereValue) {
            List<Map<String, Object>> mapList = new ArrayList<>();
            try {
                SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
                // Unfiltered reads come back newest-inserted first; the filtered query that
                // replaces this cursor has no ORDER BY.
                Cursor cursor = sqLiteDatabase.rawQuery("select * from " + tableName + " ORDER by rowid desc", null);
                if (!TextUtils.isEmpty(whereColumnName)) {
                    cursor = sqLiteDatabase.rawQuery("select * from " + tableName + " WHERE " + whereColumnName + " = ?", new String[]{String.valueOf(whereValue)});
                }
                while (cursor.moveToNext()) {

                    Map<String, Object> map = new HashMap<>();
                    // Reads back the twelve columns the insert writes, giving status and number as
                    // Integer and time as Long in the map.
                    int status = cursor.getInt(cursor.getColumnIndex(OrderInfoDao.statusColumn));
                    String userId = cursor.getString(cursor.getColumnIndex(OrderInfoDao.userIdColumn));
                    String orderId = cursor.getString(cursor.getColumnIndex(OrderInfoDao.orderIdColumn));
                    String notifyUrl = cursor.getString(cursor.getColumnIndex(OrderInfoDao.notifyUrlColumn));
                    int number = cursor.getInt(cursor.getColumnIndex(OrderInfoDao.numberColumn));
                    String skuId = cursor.getString(cursor.getColumnIndex("skuId"));
                    String purchaseId = cursor.getString(cursor.getColumnIndex("purchase_id"));
                    String samsungOrderId = cursor.getString(cursor.getColumnIndex("samsung_order_id"));
                    String sign = cursor.getString(cursor.getColumnIndex("sign"));
                    String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                    String devPayload = cursor.getString(cursor.getColumnIndex("devPayload"));
                    long time = cursor.getLong(cursor.getColumnIndex(OrderInfoDao.timeColumn));

                    map.put(OrderInfoDao.statusColumn, status);
                    map.put(OrderInfoDao.userIdColumn, userId);
                    map.put(OrderInfoDao.orderIdColumn, orderId);
                    map.put(OrderInfoDao.notifyUrlColumn, notifyUrl);
                    map.put(OrderInfoDao.numberColumn, number);
                    map.put("skuId", skuId);
                    map.put("purchase_id", purchaseId);
                    map.put("samsung_order_id", samsungOrderId);
                    map.put("sign", sign);
                    map.put("packageName", packageName);
                    map.put("devPayload", devPayload);
                    map.put(OrderInfoDao.timeColumn, time);
                    mapList.add(map);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                StatisticsReporter.getInstance().uploadErrorInfo(e);
            }
            // Empty on no match or on any error.
            return mapList;
        }


    }
}
