/*
 * Stores device error log entries in one SQLite table and rebuilds them as DeviceErrLogItem
 * objects. A process-wide singleton is created through the Context variant of getInstance, after
 * which the no-argument variant can be used. The constructor opens the database at once so the
 * table exists before any call. Inserts flatten the item's int array of error codes into a digit
 * string, and queries parse that string back one character per entry. Read state is stored as 1 or
 * 0 and updated per row, while deletes match on timestamp alone. Failing SQL calls are caught and
 * printed rather than thrown to the caller.
 */
package com.draberen.smarthome.libcommonutil.devicelogger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.draberen.smarthome.libcommonutil.devicelogger.bean.DeviceErrLogItem;
import com.draberen.smarthome.libcommonutil.devicelogger.bean.LogItem;
import com.draberen.smarthome.libcommonutil.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class LogDataBaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "log_db";
    private static final int VERSION_FIRST_TIME_CITY_BASE = 1;
    /**
     * Passed to SQLiteOpenHelper; raising it is what makes onUpgrade run on databases created at
     * an older version.
     */
    private static final int CURRENT_VERSION = VERSION_FIRST_TIME_CITY_BASE;

    /**
     * Guarded by the synchronized getInstance methods; stays null until the Context variant runs.
     */
    private static LogDataBaseHelper sInstance = null;

    /**
     * Holds the table and column names and the SQL built from them, shared by every query in this
     * helper.
     */
    public static final class LOG_TABLE_DISPLAY {
        public static final String TABLE_NAME = "logger";

        public static final String COLUMN_TIME_STAMP = "timeStamp";
        public static final String COLUMN_HAS_READ = "hasRead";
        public static final String COLUMN_CONTENT = "content";
        public static final String COLUMN_CONTENT_TYPE = "contentType";
        public static final String COLUMN_USER_ID = "user_id";
        public static final String COLUMN_DEVICE_ID = "deviceId";
        public static final String COLUMN_DEVICE_ERROR_INFO = "deviceErrorInfo";

        /**
         * _id is an INTEGER PRIMARY KEY, so SQLite fills it from the rowid when inserts leave it
         * out. Besides _id, only deviceId and deviceErrorInfo lack NOT NULL. Under SQLite's
         * type-name rules, LONG gives timeStamp NUMERIC affinity.
         */
        public static final String CREATE_TABLE_SQL =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                        + "( "
                        + "_id" + " integer " + "PRIMARY KEY ,"
                        + COLUMN_HAS_READ + " INTEGER " + " NOT NULL, "
                        + COLUMN_USER_ID + " INTEGER " + " NOT NULL, "
                        + COLUMN_DEVICE_ID + " INTEGER " + " , "
                        + COLUMN_CONTENT + " TEXT " + " NOT NULL, "
                        + COLUMN_CONTENT_TYPE + " INTEGER " + " NOT NULL, "
                        + COLUMN_DEVICE_ERROR_INFO + " TEXT " + " , "
                        + COLUMN_TIME_STAMP + " LONG " + " NOT NULL "
                        + ");";

        public static final String DROP_TABLE_SQL =
                "DROP TABLE IF EXISTS " + TABLE_NAME + ";";

    }

    /**
     * Wraps the application context, so the singleton, which lives as long as the process, keeps
     * no reference to a short-lived context the caller passed in.
     */
    public static synchronized LogDataBaseHelper getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new LogDataBaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Works only after the Context variant has created the instance. LogRepository's add, remove
     * and setAllRead use this form, so they depend on LogRepository.init having run first.
     */
    public static synchronized LogDataBaseHelper getInstance() {
        if (null == sInstance) {
            throw new RuntimeException("need use getInstance(Context context) first");
        }
        return sInstance;
    }

    private LogDataBaseHelper(Context context) {
        super(context, DB_NAME, null, CURRENT_VERSION);
        // Opening the database here forces onCreate to run during construction, so the table
        // exists before the first insert or query. The handle is not kept; each method fetches its
        // own.
        SQLiteDatabase db = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createLogTable(db);
    }

    /**
     * Has no effect when the table already exists, since the statement uses IF NOT EXISTS.
     */
    public void createLogTable(SQLiteDatabase db) {
        db.execSQL(LOG_TABLE_DISPLAY.CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Only DeviceErrLogItem is stored. Any other LogItem subtype throws a RuntimeException that is
     * not caught here.
     */
    public void insertLogItemToDisplayTable(LogItem item) {
        if (item instanceof DeviceErrLogItem) {
            DeviceErrLogItem deviceErrLogItem = (DeviceErrLogItem) item;
            insertDeviceErrLogItemToDisplayTable(deviceErrLogItem);
        } else {
            throw new RuntimeException();
        }
    }

    /**
     * hasRead is written as 1 or 0 and the error codes as a digit string. A failed insert is
     * printed and dropped, so the caller sees no error.
     */
    public void insertDeviceErrLogItemToDisplayTable(DeviceErrLogItem item) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(LOG_TABLE_DISPLAY.COLUMN_USER_ID, item.getUserId());
        values.put(LOG_TABLE_DISPLAY.COLUMN_CONTENT_TYPE, item.getContentType());
        values.put(LOG_TABLE_DISPLAY.COLUMN_DEVICE_ERROR_INFO, convertDeviceErrInfoIntArray2String(item.getDeviceErrInfo()));
        values.put(LOG_TABLE_DISPLAY.COLUMN_TIME_STAMP, item.getLogTime());
        values.put(LOG_TABLE_DISPLAY.COLUMN_CONTENT, item.getContent());
        values.put(LOG_TABLE_DISPLAY.COLUMN_HAS_READ, item.isRead() ? 1 : 0);
        values.put(LOG_TABLE_DISPLAY.COLUMN_DEVICE_ID, item.getDeviceId());
        try {
            db.insertOrThrow(LOG_TABLE_DISPLAY.TABLE_NAME, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites only hasRead. Rows are matched on timestamp, user id and device id together, each
     * bound as a string argument, and every row matching all three is updated.
     */
    public void updateDeviceErrLogItemToDisplayTable(DeviceErrLogItem item) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(LOG_TABLE_DISPLAY.COLUMN_HAS_READ, item.isRead() ? 1 : 0);

        try {
            db.update(LOG_TABLE_DISPLAY.TABLE_NAME,
                    values,
                    LOG_TABLE_DISPLAY.COLUMN_TIME_STAMP + " = ?" + " AND "
                            + LOG_TABLE_DISPLAY.COLUMN_USER_ID + " = ?"
                            + " AND "
                            + LOG_TABLE_DISPLAY.COLUMN_DEVICE_ID + " = ?"
                            + " "
                    ,
                    new String[]{String.valueOf(item.getLogTime()), String.valueOf(item.getUserId()), String.valueOf(item.getDeviceId())});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Inverse of convertDeviceErrInfoIntArray2String: each character becomes one entry, so "102"
     * yields {1, 0, 2}. A non-digit character throws NumberFormatException, which the calling
     * query's catch absorbs.
     */
    private int[] convertDeviceErrInfoString2IntArray(String str) {
        int[] array = new int[str.length()];
        for (int i = 0; i < str.length(); i++) {
            array[i] = Integer.parseInt(String.valueOf(str.charAt(i)));
        }
        return array;
    }

    /**
     * Joins the decimal values with no separator, so {1, 0, 2} becomes "102". Only values 0 to 9
     * read back unchanged: {12} is written as "12" and parsed back as {1, 2}.
     */
    private String convertDeviceErrInfoIntArray2String(int[] array) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            sb.append(array[i]);
        }
        return sb.toString();
    }


    /**
     * Returns one user's items in cursor order, unsorted. The userId argument is put into each
     * item instead of being read from the row. Only contentType 1 rows are handled: any other type
     * throws inside the try, the catch prints it, and the rows collected before it are returned.
     */
    public List<LogItem> queryAllLogItemsFromDisplayDB(int userId) {
        List<LogItem> logItems = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = null;
        try {
            c = db.query(LOG_TABLE_DISPLAY.TABLE_NAME, null,
                    LOG_TABLE_DISPLAY.COLUMN_USER_ID + " = ?"
                    , new String[]{String.valueOf(userId)}
                    , null, null, null);

            // Indexes are looked up once by column name and then reused for every row.
            int COLUMN_TIME_STAMP_INDEX = c.getColumnIndex(LOG_TABLE_DISPLAY.COLUMN_TIME_STAMP);
            int COLUMN_CONTENT_INDEX = c.getColumnIndex(LOG_TABLE_DISPLAY.COLUMN_CONTENT);
            int COLUMN_CONTENT_TYPE_INDEX = c.getColumnIndex(LOG_TABLE_DISPLAY.COLUMN_CONTENT_TYPE);
            int COLUMN_DEVICE_ERR_INFO_INDEX = c.getColumnIndex(LOG_TABLE_DISPLAY.COLUMN_DEVICE_ERROR_INFO);
            int COLUMN_HAS_READ = c.getColumnIndex(LOG_TABLE_DISPLAY.COLUMN_HAS_READ);
            int COLUMN_DEVICE_ID = c.getColumnIndex(LOG_TABLE_DISPLAY.COLUMN_DEVICE_ID);
            LogUtil.d("logItems in db : count is " + c.getCount());
            if (c.moveToFirst()) {
                do {
                    int contentType = c.getInt(COLUMN_CONTENT_TYPE_INDEX);
                    String mContent = c.getString(COLUMN_CONTENT_INDEX);
                    Long readTimeStamp = c.getLong(COLUMN_TIME_STAMP_INDEX);
                    int hasRead = c.getInt(COLUMN_HAS_READ);
                    if (contentType == 1) {
                        String deviceErrInfoStr = c.getString(COLUMN_DEVICE_ERR_INFO_INDEX);
                        int[] dIA = convertDeviceErrInfoString2IntArray(deviceErrInfoStr);
                        int deviceId = c.getInt(COLUMN_DEVICE_ID);
                        DeviceErrLogItem logItem = new DeviceErrLogItem(userId, readTimeStamp, dIA, deviceId);
                        logItem.setRead(hasRead == 1);
                        logItem.setContent(mContent);
                        logItems.add(logItem);
                    } else {
                        throw new RuntimeException();
                    }
                } while (c.moveToNext());

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The null check covers a query that throws before the cursor is assigned.
            if (c != null) {
                c.close();
            }
        }
        return logItems;
    }

    /**
     * Works like the per-user query but across all users, so each item's user id comes from its
     * own row.
     */
    public List<LogItem> queryAllLogItemsFromDisplayDB() {
        List<LogItem> logItems = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = null;
        try {
            c = db.query(LOG_TABLE_DISPLAY.TABLE_NAME, null, null, null, null, null, null);

            int COLUMN_TIME_STAMP_INDEX = c.getColumnIndex(LOG_TABLE_DISPLAY.COLUMN_TIME_STAMP);
            int COLUMN_CONTENT_INDEX = c.getColumnIndex(LOG_TABLE_DISPLAY.COLUMN_CONTENT);
            int COLUMN_CONTENT_TYPE_INDEX = c.getColumnIndex(LOG_TABLE_DISPLAY.COLUMN_CONTENT_TYPE);
            int COLUMN_DEVICE_ERR_INFO_INDEX = c.getColumnIndex(LOG_TABLE_DISPLAY.COLUMN_DEVICE_ERROR_INFO);
            int COLUMN_USER_ID = c.getColumnIndex(LOG_TABLE_DISPLAY.COLUMN_USER_ID);
            int COLUMN_HAS_READ = c.getColumnIndex(LOG_TABLE_DISPLAY.COLUMN_HAS_READ);
            int COLUMN_DEVICE_ID = c.getColumnIndex(LOG_TABLE_DISPLAY.COLUMN_DEVICE_ID);
            LogUtil.d("logItems in db : count is " + c.getCount());
            if (c.moveToFirst()) {
                do {
                    int contentType = c.getInt(COLUMN_CONTENT_TYPE_INDEX);
                    String mContent = c.getString(COLUMN_CONTENT_INDEX);
                    Long readTimeStamp = c.getLong(COLUMN_TIME_STAMP_INDEX);
                    int hasRead = c.getInt(COLUMN_HAS_READ);
                    if (contentType == 1) {
                        String deviceErrInfoStr = c.getString(COLUMN_DEVICE_ERR_INFO_INDEX);
                        int userId = c.getInt(COLUMN_USER_ID);
                        int[] dIA = convertDeviceErrInfoString2IntArray(deviceErrInfoStr);
                        int deviceId = c.getInt(COLUMN_DEVICE_ID);
                        DeviceErrLogItem logItem = new DeviceErrLogItem(userId, readTimeStamp, dIA, deviceId);
                        logItem.setContent(mContent);
                        logItem.setRead(hasRead == 1);
                        logItems.add(logItem);
                    } else {
                        throw new RuntimeException();
                    }
                } while (c.moveToNext());

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return logItems;
    }

    /**
     * Matches on timestamp alone, so every row sharing that timestamp is deleted, whatever its
     * user or device.
     */
    public void deleteLogItemFromDisplayTB(LogItem logItem) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.delete(LOG_TABLE_DISPLAY.TABLE_NAME,
                    LOG_TABLE_DISPLAY.COLUMN_TIME_STAMP + " = " + "?",
                    new String[]{String.valueOf(logItem.getLogTime())});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both calls run the same IF NOT EXISTS statement, so once the table exists the second call
     * does nothing; no table is dropped here.
     */
    public void recreate(SQLiteDatabase db) {
        createLogTable(db);
        onCreate(db);
    }

}
