/*
 * Keeps one process-wide SQLite database of city ids with their coordinates, filled from a
 * string-array resource when the table is created or rebuilt. getInstance(Context) must run first;
 * it opens the writable database at once, so creation or upgrade happens then. The no-argument
 * getInstance only returns that instance. Lookups either test whether a city id exists or pick the
 * best-scoring city inside a small coordinate window around a given point.
 */
package com.draberen.smarthome.liblocationinfo.weather.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.draberen.smarthome.libcommonutil.utils.LogUtil;
import com.draberen.smarthome.liblocationinfo.R;
import com.draberen.smarthome.liblocationinfo.weather.bean.CityIdBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存一些数据库的基础信息，供使用
 */
public class WeatherDataBaseHelper extends SQLiteOpenHelper {

    public final static class CITY_TABLE {
        public static final String TABLE_NAME = "city_base";
        public static final String COLUMN_CITY_ID = "city_id";
        public static final String COLUMN_LATITUDE = "latitude";
        public static final String COLUMN_LONGITUDE = "longitude";

        /**
         * The insert in createCityTable names its columns explicitly, so resource rows follow that
         * insert's order rather than this declaration order.
         */
        public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "( _id integer PRIMARY KEY ," + COLUMN_CITY_ID + " TEXT  NOT NULL, " + COLUMN_LATITUDE + " DOUBLE  NOT NULL, " + COLUMN_LONGITUDE + " DOUBLE  NOT NULL );";
        public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
    }

    private static final String DB_NAME = "city_db";

    /**
     * 初始版本，CITYDB包含内容
     */
    private static final int VERSION_FIRST_TIME_CITY_BASE = 1;
    /**
     * city_id信息缺失问题
     */
    private static final int VERSION_CITY_ID_LOSE = 2;

    /**
     * 当前版本
     */
    private static final int CURRENT_VERSION = (VERSION_CITY_ID_LOSE);

    private static WeatherDataBaseHelper sInstance;
    private Context mContext;

    private WeatherDataBaseHelper(Context context) {
        super(context, DB_NAME, null, CURRENT_VERSION);
        mContext = context;
        // Opening the database here runs onCreate or onUpgrade during construction instead of at
        // the first query.
        getWritableDatabase();
    }

    public static synchronized WeatherDataBaseHelper getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept because the singleton outlives any single screen and
            // still needs it later to read resources.
            sInstance = new WeatherDataBaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }


    public static synchronized WeatherDataBaseHelper getInstance() {
        if (sInstance == null) {
            // Calling this before getInstance(Context) throws, so an earlier code path must create
            // the instance.
            throw new NullPointerException();
        }
        return sInstance;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        createCityTable(db);
    }

    public void createCityTable(SQLiteDatabase db) {
        db.execSQL(CITY_TABLE.CREATE_TABLE_SQL);
        // Each array entry is appended verbatim after "values", so it must be a complete
        // parenthesised tuple in the order city_id, longitude, latitude, such as ('x', 1.5, 2.5).
        String[] initLongLatArr = mContext.getResources().getStringArray(R.array.city_base);
        try {
            // The table is created outside the transaction. If any insert fails, the error is
            // logged, setTransactionSuccessful is skipped and endTransaction rolls back every
            // insert, leaving the table empty.
            db.beginTransaction();
            for (int i = 0; i < initLongLatArr.length; i++) {
                db.execSQL("insert into " + CITY_TABLE.TABLE_NAME + "(" + CITY_TABLE.COLUMN_CITY_ID + "," + CITY_TABLE.COLUMN_LONGITUDE + "," + CITY_TABLE.COLUMN_LATITUDE + ") values " + initLongLatArr[i]);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e(e.toString());
        } finally {
            db.endTransaction();
        }
    }

    public boolean hasCityId(String cityId) {
        // Returns true when at least one row has exactly this city id; duplicate rows still count
        // as present.
        Cursor cursor = query(CITY_TABLE.TABLE_NAME, null, CITY_TABLE.COLUMN_CITY_ID + " = ? ", new String[]{cityId}, null);
        LogUtil.d("count : " + cursor.getCount());
        int count = cursor.getCount();
        cursor.close();
        return count != 0;
    }


    /**
     * 获取附近（并不是正确的相减）的city_id号
     */
    public CityIdBean getCityIdBeanNearly(double longitudeFloat, double latitudeFloat) {
        CityIdBean realCityBean = null;
        Cursor cursor = null;
        // Casting truncates toward zero, e.g. 116.7 becomes 116 and -3.7 becomes -3, so the window
        // below is centred on the truncated values.
        Integer longitude = (int) longitudeFloat;
        Integer latitude = (int) latitudeFloat;
        List<CityIdBean> cityIdBeanList = new ArrayList<>();
        try {
            // 在经纬度两侧各扩大一定范围进行查询
            int scale = 4;
            // With scale 4, point (116.7, 39.9) queries longitudes 112 to 120 and latitudes 35 to
            // 43, bounds included.
            cursor = query(CITY_TABLE.TABLE_NAME, null, CITY_TABLE.COLUMN_LATITUDE + " >= ? "
                    + " AND " + CITY_TABLE.COLUMN_LONGITUDE + " >= ? "
                    + " AND " + CITY_TABLE.COLUMN_LATITUDE + " <= ? "
                    + " AND " + CITY_TABLE.COLUMN_LONGITUDE + " <= ? ", new String[]{(String.valueOf(latitude - scale)), String.valueOf(longitude - scale), String.valueOf(latitude + scale), String.valueOf(longitude + scale)}, null);
            int cityIdIdx = cursor.getColumnIndex(CITY_TABLE.COLUMN_CITY_ID);
            int latIdx = cursor.getColumnIndex(CITY_TABLE.COLUMN_LATITUDE);
            int lonIdx = cursor.getColumnIndex(CITY_TABLE.COLUMN_LONGITUDE);
            // If no row falls in the window, reading the first row throws; the exception is logged
            // and null is returned.
            cursor.moveToFirst();
            do {
                String cityId = cursor.getString(cityIdIdx);
                double row_latitude = cursor.getDouble(latIdx);
                double row_longitude = cursor.getDouble(lonIdx);
                CityIdBean bean = new CityIdBean(cityId, row_longitude, row_latitude);
                bean.generatePoor(longitudeFloat, latitudeFloat);
                cityIdBeanList.add(bean);
            } while (cursor.moveToNext());

            // Keeps the bean with the smallest getPoor value; on ties the earlier row wins,
            // because only a strictly smaller value replaces it.
            for (int i = 0; i < cityIdBeanList.size(); i++) {
                if (i == 0) {
                    realCityBean = cityIdBeanList.get(i);
                    continue;
                }
                if (cityIdBeanList.get(i).getPoor() < realCityBean.getPoor()) {
                    realCityBean = cityIdBeanList.get(i);
                }
            }

        } catch (Exception e) {
            LogUtil.e(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return realCityBean;
    }

    /**
     * 提供一个委托query
     */
    private Cursor query(String sqlName, String[] columns, String selection, String[] whereArray, String orderBy) {
        // Every lookup goes through the readable database with no GROUP BY or HAVING clause.
        return getReadableDatabase().query(sqlName, columns, selection, whereArray, null, null, orderBy);
    }

    public void recreate(SQLiteDatabase db) {
        //删除表 然后再重新创建
        db.execSQL(CITY_TABLE.DROP_TABLE_SQL);
        // Dropping first matters because CREATE TABLE IF NOT EXISTS would otherwise keep the old
        // rows, and the inserts would add duplicates.
        createCityTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //修改版本之后的兼容问题
        LogUtil.e("upgrade : " + oldVersion + " : " + newVersion);
        // Only an upgrade from version 1 rebuilds the table from the resource; any other old
        // version leaves the existing rows untouched.
        if (oldVersion == VERSION_FIRST_TIME_CITY_BASE) {
            recreate(db);
        }
    }

}
