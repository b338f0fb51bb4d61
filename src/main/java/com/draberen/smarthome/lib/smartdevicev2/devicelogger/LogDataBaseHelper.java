/*
 * Singleton SQLiteOpenHelper for the "logger" table, which stores log items for display. It
 * inserts rows, updates their read flag, queries them for one user or all users, and deletes them.
 * Only DeviceErrLogItem is supported: inserting any other LogItem throws, and a query stops at any
 * row whose content type is not 1. The error-info int array is kept as a string of digits and
 * split back into single-digit ints when read. getInstance(Context) must run before the
 * no-argument getInstance. Database errors are printed, not rethrown, so callers may see nothing
 * written or a shortened list.
 */
package com.draberen.smarthome.lib.smartdevicev2.devicelogger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.draberen.smarthome.lib.smartdevicev2.devicelogger.bean.DeviceErrLogItem;
import com.draberen.smarthome.lib.smartdevicev2.devicelogger.bean.LogItem;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 负责创建管理日志数据库 log_db
 */
public class LogDataBaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "log_db";
    private static final int VERSION_FIRST_TIME_CITY_BASE = 1;
    /**
     * Raising this makes SQLite call onUpgrade, which does nothing, so the existing table would
     * keep its old schema.
     */
    private static final int CURRENT_VERSION = VERSION_FIRST_TIME_CITY_BASE;
    /**
     * Assigned once inside the synchronized getInstance, which guards it with the class lock.
     */
    private static LogDataBaseHelper sInstance;

    private LogDataBaseHelper(Context context) {
        super(context, DB_NAME, null, CURRENT_VERSION);
        // Open the database early so the table gets created.
        getWritableDatabase();
    }

    public static synchronized LogDataBaseHelper getInstance(Context context) {
        if (sInstance == null) {
            // Keeping the application context means the helper does not hold the caller's
            // Activity. Later calls ignore their context argument.
            sInstance = new LogDataBaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    public static synchronized LogDataBaseHelper getInstance() {
        if (sInstance == null) {
            // Throws until getInstance(Context) has created the instance.
            throw new RuntimeException("need use getInstance(Context context) first");
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createLogTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void createLogTable(SQLiteDatabase db) {
        db.execSQL(LOG_TABLE_DISPLAY.CREATE_TABLE_SQL);
    }

    public void insertLogItemToDisplayTable(LogItem databaseItem) {
        // Any other LogItem subtype, and null, reaches the RuntimeException, which carries no
        // message.
        if (databaseItem instanceof DeviceErrLogItem) {
            insertDeviceErrLogItemToDisplayTable((DeviceErrLogItem) databaseItem);
        } else {
            throw new RuntimeException();
        }
    }

    /**
     * Stores the read flag as 1 or 0, and the error array as a digit string. If insertOrThrow
     * fails, for example on a null content in a NOT NULL column, the error is printed and no row
     * is added, with no signal to the caller.
     */
    public void insertDeviceErrLogItemToDisplayTable(DeviceErrLogItem DeviceErrLogItem) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(LOG_TABLE_DISPLAY.COLUMN_USER_ID, DeviceErrLogItem.getUserId());
        values.put(LOG_TABLE_DISPLAY.COLUMN_CONTENT_TYPE, DeviceErrLogItem.getContentType());
        values.put(LOG_TABLE_DISPLAY.COLUMN_DEVICE_ERROR_INFO, convertDeviceErrInfoIntArray2String(DeviceErrLogItem.getDeviceErrInfo()));
        values.put(LOG_TABLE_DISPLAY.COLUMN_TIME_STAMP, DeviceErrLogItem.getLogTime());
        values.put(LOG_TABLE_DISPLAY.COLUMN_CONTENT, DeviceErrLogItem.getContent());
        values.put(LOG_TABLE_DISPLAY.COLUMN_HAS_READ, DeviceErrLogItem.isRead() ? 1 : 0);
        values.put(LOG_TABLE_DISPLAY.COLUMN_DEVICE_ID, DeviceErrLogItem.getDeviceId());
        try {
            db.insertOrThrow(LOG_TABLE_DISPLAY.TABLE_NAME, null, values);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Only hasRead changes. Rows are matched on timestamp, user and device together, so every
     * match is updated, and no match changes nothing silently.
     */
    public void updateDeviceErrLogItemToDisplayTable(DeviceErrLogItem deviceErrLogItem) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(LOG_TABLE_DISPLAY.COLUMN_HAS_READ, deviceErrLogItem.isRead() ? 1 : 0);
        try {
            db.update(LOG_TABLE_DISPLAY.TABLE_NAME, values, LOG_TABLE_DISPLAY.COLUMN_TIME_STAMP + " = ? AND " + LOG_TABLE_DISPLAY.COLUMN_USER_ID + " = ? AND " + LOG_TABLE_DISPLAY.COLUMN_DEVICE_ID + " = ? ",
                    new String[]{String.valueOf(deviceErrLogItem.getLogTime()), String.valueOf(deviceErrLogItem.getUserId()), String.valueOf(deviceErrLogItem.getDeviceId())});
        } catch (Exception exception) {
            exception.printStackTrace();
        }


    }

    private int[] convertDeviceErrInfoString2IntArray(String errInfo) {
        // Each character becomes one element. A null
        // string or a non-digit character throws.
        String[] infoStringArray = errInfo.split("");
        // An empty string still splits into one empty element, which parseInt rejects.
        int[] intArray = new int[infoStringArray.length];
        for (int i = 0; i < infoStringArray.length; i++) {
            intArray[i] = Integer.parseInt(infoStringArray[i]);
        }
        return intArray;
    }

    /**
     * Digits are appended with no separator, so the round trip holds only for elements 0 to 9:
     * {1,12} becomes "112" and reads back as {1,1,2}.
     */
    private String convertDeviceErrInfoIntArray2String(int[] errInfo) {
        StringBuilder stringErrInfo = new StringBuilder();
        for (int i = 0; i < errInfo.length; i++) {
            stringErrInfo.append(errInfo[i]);
        }
        return stringErrInfo.toString();
    }

    /**
     * Returns this user's rows in no set order, since the query has no ORDER BY. Column indexes
     * are looked up once before the loop.
     */
    public List<LogItem> queryAllLogItemsFromDisplayDB(String userId) {
        List<LogItem> logItems = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        final String whereClause = LOG_TABLE_DISPLAY.COLUMN_USER_ID + " = ?";
        final String whereArgs[] = new String[]{userId};
        Cursor cursor = null;
        try {
            cursor = db.query(LOG_TABLE_DISPLAY.TABLE_NAME, null, whereClause, whereArgs, null, null, null);
            int timeStampColumnIndex = cursor.getColumnIndex(LOG_TABLE_DISPLAY.COLUMN_TIME_STAMP);
            int contentColumnIndex = cursor.getColumnIndex(LOG_TABLE_DISPLAY.COLUMN_CONTENT);
            int contentTypeColumnIndex = cursor.getColumnIndex(LOG_TABLE_DISPLAY.COLUMN_CONTENT_TYPE);
            int errInfoColumnIndex = cursor.getColumnIndex(LOG_TABLE_DISPLAY.COLUMN_DEVICE_ERROR_INFO);
            int hasReadColumnIndex = cursor.getColumnIndex(LOG_TABLE_DISPLAY.COLUMN_HAS_READ);
            int deviceIdColumnIndex = cursor.getColumnIndex(LOG_TABLE_DISPLAY.COLUMN_DEVICE_ID);
            LogUtil.d("logItems in db : count is " + cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    int contentType = cursor.getInt(contentTypeColumnIndex);
                    String content = cursor.getString(contentColumnIndex);
                    Long timeStamp = cursor.getLong(timeStampColumnIndex);
                    int hasRead = cursor.getInt(hasReadColumnIndex);
                    LogItem logItem;
                    switch (contentType) {
                        // 设备错误日志
                        case 1:
                            String deviceErrInfo = cursor.getString(errInfoColumnIndex);
                            int[] err_info = convertDeviceErrInfoString2IntArray(deviceErrInfo);
                            int deviceId = cursor.getInt(deviceIdColumnIndex);
                            // The userId argument is used in place of the user_id column, since
                            // the WHERE clause already filters on it.
                            logItem = new DeviceErrLogItem(userId, timeStamp, err_info, deviceId);
                            logItem.setRead(hasRead == 1);
                            break;
                        default:
                            // An unknown type throws inside the loop and is caught below. The list
                            // keeps the rows read before it, and the rest are skipped.
                            throw new RuntimeException();
                    }
                    logItem.setContent(content);
                    logItems.add(logItem);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Any failure, including a bad error-info string, ends the loop, and the method
            // returns whatever was collected so far.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return logItems;
    }


    /**
     * Covers every user: the user id comes from each row's column instead of a parameter.
     */
    public List<LogItem> queryAllLogItemsFromDisplayDB() {
        List<LogItem> logItems = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(LOG_TABLE_DISPLAY.TABLE_NAME, null, null, null, null, null, null);
            int timeStampColumnIndex = cursor.getColumnIndex(LOG_TABLE_DISPLAY.COLUMN_TIME_STAMP);
            int contentColumnIndex = cursor.getColumnIndex(LOG_TABLE_DISPLAY.COLUMN_CONTENT);
            int contentTypeColumnIndex = cursor.getColumnIndex(LOG_TABLE_DISPLAY.COLUMN_CONTENT_TYPE);
            int errInfoColumnIndex = cursor.getColumnIndex(LOG_TABLE_DISPLAY.COLUMN_DEVICE_ERROR_INFO);
            int userIdColumnIndex = cursor.getColumnIndex(LOG_TABLE_DISPLAY.COLUMN_USER_ID);
            int hasReadColumnIndex = cursor.getColumnIndex(LOG_TABLE_DISPLAY.COLUMN_HAS_READ);
            int deviceIdColumnIndex = cursor.getColumnIndex(LOG_TABLE_DISPLAY.COLUMN_DEVICE_ID);
            LogUtil.d("logItems in db : count is " + cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    int contentType = cursor.getInt(contentTypeColumnIndex);
                    String content = cursor.getString(contentColumnIndex);
                    Long timeStamp = cursor.getLong(timeStampColumnIndex);
                    int hasRead = cursor.getInt(hasReadColumnIndex);
                    LogItem logItem;
                    switch (contentType) {
                        // 设备错误日志
                        case 1:
                            String deviceErrInfo = cursor.getString(errInfoColumnIndex);
                            String user_id = cursor.getString(userIdColumnIndex);
                            int[] err_info = convertDeviceErrInfoString2IntArray(deviceErrInfo);
                            int deviceId = cursor.getInt(deviceIdColumnIndex);
                            logItem = new DeviceErrLogItem(user_id, timeStamp, err_info, deviceId);
                            break;
                        default:
                            throw new RuntimeException();
                    }
                    logItem.setContent(content);
                    // Here the read flag is applied after the switch, not inside the case.
                    logItem.setRead(hasRead == 1);
                    logItems.add(logItem);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return logItems;
    }

    /**
     * A DeviceErrLogItem is matched on timestamp, user and device together. Any other LogItem is
     * matched by timestamp alone, so every row with that timestamp goes, whatever its user or
     * device.
     */
    public void deleteLogItemFromDisplayTB(LogItem logItem) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            if (logItem instanceof DeviceErrLogItem) {
                DeviceErrLogItem deviceErrLogItem = (DeviceErrLogItem) logItem;
                db.delete(LOG_TABLE_DISPLAY.TABLE_NAME, LOG_TABLE_DISPLAY.COLUMN_TIME_STAMP + " = ? AND " + LOG_TABLE_DISPLAY.COLUMN_USER_ID + " = ? AND " + LOG_TABLE_DISPLAY.COLUMN_DEVICE_ID + " = ? ",
                        new String[]{String.valueOf(deviceErrLogItem.getLogTime()), String.valueOf(deviceErrLogItem.getUserId()), String.valueOf(deviceErrLogItem.getDeviceId())});
            } else {
                db.delete(LOG_TABLE_DISPLAY.TABLE_NAME, LOG_TABLE_DISPLAY.COLUMN_TIME_STAMP + " = ?"
                        , new String[]{String.valueOf(logItem.getLogTime())});
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Both calls run the same CREATE TABLE IF NOT EXISTS, so an existing table and its rows are
     * left as they are; nothing is dropped here.
     */
    public void recreate(SQLiteDatabase db) {
        createLogTable(db);
        onCreate(db);
    }

    /**
     * Names the table and its columns, shared by the SQL and the ContentValues above.
     */
    public static final class LOG_TABLE_DISPLAY {
        public static final String TABLE_NAME = "logger";
        public static final String COLUMN_TIME_STAMP = "timeStamp";
        public static final String COLUMN_USER_ID = "user_id";
        public static final String COLUMN_CONTENT = "content";
        public static final String COLUMN_CONTENT_TYPE = "contentType";
        public static final String COLUMN_DEVICE_ERROR_INFO = "deviceErrorInfo";
        public static final String COLUMN_HAS_READ = "hasRead";
        public static final String COLUMN_DEVICE_ID = "deviceId";

        /**
         * _id is an INTEGER PRIMARY KEY, so SQLite makes it an alias for the rowid. deviceId and
         * deviceErrorInfo may be null. SQLite gives the LONG type name NUMERIC affinity, which
         * still stores whole-number timestamps as integers.
         */
        public static final String CREATE_TABLE_SQL
                = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "( "
                + "_id integer PRIMARY KEY ,"
                + COLUMN_HAS_READ + " INTEGER  NOT NULL, "
                + COLUMN_USER_ID + " INTEGER  NOT NULL, "
                + COLUMN_DEVICE_ID + " INTEGER  , "
                + COLUMN_CONTENT + " TEXT  NOT NULL, "
                + COLUMN_CONTENT_TYPE + " INTEGER  NOT NULL, "
                + COLUMN_DEVICE_ERROR_INFO + " TEXT  , "
                + COLUMN_TIME_STAMP + " LONG  NOT NULL );";

        public static final String DROP_TABLE_SQL
                = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
    }
}
