/*
 * Saves, deletes, updates and reads login records in the user table that UserDbHelper creates.
 * insertUser flattens a LoginInfo into one row, packing area code and phone into the tel column;
 * queryUsers splits that value back, repairs login types whose email or phone is empty, and passes
 * each row through fillEmptyValues so values come back as Strings. Each public method catches any
 * Throwable and reports it through StatisticsReporter instead of throwing.
 */
package com.jaltano.sdk.overseas.database.user;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jaltano.sdk.overseas.common.util.TimeUtil;
import com.jaltano.sdk.overseas.entity.LoginInfo;
import com.jaltano.sdk.overseas.statistics.StatisticsReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

public final class UserDao {
    private UserDbHelper dbHelper;

    public UserDao(Context context) {
        dbHelper = new UserDbHelper(context);
    }

    public final void insertUser(LoginInfo loginInfo, String md5Pass, String loginType) {
        try {
            SQLiteDatabase database = dbHelper.getWritableDatabase();

            String account = loginInfo.getUserName();
            String email = loginInfo.getEmail();
            String normalPass = loginInfo.getPassword();
            String token = loginInfo.getToken();
            String phone = loginInfo.getPhone();
            long time = loginInfo.getTs();
            // A zero timestamp means none was supplied, so the current time from TimeUtil.unixTime
            // is used instead.
            if (time == 0)
                time = TimeUtil.unixTime();
            // With an area code the tel column gets area code, comma, number: area code 82 and
            // phone 1012345678 are stored as 82,1012345678, which queryUsers splits back. Without
            // one the bare phone is stored.
            if (!TextUtils.isEmpty(loginInfo.getArea_code())) {
                phone = loginInfo.getArea_code() + "," + loginInfo.getPhone();
            }
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append("insert into user(");
            sqlBuilder.append(" userName, ");
            sqlBuilder.append(" email, ");
            sqlBuilder.append(" normalPass, ");
            sqlBuilder.append(" md5Pass, ");
            sqlBuilder.append(" loginType, ");
            sqlBuilder.append(" token, ");
            sqlBuilder.append(" time, ");
            sqlBuilder.append(" tel");
            sqlBuilder.append(") values(?,?,?,?,?,?,?,?)");
            String sql = sqlBuilder.toString();

            // Values are bound as given, so null fields stay SQL NULL; only time is converted, to
            // its decimal text.
            database.execSQL(sql, new Object[]{account, email, normalPass, md5Pass,
                    loginType, token, String.valueOf(time), phone});
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    public final void deleteUser(String userName) {
        try {
            // Removes every row with this userName; String.valueOf makes a null name the text
            // null.
            dbHelper.getWritableDatabase().execSQL("delete from user where userName = ?", new Object[]{String.valueOf(userName)});
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    public final void updateUser(String updateFiledName, String updateFiledValue, String conditionName, String conditionValue) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Both names are inserted into the SQL text as given and only the values are bound;
            // there is no form without a WHERE clause, so conditionName is required.
            db.execSQL("update user set " + updateFiledName + "=? where " + conditionName + "=?", new Object[]{String.valueOf(updateFiledValue), String.valueOf(conditionValue)});
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        }
    }

    public final List<HashMap<String, Object>> queryUsers(String tableName, String conditionName, String conditionValue) {
        List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
        Cursor cursor = null;
        try {
            HashMap<String, Object> map;
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Unfiltered, rows come newest first by rowid; with a condition this cursor is closed
            // and replaced by a filtered query without ORDER BY.
            cursor = db.rawQuery("select * from " + tableName + " ORDER by rowid desc", null);
            if (!TextUtils.isEmpty(conditionName)) {
                cursor.close();
                cursor = db.rawQuery("select * from " + tableName + " WHERE " + conditionName + " = ?", new String[]{String.valueOf(conditionValue)});
            }
            while (cursor.moveToNext()) {
                map = new HashMap<String, Object>();
                String userName = cursor.getString(cursor.getColumnIndex("userName"));
                String email = cursor.getString(cursor.getColumnIndex("email"));
                String normalPass = cursor.getString(cursor.getColumnIndex("normalPass"));
                String md5Pass = cursor.getString(cursor.getColumnIndex("md5Pass"));
                String loginType = cursor.getString(cursor.getColumnIndex("loginType"));
                String token = cursor.getString(cursor.getColumnIndex("token"));
                String time = cursor.getString(cursor.getColumnIndex("time"));

                String phone = cursor.getString(cursor.getColumnIndex("tel"));
                String area_code = "";
                // 82,1012345678 splits into area code 82 and phone 1012345678; a value without a
                // comma stays whole and area_code remains empty.
                if (!TextUtils.isEmpty(phone) && phone.split(",").length >= 2) {
                    area_code = phone.split(",")[0];
                    phone = phone.split(",")[1];
                }

                // A record whose login type is email or phone but whose email or phone is empty is
                // switched to userName, both in the returned map and in the table through
                // updateUser keyed on userName, so later reads see the corrected type.
                switch (loginType) {
                    case "email":
                        if (TextUtils.isEmpty(email)) {
                            loginType = "userName";
                            updateUser("loginType", loginType, "userName", userName);
                        }
                        break;
                    case "phone":
                        if(TextUtils.isEmpty(phone)) {
                            loginType = "userName";
                            updateUser("loginType", loginType, "userName", userName);
                        }
                        break;
                    default:
                        break;
                }

                map.put("userName", userName);
                map.put("email", email);
                map.put("normalPass", normalPass);
                map.put("md5Pass", md5Pass);
                map.put("loginType", loginType);
                map.put("token", token);
                map.put("time", time);
                // time must be numeric text, as insertUser writes it; Long.valueOf parses it
                // before formatting into time_2.
                map.put("time_2", TimeUtil.formatTime(Long.valueOf(time)));
                map.put("tel", phone);
                map.put("areaCode", area_code);
                result.add(fillEmptyValues(map));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().uploadErrorInfo(e);
        } finally {
            // Closes whichever cursor is current, also when an exception ended the loop early.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 将所有值转换为字符串，空值存为空串
     */
    private static HashMap<String, Object> fillEmptyValues(HashMap<String, Object> data) {
        try {
            // Iterates a sorted copy of the keys so each value can be replaced while looping; a
            // null email, for example, is stored back as an empty string.
            TreeSet<String> treeSet = new TreeSet<String>(data.keySet());
            for (String key : treeSet) {
                String value = data.get(key) == null ? "" : String.valueOf(data.get(key));
                if (!TextUtils.isEmpty(value)) {
                    data.put(key, value);
                } else {
                    data.put(key, "");
                }
            }
        } catch (Throwable e) {
            // Errors here are printed but not reported, and the map is returned as far as it was
            // converted.
            e.printStackTrace();
        }
        return data;
    }
}
